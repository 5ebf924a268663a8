/*
 * Builds a whole chart from up to four child glyphs (plot, legend, title, data sheet), plus an
 * optional heat-map control bar and a stretched background image. It renders the chart either as a
 * Java2D image or as JSON for browser-side drawing. On the image path, toImage sizes the bounds,
 * then draw runs the layout and paints each child on its own Graphics copy. On the JSON path,
 * toJSONMap or toJSONMap4Change wraps the chart's JSON with size, dependence, refresh,
 * action-model, script, style and canvas entries. The plot glyph drives most decisions: legend
 * support, refresh time, canvas count, zoom and map handling.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChangeConfigProvider;
import com.fr.base.chart.Glyph;
import com.fr.base.chart.chartdata.CallbackEvent;
import com.fr.base.chart.chartdata.ChartDataParam;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.chart.ChartWebPara;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.ChartUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.json.revise.EmbedJson;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.chart.ToJSONHelper;
import com.fr.plugin.chart.ToJSONUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The type parameters fix the concrete plot, legend and data-sheet glyph classes. Every child may
 * be null, and each method that uses one checks for null, except putPlotRelativeConfig, which is
 * only called after such a check.
 */
public class ChartGlyph<T extends PlotGlyph, U extends LegendGlyph, V extends DataSheetGlyph> extends RectangleGlyph implements BaseChartGlyph {

    private static final long serialVersionUID = -4023596592305921803L;

    //JS绘图调用js所需的配置项.
    private JSONObject options = new JSONObject();
    //JS绘图时，js对象的名称
    private String wrapperName;
    //需要额外导入的js,比如插件类
    /**
     * 需要额外导入的js,比如插件类
     *
     */
    private String[] requiredJS;
    /**
     * 需要额外导入的css，例如第三方组件的css
     *
     */
    private String[] requiredCSS;
    /**
     * 背景图片路径
     *
     */
    private String chartImagePath = StringUtils.EMPTY;
    /**
     * 绘图区
     *
     */
    private T plotGlyph;
    /**
     * 图例
     *
     */
    private U legendGlyph;
    /**
     * 标题
     *
     */
    private TitleGlyph titleGlyph;
    /**
     * 图表下的数据表.
     *
     */
    private V dataSheetGlyph;
    /**
     * 热力图的控制条，热力图标题右侧的渐变色颜色条
     */
    private HeatMapControlBar mapControlBar;
    /**
     * 是否用JS方式做图
     *
     */
    private boolean isJSDraw = false;
    /**
     * 是否使用动态切换图
     *
     */
    private boolean isUseChangeChart = false;
    /**
     * 是否使用图表可拖拽刷新
     */
    private boolean isUseDragRefresh = false;
    /**
     * 记录DataDefinition数据的
     *
     */
    private TopDefinitionProvider dataDefinition;
    /**
     * 是否是导出
     *
     */
    private boolean isExport = false;

    // 切换图的一些公共参数
    private ChartWebPara chartWebPara = new ChartWebPara();

    /**
     * Leaves every child glyph null, the JS options as an empty object, the background image path
     * empty and all flags false.
     */
    public ChartGlyph() {
    }

    /**
     * @return 是否导出
     */
    public boolean isExport() {
        return isExport;
    }

    public ChartWebPara getChartWebPara() {
        return this.chartWebPara;
    }

    public void setChartWebPara(ChartWebPara chartWebPara) {
        this.chartWebPara = chartWebPara;
    }

    /**
     * 获取图表字体缩放比例
     */
    public double getFontScale() {
        // Reads the scale from the shared ChartWebPara, which toJSONMap4Change also updates before
        // it serializes each switchable glyph.
        return this.chartWebPara.getFontScale();
    }

    /**
     * 设置是否导出
     *
     * @param isExport
     */
    public void setExport(boolean isExport) {
        this.isExport = isExport;
    }

    /**
     * 设置绘图区
     *
     * @param pg  绘图区glyph
     */
    public void setPlotGlyph(T pg) {
        this.plotGlyph = pg;
    }

    /**
     * 获取绘图区
     *
     * @return  绘图区glyph
     */
    public T getPlotGlyph() {
        return plotGlyph;
    }

