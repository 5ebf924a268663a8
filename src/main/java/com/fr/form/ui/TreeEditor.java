/*
 * Serves a drop-down tree widget: it puts the tree settings into the client config and answers the
 * later data requests, reading request parameters and pushing name spaces onto the calculator
 * while dictionaries are evaluated. There are three data sources. Layer configs are used when
 * isLayerBuild is set. Otherwise per-level TreeNodeAttr dictionaries are used, and failing those a
 * single TableDataDictionary whose rows form a recursive parent/child model. Nodes are built
 * either all at once (direct load, with filtering and default-value expansion) or one level per
 * request (ajax), with start/limit paging held in fields set from the current request. A cached
 * RecursionDataModel and the session attribute "layerMap" carry state between requests. readXML
 * and writeXML persist the settings, and setNodeOrDict switches between the sources.
 */
package com.fr.form.ui;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.JQNode;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.RecursionDataModel;
import com.fr.data.impl.RecursionTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.TreeAttr;
import com.fr.data.impl.TreeNodeAttr;
import com.fr.data.impl.TreeNodeWrapper;
import com.fr.form.data.DataBinding;
import com.fr.form.ui.concept.data.ValueInitializer;
import com.fr.form.ui.filter.TreeComboBoxDataFilter;
import com.fr.form.ui.tree.LayerConfig;
import com.fr.form.ui.tree.TreeComboboxData;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.general.NameObject;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.script.TreeLayerNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.springframework.util.CollectionUtils;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 下拉树控件
 */
@SuppressWarnings("rawtypes")
public class TreeEditor extends DictContainedCustomWriteAbleEditor implements DataControl {

    protected static final String EVENT_NODE_ADD = "nodeadd";
    protected TreeAttr treeAttr = new TreeAttr(false);
    /**
     * One entry per tree level; index i holds the dictionary whose entries become the nodes of
     * level i, with 0 as the root level. When non-null it wins over the single dictionary in both
     * the ajax and the direct loaders.
     */
    protected TreeNodeAttr[] treeNodeAttr; // 多层次树--决定了是否手动构建

    /**
     * Collects TreeNodeAttr elements as readXML meets them; each new element rebuilds treeNodeAttr
     * from this list, so the level order follows the order of the XML tags.
     */
    private List treeNodeList = new ArrayList();
    private boolean isAutoBuild = false; // 自动构建--决定了是否手动构建
    private TableData tableData;
    //节点列表或字典
    private Object nodeOrDict;
    /**
     * Default value of the widget; createValueResult, getDataBindDefaultValue and writeXML replace
     * a null here with an empty WidgetValue before using it.
     */
    private ValueInitializer widgetValue;

    /**
     * When true, hasChildrenForLayerBuild answers from the level index alone instead of querying
     * the next level's dictionary.
     */
    private boolean isPerformanceFirst = false;

    /**
     * Root-level nodes cached by getFirstFloor; transient, so Java serialization skips it, and
     * cleared by refreshAndGetFirstFloor.
     */
    private transient JQNode.QNode[] firstFloor;
    private boolean isLayerBuild;//分层构建
    /**
     * Configs for layer build; read by TreeComboboxData through cloneLayerConfig and required to
     * be non-null whenever isLayerBuild is true.
     */
    private List<LayerConfig> layerConfigs;
    /**
     * Set by createJSONDataByDefaultValue and handed to the client once: the next createJSONConfig
     * copies it into "controlAttr" and sets it back to null.
     */
    private JSONObject joData;
    /**
     * Recursive model over the dictionary's table data, reused across requests by getDataModel and
     * rebuilt when a request carries a non-empty dependence object.
     */
    private RecursionDataModel cacheDataModel;
    /**
     * Paging window from the most recent request (initStartLimit); these are fields, so every
     * request served by this instance shares them.
     */
    private int start = 0;//懒加载起始位置
    /**
     * A limit of 0 means no limit in every loader that reads it.
     */
    private int limit = 0;//懒加载限制条数
    /**
     * Nodes emitted so far by the current layer-build traversal; generatedFilterTreeData resets it
     * to 0 and the traversal stops once it reaches limit.
     */
    private int count = 0;

    /**
     * 返回是否分层构建
     *
     * @return 是否分层构建
     */
    public boolean isLayerBuild() {
        return isLayerBuild;
    }

    /**
     * 是否性能优先
     *
     * @return 是则返回true, 否则返回false
     */
    public boolean isPerformanceFirst() {
        return isPerformanceFirst;
    }

    /**
     * 设置是否性能优先
     *
     * @param isPerformanceFirst 是：是
     */
    public void setPerformanceFirst(boolean isPerformanceFirst) {
        this.isPerformanceFirst = isPerformanceFirst;
    }

    /**
     * 返回控件类型
     *
     * @return 控件类型
     */
    public String getXType() {
        return "tree";
    }

    /**
     * 设置是否分层构建
     *
     * @param isLayerBuild 是否分层构建
     */
    public void setLayerBuild(boolean isLayerBuild) {
        this.isLayerBuild = isLayerBuild;
    }

    public List<LayerConfig> getLayerConfigs() {

        return layerConfigs;
    }

    public void setLayerConfigs(List<LayerConfig> layerConfigs) {
        this.layerConfigs = layerConfigs;
    }

    /**
     * 返回支持的事件
     *
     * @return 支持的事件
     */
    public String[] supportedEvents() {
        return new String[]{"afterinit",
                "click",
                EVENT_NODE_ADD
        };
    }

    /**
     * 控件是否为可编辑样式的，tree是没有编辑样式的
     *
     * @return false
     */
    public boolean isEditor() {
        return false;
    }

    /**
     * 判断编辑器是否是叶子类编辑器，即能直接从后台加录数据的编辑器
     *
     * @return 初始化加载数据的
     */
    public boolean hasDataOnInit() {
        return true;
    }

    /**
     * 获取树属性
     *
     * @return 树属性
     */
    public TreeAttr getTreeAttr() {
        return treeAttr;
    }

    /**
     * 设置树属性
     *
     * @param treeAttr 树属性
     */
    public void setTreeAttr(TreeAttr treeAttr) {
        this.treeAttr = treeAttr;
    }

    /**
     * 获取树属性
     *
     * @return 树属性
     */
    public TreeNodeAttr[] getTreeNodeAttr() {
        return treeNodeAttr;
    }

    /**
     * 设置树属性
     *
     * @param treeNodeAttr 树节点属性
     */
    public void setTreeNodeAttr(TreeNodeAttr[] treeNodeAttr) {
        this.treeNodeAttr = treeNodeAttr;
    }


    /**
     * 是否多选
     *
     * @return 是则返回true, 否则返回false
     */
    public boolean isMultipleSelection() {
        return this.treeAttr.isMultipleSelection();
    }

    /**
     * 设置是否多选
     *
     * @param multipleSelection 是否多选
     */
    public void setMultipleSelection(boolean multipleSelection) {
        this.treeAttr.setMultipleSelection(multipleSelection);
    }

    /**
     * 只叶子选中
     *
     * @return 是则返回true, 否则返回false
     */
    public boolean isSelectLeafOnly() {
        return this.treeAttr.isSelectLeafOnly();
    }

    /**
     * 返回是否返回整条路径
     *
     * @return 是则返回true, 否则返回false
     */
    public boolean isReturnFullPath() {
        return this.treeAttr.isReturnFullPath();
    }

    /**
     * 设置只有叶子选中
     *
     * @param selectLeafOnly 只有叶子选中
     */
    public void setSelectLeafOnly(boolean selectLeafOnly) {
        this.treeAttr.setSelectLeafOnly(selectLeafOnly);
    }

    /**
     * 设置返回完整路径
     *
     * @param returnFullPath 返回整条路径
     */
    public void setReturnFullPath(boolean returnFullPath) {
        this.treeAttr.setReturnFullPath(returnFullPath);
    }

    /**
     * 是否ajax加载
     *
     * @return 是则返回true, 否则返回false
     */
    public boolean isAjax() {
        return this.treeAttr.isAjax();
    }

    /**
     * 设置是否ajax
     *
     * @param ajax ajax加载
     */
    public void setAjax(boolean ajax) {
        this.treeAttr.setAjax(ajax);
    }

    /**
     * 返沪依赖
     *
     * @param cal 计算器
     * @return 依赖
     */
    public String[] dependence(CalculatorProvider cal) {
        // Gathers the parameter names the tree depends on, those of the default value and of each
        // dictionary involved, deduplicated through the set.
        Set set = new HashSet();
        // 树的默认值依赖
        String[] values = widgetValue == null ? new String[]{} : widgetValue.dependence(cal);
        Collections.addAll(set, values);
        
        // In layer build the result comes only from the layer configs, so the default-value names
        // gathered above are not returned.
        if (isLayerBuild) {
            return layerBuildDependence(cal);
        }
        if (treeNodeAttr != null) {
            int l = treeNodeAttr.length;
            for (int i = 0; i < l; i++) {
                Dictionary dic = treeNodeAttr[i].getDictionary();
                if (dic != null) {
                    Collections.addAll(set, dic.dependence(cal));
                }
            }
        }
        // treeNodeAttr和dictionary不会同时存在
        if (this.dictionary != null) {
            // The single dictionary contributes only when one is set; its names join the same set.
            Collections.addAll(set, this.dictionary.dependence(cal));
        }
        return (String[]) set.toArray(new String[set.size()]);
    }


