package com.fr.chart.chartglyph;

import com.fr.chart.base.GlyphUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A layer of a funnel: its label shows the name part and the value part in two columns (the
 * value column as wide as the widest value, after a gap), with a lead line from the layer.
 */
public class DataPoint4Funnel extends DataPoint {

    private static final long serialVersionUID = 6811103409484710316L;

    private double valueGap;
    private double valueWidth;
    private String showText;
    private GeneralPath leadLine;

    @Override
    public String getType() {
        return "DataPoint4Funnel";
    }

    public void setValueGap(double valueGap) {
        this.valueGap = valueGap;
    }

    public void setValueWidth(double valueWidth) {
        this.valueWidth = valueWidth;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public String getShowText() {
        return showText;
    }

    public void setLeadLine(GeneralPath leadLine) {
        this.leadLine = leadLine;
    }

    public GeneralPath getLeadLine() {
        return leadLine;
    }

    /**
     * @return whether the layer has a label with text
     */
    public boolean isShowLabel() {
        // A label with empty text counts as no label.
        return getDataLabel() != null && getDataLabel().getText() != null && getDataLabel().getText().length() > 0;
    }

    /**
     * @return the label split at its last blank into the name part and the value part; a label
     * without a blank is all name
     */
    public String[] getSeriesValueString() {
        if (getDataLabel() == null || getDataLabel().getText() == null) {
            return null;
        }
        // Trimmed first so that a trailing blank does not split off an empty value part.
        String text = getDataLabel().getText().trim();
        // Splits at the last space or newline. For example, "Visits 1200" gives "Visits" and
        // "1200".
        int index = Math.max(text.lastIndexOf(' '), text.lastIndexOf('\n'));
        if (index < 0) {
            return new String[]{text, ""};
        }
        return new String[]{text.substring(0, index).trim(), text.substring(index + 1).trim()};
    }

    /**
     * Makes the text shown: the label as is unless it was shortened to fit.
     */
    public void initLabel(int resolution) {
        // A text already set, such as a shortened one, is kept. The label text is taken only when
        // none has been set.
        if (showText == null && getDataLabel() != null) {
            showText = getDataLabel().getText();
        }
    }

    @Override
    public void draw(Graphics g, int resolution) {
        // The point is drawn first so the lead line lies over it.
        super.draw(g, resolution);
        // The line is drawn only for a label with text and laid-out bounds. Paint and stroke are
        // restored afterwards.
        if (leadLine != null && isShowLabel() && getDataLabel().getBounds() != null) {
            Graphics2D g2d = (Graphics2D) g;
            Paint oldPaint = g2d.getPaint();
            Stroke oldStroke = g2d.getStroke();
            g2d.setPaint(Color.gray);
            g2d.setStroke(new BasicStroke(1f));
            g2d.draw(leadLine);
            g2d.setStroke(oldStroke);
            g2d.setPaint(oldPaint);
        }
    }

    /**
     * Paints the name part left in the label bounds and the value part right-aligned in the
     * value column; a shortened text is painted as a whole.
     */
    @Override
    public void drawLabel(Graphics g, int resolution) {
        TextGlyph label = getDataLabel();
        if (isValueIsNull() || label == null || label.getBounds() == null) {
            return;
        }
        Rectangle2D b = label.getBounds();
        String[] parts = getSeriesValueString();
        // A shortened text no longer matches the name and value split, so it is painted whole.
        boolean shortened = showText != null && !showText.equals(label.getText());
        if (shortened || parts == null || valueWidth <= 0) {
            String text = showText == null ? label.getText() : showText;
            GlyphUtils.drawStrings(g, text, label.getTextAttr(), b, resolution);
            return;
        }
        Dimension2D nameDim = GlyphUtils.calculateTextDimensionWithNoRotation(parts[0], label.getTextAttr(), resolution);
        GlyphUtils.drawStrings(g, parts[0], label.getTextAttr(),
                new Rectangle2D.Double(b.getX(), b.getY(), nameDim.getWidth(), b.getHeight()), resolution);
        Dimension2D valueDim = GlyphUtils.calculateTextDimensionWithNoRotation(parts[1], label.getTextAttr(), resolution);
        // The value is right-aligned to the end of the bounds but kept at least valueGap after the
        // name. For example, bounds at x 0 with width 100, name 70 and value 40 put valueX at 60,
        // which is pushed to 80 and ends past the bounds.
        double valueX = b.getMaxX() - valueDim.getWidth();
        if (valueX < b.getX() + nameDim.getWidth() + valueGap) {
            valueX = b.getX() + nameDim.getWidth() + valueGap;
        }
        GlyphUtils.drawStrings(g, parts[1], label.getTextAttr(),
                new Rectangle2D.Double(valueX, b.getY(), valueDim.getWidth(), b.getHeight()), resolution);
    }
}
