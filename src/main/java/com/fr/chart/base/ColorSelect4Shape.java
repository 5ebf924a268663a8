/*
 * Traces the outline of the chart region under a clicked point and returns it as a GeneralPath.
 * Each makesureImage call picks one of two routes. If the image's pixels match the bundled
 * QZIMAGE, it builds a processed pixel array for the hand-written tracer in getOldPath, with
 * getScanPath as the fallback. Otherwise it wraps the image in an ImagePlus and getSelectedPath
 * reads back that object's ROI polygon. The click point (selectX, selectY) and the loaded image
 * are shared state, so set both with makesureClickPoint and makesureImage before calling
 * getSelectedPath; hasLoadedImage tells whether an image is already loaded.
 */
package com.fr.chart.base;

import com.fr.base.BaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.image4j.util.ImageUtil;

import ij.IJ;
import ij.ImagePlus;

import java.awt.Image;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

/**
 * chart颜色选择获取选择区域
 */
public class ColorSelect4Shape {
    /**方向**/
    private static final int DIR_0 = 0;
    private static final int DIR_1 = 1;
    private static final int DIR_2 = 2;
    private static final int DIR_3 = 3;
    private static final int DIR_4 = 4;
    private static final int DIR_5 = 5;
    private static final int DIR_6 = 6;
    private static final int DIR_7 = 7;
    private static final int DIR_8 = 8;
    private static final int DIR_9 = 9;
    private static final int DIR_10 = 10;
    private static final int DIR_11 = 11;
    private static final int DIR_12 = 12;
    private static final int DIR_13 = 13;
    private static final int DIR_14 = 14;
    private static final int DIR_15 = 15;
    /**
     * The sixteen steps split the circle as getDirection assigns them: DIR_0 is +x, DIR_4 is -y,
     * DIR_8 is -x and DIR_12 is +y, and the steps between them cover slopes of 1/2, 1 and 2.
     */
    private static final int DIR_NUM = 16;
    /**
     * TWO_DIR serves twice: as the slope 2 in getDirection, and in getAllLinePoint as the least
     * number of direction steps a turn must have to be chosen.
     */
    private static final int TWO_DIR = 2;
    /**偏移**/
    private static final double OFF_DIR = 0.5;
    /**选取区域内线的判断阈值**/
    private static final int FIVE_MOVE = 5;
    /**数组判断重复联系**/
    private static final int JION_SIZE = 6;
    /**略缩图吕点个数最大值**/
    private static final int SAFE_NUMBER = 3000;
    /**下搜距离**/
    private static final int OFFSET = 10;
    /**扫描点个数最大值**/
    private static final int SAFE_POINT = 400;
    /**无效取值**/
    private static final int NO_VALUE = -11;
    /**
     * Means there is no direction yet. It is the first lastDir of a trace and the fallback value
     * of getDirection.
     */
    private static final int ERROR_DIR = -1;
    /**在同一水平线上连续点数**/
    private static final int LINE_POINT_NUM = 50;
    /**
     * Once the traced path holds more than this many points, coming back to the start point ends
     * the trace. This keeps the walk from closing at once near where it began.
     */
    private static final int SELECT_POINT_SIZE = 100;

    /**
     * Loaded once when the class loads; check4UseOld compares only its pixel array QZINT.
     */
    private static final Image QZIMAGE = BaseUtils.readImage("com/fr/chart/base/quanzhoucom.png");
    /**
     * QWIDTH and QHEIGHT give the size used to turn QZIMAGE into the QZINT pixel array.
     */
    private static int QWIDTH = QZIMAGE.getWidth(null);
    private static int QHEIGHT = QZIMAGE.getHeight(null);
    //quanzhoucom.png的像素，用于判断是否使用旧方法
    private static int[] QZINT = ImageUtil.image2Pixs(QZIMAGE, QWIDTH, QHEIGHT);

    /**选择区域第一X轴坐标**/
    private int selectX;
    /**选择区域第一Y轴坐标**/
    private int selectY;

    /**未选择区域边缘X轴起始坐标**/
    private int startX;
    /**未选择区域边缘Y轴起始坐标**/
    private int startY;

    /**imagePixs的长**/
    private int imageWidth;
    /**图片像素***/
    private int[] pixels;

