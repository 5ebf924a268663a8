/*
 * Holds the computed glyphs of a collection's charts, each with a name, and turns them into
 * output: a scaled image of the selected glyph for painting or saving, and a JSON widget for the
 * page. addNamedGlyph appends a name and a glyph together, which keeps the two lists parallel.
 * Whenever the selected index is out of range, the first glyph is used in its place. The
 * collection reference only decides whether the page switches between charts; it is transient, so
 * after Java deserialization it is null and switching is off.
 */
package com.fr.chart.chartattr;

import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.result.WebChartIDInfo;
import com.fr.chart.ChartWebPara;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

/**
 * The computed charts of a collection as glyphs (older charts, drawn from their glyphs): paints
 * the selected one, and gives the page the widget of all of them.
 */
public class ChartPainter implements BaseChartPainter {

    private static final long serialVersionUID = 2687130452098393315L;
    /**
     * Dots per inch used when converting to an image without a resolution from the caller, as
     * covertToImage and writeXML do.
     */
    private static final int RESOLUTION = 96;

    private transient ChartCollection chartCollection;
    private ChartWebPara chartWebPara;
    private List<String> names = new ArrayList<String>();
    private List<ChartGlyph> glyphs = new ArrayList<ChartGlyph>();
    private int selectedIndex = 0;

    public ChartPainter(ChartCollection chartCollection, ChartWebPara chartWebPara) {
        this.chartCollection = chartCollection;
        this.chartWebPara = chartWebPara;
    }

    public ChartWebPara getChartWebPara() {
        return chartWebPara;
    }

    public WebChartIDInfo getChartIDInfo() {
        return chartWebPara == null ? null : chartWebPara.getChartIDInfo();
    }

    public void addNamedGlyph(String name, ChartGlyph glyph) {
        names.add(name);
        glyphs.add(glyph);
    }

    public int getGlyphCount() {
        return glyphs.size();
    }

    public ChartGlyph getGlyph(int index) {
        return index >= 0 && index < glyphs.size() ? glyphs.get(index) : null;
    }

    public String getGlyphName(int index) {
        return index >= 0 && index < names.size() ? names.get(index) : "";
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * @return whether the page switches between the charts instead of showing all of them
     */
    public boolean useChange(Repository repository) {
        // Switching needs a config that asks for it and at least two glyphs; a single glyph has
        // nothing to switch to.
        return chartCollection != null && chartCollection.getChangeConfigAttr() != null
                && chartCollection.getChangeConfigAttr().useChangeModel() && glyphs.size() > 1;
    }

    private ChartGlyph getSelectedGlyph() {
        // Falls back to the first glyph when the index is out of range; with no glyphs at all the
        // result is null.
        ChartGlyph glyph = getGlyph(selectedIndex);
        return glyph == null ? getGlyph(0) : glyph;
    }

    @Override
    public void paint(Graphics g, int width, int height, int resolution, Style style) {
        ChartGlyph glyph = getSelectedGlyph();
        if (glyph != null) {
            // The glyph is rendered at the given resolution and then scaled into the width by
            // height box at the origin.
            g.drawImage(glyph.toImage(width, height, resolution), 0, 0, width, height, null);
        }
    }

    @Override
    public JSONObject toJSONObject(NodeVisitor visitor, Repository repository, int width, int height) throws JSONException {
        JSONObject jo = createChartWidgetConfig(repository, width, height);
        if (visitor != null) {
            // The visitor receives the widget object under the key simplechart before it is
            // returned.
            visitor.visit("simplechart", jo);
        }
        return jo;
    }

    @Override
    public void paintTag(Repository repository, int width, int height, Style style, Tag tag) {
        tag.attr("widget", createChartWidgetConfig(repository, width, height).toString());
        tag.css("vertical-align", "top");
    }

    @Override
    public JSONObject createChartWidgetConfig(Repository repository, int width, int height) {
        return EChartPaintUtils.createOldWidgetConfig(this, repository, width, height);
    }

    /**
     * The configuration of every chart glyph, in the collection's order.
     */
    @Override
    public JSONObject createAttributeConfig(Repository repository) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < glyphs.size(); i++) {
            // The web parameters are set for index i just before glyph i is turned into JSON, so
            // the two calls must stay in this order for each glyph to be built with the parameters
            // of its own position.
            chartWebPara.setParaWhenCreateConfig(repository, i);
            array.put(glyphs.get(i).toJSONObject(repository));
        }
        return new JSONObject().put("chartAttr", array).put("selectedIndex", selectedIndex);
    }

    @Override
    public Image covertToImage() {
        ChartGlyph glyph = getSelectedGlyph();
        if (glyph == null || chartWebPara == null) {
            return null;
        }
        // A stored width or height of 0 or less becomes 1; for example, 0 by 300 gives a 1 by 300
        // image at 96 dpi.
        return glyph.toImage(Math.max(1, chartWebPara.getWidth()), Math.max(1, chartWebPara.getHeight()), RESOLUTION);
    }

    @Override
    public void update(BaseChartPainter other) {
        // Updating from itself is skipped. Only the names, glyphs and collection come from the
        // other painter; the selected index and web parameters stay this painter's own.
        if (other instanceof ChartPainter && other != this) {
            ChartPainter painter = (ChartPainter) other;
            this.names = new ArrayList<String>(painter.names);
            this.glyphs = new ArrayList<ChartGlyph>(painter.glyphs);
            this.chartCollection = painter.chartCollection;
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
    }

    /**
     * Saved as the image of the selected chart.
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CP");
        GeneralXMLTools.writeImage(writer, covertToImage());
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ChartPainter cloned = (ChartPainter) super.clone();
        cloned.names = new ArrayList<String>(names);
        // The clone gets new lists holding the same glyph objects: adding a glyph to the copy
        // leaves the original's list alone, but the glyphs and the web parameters are shared.
        cloned.glyphs = new ArrayList<ChartGlyph>(glyphs);
        return cloned;
    }
}
