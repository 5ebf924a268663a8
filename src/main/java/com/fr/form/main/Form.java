/*
 * Holds a form template: a tree of widgets under one root layout, the parameters, and a flag for
 * fitting the page to the browser. `traversalWidget` is the shared depth-first walk. Name lookup,
 * element-case gathering, default-value computing and element-case execution all run through it,
 * each with its own gather callback. `readXML` and `writeXML` persist the flag, the named table
 * data, the layout and the attribute marks. `clone` gives the copy its own layout tree and
 * parameter array.
 */
package com.fr.form.main;

import com.fr.base.BaseFormula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.base.io.BaseBook;
import com.fr.base.iofile.attr.TemplateIdAttrMark;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormProvider;
import com.fr.form.ui.DataControl;
import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetXmlUtils;
import com.fr.form.ui.container.WFitLayout;
import com.fr.form.ui.container.WLayout;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.WidgetSessionIDInfor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 表单模板(.frm): 主体布局里的控件, 报表块, 数据集和参数.
 */
public class Form extends BaseBook implements FormProvider {

    /**
     * Root element name used by `writeXML`; `toString` also uses it as its prefix.
     */
    public static final String XML_TAG = "Form";

    /**
     * Starts as an empty fit layout, so traversal and JSON output work before any XML is read.
     * `readXML` replaces it only when the Layout element yields a `WLayout`.
     */
    private WLayout container = new WFitLayout();
    /**
     * Never null: the setter maps null to an empty array, and `clone` copies this array.
     */
    private Parameter[] parameters = new Parameter[0];
    /**
     * True by default, and also true when the attribute is missing on read. It is written as an
     * XML attribute and added to the web JSON config.
     */
    private boolean fitInBrowser = true;

    /**
     * 遍历控件及其容器中的所有控件, 只处理给定类型的控件(不给类型时处理全部)
     */
    public static void traversalWidget(Widget widget, WidgetGather gather, Class... types) {
        // A null widget ends that branch of the walk and calls nothing.
        if (widget == null) {
            return;
        }
        // The type filter only decides which widgets reach `dealWith`. Layouts that fail the
        // filter are still descended into, so element cases nested in other layouts are still
        // found.
        if (types == null || types.length == 0 || widget.acceptType(types)) {
            gather.dealWith(widget);
        }
        if (widget instanceof WLayout) {
            WLayout layout = (WLayout) widget;
            for (int i = 0; i < layout.getWidgetCount(); i++) {
                Widget child = layout.getWidget(i);
                // An invisible child layout is skipped with its whole subtree unless the gather
                // asks for all cards. An invisible plain widget is still visited.
                if (!gather.dealWithAllCards() && !child.isVisible() && child instanceof WLayout) {
                    continue;
                }
                // Recursion follows child index order, so a layout is handled before its children,
                // depth first.
                traversalWidget(child, gather, types);
            }
        }
    }

    /**
     * 遍历表单中的全部控件
     */
    public static void traversalFormWidget(Widget widget, WidgetGather gather) {
        traversalWidget(widget, gather);
    }

    public WLayout getContainer() {
        return container;
    }

    public void setContainer(WLayout container) {
        this.container = container;
    }

    public boolean isFitInBrowser() {
        return fitInBrowser;
    }

