/*
 * Static helpers for measuring and painting chart text described by a TextAttr. Drawing goes from
 * drawStrings through createStyleFromTextAttr to drawStringWithStyle. That method shifts the
 * graphics origin to the target rectangle, splits the text on line breaks, and paints either
 * character by character in vertical mode or through BaseUtils with rotation. Measuring goes from
 * calculateTextDimensionWithRotation through calculateTextDimensionWithNoRotation to
 * calDimWithRotation, using the same vertical-mode rule as drawing. Both paths first turn the
 * two-character sequence backslash-n into AttrContents.RelineSeparation, and switch to a fallback
 * font when the font cannot show a character.
 */
package com.fr.chart.base;

import com.fr.base.BaseUtils;
import com.fr.base.DoubleDimension2D;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.stable.CoreConstants;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.font.FontRenderContext;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * 图形矩阵有关的工具类，主要用来扩展Base包中工具类的方法
 *
 */
public abstract class GlyphUtils {
	//饼图Angle
	private static final double PIE_ANGLE = 180;
	/**
	 * Characters with code points up to this value, plus the ellipsis 8230, are laid out rotated
	 * 90 degrees in vertical text; all others stay upright.
	 */
	private final static int CH_NUM = 127;
	
	/**
	 * @param g graphics 画笔.
	 * @param position 位置
	 * @param attr 格式属性
	 * @param relineString 文字
	 * @param resolution 分辨率
	 */
	public static void drawStrings(Graphics g, String relineString, TextAttr attr, Rectangle2D position, int resolution) {
		// Nothing is drawn for a null rectangle or for null or empty text; a null attr is allowed
		// and becomes a default TextAttr inside createStyleFromTextAttr.
		if (position == null || StringUtils.isEmpty(relineString)) {
			return;
		}
		drawStringWithStyle(g, position, relineString, createStyleFromTextAttr(attr), resolution);
	}

	//绘制带style的字，可以应对旋转和分辨率变化
	private static void drawStringWithStyle(Graphics g, Rectangle2D position, String relineString, Style style, int resolution) {
		Graphics2D g2d = (Graphics2D) g;
		// Moving the origin to the rectangle's corner lets the drawing below use local
		// coordinates; the negative translate at the end restores the caller's transform.
		g2d.translate(position.getX(), position.getY());
		String normalString = changeAllReline2Normal(relineString);
		String[] strings = normalString.split(AttrContents.RelineSeparation);
		for (int i = 0; i < strings.length; i++) {
			// A vertical-text value of 1 comes from TextAttr.getAlignText through
			// deriveVerticalText in the style builder.
			if(style.getVerticalText() == 1) {
				drawStringWhenVertical(g2d, strings[i], style, position.getHeight(), resolution);
			} else {
				BaseUtils.drawStringStyleInRotation(g2d, (int)position.getWidth(), (int)position.getHeight(), relineString, style, resolution);
				if (style.getRotation() != 0) {
					BaseUtils.drawStringStyleInRotation(g2d, (int)position.getWidth(), (int)position.getHeight(), relineString, style, resolution);
				}
			}
		}
		g2d.translate(-position.getX(), -position.getY());
	}

	/**
	 * Method drawStringWhenVertical.
	 * @param g2d Graphics2D
	 * @param string String
	 * @param style Style
	 * @param height Height
	 */
	private static void drawStringWhenVertical(Graphics2D g2d, String string, Style style, double height, int resolution) {
		// Font and paint are saved here and restored at the end, so the caller's graphics keep
		// their state.
		Font oldFont = g2d.getFont();
		Paint oldPaint = g2d.getPaint();
		FRFont frFontStyle = style.getFRFont();
		g2d.setPaint(frFontStyle.getForeground());
		// The font is scaled to the output resolution before measuring, and getFont4StringInSystem
		// may replace it with a fallback if any character cannot be shown.
		FRFont fontStyle = frFontStyle.applyResolutionNP(resolution);
		Font font = getFont4StringInSystem(fontStyle, string);
		g2d.setFont(font);
		// Baseline of the first character; each rotated character then moves it down by its
		// advance width, and each upright one by its height. Example: with font size 20, an
		// upright first character starts at y 16, while a rotated first character resets it to 20.
		double currentY = font.getSize() * 0.8;
		for (int i = 0; i < string.length(); i++) {
			char ch = string.charAt(i);
			String myStr = String.valueOf(string.charAt(i));
			Rectangle2D rect = font.getStringBounds(myStr, CoreConstants.DEFAULT_FRC);
			if (ch <= CH_NUM || ch == 8230) {
				if (i == 0) {
					currentY = font.getSize() ;
				}
				double sizeChar = font.getSize();
				//ASCII字符和省略号旋转90度绘制
				GraphHelper.drawRotatedString(g2d, String.valueOf(ch), sizeChar * (ch == 8230 ? 0.7 : 0.5), currentY - font.getSize() * 0.5, 90);
				currentY += rect.getWidth();
			} else {
				// Upright characters are centred horizontally on half of the unscaled font size.
				g2d.drawString(myStr, (float) (frFontStyle.getSize() / 2 - rect.getWidth() / 2),
						(float) currentY);
				currentY += rect.getHeight();
			}
		}
		g2d.setPaint(oldPaint);
		g2d.setFont(oldFont);
	}
	