    /**
     * Union of the parameter names each layer config's data model needs; layerConfigs must be
     * non-null here.
     */
    private String[] layerBuildDependence(CalculatorProvider cal) {
        Set set = new HashSet();

        for (LayerConfig layerConfig : layerConfigs) {
            set.addAll(layerConfig.getDataModelParam(cal));
        }

        return (String[]) set.toArray(new String[set.size()]);
    }

    /**
     * 返回Json格式的data数据
     *
     * @param sessionID web Repository
     * @param cal  计算器
     * @param req  HttpServletRequest
     * @return 返回json数据
     * @throws Exception 请求错误
     */
    public JSONArray createJSONData(SessionProvider sessionID, Calculator cal, HttpServletRequest req) throws Exception {

        // Layer build is served by TreeComboboxData and does not take the session lock or the
        // filter/ajax branches below.
        if (isLayerBuild()) {
            return createJSONDataByLayerBuild(cal, req);
        }
        // Requests of one session run this block one at a time; the loaders below read and write
        // the session "layerMap" and this editor's paging fields.
        synchronized (sessionID) {
            // tree_forceLoadComplete makes an ajax-configured tree load all its levels at once.
            boolean fullLoad = WebUtils.getHTTPRequestBoolParameter(req, "tree_forceLoadComplete");
            String filter = WebUtils.getHTTPRequestParameter(req, "dataFilter");
            // A non-empty dataFilter takes priority over both the ajax and the direct branch.
            if (StringUtils.isNotEmpty(filter)) {
                return JQNode.QNode.createTreeNode(generatedFilterTreeData(sessionID, cal, req));
            }
            if (getTreeAttr().isAjax() && !fullLoad) {
                return loadAjaxTreeData(sessionID, cal, req);
            } else {
                return loadDirectTreeData(sessionID, cal, req);
            }
        }
    }

    /**
     * Builds the whole layered tree for one request, locking on the editor itself instead of the
     * session.
     */
    private JSONArray createJSONDataByLayerBuild(Calculator cal, HttpServletRequest req) throws TableDataException, JSONException {
        JSONArray array;
        synchronized (this) {
            // On reload the dependence values sent by the client are pushed onto cal before the
            // layer data is initialized, so layer queries can read them.
            if ("true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "reload"))) {
                cal.pushNameSpace(new FieldEditor.DependenceNameSpace(WebUtils.getHTTPRequestParameter(req, "dependence")));
            }

            String filter = getFilter(req);
            // Works on clones of the stored configs rather than the configs themselves, then
            // filters by the request's dataFilter.
            List<LayerConfig> configs = cloneLayerConfig();
            TreeComboboxData combPageData = new TreeComboboxData(configs, filter, treeAttr, isRemoveRepeat());
            combPageData.init(cal);
            array = combPageData.toJSONArray();
        }
        return array;
    }

    /**
     * Loads the layer data without a filter and returns the submitted paths unchanged only if
     * every one is found by view or model (leaf-only when select-leaf-only is set); otherwise
     * null.
     */
    private Object getModuleValueByLayerBuild(String[][] results, Calculator cal) throws TableDataException {
        List<LayerConfig> configs = cloneLayerConfig();
        TreeComboboxData combPageData = new TreeComboboxData(configs, "", treeAttr, isRemoveRepeat());
        combPageData.init(cal);


        if (combPageData.containsAllByViewOrModel(results, treeAttr.isSelectLeafOnly())) {
            return results;
        } else {
            return null;
        }

    }

    /**
     * Returns a new list with config.clone() of each stored layer config, in the same order.
     */
    private List<LayerConfig> cloneLayerConfig() {

        List<LayerConfig> configs = new ArrayList<LayerConfig>();

        for (LayerConfig config : layerConfigs) {
            configs.add((LayerConfig) config.clone());
        }

        return configs;
    }

    /**
     * Same request parameter that selects the filter branch in createJSONData.
     */
    private String getFilter(HttpServletRequest req) {
        return WebUtils.getHTTPRequestParameter(req, "dataFilter");
    }