    /**
     * 设置图例glyph
     *
     * @param lg  图例glyph
     */
    public void setLegendGlyph(U lg) {
        this.legendGlyph = lg;
    }

    /**
     * 获取图例glyph
     *
     * @return  图例glyph
     */
    public U getLegendGlyph() {
        return legendGlyph;
    }

    /**
     * 设置热力图的右侧控制条
     *
     * @param mc
     *
     */
    public void setMapControlBar(HeatMapControlBar mc) {
        this.mapControlBar = mc;
    }

    /**
     * 获取热力图的右侧控制条
     *
     * @return  热力图的右侧控制条
     *
     */
    public HeatMapControlBar getMapControlBar() {
        return this.mapControlBar;
    }

    /**
     * 设置标题glyph
     *
     * @param tg  标题glyph
     */
    public void setTitleGlyph(TitleGlyph tg) {
        this.titleGlyph = tg;
    }

    /**
     * 获取标题glyph
     *
     * @return  标题glyph
     */
    public TitleGlyph getTitleGlyph() {
        return titleGlyph;
    }

    /**
     * 设置用js方式绘图
     *
     * @param b  是否用js方式绘图
     */
    public void setJSDraw(boolean b) {
        this.isJSDraw = b;
    }

    /**
     * 判断是否js绘图
     *
     * @return  是否用js方式绘图
     */
    public boolean isJSDraw() {
        return this.isJSDraw;
    }

    /**
     * 设置是否动态切换图
     *
     * @param b 动态切换图标识
     */
    @Override
    public void setUseChangeChart(boolean b) {
        this.isUseChangeChart = b;
    }

    /**
     * 判断是否动态切换图
     *
     * @return  动态切换图标识
     */
    public boolean isUseChangeChart() {
        return this.isUseChangeChart;
    }

    /**
     * 设置是否动拖拽执行刷新
     */
    @Override
    public void setUseDragRefresh(boolean b) {
        this.isUseDragRefresh = b;
    }

    public boolean isUseDragRefresh() {
        return this.isUseDragRefresh;
    }

    /**
     * 设置数据表glyph
     *
     * @param dg  设置数据表glyph
     */
    public void setDataSheetGlyph(V dg) {
        this.dataSheetGlyph = dg;
    }

    /**
     * 获取数据表glyph
     *
     * @return  数据表glyph
     */
    public V getDataSheetGlyph() {
        return dataSheetGlyph;
    }

    /**
     * 设定图表数据定义。
     *
     * @param definition  图表数据定义。
     */
    public void setDataDefinition(TopDefinitionProvider definition) {
        this.dataDefinition = definition;
    }

    /**
     * 前台JS渲染图表时需要的配置项.
     *
     * @param jsOptions json格式的配置项.
     */
    public void setOptions(JSONObject jsOptions) {
        options = jsOptions;
    }

    /**
     * 设置js对象的名称.
     *
     * @param name js对象的名称
     */
    public void setWrapperName(String name) {
        wrapperName = name;
    }

    /**
     * 设置js绘图时，额外需要的js.
     *
     * @param js 需要额外加载的js.
     */
    public void setRequiredJS(String[] js) {
        requiredJS = js;
    }

    /**
     * 设置css.
     *
     * @param css  css地址列表
     */
    public void setRequiredCSS(String[] css) {
        this.requiredCSS = css;
    }

    /**
     * 设置背景图片地址.
     *
     * @param path  设置图表背景图片地址
     */
    public void setChartImagePath(String path) {
        this.chartImagePath = path;
    }

    /**
     * 返回选择的子对象迭代器.
     *
     * @return  迭代器
     *
     */
    @Override
    public Iterator selectableChildren() {
        // Children are returned in the order plot, legend, title, data sheet, with null ones
        // skipped. With no children, the iterator is empty.
        List list = new ArrayList();
        if (plotGlyph != null) {
            list.add(plotGlyph);
        }
        if (legendGlyph != null) {
            list.add(legendGlyph);
        }
        if (titleGlyph != null) {
            list.add(titleGlyph);
        }
        if (dataSheetGlyph != null) {
            list.add(dataSheetGlyph);
        }
        return list.iterator();
    }

