/*
 * A chart widget that saves its chart collection in the form XML and keeps the computed painter
 * only in memory. createJSONConfig2Show adds the display size to the base config.
 */
package com.fr.form.ui;

import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 表单中的图表控件.
 */
public class BaseChartEditor extends Widget {

    private BaseChartCollection chartCollection;
    /**
     * It is transient and writeXML leaves it out, so it survives neither Java serialization nor
     * saving and is null after loading.
     */
    private transient BaseChartPainter chartPainter;

    @Override
    public String getXType() {
        return "chart";
    }

    public BaseChartCollection getChartCollection() {
        return chartCollection;
    }

    public void setChartCollection(BaseChartCollection chartCollection) {
        this.chartCollection = chartCollection;
    }

    /**
     * 计算后的图表(由表单计算时设置)
     */
    public BaseChartPainter getChartPainter() {
        return chartPainter;
    }

    public void setChartPainter(BaseChartPainter chartPainter) {
        this.chartPainter = chartPainter;
    }

    /**
     * 按显示大小输出控件配置
     */
    public JSONObject createJSONConfig2Show(int width, int height, Repository repository, Calculator cal) throws JSONException {
        // width and height are put after the base config, so they replace any values it had under
        // those keys.
        JSONObject jo = createJSONConfig(repository, cal, null);
        jo.put("width", width);
        jo.put("height", height);
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The superclass reads its own tags first; this method adds only the ChartCollection
        // child.
        super.readXML(reader);
        if (reader.isChildNode() && "ChartCollection".equals(reader.getTagName())) {
            Object read = GeneralXMLTools.readXMLable(reader);
            // Anything read that is not a BaseChartCollection is dropped, and the earlier
            // collection stays.
            if (read instanceof BaseChartCollection) {
                this.chartCollection = (BaseChartCollection) read;
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A null collection, or one that is not XMLable, writes nothing, so it reads back as null.
        if (chartCollection instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) chartCollection, "ChartCollection");
        }
    }
}