    /**
     * Evaluates the default value and stores the JSON from createJSONDataByDefaultValue under the
     * upper-cased widget name; with no widget name nothing is stored, though joData is still set.
     */
    public void createValueResult(CalculatorProvider cal, JSONObject jo) {
        if (widgetValue == null) {
            widgetValue = new WidgetValue();
        }
        Object v = widgetValue.executeResult(cal);
        JSONObject tmpJson = null;
        try {
            tmpJson = createJSONDataByDefaultValue(v, cal);
            if (widgetName != null) {
                jo.put(widgetName.toUpperCase(), tmpJson);
            }
        } catch (Exception e) {
            // Any failure while building the default-value JSON is logged and jo is left without
            // this widget's entry.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 树选中值
     *
     * @param cal 计算器
     * @return 默认的值
     */
    public String getDataBindDefaultValue(CalculatorProvider cal) {
        // Renders the default value as text: null gives null, an FArray or a Java array gives its
        // elements joined with commas, e.g. {a, b} gives "a,b", and anything else goes through
        // GeneralUtils.objectToString.
        if (widgetValue == null) {
            widgetValue = new WidgetValue();
        }
        Object defaultV = widgetValue.executeResult(cal);
        if (defaultV == null) {
            return null;
        }
        if (defaultV instanceof FArray){
            StringBuilder sb =new StringBuilder();
            Iterator iterator = ((FArray)defaultV).iterator();
            processIterableValue(sb, iterator);
            return sb.toString();
        } else if (defaultV.getClass().isArray()){
            StringBuilder sb =new StringBuilder();
            // Spring's arrayToList also boxes primitive arrays, so an int[] default joins the same
            // way as an Object[].
            Iterator iterator = CollectionUtils.arrayToList(defaultV).iterator();
            processIterableValue(sb, iterator);
            return sb.toString();
        }
        return GeneralUtils.objectToString(defaultV);
    }

    /**
     * 处理数组值
     *
     * @param sb 字符序列
     * @param iterator 迭代对象
     */
    private void processIterableValue(StringBuilder sb, Iterator iterator) {
        // Appends each element's toString with a comma between elements and none after the last;
        // elements must be non-null because toString is called directly.
        while (iterator.hasNext()) {
            Object v = iterator.next();
            sb.append(v.toString());
            if (iterator.hasNext()) {
                sb.append(",");
            }
        }
    }

    /**
     * 获取树数据配置json
     *
     * @param sessionID Repository sessionID
     * @param cal  计算器
     * @param nodeVisitor 节点访问器
     * @return json对象
     * @throws JSONException json异常
     */
    @Override
    public JSONObject createJSONConfig(Repository sessionID, Calculator cal, NodeVisitor nodeVisitor) throws JSONException {
        // Adds the tree flags the client reads to the parent's config, plus the dependence names
        // and any pending default-value JSON.
        JSONObject jo = super.createJSONConfig(sessionID, cal, nodeVisitor);
        jo.put("render", true);
        jo.put("autoMode", true);
        jo.put("mode", "remote");
        jo.put("async", this.treeAttr.isAjax());
        jo.put("mutiSelection", this.treeAttr.isMultipleSelection());
        // The delimiter follows multiple selection; TreeDataBuilder splits string default values
        // with the same character.
        jo.put("delimiter", getDelimiter());
        jo.put("selectLeafOnly", this.treeAttr.isSelectLeafOnly());
        jo.put("returnFullPath", this.treeAttr.isReturnFullPath());
        jo.put("isLayerBuild", isLayerBuild());

        // The dependence names are sent only when there is at least one.
        String[] dependence = dependence(cal);
        if (!ArrayUtils.isEmpty(dependence)) {
            jo.put("dependence", dependence);
        }
        // Consumed once: a later config build without a new createValueResult call sends no
        // controlAttr.
        if (joData != null) {
            jo.put("controlAttr", joData);
            joData = null;
        }
        // The visitor receives the finished config under the key "needcache".
        if(nodeVisitor != null) {
            nodeVisitor.visit("needcache", jo);
        }
        return jo;
    }

    /**
     * ";" separates multiple selections and "," otherwise; both are plain characters when used as
     * a split pattern.
     */
    private String getDelimiter() {
        return treeAttr.isMultipleSelection() ? ";" : ",";
    }

    /**
     * Builds joData with "value" (empty string for null) and, for a non-empty default, "data" with
     * the tree nodes and, outside layer build, the current dependence values.
     */
    private JSONObject createJSONDataByDefaultValue(Object defaultV, CalculatorProvider cal) throws Exception {
        joData = JSONObject.create();
        joData.put("value", defaultV == null ? "" : defaultV);
        // A null or empty default stops here, so the client gets no node data with it.
        if (defaultV == null || defaultV.toString().length() == 0) {
            return joData;
        }

        // Layer build sends the whole unfiltered layer tree; expansion toward the default value is
        // left to the client.
        if (isLayerBuild) {
            TreeComboboxData data = new TreeComboboxData(cloneLayerConfig(), "", getTreeAttr(), isRemoveRepeat());
            data.init(cal);
            JSONArray array = data.toJSONArray();
            joData.put("data", array);
            return joData;
        } else {
            // The default is passed into the traversal only in ajax mode, where it marks the
            // branches to expand; otherwise null is passed and every layer-built node keeps its
            // default expanded state.
            List list = generatedDirectTreeData(new HashMap(), cal, "", (getTreeAttr().isAjax() ? defaultV : null), null);
            joData.put("data", JQNode.QNode.createTreeNode(list, isAjax()));


            // Each dependence name is evaluated as "$name" and sent upper-cased, e.g. name "area"
            // is sent as key AREA with the value of $area.
            String[] dependence = ArrayUtils.addAll(this.widgetValue.dependence(cal), dependence(cal));
            if (dependence.length > 0) {
                JSONObject jo = new JSONObject();
                for (int i = 0; i < dependence.length; i++) {
                    jo.put(dependence[i].toUpperCase(), cal.evalValue("$" + dependence[i]));
                }
                joData.put("dependence", jo);
            }
            return joData;
        }
    }

    /**
     * Loads only the children of the clicked node; the clicked value and ancestor values are
     * recorded in the session first so the next level's dictionary can refer to them.
     */
    private JSONArray loadAjaxTreeData(SessionProvider sessionID, Calculator cal, HttpServletRequest req) throws Exception {
        int level = 0; // 表示层级关系

        String nodeID = WebUtils.getHTTPRequestParameter(req, "id");
        String value = WebUtils.getHTTPRequestParameter(req, "value");
        String parent_values = WebUtils.getHTTPRequestParameter(req, "parent_values");//父类的值


        if (nodeID != null) {
            // Node IDs are dash-joined 1-based sibling positions, so the segment count is the
            // depth of the requested children, e.g. id "2-3" (third child of the second root) asks
            // for level 2.
            level = nodeID.split("-").length; // 层级
        }
        createData(value, sessionID, level, nodeID, parent_values, cal);
        String dependence =  WebUtils.getHTTPRequestParameter(req, "dependence");
        // The dependence name space is pushed for the node query and removed in finally, even when
        // loading fails.
        FieldEditor.DependenceNameSpace ns = new FieldEditor.DependenceNameSpace(dependence);
        cal.pushNameSpace(ns);
        try {
            return loadAjaxTreeNode(sessionID, nodeID, value, level, cal, req);
        } finally {
            cal.removeNameSpace(ns);
        }
    }

    /**
     * Stores the clicked value as LAYER<level> in the session "layerMap", fills LAYER1 to
     * LAYER<level-1> from parent_values, and pushes a TreeLayerNameSpace over the map; with a null
     * value nothing is stored or pushed.
     */
    private void createData(String value, SessionProvider sessionID, int level, String nodeID, String parent_values, Calculator cal)
            throws JSONException {
        if (value != null) {
            Map allLayerData = (Map) sessionID.getAttribute("layerMap");// 存父类
            if (allLayerData == null) {
                allLayerData = new HashMap();
                sessionID.setAttribute("layerMap", allLayerData);
            }
            // The map is the session's own object, so entries persist across requests and later
            // clicks overwrite earlier ones.
            allLayerData.put("LAYER" + level, value);
            if (nodeID != null) {
                // 按父节点的值补全各层级数据
                JSONArray array = JSONArray.create();
                // parent_values is parsed only when it looks like a JSON array; otherwise each
                // ancestor falls back to the entry stored under its node ID by earlier requests.
                if (parent_values != null && parent_values.startsWith("[") && parent_values.endsWith("]")) {
                    array = new JSONArray(parent_values);
                }
                // Example: nodeID "1-4-2" (level 3) with parent_values [a,b]. i=0 stores "1"->a
                // and LAYER1=a; i=1 stores "1-4"->b and LAYER2=b; LAYER3 already holds the clicked
                // value.
                for (int i = 0; i < level - 1; i++) {
                    String[] ids = ArrayUtils.subarray(nodeID.split("-"), 0, i + 1);
                    if (i < array.length()) {
                        allLayerData.put(StableUtils.join(ids, "-"), array.get(i));
                    }
                    allLayerData.put("LAYER" + (i + 1), allLayerData.get(StableUtils.join(ids, "-")));
                }
            }
            cal.pushNameSpace(new TreeLayerNameSpace(allLayerData));
        }
    }

    private JSONArray loadAjaxTreeNode(SessionProvider sessionID, String nodeID, String value,
                                       int level, Calculator cal, HttpServletRequest req) throws Exception {
        // Paging must be read before either loader, because both slice their output with start and
        // limit.
        initStartLimit(req);
        // 构建jqnode组合成Jsonarray

        //分层构建时
        if (getTreeNodeAttr() != null) {
            // Per-level dictionaries take precedence over the single table dictionary; with
            // neither configured the result is null.
            return loadAjaxTreeNodeByLayerBuild(sessionID, nodeID, level, cal, req);
        } else if (getDictionary() != null) { //自动构建
            return loadAjaxTreeNodeByAutoBuild(nodeID, value, cal, req);
        }
        return null;
    }

    private JSONArray loadAjaxTreeNodeByLayerBuild(SessionProvider sessionID, String nodeID, int level, Calculator cal, HttpServletRequest req) throws Exception {
        // The clicked node already sits on the last level, so there are no children to load and
        // null is returned.
        if (level >= getTreeNodeAttr().length) {
            return null;
        }
        TreeNodeAttr attr = getTreeNodeAttr()[level];
        ArrayList list = new ArrayList();
        produceAjaxTreeNode(sessionID, attr, nodeID, level, list, cal, req);
        return JQNode.toJSONArray(list);
    }

    /**
     * Lazily builds the model on first use; later calls reuse it until refreshDataModel replaces
     * it.
     */
    private RecursionDataModel getDataModel(CalculatorProvider cal) {
        if (cacheDataModel == null) {
            cacheDataModel = createDataModel(cal);
        }
        return cacheDataModel;
    }

    /**
     * Without a table-data dictionary an empty model is used. A model that is already recursive is
     * returned as is; otherwise the RecursionTableData behind a NameTableData supplies the mark
     * and parent-mark settings used to wrap the plain model.
     */
    private RecursionDataModel createDataModel(CalculatorProvider cal) {
        if (getDictionary() == null) {
            return new RecursionDataModel(DataModel.EMPTY_DATAMODEL, 0, 0);
        }

        TableData tableData = getDictionary().getTableData();
        DataModel dataModel = tableData.createDataModel((Calculator) cal);
        if (dataModel instanceof RecursionDataModel) {
            return (RecursionDataModel) dataModel;
        }
        RecursionTableData recursionData = null;
        if (tableData instanceof NameTableData) {
            recursionData = (RecursionTableData) ((NameTableData) tableData).getTableData();
            if (recursionData == null) {
                // If the named table data has no underlying table yet, one is created with the
                // calculator.
                recursionData = (RecursionTableData) ((NameTableData) tableData).createTableData((Calculator) cal);
            }
        }

        return createRecursionDataModel(recursionData, dataModel);
    }

    /**
     * Resolves the mark and parent-mark columns: by field name when set, else by the index or
     * field text matched as a column name, else by parsing that text as a number; unresolved stays
     * -1. E.g. empty name and index 2 try a column named "2", then use column 2.
     */
    private RecursionDataModel createRecursionDataModel(RecursionTableData recursionTableData, DataModel dm) {
        // Without recursion settings the rows cannot be linked, so an empty model is returned.
        if (recursionTableData == null) {
            return new RecursionDataModel(DataModel.EMPTY_DATAMODEL, 0, 0);
        }
        String markFieldText = recursionTableData.getMarkFieldName();
        String markText = recursionTableData.getMarkFieldIndex() + "";
        String parentmarkFields = recursionTableData.getParentmarkFields();
        String parentmarkFieldText = recursionTableData.getParentmarkFieldName();

        int markFiledColIdx = -1;
        int parentMarkFieldColIdx = -1;
        if (StringUtils.isNotEmpty(markFieldText)) {
            markFiledColIdx = getIndexByColumnName(dm, markFieldText);
        } else {
            markFiledColIdx = getIndexByColumnName(dm, markText);
        }
        if (StringUtils.isNotEmpty(parentmarkFieldText)) {
            parentMarkFieldColIdx = getIndexByColumnName(dm, parentmarkFieldText);
        } else {
            parentMarkFieldColIdx = getIndexByColumnName(dm, parentmarkFields);
        }

        if (markFiledColIdx == -1) {
            try {
                markFiledColIdx = Integer.parseInt(markText);
            } catch (Exception e) {
                markFiledColIdx = -1;
            }
        }
        if (parentMarkFieldColIdx == -1) {
            try {
                parentMarkFieldColIdx = Integer.parseInt(parentmarkFields);
            } catch (Exception e) {
                parentMarkFieldColIdx = -1;
            }
        }
        return new RecursionDataModel(dm, markFiledColIdx, parentMarkFieldColIdx);
    }

    /**
     * Linear search for an exact column-name match; any Throwable from the model is treated as not
     * found and -1 is returned.
     */
    private int getIndexByColumnName(DataModel dm, String fieldText) {
        try {
            int columnCount = dm.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                if (ComparatorUtils.equals(dm.getColumnName(i), fieldText)) {
                    return i;
                }
            }
        } catch (Throwable e) {
        }
        return -1;
    }

    /**
     * True only when the dependence parameter is a JSON object with at least one key, e.g. "{}"
     * gives false and {"A":1} gives true; a missing parameter gives false.
     */
    private boolean shouldRefreshDataModel(String dependence) {
        if (dependence == null) {
            return false;
        }
        JSONObject json = new JSONObject(dependence);
        return json.length() > 0;
    }

    /**
     * Rebuilds unconditionally so the next getDataModel sees data evaluated with the current
     * dependence values.
     */
    private void refreshDataModel(CalculatorProvider cal) {
        cacheDataModel = createDataModel(cal);
    }

    /**
     * 自动构建时 Ajax 加载一层节点
     *
     * @param nodeID 树节点编号
     * @param value  值
     * @param cal    计算器
     * @param req    HttpServletRequest
     * @return jsonArray
     * @throws Exception异常
     */
    private JSONArray loadAjaxTreeNodeByAutoBuild(String nodeID, String value, Calculator cal, HttpServletRequest req) throws Exception {
        // Lists the children of the clicked node from the recursive model: the clicked value is
        // mapped to its mark ID, then every row one level deeper whose parent path entry equals
        // that ID is emitted in row order.
        List jsonnodelist = new ArrayList();
        int level = 0;
        if (nodeID != null) {
            level = nodeID.split("-").length; // 层级
        }
        final TableDataDictionary dict = getDictionary();
        String dependence = WebUtils.getHTTPRequestParameter(req, "dependence");
        // A non-empty dependence means the cached model may be stale, so it is rebuilt before
        // reading.
        if (shouldRefreshDataModel(dependence)) {
            refreshDataModel(cal);
        }
        DataModel dm = getDataModel(cal);
        Object[][] valuePathArray = ((RecursionDataModel) dm).getValuePath();
        // Children are numbered from 1 before paging, so a node keeps the same ID on every page.
        int cnt = 1;
        // Null when value is null (root request) or not found; level 0 does not compare against
        // it.
        Object markV = getIDByValue(dict, value, cal);
        int rowCount = dm.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            Object[] valuePath = valuePathArray[i];
            if (needToAddNode(valuePath, level, markV)) {
                // Example: nodeID "2" and the third matching row give "2-3"; for the root request
                // the ID is just "3".
                String cntID = nodeID == null ? cnt + "" : nodeID + "-" + cnt;
                int valueColumnIndex = dict.getValueColumnIndex((RecursionDataModel) dm);
                String nodename = dm.getValueAt(i, dict.getKeyColumnIndex((RecursionDataModel) dm)).toString();
                String nodevalue = dm.getValueAt(i, valueColumnIndex).toString();
                boolean hasChildren = ((RecursionDataModel) dm).hasChildren(i);
                jsonnodelist.add(new JQNode(cntID, nodename, nodevalue, hasChildren));
                cnt++;
            }
        }
        // An empty array is returned when the start index is past the collected children;
        // otherwise the slice from start, at most limit long (0 means no limit), is returned.
        if (start >= jsonnodelist.size()) {
            return JSONArray.create();
        }
        // Example: start 10 and limit 5 with 12 children return positions 10 and 11.
        int end = limit == 0 ? jsonnodelist.size() : Math.min(start + limit, jsonnodelist.size());
        return JQNode.toJSONArray(jsonnodelist.subList(start, end));
    }