    /**
     * 返回位图
     *
     *
     * @param width  宽度
     * @param height 高度
     * @param drawMode  绘图模式
     * @return 位图
     */
    @Override
    public Image toImage(int width, int height, int drawMode) {
        // The border is measured once and adapted for IE. For a 1px border, borderSize is 2 and
        // gap is 1. For 2px, both rules give 2 and 0. For 3px, both are 3.
        BufferedImage im = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = im.createGraphics();
        // 需要考虑ie下的边框规则
        double borderSize = do4IEBorderSize(GraphHelper.getLineStyleSize(getBorderStyle()));
        double gap = do4IEGap(GraphHelper.getLineStyleSize(getBorderStyle()));
        // Bounds must be set before draw, because draw translates by them and the layout inside
        // draw works within them.
        makeSureBounds(borderSize, width, height);

        // 图表含四个方向的边框宽度，所以要把图表移出去
        g2d.translate(gap / 2, gap / 2);
        draw(g2d, drawMode);
        im.flush();
        g2d.translate(-gap / 2, -gap / 2);
        g2d.dispose();
        return im;
    }

    /**
     * 返回指定宽高的图表位图
     *
     * @param width       宽度
     * @param height      高度
     * @param drawMode    绘图模式
     * @param event       数据回调回调事件
     * @return 图表位图
     */
    @Deprecated
    public Image toImage(int width, int height, int drawMode, CallbackEvent event) {
        // The callback event is ignored; the result is the same as the three-argument toImage.
        return toImage(width, height, drawMode);
    }

    @Override
    public Image toImage(int width, int height, int drawMode, CallbackEvent event, ChartDataParam parameter) {
        // 多出的参数未使用,直接调用三参数的方法
        return toImage(width, height, drawMode);
    }

    /**
     * 单元格元素事件
     *
     * @param ecName      单元格元素名称
     * @param sheetIndex  sheet页号
     */
    private void addECNameToHyperLink(String ecName, int sheetIndex) {
        if (plotGlyph != null && plotGlyph.isNeedDealHotHyperlink()) {
        }
    }

