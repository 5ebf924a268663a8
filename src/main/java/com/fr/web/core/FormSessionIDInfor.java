/*
 * Holds the per-session state of a form view: the Form, its template path, and a cache of
 * element-case results keyed by upper-cased block name. The Form is loaded lazily from
 * FormEntryManager's cache by double-checked locking on a volatile field, and reloadForm2Show and
 * updateTableDataSource read it again through FormIO. The execute paths clone the form and merge
 * session parameters, then widget defaults, then caller parameters. They drop stale cached
 * results, and the element cases then run against this session. Chart lookups, variable resolution
 * and metrics read from the form and that cache. A static initializer runs the FineAssist and
 * license checks and fails class initialization when they do not match.
 */
package com.fr.web.core;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.result.WebChartIDInfo;
import com.fr.base.io.IOFile;
import com.fr.base.iofile.attr.TemplateIdAttrMark;
import com.fr.data.TableDataSource;
import com.fr.decision.log.ExecuteMessage;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.main.Form;
import com.fr.form.main.FormHelper;
import com.fr.form.main.FormIO;
import com.fr.form.ui.BaseChartEditor;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.intelli.metrics.Compute;
import com.fr.intelli.metrics.SupervisoryConfig;
import com.fr.intelli.record.MeasureObject;
import com.fr.intelli.record.MeasureUnit;
import com.fr.jvm.assist.FineAssist;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.log.FineLoggerFactory;
import com.fr.page.ResultReportProvider;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.util.TextUtils;
import com.fr.report.worksheet.ElementCaseResultWorkSheet;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.web.Session;
import com.fr.web.utils.WebUtils;
import com.fr.web.weblet.cache.FormEntryManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@EnableMetrics
public class FormSessionIDInfor extends WidgetSessionIDInfor {
    /**
     * Key under which applyParameter stores bookPath in the session parameter map.
     */
    public static final String FORM_NAME = "formletName";
    private static final long serialVersionUID = -4118782575551871808L;
    /**
     * Volatile so that the unlocked first null check in getForm2Show sees a form published under
     * the lock. Null means not loaded; clearPageSet sets it, and so can a failed reload.
     */
    private volatile Form form2Show;
    /**
     * Read only by reloadForm2Show; updateTableDataSource reads the form without it.
     */
    private String pathPrefix = "reportlets";
    /**
     * Built lazily by getMap and set back to null by clearResultElementCase(); get and put
     * upper-case every key.
     */
    private ConcurrentHashMap<String, FormElementCaseResultProvider> resultMap;//用于存放垮单元刷新的缓存数据

    // 类加载时校验 FineAssist 和许可证
    static {
        // If either check throws, later uses of this class fail with NoClassDefFoundError, not
        // only the first one.
        verifyFineAssist();
        verifyLicense();
    }

    public FormSessionIDInfor(Form form, String path, Map<String, Object> map) {
        this.form2Show = form;
        this.bookPath = path;
        // bookPath and form2Show are assigned before this call, so parameter handling that runs
        // here already sees them.
        applySessionIDInfoParameter(map);
        updateTime();//更新时间
    }