    /**
     * Reads startIndex and limitIndex; a missing or non-numeric value ends parsing, so a bad start
     * keeps both previous values and a bad limit keeps only the previous limit.
     */
    private void initStartLimit(HttpServletRequest req) {
        String startString = WebUtils.getHTTPRequestParameter(req, "startIndex");
        String limitString = WebUtils.getHTTPRequestParameter(req, "limitIndex");
        try {
            this.start = Integer.parseInt(startString);
            this.limit = Integer.parseInt(limitString);
        } catch (Exception e) {

        }
    }

    /**
     * Matches rows exactly one level below the clicked node. At level 0 these are rows with one
     * path entry; deeper, rows with level+1 entries whose entry at level-1 equals v. E.g. level 1,
     * v "A": [A,B] matches, [C,D] and [A,B,E] do not.
     */
    private boolean needToAddNode(Object[] valuePath, int level, Object v) {
        return RecursionDataModel.getNotNullLength(valuePath) == level + 1
                && (level == 0 || ComparatorUtils.equals(valuePath[level - 1], v));
    }

    /**
     * Returns the mark-field value of the first row whose key column equals the clicked value, so
     * duplicate values resolve to the first row; null when the value is null or absent.
     */
    private Object getIDByValue(TableDataDictionary dict, String viewClicked, Calculator cal) throws Exception {
        if (viewClicked == null) {
            return null;
        }
        DataModel dm = getDataModel(cal);
        int rowCount = dm.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            if (ComparatorUtils.equals(viewClicked, dm.getValueAt(i, dict.getKeyColumnIndex((RecursionDataModel) dm)))) {
                return dm.getValueAt(i, ((RecursionDataModel) dm).getMarkField());
            }
        }
        return null;
    }

    /**
     * Fills list with the nodes of one level from that level's dictionary, using the session
     * "layerMap" for LAYER values.
     */
    private void produceAjaxTreeNode(SessionProvider sessionID,
                                     TreeNodeAttr attr, String IDNode, int level, List list, Calculator cal, HttpServletRequest req) throws Exception {

        ParameterMapNameSpace reload = null;
        FieldEditor.DependenceNameSpace dns = null;
        // On reload the session's original parameters and the client's dependence values are
        // pushed before the dictionary is queried.
        if ("true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "reload"))) {
            reload = ParameterMapNameSpace.create(sessionID.getOriginalParameterMap());
            dns = new FieldEditor.DependenceNameSpace(WebUtils.getHTTPRequestParameter(req, "dependence"));
            cal.pushNameSpace(reload);
            cal.pushNameSpace(dns);
        }
        // reset makes entrys evaluate the dictionary again with the current name spaces.
        attr.getDictionary().reset();
        Iterator iterator = attr.getDictionary().entrys(cal);
        Condition condition = attr.getDictionary().getCondition();
        Map allLayerData = (Map) sessionID.getAttribute("layerMap");
        if (allLayerData == null) {
            allLayerData = new HashMap();
            sessionID.setAttribute("layerMap", allLayerData);
        }
        produceAjaxTreeNodeIntoList(list, iterator, allLayerData, level, condition, IDNode, cal);

        cal.removeNameSpace(reload);
        cal.removeNameSpace(dns);
    }

    /**
     * 将树节点放入list中
     *
     * @param list      树节点集合
     * @param iterator  字典项迭代器
     * @param map       值
     * @param level     层
     * @param condition 条件
     * @param IDNode    节点ID
     * @param calc      计算器
     * @throws Exception 异常
     */
    private void produceAjaxTreeNodeIntoList(List list, Iterator iterator,
                                             Map map, int level, Condition condition, String IDNode, Calculator calc) throws Exception {
        // cnt numbers accepted entries for IDs, allCnt counts accepted entries when repeats are
        // kept, and realCnt counts emitted nodes against limit.
        int cnt = 1;
        int allCnt = 0;
        Set set = new HashSet();
        int realCnt = 0;
        while (iterator.hasNext()) {
            Dictionary.MV mv = (Dictionary.MV) iterator.next();
            Object key = mv.getModel();
            Object val = mv.getView();

            // Entries with neither model nor view are dropped before any counting.
            if (key == null && val == null) {
                continue;
            }
            // Stops once limit nodes were emitted in this call; 0 lets every entry through.
            if (limit != 0 && realCnt >= limit) {
                break;
            }

            // The entry's model is stored as LAYER<level+1> before the condition and the child
            // check run, so both can refer to the current node.
            map.put("LAYER" + (level + 1), key);
            if (condition == null || (condition != null && condition.eval(key, calc))) {
                String clickID = null;
                if (level == 0) {
                    clickID = "" + cnt;
                } else {
                    clickID = IDNode + "-" + cnt;
                }
                // With repeat removal, an entry equal to one already seen is not emitted again;
                // the set counts distinct entries for paging.
                if (isRemoveRepeat()) {
                    if (!set.contains(mv)) {
                        set.add(mv);
                        // The first start distinct entries are skipped, e.g. start 20 emits from
                        // the 21st distinct entry onward.
                        if (set.size() > start) {
                            list.add(new JQNode(clickID, FieldEditor.toJSONString(key), FieldEditor.toJSONString(val), hasChildrenForLayerBuild(calc, level, map)));
                            realCnt++;
                        }
                    }
                } else {
                    allCnt++;
                    if (allCnt > start) {
                        list.add(new JQNode(clickID, FieldEditor.toJSONString(key), FieldEditor.toJSONString(val), hasChildrenForLayerBuild(calc, level, map)));
                        realCnt++;
                    }
                }
                // cnt advances for every accepted entry, including skipped repeats and entries
                // before start, so IDs keep their positions across pages.
                cnt++;
            }
        }
    }


    /**
     * Decides whether a layer-built node at level shows an expand control. Performance-first
     * answers from depth alone: any node above the last level counts as having children.
     */
    protected boolean hasChildrenForLayerBuild(Calculator calc, int level, Map map) {
        if (isPerformanceFirst()) {
            return treeNodeAttr.length != level + 1;
        } else {
            if (treeNodeAttr.length == level + 1) {
                return false;
            }
            // map holds the current node's value as LAYER<level+1>, so the next level's dictionary
            // is evaluated for this node; an evaluation error counts as having children.
            TreeLayerNameSpace ns = new TreeLayerNameSpace(map);
            calc.pushNameSpace(ns);
            TreeNodeAttr attr = getTreeNodeAttr()[level + 1];
            try {
                attr.getDictionary().reset();
                Iterator it = attr.getDictionary().entrys(calc);
                boolean next = it.hasNext();
                if (next) {
                    return true;
                }
            } catch (Exception e) {
                calc.removeNameSpace(ns);
                return true;
            }
            return false;
        }
    }

    /**
     * Builds every node at once under the session's original parameters and the request's
     * dependence values, and returns them as client tree data.
     */
    public JSONArray loadDirectTreeData(SessionProvider sessionID, CalculatorProvider cal, HttpServletRequest req) throws Exception {
        String dependence = WebUtils.getHTTPRequestParameter(req, "dependence");
        ParameterMapNameSpace reload = ParameterMapNameSpace.create(sessionID.getOriginalParameterMap());
        FieldEditor.DependenceNameSpace dns = new FieldEditor.DependenceNameSpace(dependence);
        cal.pushNameSpace(reload);
        cal.pushNameSpace(dns);
        // Refreshing happens after the name spaces are pushed, so the rebuilt model sees the
        // dependence values.
        if (shouldRefreshDataModel(dependence)) {
            refreshDataModel(cal);
        }

        // Unlike the ajax path, a new map created here is not stored back into the session.
        Map map = (Map) sessionID.getAttribute("layerMap");
        if (map == null) {
            map = new HashMap();
        }
        List list = generatedDirectTreeData(map, cal, "", null, null);
        cal.removeNameSpace(dns);
        cal.removeNameSpace(reload);
        return JQNode.QNode.createTreeNode(list, false);
    }

    /**
     * 这个获取第一层，摒除其它的，跟loadDirectTreeData方法的区别在于loadDirectTreeData是把树的所有层级的信息统一放在一个组件里返回
     * 而这个方法里，先取第一层获取这一层的信息，层级额度信息用单独的接口去获取
     * 这样来降低单个组件的数据量，并把第一层的数据加载提前到组件初始化
     *
     * @param cal CalculatorProvider
     * @param request HttpServletRequest
     * @return
     * @throws Exception
     */
    public JQNode.QNode[] getFirstFloor(CalculatorProvider cal, HttpServletRequest request) throws Exception {
        // Computed once and cached: a full build with no filter, keeping only nodes whose parent
        // ID is "0", which marks the root level in both builders.
        if (firstFloor == null) {
        List list = new ArrayList();
        List<JQNode.QNode> nodes = generatedDirectTreeData(new HashMap(), cal, "", null, request);
        for (JQNode.QNode node : nodes) {
            if ("0".equals(node.getParentID())) {
                list.add(node);
            }
        }
            firstFloor = (JQNode.QNode[]) list.toArray(new JQNode.QNode[list.size()]);
        }
        return firstFloor;
    }

    /**
     * Depth of the tree: the number of configured levels, or for a table dictionary the length of
     * the first row's value path; 0 when neither source is set or the path cannot be read.
     */
    public int getTreeFloorCount(CalculatorProvider cal) {
        if (getTreeNodeAttr() != null) {
            return getTreeNodeAttr().length;
        } else if (getDictionary() != null) {
            DataModel dm = getDataModel(cal);
            try {
                return (((RecursionDataModel) dm).getValuePath())[0].length;
            } catch (TableDataException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return 0;
            }
        }
        return 0;
    }

    /**
     * Clears the cache so the root level is rebuilt from current data.
     */
    public JQNode.QNode[] refreshAndGetFirstFloor(CalculatorProvider cal, HttpServletRequest request) throws Exception {
        firstFloor = null;
        return getFirstFloor(cal, request);
    }

    /**
     * 直接全部生成树节点
     *
     * @param map          层级
     * @param cal          计算器
     * @param filterString 过滤字符串
     * @param value        值
     * @param req          HttpServletRequest http请求
     * @return list
     * @throws Exception
     */
    private List<JQNode.QNode> generatedDirectTreeData(Map map, CalculatorProvider cal, String filterString, Object value, HttpServletRequest req) throws Exception {
        // Runs the layer or auto-build traversal and returns the flat node list; on a mobile
        // device with a filter, nodes not marked expanded are removed so only matching branches
        // remain.
        List list = new ArrayList();
        if (getTreeNodeAttr() != null) { // 分层构建
            HashMap<String, JQNode.QNode> repeatMap = new HashMap<String, JQNode.QNode>();
            // The walk starts at parent ID "0" on level 0 with empty sets for repeat removal and
            // sibling values, and a count of 0.
            traversalTreeDataByLayerBuild(map, cal, "0", 0, list, new HashSet(), filterString, 0, value, new HashSet(), repeatMap);
        } else if (getDictionary() != null) {
            traversalTreeDataByAutoBuild(cal, list, filterString, value);
        }
        if (StringUtils.isNotEmpty(filterString) && req != null && WebUtils.getDevice(req).isMobile()) {
            //筛选时，只显示选中的分支
            for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                JQNode.QNode node = (JQNode.QNode) iterator.next();

                if (!node.isExpand()) {
                    iterator.remove();

                }
            }
        }

        return list;
    }

    /**
     * Builds the filtered tree for a dataFilter request, honoring start and limit.
     */
    private List<JQNode.QNode> generatedFilterTreeData(SessionProvider sessionID, Calculator cal, HttpServletRequest req) throws Exception {
        initStartLimit(req);
        String filterString = WebUtils.getHTTPRequestParameter(req, "dataFilter");
        // Reset so limit caps only the nodes of this request.
        this.count = 0;
        // On reload every dictionary is reset and the client's dependence values are pushed before
        // traversal.
        if ("true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "reload"))) {
            String dependence = WebUtils.getHTTPRequestParameter(req, "dependence");
            resetAllDictionary();
            FieldEditor.DependenceNameSpace dns = new FieldEditor.DependenceNameSpace(dependence);
            cal.pushNameSpace(dns);
            if (shouldRefreshDataModel(dependence)) {
                refreshDataModel(cal);
            }
        }
        Map map = initLayerMap(filterString, sessionID);
        return generatedDirectTreeData(map, cal, filterString, null, req);
    }

    /**
     * A filter search starts from an empty map so values clicked earlier in the session do not
     * constrain it; otherwise the session map is reused, and a new map is not stored back.
     */
    protected Map initLayerMap(String filterString, SessionProvider sessionID) {
        Map map;
        if (StringUtils.isNotEmpty(filterString)) {
            map = new HashMap();
        } else {
            map = (Map) sessionID.getAttribute("layerMap");
            if (map == null) {
                map = new HashMap();
            }
        }
        return map;
    }

    /**
     * Resets the dictionary of every level and the single table dictionary so the next entrys call
     * evaluates them again.
     */
    private void resetAllDictionary() {
        if (treeNodeAttr != null) {
            int length = treeNodeAttr.length;
            for (int i = 0; i < length; i++) {
                treeNodeAttr[i].getDictionary().reset();
            }
        }
        final Dictionary dic = getDictionary();
        if (dic != null) {
            dic.reset();
        }
    }

    /**
     * 分层构建遍历数据
     *
     * @param layerMap       层级
     * @param cal            计算器
     * @param id             节点ID
     * @param layerID        层节点id
     * @param list           list
     * @param set            set
     * @param filterString   过滤字符串
     * @param count          计数
     * @param defaultValue   默认值
     * @param valueSet       值集合
     * @param nodeMap        节点映射
     * @throws Exception
     */
    private void traversalTreeDataByLayerBuild(Map layerMap, CalculatorProvider cal, String id, int layerID,
                                               List list, Set /* <Node> */set, String filterString, int count, Object defaultValue,
                                               HashSet valueSet, Map<String, JQNode.QNode> nodeMap) throws Exception {
        // Depth-first walk over the level dictionaries. layerMap keys "1", "2", and so on hold the
        // model values along the current path and are pushed as a TreeLayerNameSpace, so
        // conditions and deeper dictionaries can read ancestor values.
        if (layerID == treeNodeAttr.length) {
            return;
        }
        // k is the 1-based position among emitted siblings and becomes the last segment of the
        // node ID.
        int k = 1;
        Dictionary dictionary = treeNodeAttr[layerID].getDictionary();
        dictionary.reset();
        Iterator iterator = dictionary.entrys((Calculator) cal.asInstance());
        Condition condition = dictionary.getCondition();
        ArrayList filterArray = new ArrayList();
        // The filter string is parsed once per level into the entries isNotSelf and skipNode match
        // against.
        TreeComboBoxDataFilter.createFilterArrayList(filterString, filterArray);
        while (iterator.hasNext()) {
            Dictionary.MV mv = (Dictionary.MV) iterator.next();
            // this.count is shared by the whole walk, so reaching limit ends the current level and
            // each enclosing level in turn.
            if (limit != 0 && this.count >= limit) {
                return;
            }
            Object key = mv.getModel();
            // valueSet is new for each sibling group, so a model repeated under one parent is
            // visited once and does not advance k.
            if (valueSet.contains(key)) {
                continue;
            }
            valueSet.add(key);

            // The key is the 1-based level as a string, e.g. level 0 stores under "1".
            layerMap.put(layerID + 1 + "", key);
            TreeLayerNameSpace layer = new TreeLayerNameSpace(layerMap);
            cal.pushNameSpace(layer);
            Object val = mv.getView();
            if (condition != null && !condition.eval(key, cal)) {
                cal.removeNameSpace(layer);
                continue;
            }
            // skip is true on the last level or when no descendant matches the filter.
            boolean skip = layerID >= treeNodeAttr.length - 1 || skipNode(filterArray, layerMap, cal, layerID + 1);
            // self is true when the node itself matches none of the filter entries.
            boolean self = isNotSelf(filterArray, GeneralUtils.objectToString(val), GeneralUtils.objectToString(key), layerID);
            // The node is emitted when it matches or a descendant does; otherwise its name space
            // is removed and k stays unchanged.
            if (!self || !skip) { // 当前节点满足条件，某子节点满足条件
                TreeDataBuilder builder = new TreeDataBuilder(this.count, count, layerID, k, id, defaultValue, isMultipleSelection(), getDelimiter(), val, key);
                builder.traversalTreeNode(list, isRemoveRepeat(), set, mv, start, skip, nodeMap);
                // The builder works on a copy of the counter, so its result is copied back before
                // the children are walked.
                this.count = builder.count;
                cal.removeNameSpace(layer);
                // When the parent itself matched, the children get an empty filter and all of them
                // are listed; otherwise the full filter string is passed down.
                traversalChildLayer(layerMap, cal, layerID, list, set, filterString, self, builder, nodeMap);
            } else {
                cal.removeNameSpace(layer);
                continue;
            }
            // Advances only after an emitted node, so sibling IDs stay consecutive, e.g. 1, 2, 3,
            // even when entries in between are filtered out.
            k++;
        }
    }

    /**
     * 遍历子图层
     *
     * @param layerMap
     * @param cal
     * @param layerID
     * @param list
     * @param set
     * @param filterString
     * @param self
     * @param builder
     * @param nodeMap
     * @throws Exception
     */
    private void traversalChildLayer(Map layerMap, CalculatorProvider cal, int layerID, List list, Set set, String filterString, boolean self,
                                     TreeDataBuilder builder, Map<String, JQNode.QNode> nodeMap) throws Exception {
        // Descends only into expanded nodes; the child level gets this node's ID as parent, the
        // builder's repeat count and the default-value paths that still apply below this node.
        if (builder.isExpand) {
            TreeLayerNameSpace layer = new TreeLayerNameSpace(layerMap);
            cal.pushNameSpace(layer);
            traversalTreeDataByLayerBuild(layerMap, cal, builder.id, layerID + 1, list, set, (self ? filterString : ""), builder.repeatCount, builder.newValue, new HashSet(), nodeMap);
            cal.removeNameSpace(layer);
        }
    }

    /**
     * Returns false on the first filter entry that matches the node's model or view at this level,
     * and true when none does.
     */
    private boolean isNotSelf(ArrayList filterArray, String view, String model, int index) {
        for (String[] filterStr : (List<String[]>) filterArray) {
            if (TreeComboBoxDataFilter.fixFilterValueOrText(filterStr, model, view, index)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 自动构建遍历数据
     *
     * @param cal           计算器
     * @param list          list
     * @param filterString  过滤字符串
     * @param defaultValue  默认值
     *
     */
    private void traversalTreeDataByAutoBuild(CalculatorProvider cal, List<JQNode.QNode> list, String filterString, Object defaultValue) throws Exception {
        // Creates one QNode per row, keyed by its ID, and links it to its parent; rows with parent
        // "0" are roots and are not linked.
        final TableDataDictionary dict = getDictionary();
        RecursionDataModel rdm = getDataModel((Calculator) cal.asInstance());
        Map<String, JQNode.QNode> QNodeMap = new HashMap<String, JQNode.QNode>();
        Map<String, String> nodeIDByRow = new HashMap<String, String>();
        List<JQNode.QNode> rootNodeList = new ArrayList<JQNode.QNode>();
        for (int i = 0; i < rdm.getRowCount(); i++) {
            String indexKey = Integer.toString(i);
            String currentID = rdm.getId(i);
            String parentId = rdm.getParentId(i);
            JQNode.QNode node = new JQNode.QNode(currentID, parentId, rdm.getValueAt(i, dict.getKeyColumnIndex(rdm)).toString(), rdm.getValueAt(i, dict.getValueColumnIndex(rdm)).toString(), treeAttr.isMultipleSelection(), false, rdm.hasChildren(i));
            QNodeMap.put(currentID, node);
            nodeIDByRow.put(indexKey, currentID);
            // A child seen before its parent cannot be linked yet and is queued in rootNodeList.
            if (!"0".equals(parentId)) {
                JQNode.QNode parentNode = QNodeMap.get(parentId);
                if (parentNode != null) {
                    parentNode.addChild(node);
                } else {
                    rootNodeList.add(node);
                }
            }
        }
        //当子节点先于父节点创建时，处理遗漏的子节点
        for (JQNode.QNode node : rootNodeList) {
            // Second pass: every parent node exists now, so the queued children are attached.
            JQNode.QNode parent = QNodeMap.get(node.getParentID());
            if (parent != null) {
                parent.addChild(node);
            }
        }
        // The flat list is filled, in row order, only when setNodeExpandForTraversal reports a
        // match; otherwise it stays empty.
        if (setNodeExpandForTraversal(QNodeMap, rdm, dict, filterString, defaultValue)) {
            for (int i = 0; i < rdm.getRowCount(); i++) {
                list.add(QNodeMap.get(nodeIDByRow.get(Integer.toString(i))));
            }
        }

    }

    /**
     * Marks nodes to expand for the filter and the default value, and returns whether any row
     * matched the filter case-insensitively or was reported by checkItem.
     */
    private boolean setNodeExpandForTraversal(Map QNodeMap, RecursionDataModel rdm, TableDataDictionary dict, String filterString, Object defaultValue) {
        boolean isExpand = false;
        ArrayList modelArray = new ArrayList();
        ArrayList viewArray = new ArrayList();
        // Splits the default value and the filter into the model and view lists that checkItem
        // compares rows against.
        TreeComboBoxDataFilter.createArrayList(defaultValue, modelArray, filterString, viewArray);

        Set<String> filterNodeSet = new HashSet<String>();

        try {
            for (int i = 0; i < rdm.getRowCount(); i++) {
                String currentID = rdm.getId(i);
                // Rows whose ID starts with a recorded match's ID plus "-" are only expanded and
                // not checked, e.g. with "3" recorded, "3-1" and "3-1-2" open.
                if (currentID == null || expandFilteredNode(filterNodeSet, QNodeMap, currentID)) {
                    continue;
                }

                String parentID = rdm.getParentId(i);
                String modelStr = rdm.getValueAt(i, dict.getKeyColumnIndex(rdm)).toString();
                String viewStr = rdm.getValueAt(i, dict.getValueColumnIndex(rdm)).toString();

                boolean leaf = false, self = false;
                // A case-insensitive substring match on the model or view sets the overall result
                // without expanding anything by itself.
                if (TreeComboBoxDataFilter.indexOfIgnoreCase(modelStr, filterString) || TreeComboBoxDataFilter.indexOfIgnoreCase(viewStr, filterString)) {
                    isExpand = true;
                }
                boolean[] results = new boolean[]{leaf, self};
                // checkItem reports through the array: results[0] marks the row itself for
                // expansion and results[1] asks for its ancestors to be opened.
                TreeComboBoxDataFilter.checkItem(currentID, viewStr, modelStr, filterString, modelArray, defaultValue, viewArray, results);
                leaf = results[0];
                self = results[1];

                isExpand = leaf || isExpand;
                JQNode.QNode node = (JQNode.QNode) QNodeMap.get(currentID);
                if (node != null) {
                    if (leaf) {
                        node.setExpand(true);
                        // Only a non-empty filter records the row, so that its descendants are
                        // expanded by expandFilteredNode.
                        if (StringUtils.isNotEmpty(filterString)) {
                            filterNodeSet.add(currentID);
                        }
                    }
                }
                // Walks up the parents opening each, and stops at the root or at the first
                // ancestor already open, e.g. a match under B under A opens B and then A unless B
                // is already open.
                if (self) {
                    while (leaf) {
                        node = (JQNode.QNode) QNodeMap.get(parentID);
                        if (node == null) {
                            break;
                        }
                        if (node.isExpand()) {
                            break;
                        }
                        node.setExpand(true);
                        parentID = node.getParentID();
                    }
                }
            }
        } catch (Exception e) {
        }
        return isExpand;
    }

    /**
     * Expands currentID and returns true when it lies below any recorded ID; the node must exist
     * in the map.
     */
    private boolean expandFilteredNode(Set<String> filterNodeSet, Map QNodeMap, String currentID) {
        for (String item : filterNodeSet) {
            if (currentID.startsWith(item + "-")) {
                JQNode.QNode node = (JQNode.QNode) QNodeMap.get(currentID);
                if (node != null) {
                    node.setExpand(true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false as soon as an accepted entry at layerID, or any of its descendants, matches
     * the filter, and true once every entry fails. Probing writes each candidate into layerMap
     * under layerID+1.
     */
    private boolean skipNode(ArrayList filterArray, Map layerMap, CalculatorProvider cal, int layerID) {
        Dictionary dictionary = treeNodeAttr[layerID].getDictionary();
        dictionary.reset();
        Iterator iterator = dictionary.entrys((Calculator) cal.asInstance());
        Condition condition = dictionary.getCondition();
        while (iterator.hasNext()) {
            Dictionary.MV mv = (Dictionary.MV) iterator.next();
            Object key = mv.getModel();
            layerMap.put(layerID + 1 + "", key);
            TreeLayerNameSpace layer = new TreeLayerNameSpace(layerMap);
            cal.pushNameSpace(layer);
            Object val = mv.getView();
            boolean accepted;
            try {
                // The name space is removed in finally, so a failing condition still leaves the
                // calculator as before.
                accepted = condition == null || condition.eval(key, cal);
            } finally {
                cal.removeNameSpace(layer);
            }
            if (!accepted) {
                continue;
            }
            // A matching entry ends the search at once; the subtree is not skipped.
            boolean self = isNotSelf(filterArray, GeneralUtils.objectToString(val), GeneralUtils.objectToString(key), layerID);
            if (!self) {
                return false;
            }
            TreeLayerNameSpace childLayer = new TreeLayerNameSpace(layerMap);
            cal.pushNameSpace(childLayer);
            // Below the last level the recursion checks deeper levels with the candidate's value
            // still in layerMap.
            if (layerID < treeNodeAttr.length - 1) {
                boolean skip = skipNode(filterArray, layerMap, cal, layerID + 1);
                if (!skip) {
                    return false;
                }
            }
            cal.removeNameSpace(childLayer);
        }
        return true;
    }

    /**
     * Generic edit events are reported as the tree's click event.
     */
    protected Map getConvertMap() {
        Map map = new HashMap();
        map.put("beforeedit", "click");
        map.put("afteredit", "click");
        map.put("stopedit", "click");
        return map;
    }

    /**
     * Called once per child element; each tag updates a single setting.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("TreeAttr")) {
                TreeAttr treeAttr = new TreeAttr();
                treeAttr.readXML(reader);
                this.setTreeAttr(treeAttr);
            } else if ("isLayerBuild".equals(tagName)) {
                this.isLayerBuild = reader.getAttrAsBoolean("isLayerBuild", false);
            } else if (tagName.equals("LayerConfig")) {
                if (layerConfigs == null) {
                    layerConfigs = new ArrayList<LayerConfig>();
                }
                LayerConfig layerConfig = new LayerConfig();
                reader.readXMLObject(layerConfig);
                layerConfigs.add(layerConfig);
            } else if (tagName.equals("TreeNodeAttr")) {
                // Each TreeNodeAttr tag appends to treeNodeList and rebuilds the array, so the
                // level order follows the XML order.
                TreeNodeAttr treeNodeAttr = new TreeNodeAttr();
                reader.readXMLObject(treeNodeAttr);
                treeNodeList.add(treeNodeAttr);
                setTreeNodeAttr((TreeNodeAttr[]) treeNodeList.toArray(new TreeNodeAttr[treeNodeList.size()]));
                nodeOrDict = getTreeNodeAttr();
            } else if ("isAutoBuild".equals(tagName)) {
                // Tag and attribute names differ here ("isAutoBuild" and "autoBuild"), matching
                // what writeXML writes.
                this.setAutoBuild(reader.getAttrAsBoolean("autoBuild", false));
            } else if (tagName.equals("Dictionary") || ("MVList".equals(tagName))) {
                // "Dictionary" and "MVList" tags are both read as the single dictionary.
                this.dictionary = DataCoreXmlUtils.readXMLDictionary(reader);
                nodeOrDict = this.dictionary;
            } else if ("widgetValue".equals(tagName)) {
                widgetValue = new WidgetValue();
                reader.readXMLObject(widgetValue);
            } else if ("text".equals(tagName)) {
                widgetValue = new WidgetValue(reader.getElementValue());
            } else if ("databinding".equals(tagName)) {
                widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            } else if("isPerformanceFirst".equals(tagName)) {
                setPerformanceFirst(reader.getAttrAsBoolean("performanceFirst", false));
            }
        }
    }

    /**
     * Writes the tags readXML reads back; the default value is always written, created empty first
     * when missing.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (treeAttr != null) {
            treeAttr.writeXML(writer);
        }
        // The flag tags are written unconditionally, so a reader always finds them.
        writer.startTAG("isLayerBuild").attr("isLayerBuild", isLayerBuild).end();
        if (layerConfigs != null) {
            int size = layerConfigs.size();
            for (int i = 0; i < size; i++) {
                writer.startTAG("LayerConfig");
                LayerConfig layerConfig = layerConfigs.get(i);
                layerConfig.writeXML(writer);
                writer.end();
            }
        }
        if (treeNodeAttr != null) {
            int len = treeNodeAttr.length;
            for (int i = 0; i < len; i++) {
                writer.startTAG("TreeNodeAttr");
                treeNodeAttr[i].writeXML(writer);
                writer.end();
            }
        }

        writer.startTAG("isAutoBuild").attr("autoBuild", isAutoBuild).end();
        writer.startTAG("isPerformanceFirst").attr("performanceFirst", isPerformanceFirst).end();

        if (dictionary != null) {
            GeneralXMLTools.writeXMLable(writer, dictionary, "Dictionary");
        }
        if (widgetValue == null) {
            widgetValue = new WidgetValue();
        }
        widgetValue.writeXML(writer);
    }


    /**
     * Compares the parent state and the tree and level attributes by value, and dependenceMap by
     * reference.
     */
    public boolean equals(Object obj) {
        return obj instanceof TreeEditor
                && super.equals(obj)
                && ComparatorUtils.equals(this.treeAttr, ((TreeEditor) obj).treeAttr)
                && ComparatorUtils.equals(this.treeNodeAttr, ((TreeEditor) obj).treeNodeAttr)
                && this.dependenceMap == ((TreeEditor) obj).dependenceMap;
    }


    /**
     * The level array is new but holds the same TreeNodeAttr objects; treeAttr and layerConfigs
     * are shared with the clone.
     */
    public Object clone() throws CloneNotSupportedException {
        TreeEditor editor = (TreeEditor) super.clone();
        if (treeAttr != null) {
            editor.treeAttr = treeAttr;
        }

        if (treeNodeAttr != null) {
            List list = new ArrayList();
            int len = treeNodeAttr.length;
            for (int i = 0; i < len; i++) {
                list.add(treeNodeAttr[i]);
            }
            editor.treeNodeAttr = (TreeNodeAttr[]) list.toArray(new TreeNodeAttr[list.size()]);
        }
        editor.isAutoBuild = isAutoBuild;
        editor.isLayerBuild = isLayerBuild;
        editor.layerConfigs = layerConfigs;
        return editor;
    }

    public boolean isAutoBuild() {
        return this.isAutoBuild;
    }

    public void setAutoBuild(boolean isAutoBuild) {
        this.isAutoBuild = isAutoBuild;
    }

    /**
     * 获取TableData,在设计界面会用到
     *
     * @return 表格数据
     */
    public TableData getTableData() {
        return tableData;
    }

    /**
     * 设置表格数据
     *
     * @param tableData 数据表
     */
    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    /**
     * 获得数据字典
     *
     * @return 数据字典
     */
    public TableDataDictionary getDictionary() {
        // Any other dictionary type yields null, which turns off the table-dictionary branches
        // that check this method.
        if (dictionary instanceof TableDataDictionary) {
            return (TableDataDictionary) dictionary;
        }
        return null;
    }

    /**
     * Reports the active source, checked in order: levels wrapped with the performance flag, the
     * table dictionary, layer configs as a NameObject, else the stored object.
     */
    public Object getNodeOrDict() {
        Object object;
        if (getTreeNodeAttr() != null) {
            object = new TreeNodeWrapper(isPerformanceFirst, getTreeNodeAttr());
            return object;
        } else if (getDictionary() != null) {
            object = getDictionary();
            return object;
        }
        // The name "Tree Layer Data" is the one setNodeOrDict recognizes when the object comes
        // back.
        if (isLayerBuild) {
            LayerConfig[] configs = new LayerConfig[layerConfigs.size()];
            int i = 0;
            for (Iterator iterator = layerConfigs.iterator(); iterator.hasNext(); i++) {
                configs[i] = (LayerConfig) iterator.next();
            }

            object = new NameObject("Tree Layer Data", configs);
            return object;
        }
        return nodeOrDict;
    }

    /**
     * 设置节点或者字典
     *
     * @param nd obj
     */
    public void setNodeOrDict(Object nd) {
        // Switches the source by the object's type and clears the other sources, so only one is
        // active.
        nodeOrDict = nd;
        if (nd instanceof TreeNodeAttr[]) {
            treeNodeAttr = (TreeNodeAttr[]) nd;
            dictionary = null;
            isLayerBuild = false;
            layerConfigs = null;
        } else if (nd instanceof TableDataDictionary) {
            dictionary = (TableDataDictionary) nd;
            treeNodeAttr = null;
            isLayerBuild = false;
            layerConfigs = null;
        } else if (nd instanceof TreeNodeWrapper) {
            treeNodeAttr = ((TreeNodeWrapper) nd).getTreeNodeAttrs();
            isPerformanceFirst = ((TreeNodeWrapper) nd).isPerformanceFirst();
            dictionary = null;
            isLayerBuild = false;
            layerConfigs = null;
        } else if (nd instanceof NameObject) {
            NameObject namedObject = (NameObject) nd;
            // A NameObject with any other name leaves every source unchanged.
            if ("Tree Layer Data".equals(namedObject.getName())) {
                treeNodeAttr = null;
                dictionary = null;
                isPerformanceFirst = false;
                isLayerBuild = true;
                layerConfigs = new ArrayList<LayerConfig>();
                layerConfigs.addAll(Arrays.asList((LayerConfig[]) namedObject.getObject()));
            }
        }
        // Unknown types only update nodeOrDict and change no source.
        nodeOrDict = nd;
    }

    public ValueInitializer getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(ValueInitializer widgetValue) {
        this.widgetValue = widgetValue;
    }

    public int[] getValueType() {
        return new int[]{1, 2, 3};
    }

    public Object dealWithPresentableValue(String presentable) throws Exception {

        // With full path or multiple selection, a bracketed string is decoded as a JSON array;
        // other input is returned unchanged.
        if ((this.getTreeAttr().isReturnFullPath() || this.getTreeAttr().isMultipleSelection())
                && (presentable != null) && presentable.startsWith("[") && presentable.endsWith("]")) {
            return JSONArray2DToFArray(presentable);
        }
        return presentable;

    }

    /**
     * Example: [["a","b"],"c"] gives an FArray holding FArray(a, b) and "c"; elements that fail to
     * read are skipped, and a null decode gives null.
     */
    private FArray JSONArray2DToFArray(String str) throws JSONException {
        JSONArray oneD = (JSONArray) JSONUtils.jsonDecode(str);
        if (oneD == null) {
            return null;
        }
        List modelObjs = new ArrayList();
        for (int i = 0; i < oneD.length(); i++) {
            try {
                Object leaf = oneD.get(i);
                //判断是否还是个二维数组
                if (leaf instanceof JSONArray) {

                    modelObjs.add(new FArray(((JSONArray) leaf).toRecurseList()));
                } else {
                    modelObjs.add(leaf);
                }
            } catch (JSONException e) {
            }
        }
        return new FArray(modelObjs);
    }

    /**
     *  @param val 值
     *  @param cal 计算器
     *  @param sessionInfo web会话
     *  @param req 请求
     * @return
     */
    public Object getModuleValue(Object val, Calculator cal, TemplateSessionIDInfo sessionInfo, HttpServletRequest req) {

        // Checks a submitted value against the tree's data and returns it, or a matching model,
        // when found, else null. Array-shaped strings are checked as paths first; an error there
        // is logged and the checks below run instead.
        if (StringUtils.isArrayType(val.toString())) {
            try {
                if (isLayerBuild()) {
                    return getModuleValueByLayerBuild(StringUtils.stringToArray(val.toString()), cal);
                } else {
                    return getModuleValueByPath(val, cal, sessionInfo, req);

                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        // A plain value must be a model of the single dictionary or of some level dictionary; the
        // first non-null match wins.
        if (dictionary != null) {
            return checkTargetModel(val, cal, sessionInfo, req, dictionary);
        } else if (treeNodeAttr != null) {
            int l = treeNodeAttr.length;
            for (int i = 0; i < l; i++) {
                Object target = checkTargetModel(val, cal, sessionInfo, req, treeNodeAttr[i].getDictionary());
                if (target != null) {
                    return target;
                }
            }
        }
        return null;
    }

    /**
     * Returns val when every submitted path fits the tree's data and null otherwise; a value that
     * is not array-shaped is returned as it came.
     */
    private Object getModuleValueByPath(Object val, Calculator cal, TemplateSessionIDInfo sessionInfo, HttpServletRequest req) throws Exception {
        String[][] results = (String[][]) null;

        if (val != null && StringUtils.isArrayType(val.toString())){
            results = StringUtils.stringToArray(val.toString());
        }

        // For a table dictionary each path element only has to appear among the key-column values;
        // its level and order are not checked.
        if (getDictionary() != null) {
            TableDataDictionary dict = getDictionary();
            RecursionDataModel dm = getDataModel(cal);
            int keyColumnIndex = dict.getKeyColumnIndex(dm);

            List allModule = new ArrayList();
            for (int i = 0; i < dm.getRowCount(); i++) {
                allModule.add(dm.getValueAt(i, keyColumnIndex).toString());
            }

            for (int i = 0; results != null && i < results.length; i++) {
                if (!allModule.containsAll(Arrays.asList(results[i]))) {
                    val = null;
                    break;
                }
            }
            return val;
        } else if (treeNodeAttr != null) {
            // For level dictionaries element j must be accepted by level j with the earlier
            // elements as LAYER1 to LAYERj, e.g. [A,B] checks A at level 0, then B at level 1 with
            // LAYER1=A.
            Map layerMap = new HashMap();
            for (int i = 0; results != null && i < results.length; i++) {
                String[] result = results[i];
                for (int j = 0; j < result.length; j++) {
                    if (j > 0) {
                        layerMap.put("LAYER" + j, result[j - 1]);
                    }
                    TreeLayerNameSpace ns = new TreeLayerNameSpace(layerMap);
                    cal.pushNameSpace(ns);
                    // A path with more elements than configured levels cannot be in the tree.
                    if (treeNodeAttr.length <= j) {
                        cal.removeNameSpace(ns);
                        return null;
                    }
                    Object o = checkTargetModel(result[j], cal, sessionInfo, req, treeNodeAttr[j].getDictionary());
                    if (o == null) {
                        cal.removeNameSpace(ns);
                        return null;
                    }
                    cal.removeNameSpace(ns);
                }
            }
            return val;
        }
        return null;
    }

    /**
     * 格式化文字
     *
     * @return 空字串
     */
    public String getFormatText() {
        return "";
    }

    /**
     * Computes one layer-built node's ID and expanded state, and the part of the default value
     * passed to its children, then adds the node to the output. count mirrors the emitted total;
     * repeatCount counts nodes considered when repeats are kept.
     */
    private static class TreeDataBuilder {
        private int count;
        private int repeatCount;
        private boolean isMultipleSelction;
        private Object text;
        private Object value;
        private String parentId;
        private String id;
        private boolean isExpand;
        private Object newValue;

        /**
         * Argument order matters: value is the default value to match, text is the view and val is
         * the model, which ends up in the field named value.
         */
        public TreeDataBuilder(int count, int repeatCount, int layerID, int k, String id, Object value,
                               boolean isMulti, String deli, Object text, Object val) {
            this.repeatCount = repeatCount;
            this.count = count;
            this.isMultipleSelction = isMulti;
            this.text = text;
            this.value = val;
            this.parentId = id;
            this.buildTreeDataByDefaultValue(value, layerID, k, deli);
        }


        /**
         * 根据默认值构建节点
         *
         * @param value   值
         * @param layerID 层级
         * @param k       数量
         * @param deli    分隔符
         */
        private void buildTreeDataByDefaultValue(Object value, int layerID, int k, String deli) {
            // Root IDs are the sibling position and deeper IDs extend the parent's, e.g. parent
            // "2" and k 3 give "2-3".
            if (layerID == 0) {
                id = GeneralUtils.objectToString(k);
            } else {
                id = parentId + "-" + k;
            }
            // With no default value, children get a null default and every node stays expanded.
            isExpand = true; // 默认展开
            newValue = null;
            if (value != null) {
                Object[] vArray = null;
                if (value instanceof Object[]) {
                    vArray = ((Object[]) value);
                } else if (value instanceof FArray) {
                    vArray = ((FArray) value).asObjects();
                } else {
                    // A plain string default is split on the delimiter, e.g. a multi-selection
                    // "a,b;c" becomes "a,b" and "c".
                    String str = value.toString();
                    vArray = str.split(deli);
                }
                setNodeExpandForBuild(vArray, layerID);
            }
        }

        private void setNodeExpandForBuild(Object[] vArray, int layerID) {
            // Multiple selection keeps only the paths that pass through this node. Each path is a
            // JSONArray or a comma string; a path shorter than this level still expands the node.
            if (isMultipleSelction) {
                List list = new ArrayList();
                isExpand = false;
                for (int i = 0; i < vArray.length; i++) {
                    if (vArray[i] instanceof JSONArray) {
                        JSONArray item = (JSONArray) vArray[i];
                        if (item.length() <= layerID) {
                            isExpand = true;
                            continue;
                        }
                        try {
                            if (ComparatorUtils.equals(item.get(layerID), value) || ComparatorUtils.equals(item.get(layerID), text)) {
                                list.add(item);
                                isExpand = true;
                            }
                        } catch (JSONException e) {
                            FineLoggerFactory.getLogger().error(e.getMessage(), e);
                        }
                    } else {
                        // Example at layer 1 with model "B": "A,B,C" is kept, "A,X" is dropped,
                        // and "A" expands the node without being kept.
                        String[] subvl = vArray[i].toString().split(",");
                        if (subvl.length <= layerID) {
                            isExpand = true;
                        } else if (ComparatorUtils.equals(subvl[layerID], value)
                                || ComparatorUtils.equals(subvl[layerID], text)) {
                            list.add(StringUtils.join(",", subvl));
                            isExpand = true;
                        }
                    }
                }
                // No kept paths gives null, so the child builders fall back to expanding every
                // node.
                newValue = list.isEmpty() ? null : list.toArray();
            } else {
                // Single selection passes the whole path down and expands only when its element at
                // this level is the node's model or view, e.g. [A,B] expands model A on level 0.
                newValue = vArray;
                isExpand = needToSetExpand(vArray, layerID);
            }
        }

        /**
         * False when the path ends above this level.
         */
        private boolean needToSetExpand(Object[] vArray, int layerID) {
            return vArray.length > layerID && (ComparatorUtils.equals(vArray[layerID], value) || ComparatorUtils.equals(vArray[layerID], text));
        }


        /**
         * Adds the node unless paging or repeat removal rules it out. The caller's skip result is
         * inverted into the node's has-children flag.
         */
        private void traversalTreeNode(List list, boolean isRepeat, Set /* <Node> */set, Dictionary.MV mv, int start, boolean isLeaf, Map<String, JQNode.QNode> QNodeMap) throws Exception {
            JQNode.QNode node = null;
            if (isRepeat) {
                // Repeats are identified by the parent ID together with the dictionary entry.
                JQNode.Node getID = new JQNode.Node(parentId, mv);
                if (!set.contains(getID)) { // 过滤完成
                    set.add(getID);
                    if (set.size() > start) {
                        node = new JQNode.QNode(id, parentId, FieldEditor.toJSONString(value), FieldEditor.toJSONString(text), isMultipleSelction, JQNode.CheckStatus.NOCHECK, isExpand, !isLeaf);
                        count++;
                    }
                } else {
                    // A repeat is not expanded, so its children are not walked a second time.
                    isExpand = false;
                }
            } else {
                // Without repeat removal every node counts toward start, e.g. start 5 emits from
                // the sixth node onward.
                repeatCount++;
                if (repeatCount > start) {
                    node = new JQNode.QNode(id, parentId, FieldEditor.toJSONString(value), FieldEditor.toJSONString(text), isMultipleSelction, JQNode.CheckStatus.NOCHECK, isExpand, !isLeaf);
                    count++;
                }
            }
            if (node != null) {
                list.add(node);
                // The node is attached under its parent when the parent was emitted, then
                // registered so its own children can find it.
                if (QNodeMap.containsKey(parentId)) {
                    QNodeMap.get(parentId).addChild(node);
                }
                QNodeMap.put(id, node);
            }
        }
    }
}
