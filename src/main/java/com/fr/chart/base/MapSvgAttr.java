/*
 * Loads an SVG map from the work resource store, turns each rect, circle, ellipse, path and
 * polygon element into a Java2D GeneralPath, and groups those paths into named shapes. readSvgMap
 * parses the file, reads the root's layersTo list and size, then gives each shape element a
 * generated id (tag name plus index) that keys shapePaths. Elements carrying a "name" attribute
 * are collected by that name in shapeValues. Callers then fetch geometry by id, by name or by
 * hit-testing a point, and edit names, layer links and root attributes in the DOM. writeBack hands
 * the object to the common operator to persist. Methods that read svgDocument directly need
 * readSvgMap to have succeeded first.
 */
package com.fr.chart.base;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.jsqlparser.parser.ParseException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Nameable;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.SvgProvider;
import com.fr.workspace.WorkContext;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.anim.dom.SVGGraphicsElement;
import org.apache.batik.anim.dom.SVGOMCircleElement;
import org.apache.batik.anim.dom.SVGOMEllipseElement;
import org.apache.batik.anim.dom.SVGOMPathElement;
import org.apache.batik.anim.dom.SVGOMPolygonElement;
import org.apache.batik.anim.dom.SVGOMRectElement;
import org.apache.batik.dom.AbstractElement;
import org.apache.batik.dom.svg.AbstractSVGPathSegList;
import org.apache.batik.parser.DefaultPointsHandler;
import org.apache.batik.parser.PointsParser;
import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGSVGElement;

/**
 * 这个是放map的图片和父子区域关系
 */
public class MapSvgAttr implements Nameable, SvgProvider {
    /**
     * Default map size, kept until readMapSize finds a width/height pair or a usable viewBox.
     */
    private static final int WIDTH = 800;
    private static final int HEIGHT = 600;

    /**
     * A viewBox must split into exactly this many parts (min-x, min-y, width, height) before its
     * last two are taken as the size.
     */
    private static final int FOUR = 4;

    /**
     * Used both as the size parsed from the root element and as the PNG size in getMapImage.
     */
    private Dimension mapSize;

    private static final String LAYERSTO = "layersTo";

    // 如果是系统地图,用于应用的是相对路径
    private String filePath;

    /**
     * Shape name to the generated ids whose paths together draw that shape, e.g. one name over
     * "path3" and "polygon0"; filled on load and by setNodeName.
     */
    private HashMap<String, ArrayList<String>> shapeValues = new HashMap<String, ArrayList<String>>();

    private int versionID;

    /**
     * Layer name to its target, mirrored in the root attribute "layersTo" as comma-separated
     * pairs.
     */
    private HashMap<String, String> layersTo = new HashMap<String, String>();

    //名称转化,例如name=重庆市，nameTo=重庆
    private HashMap<String, String> nameTo = new HashMap<String, String>();

    /**
     * Generated element id to its geometry; the source for hit testing and for assembling named
     * shapes.
     */
    private HashMap<String, GeneralPath> shapePaths = new HashMap<String, GeneralPath>();
    /**
     * Keeps one id per name, the last one assigned, even when the name spans several elements.
     */
    private HashMap<String, String> nameToID = new HashMap<String, String>();
    private SVGDocument svgDocument;
    private Image mapImage;
    /**
     * Name reported by getName while no document is loaded.
     */
    private String tmpName = StringUtils.EMPTY;


    /**
     * Leaves svgDocument null; nothing is parsed until a path is set and readSvgMap is called.
     */
    public MapSvgAttr() {
        this.mapSize = new Dimension(WIDTH, HEIGHT);
    }

    /**
     * 构造
     * @param filePath  文件路径
     */
    public MapSvgAttr(String filePath) {
        this.mapSize = new Dimension(WIDTH, HEIGHT);
        // Keeps the path from "assets" onward, e.g. "/x/assets/chartmapsvg/a.svg" becomes
        // "assets/chartmapsvg/a.svg"; a path without "assets" makes indexOf return -1 and
        // substring throw.
        this.filePath = filePath.substring(filePath.indexOf("assets"));
        readSvgMap();
        // Runs after loading, so with a parsed document this takes the root's mapName attribute.
        this.tmpName = getName();
    }

