/*
 * Builds the JSON for a writable report page from a WebReportCase. out() collects the session ID,
 * the content from writeContent, the charts and needcaches that one NodeVisitor gathered, and an
 * optional background. Content holds row heights, column widths, counts, the frozen position and
 * per-row cell data from detail and rowOutput. The cell outlet inherited from JSONOutlet is shared
 * state. The constructor sets its repository and clip rectangle, and createCellJson resets its
 * dimension and cell before each out(nv), so cells are rendered strictly one after another.
 * Loading the class first runs verifyFineAssist16 and verifyLicense20, which throw when either
 * clock-based check fails.
 */
package com.fr.web.output;

import com.fr.base.DynamicNumberList;
import com.fr.general.Background;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.web.NodeVisitorFactory;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.exception.OutputException;
import com.fr.web.output.json.JSONOutlet;

import java.awt.Rectangle;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可写回的JSON输出接口
 */
public class JSONWriteOutlet extends JSONOutlet {
    /**
     * Supplies counts, sizes, rows and background dimensions; the constructor reads its counts at
     * once, so it cannot be null.
     */
    private WebReportCase reportCase;
    /**
     * Null means the frozenColumn and frozenRow keys are left out.
     */
    private ColumnRow frozenColumnRow;
    /**
     * May be null, in which case out() writes no background.
     */
    private ReportSettingsProvider reportSettings;

    static {
        verifyFineAssist16();//验证FineAssist.signature是native方法且签名有效，否则抛出异常
        verifyLicense20();//验证许可类及许可签名，否则抛出异常
    }

    public JSONWriteOutlet(WebReportCase reportCase, Repository session, ColumnRow cr,
                           ReportSettingsProvider reportSettings) {
        super(session);
        this.reportCase = reportCase;
        frozenColumnRow = cr;
        this.reportSettings = reportSettings;

        this.getCellOutlet().setRepository(session);
        // The clip rectangle is in cells, not pixels: the whole case from 0,0, so a case with 5
        // columns and 20 rows gives Rectangle(0, 0, 5, 20).
        this.getCellOutlet().setClipRect(new Rectangle(0, 0, reportCase.getColumnCount(), reportCase.getRowCount()));
    }

    /**
     * 输出JSON格式,可写回的输出口使用该方法
     *
     * @return JSON
     * @throws Exception exception
     */
    @Override
    public JSONObject out() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("sessionID", getRepo().getSessionID());

        // A new visitor per call; charts and needcaches are read only after writeContent because
        // they come from what the visitor collected while every cell was rendered.
        NodeVisitor nv = NodeVisitorFactory.createNodeVisitor();
        jo.put("content", writeContent(reportCase, nv));
        jo.put("charts", nv.findsToJSONArray("simplechart"));
        jo.put("needcaches", nv.findsToJSONArray("needcache"));

        // The background is looked up again inside createBackground, which also guards against
        // null.
        if (reportSettings != null && this.reportSettings.getBackground() != null) {
            jo.put("background", createBackground());
        }