	/**
	 * 由TextAttr生成没有旋转角度的Style
	 * @param attr
	 * @return
	 * Style
	 */
	private static Style createStyleNoRotationFormTextAttr(TextAttr attr) {
		// A null attr falls back to a default TextAttr, and a null font falls back to Style's
		// default instance.
		if (attr == null) {
			attr = new TextAttr();
		}
		Style style;
		if (attr.getFRFont() != null) {
			style = Style.getInstance(attr.getFRFont());
		} else {
			style = Style.getInstance();
		}
		
		// Padding is zeroed so the text fills exactly the rectangle it is given.
		return style
			.deriveVerticalText(attr.getAlignText())
			.derivePadding(0, 0);
	}

	private static Style createStyleFromTextAttr(TextAttr attr) {
		if (attr == null) {
			attr = new TextAttr();
		}
		// Rotation is applied last, on top of the no-rotation style.
		return createStyleNoRotationFormTextAttr(attr).deriveRotation(attr.getRotation());
	}


	/**
	 * 计算旋转后字符串占用的宽度已经高度
	 * @param relineString
	 * @param attr
	 * @return
	 */
	public static Dimension2D calculateTextDimensionWithRotation(String relineString, TextAttr attr, int resolution) {
		return calDimWithRotation(calculateTextDimensionWithNoRotation(relineString, attr, resolution), attr);
	}

	/**
	 * Method calDimWithRotation.
	 * @param dim Dimension2D
	 * @param attr TextAttr
	 * @return Dimension2D
	 */
	private static Dimension2D calDimWithRotation(Dimension2D dim, TextAttr attr) {
		// Returns the bounding box of the text rectangle rotated by attr's degrees: width is
		// |cos|·w + |sin|·h and height is |cos|·h + |sin|·w. Example: 100×20 at 90 degrees gives
		// about 20×100. A null attr or zero rotation returns dim unchanged.
		if (attr != null && attr.getRotation() != 0) {
			double rotation = Math.PI * attr.getRotation() / 180;
			double width = Math.abs(Math.cos(rotation) * dim.getWidth())
					+ Math.abs(Math.sin(rotation) * dim.getHeight());
			double height = Math.abs(Math.cos(rotation) * dim.getHeight())
					+ Math.abs(Math.sin(rotation) * dim.getWidth());
			return new DoubleDimension2D(width, height);
		}
		return dim;
	}
	
	/**
	 * @param g graphics 画笔.
	 * @param position 位置
	 * @param attr 格式属性
	 * @param relineString 文字
	 * @param resolution 分辨率
	 */
	public static void drawAxisVerticalTitle(Graphics g, String relineString,
			TextAttr attr, Rectangle2D position, int resolution) {
		// Same early exit as drawStrings: a null rectangle or empty text draws nothing.
		if (position == null || StringUtils.isEmpty(relineString)) {
			return;
		}
		Style style = createStyleFromTextAttr(attr);
		Graphics2D g2d = (Graphics2D) g;
		g2d.translate(position.getX(), position.getY());
		String normalString = changeAllReline2Normal(relineString);
		String[] strings = normalString.split(AttrContents.RelineSeparation);
		Font oldFont = g2d.getFont();
		Paint oldPaint = g2d.getPaint();
		FRFont frFontStyle = style.getFRFont();
		// A fresh TextAttr carries only the rotation and the already derived font into
		// drawStrings; the origin is already shifted, so the inner rectangle starts at 0,0.
		TextAttr tempAttr = new TextAttr();
		tempAttr.setRotation(attr.getRotation());
		tempAttr.setFRFont(frFontStyle);
		for (int i = 0; i < strings.length; i++) {
			drawStrings(g2d, relineString, tempAttr, new Rectangle2D.Double(0, 0, position.getWidth(), position.getHeight()), resolution);
		}
		g2d.setPaint(oldPaint);
		g2d.setFont(oldFont);
		g2d.translate(-position.getX(), -position.getY());
	}
	
