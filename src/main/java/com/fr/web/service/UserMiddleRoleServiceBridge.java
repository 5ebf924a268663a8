/*
 * Converts the decision platform's authority data into simple shapes: sets of role or user ids,
 * RoleBean and UserBean lists, and JSON arrays for selection widgets. Role lookups query custom
 * and department roles per user, and user listings are narrowed by the condition of the available
 * user source. getDepJson turns the flat department/post array from the post controller into a
 * nested tree by recursing from the root departments. It runs the same two static checks at class
 * initialization as RemoteDesignAuthorityDataService and shares one lazily created instance in the
 * same way.
 */
package com.fr.web.service;

import com.fr.common.annotations.Beta;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.DepItem;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.webservice.bean.user.RoleBean;
import com.fr.decision.webservice.bean.user.UserBean;
import com.fr.decision.webservice.utils.UserSourceFactory;
import com.fr.decision.webservice.v10.user.controller.SuperCustomRoleController;
import com.fr.decision.webservice.v10.user.controller.SuperPostController;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserMiddleRoleServiceBridge {


    static {
        // Either check can throw and abort class initialization, after which the class cannot be
        // used.
        checkFineAssistLoaded();
        checkLicenseValid();
    }
    private static volatile UserMiddleRoleServiceBridge instance;
    /**
     * The department with this exact name is left out whenever child nodes are collected.
     */
    private static final String ROOT = "root";
    /**
     * These keys name the fields of the JSON nodes built for lists and for the department tree.
     */
    private static final String ATTR_ID = "id";
    private static final String ATTR_TEXT = "text";
    private static final String ATTR_VALUE = "value";
    private static final String ATTR_SHOW_CHECK = "showcheck";
    private static final String ATTR_CHILD_NODES = "ChildNodes";

    public static UserMiddleRoleServiceBridge getInstance() {
        if (instance == null) {
            synchronized (UserMiddleRoleServiceBridge.class) {
                if (instance == null) {
                    instance = new UserMiddleRoleServiceBridge();
                }
            }
        }

        return instance;
    }

    /**
     * A user counts as admin only when they hold the custom role whose id is
     * "super-user-custom-role". Any exception is swallowed and answered as false.
     */
    public boolean isAdmin(String un) {
        try {
            List<CustomRole> customRole = AuthorityContext.getInstance().getCustomRoleController().findByUser(un,
                    QueryFactory.create().addRestriction(RestrictionFactory.eq("id", "super-user-custom-role")));
            return !customRole.isEmpty();
        } catch (Exception ignore) {
        }

        return false;
    }

    public Set<String> getCustomRoleIdsByUser(String un) throws Exception {
        List<CustomRole> customRoles = AuthorityContext.getInstance().getCustomRoleController().findByUser(un, QueryFactory.create());
        Set<String> customRoleIds = new HashSet<String>();
        for (CustomRole role : customRoles) {
            customRoleIds.add(role.getId());
        }
        return customRoleIds;
    }

    /**
     * For each department role, this adds the role's own id and also the id of the role getDepRole
     * returns for its department with an empty post. Departments with an empty id add only the
     * direct role, and the set removes duplicates.
     */
    public Set<String> getDepRoleIdsByUser(String un) throws Exception {
        List<DepRole> depRoles = AuthorityContext.getInstance().getDepartmentController().findDepRoleByUser(un);
        Set<String> depRoleIds = new HashSet<String>();
        for (DepRole depRole : depRoles) {
            depRoleIds.add(depRole.getId());
            Department department = AuthorityContext.getInstance().getDepartmentController().getById(depRole.getDepartmentId());
            if (StringUtils.isNotEmpty(department.getId())) {
                depRoleIds.add(AuthorityContext.getInstance().getDepartmentController().getDepRole(department.getId(), StringUtils.EMPTY).getId());
            }
        }
        return depRoleIds;
    }

    /**
     * Only the directly assigned department role ids are returned.
     */
    public Set<String> getDepRoleIdByUser(String un) throws Exception {
        List<DepRole> depRoles = AuthorityContext.getInstance().getDepartmentController().findDepRoleByUser(un);
        Set<String> depRoleIds = new HashSet<String>();
        for (DepRole depRole : depRoles) {
            depRoleIds.add(depRole.getId());
        }
        return depRoleIds;
    }

    public RoleBean getCustomRoleById(String id) throws Exception {
        CustomRole customRole = AuthorityContext.getInstance().getCustomRoleController().getById(id);
        // getById's result is used as is, and the creation type is stored as its integer form.
        return new RoleBean(customRole.getDescription(), customRole.getId(), customRole.getName(), customRole.getCreationType().toInteger());
    }

    @Beta
    public List<RoleBean> getAllCustomRoles() throws Exception {
        return CollectionUtil.map(AuthorityContext.getInstance().getCustomRoleController().find(QueryFactory.create()), new CollectionUtil.MapIteratee<CustomRole, RoleBean>() {

            @Override
            public RoleBean convert(CustomRole item) {
                return new RoleBean(item.getDescription(), item.getId(), item.getName(), item.getCreationType().toInteger());
            }
        });
    }

    public Set<String> getAllUserIdsByCustomRole(String roleId) throws Exception {
        DataList<User> dataList = AuthorityContext.getInstance().getUserController().findByCustomRole(roleId,
                QueryFactory.create());

        Set<String> userIds = new HashSet<String>();
        // An empty result gives an empty set.
        if (!dataList.isEmpty()) {
            for (User user : dataList.getList()) {
                userIds.add(user.getId());
            }
        }
        return userIds;
    }

    public Set<String> getAllUserIdsByDepRole(String dId) throws Exception {
        Set<String> userIds = new HashSet<String>();
        // The query is narrowed to the currently available user source before members of the
        // single department role are fetched.
        QueryCondition queryCondition = UserSourceFactory.getInstance().getAvailableUserSource().createSourceCondition(QueryFactory.create());

        Set<String> depRolesIds = new HashSet<String>();
        depRolesIds.add(dId);
        DataList<User> dataList = AuthorityContext.getInstance().getUserController().findInDepRole(depRolesIds, false, queryCondition);
        if (!dataList.isEmpty()) {
            for (User user : dataList.getList()) {
                userIds.add(user.getId());
            }
        }
        return userIds;
    }

    @Beta
    public List<UserBean> getAllUsers(boolean hasEmail) throws Exception {
        QueryCondition queryCondition = UserSourceFactory.getInstance().getAvailableUserSource().createSourceCondition(QueryFactory.create());
        // With hasEmail, users whose email is null or an empty string are excluded at query level.
        if (hasEmail) {
            queryCondition.addRestriction(RestrictionFactory.and(
                    RestrictionFactory.neq("email", null),
                    RestrictionFactory.neq("email", "")));
        }
        return CollectionUtil.map(AuthorityContext.getInstance().getUserController().find(queryCondition),
                new CollectionUtil.MapIteratee<User, UserBean>() {
                    @Override
                    public UserBean convert(User item) throws Exception {
                        return new UserBean(item.getEmail(), item.isEnable(), item.getMobile()
                                , item.getRealName(), item.getUserName(), item.getId());
                    }
                });
    }

    @Beta
    public JSONArray getAllUsersJson(boolean hasEmail) {
        try {
            List<UserBean> userBeans = getAllUsers(hasEmail);
            JSONArray users = new JSONArray();
            for (int i = 0, len = userBeans.size(); i < len; i++) {
                UserBean user = userBeans.get(i);
                // This repeats the email filter with isBlank, which also drops whitespace-only
                // emails that the query lets through. Each entry's value is the username and its
                // text is "RealName(username)", for example "Name(user1)".
                if (!hasEmail || !StringUtils.isBlank(user.getEmail())) {
                    JSONObject jo = JSONObject.create();
                    jo.put(ATTR_VALUE, user.getUsername());
                    jo.put(ATTR_TEXT, user.getRealName() + "(" + user.getUsername() + ")");
                    users.put(jo);
                }
            }
            return users;
        } catch (Exception e) {
            // Any failure yields an empty array and is not logged.
            return new JSONArray();
        }
    }

    @Beta
    public JSONArray getAllRoleJson() {
        JSONArray allRoles = (JSONArray) JSONFactory.createJSON(JSON.ARRAY);

        // The empty default means a failed lookup is logged and produces an empty array, not an
        // error.
        CustomRole[] roles = new CustomRole[0];
        try {
            roles = SuperCustomRoleController.KEY.getAllCustomRoles(null, null);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        for (CustomRole role : roles) {
            JSONObject rolePair = (JSONObject) JSONFactory.createJSON(JSON.OBJECT);
            // Both text and value hold the role name, not its id.
            rolePair.put(ATTR_TEXT, role.getName());
            rolePair.put(ATTR_VALUE, role.getName());
            allRoles.put(rolePair);
        }

        return allRoles;
    }

    @Beta
    public JSONArray getDepJson() {
        //含有部门信息的树结点数组
        DepItem[] deps = new DepItem[0];
        try {
            // The empty string is passed to fetch the whole tree. A failure is logged and leaves
            // an empty array, so the result is an empty JSON array.
            deps = SuperPostController.KEY.getDepartmentPostTree("");
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return getJSONObject(deps);
    }


    private JSONArray getJSONObject(DepItem[] deps) throws JSONException {


        JSONArray allRoots = (JSONArray) JSONFactory.createJSON(JSON.ARRAY);

        //找到根节点
        for (DepItem dep : deps) {
            // Roots are departments whose parent id is non-null and equal to the empty string.
            // Items with a null parent id are not treated as roots.
            if (dep.isDepartment() && null != dep.getDepartment().getParentId() && "".equals(dep.getDepartment().getParentId())) {
                allRoots.put(parseDepartmentToJSONObject(dep, deps));
            }
        }
        return allRoots;
    }

    private JSONArray getChildNodes(String parentId, DepItem[] deps) throws JSONException {
        JSONArray allChildNodes = (JSONArray) JSONFactory.createJSON(JSON.ARRAY);
        // Every call scans the whole array, so building the tree costs about items × departments.
        // The parent links must form a tree for the recursion to end.
        for (DepItem dep : deps) {
            //该树结点是部门，且其父结点是parentId
            if (dep.isDepartment()) {
                // The department with this exact name is skipped whatever its parent.
                if (ROOT.equals(dep.getDepartment().getName())) {
                    continue;
                }
                // Departments are matched through their Department's parent id, but posts are
                // matched through the DepItem's own parent id.
                if (dep.getDepartment().getParentId().equals(parentId)) {
                    allChildNodes.put(parseDepartmentToJSONObject(dep, deps));
                }
            }
            //该树结点是岗位，且其父结点是parentId
            if (!dep.isDepartment() && dep.getParentId().equals(parentId)) {
                allChildNodes.put(parsePostToJSONObject(dep));
            }
        }
        return allChildNodes;
    }

    private JSONObject parseDepartmentToJSONObject(DepItem o, DepItem[] deps) throws JSONException {

        JSONObject dep = (JSONObject) JSONFactory.createJSON(JSON.OBJECT);
        Department d = o.getDepartment();
        // id and value both carry the department id, and ChildNodes holds the recursively built
        // sub-departments and posts.
        dep.put(ATTR_ID, d.getId());
        dep.put(ATTR_TEXT, d.getName());
        dep.put(ATTR_VALUE, d.getId());
        dep.put(ATTR_SHOW_CHECK, true);
        dep.put(ATTR_CHILD_NODES, getChildNodes(d.getId(), deps));

        return dep;
    }

    private JSONObject parsePostToJSONObject(DepItem o) throws JSONException {
        // Posts are leaves and get no ChildNodes entry.
        JSONObject post = (JSONObject) JSONFactory.createJSON(JSON.OBJECT);

        Post p = o.getPost();
        post.put(ATTR_ID, p.getId());
        post.put(ATTR_TEXT, p.getName());
        post.put(ATTR_VALUE, p.getId());
        post.put(ATTR_SHOW_CHECK, true);

        return post;
    }

    // 模幂运算: x^y mod n
    private static long modPow(long x, long y, long n) {
        // Works exactly like the copy in RemoteDesignAuthorityDataService: recursive
        // square-and-multiply, where xx*xx must fit in a long and a negative y yields 0.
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

    private static void checkLicenseValid() {
        // The license class must be exactly FineLicense or TrailLicense as loaded by FineAssist's
        // class loader. The signature check then compares against the current epoch second modulo
        // 20,000,000.
        License lic = FRCoreContext.getLicense();
        Class<?> fineLicense = null;
        Class<?> trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            //nothing to do
        }
        if (lic.getClass() != fineLicense && lic.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }
        long signature = lic.signature();
        long sign = modPow(signature, 4922443, 27578387);
        if (System.currentTimeMillis() / 1000 % 20000000 != sign) {
            throw new RuntimeException("Illegal license class signature:{code=" + sign + ",signature=" + signature + "}.");
        }
    }

    private static void checkFineAssistLoaded() {
        // Requires a native FineAssist.signature whose modPow result matches the current
        // ten-second count modulo 10000.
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
        if (!flag || date != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }

}