    /**
     * The last image given to makesureImage. hasLoadedImage, selectAll and outOfMap read it.
     */
    private Image image;

    /**
     * Created by the first non-matching image and reused after that, so later images only replace
     * its content.
     */
    private ImagePlus imagePlus;

    /**
     * Reset by check4UseOld on every makesureImage call. getSelectedPath uses it to choose the
     * tracing route.
     */
    private boolean useOldMethod4Com = false;


    /**
     * Leaves everything unset. Until an image is loaded, getSelectedPath takes the ImagePlus
     * route, finds imagePlus null and returns an empty path.
     */
    public ColorSelect4Shape() {
    }

    /**
     * makesureImage does not read the click point, so the order of these two calls does not affect
     * the result.
     */
    public ColorSelect4Shape(int mouseX, int mouseY, Image image) {
        makesureClickPoint(mouseX, mouseY);
        makesureImage(image);
    }


    /**
     * Only the branch that is chosen refreshes its state: pixels and imageWidth change only for
     * the matching image, and imagePlus changes only for other images.
     */
    public void makesureImage(Image image) {
        check4UseOld(image);
        if(useOldMethod4Com){
            int width = image.getWidth(null);
            int height = image.getHeight(null);
            // imageWidth is the row stride that getXYColorValue uses to index the flat pixel
            // array.
            this.imageWidth = width;
            CannyTest cannyTest = new CannyTest();
            cannyTest.setSourceImage(image);
            try {
                // A failure here is only logged, and processing goes on with whatever getEdgeImage
                // returns afterwards.
                cannyTest.process();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error("Error in Image to Edge");
            }

            Image grayImage  = cannyTest.getEdgeImage();
            int[] imagePixs = CannyTest.image2pixels(grayImage);
            //图片的黑白二值
            int[] biaryImage = ImageUtil.toBinary(imagePixs, width, height);
            //图片的细化
            int[] pixels = ImageUtil.Thinner2(biaryImage, width, height);
            //图片转换为具有3色通道的图片
            this.pixels = ImageUtil.bin2Rgb(pixels, width, height);
        }
        else {
            if(imagePlus == null) {
                imagePlus = new ImagePlus("In", image);
            }
            else {
                imagePlus.setImage(image);
            }
        }


        // Stored after either branch so that hasLoadedImage, selectAll and outOfMap see the
        // current image.
        this.image = image;
    }

    /**
     * Compares the full pixel array of the new image with QZINT. The old route is chosen only when
     * ComparatorUtils.equals reports them equal.
     */
    private  void check4UseOld(Image image){
        int[] pixs = ImageUtil.image2Pixs(image, image.getWidth(null), image.getHeight(null));
        useOldMethod4Com = ComparatorUtils.equals(QZINT, pixs);
    }

    /**
     * True when the path's bounding box is exactly the image size. For example, a 400x300 image
     * with a polygon spanning 0..400 by 0..300 counts as selecting everything, and getSelectedPath
     * then returns an empty path.
     */
    private boolean selectAll(GeneralPath path){
        if(path.getBounds() != null && this.image != null){
            double selectWidth = path.getBounds().getWidth();
            double selectHeight = path.getBounds().getHeight();
            double width = image.getWidth(new JPanel());
            double height = image.getHeight(new JPanel());
            return  selectWidth == width && selectHeight == height;
        }
        return false;
    }

    public void makesureClickPoint(double mouseX, double mouseY) {
        // The casts truncate, so a click at 12.9 becomes column 12.
        this.selectX = (int)mouseX;
        this.selectY = (int)mouseY;

    }

    public boolean hasLoadedImage(Image image){
         return ComparatorUtils.equals(image, this.image);
    }

    /**
     * 得到选取图形的路径
     * @return
     */
    public GeneralPath getSelectedPath() {
        if(useOldMethod4Com){
            return getOldPath();
        }
        else {
            GeneralPath path = new GeneralPath();
            if(imagePlus != null) {
                // The ROI is read from imagePlus right after the IJ.doWand call at the click
                // point. If there is no ROI, the empty path is kept.
                IJ.doWand(imagePlus, selectX, selectY, 0, null);
                path = imagePlus.getRoi() == null ? path : new GeneralPath(imagePlus.getRoi().getPolygon());
            }
            // The polygon is kept only if it contains the click point and does not cover the whole
            // image; any other result becomes an empty path.
            return path.contains(selectX, selectY)&& !selectAll(path)? path : new GeneralPath();
        }
    }


