/*
 * Pairs one ToolBar with a position string and carries them into XML, into JSON for the browser,
 * and through cloning. Two factories build the stock preview bar and the stock fill-in bar by
 * adding button widgets in a fixed order. readXML is called for the attribute pass, which sets the
 * position, and for child nodes, where a ToolBar element replaces the bar. writeXML writes a
 * ToolBarManager tag with a nested ToolBar tag.
 */
package com.fr.report.web;

import com.fr.form.ui.ToolBar;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.web.button.Email;
import com.fr.report.web.button.Export;
import com.fr.report.web.button.Print;
import com.fr.report.web.button.page.First;
import com.fr.report.web.button.page.Last;
import com.fr.report.web.button.page.Next;
import com.fr.report.web.button.page.PageNavi;
import com.fr.report.web.button.page.Previous;
import com.fr.report.web.button.write.ImportExcelData;
import com.fr.report.web.button.write.Submit;
import com.fr.report.web.button.write.Verify;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * One toolbar of a report's web page and where it sits (top or bottom).
 */
public class ToolBarManager implements XMLable, Serializable {

    public static final String XML_TAG = "ToolBarManager";
    public static final String TOP = "top";
    public static final String BOTTOM = "bottom";

    /**
     * Not null after construction, but setToolBar may store null, and toJSONConfig, writeXML and
     * clone each check for that.
     */
    private ToolBar toolBar = new ToolBar();
    /**
     * TOP and BOTTOM are the two values defined here, but the setter and readXML accept any
     * string.
     */
    private String position = TOP;

    public ToolBar getToolBar() {
        return toolBar;
    }

    public void setToolBar(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * The toolbar of page preview: page navigation, print, export and e-mail.
     */
    public static ToolBarManager createDefaultToolBar() {
        // Each call builds a new manager with new widgets, so a caller can change the result
        // without affecting other callers.
        ToolBarManager manager = new ToolBarManager();
        ToolBar bar = manager.getToolBar();
        bar.addWidget(new First());
        bar.addWidget(new Previous());
        bar.addWidget(new PageNavi());
        bar.addWidget(new Next());
        bar.addWidget(new Last());
        bar.addWidget(new Print());
        bar.addWidget(new Export());
        bar.addWidget(new Email());
        return manager;
    }

    /**
     * The toolbar of fill-in write: submit, verify, Excel import and print.
     */
    public static ToolBarManager createDefaultWriteToolBar() {
        ToolBarManager manager = new ToolBarManager();
        ToolBar bar = manager.getToolBar();
        bar.addWidget(new Submit());
        bar.addWidget(new Verify());
        bar.addWidget(new ImportExcelData());
        bar.addWidget(new Print());
        return manager;
    }

    /**
     * The toolbar as the browser takes it: where it sits and its widgets.
     */
    public JSONObject toJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("position", position);
        if (toolBar != null) {
            // The bar's widgets are turned into JSON with the given repository and calculator, and
            // a null bar leaves the toolbar key out.
            jo.put("toolbar", toolBar.createJSONConfig(repository, calculator, new NodeVisitor()));
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // When the position attribute is missing, the value falls back to TOP, the field's
            // initial value.
            position = reader.getAttrAsString("position", TOP);
        } else if (reader.isChildNode() && "ToolBar".equals(reader.getTagName())) {
            // The ToolBar tag is read into a new bar, which replaces the current one only after
            // reading ends, so widgets of an earlier bar are dropped rather than merged.
            ToolBar bar = new ToolBar();
            reader.readXMLObject(bar);
            toolBar = bar;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("position", position);
        if (toolBar != null) {
            // The bar's own XML is wrapped in a ToolBar tag, the tag name readXML looks for.
            writer.startTAG("ToolBar");
            toolBar.writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ToolBarManager cloned = (ToolBarManager) super.clone();
        // The bar is cloned so the copy's widgets can change without affecting this manager; a
        // null bar stays null.
        cloned.toolBar = toolBar == null ? null : (ToolBar) toolBar.clone();
        return cloned;
    }
}