    /**
     * Double-checked lazy load: the outer check skips the lock once a form is present, and the
     * inner check stops two waiting threads from both fetching. If the cache lookup throws, the
     * error is logged and null is returned, and the next call tries again.
     */
    public Form getForm2Show() {
        if (form2Show == null) {
            synchronized (this) {
                if (form2Show == null) {
                    //重新从cache中取
                    try {
                        form2Show = FormEntryManager.getInstance().getFormFromCache(bookPath);
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
        return form2Show;
    }

    /**
     * 设置form 模板
     *
     * @param form 模板
     */
    public void setForm2Show(Form form) {
        synchronized (this) {
            this.form2Show = form;
        }
    }

    /**
     * 重新加载一次fm
     *
     * @return 重载的form
     */
    public Form reloadForm2Show() {
        synchronized (this) {
            // Cleared first so that a failed read leaves null rather than the old form;
            // getForm2Show will then fall back to the cache.
            form2Show = null;
            try {
                form2Show = FormIO.readForm(bookPath, pathPrefix);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            return form2Show;
        }
    }

    /**
     * 取得表数据源
     *
     * @return TableDataSource-表数据源
     */
    @Override
    public TableDataSource getTableDataSource() {

        // The form itself is the table data source, so this is null whenever the form cannot be
        // loaded.
        return getForm2Show();
    }

    /**
     * 得到WebTitle
     *
     * @return String
     */
    @Override
    public String getWebTitle() {
        // Title precedence: a custom title rendered as a template against all parameters, then a
        // WEBTITLE parameter, then the context title. If there is no context title but there is a
        // path, the file name without its extension is used.
        Map map = getAllPara();
        Object obj = map.get("WEBTITLE");
        String title = getForm2Show().getContainer().getCustomTitleName();
        // 用户重新定义了名字 这里现在去计算下
        if (StringUtils.isNotBlank(title)){
            Calculator calculator = Calculator.createCalculator();
            calculator.pushNameSpace(ParameterMapNameSpace.create(map));
            return TemplateUtils.renderTpl(calculator, title);
        } else if (obj != null) {
            return obj.toString();
        } else {
            // 表单标题自定义
            if(context.getTitle() == null && StringUtils.isNotBlank(bookPath)) {
                // Example: bookPath "a/b/sales.frm" gives name "sales.frm", lastIndexOf('.') is 5,
                // and the title becomes "sales". A name without a dot is returned whole.
                String name = new File(bookPath).getName();
                final int index = -1;

                int i = name.lastIndexOf('.');
                //有可能没有后缀
                if (i != index) {
                    name = name.substring(0, i);
                }

                return name;
            }

            return context.getTitle();
        }
    }

    /**
     * 更新数据源
     */
    @Override
    public void updateTableDataSource() {
        try {
            // Unlike reloadForm2Show, this reads without pathPrefix and without the lock, and a
            // failed read keeps the previous form instead of clearing it.
            form2Show = FormIO.readForm(bookPath);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * inspectWidget
     *
     * @param request 请求
     * @param res     响应
     * @return widget
     * @throws Exception
     */
    @Override
    public Widget inspectWidget(HttpServletRequest request, HttpServletResponse res) throws Exception {
        // The widget is looked up by the "widgetname" request parameter on the currently loaded
        // form.
        String widgetName = WebUtils.getHTTPRequestParameter(request, "widgetname");
        return getForm2Show().getWidgetByName(widgetName);
    }

    public Object resolveVariable(Object token, CalculatorProvider cal) {
        // "__reportlet__" resolves to the template path. Any token that is neither this nor a
        // BlockIntervalLiteral resolves to null.
        if (ComparatorUtils.equals(token, "__reportlet__")) {
            return this.bookPath;
        }
        if (token instanceof BlockIntervalLiteral) {
            return resolveBlockInterval(token, cal);
        }

        return null;
    }

    /**
     * ${ccc:A1}, ${ccc::A1} ,${ccc:$Dir}
     */
    private Object resolveBlockInterval(Object arg, CalculatorProvider cal) {
        BlockIntervalLiteral b = (BlockIntervalLiteral) arg;
        Atom atom = b.getBlockAtom();
        String blockName = b.getBlockName();

        // A leading "$" on the block name is dropped before lookup. The widget found must be an
        // ElementCaseEditor, or the cast below throws.
        if (blockName.startsWith("$")) {
            blockName = blockName.substring(1);
        }
        ElementCaseEditor widget = (ElementCaseEditor) getForm2Show().getWidgetByName(blockName);
        FormElementCaseProvider ec = widget.getElementCase();
        ec.setName(blockName);

        // An atom ending in "Dir" has every "Dir" removed and the rest passed to
        // resolveExpandAttr, so "A1Dir" becomes "A1". Any other atom is read as a column-row
        // range.
        if (atom.toString().endsWith("Dir")) {
            return ec.resolveExpandAttr(this, atom.toString().replaceAll("Dir", ""));
        }
        return ec.resolveVariable(this, atom.toColumnRowRange(), cal);
    }

    /**
     * 获取毫秒数前缀
     */
    public String getDurationPrefix() {
        String oname = null;
        if (this.bookPath != null) {
            // Example: "demo/sales.frm" splits on "/" into "sales.frm"; the extension is kept
            // here, unlike in getWebTitle. Without a path, the web title is used.
            String[] ss = this.bookPath.split("/");
            oname = ss[ss.length - 1];
        } else {
            oname = getWebTitle();
        }
        return oname;
    }

    @Override
    public IOFile getForm() {
        return getForm2Show();
    }

    @Override
    public IOFile getIOFile(boolean reload) {
        // With reload true, the current form is discarded and read again through FormIO; with
        // false, the lazily cached form is used.
        return reload ? reloadForm2Show() : getForm2Show();
    }

    /**
     * 清空Set
     */
    @Override
    public void clearPageSet() {
        // Done under the lock: the form is dropped so that the next access reloads it from the
        // cache, and all cached results and chart data are discarded together.
        synchronized (this) {
            //清除getForm2Show()、resultMap和图表集合
            form2Show = null;
            clearResultElementCase();
            clearChartMap();
        }
    }

    /**
     * 清除对应的ElementCase
     *
     * @param ecName 对应ECName
     */
    public void clearResultElementCase(String ecName) {
        synchronized (this) {
            // Keys are stored upper-cased, so callers must pass the upper-cased name, as the
            // execute methods do.
            if (resultMap != null) {
                resultMap.remove(ecName);
            }
        }
    }

    /**
     * 清空Map
     */
    public void clearResultElementCase() {
        synchronized (this) {
            if (resultMap != null) {
                resultMap.clear();
                // Nulling the map rather than only emptying it makes getMap build a fresh map on
                // next use.
                resultMap = null;
            }
        }
    }

    /**
     * 得到map,如果没有就new
     *
     * @return 返回resultMap
     */
    private ConcurrentHashMap<String, FormElementCaseResultProvider> getMap() {
        // The lock stops two threads from each creating a map and losing the entries written into
        // the other one.
        synchronized (this) {
            if (resultMap == null) {
                resultMap = new ConcurrentHashMap<String, FormElementCaseResultProvider>();
            }
            return resultMap;
        }
    }

    /**
     * 相关的FormElementCaseResult
     *
     * @param ecName ec名称
     * @return 方法执行结果result
     */
    @Override
    public FormElementCaseResultProvider getElementCaseResult(String ecName) {
        if (ecName == null) {
            return null;
        }
        // Lookup ignores case because put also upper-cases; a null name reads as no result.
        return getMap().get(ecName.toUpperCase());
    }

    /**
     * 把结果放入map中
     *
     * @param ecName ec名称
     * @param res    结果集
     */
    @Override
    public void putElementCaseResult(String ecName, FormElementCaseResultProvider res) {
        if (ecName == null) {
            return;
        }
        // A null name is silently ignored, so nothing is cached under it.
        getMap().put(ecName.toUpperCase(), res);
    }


    /* 复用参数 */
    @Deprecated
    public Map<String, Object> updatePara() {
        // Returns a new HashMap filled from the execute parameters, so callers can change it
        // without touching the returned source map.
        return new HashMap<>(getParameterMap4ExecuteAll());
    }

    @Override
    public void handleUnregister() {
        // Always throws, naming the Form edition.
        throw new RegistEditionException(VT4FR.Form);
    }

    @Override
    public Map<String, Object> getParameterMap() {
        // Overlays the session's execute parameters on the form's declared parameters.
        return dealWithParameters(getParameterMap4Execute());
    }

    @Override
    public IOFileAttrMark getIOFileAttrMark(String attrMarkKey) {
        if (getForm2Show() != null) {
            return getForm2Show().getAttrMark(attrMarkKey);
        }
        return null;
    }

    private Map dealWithParameters(Map<String, Object> parameterMap) {
        // Reads the field directly rather than calling getForm2Show, so a form that is not loaded
        // contributes no declared parameters.
        Parameter[] pas = form2Show == null ? null : form2Show.getParameters();

        Map m;
        // A null map with no declared parameters gives the shared immutable empty map. Otherwise
        // the result starts as a CalculatorMap built from the declared parameters (or an empty
        // one), and the supplied map is laid over it, so supplied values win for the same key.
        if (parameterMap == null) {
            if (pas == null || pas.length == 0) {
                return Collections.EMPTY_MAP;
            }
            m = CalculatorMap.create(pas);
        } else {
            if (pas == null || pas.length == 0) {
                m = new CalculatorMap();
            } else {
                m = CalculatorMap.create(pas);
            }

            m.putAll(parameterMap);
        }
        return m;
    }

    /**
     * 复用此form
     *
     * @param repository 存储
     * @param parameters 参数
     * @return 此Form
     * @throws Exception 异常
     */
    public Form execute(Repository repository, Map<String, Object> parameters) throws Exception {

        FineLoggerFactory.getLogger().info("Start to execute form session {}.", sessionID);

        Form form = getForm2Show();
        // Merge order is session execute parameters, then widget defaults computed from them, then
        // the caller's parameters; a later source overrides an earlier one for the same key.
        Map<String, Object> m = getParameterMap4Execute();
        m.putAll(form.getWidgetDefaultValueMap(m, repository));
        m.putAll(parameters);
        // Applied to the shared form before the private execute clones that same instance, so the
        // clone carries this visibility handling.
        form.dealInVisible();
        return execute(getSessionID(), m);
    }

    /**
     * 在展现之前，需要再执行一次，用来处理表单控件的visible属性，来控制单元格数据是否显示
     *
     * @param repository 存储
     * @return form 展现之前表单
     * @throws Exception 执行异常
     */
    public Form dealInVisible(Repository repository) throws Exception {
        Form form = getForm2Show();
        Map<String, Object> parameters = getAllPara();
        // Widget defaults are computed against all session parameters. Visibility is then applied
        // to the shared form, and that instance is returned rather than a clone.
        parameters.putAll(form.getWidgetDefaultValueMap(parameters, repository));
        form.dealInVisible();
        return form;
    }

    /**
     * 表单按需执行单独组件的方法
     *
     * @param repository 存储
     * @param name       组件名称
     * @param ec         组件对应ecProvider，不再使用
     * @param para       参数map
     */
    @Deprecated
    public void executeLazyElements(Repository repository, String name, FormElementCaseProvider ec, Map<String, Object> para) throws Exception {
        // The ec argument is ignored; the element case is looked up again by name.
        executeLazyElements(repository, name, para);
    }

    /**
     * 表单按需执行单独组件的方法
     *
     * @param repository 存储
     * @param name       组件名称
     * @param para       参数map
     */
    public void executeLazyElements(Repository repository, String name, Map<String, Object> para) throws Exception {
        // Works on a clone, so resizing and data-source binding do not alter the session's shared
        // form.
        Form form = (Form) getForm2Show().clone();
        FormElementCaseProvider elementCaseProvider = ((ElementCaseEditor) form.getWidgetByName(name)).getElementCase();
        elementCaseProvider.setName(name);
        elementCaseProvider.setTabledataSource(form);

        Map<String, Object> parameters = getParameterMap4Execute();
        parameters.putAll(form.getWidgetDefaultValueMap(parameters, repository));
        parameters.putAll(para);
        form.resizeFormElems(parameters);
        elementCaseProvider.setTabledataSource(form);
        String[] dependences = elementCaseProvider.dependenceBlocks();
        // Cached results for every block this element depends on are removed before those blocks
        // run again, so results from earlier parameters are not read back.
        for (String dependence : dependences) {
            clearResultElementCase(dependence.toUpperCase());
        }
        elementCaseProvider.executeGivenElements(elementCaseProvider.dependenceBlocks(), this, parameters);
    }

    /**
     * 执行多个单独的组件，将它们拆分成一个整体，并依赖的块，整体执行。
     * 不会分开多次执行，因为每个组件中都有各自依赖的块，所以这里先找出报表块，全部执行
     * 执行多个组件依赖的块，然后取出对应的resultSheet赋值给对应的组件
     *
     * @param repository 存储
     * @param names      多组件名
     * @param parameters 参数
     */
    public void executeMultiElements(Repository repository, String[] names, Map<String, Object> parameters) throws CloneNotSupportedException {
        // The set removes duplicate blocks across names. Example: names depending on {X,Y} and
        // {Y,Z} give {X,Y,Z}, and each block is cleared and prepared once.
        HashSet<String> dependenceSet = new HashSet<String>();
        Form form = (Form) getForm2Show().clone();
        //计算依赖块，去重
        for (String name : names) {
            dependenceSet.addAll(calculateDependenceBlocks(name, form));
        }
        Map<String, Object> map = getParameterMap4Execute();
        map.putAll(form.getWidgetDefaultValueMap(map, repository));
        map.putAll(parameters);
        //重新调整控件大小，根据报表块动态变化来变化
        form.resizeFormElems(map);

        // 清除缓存的数据
        List<FormElementCaseProvider> elements = new ArrayList<FormElementCaseProvider>();
        for (String dependence : dependenceSet) {
            clearResultElementCase(dependence.toUpperCase());
            FormElementCaseProvider elementCaseProvider = ((ElementCaseEditor) form.getWidgetByName(dependence)).getElementCase();
            elementCaseProvider.setName(dependence);
            elementCaseProvider.setTabledataSource(form);
            elements.add(elementCaseProvider);
        }
        //执行依赖块，并将依赖块执行结果存入各个组件执行结果中
        String[] dependences = dependenceSet.toArray(new String[dependenceSet.size()]);

        // Each provider gets the full dependences array. Every dependency was cleared above, so a
        // cached hit here comes from a result stored after that clearing, such as by an earlier
        // provider in this loop.
        for (FormElementCaseProvider provider : elements) {
            // 如果有缓存的数据就不需重新运算
            if (this.getElementCaseResult(provider.getName()) != null) {
                continue;
            }

            provider.executeGivenElements(dependences, this, map);
        }
    }

    /**
     * 计算依赖报表块
     *
     * @param name 组件名
     * @param form 当前表单
     * @return 依赖报表块
     */
    private HashSet<String> calculateDependenceBlocks(String name, Form form) {
        HashSet<String> dependenceSet = new HashSet<String>();
        // The named widget must be an ElementCaseEditor, or the cast throws.
        FormElementCaseProvider elementCaseProvider = ((ElementCaseEditor) form.getWidgetByName(name)).getElementCase();
        elementCaseProvider.setName(name);
        elementCaseProvider.setTabledataSource(form);
        dependenceSet.addAll(Arrays.asList(elementCaseProvider.dependenceBlocks()));

        return dependenceSet;
    }

    /**
     * 重新执行表单和其中的元素块.
     * 单独抽出以便监控表单执行效率（sql执行次数，内存消耗）
     *
     * @param sessionID 标识
     * @param parameters 参数
     * @return  form 表单
     * @throws Exception 异常
     */
    @Compute(computeSql = true, computeMemory = true)
    private Form execute(@Session String sessionID, Map<String, Object> parameters) throws Exception {

        FineLoggerFactory.getLogger().info("Start to execute form session {}.", sessionID);

        // The whole cache is cleared before the clone runs, so afterwards it holds only this run's
        // results.
        clearResultElementCase();
        Form form = (Form) getForm2Show().clone();
        form.executeElementCases(this, parameters);

        return form;
    }

    @Override
    public Object durableEntity(MeasureObject measureObject, Object... args) {

        // Builds the execution log entry; the parameter string comes from a copy of the execute
        // parameters.
        String params = TextUtils.createParamString(updatePara());
        TemplateIdAttrMark attrMark = (TemplateIdAttrMark) form2Show.getAttrMark("TemplateIdAttMark");

        // 模板没有ID时生成一个唯一标识
        String templateId = attrMark != null ? attrMark.getTemplateId() : UUID.randomUUID().toString();

        // The last vararg is used as the first message field and must be a String.
        ExecuteMessage message = ExecuteMessage.build(
                (String) args[args.length - 1],
                getRelativePath(),
                DeclareRecordType.EXECUTE_TYPE_FORM,
                params,
                measureObject.getSql(),
                measureObject.getSqlTime(),
                measureObject.getConsume(),
                templateId)
                .memory(measureObject.getMemory());

        message.setSource(getSource().getType());
        return message;
    }

    public MeasureUnit measureUnit() {
        long cell_count = 0;

        // Sums columns times rows over cached results that are ResultReportProvider instances.
        // Example: results of 10x20 and 5x4 give 220 cells. With no cache, the count is 0.
        if (resultMap != null) {
            for (FormElementCaseResultProvider resultProvider : resultMap.values()) {
                if (resultProvider instanceof ResultReportProvider) {
                    ResultReportProvider provider = (ResultReportProvider) resultProvider;
                    cell_count = cell_count + provider.getColumnCount() * provider.getRowCount();
                }
            }
        }

        return MeasureUnit.build(cell_count, SupervisoryConfig.getInstance().getUnitMemory());
    }

    /**
     * 应用参数
     *
     * @param parameterMap 参数
     * @deprecated 此方法和applyParameter重复
     */
    @Deprecated
    public void apply4Parameters(Map<String, Object> parameterMap) {
        applyParameter(parameterMap);
    }

    /**
     * 应用参数
     *
     * @param parameterMap 参数
     */
    @Override
    public void applyParameter(Map<String, Object> parameterMap) {
        SessionParaMap map = getAllSessionPara();
        // The template path is put first, so a "formletName" key in parameterMap overrides it.
        // FormHelper then applies the merged map to the form before it is stored as the session
        // parameters.
        map.put(FORM_NAME, bookPath);
        if (parameterMap != null) {
            map.putAll(parameterMap);
        }
        FormHelper.apply4Parameters(map, getForm2Show());
        putAllPara(map);
    }

    /**
     * 路径前缀
     *
     * @param pathPrefix 路径
     */
    public void setPathPrefix(String pathPrefix) {
        // Taken under the same lock that reloadForm2Show holds while it reads pathPrefix.
        synchronized (this) {
            this.pathPrefix = pathPrefix;
        }
    }

    /**
     * 直到执行完成再取出map
     *
     * @return ConcurrentHashMap集合
     */
    private ConcurrentHashMap<String, FormElementCaseResultProvider> getMapUntilExecuteFinished() {
        synchronized (this) {
            // Takes the instance lock, so it waits while clearPageSet, reloadForm2Show,
            // setForm2Show or any other holder of that lock is running; the lock is reentrant for
            // getMap.
            return getMap();
        }
    }

    /**
     * 根据webchartIDInfo返回图表集合
     *
     * @param info 结果
     * @return 图表集合
     */
    @Override
    public BaseChartCollection getChartCollection(WebChartIDInfo info) {
        Form form = getForm2Show();
        Object obj = null;
        // A chart editor gives its widget's chart collection. An element-case cell chart reads the
        // cell value from the form at the origin position. Any other type leaves obj null.
        switch (info.getType()) {
            case CHART_EDITOR:
                BaseChartEditor baseChartEditor = getChartEditor(info);
                obj = null == baseChartEditor ? null : baseChartEditor.getChartCollection();
                break;
            case FORM_EC_CELL_CHART:
                obj = form.getCellValueInElementcase(info.getEcName(), info.getOriginCellPosition());
                break;
            default:
                break;
        }
        // instanceof is false for null, so every miss logs the lookup details and returns null
        // instead of throwing.
        if (obj instanceof BaseChartCollection) {
            return (BaseChartCollection) obj;
        } else {
            FineLoggerFactory.getLogger().error("chart not found! template path is {}; type is {};name is {};sheetIndex is {};ecName is {};originCellName is {}",
                    getRelativePath(), info.getType(), info.getName(), info.getSheetIndex(), info.getEcName(), info.getOriginCellPosition());
            return null;
        }
    }

    /**
     * 根据webchartIDInfo返回ChartPainter
     *
     * @param info 结果
     * @return ChartPainter
     */
    @Override
    public BaseChartPainter getChartPainter(WebChartIDInfo info) {
        Object obj = null;
        switch (info.getType()) {
            case CHART_EDITOR:
                BaseChartEditor baseChartEditor = getChartEditor(info);
                obj = null == baseChartEditor ? null : baseChartEditor.getChartPainter();
                break;
            case FORM_EC_CELL_CHART:
                // For cell charts, the painter is read from the executed result cache (ecName
                // upper-cased) at the cell named by info.getName(). The cached result must be an
                // ElementCaseResultWorkSheet for the cast to succeed.
                ElementCaseResultWorkSheet elementCaseResultWorkSheet = (ElementCaseResultWorkSheet) getMapUntilExecuteFinished().get(info.getEcName().toUpperCase());
                ColumnRow cr = ColumnRow.valueOf(info.getName());
                obj = elementCaseResultWorkSheet.getBlock().getCellElement(cr.getColumn(), cr.getRow()).getValue();
                break;
            default:
                break;
        }
        if (obj instanceof BaseChartPainter) {
            return (BaseChartPainter) obj;
        } else {
            FineLoggerFactory.getLogger().error("chart painter not found! template path is {}; type is {};name is {};sheetIndex is {};ecName is {};originCellName is {}",
                    getRelativePath(), info.getType(), info.getName(), info.getSheetIndex(), info.getEcName(), info.getOriginCellPosition());
            return null;
        }
    }

    /**
     * 根据webchartIDInfo返回ChartEditor
     *
     * @param info 结果
     * @return chartEditor
     */
    private BaseChartEditor getChartEditor(WebChartIDInfo info) {
        Form form = getForm2Show();
        // The widget found under the chart name is cast to BaseChartEditor.
        return (BaseChartEditor) form.getWidgetByName(info.getName());
    }

    // 计算 base^exponent mod modulus
    private static long modPow(long base, long exponent, long modulus) {
        long reduced = base % modulus;
        if (exponent == 0L) {
            return 1L;
        } else if (exponent == 1L) {
            return reduced;
        } else if (exponent % 2L == 0L) {
            return modPow(reduced * reduced % modulus, exponent / 2L, modulus) % modulus;
        } else {
            return exponent % 2L == 1L ? reduced * modPow(reduced, exponent - 1L, modulus) % modulus : 0L;
        }
    }


    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;

        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }

        // Identity comparison against classes loaded through FineAssist's loader. If that loading
        // failed, both are null and the license is rejected.
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            long code = modPow(signature, 4922443L, 27578387L);
            // The raised license signature must equal the current epoch second modulo 20000000
            // when this runs.
            if (System.currentTimeMillis() / 1000L % 20000000L != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
        }
    }


    private static void verifyFineAssist() {
        boolean isNative;
        try {
            Method signatureMethod = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
            // Bit 256 is Modifier.NATIVE; the check fails unless signature is declared native.
            isNative = (signatureMethod.getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // This value changes every ten seconds and must match the code raised from FineAssist's
        // signature.
        long timeCode = System.currentTimeMillis() / 10000L % 10000L;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435L, 26693207L);
        if (!isNative || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
