/*
 * Wraps a ChartCollection and its ChartWebPara so a cell chart can be shown on the web, either as
 * a live widget or as a rendered image. Unless the chart is in the designer, the constructor calls
 * beforeView on every chart. Images come from the selected chart provider through convertToImage.
 * Widget JSON carries only the size and the chart ID info, while createAttributeConfig builds the
 * per-chart attribute payload. update takes over the state of another painter that has the same
 * chart ID, and change rebuilds that ID when the cell position changes.
 */
package com.fr.chartx.result;

import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.result.WebChartIDInfo;
import com.fr.chart.ChartWebPara;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.charttypes.ChartTypeManager;
import com.fr.chartx.attr.ChartProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.ColRowChangeListener;
import com.fr.stable.ColumnRow;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.RepositoryHelper;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class ResultChartPainter implements BaseChartPainter, ColRowChangeListener {
    /**
     * Replaced as a whole by update; its selected provider decides what gets rendered and which
     * scripts and styles are named.
     */
    private ChartCollection chartCollection;
    private ChartWebPara chartWebPara;

    /**
     * 返回web图表固定参数
     * @return web图表固定参数
     */
    public ChartWebPara getChartWebPara(){
        return chartWebPara;
    }

    /**
     * 返回图表集合
     * @return 图表集合
     */
    public ChartCollection getChartCollection(){
        return this.chartCollection;
    }

    /**
     * Leaves both fields null, so methods that read them need the fields set first.
     */
    public ResultChartPainter(){

    }

    /**
     * 构造
     * @param collection chart集合
     * @param para web参数
     */
    public ResultChartPainter(ChartCollection collection, ChartWebPara para) {
        this.chartWebPara = para;
        this.chartCollection = collection;

        // beforeView runs once per chart, at construction and only outside the designer; para must
        // not be null here.
        if(!para.isChartInDesigner()){
            int num = chartCollection.getChartCount();
            for(int i = 0; i < num; i++){
                chartCollection.getChart(i, ChartProvider.class).beforeView(chartWebPara);
            }
        }
    }

    @Override
	public JSONObject createChartWidgetConfig(Repository repository, int cw, int ch) {
    	// Holds only the type, the size and the chart ID info; chart attributes come separately
    	// from createAttributeConfig.
    	return new JSONObject()
                .put("type", "chartwrapper")
                .put("chartWidth", cw)
                .put("chartHeight", ch)
                .put("idInfo", chartWebPara.getChartIDInfo().toJSON());
	}

    @Override
    public JSONObject toJSONObject(NodeVisitor nodeVisitor, Repository repository, int cw, int ch) throws JSONException {
        JSONObject readyWidgetJSONObject = createChartWidgetConfig(repository, cw, ch);
        if(nodeVisitor != null) {
            // The visitor gets the same object that is returned, so any change it makes shows in
            // the result.
            nodeVisitor.visit("simplechart", readyWidgetJSONObject);
        }
        return readyWidgetJSONObject;
    }

    public JSONObject toJSONObject(NodeVisitor nodeVisitor, Repository repository, int width, int height, Style style) throws JSONException {
        return toJSONObject(nodeVisitor, repository, width, height);
    }

    @Override
    public void paintTag(Repository repository, int cw, int ch, Style style, Tag currentTag) {
        // 没有会话信息时直接输出图片
        if(RepositoryHelper.getSessionIDInfor(repository) == null) {
            // With no session ID in the repository, the chart is rendered at 96 ppi and embedded
            // as an image inside a relatively positioned div of cw by ch pixels.
            Image img = this.convertToImage(cw, ch, 96);
            // div里添加一个img children
            currentTag.sub(new Tag("div").css("position", "relative")
                    .css("width", (cw) + "px").css("height", (ch) + "px")
                    .sub(BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(img, new Dimension(cw, ch), repository)));
        }

        else {
            // Otherwise the tag carries only the widget config, as a string attribute, and is
            // top-aligned.
            currentTag.attr("widget", createChartWidgetConfig(repository, cw, ch).toString());
            currentTag.css("vertical-align", "top");
        }
    }

    @Override
    public void paint(Graphics g, int cw, int ch, int ppi, Style style) {
        // Renders at the requested ppi, then draws scaled to cw by ch; if no chart is selected the
        // image is null and nothing is drawn.
        Image image = convertToImage(cw, ch, ppi);
        if (image != null) {
            g.drawImage(image, 0, 0, cw, ch, null);
        }
    }

    @Override
    public Image covertToImage() {
        // Uses the size stored in the web para at 96 ppi, not a size given by the caller.
        return convertToImage(chartWebPara.getWidth(), chartWebPara.getHeight(), 96);
    }

    protected Image convertToImage(int width, int height, int ppi) {
        ChartProvider selectedChartProvider = chartCollection.getSelectedChartProvider(ChartProvider.class);
        // With no selected provider this returns null, and callers have to handle that.
        return selectedChartProvider == null ? null : selectedChartProvider.toImage(width, height, ppi, this.chartWebPara);
    }

	@Override
	public JSONObject createAttributeConfig(Repository repository) {
		JSONObject tmpConfig = new JSONObject();

    	// One chart gives a single object under "chartAttr", and several give an array in chart
    	// order. Before each chart is processed, setParaWhenCreateConfig gets its index, so the
    	// shared para describes that chart; with three charts it is set to 0, 1 and 2 in turn.
    	if(chartCollection.getChartCount() == 1){
            this.getChartWebPara().setParaWhenCreateConfig(repository, 0);
    		tmpConfig.put("chartAttr", chartCollection.getChart(0, ChartProvider.class).createAttributeConfig(chartWebPara));
    	} else {
    		JSONArray array = new JSONArray();

    		for(int i = 0, len = chartCollection.getChartCount(); i < len; i++){
                this.getChartWebPara().setParaWhenCreateConfig(repository, i);
				array.add(chartCollection.getChart(i, ChartProvider.class).createAttributeConfig(chartWebPara));
			}
			tmpConfig.put("chartAttr", array);
    	}
    	
    	ChartTypeManager ctm = ChartTypeManager.getInstanceWithCheck();
    	// The wrapper name and the required JS and CSS are looked up by the selected chart's ID
    	// only, even when the collection holds several charts.
    	String chartId = chartCollection.getSelectedChartProvider(ChartProvider.class).getID();
    	
    	return tmpConfig.put("switch", chartCollection.getChangeConfigAttr().toJSONObject(repository))
    			.put("idInfo", chartWebPara.getChartIDInfo().toJSON())
    			.put("wrapperName",ctm.getWrapperName(chartId))
    			.put("requiredJS",ctm.getRequiredJS(chartId))
    			.put("requiredCSS",ctm.getRequiredCss(chartId));
	}

	@Override
	public void update(BaseChartPainter dataResult) {
		if(dataResult instanceof ResultChartPainter) {
			ResultChartPainter thisOne = this, other = (ResultChartPainter) dataResult;

			// Merges only when both painters carry equal chart ID info; otherwise this painter
			// keeps its own state.
			if(!ComparatorUtils.equals(other.getChartWebPara().getChartIDInfo(), thisOne.getChartWebPara().getChartIDInfo())) {
				return;
			}

			// The collection is shared by reference, while the para is merged through update, so
			// this painter keeps its own para object.
			thisOne.chartCollection = other.chartCollection;
			thisOne.chartWebPara.update(other.chartWebPara);
		}
	}

    @Override
    public void readXML(XMLableReader reader) {
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CP");
        // Stores the rendered image, not the chart definition, inside a CP tag; readXML reads
        // nothing back.
        GeneralXMLTools.writeImage(writer, covertToImage());
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void change(int col, int row) {
        // Turns the new column and row into cell-reference text. Type, sheet index, element name
        // and origin cell position are copied from the current ID, so only the current-cell part
        // changes.
        String cpr = ColumnRow.valueOf(col, row).toString();
        WebChartIDInfo info = getChartWebPara().getChartIDInfo();
        WebChartIDInfo id = WebChartIDInfo.parseWebChartIDInfo(info.getType().toString(), info.getSheetIndex(), info.getEcName(), cpr, info.getOriginCellPosition());
        getChartWebPara().changeChartIDInfo(id);
    }
}
