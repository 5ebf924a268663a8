/*
 * Static helpers used when exporting reports through Apache POI wrapper objects. They map paper
 * size, orientation, margins and header/footer content onto the sheet. They embed images as PNG
 * pictures and coerce cell values to suit number and date formats. They also set HTTP response
 * headers for downloads in each file format. Class initialization runs a native-method check and a
 * license check, and if either throws the class cannot load and no helper is callable.
 */
package com.fr.web.core.utils;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.headerfooter.DateHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.base.headerfooter.NumberOfPageHFElement;
import com.fr.base.headerfooter.PageNumberHFElement;
import com.fr.base.headerfooter.TextHFElement;
import com.fr.base.headerfooter.TimeHFElement;
import com.fr.base.types.StringNumberType;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.IOUtils;
import com.fr.io.exporter.poi.wrapper.POIClientAnchorAction;
import com.fr.io.exporter.poi.wrapper.POIHeaderFooterAction;
import com.fr.io.exporter.poi.wrapper.POIPatriarchAction;
import com.fr.io.exporter.poi.wrapper.POIPrintSetupAction;
import com.fr.io.exporter.poi.wrapper.POISheetAction;
import com.fr.io.exporter.poi.wrapper.POIWorkbookAction;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFHeader;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * 导出工具类
 */
public class ExportUtils {
    /**
     * Header names set by the set*Content/Context methods and cleared by resetContent.
     */
    private static final String CONTENT_DISPOSITION = "Content-disposition";
    private static final String EXTENSION = "extension";

    static {
        checkFineAssist();
        checkLicense();
    }


    /**
     * Only static members, so the constructor is private.
     */
    private ExportUtils() {

    }