    /**
     * The click is rejected if its colour is sparse nearby or reaches the image edge. A scan left
     * along the click row finds the boundary colour and the start point. A small enclosed click
     * area goes to the scan fallback. Otherwise boundary pixels are walked one step at a time from
     * the start, and the collected points form the path.
     */
    private GeneralPath getOldPath(){
        GeneralPath generalPath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

        int selectYValue = getXYColorValue(this.selectX, this.selectY);
        int notSelectYValue;
        int lastDir;
        int[] tempPointValues;


        if ( !check4SelectInLine() || outOfMap()){
            return new GeneralPath();
        }

        this.startX = selectX;
        this.startY = selectY;


        // If no differing pixel lies to the left, notSelectYValue stays 0 and startX stays at
        // selectX. Column 0 is never examined because the loop stops at i > 0.
        notSelectYValue = 0;
        for (int i = selectX; i > 0; i--) {
            int itemValue = getXYColorValue(i, this.selectY);
            if (itemValue != selectYValue) {
                notSelectYValue = itemValue;
                this.startX = i;
                break;
            }
        }

        //值没找到
        if(checkIn5(selectX, selectY, selectYValue)){
            // A click area that ends within six pixels in all four directions is outlined by row
            // scanning instead of contour walking.
            return dealNotSelectPath(notSelectYValue);
        }

        int tempX = startX;
        int tempY = startY;


        //开始寻找路径
        generalPath.moveTo(startX, startY);
        // This caps the walk at SAFE_NUMBER steps even when getAllLinePoint keeps finding points.
        int safeCount = 0;
        LinkedList<Point2D> allPoint = new LinkedList<Point2D>();
        // Dead-end points removed from the path during backtracking. Points listed here are never
        // chosen again.
        List<Point2D> oldPoint = new ArrayList<Point2D>();
        lastDir = ERROR_DIR;
        allPoint.add(new Point2D.Double(tempX, tempY));

        while( safeCount < SAFE_NUMBER ){
            safeCount++;
            //根据tempX tempY 找下一个点
            tempPointValues = getAllLinePoint(new Point2D.Double(tempX, tempY), notSelectYValue, lastDir, allPoint, oldPoint);

            if(tempPointValues == null){
                break;
            }
            else {
                // getAllLinePoint returns [direction, x, y]; the DIR_0..DIR_2 constants are used
                // only as the indices 0, 1 and 2.
                lastDir = tempPointValues[DIR_0];
                tempX = tempPointValues[DIR_1];
                tempY = tempPointValues[DIR_2];
            }
        }
        //点对应起来
        for(int i = 0; i < allPoint.size(); i++){
            Point2D tempPoint = allPoint.get(i);
            generalPath.lineTo((float)tempPoint.getX(), (float)tempPoint.getY());
        }

        // The path uses the even-odd rule. If the traced outline does not enclose the click, the
        // scan fallback is used.
        if(!generalPath.contains(new Point(selectX, selectY))){
            return dealNotSelectPath(notSelectYValue);
        }
        return generalPath;
    }

    /**
     * y方向向下扫描(假设x方向没有被遮挡)，并没有到最末位，则识别为中间值，返回true
     * @param in5X  5*5 的起始X值
     * @param in5Y  5*5 的起始Y值
     * @return
     */
    private boolean checkIn5(int in5X, int in5Y, int selectYValue){
        // Counts how many pixels in a row match the click colour, including the click pixel itself
        // (i = 0), in each of the four axis directions, stopping at JION_SIZE (6).
        int right = 0;
        int left = 0;
        int under = 0;
        int above = 0;
        //向右扫
        int in5 = JION_SIZE;
        for(int i = 0; i < in5; i++){
            if(getXYColorValue(in5X + i, in5Y) == selectYValue){
                right++;
            }
            else {
                break;
            }
        }

        for(int i = 0; i < in5; i++){
            if(getXYColorValue(in5X - i, in5Y) == selectYValue){
                left++;
            }
            else {
                break;
            }
        }


        for(int i = 0; i < in5; i++){
            if(getXYColorValue(in5X, in5Y + i) == selectYValue){
                above++;
            }
            else {
                break;
            }
        }


        for(int i = 0; i < in5; i++){
            if(getXYColorValue(in5X, in5Y - i) == selectYValue){
                under++;
            }
            else {
                break;
            }
        }

        // True only when every run stops before 6. For example, right = 3, left = 2 and a vertical
        // run of 6 gives false, because the area is open in that direction.
        if(above < in5 && under < in5 && left < in5 && right < in5){
            return  true;
        }
        return false;
    }

