/*
 * Base class for chart point markers. It stores a size and a fill Background, handles XML and JSON
 * for them, and leaves the drawing of the actual shape to subclasses through paintMarker. paint
 * wraps paintMarker so the caller's Graphics2D paint is restored, and nothing is drawn when
 * background is null. createMarker maps each MarkerType to a concrete VanChart marker subclass.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.glyph.marker.VanChartDiamondFilledMarker;
import com.fr.plugin.chart.glyph.marker.VanChartDiamondMarker;
import com.fr.plugin.chart.glyph.marker.VanChartNullMarker;
import com.fr.plugin.chart.glyph.marker.VanChartRoundFilledMarker;
import com.fr.plugin.chart.glyph.marker.VanChartRoundMarker;
import com.fr.plugin.chart.glyph.marker.VanChartSquareFilledMarker;
import com.fr.plugin.chart.glyph.marker.VanChartSquareMarker;
import com.fr.plugin.chart.glyph.marker.VanChartStarFilledMarker;
import com.fr.plugin.chart.glyph.marker.VanChartTriangleFilledMarker;
import com.fr.plugin.chart.glyph.marker.VanChartTriangleMarker;
import com.fr.plugin.chart.marker.type.MarkerType;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

/**
 * 绘图标记点
 */
public abstract class Marker implements XMLable{

	private static final long serialVersionUID = 6913605407851388493L;

	public static final String XML_TAG = "Marker";
	
	/**
	 * New markers start at 4.5, but readXML uses 5 when a Style tag lacks the size attribute.
	 */
	protected double size = 4.5d;
	protected static final double GAP_SIZE = 2d;		// 标记的间隔范围
	/**
	 * A color background that is fully transparent, with alpha 0.
	 */
	public static final ColorBackground SCATTER_PLOT_BACKROUNG = ColorBackground.getInstance(new Color(0, 0, 0, 0));
    protected Background background;
    //覆盖层背景
    protected Background plotBackground;
    
    public double getSize() {
    	return size;
    }
    public void setSize(double size) {
    	this.size = size;
    }

	/**
	 * 返回点的背景色
	 * @return 背景色
	 */
	public Background getBackground() {
		return this.background;
	}
	
	/**
	 * 设置点的背景色
	 * @param background 背景色
	 */
	public void setBackground(Background background) {
		this.background = background;
	}
	
	public void setPlotBackground(Background background) {
		this.plotBackground = background;
	}
	
	
    /**
     * 在point(x,y)点绘制Marker
     * @param g2d 绘图对象
     * @param x 点x坐标
     * @param y 点y坐标
     */
    public void paint(Graphics2D g2d, double x, double y) {
        //paint需要保持原来的paint不变
        Paint oldPaint = g2d.getPaint();
        // Markers without a background are not drawn at all. The old paint is restored either way,
        // so subclass drawing cannot leave its paint set on the caller's graphics.
        if(this.background != null) {
           paintMarker(g2d, x, y);
        }
        g2d.setPaint(oldPaint);
    }
    
    protected abstract void paintMarker(Graphics2D g2d, double x, double y);
    
    /**
     * 绘制覆盖层
     * @param background 背景
     * @param g2d Graph2D对象
     * @param shape 形状
     */
    protected void paintPlotBackground(Background background, Graphics2D g2d, Shape shape) {
    	// The composite is saved and restored around the fully opaque SRC_OVER. Any transparency
    	// the caller had set therefore does not apply to the overlay and is back in place
    	// afterwards.
    	Composite oldComp = g2d.getComposite();
        //覆盖层, 作为区分图表
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
     	background.paint(g2d, shape);
    	
    	g2d.setComposite(oldComp);
    }


    /**
    * 读取XML
    * @param reader 读取xml的reader
    */
    
    public void readXML(XMLableReader reader) {
	    if (reader.isChildNode()) {
	        String tagName = reader.getTagName();
	        if ("Style".equals(reader.getTagName())) {
	            this.size = reader.getAttrAsDouble("size", 5d);
	            String color = null;
	            // Style may carry a color as a decimal ARGB integer, read with its alpha byte; a
	            // non-numeric value throws NumberFormatException. writeXML never writes this
	            // attribute and stores the fill under Background instead.
	            if((color = reader.getAttrAsString("color", null)) != null){
	                int c = Integer.parseInt(color);
	                this.background = ColorBackground.getInstance(new Color(c, true));
	            }
	        }
	        else if (tagName.equals("Background")) {
                // If both a Style color and a Background tag appear, whichever tag comes later
                // wins.
                this.background = BaseXMLUtils.readBackground(reader);
            }
	       
	    }
    }
    

    /**
     * 写入XML
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
	    writer.startTAG("Marker");
	    
	    writer.startTAG("Style").attr("size", this.size);
	    writer.end();
	    BaseXMLUtils.writeBackground(writer, this.background);
	    writer.end();
    }
    
    /**
     * 相等判断
     * @param obj 判断相等的对象
     * @return 是否相等
     */
    public boolean equals(Object obj) {
        // Any non-null instance of this object's runtime class counts as equal, and size and
        // background are ignored. A subclass instance can equal a base-class marker but not the
        // other way round.
        return obj != null && this.getClass().isInstance(obj);
    }

    /**
     * 克隆
     * @return 克隆对象
     */
    public Object clone() throws CloneNotSupportedException{
        // This is a shallow copy, so the background object is shared with the original.
        return super.clone();
    }

    /**
     * to JSON
     * @param repository 资源库
     * @return to JSON
     * @exception JSONException 出错
     */
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("size", this.size);
        
       // background is written only when set, while size is always included.
       if(background != null) {
    	   jo.put("background", ChartBaseUtils.background2JS(repository, background));
       }
        
        return jo;
    }

    public abstract String getMarkerType();
    
    public boolean isNullMarker(){
    	return false;
    }

    
    public static Marker createMarker(MarkerType type){
        // A null type throws NullPointerException at the switch. Any constant not listed falls
        // back to the filled round marker, the same as MARKER_CIRCLE.
        switch (type){
            case MARKER_NULL:
                return new VanChartNullMarker();
            case MARKER_CIRCLE:
                return new VanChartRoundFilledMarker();
            case MARKER_SQUARE:
                return new VanChartSquareFilledMarker();
            case MARKER_DIAMOND:
                return new VanChartDiamondFilledMarker();
            case MARKER_TRIANGLE:
                return new VanChartTriangleFilledMarker();
            case MARKER_CIRCLE_HOLLOW:
                return new VanChartRoundMarker();
            case MARKER_SQUARE_HOLLOW:
                return new VanChartSquareMarker();
            case MARKER_DIAMOND_HOLLOW:
                return new VanChartDiamondMarker();
            case MARKER_TRIANGLE_HOLLOW:
                return new VanChartTriangleMarker();
            case MARKER_STAR:
                return new VanChartStarFilledMarker();
            default:
                return new VanChartRoundFilledMarker();
        }
    }
	
}
