package com.fr.base;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;

/**
 * Reading Excel cells with POI.
 */
public class ExcelUtils {

    private ExcelUtils() {
    }

    /**
     * Whether the POI classes for .xlsx are on the class path.
     */
    public static boolean checkThirdJarSupportPOI() {
        try {
            Class.forName("org.apache.poi.xssf.usermodel.XSSFWorkbook");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The value of an Excel cell: text, a number (an Integer when whole), a date, a boolean, a
     * formula as BaseFormula, or null for blank cells.
     */
    public static Object getHSSFCellValue(HSSFCell cell) {
        if (cell == null) {
            return null;
        }
        return cellValue(cell, cell.getCellType());
    }

    private static Object cellValue(HSSFCell cell, int type) {
        switch (type) {
            case Cell.CELL_TYPE_STRING:
                return cell.getRichStringCellValue().getString();
            case Cell.CELL_TYPE_NUMERIC:
                // Excel stores dates as numbers, so the date-format check must come before reading
                // the number.
                if (HSSFDateUtil.isCellDateFormatted(cell)) {
                    return cell.getDateCellValue();
                }
                double d = cell.getNumericCellValue();
                // For example, 3.0 becomes Integer 3 and 3.5 stays a Double; whole numbers of
                // magnitude Integer.MAX_VALUE or more also stay Double.
                if (d == Math.rint(d) && Math.abs(d) < Integer.MAX_VALUE) {
                    return Integer.valueOf((int) d);
                }
                return Double.valueOf(d);
            case Cell.CELL_TYPE_BOOLEAN:
                return Boolean.valueOf(cell.getBooleanCellValue());
            case Cell.CELL_TYPE_FORMULA:
                // POI gives formula text without the leading "=", so it is added here.
                return BaseFormula.createFormulaBuilder().build("=" + cell.getCellFormula());
            default:
                // Blank, error and other cell types give null.
                return null;
        }
    }
}
