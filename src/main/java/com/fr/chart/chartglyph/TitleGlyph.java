/*
 * Lays out and paints a chart title: it measures the title, wraps it to the available width with a
 * GAP margin on each side, caps its height at a fifth of the chart, and places it at the top of
 * the plot area. layoutTitleAndRefreshChartBounds must run before draw, because it sets the bounds
 * that draw and drawText rely on and shrinks the plot rectangle passed in to leave room for the
 * title. Painting draws the inherited background, clips, then draws the wrapped lines inset by
 * GAP.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * 标题glyph， 文字的外面包了一个圆角矩形.
 */
public class TitleGlyph extends TextGlyph {

    private static final long serialVersionUID = 3091140904198337958L;
    /**
     * Padding in pixels between the title box edge and its text, added on each side.
     */
    public static final double GAP = 4;
    /**
     * Upper limit on title height as a fraction of the available height.
     */
    private static final double MAX_TITLE_HEIGHT_PERCENT = 0.2;

    public TitleGlyph(String text, TextAttr textAttr) {
        super(text, textAttr);
    }

    public TitleGlyph(){}


    /**
     * 进行Title内容的布局, 并且赋值给Glyph的bound.
     *
     * @param plotBound roundRect, 输入输出参数, input 是plot(Chart的除title之外区
     *                  域), output是Chart的ChartArea.
     * @param topGap    顶部的间隙
     * @param bottomGap 底部的间隙
     */
    public void layoutTitleAndRefreshChartBounds(Rectangle2D plotBound, double topGap, double bottomGap, int currentLayer) {
        //计算Title文字占的宽和高.
        Dimension2D dim = preferredDimension(currentLayer, plotBound.getWidth(), plotBound.getHeight());

        // Horizontal placement inside plotBound. For example, x 0, width 400 and title width 100
        // give minX 150 when centred, 0 for left (2) and 300 for right (4).
        double minX = 0;
        if(getPosition() == 2) {
            //居左
            minX = plotBound.getX();
        } else if(getPosition() == 4) {
            //居右
            minX = plotBound.getX() + plotBound.getWidth() - dim.getWidth();
        } else {
            //居中
            minX = plotBound.getX() + (plotBound.getWidth() - dim.getWidth()) / 2;
        }

        // The title takes the top of plotBound, converted to a rounded rectangle when
        // isRoundBorder is set.
        setBounds(ChartBaseUtils.rectangle2RoundRectangle(new Rectangle2D.Double(
                minX, plotBound.getY(),
                dim.getWidth(), dim.getHeight()), isRoundBorder()));

        // The plot is pushed down by the title height plus topGap, and its height is reduced by
        // the title height plus bottomGap. With height 300, title 30 and both gaps 5, the new plot
        // starts 35 lower and is 265 tall.
        double y = plotBound.getHeight() - dim.getHeight() - bottomGap;

        //重新调整plotBounds.
        plotBound.setRect(
                plotBound.getX(), plotBound.getY() + dim.getHeight() + topGap,
                plotBound.getWidth(), y);
    }

    /**
     * Title的大小，如果小于标题内容，则会对标题进行换行处理
     * @param currentLayer 层面
     * @param width 宽度
     * @param height 高度
     * @return 返回dimension2D组件
     */
    public Dimension2D preferredDimension(int currentLayer, double width, double height) {
        // Wraps the text to width minus both gaps, then adds the gaps back and caps the result.
        // With width 400 and height 300, the result is at most 400 wide and 60 tall, however long
        // the text.
        Dimension2D pref = GlyphUtils.calculateTextDimensionWithNoRotation(dealStringAutoWrap(text, textAttr, currentLayer, width - GAP * 2),
                textAttr, currentLayer);
        //两侧各留出GAP的间隙
        return new DoubleDimension2D(Math.min(pref.getWidth() + GAP * 2, width),
                Math.min(pref.getHeight() + GAP * 2, height * MAX_TITLE_HEIGHT_PERCENT));
    }

