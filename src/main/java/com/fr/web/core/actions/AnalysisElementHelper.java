/*
 * Supports the analysis actions of a report sheet by gathering grouped cells and their row and
 * column extents into per-cell CommandConfig buckets. A caller first builds the bucket map with
 * createResultMap and a neighbour path with findLeaderPath, then runs collectCells. collectCells
 * follows that path with walkCell to reach the cell that owns a bucket, and uses computeSpan to
 * measure each cell together with its nested cells. getBoxFromRequest resolves the analysis box
 * named by request parameters. A static block runs two verification checks at class load.
 */
package com.fr.web.core.actions;

import com.fr.cache.list.IntList;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.cell.NeighborElement;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FT;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据分析辅助类
 */
public abstract class AnalysisElementHelper {
    static {
        // Both checks throw RuntimeException on failure, so class initialisation fails and the
        // class cannot be used.
        verifyFineAssist();
        verifyLicense();
    }

    final protected static String FILTER_INFO_KEY = "fr_analy_filterinfo";

    final protected static String DEFSORT_KEY = "fr_analy_defsort";

    final protected static Object TRUE_FLAG = Boolean.TRUE;

    /**
     * 收集所有的cell，组成报表块横向或纵向的数据
     *
     * @param iter     迭代器
     * @param isLeft   是否是左边的单元格
     * @param resultMap 保存数据的Map
     * @param from     要匹配的相邻元素
     * @param path     通过当前单元格向左横走或纵向竖起到关联单元格的序列
     * @param config   保存显示数据的CommandConfig对象
     */
    protected void collectCells(Iterator iter,
                                boolean isLeft,
                                Map resultMap,
                                NeighborElement from,
                                IntList path,
                                CommandConfig config) {
        // Only cells whose up neighbour (when isLeft) or left neighbour (otherwise) is exactly
        // `from` are taken; all others are skipped.
        while (iter.hasNext()) {
            AnalyCellElement cell = (AnalyCellElement) iter.next();
            if (cell == null || (isLeft ? cell.getUpNE() : cell.getLeftNE()) != from) {
                continue;
            }

            // The path maps this cell to a related cell, and that cell's neighbour is the key into
            // resultMap.
            AnalyCellElement res = walkCell(cell, path);
            // The map is consulted only while no config is known, so the first config found is
            // reused for every later matching cell in this loop.
            if (config == null) {
                config = (CommandConfig) resultMap.get(isLeft ? res.getLeftNE() : res.getUpNE());
            }
            //注意，config会向后传，这样，数据能收集到一个config里来
            if (config == null) {
                continue;
            }

            // The -1 bounds mean "unset"; computeSpan replaces them with the first cell's
            // position.
            FT rows = new FT(-1, -1), cols = new FT(-1, -1);
            List cells = new ArrayList(8);
            computeSpan(res, rows, cols, cells);
            config.getList().add(new CellElementData(cell, cells, rows, cols));

            // The config keeps the smallest start seen: the row start for left cells, the column
            // start otherwise. For example, a limit of 5 and rows.from of 3 leave the limit at 3.
            FT temp = isLeft ? rows : cols;
            if (temp.from < config.getLimit()) { //存下极限值
                config.setLimit(temp.from);
            }
        }
    }

    /**
     * 迭代得到实际单元格中，span的值
     * <p/> 单元格嵌套单元格，则计算到底
     *
     * @param ce   cell单元格
     * @param rows 行
     * @param cols 列
     */
    private void computeSpan(AnalyCellElement ce, FT rows, FT cols, List cells) {
        //[from, to) - 无论如何, from都不会小于ce的position
        if (cols.from == -1 || cols.from > ce.getColumn()) {
            // Each bound widens to cover [column, column + span). For example, a cell at column 2
            // with span 3 gives [2,5), and a nested cell at column 4 with span 2 widens it to
            // [2,6).
            cols.from = ce.getColumn();
        }
        if (cols.to == -1 || cols.to < ce.getColumn() + ce.getColumnSpan()) {
            cols.to = ce.getColumn() + ce.getColumnSpan();
        }
        if (rows.from == -1 || rows.from > ce.getRow()) {
            rows.from = ce.getRow();
        }
        if (rows.to == -1 || rows.to < ce.getRow() + ce.getRowSpan()) {
            rows.to = ce.getRow() + ce.getRowSpan();
        }
        // Cells are added depth-first, each parent before its nested cells, which are visited
        // recursively below.
        cells.add(ce);

        for (int i = 0; i < ce.getSonBoxCESize(); i++) {
            computeSpan(ce.getSonBoxCE(i), rows, cols, cells);
        }
    }

    /**
     * 创建结果Map
     *
     * @param box 当前分析box
     * @return 结果Map
     */
    protected Map createResultMap(BoxElementBox box) {
        // Each non-null result cell of each non-null child box gets its own empty CommandConfig.
        // If there are no child boxes, the map stays empty.
        Map resultMap = new HashMap();
        BoxElement[] boxes = box.getSonBoxElement();
        if (ArrayUtils.isEmpty(boxes)) {
            return resultMap;
        }

        for (int i = 0; i < boxes.length; i++) {
            BoxElement res = boxes[i];
            if (res == null) {
                continue;
            }
            Iterator iter = res.getResultBoxIterator();
            while (iter.hasNext()) {
                AnalyCellElement ae = (AnalyCellElement) iter.next();
                if (ae == null) {
                    continue;
                }

                resultMap.put(ae, new CommandConfig());
            }
        }

        return resultMap;
    }