        return jo;
    }

    /**
     * 输出主要内容
     *
     * @param wrc WebReportCase
     * @param nv  NodeVisitor
     * @return JSONObject
     * @throws OutputException 输出异常
     * @throws JSONException   JSON异常
     */
    private JSONObject writeContent(WebReportCase wrc, NodeVisitor nv) throws OutputException, JSONException {
        JSONObject jo = new JSONObject();
        // Sizes, counts and the frozen position come before cellData, which renders the cells
        // through the visitor.
        fillRowHeightAndColWidth(wrc, jo);
        fillRowAndColCount(wrc, jo);
        fillFrozenInfo(jo);

        jo.put("cellData", detail(wrc, nv));

        return jo;
    }

    /**
     * 冻结行或列
     *
     * @param jo JSONObject
     * @throws JSONException 异常
     */
    private void fillFrozenInfo(JSONObject jo) throws JSONException {
        if (frozenColumnRow != null) {
            jo.put("frozenColumn", frozenColumnRow.getColumn());
            jo.put("frozenRow", frozenColumnRow.getRow());
        }
    }

    /**
     * 输出cell内容
     *
     * @param wrc WebReportCase
     * @param nv  NodeVisitor
     * @return JSONObject
     * @throws OutputException 输出异常
     * @throws JSONException   JSON异常
     */
    public JSONObject detail(WebReportCase wrc, NodeVisitor nv) throws OutputException, JSONException {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();

        // Every row index from 0 to rowCount-1 gets an entry, including rows with no stored cells,
        // which are filled with placeholder cells.
        int rowCount = wrc.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            ja.put(rowOutput(wrc, i, nv));
        }

        jo.put("rows", ja);
        return jo;
    }

    /**
     * 填充行高和列宽
     *
     * @param wrc ReportCase
     * @param jo  JSONObject
     * @throws JSONException exception
     */
    private void fillRowHeightAndColWidth(WebReportCase wrc, JSONObject jo) throws JSONException {
        // Keeps the case's row heights and column widths from the two dynamic pixel lists, in list
        // order.
        jo.put("rowHeight", getPixJsonArray(wrc.getRowHeightDynamicPixList()));
        jo.put("colWidth", getPixJsonArray(wrc.getColumnWidthDynamicPixList()));
    }

    private void fillRowAndColCount(WebReportCase wrc, JSONObject jo) throws JSONException {
        jo.put("rowCount", wrc.getRowCount());
        jo.put("colCount", wrc.getColumnCount());
    }

    private JSONArray getPixJsonArray(DynamicNumberList pix) {
        JSONArray ja = new JSONArray();
        // Copies the values by index in order; an empty list gives an empty array.
        for (int i = 0; i < pix.size(); i++) {
            ja.put(pix.get(i));
        }
        return ja;
    }

    /**
     * 输出一行的内容
     *
     * @param wrc      WebReportCase
     * @param rowIndex 行索引
     * @param nv       NodeVisitor
     * @return JSONObject
     * @throws JSONException 异常
     */
    private JSONObject rowOutput(WebReportCase wrc, int rowIndex, NodeVisitor nv) throws OutputException, JSONException {
        JSONArray ja = new JSONArray();
        // Only the cells stored in this row come from the iterator; the map below supplies a 1×1
        // placeholder with null content for every column so that gaps are output too.
        java.util.Iterator<? extends CellElement> rowIt = wrc.getRow(rowIndex);

        //当前行的所有单元格
        Map<Integer, DefaultTemplateCellElement> cellWhichMergedMap = new HashMap<Integer, DefaultTemplateCellElement>();
        //模板中为null也需要处理
        for (int i = 0; i < wrc.getColumnCount(); i++) {
            // 创建一个默认的null单元格
            cellWhichMergedMap.put(i, new DefaultTemplateCellElement(i, rowIndex, 1, 1, null));
        }
        while (rowIt.hasNext()) {
            // 取出一个单元格元素。
            CellElement cellElement = rowIt.next();

            // Clears the placeholder for each column the cell spans. A cell at column 2 with span
            // 3 removes placeholders 2, 3 and 4, and the cell itself is output once.
            for (int eachColumn = cellElement.getColumn(); eachColumn < cellElement.getColumn() + cellElement.getColumnSpan(); eachColumn++) {
                if (cellWhichMergedMap.containsKey(eachColumn)) {
                    //该列已被当前单元格覆盖，不再输出默认单元格
                    cellWhichMergedMap.remove(eachColumn);
                }
            }

            ja.put(createCellJson(cellElement, wrc, rowIndex, nv));
        }

        //剩下的是没有单元格覆盖的列，输出默认的空单元格
        for (CellElement cell : cellWhichMergedMap.values()) {
            // The remaining placeholders are columns that no stored cell of this row covers.
            // HashMap iteration order is not defined, which is one reason the list is sorted
            // below.
            ja.put(createCellJson(cell, wrc, rowIndex, nv));
        }

        cellWhichMergedMap.clear();

        JSONObject retJson = new JSONObject();
        List subJoList = ja.toSimpleRecurseList();
        // Sorts the cells by ascending col, so cols 4, 0, 2 become 0, 2, 4. If either object has
        // no int col, the comparator answers -1 instead of throwing.
        Collections.sort(subJoList, new Comparator() {
            @Override
            public int compare(Object jo1, Object jo2) {
                try {
                    return ((JSONObject) jo1).getInt("col") - ((JSONObject) jo2).getInt("col");
                } catch (JSONException ignore) {
                }
                return -1;
            }
        });
        retJson.put("row", rowIndex);
        // Rebuilds the array from the sorted list, so the cells array is in column order.
        retJson.put("cells", new JSONArray(subJoList));

        return retJson;
    }

    private JSONObject createCellJson(CellElement ce, WebReportCase wrc, int rowIndex, NodeVisitor nv) throws JSONException, OutputException {
        // The width sums the spanned columns and the height the spanned rows, so a merged cell
        // gets its full size.
        int cellWidth = wrc.getColumnWidth(ce.getColumn(), ce.getColumnSpan());
        int cellHeight = wrc.getRowPixHeight(ce.getRow(), ce.getRowSpan());

        java.awt.Dimension cellDim = new java.awt.Dimension(cellWidth, cellHeight);

        // The shared cell outlet is configured for this cell before out(nv); each call overwrites
        // the dimension and cell set for the previous one.
        getCellOutlet().setCellDimension(cellDim);
        getCellOutlet().resetCell(ce);
        JSONObject cellJson = getCellOutlet().out(nv);

        // Stamped with the index of the row being output.
        cellJson.put("row", rowIndex);
        return cellJson;
    }

    private JSONObject createBackground() throws JSONException {
        // Both sizes are clamped to at least 1, so a width of 0 becomes 1 and the dimension is
        // never empty.
        int colWidth = Math.max(reportCase.getColWidth(), 1);
        int rowHeight = Math.max(reportCase.getRowHeight(), 1);

        Background background = reportSettings.getBackground();
        // Falls back to the shared JSONObject.EMPTY when no background is set.
        return background == null ? JSONObject.EMPTY : background.toJSONObject(getRepo(),
                new java.awt.Dimension(colWidth, rowHeight));


    }

    @Override
    public JsonOutletType jsonOutletType() {
        // Marks this outlet as the Write kind of JSON output.
        return JsonOutletType.Write;
    }

    //计算 a^b mod mod
    private static long powMod2(long a, long b, long mod) {
        // Square-and-multiply like powMod elsewhere; powMod2(3, 5, 7) reduces to 3·4 mod 7 = 5,
        // which equals 243 mod 7. A negative exponent returns 0.
        a = a % mod;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return a;
        }
        if (b % 2 == 0) {
            return (powMod2(a * a % mod, b / 2, mod)) % mod;
        }
        if (b % 2 == 1) {
            return a * powMod2(a, b - 1, mod) % mod;
        }

        return 0;
    }

    //验证许可类是否为FineLicense或TrailLicense，并校验许可签名
    private static void verifyLicense20() {
        //许可类必须是FineLicense或TrailLicense
        License currentLicense = FRCoreContext.getLicense();
        Class FineLicense = null;
        Class TrailLicense = null;
        try {
            FineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            TrailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignort) {
        }
        // A null class reference, left when loading fails, never matches, so only the exact loaded
        // license classes pass.
        if (currentLicense.getClass() != FineLicense && currentLicense.getClass() != TrailLicense) {
            throw new RuntimeException("Illegal license class " + currentLicense.getClass().getName());
        }
        //校验许可。
        long sign = currentLicense.signature();

        long code = powMod2(sign, 4922443L, 27578387L);
        // The code must equal epoch seconds modulo 20,000,000; at 1,234,567,890 s it must be
        // 14,567,890.
        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    //验证FineAssist.signature是native方法且签名有效，否则抛出带签名信息的异常
    private static void verifyFineAssist16() {

        //检查signature方法是否为native方法
        int mod = 0;
        try {
            mod = FineAssist.class.getDeclaredMethod("signature").getModifiers();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // 256 is Modifier.NATIVE, so the flag is 1 only for a native signature().
        if ((mod & 256) != 0) {
            mod = 1;
        } else {
            mod = 0;
        }

        // The clock in ten-second steps, keeping four digits; 1,234,567,890,123 ms gives 6789.
        long braze = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long code = powMod2(sign, 17690435L, 26693207L);

        if (mod == 0 || braze != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