    /**
     * 直接对应的颜色扫描成直线形状
     * @param notSelectColorValue
     * @return
     */
    private GeneralPath dealNotSelectPath(int notSelectColorValue) {
        // Any exception from the scan is logged and turned into an empty path, so callers always
        // get a path.
        GeneralPath generalPath = null;
        try{
            generalPath = getScanPath(notSelectColorValue) ;
        }
        catch (Exception e){
            FineLoggerFactory.getLogger().error("Error In Select Shape");
            generalPath = new GeneralPath();
        }
        return generalPath;
    }

    /**
     * 在直线方向5个点上相同，则认为在同一直线图形上
     */
    private boolean check4SelectInLine(){
        // Examines the 10x10 window from selectX - 5 to selectX + 4 and from selectY - 5 to
        // selectY + 4. The count starts at 1, so 50 matching pixels give 51 and pass, while 49
        // give 50 and fail.
        int move = FIVE_MOVE;
        int sameNum = 1;
        int selectValue = getXYColorValue(selectX, selectY);
        for(int i = selectX - move; i < selectX + move; i++){
            for(int j = selectY - move; j < selectY + move; j++){
                int thisValue = getXYColorValue(i, j);
                if(thisValue == selectValue){
                    sameNum ++;
                }
            }
        }
        if(sameNum > LINE_POINT_NUM){
            return true;
        }
        return false;
    }

    /**
     * 检查选择区域是否完整
     * @return
     */
    private boolean outOfMap() {
        // Walks from the click along its row and column while the colour matches. It returns true
        // when a run reaches index 1 on the left or top, or the last column or row. For example, a
        // click at x = 5 whose pixels 1..4 share its colour counts as out of map. noValue is never
        // changed, so the fall-through result is false.
        boolean noValue = false;
        int selectSeriesValue = getXYColorValue(selectX, this.selectY);
        for (int i = selectX - 1; i > 0; i--) {
            if (getXYColorValue(i, this.selectY) == selectSeriesValue) {
                if (i == 1) {
                    return true;
                }
            }
            else {
                break;
            }
        }

        for (int i = selectX + 1; i < imageWidth; i++) {
            if (getXYColorValue(i, this.selectY) == selectSeriesValue) {
                if (i == imageWidth - 1) {
                    return true;
                }
            }
            else {
                break;
            }

        }

        for (int i = selectY - 1; i > 0; i--) {
            if (getXYColorValue(selectX, i) == selectSeriesValue) {
                if (i == 1) {
                    return true;
                }
            }
            else {
                break;
            }
        }

        int imageHeight = image.getHeight(null);
        for (int i = selectY + 1; i < imageHeight; i++) {
            if (getXYColorValue(selectX, i) == selectSeriesValue) {
                if (i == imageHeight - 1) {
                    return true;
                }
            }
            else {
                break;
            }
        }

        return noValue;
    }