	/**
	 * Method calculateTextDimension. 计算文字在不考虑旋转的情况下占用的宽高
	 * 
	 * @param relineString String
	 * @param attr TextAttr
	 * @return Dimension2D
	 */
	public static Dimension2D calculateTextDimensionWithNoRotation(
			String relineString, TextAttr attr, int resolution) {
		// Empty or null text measures 0×0.
		if (StringUtils.isEmpty(relineString)) {
			return new Dimension(0, 0);
		}
		if (attr == null) {
			attr = new TextAttr();
		}
		FRFont fs = attr.getFRFont();
		if (fs == null) {
			fs = FRFont.getInstance();
		}
		fs = fs.applyResolutionNP(resolution);
		Font font = getFont4StringInSystem(fs, relineString);
		double width = 0;
		double height = 0;
		// In vertical mode, rotated characters (ASCII and the ellipsis) add their width to the
		// height and their height to the width, and upright ones do the reverse. Example: an ASCII
		// character with bounds 7×14 adds 7 to height and widens to at least 14.
		if (attr.getAlignText() == 1) {
			//竖排文字逐字计算
			for (int j = 0; j < relineString.length(); j++) {
				char ch = relineString.charAt(j);
				Rectangle2D rect = font.getStringBounds(String.valueOf(relineString.charAt(j)),CoreConstants.DEFAULT_FRC);
				if (ch <= CH_NUM || ch == 8230) {
					width = Math.max(width, rect.getHeight());
					height += rect.getWidth();
				}else {
					width = Math.max(width, rect.getWidth());
					height += rect.getHeight();
				}
			}
		} else {
			// The 10×10 image exists only to supply a FontRenderContext for measuring line widths.
			BufferedImage image = CoreGraphHelper.createBufferedImage(10, 10,
					BufferedImage.TYPE_4BYTE_ABGR);
			Graphics2D g2d = image.createGraphics();
			FontRenderContext context = g2d.getFontRenderContext();
			// 按换行符分行计算
			relineString = changeAllReline2Normal(relineString);
			String[] strings = relineString.split(AttrContents.RelineSeparation);
			for (int i = 0; i < strings.length; i++) {
				Dimension2D dim = GraphHelper.stringDimensionWithRotation(
						strings[i], font, 0, CoreConstants.DEFAULT_FRC);
				width = Math.max(width, GraphHelper.stringWidth(strings[i], font, context));
				height += dim.getHeight();
			}
		}
		return new DoubleDimension2D(width, height);
	}

	/**
	 * 系统字体是否支持当前字符串.
	 * <br>
	 * 当字体不能显示当前字符串时，返回替换字体。
	 * @param string 检测的字符串.
	 * @return 能显示字符串时返回原字体，否则返回替换字体.
	 */
	public static Font getFont4StringInSystem(Font font, String string) {
		if (StringUtils.isEmpty(string)) {
			return font;
		}

		// The fallback keeps the style and size but takes its family name from the localized text
		// under this key.
		FRFont transFont = FRFont.getInstance(Inter.getLocText("Fine-Engine_Chart_Song_TypeFace"), font.getStyle(), font.getSize());
		int stringSize = string.length();
		for (int i = 0; i < stringSize; i++) {
			// One character the font cannot display is enough to switch the whole string to the
			// fallback.
			if (!font.canDisplay(string.charAt(i))) {
				return transFont;
			}
		}

		return font;
	}

	/**
	 * 把字符串中的文本转化
	 * @param string
	 * @return
	 */
	public static String changeAllReline2Normal(String string) {
		if (StringUtils.isEmpty(string)) {
			return string;
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < string.length(); i++) {
			// Only a literal backslash followed by n is replaced, and a lone trailing backslash is
			// kept. Example: a, backslash, n, b becomes a, separator, b.
			if (string.charAt(i) == '\\' && (i + 1) < string.length() && string.charAt(i+1) == 'n') {
				result.append(AttrContents.RelineSeparation);
				// Skips the n that was consumed with the backslash.
				i++;
			} else {
				result.append(string.charAt(i));
			}
		}
		return Utils.objectToString(result);
	}
}
