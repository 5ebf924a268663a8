/*
 * Holds the attributes of an image-based map: the map image, a table of shape values keyed by
 * shape name, a table mapping names to layer names, and a version counter. Lookups answer from
 * these HashMaps, some with fallback values instead of null. readXML rebuilds the tables from
 * nested tags, and writeXML writes the version, image, shape values and layer table back out.
 * toJSONObject sends the image as Base64 PNG with its size and both tables; it reads the image, so
 * a map image must be set before calling it.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Base64;
import com.fr.base.Utils;
import com.fr.chart.base.ColorSelect4Shape;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;
import java.awt.Point;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;

public class MapAttr implements XMLable {

    private static final long serialVersionUID = -1326391314659071038L;
    public static final String XML_TAG = "MapAttr";

    private Image mapImage;
    /**
     * Keys are shape names and values are MapShapeValue objects; the raw type means the getters'
     * casts rely on only MapShapeValue being put here.
     */
    private HashMap shapeValues = new HashMap();
    /**
     * Maps a name from the map to the layer it belongs to; readXML stores both sides as strings.
     */
    private HashMap layersTo = new HashMap();
    /**
     * Starts at 1 and is written and read under the tag "verison"; addVersionID raises it by one.
     */
    private int versionID = 1;

    public MapAttr() {
    }

    /**
     * 根据地图中的name到Map中取到layerTo的name
     *
     * @param obj name in the svg
     * @return 图层的名字
     */
    public String getLayerTo(String obj) {
        // A missing name gives an empty string rather than null; present values go through
        // Utils.objectToString.
        if (layersTo.containsKey(obj)) {
            return Utils.objectToString(layersTo.get(obj));
        }
        return "";
    }

    public boolean containsLayerName(String obj) {
        return layersTo.containsKey(obj);
    }

    public void putLayerTo(Object key, Object vlaue) {
        layersTo.put(key, vlaue);
    }

    public void setMapImage(Image mapImage) {
        this.mapImage = mapImage;
    }

    public Image getMapImage() {
        return this.mapImage;
    }

    public void clearShapeValues(){
        this.shapeValues.clear();
    }

    public int shapeValueSize(){
        return this.shapeValues.size();
    }

    public void addMapShapeValue(String key, MapShapeValue val){
        this.shapeValues.put(key, val);
    }

    public MapShapeValue getShapeValue(String key){
        if(shapeValues.containsKey(key)) {
            return (MapShapeValue)shapeValues.get(key);
        }
        return null;
    }

    public int getVersionID() {
        return versionID;
    }

    public void setVersionID(int versionID) {
        this.versionID = versionID;
    }

    public void addVersionID(){
        this.versionID ++;
    }

    public void removeMapShapeValue(MapShapeValue msv){
        // Removes an entry whose value equals msv through the values view, which also drops its
        // key; if several keys hold equal values, only one entry is removed.
        this.shapeValues.values().remove(msv);
    }

    public Iterator shapeValuesIterator() {
        return this.shapeValues.keySet().iterator();
    }

    private void putNameValue(String key, String nameTo){
        // An existing entry keeps its other data and only nameTo changes; otherwise a fresh
        // MapShapeValue is created and stored.
        if(this.shapeValues.containsKey(key)) {
            ((MapShapeValue)this.shapeValues.get(key)).setNameTo(nameTo);
        } else {
            MapShapeValue info = new MapShapeValue();
            this.shapeValues.put(key, info);
            info.setNameTo(nameTo);
        }
    }

    public Iterator nameToKeyIterator(){
        return this.shapeValues.keySet().iterator();
    }

    public Object getNameToValue(String key){
        // Three outcomes: an absent key returns the key itself, so unmapped names map to
        // themselves; a key mapped to null returns ""; otherwise the stored nameTo is returned.
        if(shapeValues.containsKey(key)){
            MapShapeValue info = (MapShapeValue)shapeValues.get(key);
            return info != null ? info.getNameTo() : "";
        }
        return key;
    }

    public MapShapeValue getOneShapeValueInPoint(Point[] point){
        // HashMap order is unspecified, so if several shapes equal the point array, which one is
        // returned is arbitrary; null when none matches.
        Iterator vals = shapeValues.keySet().iterator();

        while (vals.hasNext()) {
            Object key = vals.next();
            MapShapeValue val = (MapShapeValue) shapeValues.get(key);
            if(ComparatorUtils.equals(val.getShape(), point)){
                return val;
            }
        }

        return null;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals("MapImage", tagName)) {
                // The MapImage tag wraps an IM child holding the image data.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (ComparatorUtils.equals("IM", reader.getTagName())) {
                            setMapImage(GeneralXMLTools.readImage(reader));
                        }
                    }
                });
            } else if(ComparatorUtils.equals("ShapeNameValueMapOne", tagName)){
                final String name = reader.getAttrAsString("name", "");
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (ComparatorUtils.equals("MapShapeValue", reader.getTagName())) {
                            // Reading into an existing entry merges the new data into it; a new
                            // entry starts with nameTo set to the shape name.
                            MapShapeValue val = getShapeValue(name);
                            if(val == null){
                                val = new MapShapeValue();
                                val.setNameTo(name);
                            }
                            // Saved before reading, so an entry whose XML leaves nameTo empty
                            // keeps its earlier name; a newly created entry keeps its own key.
                            String to = val.getNameTo();
                            reader.readXMLObject(val);
                            if(StringUtils.isEmpty(val.getNameTo())){
                                val.setNameTo(to);
                            }
                            // Stored back under the same name, either replacing the entry with the
                            // same object or adding the new one.
                            addMapShapeValue(name, val);
                        }
                    }
                });
            } else if (ComparatorUtils.equals("NameToValue", tagName)){
                reader.readXMLObject(new XMLReadable(){
                    public void readXML(XMLableReader reader) {
                        // Each NewNameToValue only sets nameTo, creating a shape value when none
                        // exists for that key yet.
                        if(ComparatorUtils.equals("NewNameToValue", reader.getTagName())){
                            String key = reader.getAttrAsString("name", "");
                            String nameTo = reader.getAttrAsString("value", "");
                            putNameValue(key, nameTo);
                        }
                    }
                });
            } else if (ComparatorUtils.equals("LayerToValue", tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if(ComparatorUtils.equals("NewLayerToValue", reader.getTagName())){
                            String key = reader.getAttrAsString("name", "");
                            String value = reader.getAttrAsString("value", "");
                            putLayerTo(key, value);
                        }
                    }
                });
            } else if(ComparatorUtils.equals("verison", tagName)){
                // A missing value attribute keeps the current versionID.
                versionID = reader.getAttrAsInt("value", versionID);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(MapAttr.XML_TAG);
        // The tag spelling here must match the one readXML looks for.
        writer.startTAG("verison").attr("value", versionID).end();
        if(getMapImage() != null) {
            writer.startTAG("MapImage");
            GeneralXMLTools.writeImage(writer, getMapImage());
            writer.end();
        }
        if(shapeValues != null && !shapeValues.isEmpty()) {
            Iterator it = shapeValues.keySet().iterator();
            while (it.hasNext()){
                // One ShapeNameValueMapOne tag per key, with the key as the name attribute,
                // matching the branch in readXML.
                writer.startTAG("ShapeNameValueMapOne");
                Object key = it.next();
                writer.attr("name", Utils.objectToString(key));
                ((MapShapeValue) shapeValues.get(key)).writeXML(writer);
                writer.end();
            }
        }
        if(layersTo != null && !layersTo.isEmpty()){
            writer.startTAG("LayerToValue");
            Iterator it = layersTo.keySet().iterator();
            while (it.hasNext()){
                writer.startTAG("NewLayerToValue");
                Object key = it.next();
                Object value = layersTo.get(key);
                writer.attr("name", Utils.objectToString(key));
                writer.attr("value",  Utils.objectToString(value));
                writer.end();
            }
            writer.end();
        }
        writer.end();
    }

	public Object clone() throws CloneNotSupportedException {
		// HashMap.clone is shallow. The clone gets its own maps but shares the MapShapeValue
		// objects and the image with this instance, so editing a shared shape value affects both.
		MapAttr mapAttr = (MapAttr) super.clone();
		if (shapeValues != null) {
			mapAttr.shapeValues = (HashMap) shapeValues.clone();
		}
		if (layersTo != null) {
			mapAttr.layersTo = (HashMap) layersTo.clone();
		}

		return mapAttr;
	}

    public JSONObject toJSONObject(String templateId) throws JSONException {
        JSONObject jo = new JSONObject();
        Image image = this.getMapImage();
        // The JPanel serves as the ImageObserver; Image.getWidth and getHeight return -1 while the
        // size is not yet known.
        int width = image.getWidth(new JPanel());
        int height = image.getHeight(new JPanel());
        ColorSelect4Shape cs = this.getCacheColorSelect(templateId, image);

        Iterator it = shapeValuesIterator();
        JSONObject shapeValueJO = new JSONObject();
        while (it.hasNext()) {
            // Keys are cast to String, which holds for entries added through addMapShapeValue or
            // readXML.
            String key = (String)it.next();
            MapShapeValue msv = this.getShapeValue(key);
            shapeValueJO.put(key, msv.toJSONObject(cs, templateId));
        }

        Iterator layerit = layersTo.keySet().iterator();
        JSONObject layerJO = new JSONObject();
        while (layerit.hasNext()) {
            String key = (String)layerit.next();
            // Layer values are cast to String, which holds for values read by readXML; putLayerTo
            // itself accepts any Object.
            String name = (String)layersTo.get(key);
            layerJO.put(key, name);
        }

        jo.put("layersTo", layerJO);
        jo.put("shapeValues", shapeValueJO);
        jo.put("mapImage", Base64.encode(image, "png"));
        jo.put("mapWidth", width);
        jo.put("mapHeight", height);

        return jo;
    }

    private ColorSelect4Shape getCacheColorSelect(String templateId, Image image) {
        ColorSelect4Shape cs = new ColorSelect4Shape();
        // A new ColorSelect4Shape is built on every call; makesureImage runs only when
        // hasLoadedImage reports false for this image.
        if (!cs.hasLoadedImage(image)) {
            cs.makesureImage(image);
        }

        return cs;
    }
}