    /**
     * Does not reload; tmpName gets the loaded document's mapName if there is one, otherwise the
     * old tmpName or the file's base name.
     */
    public void setFilePath(String filePathName) {
        this.filePath = filePathName;
        this.tmpName = getName();
    }


    /**
     * filePath serves both as the document URI and as the key opened from the work resource.
     * Existing map entries are not cleared first, so a repeat call overwrites equal ids and
     * appends to name lists. An IOException is logged and leaves svgDocument as it was.
     */
    public void readSvgMap() {
        String parser = XMLResourceDescriptor.getXMLParserClassName();
        SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);
        try {
            svgDocument = f.createSVGDocument(filePath, WorkContext.getWorkResource().openStream(filePath));
            readLayersTo();
            readMapSize();
            // 读取所有节点的路径
            readAllNodeToPath();
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public boolean removeSvgFile() {
        // Rebuilds the resource path as "assets" joined with the part from "chartmapsvg" on; any
        // exception is logged and reported as false.
        String relativePath = filePath.substring(filePath.indexOf("chartmapsvg"));
        try {
            return WorkContext.getWorkResource().delete(StableUtils.pathJoin(new String[]{"assets", relativePath}));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return false;
    }

    /**
     * Only edits root attributes in memory; does nothing without a document and reaches disk only
     * through writeBack.
     */
    public void setMapTypeAndName(String mapType, String mapName) {
        if (this.svgDocument == null) {
            return;
        }
        this.svgDocument.getRootElement().setAttribute("mapType", mapType);
        this.svgDocument.getRootElement().setAttribute("mapName", mapName);
    }

    public String getMapType() {
        return this.svgDocument.getRootElement().getAttribute("mapType");
    }

    /**
     * Both width and height blank selects the viewBox, split on single spaces: "0 0 1000 750"
     * gives 1000x750, while other part counts keep the current size. Otherwise a "px" suffix found
     * on width is cut from both, so "800px" and "600px" give 800x600. Integer.parseInt throws on
     * decimals, other units or one blank side, and readSvgMap catches only IOException.
     */
    private void readMapSize() {
        SVGSVGElement rootNode = this.svgDocument.getRootElement();
        String widthStr = rootNode.getAttribute("width");
        String heightStr = rootNode.getAttribute("height");
        if (!StringUtils.isNotBlank(widthStr) && !StringUtils.isNotBlank(heightStr)) {
            String viewStr = rootNode.getAttribute("viewBox");
            String[] viewSplit = viewStr.split(" ");
            if (viewSplit.length == FOUR) {
                int width = Integer.parseInt(viewSplit[2]);
                int height = Integer.parseInt(viewSplit[3]);
                this.mapSize = new Dimension(width, height);
            }
        } else {
            if (widthStr.indexOf("px") != -1) {
                widthStr = widthStr.substring(0, widthStr.indexOf("px"));
                heightStr = heightStr.substring(0, heightStr.indexOf("px"));
            }
            this.mapSize = new Dimension(Integer.parseInt(widthStr), Integer.parseInt(heightStr));
        }
    }

    /**
     * Each tag type numbers its own elements from 0, so "rect0" and "circle0" can both exist
     * without clashing.
     */
    private void readAllNodeToPath() {
        readRect();
        readCircle();
        readEllipse();
        readPath();
        readPolygon();
    }

    private void readRect() {
        NodeList rectList = this.svgDocument.getElementsByTagName("rect");
        if (rectList != null) {
            int len = rectList.getLength();
            for (int i = 0; i < len; i++) {
                // The cast relies on Batik's DOM creating SVGOMRectElement for every rect element.
                SVGOMRectElement element = (SVGOMRectElement) rectList.item(i);
                // Every rect must have numeric width and height, or parseDouble throws; missing
                // x, y, rx and ry count as 0.
                double x = parseOptionalAttr(element.getAttribute("x"));
                double y = parseOptionalAttr(element.getAttribute("y"));
                double width = Double.parseDouble(element.getAttribute("width"));
                double height = Double.parseDouble(element.getAttribute("height"));
                double rx = parseOptionalAttr(element.getAttribute("rx"));
                double ry = parseOptionalAttr(element.getAttribute("ry"));
                RoundRectangle2D.Double rect = new RoundRectangle2D.Double(x, y, width, height, rx, ry);
                GeneralPath path = new GeneralPath(rect);
                setElementPath(element, i, path);
            }
        }
    }

    /**
     * A missing attribute reads as an empty string from getAttribute, so "" maps to 0 and "12.5"
     * to 12.5.
     */
    private static double parseOptionalAttr(String value) {
        return StringUtils.isBlank(value) ? 0 : Double.parseDouble(value);
    }

    private void readCircle() {
        NodeList circleList = this.svgDocument.getElementsByTagName("circle");
        if (circleList != null) {
            int len = circleList.getLength();
            for (int i = 0; i < len; i++) {
                SVGOMCircleElement element = (SVGOMCircleElement) circleList.item(i);
                double cx = Double.parseDouble(element.getAttribute("cx"));
                double cy = Double.parseDouble(element.getAttribute("cy"));
                double r = Double.parseDouble(element.getAttribute("r"));
                // Full 360-degree arc inside the circle's bounding box: cx=50, cy=40, r=10 gives a
                // box at (40,30) sized 20x20.
                Arc2D.Double circle = new Arc2D.Double(cx - r, cy - r, 2 * r, 2 * r, 0, 360, Arc2D.CHORD);
                GeneralPath path = new GeneralPath(circle);
                this.setElementPath(element, i, path);
            }
        }
    }

    private void readEllipse() {
        NodeList ellipseList = this.svgDocument.getElementsByTagName("ellipse");
        if (ellipseList != null) {
            int len = ellipseList.getLength();
            for (int i = 0; i < len; i++) {
                SVGOMEllipseElement element = (SVGOMEllipseElement) ellipseList.item(i);
                double cx = Double.parseDouble(element.getAttribute("cx"));
                double cy = Double.parseDouble(element.getAttribute("cy"));
                double rx = Double.parseDouble(element.getAttribute("rx"));
                double ry = Double.parseDouble(element.getAttribute("ry"));
                // Same as the circle but with separate radii: cx=100, cy=50, rx=30, ry=10 gives a
                // box at (70,40) sized 60x20.
                Arc2D.Double ellipse = new Arc2D.Double(cx - rx, cy - ry, 2 * rx, 2 * ry, 0, 360, Arc2D.CHORD);
                GeneralPath path = new GeneralPath(ellipse);
                this.setElementPath(element, i, path);
            }
        }
    }

    private void readPath() {
        // Unlike the other tags this lookup is namespaced, so only path elements in the SVG
        // namespace are collected.
        NodeList pathList = this.svgDocument.getElementsByTagNameNS("http://www.w3.org/2000/svg", "path");
        if (pathList != null) {
            int len = pathList.getLength();
            for (int i = 0; i < len; i++) {
                SVGOMPathElement element = (SVGOMPathElement) pathList.item(i);
                // The normalized list gives the path as absolute M, L, C and Z segments, so
                // relative and shorthand commands arrive already converted; any other letter falls
                // into the empty default and adds nothing.
                SVGPathSegList segList = element.getNormalizedPathSegList();
                GeneralPath path = new GeneralPath();
                int listSize = segList.getNumberOfItems();
                for (int j = 0; j < listSize; j++) {
                    SVGPathSeg seg = segList.getItem(j);
                    char letter = seg.getPathSegTypeAsLetter().charAt(0);
                    switch (letter) {
                        case 'M':
                            AbstractSVGPathSegList.SVGPathSegMovetoLinetoItem pathItem = (AbstractSVGPathSegList.SVGPathSegMovetoLinetoItem) seg;
                            path.moveTo(pathItem.getX(), pathItem.getY());
                            break;
                        case 'L':
                            AbstractSVGPathSegList.SVGPathSegMovetoLinetoItem pathLineItem = (AbstractSVGPathSegList.SVGPathSegMovetoLinetoItem) seg;
                            path.lineTo(pathLineItem.getX(), pathLineItem.getY());
                            break;
                        case 'Z':
                            path.closePath();
                            break;
                        case 'Q':
                            //使用二次曲线连续绘制到点
                            AbstractSVGPathSegList.SVGPathSegCurvetoQuadraticItem pathQuadItem = (AbstractSVGPathSegList.SVGPathSegCurvetoQuadraticItem) seg;
                            path.quadTo(pathQuadItem.getX1(), pathQuadItem.getY1(),
                                    pathQuadItem.getX(), pathQuadItem.getY());
                            break;
                        case 'C':
                            // 使用三次曲线
                            AbstractSVGPathSegList.SVGPathSegCurvetoCubicItem pathCubicItem = (AbstractSVGPathSegList.SVGPathSegCurvetoCubicItem) seg;
                            path.curveTo(pathCubicItem.getX1(), pathCubicItem.getY1(),
                                    pathCubicItem.getX2(), pathCubicItem.getY2(), pathCubicItem.getX(), pathCubicItem.getY());
                            break;
                        default:

                    }
                }
                // i counts only path elements, so ids run "path0", "path1" and so on.
                this.setElementPath(element, i, path);
            }
        }
    }

    private void readPolygon() {
        NodeList polygonList = this.svgDocument.getElementsByTagName("polygon");
        if (polygonList != null) {
            int len = polygonList.getLength();
            for (int i = 0; i < len; i++) {
                SVGOMPolygonElement element = (SVGOMPolygonElement) polygonList.item(i);
                try {
                    // If parsing fails the message is logged and the polygon gets neither a
                    // generated id nor a path.
                    Point2D[] points = extractPoints(element.getAttribute("points"));
                    GeneralPath path = new GeneralPath();
                    int arrLen = points.length;
                    for (int j = 0; j < arrLen; j++) {
                        Point2D point = points[j];
                        // First point moves, last point draws and closes: "0,0 10,0 10,10" gives
                        // moveTo(0,0), lineTo(10,0), lineTo(10,10), close. A single point takes
                        // only the first branch, and an empty list still registers an empty path.
                        if (j == 0) {
                            path.moveTo(point.getX(), point.getY());
                        } else if (j == arrLen - 1) {
                            path.lineTo(point.getX(), point.getY());
                            path.closePath();
                        } else {
                            path.lineTo(point.getX(), point.getY());
                        }
                    }
                    this.setElementPath(element, i, path);
                } catch (ParseException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage());
                }
            }
        }
    }

    //给id，路径，名字重新赋值
    private void setElementPath(SVGGraphicsElement element, int i, GeneralPath path) {
        // Replaces the element's DOM id with the generated one, e.g. the third polygon becomes
        // "polygon2", so later getElementById calls with shapePaths keys find the same element.
        String tagName = element.getTagName();
        String pathID = tagName + i;
        element.setId(pathID);
        shapePaths.put(pathID, path);
        String name = element.getAttribute("name");

        // Unnamed elements stay in shapePaths for hit testing but belong to no shape.
        if (StringUtils.isNotEmpty(name)) {
            if (this.shapeValues.keySet().contains(name)) {
                this.shapeValues.get(name).add(pathID);
            } else {
                ArrayList<String> list = new ArrayList<String>();
                this.shapeValues.put(name, list);
                list.add(pathID);
            }
            // nameTo is only read for named elements, keyed by that name.
            String nameToString = element.getAttribute("nameTo");
            // 如果地图中有nameto则加入nameTo的hashmap中
            if (StringUtils.isNotEmpty(nameToString)) {
                this.nameTo.put(name, nameToString);
            }
            this.nameToID.put(name, pathID);
        }
    }

    /**
     * The handler collects coordinate pairs in document order, e.g. "1,2 3,4" yields (1,2) then
     * (3,4).
     */
    private Point2D[] extractPoints(String pointsString) throws ParseException {
        final List<Point2D> list = new ArrayList<Point2D>();
        PointsParser pp = new PointsParser();
        pp.setPointsHandler(new DefaultPointsHandler() {
            @Override
            public void point(float x, float y) {
                Point2D.Float p = new Point2D.Float(x, y);
                list.add(p);
            }
        });
        pp.parse(pointsString);
        return (Point2D[]) list.toArray(new Point2D.Float[0]);
    }

    // 首次调用时把svg转成png图片
    public Image getMapImage() {
        // Renders once and caches the image. The input is the URL of filePath, so the stored file
        // is rendered rather than the in-memory DOM. If transcoding fails, mapImage stays null and
        // the next call tries again.
        if (this.svgDocument != null && this.mapImage == null) {
            try {
                PNGTranscoder t = new PNGTranscoder();
                // The PNG is sized to mapSize, e.g. 800x600 when the root gave no size.
                t.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, new Float(this.mapSize.getWidth()));
                t.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, new Float(this.mapSize.getHeight()));
                String svgURI = ResourceIOUtils.toURL(this.filePath).toString();
                TranscoderInput cacheInput = new TranscoderInput(svgURI);
                ByteArrayOutputStream byts = new ByteArrayOutputStream();
                TranscoderOutput cacheOutput = new TranscoderOutput(byts);
                try {
                    t.transcode(cacheInput, cacheOutput);
                    this.mapImage = GeneralXMLTools.imageDecode(byts.toByteArray());
                    byts.flush();
                    byts.close();
                } catch (TranscoderException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }

        return this.mapImage;
    }

    /**
     * Empty or unknown ids give a fresh empty path and never null; a known id gives the stored
     * instance itself, so changing it changes the cached geometry.
     */
    public GeneralPath getPath4PathID(String pathID) {
        if (ComparatorUtils.equals(pathID, StringUtils.EMPTY)) {
            return new GeneralPath();
        }
        GeneralPath p = this.shapePaths.get(pathID);
        if (p == null) {
            return new GeneralPath();
        }
        return p;
    }

    //整个给shape值
    public GeneralPath getShapeValue(String shape) {
        // Returns null for an unknown name, otherwise a new path holding each member path as a
        // separate subpath, since append is called with connect false.
        GeneralPath shapePath = null;
        if (this.shapeValues.containsKey(shape)) {
            shapePath = new GeneralPath();
            ArrayList<String> shapeList = this.shapeValues.get(shape);
            Iterator<String> it = shapeList.iterator();
            while (it.hasNext()) {
                String pathID = it.next();
                GeneralPath p = this.shapePaths.get(pathID);
                shapePath.append(p, false);
            }
        }
        return shapePath;
    }

    /**
     * Returns null when no path contains the point, because getSelectedPathName then returns an
     * empty string.
     */
    public GeneralPath getSelectPath(Point point) {
        String pathID = getSelectedPathName(point);
        if (pathID == null || pathID.isEmpty()) {
            return null;
        }
        GeneralPath p = this.shapePaths.get(pathID);
        if (p == null) {
            return new GeneralPath();
        }
        return p;
    }

    /**
     * 获取选中的路径名
     *
     * @param point 点
     */
    public String getSelectedPathName(Point point) {
        // HashMap order is unspecified, so where paths overlap, the id returned for a point in the
        // overlap is whichever entry comes first.
        Iterator iter = shapePaths.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            GeneralPath generalPath = (GeneralPath) entry.getValue();
            if (generalPath.contains(point)) {
                return (String) entry.getKey();
            }
        }
        return StringUtils.EMPTY;
    }

