/*
 * Turns a list of transition names and the configured parameters into a client-side
 * FR.activeBranches call, and stores the names in XML as one comma-joined Content element.
 * actionJS joins three generated pieces: an optional container variable declaration, a JSON array
 * of the names, and a JSON string of the evaluated parameters. The names array is the only state
 * this class adds. setContent and getContent convert it to and from the comma form that readXML
 * and writeXML use, and clone copies it so that copies do not share one array.
 */
package com.fr.js;

import com.fr.base.BaseFormula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.js.WidgetName;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于实现流程两级链接跳转.
 */
public class ProcessJSImpl extends AbstractJavaScript {

    /**
     * Null until it is set or read from XML; a null array gives a name count of zero and no
     * Content element on write.
     */
    private String[] transitionNames;
    private static final String SEPRATOR = ",";

    /**
     * 设置流程跳转的节点名称数组.
     *
     * @param transNames 名称数组.
     */
    public void setTransitionNames(String[] transNames) {
        this.transitionNames = transNames;
    }

    /**
     * 返回流程跳转的节点名称数组.
     *
     * @return 节点名称数组.
     */
    public String[] getTransitionNames() {
        return this.transitionNames;
    }

    public int getNamesLength() {
        return this.transitionNames == null ? 0 : this.transitionNames.length;
    }

    /**
     * Indexes the array directly, so the array must be non-null and idx must lie between 0 and
     * getNamesLength() - 1.
     */
    public String getTransitionName(int idx) {
        return this.transitionNames[idx];
    }

    @Override
    protected String actionJS(Repository repository) {
        String names = generateNames();
        String variables = generateVariables();
        // generateVariables yields text only when at least one parameter exists, so the comma
        // before the parameter JSON appears exactly when parameters follow the names; with names a
        // and b and no parameters the result is FR.activeBranches(["a","b"]);
        return new StringBuffer().append(generateVariables())
                .append("FR.activeBranches(").append(names)
                .append(StringUtils.isNotBlank(variables) ? "," : "")
                .append(generateParameters())
                .append(");").toString();
    }

    private String generateVariables() {
        // The declared container takes this.options.form, falling back to this.options.write, when
        // the script runs in the browser; no declaration is emitted when there are no parameters.
        return (getParameters().length < 1) ? StringUtils.EMPTY : "var container=null;if(this.options){container=this.options.form?this.options.form:this.options.write}";
    }

    private String generateNames() {
        if (this.transitionNames == null) {
            return null;
        }

        JSONArray jo = null;
        try {
            // On a JSON failure the error is logged and an empty array is used, so the call still
            // receives an array literal.
            jo = new JSONArray(this.transitionNames);
        } catch (JSONException e) {
            jo = new JSONArray();
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return jo.toString();
    }

    /**
     * 获取参数JSON字符串.
     */
    private String generateParameters() {

        List<Parameter> list = new ArrayList<Parameter>();
        ParameterProvider[] parameters = getParameters();
        Parameter temp = null;
        Calculator c = Calculator.createCalculator();
        // Pushing the inherited paraMap as a name space lets formula parameters resolve names from
        // it; an empty map adds nothing.
        if (!paraMap.isEmpty()) {
            c.pushNameSpace(ParameterMapNameSpace.create(paraMap));
        }
        int length = parameters.length;
        for (int i = 0; i < length; i++) {
            temp = new Parameter();
            temp.setName(parameters[i].getName());
            Object value = parameters[i].getValue();
            // Formulas are evaluated on the server here; if evaluation fails the error is logged
            // and the parameter is still added, with its name but without a value being set.
            if (value instanceof BaseFormula) {
                try {
                    value = ((BaseFormula) value).evalValue(c);
                    temp.setValue(value);
                } catch (UtilEvalError e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            } else if (value instanceof WidgetName) {
                // Widget references are not resolved here but sent as the text
                // eval(_g().<formula>) for the client to evaluate.
                temp.setValue("eval(_g()." + ((WidgetName) value).toFormula() + ")");
            } else {
                temp.setValue(value);
            }
            list.add(temp);
        }
        if (list.size() < 1) {
            return StringUtils.EMPTY;
        }
        try {
            return Parameter.parameters2JSONString(list.toArray(new Parameter[list.size()])).toString();
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 设置转移节点的名称.
     */
    private void setContent(String content) {
        if (StringUtils.isNotBlank(content)) {
            // String.split drops trailing empty pieces, so "a,b," gives ["a","b"], and a name that
            // itself contains a comma is read back as two names. Blank content leaves the current
            // names untouched.
            this.transitionNames = content.split(SEPRATOR);
        }
    }

    /**
     * 获取转移节点的名称Content.
     */
    private String getContent() {
        if (this.transitionNames != null) {
            StringBuffer sb = new StringBuffer();
            int length = this.transitionNames.length;
            // Joins with commas and no trailing separator, so ["a","b"] becomes "a,b"; an empty
            // array gives an empty string.
            for (int i = 0; i < length; i++) {
                sb.append(this.transitionNames[i]);
                if (i != length - 1) {
                    sb.append(SEPRATOR);
                }
            }
            return sb.toString();
        }

        return null;
    }

    /**
     * 从xml文件中读取
     *
     * @param reader xml读取流
     *
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String content = null;
            String tagName = reader.getTagName();
            if (tagName.equals("Content")) {
                if ((content = reader.getElementValue()) != null) {
                    setContent(content);
                }
            }
        }
    }

    /**
     * 写xml代码.
     *
     * @param writer 写对象
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // An empty or null result writes no Content element, so reading that XML back leaves the
        // names as they were.
        if (StringUtils.isNotEmpty(getContent())) {
            writer.startTAG("Content").
                    textNode(getContent()).end();
        }
    }

    /**
     * 判断bc是否相等
     *
     * @param ob 比较的对象
     * @return 两个对象是否相等
     */
    public boolean equals(Object ob) {
        if (this == ob) {
            return true;
        }
        if (ob instanceof ProcessJSImpl) {
            if (super.equals(ob)) {
                ProcessJSImpl proce = (ProcessJSImpl) ob;
                return ComparatorUtils.equals(this.transitionNames, proce.transitionNames);
            }
        }
        return false;
    }

    /**
     * clone.
     */
    public Object clone() throws CloneNotSupportedException {
        ProcessJSImpl process = (ProcessJSImpl) super.clone();
        if (this.transitionNames != null) {
            // A fresh array of the same length is filled element by element, so changing a name on
            // the clone leaves the original's array unchanged.
            String[] tempName = new String[this.getNamesLength()];
            int length = this.getNamesLength();
            for (int i = 0; i < length; i++) {
                tempName[i] = this.getTransitionName(i);
            }
            process.transitionNames = tempName;
        }
        return process;
    }

}
