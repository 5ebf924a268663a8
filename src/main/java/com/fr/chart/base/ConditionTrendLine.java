/*
 * Holds the settings for a conditional trend line: a TrendLine body, forward and backward period
 * counts, and a pane name. readXML and writeXML store them under the ConditionTrendLine tag.
 * toJSONObject hands off to the line, and toVanJSONObject builds the front-end form with type,
 * period, name, colour and dash style. Because Attr writes the name onto the current line, the
 * TrendLine child must be read before Attr.
 */
package com.fr.chart.base;

import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.ToJSONUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 用于记录 条件趋势线的 配置
 */
public class ConditionTrendLine implements XMLable{

    private static final long serialVersionUID = -475952327323573496L;

    private static final String FORWARD = "forward";

    private static final String BACKWARD = "backward";

    private static final String PANE_NAME = "paneName";


    /**
     * writeXML uses this as the outer tag. readXML handles only its child nodes and does not check
     * it.
     */
    public final static String XML_TAG = "ConditionTrendLine";

    /**
     *  趋势线 主体
     */
    private TrendLine line;

    /**
     * 向前k期
     */
    private int forward;

    /**
     * 向后k期
     */
    private int backward;

    /**
     * 绘制的轴的名字 name 属性而已
     */
    private String paneName;

    /**
     * The first TrendLine is replaced at once by one with a gray line colour, so a new instance
     * always draws gray until it is reconfigured.
     */
    public ConditionTrendLine(){
        line = new TrendLine();
        forward = 0;
        backward = 0;
        paneName = "";

        TrendLine trendline = new TrendLine();
        LineStyleInfo lineStyle = new LineStyleInfo();
        lineStyle.setAttrLineColor(new AttrColor(Color.gray));
        trendline.setLineStyleInfo(lineStyle);
        setLine(trendline);
    }

    public void setLine(TrendLine line) {
        this.line = line;
    }

    public TrendLine getLine() {
        return line;
    }

    public void setPaneName(String paneName) {
        this.paneName = paneName;
    }

    public String getPaneName() {
        return paneName;
    }

    public void setForward(int forward) {
        this.forward = forward;
    }

    public int getForward() {
        return forward;
    }

    public void setBackward(int backward) {
        this.backward = backward;
    }

    public int getBackward() {
        return backward;
    }

    /**
     * Returns null when no line is set.
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException{
        return line != null ? line.toJSONObject(repo) : null;
    }

    /**
     * The line must be non-null here. The period is [-forward, backward]; for example, forward 3
     * and backward 2 give [-3, 2].
     */
    public JSONObject toVanJSONObject(Repository repo) throws JSONException {

        JSONObject result = JSONObject.create();

        result.put("type", line.getEquation().toVanTrendLineType());
        result.put("period", JSONArray.create().put(-forward).put(backward));
        if(StringUtils.isNotEmpty(line.getTrendLineName())){
            result.put("name", line.getTrendLineName());
        }

        LineStyleInfo lineStyleInfo = line.getLineStyleInfo();
        // A line with no series colour is written as fully transparent white, so it is not
        // visible.
        if(lineStyleInfo.getAttrLineColor().getSeriesColor() != null){
            result.put("color", StableUtils.javaColorToCSSColor(lineStyleInfo.getAttrLineColor().getSeriesColor()));
        }
        else {
            //透明颜色
            result.put("color", "rgba(255,255,255,0)");
        }
        //虚线的情况
        ToJSONUtils.addDashLineStyleJSON(result, lineStyleInfo.getAttrLineStyle().getLineStyle());

        return result;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Called once per child node. A TrendLine child replaces the line entirely, so reading it
        // after Attr would drop the name Attr set.
        if (reader.isChildNode()){
            String tempName = reader.getTagName();
            if(tempName.equals("TrendLine")){
                line = (TrendLine)reader.readXMLObject(new TrendLine());
            }
            else if(tempName.equals("Attr")){
                // The name is overwritten only when the attribute is present. Missing forward or
                // backward values read as 0.
                if(reader.getAttrAsString("name", null) != null){
                    line.setTrendLineName(reader.getAttrAsString("name", Inter.getLocText("Fine-Engine_Chart_TrendLine")));
                }
                setForward(reader.getAttrAsInt(FORWARD, 0));
                setBackward(reader.getAttrAsInt(BACKWARD, 0));
                //没有paneName属性或为空时，paneName默认"趋势线"
                String tempPaneName = reader.getAttrAsString(PANE_NAME, Inter.getLocText("Fine-Engine_Chart_TrendLine"));
                setPaneName(StringUtils.isBlank(tempPaneName) ? Inter.getLocText("Fine-Engine_Chart_TrendLine") : tempPaneName);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // With no line, nothing is written, including forward, backward and paneName.
        if(line != null){
            writer.startTAG(XML_TAG);

            line.writeXML(writer);

            writer.startTAG("Attr")
                    .attr(FORWARD, forward)
                    .attr(BACKWARD, backward)
                    .attr(PANE_NAME, paneName)
                    .end();

            writer.end();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone gets its own copy of the TrendLine.
        ConditionTrendLine cloned = (ConditionTrendLine) super.clone();
        if (line != null) {
            cloned.line = (TrendLine) line.clone();
        }
        return cloned;
    }
}
