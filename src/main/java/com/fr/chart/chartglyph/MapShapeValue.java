/*
 * Holds one map feature, a name plus a list of integer points, and turns it into a JSON path for
 * drawing. markType picks how points become a GeneralPath: POINT draws a circle of radius 5 around
 * each point, while AREA appends the ColorSelect4Shape's selected path for each point. readXML and
 * writeXML share the MV and onepoint tags, and toJSONObject builds the path through
 * createPathWithPoints.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ColorSelect4Shape;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Point;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

public class MapShapeValue implements XMLable {
    public static final int POINT = 0;
    public static final int AREA = 1;
    
    public static final String XML_TAG = "MapShapeValue";
    private static final double RADIUSSIZE = 5.0;
    
	private static final long serialVersionUID = -6419781384619370060L;

	private String name;          
    
	/**
	 * Raw list holding only java.awt.Point elements; setShape and readXML append to it, and
	 * getShape copies it out.
	 */
	private List shape;           
      
    private int markType;
    
    private String nameTo;
    
    /*
     * 构造
     */
    public MapShapeValue() {
        this.shape = new ArrayList();
        this.markType = AREA;
    }

    /*
     * 构造
     */
    public MapShapeValue(String name, Point[] points, int markType) {
        this();
        setName(name);
        
        // The array's elements are added to the list, so later replacing an array slot does not
        // affect this object, though the Point objects themselves are shared; a null array throws.
        for (int i = 0; i < points.length; i++) {
            this.shape.add(points[i]);
        }
        setMarkType(markType);
    }
    
    /**
     * 设置nameTo
     * @param nameTo nameTo
     */
    public void setNameTo(String nameTo) {
    	this.nameTo = nameTo;
	}
    
    /**
     * 返回nameTo
     * @return nameTo
     */
    public String getNameTo(){
    	return this.nameTo;
    }
    
    /**
     * 设置名字
     * @param name 名字
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 返回名字
     * @return 名字
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * 添加点的集合
     * @param shapes 点的集合 
     */
    public void setShape(Point[] shapes) {
        // Appends to any existing points rather than replacing them; a null array is ignored.
        if (shapes != null) {
            for (int i = 0; i < shapes.length; i++) {
                this.shape.add(shapes[i]);
            }
        }
    }
    
    /**
     * 返回点的集合
     * @return 集合 
     */
    public Point[] getShape() {
    	// Returns a new array on each call, so writes to it do not change the list.
    	return (Point[]) shape.toArray(new Point[shape.size()]);
    }
    

    
    /**
     * 设置MarkType
     * @param markType 标记类型
     */
    public void setMarkType(int markType) {
        this.markType = markType;
    }
    
    /**
     * 返回MarkType
     * @return MarkType
     */
    public int getMarkType() {
        return this.markType;
    }

    //读取

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
	        String tagName = reader.getTagName();
	        if(ComparatorUtils.equals("MV", tagName)){ 
	        		this.name = reader.getAttrAsString("name", "");
	        		// A missing markType keeps the current value, which is AREA for a fresh
	        		// object.
	        		this.markType = reader.getAttrAsInt("markType", this.markType);
	        		this.nameTo = reader.getAttrAsString("nameTo","");
		
	 	           	int x0 = reader.getAttrAsInt("pointx", 0);
	        		int y0 = reader.getAttrAsInt("pointy", 0);
	        		// The single pointx and pointy form is still read. A point is kept only when
	        		// both coordinates are nonzero, so (0, 5) is dropped.
	        		if(x0!=0&&y0!=0){
	        			shape.add(new Point(x0, y0));
	        		}
	        } else if (ComparatorUtils.equals("onepoint", tagName)) {
                reader.readXMLObject(new XMLReadable() {		
					public void readXML(XMLableReader reader) {
						   int x = reader.getAttrAsInt("px", 0);
				    	   int y = reader.getAttrAsInt("py", 0);
				    	   // Same rule as for pointx and pointy: a point with either coordinate
				    	   // zero is skipped.
				    	   if(x!=0&&y!=0){
				    		   shape.add(new Point(x,y));
				    	   }
					}								    	
               });
            }      
	    }

    }

    public void writeXML(XMLPrintWriter writer) {
	    writer.startTAG("MapShapeValue");

        writer.startTAG("MV").attr("name", this.name).attr("markType", this.markType).attr("nameTo", this.nameTo).end(); 
        	   	 
    	// Each point is written as its own onepoint tag; writeXML never emits pointx or pointy.
    	for(int i = 0; i < this.shape.size(); i++){
               writer.startTAG("onepoint");
               Point currentPoint = (Point)shape.get(i);          
               writer.attr("px", currentPoint.getX());
               writer.attr("py", currentPoint.getY());
            
               writer.end();
        }

        writer.end();
    }

    /**
     * 克隆
     * @return 克隆的对象
     */

    public Object clone() throws CloneNotSupportedException{
       // This is a shallow copy, so the clone shares the shape list with the original.
       return super.clone();
   }


	/**
	 * to JSON
	 * @param selecter colorselecter对象
	 * @param geoUrl URL
	 * @return jobject
	 * @throws JSONException 异常
	 */
	public JSONObject toJSONObject(ColorSelect4Shape selecter, String geoUrl) throws JSONException {
		JSONObject jo = new JSONObject();
		GeneralPath p = createPathWithPoints(geoUrl, selecter);
		jo.put("path", ChartBaseUtils.generalPath2JS(p));
		jo.put("name", this.name);
		jo.put("markerType", this.markType);
		jo.put("nameTo", this.nameTo);
		return jo;
	}
	
    	
	private GeneralPath createPathWithPoints(String wkt, ColorSelect4Shape colorSelector){
	   Point[] ps = this.getShape();

	   GeneralPath path = new GeneralPath();
	   // In POINT mode each point starts a new subpath and gets a circle of diameter 10 whose
	   // bounding box starts at x-5, y-5; for example, point (20, 30) gives the box (15, 25, 10,
	   // 10).
	   if(this.getMarkType() == POINT) {
		    for (int i = 0; i < ps.length; i++) {
		        path.moveTo((float)ps[i].getX(), (float)ps[i].getY());
		        double radiusSize = RADIUSSIZE;
		        double startX = ps[i].getX() - radiusSize;
                double startY = ps[i].getY() - radiusSize;
                Arc2D arc = new Arc2D.Double(startX, startY, radiusSize * 2, radiusSize * 2, 0, 360, Arc2D.OPEN);
		        path.append(arc, false);
		    }
		} else {
	       for(int k = 0; k < ps.length; k ++) {
	    	   // Each point is first handed to makesureClickPoint, and getSelectedPath is then
	    	   // read for that same point. Because append is called with connect false, each point
	    	   // contributes a separate subpath.
	    	   colorSelector.makesureClickPoint(ps[k].getX(), ps[k].getY());	    	 
	    	   path.append(colorSelector.getSelectedPath(), false);
	       }
		}
	   return path;
	}
  }