    /**
     * Without bounds, which are set by layoutTitleAndRefreshChartBounds, nothing is drawn.
     */
    public void draw(Graphics g, int currentLayer) {
        if (getBounds() == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // The clip trims GAP off the bottom. It is restored after the translate is undone, in the
        // space it was taken in.
        Shape oldClip = g2d.getClip();
        //平移画图
        g2d.translate(getBounds().getX(), getBounds().getY());
        //画背景－包括边框
        drawBackground(g2d, currentLayer);
        //重set裁剪区域
        g2d.clip(new Rectangle2D.Double(0.0, 0.0, getBounds().getWidth(), getBounds().getHeight() - GAP));
        //画内容
        drawText(g2d, currentLayer);
        g2d.translate(-getBounds().getX(), -getBounds().getY());
        //将裁剪区域恢复一下
        g2d.setClip(oldClip);
    }

    protected void drawText(Graphics2D g2d, int currentLayer) {
        // Text area is the bounds inset by GAP on every side, or null when bounds are too small;
        // in that case no text is drawn.
        Rectangle2D textRect = getTextBoundsWithOutGap(getBounds());

        if (textRect != null) {
            // Wrapping is redone here against the actual inset width, since the bounds may have
            // been capped after measuring.
            String tmpString = dealStringAutoWrap(text, textAttr, currentLayer, textRect.getWidth());
            String[] textChars = GlyphUtils.changeAllReline2Normal(tmpString).split(AttrContents.RelineSeparation);

            double height = 0;
            // Every line is spaced by the first line's height, so lines are evenly spaced even if
            // their measured heights differ.
            if (textChars.length > 0) {
                height = GlyphUtils.calculateTextDimensionWithNoRotation(textChars[0],
                        textAttr, currentLayer).getHeight();
            }

            for (int i = 0, len = textChars.length; i < len; i++) {
                Dimension2D dim = GlyphUtils.calculateTextDimensionWithRotation(textChars[i], textAttr, currentLayer);
                double x = getHorizontalLabelX(textRect, dim);
                // Each line starts GAP below the top, and the overridden getHorizontalLabelX also
                // adds GAP to x.
                double y = height * i + GAP;
                Rectangle2D.Double rect2D = new Rectangle2D.Double(x, y, dim.getWidth() + GAP, dim.getHeight() + GAP);
                GlyphUtils.drawStrings(g2d, textChars[i], textAttr, rect2D, currentLayer);
            }
        }
    }

    /**
     * Greedy character-by-character wrap. Characters are appended until the measured width exceeds
     * maxWidth, then a newline is inserted before the last character, which carries over to start
     * the next line. A backslash never triggers a break. Empty text returns an empty string.
     */
    protected String dealStringAutoWrap(String originText, TextAttr attr, int currentLayer, double maxWidth) {
        StringBuffer sb = new StringBuffer();
        StringBuffer temp = new StringBuffer();
        int len = originText.length();
        for(int i=0;i<len;i++) {
            char c = originText.charAt(i);
            temp.append(c);
            if(GlyphUtils.calculateTextDimensionWithNoRotation(temp.toString(), attr, currentLayer).getWidth() > maxWidth
                    && c != '\\') {
                sb.append(temp.substring(0, temp.length() - 1) + "\n");
                // Deletes all but the last appended character, so the overflowing character
                // becomes the first one of the new line.
                temp.delete(0, temp.length() - 1);
            }
        }
        // Flushes the remaining partial line, which has not overflowed.
        sb.append(temp);

        return sb.toString();
    }

    /**
     * Shifts the inherited alignment right by GAP to match the inset text rectangle.
     */
    protected double getHorizontalLabelX(Rectangle2D bounds, Dimension2D preferredSize) {
        double x = super.getHorizontalLabelX(bounds, preferredSize);
        return x + GAP;
    }

    private Rectangle2D getTextBoundsWithOutGap(Rectangle2D bounds) {
        if (notEnoughBounds4Text(bounds)) {
            return null;
        }
        return new Rectangle2D.Double(bounds.getX() + GAP, bounds.getY() + GAP,
                bounds.getWidth() - GAP * 2D, bounds.getHeight() - GAP * 2D);
    }

    /**
     * bound的空间不足以容纳文字.
     *
     * @param bound Bound大小.
     * @return boolean 不足的话返回true.
     */
    private boolean notEnoughBounds4Text(Rectangle2D bound) {
        // Text needs at least 2 * GAP (8) in both width and height, otherwise the inset rectangle
        // would have no positive size.
        return bound == null ||
                Math.abs(bound.getWidth()) < Math.abs(GAP) * 2 ||
                Math.abs(bound.getHeight()) < Math.abs(GAP) * 2;
    }
}
