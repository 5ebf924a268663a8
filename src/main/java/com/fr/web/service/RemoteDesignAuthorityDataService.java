/*
 * Serves remote-design authority records, which state the report paths a user or custom role may
 * design. It reads them from the report context's controller by role type, by user, or by any
 * query condition, and it adds new records. A user's effective authorities come from findByUser,
 * which joins records stored under the user's id with records stored under the names of the user's
 * custom roles, and the role records are rewritten to belong to the user. Two static checks run
 * when the class initializes, and a failure in either leaves the class unusable. Callers get the
 * one shared instance through getInstance.
 */
package com.fr.web.service;

import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.exception.user.UserNotExistException;
import com.fr.decision.webservice.v10.user.CustomRoleService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ReportContext;
import com.fr.report.constant.RoleType;
import com.fr.report.data.RemoteDesignAuthority;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class RemoteDesignAuthorityDataService {

    static {
        // A RuntimeException thrown by either check aborts class initialization, so every later
        // use of this class fails as well.
        checkFineAssistLoaded();
        checkLicenseValid();
    }

    /**
     * The field is volatile so that the double-checked locking in getInstance never hands out a
     * partly built instance.
     */
    private static volatile RemoteDesignAuthorityDataService instance;

    public static RemoteDesignAuthorityDataService getInstance() {
        if (instance == null) {
            synchronized (RemoteDesignAuthorityDataService.class) {
                if (instance == null) {
                    instance = new RemoteDesignAuthorityDataService();
                }
            }
        }
        return instance;
    }

    public List<RemoteDesignAuthority> getAuthorities(String userId) {
        try {
            // Any failure is rethrown unchecked, including the one getUser raises for an unknown
            // user.
            return findByUser(userId);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    public List<RemoteDesignAuthority> getCustomRoleAuthorities() {
        try {
            return ReportContext.getInstance().getRemoteDesignAuthorityController().find(QueryFactory.create().addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public List<RemoteDesignAuthority> getUserAuthorities() {
        try {
            return ReportContext.getInstance().getRemoteDesignAuthorityController().find(QueryFactory.create().addRestriction(RestrictionFactory.eq("roleType", RoleType.USER)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean hasAuthority(String userId) {
        try {
            // Unlike getAuthorities, this logs the failure and answers false, so an unknown user
            // reads as having no authority.
            List<RemoteDesignAuthority> result = findByUser(userId);
            return result != null && !result.isEmpty();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return false;
    }


    /**
     * 判断是否有权限
     *
     * @param userId      用户名
     * @param reportName 报表路径
     * @return boolean
     */
    public boolean hasAuthority(String userId, String reportName) {
        try {
            // findByUser never returns null, because mergeAuthority always builds a new list, so
            // the loop needs no null guard.
            List<RemoteDesignAuthority> result = findByUser(userId);

            for (RemoteDesignAuthority authority : result) {
                if (isContains(reportName, authority.getPath(), authority.getPathType())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * 判断前者是否在后者的路径下 或者相同
     */
    private boolean isContains(String reportPath, String path, boolean pathType) {
        // A record with pathType false grants only the exact report path. A record with pathType
        // true grants every report at or below its path.
        if (!pathType) {
            return reportPath.equals(path);
        }

        // Paths are compared segment by segment, so a folder prefix only matches whole names. For
        // example, with path "a/b", the report "a/b/c.cpt" gives [a,b,c.cpt] against [a,b] and
        // matches, while "a/bc/x.cpt" fails at index 1.
        String[] reports = reportPath.split("/");
        String[] paths = path.split("/");
        for (int i = 0; i < paths.length; i++) {
            if (!(i < reports.length && reports[i].equals(paths[i]))) {
                return false;
            }
        }
        return true;
    }

    public List<RemoteDesignAuthority> getAuthorities() {
        try {
            return ReportContext.getInstance().getRemoteDesignAuthorityController().find(QueryFactory.create());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void addAuthorities(RemoteDesignAuthority[] authoritys) {
        try {
            // Missing role types are filled in on the passed objects before the whole array is
            // stored.
            handleRoleType(authoritys);
            ReportContext.getInstance().getRemoteDesignAuthorityController().add(authoritys);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void handleRoleType(RemoteDesignAuthority[] authoritys) throws Exception {
        for (RemoteDesignAuthority authority : authoritys) {
            // Only a null role type is inferred. An id that getUser resolves becomes USER, and a
            // UserNotExistException marks the record CUSTOM. Any other exception aborts the whole
            // add.
            if (authority.getRoleType() == null) {
                try {
                    UserService.getInstance().getUser(authority.getUserId());
                    authority.setRoleType(RoleType.USER);
                } catch (UserNotExistException e) {
                    authority.setRoleType(RoleType.CUSTOM);
                }
            }
        }
    }


    public DataList<RemoteDesignAuthority> findWithTotalCount(QueryCondition queryCondition) {
        try {
            return ReportContext.getInstance().getRemoteDesignAuthorityController().findWithTotalCount(queryCondition);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private List<RemoteDesignAuthority> findByUser(String userId) throws Exception {

        // getUser runs first, so its exceptions, such as an unknown user, propagate to the caller.
        UserBean userBean = UserService.getInstance().getUser(userId);

        // A failure while loading roles is logged and yields an empty list, so the user's own
        // records are still returned.
        List<CustomRole> customRoles = getCustomsByUser(userId);

        // Role records are matched on the userName field holding the role's name, not on userId.
        List<RemoteDesignAuthority> result = mergeAuthority(userBean, ReportContext.getInstance().getRemoteDesignAuthorityController().find(QueryFactory.create().addRestriction(RestrictionFactory.eq("userId", userId))), findCustomAuthorityByRoleIds(customRoles));

        FineLoggerFactory.getLogger().debug("Found {} authorities by user (userId={})", result.size(), userId);
        return result;

    }

    private List<RemoteDesignAuthority> mergeAuthority(UserBean userBean, List<RemoteDesignAuthority> userAuthorities, List<RemoteDesignAuthority> customAuthority) {
        // Without a user bean nothing is granted, even if records exist.
        if (userBean == null) {
            return new ArrayList<RemoteDesignAuthority>();
        }

        List<RemoteDesignAuthority> result = new ArrayList<RemoteDesignAuthority>();
        if (userAuthorities != null) {
            result.addAll(userAuthorities);
        }
        if (customAuthority == null || customAuthority.isEmpty()) {
            return result;
        }
        // Role-derived records are changed in place to look like the user's own records. Because
        // of this, the contains check, which relies on RemoteDesignAuthority's equals, drops those
        // that equal a record the user already has.
        for (RemoteDesignAuthority authority : customAuthority) {
            authority.setRoleType(RoleType.USER);
            authority.setUserId(userBean.getId());
            authority.setUserName(userBean.getUsername());
            if (!result.contains(authority)) {
                result.add(authority);
            }
        }
        return result;
    }

    private List<RemoteDesignAuthority> findCustomAuthorityByRoleIds(List<CustomRole> customRoles) throws Exception {
        List<RemoteDesignAuthority> result = new ArrayList<RemoteDesignAuthority>();
        // One controller query runs per custom role.
        for (CustomRole role : customRoles) {
            result.addAll(ReportContext.getInstance().getRemoteDesignAuthorityController()
                    .find(QueryFactory.create().addRestriction(RestrictionFactory.eq("userName", role.getName()))));
        }
        return result;
    }

    private List<CustomRole> getCustomsByUser(String userId) {
        List<CustomRole> list = new ArrayList<CustomRole>();
        try {
            list = CustomRoleService.getInstance().getCustomRolesByUser(userId);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return list;
    }

    // 模幂运算: x^y mod n
    private static long modPow(long x, long y, long n){
        long xx = x % n;
        if (y == 0L) {
            return 1L;
        }
        if (y == 1L) {
            return xx;
        }
        if ((y % 2L) == 0L) {
            return (modPow(xx * xx % n, y / 2L, n) % n);
        }
        if ((y % 2L) == 1L) {
            return xx * modPow(xx, y - 1L, n) % n;
        }
        return 0L;
    }
    /**
     * The license object's class must be exactly one of two classes loaded through FineAssist's
     * class loader. If loading fails, both stay null and every license fails. Its signature is
     * then raised to a fixed power modulo a fixed number and compared with the current epoch
     * second modulo 20,000,000, so the result depends on the moment the check runs.
     */
    private static void checkLicenseValid(){
        License lic = FRCoreContext.getLicense();
        Class<?> fineLicense = null;
        Class<?> trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            //nothing to do
        }
        // The identity comparison rejects subclasses as well as unrelated classes.
        if(lic.getClass() != fineLicense && lic.getClass() != trailLicense){
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }
        long signature = lic.signature();
        long sign = modPow(signature, 4922443, 27578387);
        if(System.currentTimeMillis() / 1000 % 20000000 != sign){
            throw new RuntimeException("Illegal license class signature:{code=" + sign + ",signature=" + signature + "}.");
        }
    }

    /**
     * Both conditions must hold: FineAssist.signature must be declared native, and its result,
     * after modPow, must equal the current ten-second count modulo 10000. A missing method fails
     * at once through NoSuchMethodException.
     */
    private static void checkFineAssistLoaded(){
        boolean flag;
        try {
            //必须是native方法
            flag = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long date = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435, 26693207);
        if(!flag || date != code){
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }

}
