/*
 * Writes and reads the XML of backgrounds, formats, fonts, styles and parameters. Each write
 * method emits nothing for null, and each read method expects the reader to stand on the matching
 * element. Composite elements are read through readXMLObject callbacks that branch on attributes
 * and child nodes. Style changes arrive as derive calls whose return value becomes the current
 * style, so the callbacks keep that style in a one-element array. writeStyle and readFullStyle
 * share attribute and child names, and a name changed on one side breaks the round trip.
 */
package com.fr.base;

import com.fr.base.background.ColorBackground;
import com.fr.base.background.GradientBackground;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.ImageFileBackground;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * XML of the base types: backgrounds, formats, fonts, styles and parameters.
 */
public class BaseXMLUtils {

    private BaseXMLUtils() {
    }

    // ---------------------------------------------------------------- background

    /**
     * Writes &lt;Background name="type" ...&gt;; nothing for null.
     */
    public static void writeBackground(XMLPrintWriter writer, Background background) {
        if (background == null) {
            return;
        }
        // readBackground maps this name back through createBackground, so a type that
        // createBackground does not list reads back as null.
        writer.startTAG("Background").attr("name", background.getBackgroundType());
        background.writeXML(writer);
        writer.end();
    }

    /**
     * Reads the &lt;Background&gt; element the reader stands on; null when it names no known type.
     */
    public static Background readBackground(XMLableReader reader) {
        String name = reader.getAttrAsString("name", null);
        final Background background = createBackground(name);
        if (background == null) {
            return null;
        }
        // The background's own readXML receives every callback for the element.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                background.readXML(r);
            }
        });
        return background;
    }

    /**
     * Maps a type name to a background to fill; a null or unlisted name gives null.
     */
    private static Background createBackground(String name) {
        if (ColorBackground.TYPE.equals(name)) {
            return ColorBackground.getInstance();
        } else if (GradientBackground.TYPE.equals(name)) {
            return new GradientBackground();
        } else if (ImageFileBackground.TYPE.equals(name)) {
            return new ImageFileBackground();
        } else if (ImageBackground.TYPE.equals(name)) {
            return new ImageBackground();
        }
        return null;
    }

    // ---------------------------------------------------------------- format

    /**
     * Writes &lt;Format class="..."&gt;pattern&lt;/Format&gt;; nothing for null.
     */
    public static void writeFormat(XMLPrintWriter writer, Format format) {
        if (format == null) {
            return;
        }
        // Only the class name's ending is matched by readFormat.
        writer.startTAG("Format").attr("class", format.getClass().getName());
        // Formats other than DecimalFormat and SimpleDateFormat are written without text, and
        // readFormat returns null for them unless their class name ends in TextFormat.
        String pattern = patternOf(format);
        if (pattern != null) {
            writer.textNode(pattern);
        }
        writer.end();
    }

    private static String patternOf(Format format) {
        if (format instanceof DecimalFormat) {
            return ((DecimalFormat) format).toPattern();
        }
        if (format instanceof SimpleDateFormat) {
            return ((SimpleDateFormat) format).toPattern();
        }
        return null;
    }

    /**
     * Reads the &lt;Format&gt; element the reader stands on: number, percent and date patterns
     * and the text format.
     */
    public static Format readFormat(XMLableReader reader) {
        // The empty default keeps the endsWith checks below from meeting null.
        String className = reader.getAttrAsString("class", StringUtils.EMPTY);
        String pattern = reader.getElementValue();
        // The text format is checked before the pattern because it is written without one.
        if (TextFormat.class.getName().equals(className) || className.endsWith("TextFormat")) {
            return TextFormat.getInstance();
        }
        if (pattern == null) {
            return null;
        }
        // "java.text.SimpleDateFormat" ends in DateFormat and gives a date format; any other
        // class, including a DecimalFormat holding a percent pattern such as "0.00%", falls
        // through to a plain DecimalFormat unless it ends in CoreDecimalFormat.
        if (className.endsWith("DateFormat")) {
            return new SimpleDateFormat(pattern);
        }
        if (className.endsWith("CoreDecimalFormat")) {
            return new CoreDecimalFormat(new DecimalFormat(), pattern);
        }
        // DecimalFormat throws IllegalArgumentException for a malformed pattern, and that
        // exception is not caught here.
        return new DecimalFormat(pattern);
    }

    // ---------------------------------------------------------------- font

    public static boolean isFRFontTagName(String tagName) {
        // Both tag names are read as a font.
        return "FRFont".equals(tagName) || "Font".equals(tagName);
    }

    /**
     * Writes &lt;FRFont name style size foreground underline .../&gt;; nothing for null.
     */
    public static void writeFRFont(XMLPrintWriter writer, Font font) {
        if (font == null) {
            return;
        }
        // A plain AWT font is converted so that the FRFont getters below can be used.
        FRFont f = font instanceof FRFont ? (FRFont) font : FRFont.getInstance(font);
        writer.startTAG("FRFont").attr("name", f.getName()).attr("style", f.getStyle()).attr("size", f.getSize2D());
        // The foreground is left out when it is null or black; readFRFont defaults it to black, so
        // a null foreground reads back as black.
        if (f.getForeground() != null && !Color.black.equals(f.getForeground())) {
            writer.attr("foreground", f.getForeground().getRGB());
        }
        // Only non-default decorations are written, matching the 0 and false defaults in
        // readFRFont.
        if (f.getUnderline() != 0) {
            writer.attr("underline", f.getUnderline());
        }
        if (f.isStrikethrough()) {
            writer.attr("isStrikethrough", true);
        }
        if (f.isShadow()) {
            writer.attr("isShadow", true);
        }
        if (f.isSuperscript()) {
            writer.attr("isSuperscript", true);
        }
        if (f.isSubscript()) {
            writer.attr("isSubscript", true);
        }
        writer.end();
    }

    public static FRFont readFRFont(XMLableReader reader) {
        FRFont def = FRFont.getInstance();
        // Missing attributes fall back to the default font's name and size, a plain style, a black
        // foreground and no underline; the apply calls are then chained on the result.
        return FRFont.getInstance(reader.getAttrAsString("name", def.getName()),
                        reader.getAttrAsInt("style", Font.PLAIN),
                        (float) reader.getAttrAsDouble("size", def.getSize2D()),
                        reader.getAttrAsColor("foreground", Color.black),
                        reader.getAttrAsInt("underline", 0))
                .applyStrikethrough(reader.getAttrAsBoolean("isStrikethrough", false))
                .applyShadow(reader.getAttrAsBoolean("isShadow", false))
                .applySuperscript(reader.getAttrAsBoolean("isSuperscript", false))
                .applySubscript(reader.getAttrAsBoolean("isSubscript", false));
    }

    // ---------------------------------------------------------------- style

    /**
     * Writes &lt;Style&gt; with its alignment, text and padding attributes and its font, format,
     * background and border children.
     */
    public static void writeStyle(XMLPrintWriter writer, Style style) {
        if (style == null) {
            return;
        }
        // These attribute names must match those read in readFullStyle.
        writer.startTAG("Style")
                .attr("horizontal_alignment", style.getHorizontalAlignment())
                .attr("vertical_alignment", style.getVerticalAlignment())
                .attr("textStyle", style.getTextStyle())
                .attr("verticalText", style.getVerticalText())
                .attr("textDirection", style.getTextDirection())
                .attr("rotation", style.getRotation())
                .attr("imageLayout", style.getImageLayout())
                .attr("paddingLeft", style.getPaddingLeft())
                .attr("paddingRight", style.getPaddingRight())
                .attr("spacingBefore", style.getSpacingBefore())
                .attr("spacingAfter", style.getSpacingAfter())
                .attr("lineSpacing", style.getLineSpacing());
        writeFRFont(writer, style.getFRFont());
        writeFormat(writer, style.getFormat());
        writeBackground(writer, style.getBackground());
        // The Border element is always written, even when no side has a line, unlike the font,
        // format and background, which are skipped when null.
        writer.startTAG("Border");
        writeBorder(writer, "Top", style.getBorderTop(), style.getBorderTopColor());
        writeBorder(writer, "Bottom", style.getBorderBottom(), style.getBorderBottomColor());
        writeBorder(writer, "Left", style.getBorderLeft(), style.getBorderLeftColor());
        writeBorder(writer, "Right", style.getBorderRight(), style.getBorderRightColor());
        writer.end();
        // The first end closes Border and the second closes Style.
        writer.end();
    }

    private static void writeBorder(XMLPrintWriter writer, String tag, int lineStyle, Color color) {
        // Line style 0 writes no side, and readBorder then leaves that side as it is; a null
        // colour is written as black.
        if (lineStyle != 0) {
            writer.startTAG(tag).attr("style", lineStyle).attr("color", color == null ? Color.black.getRGB() : color.getRGB()).end();
        }
    }

    /**
     * Reads the &lt;Style&gt; element the reader stands on.
     */
    public static Style readFullStyle(XMLableReader reader) {
        // A local variable cannot be reassigned from the anonymous class, hence the array;
        // starting from DEFAULT_STYLE keeps the defaults for anything the XML leaves out.
        final Style[] holder = new Style[]{Style.DEFAULT_STYLE};
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                Style s = holder[0];
                if (r.isAttr()) {
                    // Spacing and line spacing default to 0, while the other attributes default to
                    // the current style's value.
                    s = s.deriveHorizontalAlignment(r.getAttrAsInt("horizontal_alignment", s.getHorizontalAlignment()))
                            .deriveVerticalAlignment(r.getAttrAsInt("vertical_alignment", s.getVerticalAlignment()))
                            .deriveTextStyle(r.getAttrAsInt("textStyle", s.getTextStyle()))
                            .deriveVerticalText(r.getAttrAsInt("verticalText", s.getVerticalText()))
                            .deriveTextDirection(r.getAttrAsInt("textDirection", s.getTextDirection()))
                            .deriveRotation(r.getAttrAsInt("rotation", s.getRotation()))
                            .deriveImageLayout(r.getAttrAsInt("imageLayout", s.getImageLayout()))
                            .derivePadding(r.getAttrAsInt("paddingLeft", s.getPaddingLeft()), r.getAttrAsInt("paddingRight", s.getPaddingRight()))
                            .deriveSpacingBefore(r.getAttrAsInt("spacingBefore", 0))
                            .deriveSpacingAfter(r.getAttrAsInt("spacingAfter", 0))
                            .deriveLineSpacing(r.getAttrAsInt("lineSpacing", 0));
                } else if (r.isChildNode()) {
                    String tag = r.getTagName();
                    if (isFRFontTagName(tag)) {
                        s = s.deriveFRFont(readFRFont(r));
                    } else if ("Format".equals(tag)) {
                        s = s.deriveFormat(readFormat(r));
                    } else if ("Background".equals(tag)) {
                        s = s.deriveBackground(readBackground(r));
                    } else if ("Border".equals(tag)) {
                        s = readBorder(r, s);
                    }
                }
                // Storing the style back lets the next callback build on it; without this, each
                // child would start again from the same style.
                holder[0] = s;
            }
        });
        return holder[0];
    }

    private static Style readBorder(XMLableReader reader, Style style) {
        final Style[] holder = new Style[]{style};
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                // The callback for Border's own attributes is ignored; only the side children
                // change the style.
                if (!r.isChildNode()) {
                    return;
                }
                Style s = holder[0];
                // A side with no style attribute gets 0 and one with no colour gets black.
                int ls = r.getAttrAsInt("style", 0);
                Color c = r.getAttrAsColor("color", Color.black);
                String tag = r.getTagName();
                if ("Top".equals(tag)) {
                    s = s.deriveBorderTop(ls, c);
                } else if ("Bottom".equals(tag)) {
                    s = s.deriveBorderBottom(ls, c);
                } else if ("Left".equals(tag)) {
                    s = s.deriveBorderLeft(ls, c);
                } else if ("Right".equals(tag)) {
                    s = s.deriveBorderRight(ls, c);
                }
                holder[0] = s;
            }
        });
        return holder[0];
    }

    // ---------------------------------------------------------------- parameters

    /**
     * Reads the &lt;Parameter&gt; children of the element the reader stands on.
     */
    public static Parameter[] readParameters(XMLableReader reader) {
        final List<Parameter> list = new ArrayList<Parameter>();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                // Children other than Parameter are skipped, and each Parameter reads its own
                // element.
                if (r.isChildNode() && Parameter.XML_TAG.equals(r.getTagName())) {
                    Parameter p = new Parameter();
                    r.readXMLObject(p);
                    list.add(p);
                }
            }
        });
        // Parameters keep document order, and an element with no Parameter children gives an empty
        // array.
        return list.toArray(new Parameter[list.size()]);
    }
}