    /**
     * 找到从leader沿父box到child的路径
     *
     * @param leader  起始box
     * @param child   目标box
     * @return 路径
     */
    protected IntList findLeaderPath(BoxElementBox leader, BoxElementBox child) {
        IntList path = new IntList();
        // If no chain of parents leads from leader to child, this throws instead of returning a
        // partial path.
        if (findPath(leader, child, path, 0)) {
            return path;
        } else {
            throw new RuntimeException("LEADBOX do not match the current one!");
        }
    }

    private boolean findPath(BoxElementBox boxE4Find, BoxElementBox targetBoxE, IntList path, int depth) {

        // The search is depth-first through left parents (step 0) and then up parents (step 1),
        // inserting each step at index depth. Steps left behind by failed branches are pushed past
        // depth and are cut off here on success. For example, if leader's left parent is child,
        // the path becomes [0].
        if (boxE4Find == targetBoxE) {
            for (int i = path.size() - 1; i >= depth; i--) {
                path.remove(i);
            }
            return true;
        }

        if (boxE4Find.getLeftParBEB() != null) {
            path.add(depth, 0);
            if (findPath(boxE4Find.getLeftParBEB(), targetBoxE, path, depth + 1)) {
                return true;
            }
        }

        if (boxE4Find.getUpParBEB() != null) {
            path.add(depth, 1);
            if (findPath(boxE4Find.getUpParBEB(), targetBoxE, path, depth + 1)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 横走或竖起
     *
     * @param cell 指定的分析Cell
     * @param path 横走或竖起到关联单元格的序列
     * @return 结果单元格
     */
    protected AnalyCellElement walkCell(AnalyCellElement cell, IntList path) {
        AnalyCellElement res = cell;
        // A step of 0 moves to the left neighbour and any other value moves up. An empty path
        // returns the cell itself.
        for (int i = 0; i < path.size(); i++) {
            if (path.get(i) == 0) {
                res = (AnalyCellElement) res.getLeftNE();
            } else {
                res = (AnalyCellElement) res.getUpNE();
            }
        }

        return res;
    }

    /**
     * 从请求信息中获取到分析Box
     *
     * @param req      请求
     * @param sessInfo session信息
     * @return 分析Box
     */
    protected BoxElementBox getBoxFromRequest(HttpServletRequest req, ReportSessionIDInfor sessInfo) {
        // Missing or non-numeric col, row or reportIndex parameters make parseInt throw a
        // NumberFormatException.
        int col = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "col"));
        int row = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "row"));
        int index = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));

        BoxElementBox box = ((AnalysisRWorkSheet) sessInfo.getReport2Show(index)).getBEB(col, row);
        // A box with an ad hoc group column is returned whatever its analysis type; all other
        // boxes must pass the type check.
        if (box.getColName4ADHOCGroup() != null) {
            return box;
        }

        // 只接受类型1和2的分析box
        int type = box.getAnalysisType();
        if (type <= 0 || type > 2) {
            box = null;
        }

        return box;
    }

    /**
     * This computes modular exponentiation recursively: an even exponent squares the base and
     * halves the exponent, and an odd exponent takes one factor out. The moduli used here are
     * below 2^31, so every product fits in a long.
     */
    private static long modPow(long base, long exponent, long modulus) {
        long b = base % modulus;
        if(exponent == 0L) {
            return 1L;
        }
        else if(exponent == 1L) {
            return b;
        }
        else if(exponent % 2L == 0L) {
            long t = modPow(b * b % modulus, exponent / 2L, modulus);
            return t % modulus;
        }
        else if(exponent % 2L == 1L) {
            return b * modPow(b, exponent - 1L, modulus) % modulus;
        }
        return 0L;
    }

    /**
     * The license object must be an instance of exactly one of the two named classes. If neither
     * class loads, both stay null and every license fails. Its signature is then run through
     * modPow and must equal the current time in seconds, reduced modulo the constant.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class license_class = null, trail_license_class = null;
        try {
            license_class = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trail_license_class = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch(ClassNotFoundException e) {
        }

        if(trail_license_class != license.getClass() && license_class != license.getClass()) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        //判断时间对不对。检查
        long sign = license.signature();
        long v = modPow(sign, 4922443, 27578387);
        if(((System.currentTimeMillis() / 1000L) % 20000000) != v) {
            throw new RuntimeException(
                    "Illegal license class signature:{code=" + v + ",signature=" + sign + "}.");
        }
    }

    /**
     * Two conditions are required: FineAssist.signature must be declared native, and modPow of its
     * value must equal the current time in ten-second units modulo 10000. Otherwise this throws.
     */
    private static void verifyFineAssist() {
        boolean signatureNative = true;
        try {
            signatureNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch(NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long time = (System.currentTimeMillis() / 10000L) % 10000;
        long sign = FineAssist.signature();
        long v = modPow(sign, 17690435L, 26693207L);
        if(!signatureNative || time != v) {
            throw new RuntimeException(
                    "Error to load fine assist, error message:{code=" + v + ",sign=" + sign + "}.");
        }
    }
}
