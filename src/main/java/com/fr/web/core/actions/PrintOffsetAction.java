/*
 * Serves the pt_open command, which renders the print offset dialog for the client of an existing
 * report session. Offsets are looked up by client IP at two scopes, global and for the named
 * report. Each scope yields a list string of stored IP offsets plus the value the dialog shows. A
 * single TypeIP carries the IP of the found record from the loaders to fillOffsetConfig, so it is
 * reset between the two scopes. resolveOffset applies the same global-then-report order to decide
 * which offset type the dialog marks.
 */
package com.fr.web.core.actions;

import com.fr.general.ComparatorUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ReportContext;
import com.fr.report.entity.PrintOffsetEntity;
import com.fr.report.print.PrintOffsetSign;
import com.fr.report.print.TypeIP;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintOffsetAction extends ActionNoSessionCMD {
    static {
        // Both checks run at class initialization; if either one throws, the class cannot be used.
        checkFineAssist();
        checkLicenseClass();
    }
    public String getCMD() {
        return "pt_open";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.
            getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        // A session ID with no ReportSessionIDInfor is reported through the error handler, and no
        // dialog is written.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + this.getCMD() + "\", SessionID: \""
                    + sessionID + "\"" + " not exist.");
            return;
        }

        // The session's remote address serves as the IP key for every offset lookup below.
        WebUtils.writeOutTemplate("/com/fr/web/core/dialog/SetPrinterOffset.html", res,
            this.buildPrintOffsetModel(sessionIDInfor.getRemoteAddress(), sessionIDInfor.getWebTitle()));
    }

    /**
     * 根据sessionID信息构造渲染Map.
     *
     * @param ipConfig 客户端IP地址
     * @return Map 渲染Map.
     */
    private Map buildPrintOffsetModel(String ipConfig, String reportName) {
        Map printOffsetModel = new HashMap();
        //全局的打印偏移
        TypeIP typeIP = new TypeIP();
        // loadGlobalOffset stores the matching record's IP in typeIP, and fillOffsetConfig then
        // compares that IP with the client's.
        float[] globalOffsets = loadGlobalOffset(ipConfig, typeIP);
        String globalOffsetString = formatOffsets(globalOffsets);
        StringPair globePair = new StringPair();
        fillOffsetConfig(globePair, typeIP, ipConfig, globalOffsetString, PrintOffsetSign.SIGN_ALL.getSign(), StringUtils.EMPTY);
        printOffsetModel.put("globeOffset", globePair.second);
        printOffsetModel.put("IPListAll", globePair.first);

        // 特定web报表保存的打印偏移
        typeIP.setIP(StringUtils.EMPTY);
        // Clearing the IP and the pair keeps the global result from leaking into the report scope.
        // With no report record, typeIP stays empty and the dialog shows a new zero offset.
        globePair.clear();
        String singleOffsetString = formatOffsets(loadSingleOffset(ipConfig, reportName, typeIP));
        fillOffsetConfig(globePair, typeIP, ipConfig, singleOffsetString, PrintOffsetSign.SIGN_SINGLE.getSign(), reportName);
        printOffsetModel.put("IPListSingle", globePair.first);
        printOffsetModel.put("singleOffset", globePair.second);
        // The type comes from a separate resolveOffset pass with its own TypeIP, so it leaves the
        // values already placed in the map untouched.
        printOffsetModel.put("type", getPrintType(ipConfig, reportName));
        return printOffsetModel;
    }

    /**
     * 读取全局的打印偏移
     *
     * @param ipConfig 客户端IP地址
     * @return 全局打印偏移
     */
    private static float[] loadGlobalOffset(String ipConfig, TypeIP typeIP) {
        return loadOffset(ipConfig, StringUtils.EMPTY, PrintOffsetSign.SIGN_ALL.getSign(), typeIP);
    }

    /**
     * 读取web报表的打印偏移.
     *
     * @return 读取web报表的打印偏移
     */
    private static float[] loadSingleOffset(String ipConfig, String reportName, TypeIP typeIP) {
        return loadOffset(ipConfig, reportName, PrintOffsetSign.SIGN_SINGLE.getSign(), typeIP);
    }

    /**
     * 读取偏移量
     *
     * @param typeIP 找到记录时写入其IP
     */
    private static float[] loadOffset(String ipConfig, String reportName, String sign, TypeIP typeIP) {
        // The offsets default to 0,0 when no record matches, and typeIP is left untouched in that
        // case.
        float[] offsets = new float[]{0F, 0F};
        PrintOffsetEntity entity = ReportContext.getInstance().getPrintOffsetController().
                findOne(ipConfig, reportName, sign);
        if (entity != null) {
            typeIP.setIP(entity.getIp());
            // Stored offsets are strings, and Float.parseFloat throws on text that is not a
            // number.
            offsets[0] = Float.parseFloat(entity.getOffsetX());
            offsets[1] = Float.parseFloat(entity.getOffsetY());
        }
        return offsets;
    }

    /**
     * 将偏移量转换成以,分隔的字符串
     *
     * @return 以,分隔的字符串
     */
    private String formatOffsets(float[] offsets) {
        // Joins the values with commas in order, so {1.5F, 0F} becomes "1.5,0.0" and an empty
        // array gives "".
        StringBuffer temp = new StringBuffer();
        for (int i = 0; i < offsets.length; i++) {
            temp.append(String.valueOf(offsets[i]));
            if (i != offsets.length - 1) {
                temp.append(",");
            }
        }
        return temp.toString();
    }

    /**
     * 设置偏移量JSON.
     *
     * @param offsets 偏移量.
     * @param offsetPair 包有两个字符串的StringPair。first用于绑定的前台元素，second用于显示在前台.
     */
    private void fillOffsetConfig(StringPair offsetPair, TypeIP typeIP, String ipConfig, String offsets, String sign, String reportName) {
        // There are three cases. If typeIP holds the client's IP, both strings start with
        // localOffset followed by its offsets. If typeIP is empty because no record was found, the
        // dialog shows newOffset,0.0,0.0. If typeIP holds another IP, the shown value is that IP
        // followed by the offsets.
        if (typeIP.equalsTo(ipConfig)) {
            offsetPair.first = "localOffset," + offsets + buildIPList(ipConfig, sign, reportName);
            offsetPair.second = "localOffset," + offsets;

        } else {
            offsetPair.first = "newOffset,0.0,0.0" + buildIPList(ipConfig, sign, reportName);
            if (typeIP.equalsTo(StringUtils.EMPTY)) {
                offsetPair.second = "newOffset,0.0,0.0";
            } else {
                offsetPair.second = typeIP.getIP() + ',' + offsets;
            }
        }
    }

    private String buildIPList(String ipConfig, String sign, String reportName) {
        List findList = ReportContext.getInstance().getPrintOffsetController().findByDistinctIP(ipConfig, sign);
        StringBuffer IPList = new StringBuffer();
        Iterator iter = findList.iterator();
        for (; iter.hasNext(); ) {
            PrintOffsetEntity entity = (PrintOffsetEntity) iter.next();
            if (ComparatorUtils.equals(entity.getCptName(), reportName)) {
                // The list starts with a separator so it can be appended straight after the offset
                // text. For example, two kept rows build "|ip1,1,2|ip2,3,4|" before the last
                // character is trimmed.
                if (IPList.length() == 0) {
                    IPList.append("|");
                }

                IPList.append(entity.getIp() + "," + entity.getOffsetX() + "," + entity.getOffsetY() + "|");
            }
        }

        // Drops the trailing separator, which gives "|ip1,1,2|ip2,3,4", and returns the empty
        // string when no row matched.
        return StringUtils.isEmpty(IPList.toString()) ? StringUtils.EMPTY : IPList.toString().substring(0, IPList.length() - 1);
    }

    /**
     * 获得打印偏移类型
     *
     * @return 打印偏移类型
     */
    private String getPrintType(String ipConfig, String reportName) {
        TypeIP typeIP = new TypeIP();
        float[] offsets = resolveOffset(ipConfig, reportName, typeIP);
        // An offset of exactly 0,0 at the chosen scope is reported as SIGN_NONE even when a record
        // exists, so a report record holding 0,0 yields none rather than single.
        if (AssistUtils.equals(offsets[0], 0F) && AssistUtils.equals(offsets[1], 0F)) {
            typeIP.setType(PrintOffsetSign.SIGN_NONE);
        }

        return typeIP.getType();
    }

    /**
     * 解析偏移量,顺序：全局 web报表
     *
     * @return 偏移量
     */
    public static float[] resolveOffset(String ipConfig, String reportName, TypeIP typeIP) {
        try {
            //全局的打印偏移
            float[] offsets;
            offsets = loadGlobalOffset(ipConfig, typeIP);
            typeIP.setType(PrintOffsetSign.SIGN_ALL);

            // A report-specific record overrides the global one. The IP is cleared first so that
            // typeIP reflects only the report record.
            PrintOffsetEntity entity = ReportContext.getInstance().getPrintOffsetController().
                    findOne(ipConfig, reportName, PrintOffsetSign.SIGN_SINGLE.getSign());
            if (entity != null) {
                // web报表设置的打印偏移
                typeIP.setIP(StringUtils.EMPTY);
                offsets = loadSingleOffset(ipConfig, reportName, typeIP);
                typeIP.setType(PrintOffsetSign.SIGN_SINGLE);
            }
            return offsets;
        } catch (RuntimeException ignored) {
            // Runtime failures, such as a stored offset that is not a number, are logged, while
            // other Throwables are swallowed. Both cases fall through to SIGN_NONE and a zero
            // offset.
            FineLoggerFactory.getLogger().error(ignored.getMessage(), ignored);
        } catch (Throwable throwable) {
            //do nothing
        }

        typeIP.setType(PrintOffsetSign.SIGN_NONE);
        // A new float[2] holds 0F, 0F, the same default that loadOffset uses.
        return new float[2];
    }

    /**
     * Recursive power modulo c: an even exponent squares the base and halves b, and an odd
     * exponent multiplies in one factor, with the result reduced modulo c at each step.
     */
    private static long modPow(long a, long b, long c) {
        a = a % c;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return a;
        }
        if (b % 2 == 0) {
            return (modPow((a * a) % c, b / 2, c) % c);
        }
        if (b % 2 == 1) {
            return (a * modPow(a, b - 1, c) % c);
        }
        return 0;
    }

    /**
     * Throws unless the license's exact class is FineLicense or TrailLicense and the code derived
     * from its signature equals the current second modulo 20,000,000.
     */
    private static void checkLicenseClass() {
        License l = FRCoreContext.getLicense();
        Class fineLicenseClazz = null;
        Class trailLicenseClazz = null;
        try {
            fineLicenseClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (l.getClass() != fineLicenseClazz && l.getClass() != trailLicenseClazz) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }

        long sign = l.signature();
        long code = modPow(sign, 4922443L, 27578387L);

        long seconds = System.currentTimeMillis() / 1000;
        if (seconds % 20000000L != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    /**
     * Throws unless FineAssist.signature() is declared native and its derived code equals the
     * current ten-second slot, taken as milliseconds / 10,000 modulo 10,000.
     */
    @SuppressWarnings("rawtypes")
    private static void checkFineAssist() {
        Class t = FineAssist.class;
        boolean nativeSign;
        try {
            nativeSign = (t.getDeclaredMethod("signature", new Class[0]).getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long timeSlot = ((System.currentTimeMillis() / 10000L) % 10000L);
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);
        if (nativeSign && timeSlot == code) {
            return;
        }

        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }
}
