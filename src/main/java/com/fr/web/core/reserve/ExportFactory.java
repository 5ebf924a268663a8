/*
 * Maps export format names to Operate objects. Each one sets the download headers and builds an
 * ExportCollection that holds an exporter and a record type. Built-in entries cover pdf, excel,
 * excel03, word, svg, text, csv, image, cpt and html. After them, every ExportOperateProvider
 * registered with ExtraReportClassManager is added under its markType, replacing a built-in entry
 * with the same key. The static initializer first runs the FineAssist and license checks, so the
 * map is filled only when both pass. getOperate is a plain lookup into the finished map.
 */
package com.fr.web.core.reserve;

import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.DeclareRecordType;
import com.fr.io.collection.ExportCollection;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CPTExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.io.exporter.SVGExporter;
import com.fr.io.exporter.TextExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.jvm.assist.FineAssist;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.log.LogUtils;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.fun.ExportOperateProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.web.SessionProvider;
import com.fr.web.Browser;
import com.fr.web.core.actions.PrinterOffsetService;
import com.fr.web.core.utils.ExportUtils;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportFactory {

    private static final String FORMAT_EXCEL = "excel";
    private static final String FORMAT_EXCEL_03 = "excel03";
    private static final String FORMAT_HTML = "html";
    private static final String FORMAT_TEXT = "text";
    private static final String FORMAT_WORD = "word";
    private static final String FORMAT_PDF = "pdf";
    private static final String FORMAT_SVG = "svg";
    private static final String FORMAT_CSV = "csv";
    private static final String FORMAT_IMAGE = "image";
    private static final String FORMAT_CPT = "cpt";

    /**
     * Written only in the static initializer below; after that, getOperate only reads it.
     */
    private static final Map<String, Operate> OPERATE_MAP;

    static {
        verifyFineAssist();

        verifyLicense();

        OPERATE_MAP = new HashMap<String, Operate>();
        OPERATE_MAP.put(FORMAT_PDF, new DefaultOperate() {
            @Override
            public void setContent(HttpServletRequest req, HttpServletResponse res, String filename, boolean isExcel2003) {
                // Only this operate passes isExcel2003 on to its content helper.
                ExportUtils.setPDFContent(res, filename, isExcel2003);
            }

            @Override
            public ExportCollection newExportCollection(HttpServletRequest req, HttpServletResponse res, SessionProvider si, String filename) {
                ExportCollection ec = ExportCollection.create();
                ec.setExporter(getPDFExporter(req, si));
                ec.setRecordType(DeclareRecordType.EXPORT_TYPE_PDF);

                return ec;
            }

            private AppExporter getPDFExporter(HttpServletRequest req, SessionProvider si) {
                // Printing is on only when isPDFPrint is exactly the string "true".
                boolean isPrint = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "isPDFPrint"), "true");

                // The flag is stored on the session, and ExportECService sets it back to FALSE
                // after its export.
                si.setAttribute("genpdfprint", isPrint);

                if (isPrint) {
                    //发送打印记录
                    LogUtils.recordPrintInformation(si.getRelativePath(), si.getOriginalParameterMap(), DeclareRecordType.PRINT_TYPE_PDF, si);

                    // A browser other than IE only produces a logged error; the PDF export still
                    // goes ahead.
                    Browser b = Browser.resolve(req);
                    if (!b.isIE()) {
                        FineLoggerFactory.getLogger().error(InterProviderFactory.getProvider().getLocText("Fine-Engine_Error_Code_PdfPrint"));
                    }
                }

                // The printer offset is always computed, but it is applied only when printing; a
                // plain PDF export gets a zero offset {0,0}.
                float[] offset = (new PrinterOffsetService()).getPrinterOffset(si);
                si.getPrintContext().setOffset(!isPrint ? new float[2] : offset);

                return PDFExporterFactory.getPDFExporter(isPrint);
            }
        });
        // excel and excel03 get separate ExcelOperate instances under their own keys.
        OPERATE_MAP.put(FORMAT_EXCEL, new ExcelOperate());
        OPERATE_MAP.put(FORMAT_EXCEL_03, new ExcelOperate());
        OPERATE_MAP.put(FORMAT_WORD, new DefaultOperate() {
            @Override
            public void setContent(HttpServletRequest req, HttpServletResponse res, String filename, boolean isExcel2003) {
                ExportUtils.setWordConetent(res, filename);
            }

            @Override
            public ExportCollection newExportCollection(HttpServletRequest req, HttpServletResponse res, SessionProvider si, String filename) {
                ExportCollection ec = ExportCollection.create();
                ec.setExporter(new WordExporter());
                ec.setRecordType(DeclareRecordType.EXPORT_TYPE_WORD);
                return ec;
            }
        });
        OPERATE_MAP.put(FORMAT_SVG, new DefaultOperate() {
            @Override
            public void setContent(HttpServletRequest req, HttpServletResponse res, String filename, boolean isExcel2003) {
                ExportUtils.setSVGContext(res, filename);
            }

            @Override
            public ExportCollection newExportCollection(HttpServletRequest req, HttpServletResponse res, SessionProvider si, String filename) {
                ExportCollection ec = ExportCollection.create();
                ec.setExporter(new SVGExporter());
                ec.setRecordType(DeclareRecordType.EXPORT_TYPE_SVG);
                return ec;
            }
        });
        OPERATE_MAP.put(FORMAT_TEXT, new DefaultOperate() {
            @Override
            public void setContent(HttpServletRequest req, HttpServletResponse res, String filename, boolean isExcel2003) {
                ExportUtils.setTextContext(res, filename);
            }

            @Override
            public ExportCollection newExportCollection(HttpServletRequest req, HttpServletResponse res, SessionProvider si, String filename) {
                ExportCollection ec = ExportCollection.create();
                ec.setExporter(new TextExporter());
                ec.setRecordType(DeclareRecordType.EXPORT_TYPE_TEXT);
                return ec;
            }
        });
        OPERATE_MAP.put(FORMAT_CSV, new DefaultOperate() {
            @Override
            public void setContent(HttpServletRequest req, HttpServletResponse res, String filename, boolean isExcel2003) {
                ExportUtils.setCSVContext(res, filename);
            }

            @Override
            public ExportCollection newExportCollection(HttpServletRequest req, HttpServletResponse res, SessionProvider si, String filename) {
                ExportCollection ec = ExportCollection.create();
                ec.setExporter(new CSVExporter());
                ec.setRecordType(DeclareRecordType.EXPORT_TYPE_CSV);
                return ec;
            }
        });
        OPERATE_MAP.put(FORMAT_IMAGE, new DefaultOperate() {
            @Override
            public void setContent(HttpServletRequest req, HttpServletResponse res, String filename, boolean isExcel2003) {
                // setContent and newExportCollection each resolve the image type from the request
                // on their own, so both see the same extype.
                ExportUtils.setImageContext(res, filename, getImageExportType(req).getTypeString());
            }

            @Override
            public ExportCollection newExportCollection(HttpServletRequest req, HttpServletResponse res, SessionProvider si, String filename) {
                ExportCollection ec = ExportCollection.create();
                DeclareRecordType imageExporType = getImageExportType(req);   //image
                ec.setExporter(new ImageExporter(imageExporType.getTypeString(), 96));
                ec.setRecordType(imageExporType);
                return ec;
            }

            // Compares extype case-insensitively with getTypeString of the five types, in order,
            // and the first match wins. A missing extype, like an unknown one, yields
            // EXPORT_TYPE_IMAGE_PNG.
            private DeclareRecordType getImageExportType(HttpServletRequest req) {

                DeclareRecordType[] values = new DeclareRecordType[]{
                        DeclareRecordType.EXPORT_TYPE_IMAGE_PNG,
                        DeclareRecordType.EXPORT_TYPE_IMAGE_JPG,
                        DeclareRecordType.EXPORT_TYPE_IMAGE_GIF,
                        DeclareRecordType.EXPORT_TYPE_IMAGE_BMP,
                        DeclareRecordType.EXPORT_TYPE_IMAGE_WBMP
                };
                String ex = WebUtils.getHTTPRequestParameter(req, "extype");
                int i = 0;
                if (ex != null) {
                    // falls back to the first type when nothing matches
                    for (int j = 0; j < values.length; j++) {
                        if (ex.equalsIgnoreCase(values[j].getTypeString())) {
                            i = j;
                            break;
                        }
                    }
                }

                return values[i];
            }
        });
        OPERATE_MAP.put(FORMAT_CPT, new DefaultOperate() {
            @Override
            public void setContent(HttpServletRequest req, HttpServletResponse res, String filename, boolean isExcel2003) {
                // Without a file-name parameter, the current date formatted by DATEFORMAT1 is
                // appended after a slash. Every slash is then turned into an underscore, including
                // any slash already in filename, so "a/b" becomes "a_b_" followed by the date with
                // its slashes replaced.
                if (StringUtils.isEmpty(NetworkHelper.getHTTPRequestFileNameParameter(req))) {
                    filename = (filename + "/" + DateUtils.DATEFORMAT1.format(new Date())).replaceAll("/", "_");
                }
                ExportUtils.setCPTContext(res, filename);
            }

            @Override
            public ExportCollection newExportCollection(HttpServletRequest req, HttpServletResponse res, SessionProvider si, String filename) {
                ExportCollection ec = ExportCollection.create();
                ec.setExporter(new CPTExporter());
                ec.setRecordType(DeclareRecordType.EXPORT_TYPE_CPT);
                return ec;
            }
        });
        OPERATE_MAP.put(FORMAT_HTML, new DefaultOperate() {
            @Override
            public void setContent(HttpServletRequest req, HttpServletResponse res, String filename, boolean isExcel2003) {
                ExportUtils.setHTMLContext(res, filename);
            }

            @Override
            public ExportCollection newExportCollection(HttpServletRequest req, HttpServletResponse res, SessionProvider si, String filename) {
                ExportCollection ec = ExportCollection.create();
                ec.setExporter(new HTMLExporter());
                ec.setRecordType(DeclareRecordType.EXPORT_TYPE_HTML);
                return ec;
            }
        });

        // Providers are added after the built-ins, so a provider whose markType is "pdf" replaces
        // the built-in PDF operate.
        Set<ExportOperateProvider> pros = ExtraReportClassManager.getInstance().getArray("ExportOperateProvider");
        for (ExportOperateProvider pro : pros) {
            OPERATE_MAP.put(pro.markType(), pro.operate());
        }
    }

    /**
     * Keys are case-sensitive HashMap keys, and an unregistered type returns null.
     */
    public static Operate getOperate(String type) {
        return OPERATE_MAP.get(type);
    }

    /**
     * Square-and-multiply modular power. Since b < mod, b*b stays within a long here, and
     * modPow(2,10,1000) returns 24 because 1024 mod 1000 is 24.
     */
    private static long modPow(long base, long power, long mod) {
        long b = base % mod;

        if (power == 0) {
            return 1;
        } else if (power == 1) {
            return b;
        } else if (power % 2 == 0) {
            long tmp = modPow(b * b % mod, power / 2, mod);
            return tmp % mod;
        } else if (power % 2 == 1) {
            return b * modPow(b, power - 1, mod) % mod;
        }

        return 0;
    }

    /**
     * Throws unless the license class is one of the two classes loaded by name, and
     * modPow(signature, 4922443, 27578387) equals the current epoch seconds mod 20000000.
     */
    private static void verifyLicense() {
        License l = FRCoreContext.getLicense();
        Class klass0 = null;
        Class klass1 = null;
        try {
            klass0 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            klass1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException exc) {
        }
        if (l.getClass() != klass0 && l.getClass() != klass1) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }

        long signature = l.signature();
        long n = 4922443;
        long modulus = 27578387;
        long num1 = modPow(signature, n, modulus);
        long num2 = (System.currentTimeMillis() / (1000l)) % 20000000;
        if (num2 != num1) {
            throw new RuntimeException("Illegal license class signature:{" + "code=" + num1 + ",signature=" + signature + "}.");
        }
    }

    /**
     * Requires a native FineAssist.signature method whose signature, raised to 17690435 mod
     * 26693207, equals the ten-second clock bucket (millis / 10000) mod 10000.
     */
    private static void verifyFineAssist() {
        boolean isNative;
        try {
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long num1 = (System.currentTimeMillis() / (10000l)) % 10000;
        long signature = FineAssist.signature();
        long n = 17690435;
        long modulus = 26693207;
        long num2 = modPow(signature, n, modulus);
        if (isNative && num1 == num2) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{" +
				"code=" + num2 + ",sign=" + signature + "}.");
    }

}
