package com.fr.main.docment;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.base.frpx.pack.AbstractPackagePart;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.xml.XMLPrintWriter;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The styles the cells of the book use, each once. The cells keep their own styles, so the list is
 * written for readers of the package and not read back.
 */
public class StyleDocPart extends WorkBookDocPart {

    public StyleDocPart(Object parent, AbstractPackagePart packagePart) {
        super(parent, packagePart);
    }

    protected String rootTag() {
        return "StyleList";
    }

    public int getOrder() {
        return 5;
    }

    public void load() {
    }

    public void loadDelay() {
    }

    protected void writeContent(WorkBook book, XMLPrintWriter writer) {
        // LinkedHashSet keeps each style once, by Style's equals. Styles stay in the order first
        // met: report by report, case by case, cell by cell.
        Set<Style> styles = new LinkedHashSet<Style>();
        for (int i = 0; i < book.getReportCount(); i++) {
            Iterator cases = book.getReport(i).iteratorOfElementCase();
            while (cases.hasNext()) {
                Iterator cells = ((ElementCase) cases.next()).cellIterator();
                while (cells.hasNext()) {
                    Style style = ((CellElement) cells.next()).getStyle();
                    // A cell without a style adds nothing. A book with no styled cells writes an
                    // empty StyleList element.
                    if (style != null) {
                        styles.add(style);
                    }
                }
            }
        }
        for (Style style : styles) {
            BaseXMLUtils.writeStyle(writer, style);
        }
    }
}