    /**
     *
     * @param width 图表宽度
     * @param height 图表高度
     * @return JSON形式表示的Map
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map toJSONMap(String[] dependences, double width, double height, Repository repo, int sheetIndex, String ecName) {
        // If serialization fails before encoding, dependence stays an empty string and chartAttr
        // is replaced by an empty object, so the map is still fully built.
        JSONObject chartAttr = null;
        String denpen = StringUtils.EMPTY;

        // 单元格元素事件
        addECNameToHyperLink(ecName, sheetIndex);

        try {
            chartAttr = toJSONObject(repo, width, height);
            denpen = EmbedJson.encode(dependences);
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            chartAttr = new JSONObject();
        }

        Map map = new HashMap();
        // getJSON4Map may turn chartAttr inside out so that auto-refresh data becomes the
        // top-level object.
        map.put("chartAttr", getJSON4Map(chartAttr));
        map.put("width", String.valueOf(width));
        map.put("height", String.valueOf(height));
        map.put("dependence", denpen);
        // autoRefreshTime is only added when the plot's refresh time reaches minRefreshTime.
        addRefresh2JSON(map, repo);
        // actionModel is "0" only when the chart is JS-drawn and it is not a map plot viewed in
        // IE. Every other case gives "1".
        if (getPlotGlyph() instanceof MapPlotGlyph && repo.getBrowser().isIE()) {
            map.put("actionModel", "1");
        } else {
            if (isJSDraw()) {
                map.put("actionModel", "0");
            } else {
                map.put("actionModel", "1");
            }
        }
        map.put("sheetIndex", sheetIndex);
        map.put("ecName", ecName);
        map.put("wrapperName", wrapperName);
        map.put("jsOptions", options);
        map.put("requiredJS", getRequiredJSArray());
        map.put("requiredCSS", getRequiredCSSArray());
        String canvasInfo = getCanvasInfo();
        // canvasCount is derived from the same canvasInfo string that is sent, so the two always
        // agree.
        map.put("canvasInfo", canvasInfo);
        map.put("canvasCount", getCanvasCount(canvasInfo));

        return map;
    }

    private JSONObject getJSON4Map(JSONObject chartAttr) {
        // With an autoRefreshData entry, that object becomes the result. Its "series" is dropped
        // and the remaining attributes are nested under its "option" key. For example, {a, series,
        // autoRefreshData:{t}} becomes {t, option:{a}}. Note that this changes the passed
        // chartAttr itself.
        if (chartAttr.has("autoRefreshData")) {
            try {
                JSONObject ar = chartAttr.getJSONObject("autoRefreshData");
                chartAttr.remove("series");
                chartAttr.remove("autoRefreshData");
                ar.put("option", chartAttr);
                return ar;
            } catch (JSONException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return chartAttr;
            }

        }
        return chartAttr;
    }

    @Override
    public Map toJSONMap4Change(ChangeConfigProvider changeConfig, BaseChartGlyph[] glyphs,
                                String[] dependences, double width, double height, Repository repo, int sheetIndex, String ecName) {
        JSONObject chartAttr = null;
        String denpen = StringUtils.EMPTY;

        // 单元格元素事件
        addECNameToHyperLink(ecName, sheetIndex);

        try {
            // Builds {switchStyle, options:[...]}, where options holds one serialized chart for
            // each ChartGlyph in glyphs.
            chartAttr = JSONObject.create();
            chartAttr.put("switchStyle", changeConfig.toJSONObject(repo));
            JSONArray array = JSONArray.create();
            for (int i = 0, len = glyphs.length; i < len; i++) {
                if (glyphs[i] instanceof ChartGlyph) {
                    // Entries that are not a ChartGlyph are skipped, so the options array can be
                    // shorter than glyphs. The index passed is still the position in glyphs. The
                    // para is set on this glyph, not on glyphs[i].
                    this.getChartWebPara().setParaWhenCreateConfig(repo, i);
                    array.put(((ChartGlyph) glyphs[i]).toJSONObject(repo, width, height));
                }
            }
            chartAttr.put("options", array);
            denpen = EmbedJson.encode(dependences);
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error("ChartGlyph error in toJS");
            chartAttr = new JSONObject();
        }

        Map map = new HashMap();
        map.put("chartAttr", chartAttr);
        map.put("width", String.valueOf(width));
        map.put("height", String.valueOf(height));
        map.put("dependence", denpen);
        // Unlike the single-chart path, refresh times are sent as an array with one entry per
        // glyph.
        addRefreshArray2JSON(map, glyphs, repo);
        if (getPlotGlyph() instanceof MapPlotGlyph && repo.getBrowser().isIE()) {
            map.put("actionModel", "1");
        } else {
            if (isJSDraw()) {
                map.put("actionModel", "0");
            } else {
                map.put("actionModel", "1");
            }
        }
        map.put("sheetIndex", sheetIndex);
        map.put("ecName", ecName);
        map.put("wrapperName", wrapperName);
        map.put("jsOptions", options);
        map.put("requiredJS", getRequiredJSArray());
        map.put("requiredCSS", getRequiredCSSArray());
        String canvasInfo = getCanvasInfo();
        map.put("canvasInfo", canvasInfo);
        map.put("canvasCount", getCanvasCount(canvasInfo));

        return map;
    }

    /**
     * 对应的启动图表自动刷新
     *
     * @param map
     */
    private void addRefresh2JSON(Map<String, Object> map, Repository repo) {
        // With the default minimum of 2, a plot refreshing every 1 second gets no autoRefreshTime
        // entry, while 2 or more is sent. The support check runs first and only in this case.
        int refreshTime = getAutoRefreshTime(this);
        if (refreshTime >= minRefreshTime()) {
            // 先检查是否支持
            ToJSONUtils.checkSupportChartAdvancedInteraction(repo);

            map.put("autoRefreshTime", refreshTime);
        }
    }

    /**
     * 最小刷新频率时间
     *
     * @return
     */
    protected float minRefreshTime() {
        // The int refresh time is compared against this float. Subclasses can override it to
        // change the threshold.
        return 2.0F;
    }

