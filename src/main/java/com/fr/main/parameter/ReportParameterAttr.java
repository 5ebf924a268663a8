/*
 * Holds a template's declared parameters and the settings for its parameter panel, and reads and
 * writes them as one ReportParameterAttr element. readXML takes the panel settings from the root
 * element's attributes, then the parameters, the panel UI and the background from its child
 * elements. The attribute names and defaults used in reading match those used in writing and the
 * fields' initial values. clone copies the parameter array only.
 */
package com.fr.main.parameter;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.Background;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The parameters of a template and how its parameter panel shows: in a window or on top, where,
 * aligned how, with which title and background, and whether the report waits for the query.
 */
public class ReportParameterAttr implements XMLable {

    /**
     * This is never null. It starts empty, setParameters turns null into an empty array, and
     * readXML and clone both assign built arrays, so callers such as WorkBookHelper can loop over
     * it without a check.
     */
    private Parameter[] parameters = new Parameter[0];
    private ParameterUI parameterUI;
    /**
     * The initial values here (true, 1, 0, true, true) are the same defaults readXML uses when an
     * attribute is missing.
     */
    private boolean showWindow = true;
    private int windowPosition = 1;
    private int align = 0;
    private String parameterWindowTitle;
    private boolean delayPlaying = true;
    private boolean useParamsTemplate = true;
    private Background background;

    public Parameter[] getParameters() {
        return parameters;
    }

    public void setParameters(Parameter[] parameters) {
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    public ParameterUI getParameterUI() {
        return parameterUI;
    }

    public void setParameterUI(ParameterUI parameterUI) {
        this.parameterUI = parameterUI;
    }

    public boolean isShowWindow() {
        return showWindow;
    }

    public void setShowWindow(boolean showWindow) {
        this.showWindow = showWindow;
    }

    public int getWindowPosition() {
        return windowPosition;
    }

    public void setWindowPosition(int windowPosition) {
        this.windowPosition = windowPosition;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public String getParameterWindowTitle() {
        return parameterWindowTitle;
    }

    public void setParameterWindowTitle(String parameterWindowTitle) {
        this.parameterWindowTitle = parameterWindowTitle;
    }

    public boolean isDelayPlaying() {
        return delayPlaying;
    }

    public void setDelayPlaying(boolean delayPlaying) {
        this.delayPlaying = delayPlaying;
    }

    public boolean isUseParamsTemplate() {
        return useParamsTemplate;
    }

    public void setUseParamsTemplate(boolean useParamsTemplate) {
        this.useParamsTemplate = useParamsTemplate;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            // A missing attribute falls back to the field's initial value, so an element with no
            // attributes gives the same settings as a new object.
            showWindow = reader.getAttrAsBoolean("showWindow", true);
            windowPosition = reader.getAttrAsInt("position", 1);
            align = reader.getAttrAsInt("align", 0);
            delayPlaying = reader.getAttrAsBoolean("delayPlaying", true);
            useParamsTemplate = reader.getAttrAsBoolean("useParamsTemplate", true);
            parameterWindowTitle = reader.getAttrAsString("title", null);
            return;
        }
        String tag = reader.getTagName();
        if ("Parameters".equals(tag)) {
            // Entries that are not already Parameter are rebuilt from their name and value. For
            // example, a provider named "area" with value "north" becomes new Parameter("area",
            // "north").
            ParameterProvider[] ps = StableXMLUtils.readParameters(reader);
            Parameter[] list = new Parameter[ps.length];
            for (int i = 0; i < ps.length; i++) {
                list[i] = ps[i] instanceof Parameter ? (Parameter) ps[i] : new Parameter(ps[i].getName(), ps[i].getValue());
            }
            // The whole array is replaced, not appended to.
            parameters = list;
        } else if ("ParameterUI".equals(tag)) {
            Object ui = GeneralXMLTools.readXMLable(reader);
            // A result that is not a ParameterUI leaves the previous UI in place.
            if (ui instanceof ParameterUI) {
                parameterUI = (ParameterUI) ui;
            }
        } else if ("Background".equals(tag)) {
            background = BaseXMLUtils.readBackground(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The attribute names match readXML: "position" holds windowPosition and "title" holds
        // parameterWindowTitle.
        writer.startTAG("ReportParameterAttr").attr("showWindow", showWindow).attr("position", windowPosition)
                .attr("align", align).attr("delayPlaying", delayPlaying).attr("useParamsTemplate", useParamsTemplate);
        // A null title is left out, and readXML then reads it back as null.
        if (parameterWindowTitle != null) {
            writer.attr("title", parameterWindowTitle);
        }
        StableXMLUtils.writeParameters(writer, parameters);
        // instanceof is false for null, so a missing UI writes no element.
        if (parameterUI instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) parameterUI, "ParameterUI");
        }
        BaseXMLUtils.writeBackground(writer, background);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportParameterAttr c = (ReportParameterAttr) super.clone();
        // Only the array is new. The Parameter objects, parameterUI and background stay shared
        // with the original, since Object.clone copies fields shallowly.
        c.parameters = parameters.clone();
        return c;
    }
}
