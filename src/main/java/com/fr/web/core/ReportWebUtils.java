/*
 * Builds the variable maps that report page templates are rendered with, and turns reportlet file
 * listings into filtered, sorted JSON trees. context4CommonPaneTpl fills the shared entries, and
 * context4EditTpl and context4PolicyPaneTpl add to that map. The policy path runs policyMap4Tpl,
 * dealWithLoading and dealWithToolbar in turn, each writing into one shared map before the script
 * template is rendered from it. Toolbars come from the actor and may be extended for workflow task
 * requests, or given paging buttons in page-by-page write mode. Loading the class runs two static
 * checks that throw RuntimeException, so a failed check stops class initialization.
 */
package com.fr.web.core;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.chart.GisMapManager;
import com.fr.base.entity.AMDConstants;
import com.fr.file.filetree.FileNode;
import com.fr.file.filetree.FileNodeFilter;
import com.fr.file.filetree.IOFileNodeFilter;
import com.fr.form.ui.ToolBar;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.main.TemplateWorkBook;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.Report;
import com.fr.report.stable.fun.Actor;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.button.page.First;
import com.fr.report.web.button.page.Last;
import com.fr.report.web.button.page.Next;
import com.fr.report.web.button.page.PageNavi;
import com.fr.report.web.button.page.Previous;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.CommonUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.web.SessionProvider;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.RTypeService;
import com.fr.web.RepositoryHelper;
import com.fr.web.ResourceHelper;
import com.fr.web.utils.WebUtils;
import com.fr.write.WorkflowHandler;
import com.fr.write.WorkflowHandlerFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class ReportWebUtils {
    /**
     * CPT_FILTER accepts nodes ending in ".cpt" and FRM_FILTER those ending in ".frm" or ".form";
     * needToAddNode applies each one only when exts_s names that type.
     */
    private static final FileNodeFilter CPT_FILTER = new IOFileNodeFilter(new String[]{".cpt"});
    private static final FileNodeFilter FRM_FILTER = new IOFileNodeFilter(new String[]{".frm", ".form"});

    /**
     * Holds only static members, so it is never instantiated.
     */
    private ReportWebUtils() {

    }

    /**
     * Passes a null actor, so context4PolicyPaneTpl falls back to the session's own actor.
     */
    public static Map<String, Object> context4PageTpl(HttpServletRequest req, ReportSession reportSession) {
        return ReportWebUtils.context4PolicyPaneTpl(req, reportSession, null);
    }

    /**
     * Adds three things to the common map: a "sheets" array with one {title} object per report,
     * the parameter panel config and the browser background. If the sheets or parameter step
     * fails, it is logged and that entry is left out, so a map is still returned.
     */
    public static Map<String, Object> context4EditTpl(HttpServletRequest req, ReportSessionIDInfor ri) {
        Map<String, Object> map = ReportWebUtils.context4CommonPaneTpl(req, ri);
        // The 96 passed here is the same resolution that the paper-size helpers use in toPixI(96).
        ReportRepositoryDeal rd = new ReportRepositoryDeal(req, ri, 96);
        //添加sheets参数

        try {
            int sheetsCount = ri.getReportCount();
            JSONArray ja = new JSONArray();
            for (int i = 0; i < sheetsCount; i++) {
                JSONObject jo = new JSONObject();
                jo.put("title" , ri.getReportName(i));
                ja.put(jo);
            }
            map.put("sheets", ja);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        try {
            map.put("param", RTypeService.config4ParameterPanel(rd, isShowParameterPanel(rd)));
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        //添加browserbg参数
        map.put("browserbg", BaseHTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(ri.getContextBook()), rd));
        return map;
    }

    /**
     * 公共信息
     *
     * @param req HttpServletRequest
     * @param ri  ReportSession
     * @return 返回混入了公共信息的数据map
     */
    public static Map<String, Object> context4CommonPaneTpl(HttpServletRequest req, ReportSession ri) {
        // A null session yields an empty mutable map, which callers can still add to.
        Map<String, Object> map = new HashMap<String, Object>();
        if (ri == null) {
            return map;
        }

        map.put("charset", ConfigManager.getProviderInstance().getServerCharset());
        map.put("sessionID", ri.getSessionID());
        // The web title is escaped for script content before it reaches the template.
        map.put("reportlet_title", CommonUtils.replaceScript4Xss(ri.getWebTitle()));

        //添加paperwidth与paperheight
        map.put("reportlet_paperwidth", getReportWidthPixI(ri) + "");
        map.put("reportlet_paperheight", getReportHeightPixI(ri) + "");
        //添加css与js参数
        Calculator calculator = Calculator.createCalculator();
        // The calculator reads the entries put so far as parameters, so CSS and JS link
        // expressions can refer to charset, sessionID, the title and the paper size.
        calculator.pushNameSpace(ParameterMapNameSpace.create(map));
        map.put("csslink", WebUtils.getCSSLinks(calculator, ri.getContextBook()));
        map.put("jslink", WebUtils.getJSLinks(calculator, ri.getContextBook(), true));

        map.put("jsVersion", ResourceHelper.getJsVersion());
        map.put("cssVersion", ResourceHelper.getCssVersion());
        //添加google,baidu地图适配

        map.put("Baidu", GisMapManager.getInstance().getBaiduSource());
        map.put("Google", GisMapManager.getInstance().getGoogleSource());
        return map;
    }

    /**
     * The empty-book check keeps getReport(0) from being called when there are no reports.
     */
    private static double getReportHeightPixI(ReportSession ri) {
        if (ri.getContextBook().getReportCount() == 0){
            return 0;
        }
        return ri.getContextBook().getReport(0).getReportSettings().getPaperSetting().getPaperSize().getHeight().toPixI(96);
    }

    private static double getReportWidthPixI(ReportSession ri) {
        if (ri.getContextBook().getReportCount() == 0){
            return 0;
        }
        return ri.getContextBook().getReport(0).getReportSettings().getPaperSetting().getPaperSize().getWidth().toPixI(96);
    }

    /**
     * Same as the four-argument form with no extra parameters.
     */
    public static Map<String, Object> context4PolicyPaneTpl(HttpServletRequest req, ReportSession ri, Actor actor) {
        return context4PolicyPaneTpl(req, ri, actor, null);
    }

    /**
     * The map is built in this order: common entries, then policy entries, then caller params
     * (which overwrite equal keys), then the script, rendered last so it sees every entry. ri must
     * be a TemplateSessionIDInfo; only IOException is caught here.
     */
    public static Map<String, Object> context4PolicyPaneTpl(HttpServletRequest req, ReportSession ri, Actor actor
            , Map<String, Object> params) {
        Map<String, Object> map = ReportWebUtils.context4CommonPaneTpl(req, ri);
        Calculator calculator = Calculator.createCalculator();
        // Report.KEY gives the book to the calculator that the toolbar configs and the actor's
        // session handling later use.
        calculator.setAttribute(Report.KEY, ri.getContextBook());
        Actor tmp = actor == null ? ri.getActor() : actor;
        try {
            ReportRepositoryDeal rd = new ReportRepositoryDeal(req, (TemplateSessionIDInfo) ri, 96);
            map.putAll(ReportWebUtils.policyMap4Tpl(rd, tmp, calculator, req));

            if (params != null) {
                map.putAll(params);
            }
            // The script template is chosen by the same test that decides whether "toolbar_conf"
            // was written.
            if (isNeedToolbar(rd)) {
                map.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script.js", map));
            } else {
                map.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script_without_toolbar.js", map));
            }
        } catch (IOException ioe) {
            FineLoggerFactory.getLogger().error(ioe.getMessage(), ioe);
        }

        return map;
    }

    /**
     * The AMD page is returned when AMD loading is supported, otherwise the plain page.
     */
    public static String getPagePath() {
        return AMDConstants.isSupportAMD() ? "/com/fr/web/core/page_amd.html" : "/com/fr/web/core/page.html";
    }

    /**
     * The toolbar is shown unless __showtoolbar__ is "false" in any letter case, and a workflow
     * task request always shows it. For example, __showtoolbar__=FALSE together with
     * __processtaskid__ and a registered handler still returns true.
     */
    private static boolean isNeedToolbar(Repository rd) {
        return !"false".equalsIgnoreCase(rd.getHTTPRequestParameter("__showtoolbar__")) || isReportProcess(rd.getHttpServletRequest());
    }

    /**
     * 将policy的属性加载到Map中.
     *
     * @param rd        Repository, 用于获取Policy.
     * @param actor     Actor, 执行模板
     * @param calculator Calculator
     * @param req HttpServletRequest
     * @return 返回与模板匹配的数据Map.
     */
    public static Map<String, Object> policyMap4Tpl(Repository rd, Actor actor, Calculator calculator, HttpServletRequest req) {
        // "__cutpage__" is always set, as the string form of the session parameter. With a null
        // actor only that entry is returned. The mere presence of __isdebug__ marks an edit
        // workbook.
        Map<String, Object> map = new HashMap<String, Object>();
        TemplateSessionIDInfo ri = RepositoryHelper.getSessionIDInfor(rd);
        boolean isEditWorkBook = ri.getParameterValue("__isdebug__") != null;

        String cp = Utils.objectToString(ri.getParameterValue("__cutpage__"));
        map.put("__cutpage__", cp);

        if (actor == null) {
            return map;
        }
        JSONObject panel_config = null;
        try {
            // If panelConfig throws, panel_config stays null and "" is stored; if only the "type"
            // put fails, the config is stored without a type.
            panel_config = actor.panelConfig(rd);
            panel_config.put("type", actor.panelType());
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }

        String toolbar_conf = null;

        map.put("panel_config", panel_config == null ? "" : panel_config.toString());

        // Stored as "true" or "false" so the template can read it as text.
        map.put("__pi__", String.valueOf(ReportWebUtils.isShowParameterPanel(rd)));

        dealWithLoading(rd, actor, calculator, req, map, isEditWorkBook);
        return map;
    }

    /**
     * Loading markup is written into a StringWriter. Runtime exceptions are rethrown, while
     * checked ones are logged and whatever was buffered is still stored. Session info and then the
     * toolbar follow, each writing into the same map.
     */
    private static void dealWithLoading(Repository rd, Actor actor, Calculator calculator, HttpServletRequest req, Map<String, Object> map, boolean isEditWorkBook) {
        StringWriter sw = new StringWriter();
        try {
            RTypeService.dealWithLoading(rd, new PrintWriter(sw), actor, ReportWebUtils.isShowParameterPanel((rd)));
        } catch (RuntimeException e){
            throw e;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        map.put("loading", sw.getBuffer().toString());

        actor.dealWithSessionInfo(rd, req, calculator, map, isEditWorkBook);


        dealWithToolbar(rd, actor, req, calculator, map, isEditWorkBook);
    }

    /**
     * "toolbar_conf" is written only when a toolbar is needed, as a JSON array of each manager's
     * config in order; a null manager array gives "[]".
     */
    private static void dealWithToolbar(Repository rd, Actor actor, HttpServletRequest req, Calculator calculator, Map<String, Object> map, boolean isEditWorkBook) {
        if (isNeedToolbar(rd)) {
            ToolBarManager[] managers = makeToolbarManager(rd, actor, req);
            JSONArray jsonA = new JSONArray();
            for (int i = 0; managers != null && i < managers.length; i++) {
                jsonA.put(managers[i].toJSONConfig(rd, calculator));
            }

            String toolbar_conf = null;
            map.put("toolbar_conf", jsonA.toString());
        }
    }

    /**
     * 制造生成一个ToolBarManager
     */
    private static ToolBarManager[] makeToolbarManager(Repository rd, Actor actor, HttpServletRequest req) {
        ToolBarManager[] managers;
        managers = actor.toolbarManagers(rd);

        try {
            List<ToolBarManager> tbm = new ArrayList<ToolBarManager>();
            boolean isCalByPage = isWriteByPage(rd, actor, req);
            //报表填报有流程审批
            boolean isReportProcess = isReportProcess(req);
            WorkflowHandler handler = WorkflowHandlerFactory.getHandler();

            if (managers != null) {
                Collections.addAll(tbm, managers);
            }

            if (isReportProcess && handler != null) {
                String taskId = WebUtils.getHTTPRequestParameter(req, "__processtaskid__");
                String nodeName = handler.getTaskAuthority(taskId);
                if (managers == null) {
                    return new ToolBarManager[]{handler.createDefaultReportProcessToolbar(nodeName, taskId)};
                } else {
                    dealReportProcessToolbar(rd, managers, tbm, handler, nodeName, taskId);
                    //流程审批--添加用户模板数据在session
                    dealProcessStashData(rd, taskId, handler);
                }
            }

            //填报报表分页显示:“首页”,“尾页”
            if(isCalByPage && !tbm.isEmpty()) {
                ToolBarManager tb = tbm.get(0);
                // The paging buttons go onto a clone, which takes the first slot, rather than onto
                // the manager the actor returned.
                tb = (ToolBarManager)tb.clone();
                modifyWriteByPageToolbar(tb);
                tbm.set(0, tb);
            }

            return tbm.toArray(new ToolBarManager[tbm.size()]);
        } catch (Exception e) {

        }

        return managers;
    }

    // 判断是否是流程审批类型的填报表
    private static boolean isReportProcess(HttpServletRequest req) {
        // A request counts as a workflow task only when __processtaskid__ is present and a handler
        // is registered.
        WorkflowHandler handler = WorkflowHandlerFactory.getHandler();
        return (WebUtils.getHTTPRequestParameter(req, "__processtaskid__") != null) && handler != null;
    }

    /**
     * __cutpage__ is read from the request first, then from the report parameter map under the
     * upper-case key "__CUTPAGE__". The result is true only when that value's string is "v" and
     * either op is "write" or the actor's panel type is "write". For example, op=write with
     * __cutpage__=v gives true, while op=view with a "page" panel type gives false.
     */
    private static boolean isWriteByPage(Repository rd, Actor actor, HttpServletRequest req) {
        Object cp = WebUtils.getHTTPRequestParameter(req, "__cutpage__");

        if(cp == null) {
        	cp = rd.getReportParameterMap().get("__cutpage__".toUpperCase());
        }

        if(cp == null) {
            return false;
        }

    	return (ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "op"), "write") ||
                ComparatorUtils.equals(actor.panelType(), "write")) &&
                ComparatorUtils.equals(Utils.objectToString(cp), "v");
    }

    /**
     * The default process toolbar is appended only when the handler made no change of its own and
     * the request user is valid for the task.
     */
    private static void dealReportProcessToolbar(Repository rd, ToolBarManager[] managers, List<ToolBarManager> tbm, WorkflowHandler handler, String nodeName, String taskId) {
        boolean isProcessToolbarModify = handler.modifyToolbar(managers, tbm, nodeName, taskId);

        if (!isProcessToolbarModify && handler.isValidTaskUser(rd.getHttpServletRequest(), taskId)) {
            tbm.add(handler.createDefaultReportProcessToolbar(nodeName, taskId));
        }
    }

    /**
     * A null stash leaves the session untouched; otherwise it is stored as the "stash_data"
     * attribute, which requires the session to be a ReportSessionIDInfor.
     */
    private static void dealProcessStashData(Repository rd, String taskId, WorkflowHandler handler) throws Exception {
        String stash_data = handler.getStashData(rd, taskId);
        if (stash_data == null) {
            return;
        }
        ((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(rd)).setAttribute("stash_data", stash_data);
    }

    /**
     * The widgets are added from Last back to First; if each addWidgetAhead call puts its widget
     * at the front, the bar then starts First, Previous, PageNavi, Next, Last.
     */
    private static void modifyWriteByPageToolbar(ToolBarManager tb) {
        ToolBar bar = tb.getToolBar();
        bar.addWidgetAhead(new Last());
        bar.addWidgetAhead(new Next());
        bar.addWidgetAhead(new PageNavi());
        bar.addWidgetAhead(new Previous());
        bar.addWidgetAhead(new First());
    }

    /**
     * 整理一下模版中的参数。由cpt文件中的参数和user定义的参数。
     *
     * @param wb     TemplateWorkBook
     * @param iparas Map
     * @return 返回参数Map
     */
    public static Map<String, Object> dealWithReportParameters(TemplateWorkBook wb, Map<String, Object> iparas) {
        // The template's parameters are placed first and the user values then overwrite equal
        // names. For example, template a and b with iparas b=5 gives a from the template and b=5.
        // When both are null or empty, an empty calculator map is returned.
        Parameter[] in_paras = wb == null ? null : wb.getParameters();
        Map<String, Object> map;

        if (iparas == null) {
            if (in_paras == null || in_paras.length == 0) {
                return CalculatorMap.createEmptyMap();
            }
            map = CalculatorMap.create(in_paras);
        } else {
            if (in_paras == null || in_paras.length == 0) {
                map = CalculatorMap.createEmptyMap();
            } else {
                map = CalculatorMap.create(in_paras);
            }
            map.putAll(iparas);
        }

        return map;
    }

    /**
     * __pi__ is taken from the request, or else from the value stored in the session. The panel is
     * hidden only for exactly "false" (case-sensitive, unlike __showtoolbar__), so an absent value
     * shows it.
     */
    public static boolean isShowParameterPanel(Repository rd) {
        String ppi = WebUtils.getHTTPRequestParameter(rd.getHttpServletRequest(), "__pi__");
        if (ppi == null) {
            SessionProvider seionProvider = SessionPoolManager.getSessionIDInfor(rd.getSessionID(), SessionProvider.class);
            if (seionProvider != null) {
                ppi = GeneralUtils.objectToString(seionProvider.getParameterValue("__pi__"));
            }
        }

        return !"false".equals(ppi);
    }


    /**
     * Directories are always kept, and files are kept by type when exts_s contains "cpt" or "frm".
     * Directories sort before files, and each group sorts by lower-cased name. For example,
     * [b.cpt, dir A, a.frm] becomes A, a.frm, b.cpt.
     */
    public static FileNode[] filterAndSortFile(FileNode[] files, String exts_s) {
        List<FileNode> list = new ArrayList<FileNode>();
        // This is a substring test, so "cpt" or "frm" anywhere in exts_s enables that type.
        boolean cpt = (exts_s.indexOf("cpt") > -1);
        boolean frm = (exts_s.indexOf("frm") > -1);

        for (int i = 0; i < files.length; i++) {
            if (!needToAddNode(cpt, frm, files, i)) {
                continue;
            }
            list.add(files[i]);

        }

        // The kept nodes are copied into an array in list order so Arrays.sort can order them.
        FileNode[] fs = new FileNode[list.size()];
        Iterator<FileNode> it = list.iterator();
        int i = 0;
        while (it.hasNext()) {
            fs[i] = it.next();
            i++;
        }

        Arrays.sort(fs, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if (!(o1 instanceof FileNode) || !(o2 instanceof FileNode)) {
                    return -1;
                }

                FileNode f1 = (FileNode) o1;
                FileNode f2 = (FileNode) o2;
                int rtn;
                if (f1.isDirectory()) {
                    rtn = f2.isDirectory() ? f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase()) : -1;
                } else {
                    rtn = f2.isDirectory() ? 1 : f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                }
                return rtn;
            }
        });

        return fs;
    }

    private static boolean needToAddNode(boolean cpt, boolean frm, FileNode[] files, int i) {
        return files[i].isDirectory() || (cpt && CPT_FILTER.accept(files[i])) || (frm && FRM_FILTER.accept(files[i]));
    }

    /**
     * @return 获得reportlets中的所有节点.
     */
    public static JSONArray getAllReportletsOfCurrentEnv(String envPath, IdGenerator idGener, String exts_s) {
        return getReportletsOfCurrentEnv(envPath, idGener, exts_s);
    }

    /**
     * 获得当前环境的reportlets节点树.
     *
     * @param envPath  环境路径
     * @param idGener  主要用于成生树node的id的IdGenerator
     * @param exts_s 文件后缀名, 包含cpt或frm时加入对应的文件
     * @return 返回reportlets路径文件的节点树
     */
    public static JSONArray getReportletsOfCurrentEnv(String envPath, IdGenerator idGener, String exts_s) {
        JSONArray ja = new JSONArray();

        FileNode[] files = null;
        try {
            // A listing failure is logged, and the method then returns an empty array.
            files = FRContext.getFileNodes().list(envPath);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        if (files == null || files.length == 0) {
            return ja;
        }
        return getReportletsOfCurrentEnv(files, idGener, exts_s);
    }

    /**
     * 将filenodes中的节点转化成JSON数组
     *
     * @param files    文件节点组
     * @param idGener  主要用于成生树node的id的IdGenerator
     * @param exts_s 文件后缀名, 包含cpt或frm时加入对应的文件
     * @return 文件节点组对应的JSONArray数组
     */
    public static JSONArray getReportletsOfCurrentEnv(FileNode[] files, IdGenerator idGener, String exts_s) {
        JSONArray ja = new JSONArray();
        files = filterAndSortFile(files, exts_s);

        // Each env path loses the "reportlets" prefix and the one character after it, so
        // "reportlets/sales/a.cpt" becomes "sales/a.cpt"; the code expects every path to start
        // that way.
        String hisEnv = "reportlets";
        for (int i = 0; i < files.length; i++) {
            FileNode n = files[i];
            String envPath = n.getEnvPath();
            envPath = envPath.substring(hisEnv.length() + 1);
            JSONObject jo = new JSONObject();
            ja.put(jo);
            // The id is generated before any recursion, so a parent always gets its id ahead of
            // its descendants.
            jo.put("id", idGener.generateId());
            jo.put("text", n.getName());
            jo.put("value", n.getName());
            jo.put("path", envPath);
            jo.put("complete", true);
            jo.put("isexpand", false);
            jo.put("page", 1);
            jo.put("write", 1);
            jo.put("design", 1);
            // A directory's children are listed again by its env path and go through the same
            // filter, sort and conversion at every depth.
            if (n.isDirectory()) {
                jo.put("hasChildren", true);
                // 递归
                jo.put("ChildNodes", getReportletsOfCurrentEnv(n.getEnvPath(), idGener, exts_s));
            }
        }

        return ja;
    }

    /**
     * 功能描述：得到填报预览模板path中的报表
     *
     * @param reportletName 模板路径, 或者JSON数组形式的多个模板
     * @param reportPathKey JSON数组中模板路径对应的键
     * @return 模板路径集合
     */
    public static Set<String> getReportletsFromBookPath(String reportletName, String reportPathKey) {
        // Input wrapped in brackets is parsed as a JSON array, and each element's reportPathKey
        // value is collected; any other input counts as one path. Duplicate paths collapse in the
        // set, and an element without the key adds null.
        Set<String> reportlets = new HashSet<String>();

        if (reportletName.startsWith("[") && reportletName.endsWith("]")) {
            JSONArray json = new JSONArray(reportletName);
            List<Map<String, Object>> list = jsonArray2ListMap(json);
            for (Map<String, Object> parameters : list) {
                reportlets.add((String) parameters.get(reportPathKey));
            }

        } else {
            reportlets.add(reportletName);
        }
        return reportlets;
    }

    public static Set<String> getReportletsFromBookPath(String reportletName) {
        // Uses "reportlet" as the key inside each JSON element.
        return getReportletsFromBookPath(reportletName, "reportlet");
    }


    /**
     * Every value is stored through optString, so nested objects or numbers end up in the map as
     * strings.
     */
    private static List<Map<String, Object>> jsonArray2ListMap(JSONArray json) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        int size = json.length();
        for (int i = 0; i < size; i++) {
            JSONObject element = json.optJSONObject(i);
            @SuppressWarnings("unchecked")
            Iterator<String> keys = element.keys();
            Map<String, Object> map = new HashMap<String, Object>();

            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, element.optString(key));
            }
            list.add(map);
        }
        return list;
    }


    static {
        // Both checks run once, when the class is initialized, with the FineAssist check first;
        // either one can throw and abort loading.
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Computes a^b mod n recursively: an even exponent squares the base and halves b, and an odd
     * one takes out one factor of a. Tracing modPow(3, 4, 5): the base becomes 9 % 5 = 4 with b =
     * 2, then 16 % 5 = 1 with b = 1, which returns 1, and 3^4 = 81 ≡ 1 mod 5.
     */
    private static long modPow(long a, long b, long n)
    {
        a = a % n;
        if (b == 0) {
            return 1;
        } else if (b == 1) {
            return a;
        } else if (b % 2 == 0) {
            return modPow((a * a) % n, b / 2, n) % n;
        } else if (b % 2 == 1) {
            return a * modPow(a, b - 1, n) % n;
        } else {
            return 0;
        }
    }

    /**
     * 验证授权类
     * */
    private static void verifyLicense(){
        // The license's class must be exactly one of two classes loaded through FineAssist's class
        // loader; subclasses do not match, and if loading fails both stay null so the check fails.
        // Next, modPow of the license signature with the fixed exponent and modulus must equal the
        // current epoch seconds mod 20000000, or a RuntimeException is thrown.
        License license = FRCoreContext.getLicense();

        Class<?> fineLicenseClass = null;
        Class<?> trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }
        boolean legal = (license.getClass() == fineLicenseClass || license.getClass() == trailLicenseClass);
        if (!legal) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long verifySign = modPow(sign, 4922443, 27578387);
        long now = System.currentTimeMillis() / 1000L;

        if (now % 20000000 != verifySign) {
            throw new RuntimeException("Illegal license class signature:{code=" + verifySign + ",signature=" + sign + "}.");
        }
    }

    /**
     * 验证Jni方法
     * */
    private static void verifyFineAssist(){
        // FineAssist must declare a no-argument signature method marked native; if the method is
        // absent, the NoSuchMethodException is wrapped and rethrown.
        boolean isNative;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
            int modifier = method.getModifiers();
            isNative = (modifier & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // The current time is taken in ten-second units, keeping the last four digits; for example
        // 1,234,567,890,000 ms gives 123,456,789, and then 6789.
        long now = System.currentTimeMillis() / 10000L % 10000L;

        long code = FineAssist.signature();
        long verifyCode = modPow(code, 17690435, 26693207);
        // Both conditions must hold: the method is native and modPow of the returned code with the
        // fixed exponent and modulus equals that time value.
        if (!isNative || now != verifyCode) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + verifyCode + ",sign=" + code + "}.");
        }
    }
}