    /**
     * 图表批量刷新，适应多个屏幕巡检的场景
     *
     * @param map
     *
     * @param glyphs
     */
    private void addRefreshArray2JSON(Map<String, Object> map, BaseChartGlyph[] glyphs, Repository repo) {
        JSONArray refreshArray = JSONArray.create();
        boolean isNeed = false;
        // Every element of glyphs must be a ChartGlyph, or the cast fails. Zero times are kept in
        // the array so that positions line up with glyphs. Any non-zero value switches the entry
        // on, and minRefreshTime is not consulted here.
        for (int i = 0; i < glyphs.length; i++) {
            int refreshTime = getAutoRefreshTime((ChartGlyph) glyphs[i]);
            isNeed = isNeed || (refreshTime != 0);
            refreshArray.put(refreshTime);
        }
        if (isNeed && glyphs.length > 0) {
            // 先检查是否支持
            ToJSONUtils.checkSupportChartAdvancedInteraction(repo);

            map.put("autoRefreshTime", refreshArray);
        }
    }

    protected int getAutoRefreshTime(ChartGlyph glyph) {
        PlotGlyph pg = glyph.getPlotGlyph();
        // A chart without a plot counts as having no auto refresh (0).
        return pg == null ? 0 : pg.getAutoRefreshPerSecond();
    }

    private JSONArray getRequiredCSSArray() {
        // A null array gives an empty JSON array, so the map always holds an array.
        JSONArray ja = (JSONArray) JSONFactory.createJSON(JSON.ARRAY);
        if (requiredCSS != null) {
            for (int i = 0, len = requiredCSS.length; i < len; i++) {
                ja.put(requiredCSS[i]);
            }
        }

        return ja;
    }

    private JSONArray getRequiredJSArray() {
        JSONArray ja = new JSONArray();
        if (requiredJS != null) {
            for (int i = 0; i < requiredJS.length; i++) {
                ja.put(requiredJS[i]);
            }
        }

        return ja;
    }

    /**
     * ie下1像素边框按2像素处理.
     *
     * @param borderSize  边框大小
     * @return  返回2或原始值.
     */
    private double do4IEBorderSize(double borderSize) {
        // Only an exact 1 is changed (to 2). For example, 1.5 or 3 are returned unchanged.
        return borderSize == 1 ? 2 : borderSize;
    }

    /**
     * ie2像素时等同于0像素，为方便平移做处理.
     *
     * @param gap  缝隙大小
     * @return  返回0或原始值.
     */
    private double do4IEGap(double gap) {
        // Only an exact 2 becomes 0, which removes the half-gap shift for 2px borders in toImage.
        return gap == 2 ? 0 : gap;
    }

    /**
     * 确保各种边框设置下基本图形的边框仍在背景范围内
     *
     * @param borderSize  边框大小
     * @param width  图表宽度.
     * @param height  图表高度
     */
    protected void makeSureBounds(double borderSize, int width, int height) {
        if (isRoundBorder()) {
            // The corner arc is 10 in both directions. Width and height shrink by borderSize so
            // the border stays inside the image.
            int angle = 10;
            setBounds(new RoundRectangle2D.Double(0, 0, width - borderSize, height - borderSize, angle, angle));
        } else {
            setBounds(new Rectangle2D.Double(0, 0, width - borderSize, height - borderSize));
        }
    }

    /**
     * 绘制.
     *
     * @param g  画笔
     * @param drawMode  绘图模式
     */
    @Override
    public void draw(Graphics g, int drawMode) {

        // The current paint and antialias hint are saved so that renewGraphics can put them back
        // after drawing.
        Graphics2D g2d = (Graphics2D) g;
        Paint oldpaint = g2d.getPaint();
        Object hints = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // All later drawing is relative to the chart's bounds origin. renewGraphics undoes this
        // shift.
        g2d.translate(this.getBounds().getX(), this.getBounds().getY());
        // The background is filled first, so the child glyphs paint over it.
        super.draw(g2d, drawMode);//填充背景色

        if (plotGlyph != null) {
            // The plot gets the whole chart background before layout and drawing.
            plotGlyph.setWholeChartBackground(this.getBackground());
            // glyph.绘制,plotGlyph.如果不支持legend,就不让画图例
            if (!plotGlyph.isSupportLegend()) {
                // This clears the field for good, not just for this paint. Later JSON output,
                // equals and clone will also see no legend.
                legendGlyph = null;
            }
        }

        // 绘制各个glyph前先排版
        chartDoLayout(drawMode);
        // glyph.绘制,如果存在plotGlyph,则绘制
        drawGlyph(plotGlyph, g2d, drawMode);
        // glyph.绘制,如果存在titleGlyph,则绘制
        drawGlyph(titleGlyph, g2d, drawMode);
        // glyph.绘制,如果存在legendGlyph,则绘制
        drawGlyph(legendGlyph, g2d, drawMode);
        // glyph.绘制,如果存在dataSheetGlyph,则绘制
        drawGlyph(dataSheetGlyph, g2d, drawMode);
        // 绘制控制条
        if (mapControlBar != null) {
            // Unlike the child glyphs, the control bar draws on the shared Graphics rather than a
            // copy.
            mapControlBar.draw(g2d, drawMode);
        }
        // 如果设置了图片背景,则拉伸绘制图片
        if (StringUtils.isNotBlank(chartImagePath) && this.getBounds() != null) {
            // The image is read from the path on every draw call.
            BufferedImage image = BaseUtils.readImage(chartImagePath);
            Rectangle2D rect = this.getBounds();
            // The image is stretched to the bounds' width and height and painted after all glyphs,
            // so it lies on top of them.
            GraphHelper.paintImage(g2d, (int) rect.getWidth(),
                          (int) rect.getHeight(), image,
                          4, -1, -1, -1, -1);
        }

        // This must run last, or the caller's Graphics keeps the translation, paint and antialias
        // setting.
        renewGraphics(g2d, oldpaint, hints);

    }

