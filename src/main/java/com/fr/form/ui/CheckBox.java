/*
 * Renders a single check box as a static image. toImage fills a white background and picks the
 * checked or unchecked icon from the cell value. It then draws the icon and the widget text at one
 * horizontal offset, which getPreferredWidth derives from the style's alignment code. Both icons
 * are loaded once into static fields that CheckBoxGroup also uses.
 */
package com.fr.form.ui;

import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.general.FRFont;
import com.fr.script.Calculator;
import com.fr.stable.CoreGraphHelper;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class CheckBox extends ToggleButton{
	public static final Image CHECK_ON = BaseUtils.readImage("/com/fr/web/images/checkon.gif");
	public static final Image CHECK_OFF = BaseUtils.readImage("/com/fr/web/images/checkoff.gif");

	public static final int IMAGE_WIDTH = 13;
	public static final int IMAGE_START = 20;

	@Override
	public String getXType() {
		return "checkbox";
	}

	@Override
	public boolean equals(Object obj) {
		// Beyond the superclass check, the other object must itself be a CheckBox.
		return super.equals(obj) && (obj instanceof CheckBox);
	}

	@Override
	public BufferedImage toImage(Object o, int width, int height, Style style, Calculator cal) {
		BufferedImage bufferImage = CoreGraphHelper.createBufferedImage(width, height);
		Graphics g = bufferImage.getGraphics();
		Rectangle bounds = new Rectangle(0, 0, width, height);

		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		boolean checked = checkValue(o);
		Image image = checked ? CHECK_ON : CHECK_OFF;
		// The icon and the text both start at this x offset.
		int preferWidth = getPreferredWidth(BaseUtils.getAlignment4Horizontal(style), bounds);
		GraphHelper.paintImageMoved(g, preferWidth, IMAGE_START, image, 1);
		paintText(style, preferWidth, g);
		return bufferImage;
	}

	private void paintText(Style style, int preferWidth, Graphics g) {
		FRFont frFont = style.getFRFont();
		g.setColor(frFont.getForeground());
		FontMetrics fontMetrics = GraphHelper.getFontMetrics(frFont.applyResolutionNP(96));
		GraphHelper.drawString(g, this.getText(), preferWidth, fontMetrics.getHeight());
	}

	private int getPreferredWidth(int horizontal, Rectangle bounds) {
		// horizontal alignment: 0 = center, 4 = right
		switch (horizontal) {
			case 0:
				// For example, a 100-pixel-wide image with code 0 gives (100 - 13) / 2 = 43 after
				// integer division.
				return (bounds.width - IMAGE_WIDTH) / 2;
			case 4:
				// The offset is derived from the width. For a 100-pixel image, right alignment
				// gives 100 - 13 * 2 = 74, and the default case gives 26.
				return bounds.width - IMAGE_WIDTH * 2;
			default:
				return IMAGE_WIDTH * 2;
		}
	}

	private boolean checkValue(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof ResultFormula) {
			o = ((ResultFormula) o).getResult();
		}
		// A formula is first replaced by its result. The box counts as checked only when the
		// value's text is "true" in any letter case, so "1" or "yes" renders unchecked.
		return Boolean.valueOf(o.toString()).booleanValue();
	}
}
