/*
 * Checks how a page sheet shrinks to fit the browser size passed as parameters. The calculator
 * carries a workbook holding the fit setting and a namespace of the size parameters. The tests
 * cover fit states 1, 2 and 0, scaling the font or not, and a missing size.
 */
package com.fr.report.fit;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Style;
import com.fr.data.TableDataSource;
import com.fr.general.FRFont;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.unit.FU;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class FitUtilTest {

    /**
     * The pixel resolution used for every conversion between pixels and FU.
     */
    private static final int PX = 96;

    /**
     * Columns of 100 and 300 px and rows of 20 and 60 px give a 400 by 80 px sheet, with a
     * 10-point cell at (1,1).
     */
    private static PageRWorkSheet sheet() {
        PageRWorkSheet sheet = new PageRWorkSheet();
        DefaultPageCellElement cell = new DefaultPageCellElement(1, 1, "x");
        cell.setStyle(Style.getInstance(FRFont.getInstance("Dialog", 0, 10)));
        sheet.addCellElement(cell);
        sheet.setColumnWidth(0, FU.valueOfPix(100, PX));
        sheet.setColumnWidth(1, FU.valueOfPix(300, PX));
        sheet.setRowHeight(0, FU.valueOfPix(20, PX));
        sheet.setRowHeight(1, FU.valueOfPix(60, PX));
        return sheet;
    }

    /**
     * The workbook is set as the table data source attribute so the fit setting can be found from
     * it, and the parameter map is pushed as a namespace.
     */
    private static Calculator calculator(int fitState, boolean fitFont, Map<String, Object> parameters) {
        WorkBook book = new WorkBook();
        ReportFitAttr attr = new ReportFitAttr();
        attr.setFitStateInPC(fitState);
        attr.setFitFont(fitFont);
        book.setReportFitAttr(attr);
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.KEY, book);
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
        return calculator;
    }

    private static Map<String, Object> browser(String width, String height) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The browser size is passed as strings under these parameter names.
        map.put("_PAPERWIDTH", width);
        map.put("_PAPERHEIGHT", height);
        return map;
    }

    @Test
    public void fitWidthZoomsTheSheetToTheBrowserWidth() {
        PageRWorkSheet sheet = sheet();
        // Fit state 1 with width 200 against 400 px of columns gives a factor of 0.5. So 100
        // becomes 50, 300 becomes 150, row 60 becomes 30, and the font goes from 10 to 5.
        sheet.shrinkToFitPaper(calculator(1, true, browser("200", "1000")));
        assertEquals(50, sheet.getColumnWidth(0).toPixI(PX));
        assertEquals(150, sheet.getColumnWidth(1).toPixI(PX));
        // rows follow the columns' factor, the height asked is not used
        assertEquals(30, sheet.getRowHeight(1).toPixI(PX));
        assertEquals(5f, sheet.getCellElement(1, 1).getStyle().getFRFont().getSize2D(), 0.01f);
    }

    @Test
    public void fitBothScalesRowsToTheHeightAndNothingWithoutSizeOrSetting() {
        PageRWorkSheet sheet = sheet();
        // Fit state 2 scales columns by 800/400 = 2, so 300 becomes 600. It also scales rows by
        // 160/80 = 2, so 60 becomes 120. With fitFont false the font stays at 10.
        sheet.shrinkToFitPaper(calculator(2, false, browser("800", "160")));
        assertEquals(600, sheet.getColumnWidth(1).toPixI(PX));
        assertEquals(120, sheet.getRowHeight(1).toPixI(PX));
        assertEquals(10f, sheet.getCellElement(1, 1).getStyle().getFRFont().getSize2D(), 0.01f);

        PageRWorkSheet unfitted = sheet();
        // Fit state 0 changes nothing, and the next call has no size parameters, so the original
        // 300 and 60 px remain.
        unfitted.shrinkToFitPaper(calculator(0, true, browser("800", "160")));
        unfitted.shrinkToFitPaper(calculator(1, true, new HashMap<String, Object>()));
        assertEquals(300, unfitted.getColumnWidth(1).toPixI(PX));
        assertEquals(60, unfitted.getRowHeight(1).toPixI(PX));
    }
}
