package com.fr.report.cell;
import com.fr.stable.xml.XMLable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.html.Tag;
import com.fr.base.Style;
import com.fr.json.JSONObject;

import com.fr.js.NameJavaScriptGroup;
import com.fr.privilege.finegrain.FloatPrivilegeControl;
import com.fr.stable.unit.FU;
import com.fr.stable.web.Repository;
import java.awt.image.BufferedImage;

public class FloatElement implements XMLable, Cloneable {

    public FU getTopDistance() {
        return null;
    }

    public FU getLeftDistance() {
        return null;
    }

    public void setTopDistance_inClippedPage(FU fU) {
    }

    public void setLeftDistance_inClippedPage(FU fU) {
    }

    public Object getValue() {
        return null;
    }

    public JSONObject toJSONObject(Repository repository) {
        return null;
    }

    public Object getLeftDistance_inClippedPage() {
        return null;
    }

    public Object getTopDistance_inClippedPage() {
        return null;
    }

    public FU getWidth() {
        return null;
    }

    public FU getHeight() {
        return null;
    }

    public Style getStyle() {
        return null;
    }

    public void setValue(BufferedImage bufferedImage) {
    }

    public void setWidth(FU fU) {
    }

    public void setHeight(FU fU) {
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return null;
    }

    public String getName() {
        return null;
    }

    public Object toFrozenTag(Repository repository) {
        return null;
    }

    public Tag toTag(Repository repository) {
        return null;
    }

    public FloatPrivilegeControl getFloatPrivilegeControl() {
        return null;
    }

    public void setLeftDistance(FU fU) {
    }

    public void setTopDistance(FU fU) {
    }

    public void writeXML(XMLPrintWriter xMLPrintWriter) {
    }
}
