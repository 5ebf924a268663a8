// Stand-in for the maker's font: a java.awt.Font that also carries colour, underline style,
// strike-through, shadow, superscript and subscript. The apply* methods return changed copies.
package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

public class FRFont extends Font {

    private static final int NO_UNDERLINE = 0;

    private static final FRFont DEFAULT = new FRFont("SimSun", Font.PLAIN, 9f, Color.BLACK,
            NO_UNDERLINE, false, false, false, false);

    private final float floatSize;
    private Color foreground;
    private final int underline;
    private final boolean strikethrough;
    private final boolean shadow;
    private final boolean superscript;
    private final boolean subscript;

    private FRFont(String name, int style, float size, Color foreground, int underline,
                   boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {
        super(attributes(name, style, size));
        this.floatSize = size;
        this.foreground = foreground == null ? Color.BLACK : foreground;
        this.underline = underline;
        this.strikethrough = strikethrough;
        this.shadow = shadow;
        this.superscript = superscript;
        this.subscript = subscript;
    }

    private static Map<TextAttribute, Object> attributes(String name, int style, float size) {
        Map<TextAttribute, Object> map = new HashMap<>();
        map.put(TextAttribute.FAMILY, name == null ? "Dialog" : name);
        map.put(TextAttribute.WEIGHT, (style & Font.BOLD) != 0 ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
        map.put(TextAttribute.POSTURE, (style & Font.ITALIC) != 0 ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
        map.put(TextAttribute.SIZE, size);
        return map;
    }

    /** The default font (SimSun, plain, 9pt, black); a new object each time, as fonts can be recoloured. */
    public static FRFont getInstance() {
        return (FRFont) DEFAULT.clone();
    }

    public static FRFont getInstance(Font font) {
        if (font == null) {
            return getInstance();
        }
        if (font instanceof FRFont) {
            return (FRFont) font;
        }
        return new FRFont(font.getName(), font.getStyle(), font.getSize2D(), Color.BLACK,
                NO_UNDERLINE, false, false, false, false);
    }

    public static FRFont getInstance(String name, int style, float size) {
        return new FRFont(name, style, size, Color.BLACK, NO_UNDERLINE, false, false, false, false);
    }

    public static FRFont getInstance(String name, int style, float size, Color foreground) {
        return new FRFont(name, style, size, foreground, NO_UNDERLINE, false, false, false, false);
    }

    public static FRFont getInstance(String name, int style, float size, Color foreground, int underline) {
        return new FRFont(name, style, size, foreground, underline, false, false, false, false);
    }

    public static FRFont getInstance(String name, int style, float size, Color foreground, int underline,
                                     boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {
        return new FRFont(name, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground == null ? Color.BLACK : foreground;
    }

    public int getUnderline() {
        return underline;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public boolean isShadow() {
        return shadow;
    }

    public boolean isSuperscript() {
        return superscript;
    }

    public boolean isSubscript() {
        return subscript;
    }

    /** The size as set (a float); getSize() rounds it. */
    public float getSize2D() {
        return floatSize;
    }

    /** The size in pixels at the given resolution (sizes are in points, 72 to the inch). */
    public int getShowSize(int resolution) {
        return Math.round(floatSize * resolution / 72f);
    }

    /** The same font sized for the given resolution. */
    public FRFont applyResolutionNP(int resolution) {
        return applySize(floatSize * resolution / 72f);
    }

    public FRFont applyName(String name) {
        return new FRFont(name, getStyle(), floatSize, foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applyStyle(int style) {
        return new FRFont(getName(), style, floatSize, foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applySize(float size) {
        return new FRFont(getName(), getStyle(), size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applyForeground(Color color) {
        return new FRFont(getName(), getStyle(), floatSize, color, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applyUnderline(int value) {
        return new FRFont(getName(), getStyle(), floatSize, foreground, value, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applyStrikethrough(boolean value) {
        return new FRFont(getName(), getStyle(), floatSize, foreground, underline, value, shadow, superscript, subscript);
    }

    public FRFont applyShadow(boolean value) {
        return new FRFont(getName(), getStyle(), floatSize, foreground, underline, strikethrough, value, superscript, subscript);
    }

    public FRFont applySuperscript(boolean value) {
        return new FRFont(getName(), getStyle(), floatSize, foreground, underline, strikethrough, shadow, value, subscript);
    }

    public FRFont applySubscript(boolean value) {
        return new FRFont(getName(), getStyle(), floatSize, foreground, underline, strikethrough, shadow, superscript, value);
    }

    public Object clone() {
        return new FRFont(getName(), getStyle(), floatSize, foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    /** The font for the browser: name, style, size, colour and the decorations. */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("fontName", getName());
        jo.put("style", getStyle());
        jo.put("size", floatSize);
        jo.put("color", colorText(foreground));
        jo.put("underline", underline);
        jo.put("strikethrough", strikethrough);
        jo.put("shadow", shadow);
        jo.put("superscript", superscript);
        jo.put("subscript", subscript);
        return jo;
    }

    /** As toJSONObject, with only the entries that differ from the default font. */
    public JSONObject changedAttrToJSONObject() throws JSONException {
        JSONObject all = toJSONObject();
        JSONObject defaults = DEFAULT.toJSONObject();
        JSONObject changed = new JSONObject();
        for (String key : all.keySet()) {
            if (!ComparatorUtils.equals(all.opt(key), defaults.opt(key))) {
                changed.put(key, all.opt(key));
            }
        }
        return changed;
    }

    private static String colorText(Color c) {
        return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }

    public boolean equals(Object o) {
        if (!(o instanceof FRFont)) {
            return false;
        }
        FRFont f = (FRFont) o;
        return super.equals(o) && floatSize == f.floatSize && foreground.equals(f.foreground)
                && underline == f.underline && strikethrough == f.strikethrough && shadow == f.shadow
                && superscript == f.superscript && subscript == f.subscript;
    }

    public int hashCode() {
        return super.hashCode() ^ foreground.hashCode() ^ underline;
    }

    public String toString() {
        return "FRFont[name=" + getName() + ",style=" + getStyle() + ",size=" + floatSize
                + ",foreground=" + foreground + ",underline=" + underline + "]";
    }
}