    public void setFitInBrowser(boolean fitInBrowser) {
        this.fitInBrowser = fitInBrowser;
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    public void setParameters(Parameter[] parameters) {
        // Null becomes an empty array, so neither `getParameters` nor `clone` ever sees null.
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    public String getTemplateID() {
        // The ID lives in an attribute mark; without the mark the result is null.
        TemplateIdAttrMark mark = getAttrMark(TemplateIdAttrMark.XML_TAG);
        return mark == null ? null : mark.getTemplateId();
    }

    /**
     * 按名字找控件, 不区分大小写
     */
    public Widget getWidgetByName(String name) {
        // A one-slot array lets the anonymous gather store its match, since a captured local must
        // be effectively final.
        final Widget[] found = new Widget[1];
        if (name == null) {
            return null;
        }
        final String target = name;
        traversalWidget(container, new WidgetGatherAdapter() {
            @Override
            public void dealWith(Widget widget) {
                // The null check keeps the first match in depth-first order. A later widget with
                // the same name, compared ignoring case, is ignored, though the walk still visits
                // the whole tree.
                if (found[0] == null && widget.getWidgetName() != null && widget.getWidgetName().equalsIgnoreCase(target)) {
                    found[0] = widget;
                }
            }

            @Override
            public boolean dealWithAllCards() {
                // Returning true makes widgets inside hidden layouts findable too.
                return true;
            }
        });
        return found[0];
    }

    /**
     * 控件所在布局中的那个控件(布局中放的就是控件本身)
     */
    public Widget getWidgetWithBound(String name) {
        // Returns the widget itself, exactly as `getWidgetByName` does.
        return getWidgetByName(name);
    }

    @Override
    public List<ElementCaseEditorProvider> getElementCases() {
        final List<ElementCaseEditorProvider> list = new ArrayList<ElementCaseEditorProvider>();
        traversalWidget(container, new WidgetGatherAdapter() {
            @Override
            public void dealWith(Widget widget) {
                // The cast relies on the `ElementCaseEditorProvider` type filter passed to the
                // walk below.
                list.add((ElementCaseEditorProvider) widget);
            }

            @Override
            public boolean dealWithAllCards() {
                // Element cases inside hidden layouts are included.
                return true;
            }
        }, ElementCaseEditorProvider.class);
        return list;
    }

    @Override
    public Map<String, Object> getWidgetDefaultValueMap() {
        // With an empty parameter map and no request, each value comes only from the widget's own
        // setting.
        return getWidgetDefaultValueMap(new HashMap<String, Object>(), null);
    }

    /**
     * 计算各数据控件的初始值, 已有的参数值优先
     *
     * @param parameters 已有的参数
     * @param repository 网页端请求, 可以为null
     * @return 控件名(大写) -> 值
     */
    public Map<String, Object> getWidgetDefaultValueMap(Map<String, Object> parameters, Repository repository) {
        final Map<String, Object> result = new HashMap<String, Object>();
        // The calculator gets this form as its table data source, so formulas can reach the form's
        // data sets. Any given parameters are pushed as a namespace that formulas can read.
        final Calculator cal = Calculator.createCalculator();
        cal.setAttribute(com.fr.data.TableDataSource.KEY, this);
        if (parameters != null) {
            cal.pushNameSpace(ParameterMapNameSpace.create(parameters));
        }
        traversalWidget(container, new WidgetGatherAdapter() {
            @Override
            public void dealWith(Widget widget) {
                String name = widget.getWidgetName();
                // Unnamed widgets, non-data widgets and widgets with no value setting are skipped.
                // These are left out of the map rather than stored as null.
                if (!(widget instanceof DataControl) || name == null) {
                    return;
                }
                DataControl control = (DataControl) widget;
                if (control.getWidgetValue() == null) {
                    return;
                }
                // The current widget's name is set before each evaluation, so the formula is
                // calculated with that name available.
                cal.setAttribute(Widget.NAME, name);
                Object value = control.getWidgetValue().executeResult(cal);
                // Keys are upper-cased, so "city" is stored as "CITY". A later widget whose name
                // differs only in case overwrites the earlier value. Formula results are unwrapped
                // to their computed value.
                result.put(name.toUpperCase(), value instanceof BaseFormula ? ((BaseFormula) value).getResult() : value);
            }
        });
        return result;
    }

    /**
     * 去掉不显示的控件, 它们不参与输出
     */
    public void dealInVisible() {
        // This changes the form itself: hidden widgets are removed from their layouts.
        removeInvisible(container);
    }

    private static void removeInvisible(WLayout layout) {
        // Walking backward keeps the indexes of unvisited children stable after a removal. With
        // three children, removing index 2 leaves indexes 0 and 1 unchanged; a forward walk would
        // skip the child after each removal.
        for (int i = layout.getWidgetCount() - 1; i >= 0; i--) {
            Widget child = layout.getWidget(i);
            // An invisible child goes with its whole subtree; only visible layouts are searched
            // further.
            if (!child.isVisible()) {
                layout.removeWidget(child);
            } else if (child instanceof WLayout) {
                removeInvisible((WLayout) child);
            }
        }
    }

    /**
     * 为按参数(纸张宽高等)计算准备报表块: 每个报表块取控件的名字, 以本表单为数据来源; 参数在这里不用
     */
    public void resizeFormElems(Map parameters) {
        for (ElementCaseEditorProvider provider : getElementCases()) {
            FormElementCaseProvider elementCase = provider.getElementCase();
            if (elementCase != null) {
                // Giving each element case its widget's name and this form as data source prepares
                // it for later calculation. Hidden element cases are included too.
                elementCase.setName(provider.getWidgetName());
                elementCase.setTabledataSource(this);
            }
        }
    }

    /**
     * 计算全部报表块
     */
    public void executeElementCases(WidgetSessionIDInfor sessionIDInfor, Map<String, Object> parameters) {
        for (ElementCaseEditorProvider provider : getElementCases()) {
            FormElementCaseProvider elementCase = provider.getElementCase();
            if (elementCase != null) {
                elementCase.setName(provider.getWidgetName());
                elementCase.setTabledataSource(this);
                // Name and data source are set first, so `executeAll` runs against this form's
                // data sets.
                elementCase.executeAll(sessionIDInfor, parameters);
            }
        }
    }

    /**
     * 报表块中某个格子的值
     *
     * @param ecName   报表块名
     * @param cellName 格子坐标, 如B3
     */
    public Object getCellValueInElementcase(String ecName, String cellName) {
        Widget widget = getWidgetByName(ecName);
        // Returns null when the name matches nothing, matches a widget that is not an element
        // case, or the element case is empty.
        if (!(widget instanceof ElementCaseEditorProvider) || ((ElementCaseEditorProvider) widget).getElementCase() == null) {
            return null;
        }
        ColumnRow cr = ColumnRow.valueOf(cellName);
        // A cell name that cannot be parsed, giving null or the ERROR value, yields null instead
        // of a lookup.
        if (cr == null || cr == ColumnRow.ERROR) {
            return null;
        }
        return ((ElementCaseEditorProvider) widget).getElementCase().getCellElementValue(cr.getColumn(), cr.getRow());
    }

    /**
     * 网页端表单内容的配置
     */
    public JSONObject createContentJSONConfig(Repository repository, Calculator cal) throws JSONException {
        // The layout builds the JSON for the whole widget tree, and the flag is added beside it.
        JSONObject jo = container.createJSONConfig(repository, cal, null);
        jo.put("fitInBrowser", fitInBrowser);
        return jo;
    }

    public void readStream(InputStream in) throws Exception {
        // The XML reader calls `readXML` for the root element's attributes and then for each child
        // element.
        XMLTools.readInputStreamXML(this, in);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Attribute callback: only `fitInBrowser` is taken from the root element.
            this.fitInBrowser = reader.getAttrAsBoolean("fitInBrowser", true);
            return;
        }
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Layout".equals(tagName)) {
            Widget widget = WidgetXmlUtils.readWidget(reader);
            // A Layout element that does not read as a `WLayout` leaves the current container in
            // place.
            if (widget instanceof WLayout) {
                this.container = (WLayout) widget;
            }
        } else if ("TableData".equals(tagName)) {
            String name = reader.getAttrAsString("name", null);
            Object tableData = GeneralXMLTools.readXMLable(reader);
            // Table data with no name, or that does not read as `TableData`, is dropped.
            if (name != null && tableData instanceof TableData) {
                putTableData(name, (TableData) tableData);
            }
        } else if (!readAttrMark(reader)) {
            FineLoggerFactory.getLogger().debug("Form: tag " + tagName + " skipped");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Order written: the flag attribute, each named table data, the layout, then the attribute
        // marks. These match the cases `readXML` handles.
        writer.startTAG(XML_TAG).attr("fitInBrowser", fitInBrowser);
        for (Iterator names = getTableDataNameIterator(); names.hasNext(); ) {
            String name = (String) names.next();
            TableData tableData = getTableData(name);
            // The class attribute lets the reader rebuild the right `TableData` type.
            writer.startTAG("TableData").attr("name", name).classAttr(tableData.getClass());
            tableData.writeXML(writer);
            writer.end();
        }
        writer.startTAG("Layout").classAttr(container.getClass());
        container.writeXML(writer);
        writer.end();
        writeAttrMarks(writer);
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // `super.clone` copies fields shallowly, so the container and the parameter array are
        // replaced. Edits to the copy's layout then do not reach the original.
        Form cloned = (Form) super.clone();
        cloned.container = (WLayout) container.clone();
        cloned.parameters = parameters.clone();
        return cloned;
    }

    @Override
    public String toString() {
        // Gives "Form" without a template ID, or "Form[id]" with one.
        return StringUtils.isEmpty(getTemplateID()) ? XML_TAG : XML_TAG + "[" + getTemplateID() + "]";
    }
}