    /**
     * Compares the proposed segment from the last path point to tempPoint with the five most
     * recent path segments, and only once the path has more than JION_SIZE points. The newest
     * segment shares an endpoint with it, so its cross product is zero and it never counts as a
     * crossing.
     */
    private boolean isNotJoinOldPath(LinkedList<Point2D> oldPoint, Point2D tempPoint) {
        //先只检查最后两个跟tempPoint不碰一起
        int size = oldPoint.size();
        //先判断两个是有交叉
        if(size > JION_SIZE){
            Point2D endPoint = oldPoint.getLast();
            for(int i = 1; i < JION_SIZE; i++){
                if(isJoin(oldPoint.get(size - i), oldPoint.get(size -i -1), endPoint, tempPoint)){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Two segments cross when each straddles the line of the other, meaning both products of cross
     * products are negative. For example, (0,0)-(2,2) and (0,2)-(2,0) give m1 = 4 * -4 = -16 and
     * m2 = -4 * 4 = -16, so they cross. Touching or collinear segments give zero and count as not
     * crossing.
     */
    private boolean isJoin(Point2D p1, Point2D p2, Point2D p3, Point2D p4) {
        //判断p3p4是否在p1p2两侧
        Point2D.Double line11 = new Point2D.Double(p1.getX() - p3.getX(), p1.getY() - p3.getY());
        Point2D.Double line12 = new Point2D.Double(p2.getX() - p3.getX(), p2.getY() - p3.getY());
        Point2D.Double line13 = new Point2D.Double(p4.getX() - p3.getX(), p4.getY() - p3.getY());
        double m1 = crossMul(line11, line13) * crossMul(line12, line13);

        //判断p1p2是否在p3p4两侧
        Point2D.Double line21 = new Point2D.Double(p3.getX() - p1.getX(), p3.getY() - p1.getY());
        Point2D.Double line22 = new Point2D.Double(p4.getX() - p1.getX(), p4.getY() - p1.getY());
        Point2D.Double line23 = new Point2D.Double(p2.getX() - p1.getX(), p2.getY() - p1.getY());
        double m2 = crossMul(line21, line23) * crossMul(line22, line23);
        //判断结果
        if( m1 < 0 && m2 < 0 ){
            return true;
        }
        return false;
    }

    /**
     * This is the z component of the 2D cross product; its sign shows which side p2 lies on
     * relative to p1.
     */
    private double crossMul(Point2D p1, Point2D p2) {
        return p1.getX() * p2.getY() - p1.getY() * p2.getX();
    }

    /**
     * 根据点出发 找下一个点（所有分支中顺时针优先）
     * @param currentPoint
     * @return
     */
    private int[] getAllLinePoint(Point2D currentPoint, int notSelectYValue, int lastDir, LinkedList<Point2D> allPoint, List<Point2D> oldPoint) {
        // Gathers candidates at offsets -2..2 from the current point that have the boundary
        // colour. A candidate must not already be on the path, among the candidates, or among the
        // dead ends, and its segment must not cross recent path segments. Of the candidates, it
        // picks the one reached by the smallest turn of more than two direction steps from the way
        // back. The chosen point is appended to allPoint.
        List<Point2D> curPoint = new ArrayList<Point2D>();
        int currentX = (int)(currentPoint.getX());
        int currentY = (int)(currentPoint.getY());
        //以当前节点找下一个点
        for(int i = 0; i < 5; i++){
            for(int j = 0; j < 5; j++){
                if(i == 0 && j == 0){
                    continue;
                }
                int tempX = currentX + i - 2;
                int tempY = currentY + j - 2;
                int selectSeriesValue = getXYColorValue(tempX, tempY);

                if(selectSeriesValue == notSelectYValue) {
                    //判断是否穿过旧点
                    Point2D.Double tempPoint = new Point2D.Double(tempX, tempY);
                    //保证轮廓线闭合
                    if(allPoint.size() > SELECT_POINT_SIZE && ComparatorUtils.equals(new Point2D.Double(startX, startY), tempPoint)){
                        return null;
                    }
                    if(!allPoint.contains(tempPoint) && !curPoint.contains(tempPoint) && !oldPoint.contains(tempPoint)
                            && isNotJoinOldPath(allPoint, tempPoint)){
                        curPoint.add(tempPoint);
                    }
                }
            }
        }
        //说明当前起点的线条已被遍历完
        if(curPoint.isEmpty()) {
            // With no candidate left, the search backtracks through whenListEmpty, which may also
            // end the trace.
            return whenListEmpty(currentPoint, notSelectYValue, lastDir, allPoint, oldPoint);
        }
        else {
            // fromDir points back toward the previous point. When there is no previous direction,
            // it comes from the first candidate: that candidate's direction if it lies in 1..7,
            // otherwise the opposite one.
            int fromDir = lastDir == -1 ? -1: (lastDir + DIR_8) % DIR_NUM;
            int thisDir = DIR_NUM;
            int nextPoint = 0;
            for (int i = 0; i < curPoint.size(); i++) {
                int tempDir = getDirection(currentPoint, curPoint.get(i));
                if(fromDir == -1) {
                    if(tempDir > DIR_0 && tempDir < DIR_8) {
                        fromDir = tempDir;
                    }
                    else {
                        fromDir = (tempDir + DIR_8) % DIR_NUM;
                    }
                }
                int tempNextDir = nextToDir(tempDir, fromDir);
                // Turns of one or two steps lie next to the way back and are skipped. If only such
                // turns exist, thisDir stays 16 and the first candidate is taken.
                if (tempNextDir < thisDir && tempNextDir > TWO_DIR) {
                    nextPoint = i;
                    thisDir = tempNextDir;
                }
            }
            // This gives back the chosen candidate's own direction. For example, after a +x move
            // (lastDir 0), fromDir is 8, and a candidate at DIR_4 has a turn of 4, so (8 - 4 + 16)
            // % 16 = 4 is returned. A candidate straight ahead (DIR_0) would need 8 steps and
            // loses to it.
            int returnLastDir = (fromDir - thisDir + DIR_NUM) % DIR_NUM;
            Point2D tempPoint = curPoint.get(nextPoint);
            allPoint.add(tempPoint);
            return new int[]{returnLastDir, (int) tempPoint.getX(), (int) tempPoint.getY()};
        }
    }

    /**
     * 根据上次的末端点得到有待开始的点
     * @param currentPoint
     * @return
     */
    private int[] whenListEmpty(Point2D currentPoint, int notSelectYValue, int lastDir, LinkedList<Point2D> allPoint, List<Point2D> oldPoint){
        //保证轮廓线闭合
        if(allPoint.size() > SAFE_NUMBER){
            // More than SAFE_NUMBER collected points ends the trace.
            return null;
        }
        //以最末尾点与开始点比较，如果距离小于5，就认定是完整轮廓
        Point2D endPoint = allPoint.getLast();

        // An end point whose squared distance from the start is under 5 counts as closed. For
        // example, an offset of (2, 0) gives 4 and closes, while (2, 1) gives 5 and does not.
        if(Point2D.distanceSq(startX, startY, endPoint.getX(), endPoint.getY()) < 5){
            return null;
        }
        // The dead end moves to oldPoint so it is never picked again. It is then dropped from the
        // path, and the search restarts from the new last point.
        oldPoint.add(currentPoint);
        allPoint.remove(currentPoint);
        //假设一个读入的节点
        Point2D virtualCurPoint = allPoint.get(allPoint.size() - 1);
        // With only the start point left there is no previous point, so no direction is given.
        int virtualPointDir = allPoint.size() > 1 ? getDirection(virtualCurPoint, allPoint.get(allPoint.size() - 2)) : ERROR_DIR;
        // A further dead end recurses again, so backtracking depth grows with the number of points
        // removed in a row.
        return getAllLinePoint(virtualCurPoint, notSelectYValue, virtualPointDir, allPoint, oldPoint);
    }


    /**
     * Returns the k in 1..15 for which the first argument equals the second minus k, modulo 16.
     * For example, nextToDir(4, 8) is 4. If no k fits, it returns 16; nextToDir(8, 8) is one such
     * case, because k = 0 is never tried.
     */
    private int nextToDir(int fromDir, int thisDir) {
        int reuslt = 1;
        while (reuslt < DIR_NUM) {
            if (fromDir == (thisDir - reuslt + DIR_NUM) % DIR_NUM) {
                return reuslt;
            }
            else {
                reuslt++;
            }
        }
        return reuslt;
    }

    /**
     * 得到相对当前点的方向（DIR_0～DIR_NUM）
     * @param currentPoint
     * @param dirPoint
     * @return
     */
    private int getDirection(Point2D currentPoint, Point2D dirPoint) {
        // Every offset in the 5x5 window that getAllLinePoint scans matches one of these slopes.
        // For example, (2, -1) gives dy/dx = -0.5 and maps to DIR_1. Other offsets give ERROR_DIR.
        int direction = ERROR_DIR;
        double disX = dirPoint.getX() - currentPoint.getX();
        double disY = dirPoint.getY() - currentPoint.getY();
        if( disX > 0 && disY == 0){
            direction = DIR_0;
        }
        else if(disX > 0 && disY > 0 && disY / disX == OFF_DIR){
            direction = DIR_15;
        }
        else if(disX > 0 && disY > 0 && disX == disY){
            direction = DIR_14;
        }
        else if(disX > 0 && disY > 0 && disY / disX == TWO_DIR){
            direction = DIR_13;
        }
        else if(disX == 0 && disY > 0){
            direction = DIR_12;
        }
        else if(disX < 0 && disY > 0 && disY / disX == -TWO_DIR){
            direction = DIR_11;
        }
        else if(disX < 0 && disY > 0 && disY == -disX){
            direction = DIR_10;
        }
        else if(disX < 0 && disY > 0 && disY / disX == -OFF_DIR){
            direction = DIR_9;
        }
        else if(disX < 0 && disY == 0){
            direction = DIR_8;
        }
        else if(disX < 0 && disY < 0 && disY / disX == OFF_DIR){
            direction = DIR_7;
        }
        else if(disX < 0 && disY < 0 && disY == disX){
            direction = DIR_6;
        }
        else if(disX < 0 && disY < 0 && disY / disX == TWO_DIR){
            direction = DIR_5;
        }
        else if(disX == 0 && disY < 0){
            direction = DIR_4;
        }
        else if(disX > 0 && disY < 0 && disY / disX == -TWO_DIR){
            direction = DIR_3;
        }
        else if(disX > 0 && disY < 0 && disY == -disX){
            direction = DIR_2;
        }
        else if(disX > 0 && disY < 0 && disY / disX == -OFF_DIR){
            direction = DIR_1;
        }
        return  direction;
    }

    /**
     * 得到XY轴上的颜色
     * @param x
     * @param y
     * @return
     */
    private int getXYColorValue(int x, int y) {
        // Negative coordinates and indexes past the end of the flat array give NO_VALUE. Because x
        // is checked only through the flat index, an x at or beyond imageWidth reads from a
        // following row.
        if (x < 0 || y < 0 || y * this.imageWidth + x >= pixels.length) {
            return NO_VALUE;
        }
        return pixels[y * this.imageWidth + x];
    }


    /**
     * The boundary colour is found left and right of the click on its row. Points are then
     * collected by scanning from the left boundary toward the middle, then from the right. The
     * points are joined in order into a closed even-odd polygon.
     */
    private GeneralPath getScanPath(int selectColor) {
        List pointList = new ArrayList();
        int pointX = this.selectX;
        int pointY = this.selectY;
        int leftNotX = getLeftLineXInSameY(pointX, pointY, selectColor);
        int rightNotX = getRightLineXInSameY(pointX, pointY, selectColor);

        dealPointInLowWave(leftNotX, rightNotX, pointY, pointList, selectColor);
        dealPointInLowWave(rightNotX, leftNotX, pointY, pointList, selectColor);

        GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        int pointSize = pointList.size();
        for (int i = 0; i < pointSize; i++) {
            Point2D pointItem = (Point2D) pointList.get(i);
            if(i == 0){
                path.moveTo((float)pointItem.getX(), (float)pointItem.getY());
            }
            else {
                path.lineTo((float)pointItem.getX(), (float)pointItem.getY());
            }
        }
        path.closePath();
        return path;
    }

    /**
     * 从startX一侧沿边缘扫描，收集路径点
     *
     * @param startX
     * @param endX
     * @param pointY
     */
    private void dealPointInLowWave(int startX, int endX, int pointY, List pointList, int selectColor) {
        // When more than SAFE_POINT points have already been collected, the call adds none.
        if(pointList.size() > SAFE_POINT){
            return;
        }

        // The side of the midpoint decides the scan. For example, with left 10 and right 50 the
        // midpoint is 30: the first call (10 < 30) runs dealLowScan and the second (50 > 30) runs
        // dealHighScan.
        int middleX = (startX + endX) / 2;
        int lastX;
        lastX = startX;

        pointList.add(new Point2D.Double(startX, pointY));

        // A row whose boundary x moves 10 or more pixels from the last kept x is skipped, which
        // keeps stray jumps out of the outline.
        int movingSize = OFFSET;

        if (startX < middleX) {
            dealLowScan(pointY, middleX, lastX, pointList, selectColor, movingSize);

        } else {
            dealHighScan(pointY, middleX, lastX, pointList, selectColor, movingSize);

        }

    }

    /**
     * Walks down from the click row to lowLine along the left boundary and adds a point one pixel
     * outside it. It then walks back up along the right boundary. The lowLine row is always kept
     * so that the two sides join. For example, with lastX 20, a left boundary at 27 is kept
     * (difference 7) but one at 35 is skipped.
     */
    private void dealLowScan(int pointY, int middleX, int lastX, List pointList, int selectColor, int movingSize) {
        int lowLine = getScanBottomEndY(middleX, pointY, selectColor);
        //向下扫描
        for (int j = pointY; j <= lowLine; j++) {
            int leftNotX = getLeftLineXInSameY(middleX, j, selectColor);
            if (Math.abs(lastX -leftNotX) < movingSize) {
                lastX = leftNotX;
                pointList.add(new Point2D.Double(leftNotX - 1, j));
            }

        }
        //向上扫描 可以去掉最后一个点
        for (int j = lowLine; j >= pointY; j--) {
            int rightNotX = getRightLineXInSameY(middleX, j, selectColor);
            if (Math.abs(lastX - rightNotX) < movingSize || j == lowLine) {
                lastX = rightNotX;
                pointList.add(new Point2D.Double(rightNotX + 1, j));
            }

        }
    }

    /**
     * The mirror of dealLowScan. It walks up to highLine along the right boundary, then back down
     * along the left one, and always keeps the highLine row.
     */
    private void dealHighScan(int pointY, int middleX, int lastX, List pointList, int selectColor, int movingSize) {
        int highLine = getScanTopEndY(middleX, pointY, selectColor);
        //向上扫描
        for (int j = pointY; j >= highLine; j--) {
            int rightNotX = getRightLineXInSameY(middleX, j, selectColor);
            if (Math.abs(lastX - rightNotX) < movingSize) {
                lastX = rightNotX;
                pointList.add(new Point2D.Double(rightNotX + 1, j));
            }

        }
        //向下扫描 可以去掉最后一个点
        for (int j = highLine; j <= pointY; j++) {
            int leftNotX = getLeftLineXInSameY(middleX, j, selectColor);
            if (Math.abs(lastX - leftNotX) < movingSize || j == highLine) {
                lastX = leftNotX;
                pointList.add(new Point2D.Double(leftNotX - 1, j));
            }
        }


    }

    /**
     * Returns the first y at or below pointY whose pixel has the boundary colour, scanning
     * downward. When pointY is 0 or less, the loop does not run and pointY is returned.
     */
    private int getScanBottomEndY(int pointX, int pointY, int selectColor) {
        int bottomLine = pointY;
        for (int i = pointY; i > 0; i++) {
            int seriesValue = getXYColorValue(pointX, i);
            if (seriesValue == selectColor) {
                bottomLine = i;
                break;
            }

        }
        return bottomLine;
    }

    /**
     * Scans upward from pointY down to y = 1. It returns pointY itself when no boundary-coloured
     * pixel is found.
     */
    private int getScanTopEndY(int pointX, int pointY, int selectColor) {
        int topLine = pointY;
        for (int i = pointY; i > 0; i--) {
            int seriesValue = getXYColorValue(pointX, i);
            if (seriesValue == selectColor) {
                topLine = i;
                break;
            }

        }
        return topLine;
    }

    /**
     * Scans left from pointX, including pointX itself, down to x = 1. It returns the first
     * boundary-coloured column, or pointX if there is none.
     */
    private int getLeftLineXInSameY(int pointX, int pointY, int selectColor) {
        int noColorPointX = pointX;
        for (int i = pointX; i > 0; i--) {
            int seriesValue = getXYColorValue(i, pointY);
            if (seriesValue == selectColor) {
                noColorPointX = i;
                break;
            }
        }
        return noColorPointX;
    }

    /**
     * Scans right from pointX, including pointX itself. When pointX is 0 or less, the loop does
     * not run and pointX is returned.
     */
    private int getRightLineXInSameY(int pointX, int pointY, int selectColor) {
        int noColorPointX = pointX;
        for (int i = pointX; i > 0; i++) {
            int seriesValue = getXYColorValue(i, pointY);
            if (seriesValue == selectColor) {
                noColorPointX = i;
                break;
            }
        }
        return noColorPointX;
    }
}