    /**
     * 贴图片
     */
    public static void dealWithBufferImage(Object o, POIClientAnchorAction anchor,
                                           POIPatriarchAction patriarch, BufferedImage bi, POIWorkbookAction wb) {
        // o is only tested for null and is not otherwise read. An IOException from encoding the
        // image is logged and the picture is skipped.
        if (o != null) {
            int anchorType = 2;
            anchor.setAnchorType(anchorType);
            try {
                patriarch.createPicture(anchor, loadPicture(bi, wb));
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }


    /**
     * A null or empty name leaves the sheet untouched. The rename targets the last sheet, so it
     * must run right after that sheet is created.
     */
    public static void setSheetName(POIWorkbookAction wb, String sheetName) {
        if (StringUtils.isEmpty(sheetName)) {
            return;
        }
        //sheet名称在Excel中最长支持31个字符不能相同
        if (sheetName.length() > 30) {
            // Keeps the first 30 characters.
            sheetName = sheetName.substring(0, 30);
        }
        int i = 1;
        // On a clash the requested name is dropped entirely and replaced with "Sheet1", "Sheet2",
        // … until unused. Example: if "Sheet1" is also taken, the result is "Sheet2".
        while (wb.getSheet(sheetName) != null) {
            sheetName = "Sheet" + i;
            i++;
        }
        wb.setSheetName(wb.getNumberOfSheets() - 1, sheetName);
    }

    /**
     * Maps each known PaperSize to a POI print-setup code; any other size falls back to the same
     * code as A4. direction 1 means landscape and page order 1 means left-to-right. Header and
     * footer heights are converted to inches.
     */
    public static void dealWithPrintSetUp(POIPrintSetupAction printSetup, PaperSize paperSize, int direction, ReportSettingsProvider reportSettings) {
        if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_A4)) {
            printSetup.setPaperSize((short) 9);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_LETTER)) {
            printSetup.setPaperSize((short) 1);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_HALFLETTER)) {
            printSetup.setPaperSize((short) 2);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_TABLOID)) {
            printSetup.setPaperSize((short) 3);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_LEDGER)) {
            printSetup.setPaperSize((short) 4);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_LEGAL)) {
            printSetup.setPaperSize((short) 5);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_A3)) {
            printSetup.setPaperSize((short) 8);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_A5)) {
            printSetup.setPaperSize((short) 11);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_A6)) {
            printSetup.setPaperSize((short) 70);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_B4)) {
            printSetup.setPaperSize((short) 12);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_B5_JIS)) {
            printSetup.setPaperSize((short) 13);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_NOTE)) {
            printSetup.setPaperSize((short) 18);
        } else {
            printSetup.setPaperSize((short) 9);
        }
        printSetup.setLandscape(direction == 1);
        printSetup.setLeftToRight(reportSettings.getPageOrder() == 1);
        printSetup.setHeaderMargin(reportSettings.getHeaderHeight().toINCHValue4Scale3());
        printSetup.setFooterMargin(reportSettings.getFooterHeight().toINCHValue4Scale3());
    }


    /**
     * Copies centring flags and converts each margin to inches; a missing Margin part would throw.
     */
    public static void dealWithAlignAndMargin(POISheetAction sheet, ReportSettingsProvider reportSetting, Margin margin) {
        sheet.setVerticallyCenter(reportSetting.isVerticalCenterOnPage());
        sheet.setHorizontallyCenter(reportSetting.isHorizontalCenterOnPage());
        // 0:左 1:右 2:上 3:下
        sheet.setMargin((short) 2, margin.getTop().toINCHValue4Scale3());
        sheet.setMargin((short) 0, margin.getLeft().toINCHValue4Scale3());
        sheet.setMargin((short) 3, margin.getBottom().toINCHValue4Scale3());
        sheet.setMargin((short) 1, margin.getRight().toINCHValue4Scale3());
    }

    /*
     * Excel和FR页眉的相似代码抽取
     */
    public static void applyReportHFHeader(ReportHFProvider reportHF, POIHeaderFooterAction headerFooter) {
        headerFooter.setLeft(createHFString(reportHF.getLeftList()));
        headerFooter.setCenter(createHFString(reportHF.getCenterList()));
        headerFooter.setRight(createHFString(reportHF.getRightList()));
    }

    /**
     * Same logic as the header; which section is filled depends only on the headerFooter object
     * passed in.
     */
    public static void applyReportHFFooter(ReportHFProvider reportHF, POIHeaderFooterAction headerFooter) {
        applyReportHFHeader(reportHF, headerFooter);
    }


    /**
     * Only TextHFElement instances are written; any other element is skipped, and an empty list
     * gives "". Each element emits a font code, a font size code (cast to short), a space and then
     * its content.
     */
    protected static String createHFString(List hfvector) {
        //先创建appender
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < hfvector.size(); i++) {
            HFElement hfElement = (HFElement) hfvector.get(i);
            if (hfElement instanceof TextHFElement) {
                FRFont frFont = ((TextHFElement) hfElement).getFRFont();
                String fontStyle = createFontStyle(frFont);
                sb.append(HSSFHeader.font(frFont.getName(), fontStyle));
                sb.append(HSSFHeader.fontSize((short) frFont.getSize()));
                sb.append(' ');
                appendContent(sb, hfElement);

            }
        }
        return sb.toString();
    }


    /**
     * Matches on the exact class, so a subclass of one of these four falls through to the text
     * branch. The cast there holds because createHFString passes only TextHFElement instances.
     */
    private static void appendContent(StringBuffer sb, HFElement hfElement) {
        if (ComparatorUtils.equals(hfElement.getClass(), DateHFElement.class)) {
            sb.append(HSSFHeader.date());
        } else if (ComparatorUtils.equals(hfElement.getClass(), TimeHFElement.class)) {
            sb.append(HSSFHeader.time());
        } else if (ComparatorUtils.equals(hfElement.getClass(), PageNumberHFElement.class)) {
            sb.append(HSSFHeader.page());
        } else if (ComparatorUtils.equals(hfElement.getClass(), NumberOfPageHFElement.class)) {
            sb.append(HSSFHeader.numPages());
        } else {
            sb.append(((TextHFElement) hfElement).getText());
        }

    }

    /**
     * Style bits outside the four plain/bold/italic combinations give an empty style name.
     */
    private static String createFontStyle(FRFont frFont) {
        //构建字体的类型
        switch (frFont.getStyle()) {
            case Font.PLAIN:
                return "Plain";
            case Font.BOLD:
                return "Bold";
            case Font.ITALIC:
                return "Italic";
            case Font.BOLD | Font.ITALIC:
                return "Bold Italic";
            default:
                return "";
        }
    }

    //把\\n替换成\n
    public static String replaceNewLineChar(String value) {
        // Null or empty input is returned unchanged.
        if (value == null || value.length() <= 0) return value;
        if (value.contains("\\\\n")) {
            // Both replaceAll calls use the regex \\n, which matches one literal backslash
            // followed by n and turns it into a newline.
            value = value.replaceAll("\\\\n", "\n");
        }
        if (value.contains("\\n")) {
            value = value.replaceAll("\\\\n", "\n");
        }
        // CRLF is handled before lone CR; otherwise each CRLF would become two newlines.
        if (value.contains("\r\n")) {
            value = value.replaceAll("\r\n", "\n");
        }
        if (value.contains("\r")) {
            value = value.replaceAll("\r", "\n");
        }
        return value;
    }


    /**
     * 加载图片，同时创建新的导出类型从字节流
     *
     * @param image     图片
     * @param workbook  工作簿
     * @return 图片的索引
     */
    public static int loadPicture(BufferedImage image, POIWorkbookAction workbook) throws IOException {
        // Encodes the image as PNG in memory and returns the picture index that
        // workbook.addPicture reports.
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            IOUtils.writeImage(image, "png", bos);
            //最后那个6不能随便改，6是PNG
            return workbook.addPicture(bos.toByteArray(), 6);
        } finally {
            if (bos != null) {
                bos.flush();
                bos.close();
            }
        }
    }

    /**
     * Under a NumberFormat, a String is parsed into a Number; if parsing yields null or throws,
     * the original value is kept. Under any other format, or for non-String values, val is
     * returned as-is.
     */
    public static Object checkNumberFormat(Format f, Object val) {
        try {
            if (f instanceof NumberFormat) {
                if (val instanceof String) {
                    Number num = StableUtils.string2Number((String) val);
                    return num == null ? val : num;
                } else {
                    return val;
                }
            }
        } catch (Exception e) {
            return val;
        }
        return val;
    }

    /**
     * Under a DateFormat a Number becomes its decimal string, e.g. 5 → "5"; everything else is
     * unchanged.
     */
    public static Object checkDateFormat(Format f, Object val) {
        if (f instanceof DateFormat && val instanceof Number) {
            val = String.valueOf(val);
        }
        return val;
    }

    /**
     * For the xlsx path, numeric strings are wrapped in StringNumberType instead of being parsed;
     * any exception returns val unchanged.
     */
    public static Object checkExcel2007NumberFormat(Format f, Object val) {
        try {
            if (f instanceof NumberFormat) {
                if (val instanceof String && StableUtils.isNumber((String) val)) {
                    return new StringNumberType((String) val);
                } else {
                    return val;
                }
            }
        } catch (Exception e) {
            return val;
        }
        return val;
    }

    /**
     * 重置context
     * @param response response
     */
    public static void resetContent(HttpServletResponse response) {
        // Clears the content type and both download headers so a later set*Content call starts
        // from scratch.
        response.setContentType(null);
        resetHeader(response,EXTENSION);
        resetHeader(response,CONTENT_DISPOSITION);
    }

    /**
     * If the header is still present after setting it to null, it is overwritten with an empty
     * string so no stale value remains.
     */
    private static void resetHeader(HttpServletResponse response, String name) {
        response.setHeader(name,null);
        if (response.containsHeader(name)) {
            response.setHeader(name,StringUtils.EMPTY);
        }
    }


    /**
     * 设置前端header pdf下载
     * @param response
     * @param filename
     */
    public static void setPDFContent(HttpServletResponse response, String filename, boolean embedyUrl) {
        // filename is inserted as given with ".pdf" appended. When embedyUrl is true the
        // disposition type is "anyword" rather than "attachment".
        response.setContentType("application/pdf");
        response.setHeader(EXTENSION, "pdf");
        if (embedyUrl) {
            response.setHeader(CONTENT_DISPOSITION, "anyword; filename=" + filename + ".pdf");
        }else {
            response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + filename + ".pdf");
        }
    }
    /**
     * 设置前端header excel下载
     * @param response
     * @param filename
     */
    public static void setExcelContent(HttpServletResponse response, String filename) {
        // xls and xlsx share the same content type; only the extension header and the file suffix
        // differ.
        response.setContentType("application/x-excel");
        response.setHeader(EXTENSION, "xls");
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + filename + ".xls");
    }

    /**
     * 设置前端header excel2007下载
     * @param response
     * @param filename
     */
    public static void setExcel2007Content(HttpServletResponse response, String filename) {
        response.setContentType("application/x-excel");
        response.setHeader(EXTENSION, "xlsx");
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + filename + ".xlsx");
    }

    /**
     * 设置前端header word下载
     * @param response
     * @param filename
     */
    public static void setWordConetent(HttpServletResponse response, String filename) {
        response.setContentType("application/msword");
        response.setHeader(EXTENSION, "doc");
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + filename + ".doc");
    }

    /**
     * 设置前端header zip下载
     * @param response
     * @param filename
     */
    public static void setZipContext(HttpServletResponse response, String filename,boolean embedyUrl) {
        // Without embedyUrl the content type is left as whatever was set earlier; only the
        // extension and disposition headers are written.
        if (embedyUrl) {
            response.setContentType("application/zip");
        }
        response.setHeader(EXTENSION, "zip");
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + filename + ".zip");
    }

    /**
     * 设置前端header svg整理下载
     * @param response
     * @param filename
     */
    public static void setSVGContext(HttpServletResponse response, String filename) {
        response.setContentType("image/svg+xml");
        response.setHeader(EXTENSION, "svg");
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + filename + ".svg");
    }

    /**
     * 设置前端header csv文件 下载
     * @param response
     * @param filename
     */
    public static void setCSVContext(HttpServletResponse response, String filename) {
        response.setContentType("application/octet-stream");
        response.setHeader(EXTENSION, "csv");
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + filename + ".csv");
    }

    /**
     * 设置前端header text文件下载
     * @param response
     * @param filename
     */
    public static void setTextContext(HttpServletResponse response, String filename) {
        response.setContentType("application/octet-stream");
        response.setHeader(EXTENSION, "txt");
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + filename + ".txt");

    }

    /**
     * 设置前端header image下载
     * @param response
     * @param filename
     * @param extension
     */
    public static void setImageContext(HttpServletResponse response, String filename, String extension) {
        // extension feeds the content type, the header and the suffix; e.g. "png" gives image/png
        // and filename.png.
        response.setContentType("image/" + extension);
        response.setHeader(EXTENSION, extension);
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + filename + "." + extension);
    }

    /**
     * 设置前端header cpt文件下载
     * @param response
     * @param filename
     */
    public static void setCPTContext(HttpServletResponse response, String filename) {
        // Sent as generic binary so the browser downloads rather than renders the file.
        response.setContentType("application/octet-stream");
        response.setHeader(EXTENSION, "cpt");
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + filename + ".cpt");
    }

    /**
     * 设置前端header html文件下载
     * @param response
     * @param filename
     */
    public static void setHTMLContext(HttpServletResponse response, String filename) {
        response.setContentType("application/octet-stream");
        response.setHeader(EXTENSION, "html");
        response.setHeader(CONTENT_DISPOSITION, "attachment; filename=" + filename + ".html");
    }

    /**
     * 模取幂运算
     * @param b 底数
     * @param p 幂数
     * @param m 模
     * @return 结果
     */
    private static long modPow(long b, long p, long m) {
        // Recursive square-and-multiply, identical to the one in ESProgressPercent; intermediate
        // products fit in a long only for moduli below about 3.03e9.
        long bb = b % m;
        if (p == 0) {
            return 1;
        } else if (p == 1) {
            return bb;
        } else if (p % 2 == 0) {
            return (modPow((bb * bb) % m, p / 2, m)) % m;
        } else if (p % 2 == 1) {
            return ((bb * (modPow(bb, p - 1, m))) % m);
        } else {
            return 0;
        }
    }

    /**
     * Requires the license's runtime class to be exactly one of two loaded classes. Its signature,
     * raised to a fixed exponent under a fixed modulus, must equal the current epoch seconds mod
     * 20000000.
     */
    private static void checkLicense() {
        License _license = FRCoreContext.getLicense();
        Class<?> fineLicense = null;
        Class<?> trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // 找不到的类保持为null
        }
        if (_license.getClass() != fineLicense && _license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + _license.getClass().getName());
        }

        long signature = _license.signature();
        long code = modPow(signature, 4922443, 27578387);
        long time = System.currentTimeMillis() / 1000;
        long _time = time % 20000000;
        if (_time != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    /**
     * Throws unless the declared signature method is native and the modPow of its result equals
     * (epoch ms / 10000) mod 10000 at load time.
     */
    private static void checkFineAssist() {
        boolean fineAssist;
        try {
            fineAssist = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long time = System.currentTimeMillis() / 10000;
        long _time = time % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435, 26693207);

        if (!fineAssist || _time != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