    @Override
    public Map toJSONMap4ChangeModel(BaseChartPainter painter, double width, double height, Repository repo) {
        return null;
    }

    /**
     * 用于图表绘图前的排版.
     *
     * @param drawMode  绘图模式
     */
    protected void chartDoLayout(int drawMode) {
        // Subclasses override this to use their own layout. The default delegates to
        // ChartGlyphLayout with this chart.
        ChartGlyphLayout.doLayout(this, drawMode);
    }

    /**
     * 绘制非空的glyph.
     *
     * @param g  要绘制的glyph
     * @param g2d  画笔
     * @param drawMode  绘图模式
     */
    private void drawGlyph(Glyph g, Graphics2D g2d, int drawMode) {
        if (g != null) {
            // Each glyph gets its own Graphics copy, so its transforms and paint changes do not
            // affect the next glyph.
            g.draw(g2d.create(), drawMode);
        }
    }

    /**
     * 画笔恢复原样
     *
     * @param g2d  画笔
     * @param oldpaint  原来画笔
     * @param hints  画笔的画图质量
     */
    private void renewGraphics(Graphics2D g2d, Paint oldpaint, Object hints) {
        // Uses the bounds again. The origin is only restored exactly if the bounds did not change
        // between the translate in draw and here.
        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
        //画图质量还原
        if (hints == null) {
            // A null means no hint was set before. Antialiasing is switched off, so that a valid
            // value is passed back to setRenderingHint.
            hints = RenderingHints.VALUE_ANTIALIAS_OFF;
        }
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hints);
        g2d.setPaint(oldpaint);
    }

    /**
     * 判断两个对象是否相等
     *
     * @param object  一个对象
     * @return  相等时候,返回true,否则返回false
     *
     */
    @Override
    public boolean equals(Object object) {
        // Equality covers the superclass state, the four child glyphs and the JS-draw flag.
        // Options, wrapper name, control bar, image path and the other flags are not compared.
        return object instanceof ChartGlyph
                && super.equals(object)
                && ComparatorUtils.equals(((ChartGlyph) object).getPlotGlyph(),
                this.getPlotGlyph())
                && ComparatorUtils.equals(((ChartGlyph) object).getTitleGlyph(),
                this.getTitleGlyph())
                && ComparatorUtils.equals(((ChartGlyph) object).getLegendGlyph(),
                this.getLegendGlyph())
                && ComparatorUtils.equals(((ChartGlyph) object).getDataSheetGlyph(),
                this.getDataSheetGlyph())
                && ((ChartGlyph) object).isJSDraw() == isJSDraw;
    }

    /**
     *
     * @return  返回克隆后的图表
     * @exception CloneNotSupportedException  克隆异常
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The four child glyphs are cloned deeply. Other references, such as options and
        // chartWebPara, are shared with the original as super.clone leaves them.
        ChartGlyph cloned = (ChartGlyph) super.clone();

        if (legendGlyph != null) {
            cloned.legendGlyph = (LegendGlyph) legendGlyph.clone();
        }
        if (titleGlyph != null) {
            cloned.titleGlyph = (TitleGlyph) titleGlyph.clone();
        }
        if (plotGlyph != null) {
            cloned.plotGlyph = (PlotGlyph) plotGlyph.clone();
        }
        if (dataSheetGlyph != null) {
            cloned.dataSheetGlyph = (DataSheetGlyph) dataSheetGlyph.clone();
            // The plot is cloned before the data sheet, so here the sheet is bound to the cloned
            // plot rather than the original. This depends on that order.
            cloned.dataSheetGlyph.setDataWithoutLegendItems(cloned.plotGlyph);
        }

        return cloned;
    }

    /**
     * @throws JSONException json异常
     * @return  转换生成相应的内容
     * @param w 宽度
     * @param h 高度
     * @param repo java执行过程的一些数据信息
     */
    public JSONObject toJSONObject(Repository repo, double w, double h) throws JSONException {
        // Width and height are not used. On mobile, when ToJSONHelper asks for it, the van format
        // is produced; otherwise the classic format.
        return ToJSONHelper.isMobileAndToVanCharts(repo) ? toVanJSONObject(repo) : toJSONObject(repo);
    }

    /**
     * 转换为van的类型
     *
     * @param repo repo
     * @return json
     * @throws JSONException json异常
     */
    @Override
    public JSONObject toVanJSONObject(Repository repo) throws JSONException {
        // A missing title, legend or data sheet is written as the disabled JSON from ToJSONUtils
        // rather than being left out.
        JSONObject jo = super.toVanJSONObject(repo);
        // 添加背景
        putBackgroundJSON(jo, repo);
        // 标题
        jo.put("title", titleGlyph != null ? titleGlyph.toVanJSONObject(repo) : ToJSONUtils.getDisabledJSON());
        // 图例
        jo.put("legend", legendGlyph != null ? legendGlyph.toVanJSONObject(repo) : ToJSONUtils.getDisabledJSON());
        // 统计表格
        jo.put("dataSheet", dataSheetGlyph != null ? dataSheetGlyph.toVanJSONObject(repo) : ToJSONUtils.getDisabledJSON());
        // The zoom object always has zoomType "xy", and it carries a zoomTool only when the plot
        // zooms. It is only attached when the plot supports zoom.
        JSONObject zoomJo = JSONObject.create();
        zoomJo.put("zoomType", "xy");
        if (this.plotGlyph != null && this.plotGlyph.isZoom()) {
            zoomJo.put("zoomTool", JSONObject.create().put("resize", true).put("enabled", true));
        }
        if (this.plotGlyph != null && this.plotGlyph.isSupportZoom()) {
            // 缩放
            jo.put("zoom", zoomJo);
        }
        // 添加绘图区
        if (plotGlyph != null) {
            // Hot attributes are handled before the plot config is written, and here whenever a
            // plot exists. The classic path does this only when the plot asks for it.
            plotGlyph.dealPlotHotAttr(repo);
            this.putPlotRelativeConfig(jo, repo);
        }
        // 移动端的流程控件图
        if (ToJSONHelper.isMobileAndFlow(repo)) {
            // A mobile flow report is marked with reportType "flow" on top of the other keys.
            jo.put("reportType", "flow");
        }
        return jo;
    }

    private void putPlotRelativeConfig(JSONObject jo, Repository repo) throws JSONException {
        // 绘图类型
        jo.put("chartType", plotGlyph.getVanChartType());
        // 绘图风格
        jo.put("style", plotGlyph.getPlotStyle() == 4 ? "gradual" : "normal");
        // Null colors are skipped, so the colors array can be shorter than the series list.
        Color[] colors = plotGlyph.createColors4Series();
        JSONArray colorsArr = JSONArray.create();
        for (Color color : colors) {
            if (color != null) {
                colorsArr.put(StableUtils.javaColorToCSSColor(color));
            }
        }
        // 通用配置
        jo.put("colors", colorsArr);
        plotGlyph.putPlotBackgroundJSON(jo, repo);
        // Series are written with the plot's condition collection. plotOptions also gets the
        // JS-draw flag and the shared web parameters.
        plotGlyph.addSeriesJSON(jo, plotGlyph.getConditionCollection(), repo);
        jo.put("plotOptions", plotGlyph.getPlotOptionsJSON(repo, this.isJSDraw(), this.getChartWebPara()));
        // 附属配置
        plotGlyph.addOtherJSON(jo, repo);
    }

    /**
     * 获取图表声明的json
     * <p>
     * 不同图表应该重写该类
     * </p>
     *
     * @param repo repo
     * @return json
     * @throws JSONException json异常
     */
    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        // 单元格元素事件
        if (plotGlyph != null && plotGlyph.isNeedDealHotHyperlink()) {
            // Called only when the plot needs hot hyperlinks, before its JSON is produced.
            plotGlyph.dealPlotHotAttr(repo);
        }

        // Each child is added under its own key, and the plot also adds plotType. Absent children
        // leave their keys out entirely.
        JSONObject jo = super.toJSONObject(repo);
        // 添加绘图区
        if (plotGlyph != null) {
            jo.put("plotType", plotGlyph.getPlotGlyphType());
            jo.put("plotGlyph", plotGlyph.toJSONObject(repo));
        }
        // 添加图例
        if (legendGlyph != null) {
            jo.put("legendGlyph", legendGlyph.toJSONObject(repo));
        }
        // 添加标题
        if (titleGlyph != null) {
            jo.put("titleGlyph", titleGlyph.toJSONObject(repo));
        }
        // 添加数据表格(示例图表)
        if (dataSheetGlyph != null) {
            jo.put("dataSheetGlyph", dataSheetGlyph.toJSONObject(repo));
        }

        // 是否用动态切换图的样式
        jo.put("isUseChangeChart", isUseChangeChart);

        // 是否使用图表可拖拽刷新
        jo.put("isUseDragRefresh", isUseDragRefresh);
        // 当前图
        AttrFillStyle fillStyle = ChartUtils.getColorFillStyleInPre();
        // The style is read from ChartUtils' preview fill style, not from this chart, and is added
        // only when one exists.
        if (fillStyle != null) {
            jo.put("currentStyle", fillStyle.toJSONObject(repo));
        }
        String canvasInfo = getCanvasInfo();
        jo.put("canvasInfo", canvasInfo);
        jo.put("canvasCount", getCanvasCount(canvasInfo));
        // isFromReport is set to true on every call.
        jo.put("isFromReport", true);

        return jo;
    }

    /**
     * 组装画布信息，之后根据canvasInfo画图
     *
     * @return 画布信息
     */
    private String getCanvasInfo() {
        // The result is "", "chart", "plot" or "chartplot". For example, an image chart background
        // with a map plot gives "chartplot".
        String canvasInfo = StringUtils.EMPTY;
        // chart相关
        String chartBGType = this.getBackground() == null ? StringUtils.EMPTY : this.getBackground().getBackgroundType();
        // chart背景是图片或图案时
        if (ComparatorUtils.equals(chartBGType, "ImageBackground") || ComparatorUtils.equals(chartBGType, "PatterBackground")) {
            canvasInfo += "chart";
        }

        // plot相关
        String plotBGType = plotGlyph != null && plotGlyph.getBackground() != null
                ? plotGlyph.getBackground().getBackgroundType() : StringUtils.EMPTY;
        // plot背景是图片或图案时，或者是地图
        if (ComparatorUtils.equals(plotBGType, "ImageBackground") || ComparatorUtils.equals(plotBGType, "PatterBackground")
                || plotGlyph instanceof MapPlotGlyph) {
            // A map plot always counts, whatever its background.
            canvasInfo += "plot";
        }

        return canvasInfo;
    }

    private int getCanvasCount(String canvasInfo) {
        // There are 3 base canvases, plus 1 for each of "chart" and "plot" in canvasInfo, plus the
        // plot's extra count. For example, "chartplot" with 2 extra gives 7.
        int count = 3;
        if (canvasInfo.indexOf("chart") != -1) {
            count += 1;
        }
        if (canvasInfo.indexOf("plot") != -1) {
            count += 1;
        }
        if (plotGlyph != null) {
            count += plotGlyph.getAdditionalCanvasCount();
        }

        return count;
    }

    public boolean isChartSupportCanvas() {
        // The answer comes only from ToJSONUtils' dynamic-chart support, not from this chart's
        // state.
        return ToJSONUtils.isSupportDynamicChart();
    }

}