    /**
     * Names without a mapping give an empty string rather than null.
     */
    public String getLayerTo(String layerName) {
        if (layersTo.containsKey(layerName)) {
            return Utils.objectToString(layersTo.get(layerName));
        }
        return StringUtils.EMPTY;
    }

    //这是在设置名字的地方
    public void setNodeName(String nameID, String name) {
        // Blank arguments and ids not present in the DOM are ignored. The id is added to the new
        // name's list only once. It is not removed from a previous name's list, so an element
        // renamed from A to B stays listed under A. Needs a loaded document.
        if (!StringUtils.isBlank(nameID) && !StringUtils.isBlank(name)) {
            AbstractElement element = (AbstractElement) this.svgDocument.getElementById(nameID);
            if (element != null) {
                element.setAttribute("name", name);
                if (this.shapeValues.containsKey(name)) {
                    if (!checkPathsExistInShape(name, nameID)) {
                        this.shapeValues.get(name).add(nameID);
                    }
                } else {
                    ArrayList<String> list = new ArrayList<String>();
                    this.shapeValues.put(name, list);
                    list.add(nameID);
                }
                this.nameToID.put(name, nameID);
            }

        }
    }

    /**
     * Linear scan of the shape's id list; false also when the shape is absent.
     */
    private boolean checkPathsExistInShape(String shapeName, String pathID) {
        if (!this.shapeValues.containsKey(shapeName)) {
            return false;
        }
        ArrayList<String> pathIDArray = this.shapeValues.get(shapeName);
        Iterator<String> it = pathIDArray.iterator();
        while (it.hasNext()) {
            String existedPathID = it.next();
            if (ComparatorUtils.equals(existedPathID, pathID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the name from shapeValues and nameToID only; name attributes in the DOM and any nameTo
     * entry stay.
     */
    public void removeNodeName(String nodeName) {
        if (this.shapeValues.containsKey(nodeName)) {
            this.shapeValues.remove(nodeName);
        }
        if (this.nameToID.containsKey(nodeName)) {
            this.nameToID.remove(nodeName);
        }
    }

    /**
     * Raw iterator over the live key set, so removing through it removes whole shapes.
     */
    public Iterator shapeValuesIterator() {
        return this.shapeValues.keySet().iterator();
    }

    /**
     * The returned list is the live one for known names, so edits to it change the shape; unknown
     * names get a new empty list.
     */
    public ArrayList<String> getExistedShapePathID(String shapeName) {
        if (this.shapeValues.containsKey(shapeName)) {
            return this.shapeValues.get(shapeName);
        }
        return new ArrayList<String>();
    }

    public void addVersionID() {
        this.versionID++;
    }

    public int shapeValueSize() {
        return this.shapeValues.size();
    }

    /**
     * Without a mapping the shape name comes back unchanged.
     */
    public String getNameToValue(String shapeName) {
        if (this.nameTo.keySet().contains(shapeName)) {
            return this.nameTo.get(shapeName);
        }
        return shapeName;
    }

    /**
     * Writes nameTo onto every generated element whose name matches; the map entry is set only if
     * at least one element matches. Every shapePaths key must still resolve to an element in the
     * DOM.
     */
    public void setNameTo(String shapeName, String nameToValue) {
        Iterator it = this.shapePaths.keySet().iterator();
        while (it.hasNext()) {
            String nodeID = (String) it.next();
            AbstractElement element = (AbstractElement) this.svgDocument.getElementById(nodeID);
            String existShapeName = element.getAttribute("name");
            if (ComparatorUtils.equals(shapeName, existShapeName)) {
                element.setAttribute("nameTo", nameToValue);
                if (nameTo.containsKey(shapeName)) {
                    nameTo.remove(shapeName);
                }
                nameTo.put(shapeName, nameToValue);
            }
        }

    }

    public String getFilePath() {
        return filePath;
    }

    public SVGDocument getSvgDocument() {
        return svgDocument;
    }

    /**
     * Without a document the rename goes to the helper's entry stored under the current tmpName.
     * With one, the helper's registry is moved from the old mapName to the new, and the root
     * attribute is updated.
     */
    public void renameMap(String newName) {
        if (svgDocument == null) {
            if (MapSvgXMLHelper.getInstance().getMapAttr(tmpName) != null) {
                MapSvgXMLHelper.getInstance().getMapAttr(tmpName).renameMap(newName);
            }
            tmpName = newName;
            return;
        }
        tmpName = newName;
        String oldName = svgDocument.getRootElement().getAttribute("mapName");
        MapSvgXMLHelper.getInstance().refreshMapName(oldName, newName);
        svgDocument.getRootElement().setAttribute("mapName", newName);

    }

    /**
     * put LayerTo
     * value layer.
     *
     * @param layerName 图层名
     * @param to        图层转化
     */
    public void putLayerTo(String layerName, String to) {
        // Every put rewrites the whole root attribute from the map.
        layersTo.put(layerName, to);
        this.writeLayersTo();
    }

    /**
     * Serializes pairs with a trailing comma, e.g. {a→b, c→d} gives "a,b,c,d," in HashMap order.
     * Layer names and targets must not contain commas, or readLayersTo will pair them wrongly.
     */
    private void writeLayersTo() {
        if (svgDocument == null || svgDocument.getRootElement() == null) {
            return;
        }
        SVGSVGElement root = svgDocument.getRootElement();
        if (layersTo == null || layersTo.isEmpty()) {
            root.setAttribute(LAYERSTO, StringUtils.EMPTY);
        } else {
            String tmpLayersTo = StringUtils.EMPTY;

            for (String layerName : layersTo.keySet()) {
                String to = layersTo.get(layerName);
                tmpLayersTo = tmpLayersTo + layerName + "," + to + ",";
            }
            root.setAttribute(LAYERSTO, tmpLayersTo);
        }

    }

    /**
     * A missing attribute splits to one empty item and adds nothing; split drops the trailing
     * empty item left by the last comma. An odd leftover is ignored, so "a,b,c" yields only a→b.
     */
    private void readLayersTo() {
        if (svgDocument == null || svgDocument.getRootElement() == null) {
            return;
        }
        SVGSVGElement root = svgDocument.getRootElement();
        String layersToStr = root.getAttribute(LAYERSTO);
        String[] layersToArray = layersToStr.split(",");
        int len = layersToArray.length;
        for (int i = 0; i + 1 < len; i = i + 2) {
            layersTo.put(layersToArray[i], layersToArray[i + 1]);
        }
    }


    /**
     * Default means the path contains the helper's default map directory and not "user-defined".
     */
    private boolean isDefaultMap() {
        return this.filePath != null && this.filePath.indexOf("user-defined") == -1 &&
                this.filePath.indexOf(MapSvgXMLHelper.defaultMapPath()) != -1;
    }

    // 回写文件
    public void writeBack(String name) {
        // The target is "<dir>/<name>.svg", with the directory chosen by isDefaultMap. An empty
        // name keeps the current filePath. Failures while writing are logged, not thrown.
        String newFilePath = MapSvgXMLHelper.customMapPath() + "/" + name + ".svg";
        if (isDefaultMap()) {
            newFilePath = MapSvgXMLHelper.defaultMapPath() + "/" + name + ".svg";
        }
        if (StringUtils.isNotEmpty(name)) {
            this.filePath = newFilePath;
        }
        try {
            FRContext.getCommonOperator().writeSvgFile(this);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

    }


    @Override
    public String getName() {
        // With a document this is the root's mapName, empty if absent. Without one, a non-empty
        // tmpName wins, then the file's base name: "assets/chartmapsvg/china.svg" gives "china".
        if (svgDocument == null) {
            if (ComparatorUtils.equals(this.tmpName, StringUtils.EMPTY) && filePath != null) {
                return filePath.substring(filePath.lastIndexOf("/") + 1, filePath.indexOf(".svg"));
            } else if (!ComparatorUtils.equals(this.tmpName, StringUtils.EMPTY)) {
                return tmpName;
            } else {
                return StringUtils.EMPTY;
            }
        }
        return svgDocument.getRootElement().getAttribute("mapName");
    }

    @Override
    public void setName(String newName) {
        this.renameMap(newName);
    }

    /**
     * Clears the name-to-ids map and strips name attributes from generated elements, but keeps
     * shapePaths, nameToID and nameTo. Needs a loaded document.
     */
    public void clearExistShape() {
        this.shapeValues.clear();
        Iterator it = this.shapePaths.keySet().iterator();
        while (it.hasNext()) {
            String nodeID = (String) it.next();
            AbstractElement element = (AbstractElement) this.svgDocument.getElementById(nodeID);
            if (element != null) {
                element.removeAttribute("name");
            }
        }
    }
}
