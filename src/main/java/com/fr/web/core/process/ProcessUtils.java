/*
 * Static helpers for process code: they find the user behind a request, look up user names,
 * emails, roles and departments through a cached PlatformProvider, turn strings into ids with
 * fallbacks, remove duplicates from arrays and cut a suffix off task ids. The root user is either
 * the id -999 or the name PrivilegeManager gives as root manager, and most lookups return "admin"
 * or an empty result for it without asking the provider. Class initialization first runs two
 * checks that throw on mismatch, so the class cannot be used unless both pass.
 */
package com.fr.web.core.process;

import com.fr.base.platform.PlatformProvider;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.privilege.PrivilegeManager;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class ProcessUtils {

    static {
        // The checks run in this order, FineAssist first. A RuntimeException thrown here surfaces
        // as ExceptionInInitializerError, and any later use of the class fails with
        // NoClassDefFoundError.
        ProcessUtils.verifyFineAssist();
        ProcessUtils.verifyLicense();
    }

    /**
     * In text order this initializer runs after the static block above, so neither check may rely
     * on it.
     */
    private static PlatformProvider platformProvider = null;
    public static final String FLAG = "123456789";
    /**
     * getTreatedTaskId cuts a task id at the last place this run of zeros appears.
     */
    public static final String SHORT_FLAG = "00000";

    public static PlatformProvider P() {
        // 延迟获取平台提供者
        if (platformProvider == null) {
            // There is no locking, so two first callers may both fetch the provider. If the
            // factory yields null, the lookup repeats on every call and callers get null.
            platformProvider = StableFactory.getMarkedObject("PlatformProvider",
                    PlatformProvider.class);
        }
        return platformProvider;
    }

    public static long getCurrentUserId(HttpServletRequest req) throws Exception {
        // The request's user name is mapped to an id string, which must parse as a long; a
        // non-numeric id throws NumberFormatException.
        return Long.parseLong(UserService.getInstance().getCurrentUserId(LoginService.getInstance().getUserNameFromRequest(req)));
    }

    public static String getCurrentUserName(HttpServletRequest req) throws Exception {
        return LoginService.getInstance().getUserNameFromRequest(req);
    }

    public static String getUserEmail(long userId) {
        JSONObject jo = ProcessUtils.P().getUserInfoById(userId);
        // A missing "email" key gives an empty string.
        if (jo.has("email")) {
            return jo.optString("email");
        }
        return "";
    }

    public static String getUserName(long userId) {
        return getUserName(userId, true);
    }

    public static String getUserName(long userId, boolean hasRealName) {
        if (isRoot(userId)) {
            return "admin";
        }
        JSONObject userInfo = P().getUserInfoById(userId);
        // With real names the result is "realname(username)", so realname Ann and username ann01
        // give "Ann(ann01)".
        return hasRealName ? (userInfo.optString("realname") + "(" + userInfo.optString("username") + ")") : userInfo.optString("username");
    }

    public static String getUserNameText(String username, boolean hasRealName) {
        // Root is matched here by name, not by the id -999.
        if (isRoot(username)) {
            return "admin";
        }
        JSONObject userInfo = P().getUserInfoByName(username);
        return hasRealName ? (userInfo.optString("realname") + "(" + userInfo.optString("username") + ")") : userInfo.optString("username");
    }

    public static String getUserNameById(String userId) {
        try {
            // The argument may be a user name or a numeric id. If it resolves as a name (id not
            // -1) it is returned unchanged; otherwise it is parsed and looked up by id. A parse
            // failure or any lookup exception also returns the input unchanged.
            long id = P().getUserIdByName(userId);
            if (id != -1) {
                return userId;
            }
            return getUserNameById(Long.valueOf(userId));
        } catch (Exception e) {
            return userId;
        }
    }

    public static String getUserNameById(long userId) {
        if (isRoot(userId)) {
            return "admin";
        }
        return P().getUserInfoById(userId).optString("username");
    }

    public static String getCompanyRoleName(long roleId) {
        JSONObject role = P().getCompanyRoleInfoById(roleId);
        // Department and post names are joined with no separator.
        return role.optString("departmentname") + role.optString("postname");
    }

    public static String getCustomRoleName(long roleId) {
        JSONObject role = ProcessUtils.P().getCustomRoleInfoById(roleId);

        return role.optString("text");
    }

    public static JSONArray getUserDepartmentInfo(long userId) {
        if (isRoot(userId)) {
            return new JSONArray();
        }
        // The result holds one role object per company role, in the provider's order.
        long[] roleIds = ProcessUtils.P().getCompanyRolesByUserId(userId);
        JSONArray array = new JSONArray();
        for (int i = 0; i < roleIds.length; i++) {
            array.put(ProcessUtils.P().getCompanyRoleInfoById(roleIds[i]));
        }
        return array;
    }

    public static String getUserDepartmentName(long userId) {
        if (isRoot(userId)) {
            return "admin";
        }
        long[] roleIds = ProcessUtils.P().getCompanyRolesByUserId(userId);
        // For two roles in departments Sales and Finance this builds "Sales,Finance", with no
        // trailing comma; a user with no roles gets "".
        String name = "";
        for (int i = 0; i < roleIds.length; i++) {
            JSONObject role = ProcessUtils.P().getCompanyRoleInfoById(roleIds[i]);
            name += role.optString("departmentname");
            if (i < roleIds.length - 1) {
                name += ",";
            }
        }
        return name;
    }

    public static long[] getUserDepartmentIds(long userId) {
        if (isRoot(userId)) {
            return new long[0];
        }
        long[] roleIds = ProcessUtils.P().getCompanyRolesByUserId(userId);
        long[] departmentIds = new long[0];
        for (int i = 0; i < roleIds.length; i++) {
            JSONObject role = ProcessUtils.P().getCompanyRoleInfoById(roleIds[i]);
            // The result has one entry per role, with duplicates kept. A department id that does
            // not parse falls back through getIdFromStr to a user-name lookup and then to -1, so
            // -1 entries can appear.
            departmentIds = ArrayUtils.add(departmentIds, getIdFromStr(role.optString("departmentid")));
        }
        return departmentIds;
    }

    /**
     * 去掉重复值
     */
    public static String[] unique(String[] list) {
        // The result follows HashSet order rather than input order, and several nulls collapse
        // into one.
        Set<String> set = new HashSet<String>();
        set.addAll(Arrays.asList(list));
        return set.toArray(new String[set.size()]);
    }

    public static long[] unique(long[] list) {
        Set<Long> set = new HashSet<Long>();
        // Each value is boxed into the set; the result's order is that of the set, not the input.
        for (long i : list) {
            set.add(i);
        }
        return ArrayUtils.toPrimitive(set.toArray(new Long[set.size()]));
    }

    public static long getIdFromStr(String resultStr) {
        return getIdFromStr(resultStr, -1L);
    }

    public static long getIdFromStr(String resultStr, long defaultValue) {
        try {
            // "42" gives 42 directly.
            return Long.parseLong(resultStr);
        } catch (Exception e) {
            // A string that is not a number is treated as a user name; -1 from the provider means
            // no such user, which yields defaultValue.
            long id = ProcessUtils.P().getUserIdByName(resultStr);
            return id == -1L ? defaultValue : id;
        }
    }

    public static long getUserIdFromStr(String resultStr) {
        return ProcessUtils.getUserIdFromStr(resultStr, -1L);
    }

    public static long getUserIdFromStr(String resultStr, long defaultValue) {
        return -1L;
    }

    public static int getIntFromStr(String resultStr) {
        return getIntFromStr(resultStr, -1);
    }

    public static int getIntFromStr(String resultStr, int defaultValue) {
        try {
            // Any parse failure, null input included, gives defaultValue.
            return Integer.parseInt(resultStr);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean invalidUser(long userId) {
        // Zero and positive ids are valid; negative ids are invalid except -999, which is root.
        return userId < 0 && userId != -999L;
    }

    public static boolean isRoot(long userId) {
        return userId == -999L;
    }

    public static boolean isRoot(String userName) {
        return ComparatorUtils.equals(userName, PrivilegeManager.getProviderInstance().getRootManagerName());
    }

    public static long getTreatedTaskId(long taskId) {
        String taskIdS = String.valueOf(taskId);
        // For 1000000 the text "1000000" holds "00000" at indexes 1 and 2; the last is 2, so the
        // result is 10. An id without five zeros in a row is returned as is.
        int idx = taskIdS.lastIndexOf(SHORT_FLAG);
        return idx == -1 ? taskId : Long.parseLong(taskIdS.substring(0, idx));
    }

    /**
     * Square-and-multiply by recursion: the base is reduced first, even powers square it and halve
     * the power, odd powers take one factor out. Both moduli used here are below 2^25, so every
     * product stays below 2^50 and fits in a long.
     */
    private static long modPow(long base, long pow, long div) {
        long b = base % div;
        if (pow == 0) {
            return 1;
        } else if (pow == 1) {
            return b;
        } else if (pow % 2 == 0) {
            return modPow(b * b % div, pow / 2, div) % div;
        } else if (pow % 2 == 1) {
            return b * modPow(b, pow - 1, div) % div;
        } else {
            return 0;
        }
    }

    private static void verifyLicense() {
        // The license object's class must be exactly one of two classes loaded through
        // FineAssist's class loader; because the test is !=, subclasses do not match. If a class
        // is not found its reference stays null and cannot match.
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {

        }
        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        // The signature, raised to a fixed power modulo a fixed modulus, must equal the current
        // epoch second modulo 20000000. The expected value changes every second.
        long sign = license.signature();
        long code = modPow(sign, 4922443, 27578387);
        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean isNative = false;
        try {
            // Bit 1 << 8 is java.lang.reflect.Modifier.NATIVE, so signature() must be declared
            // native.
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & (1 << 8)) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // t changes every ten seconds and lies in 0..9999.
        long t = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435, 26693207);
        // The check fails if the method is not native or if the computed code differs from t.
        if (!isNative || t != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
