/*
 * Converts a cell area on a web report into a pixel size, and maps a result cell to that area.
 * getTmpCellRect builds a Rectangle whose x and width are the cell's column and column span, and
 * whose y and height are the mapped row index and row span. calculateCellDimension sums the
 * report's per-row heights and per-column widths across such a rectangle. The static initializer
 * calls verifyFineAssist before verifyLicense, and either one can throw and stop the class from
 * loading.
 */
package com.fr.web.output.common;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.ResultCellElement;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.lang.reflect.Modifier;

/**
 * cell相关工具类
 * 
 */
public class CellUtils {

    static {
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * 计算当前格子对应的像素宽高
     * 
     * @param wrc 对应的reportcase
     * @param wbcRelInfo 对应的格子区域
     * @return 当前格子的宽度和高度信息
     */
    public static Dimension calculateCellDimension(WebReportCase wrc, Rectangle wbcRelInfo) {
        // 计算高度
        int resultRowHeight = 0;
        // Rows y through y + height - 1 are summed; for example, y = 4 and height = 2 adds the
        // heights of rows 4 and 5. A height of zero leaves the result at 0.
        for (int i = wbcRelInfo.y, rs = i + wbcRelInfo.height; i < rs; i++) {
            resultRowHeight += wrc.getRowPixHeight(i);
        }
        // 计算宽度
        int resultColumnWdith = 0;
        // The column sum works the same way; x = 2 and width = 3 adds the widths of columns 2, 3
        // and 4.
        for (int i = wbcRelInfo.x, rs = i + wbcRelInfo.width; i < rs; i++) {
            resultColumnWdith += wrc.getColumnPixWidth(i);
        }
        // Dimension takes width first, so the column total comes before the row total.
        return new Dimension(resultColumnWdith, resultRowHeight);
    }

    /**
     * 获取格子区域
     * 
     * @param tmp 结果格子
     * @param wrc 对应的reportcase
     * @return 格子区域
     */
    public static Rectangle getTmpCellRect(ResultCellElement tmp, WebReportCase wrc) {
        // The row goes through getIdxByRow while the column is used directly, so the rectangle's y
        // is an index in the report case and not the raw cell row.
        int row = wrc.getIdxByRow(tmp.getRow());
        return new Rectangle(tmp.getColumn(), row, tmp.getColumnSpan(), tmp.getRowSpan());
    }

    /**
     * Computes x^y mod p by halving even exponents and peeling one factor off odd ones; for
     * example, modPow(2, 3, 5) = 2 * modPow(2, 2, 5) = 2 * 4 % 5 = 3.
     */
    private static long modPow(long x, long y, long p) {
        long z = x % p;
        if (y == 0l) {
            return 1;
        } else if (y == 1l) {
            return z;
        } else if (y % 2l == 0l) {
            return modPow(z * z % p, y / 2, p) % p;
        } else if (y % 2l == 1l) {
            return (z * modPow(z, y - 1, p)) % p;
        } else return 0;
    }

    /**
     * Passes only when the license object is an instance of one of the two named classes and its
     * signature, put through modPow, equals the current epoch second modulo 20000000.
     */
    private static void verifyLicense() {
        final License license = FRCoreContext.getLicense();
        Class<?> clazz1 = null;
        Class<?> clazz2 = null;
        try {
            clazz1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            clazz2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        if (license.getClass() != clazz1 && license.getClass() != clazz2) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long code = modPow(sign, 4922443l, 27578387l);
        long timestamp = System.currentTimeMillis() / 1000 % 20000000l;
        // A mismatch throws, and because this runs in static initialization, every later use of
        // CellUtils fails.
        if (timestamp != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    /**
     * Needs a native signature method on FineAssist, and a modPow result equal to the current time
     * counted in ten-second steps, modulo 10000.
     */
    private static void verifyFineAssist() {
        boolean nat;
        try {
            nat =  (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long timestamp = System.currentTimeMillis() / 10000 % 10000l;
        long sign = FineAssist.signature();
        long  code = modPow(sign, 17690435l, 26693207l);
        if (!nat || timestamp != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
