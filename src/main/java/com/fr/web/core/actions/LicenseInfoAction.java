/*
 * Renders the license information page. It fills a map from the rows of the version info table,
 * adds a localized caption and a display value for each license property, and passes the map to
 * the reg.html template. A numeric limit or string field that holds its sentinel value is shown as
 * a localized "unlimited" text, while the company and contract fields fall back to a "none" text.
 * Before any of this runs, the static initializer performs two signature checks, and if either one
 * throws, the class fails to initialize and cannot be used.
 */
package com.fr.web.core.actions;

import com.fr.base.version.VersionInfoTableData;
import com.fr.general.data.DataModel;
import com.fr.jvm.assist.FineAssist;
import com.fr.locale.InterProviderFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LicenseInfoAction extends ActionNoSessionCMD {
    public static final String INFO_CMD = "info";

    /**
     * This is the sentinel that the decision-user and mobile-user limits use to mean no limit.
     */
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private static final String UNLIMITED_TEXT;
    private static final String NONE_TEXT;

    static {
        // Both checks run before the localized texts are loaded. An exception from either one
        // aborts class initialization, so every later use of this class fails as well.
        checkFineAssist();
        checkLicenseClass();
        // These texts are resolved once, at class load, so every later request shows the locale
        // that was current at that moment.
        UNLIMITED_TEXT = InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_Item_Unlimited");
        NONE_TEXT = InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_Item_None");
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Each version-table row adds one entry: column 0, with every hyphen removed, becomes the
        // key, and column 1 becomes the value, so a row keyed "a-b" lands under "ab". These
        // entries go in first, so a license entry put later under the same name replaces one of
        // them.
        DataModel dm = new VersionInfoTableData().createDataModel(Calculator.createCalculator());
        int rc = dm.getRowCount();
        Map<String, Object> renderModel = new HashMap<String, Object>();
        for (int i = 0; i < rc; i++) {
            renderModel.put(String.valueOf(dm.getValueAt(i, 0)).replaceAll("-", ""), dm.getValueAt(i, 1));
        }

        License license = FRCoreContext.getLicense();
        renderModel.put("jarDateKey", InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_Jar_Date"));
        renderModel.put("jarVersionKey", InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_Jar_Version"));
        renderModel.put("registerVersionKey", InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_Register_Version"));
        renderModel.put("deadlineKey", InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_Deadline"));

        // The data connection, concurrency and reportlet limits use Integer.MAX_VALUE as their
        // unlimited sentinel; any other value, including zero, is shown as the number.
        int maxDataConnectionLevel = license.maxDataConnectionLevel();
        renderModel.put("maxDataConnectionLevelKey", InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_Data_Connection_Level"));
        renderModel.put("maxDataConnectionLevel", maxDataConnectionLevel == Integer.MAX_VALUE ? UNLIMITED_TEXT : maxDataConnectionLevel);

        int maxConcurrencyLevel = license.maxConcurrencyLevel();
        renderModel.put("maxConcurrencyLevelKey", InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_Concurrency_Level"));
        renderModel.put("maxConcurrencyLevel", maxConcurrencyLevel == Integer.MAX_VALUE ? UNLIMITED_TEXT : maxConcurrencyLevel);

        String mac = license.getMacAddress();
        renderModel.put("macKey", InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_Mac"));
        // An empty MAC, UUID, app name or app content is shown as the unlimited text rather than
        // left blank.
        renderModel.put("mac", StringUtils.isEmpty(mac) ? UNLIMITED_TEXT : mac);

        String uuid = license.getUUID();
        renderModel.put("uuidKey", InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_UUID"));
        renderModel.put("uuid", StringUtils.isEmpty(uuid) ? UNLIMITED_TEXT : uuid);

        String appName = license.getAppName();
        renderModel.put("appNameKey", InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_App_Name"));
        renderModel.put("appName", StringUtils.isEmpty(appName) ? UNLIMITED_TEXT : appName);

        int maxDecisionUserLevel = license.maxDecisionUserLevel();
        renderModel.put("maxDecisionUserLevelKey", InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_Decision_User_Level"));
        // The decision and mobile user limits treat zero, not Integer.MAX_VALUE, as unlimited.
        renderModel.put("maxDecisionUserLevel", maxDecisionUserLevel == ZERO ? UNLIMITED_TEXT : maxDecisionUserLevel);

        int maxMobileUserLevel = license.maxMobileUserLevel();
        renderModel.put("maxMobileUserLevelKey", InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_Mobile_User_Level"));
        renderModel.put("maxMobileUserLevel", maxMobileUserLevel == ZERO ? UNLIMITED_TEXT : maxMobileUserLevel);

        // 统一授权：BI制作者数量
        int biMaker = license.getJSONObject().optInt("BI_MAKER");
        renderModel.put("biMakerKey", InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_BI_Maker"));
        // The BI maker, BI user and Spider node counts are read from the license JSON and use -1
        // as unlimited, so a 0 is shown as the number 0.
        renderModel.put("biMaker", biMaker == -1 ? UNLIMITED_TEXT : biMaker);

        // 统一授权：BI用户数量
        int biUser = license.getJSONObject().optInt("BI_USER");
        renderModel.put("biUserKey", InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_BI_User"));
        renderModel.put("biUser",  biUser == -1 ? UNLIMITED_TEXT : biUser);

        // 统一授权：Spider分布式节点数
        int spiderDistributedNodes = license.getJSONObject().optInt("SPIDER_DISTRIBUTED_NODES");
        renderModel.put("spiderDistributedNodesKey", InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_Spider_Distributed_Nodes"));
        renderModel.put("spiderDistributedNodes",  spiderDistributedNodes == -1 ? UNLIMITED_TEXT : spiderDistributedNodes);


        String appContent = license.getAppContent();
        renderModel.put("appContentKey", InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_App_Content"));
        renderModel.put("appContent", StringUtils.isEmpty(appContent) ? UNLIMITED_TEXT : appContent);

        int maxReportletLevel = license.maxReportletLevel();
        renderModel.put("maxReportletLevelKey", InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_Reportlet_Level"));
        renderModel.put("maxReportletLevel", maxReportletLevel == Integer.MAX_VALUE ? UNLIMITED_TEXT : maxReportletLevel);

        String companyId = license.getJSONObject().optString("COMPANYID");
        renderModel.put("companyIdKey", InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_Company_Id"));
        // The company and contract identifiers fall back to the "none" text, not "unlimited", when
        // they are empty.
        renderModel.put("companyId", StringUtils.isEmpty(companyId) ? NONE_TEXT : companyId);

        String ctrId = license.getJSONObject().optString("CTR_ID");
        renderModel.put("ctrIdKey", InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_License_Ctr_Id"));
        renderModel.put("ctrId", StringUtils.isEmpty(ctrId) ? NONE_TEXT : ctrId);
        
        // Entries whose key ends in "Key" hold localized captions, and the entry with the same
        // name minus the suffix holds the matching value.
        WebUtils.writeOutTemplate("/com/fr/web/core/tpl/reg.html", res, renderModel);
    }

    @Override
    public String getCMD() {
        return INFO_CMD;
    }

    /**
     * Computes a to the power b modulo c by recursion. An even exponent squares the reduced base
     * and halves b, and an odd exponent peels off one factor. For example, modPow(3, 5, 7) becomes
     * 3 * modPow(3, 4, 7); that reduces to modPow(2, 2, 7), then to modPow(4, 1, 7) = 4, so the
     * result is 12 % 7 = 5. With the moduli passed here, which are below 2.8e7, a * a stays well
     * inside long range.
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
            return modPow((a * a) % c, b / 2, c) % c;
        }
        if (b % 2 == 1) {
            return a * modPow(a, b - 1, c) % c;
        }
        // This line is reached only for a negative exponent, where b % 2 is -1; every caller
        // passes a positive constant.
        return 0;
    }

    /**
     * Throws unless the installed license's exact class is FineLicense or TrailLicense, as loaded
     * through FineAssist's class loader, and its signature maps to the current second. If either
     * class cannot be loaded, its reference stays null; because getClass never returns null, the
     * comparison then fails and the method throws.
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

        // The derived code must equal the current epoch second modulo 20,000,000. For example, at
        // second 45,000,123 the required code is 5,000,123.
        long seconds = System.currentTimeMillis() / 1000;
        if (seconds % 20000000L != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    /**
     * Passes only when FineAssist declares signature() as a native method and that signature maps
     * to the current ten-second slot; otherwise it throws. A missing signature method is rethrown
     * wrapped in a RuntimeException.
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

        // The slot counts ten-second steps and wraps every 10,000 of them, so it lies in the range
        // 0 to 9999. At 123,456,789 ms it is 12,345 % 10,000 = 2345.
        long timeSlot = ((System.currentTimeMillis() / 10000L) % 10000L);
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);
        if (nativeSign && timeSlot == code) {
            return;
        }

        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }
}
