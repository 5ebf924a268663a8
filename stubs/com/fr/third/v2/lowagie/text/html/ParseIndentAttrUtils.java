// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text.html;

import java.util.HashMap;

/**
 * Reads the CSS padding and margin of an element from its properties and writes them back as CSS.
 */
public class ParseIndentAttrUtils {

    private static final String[] SIDES = {"top", "right", "bottom", "left"};

    private ParseIndentAttrUtils() {
    }

    public static IndentAttribute parsePaddingAttribute(HashMap attributes) {
        return parse(attributes, "padding");
    }

    public static IndentAttribute parseMarginAttribute(HashMap attributes) {
        return parse(attributes, "margin");
    }

    /** Appends name:top right bottom left in px, e.g. padding:1.0px 2.0px 1.0px 2.0px; */
    public static void createIndent(StringBuffer html, String name, IndentAttribute indent) {
        html.append(name).append(':').append(indent.getTop()).append("px ").append(indent.getRight()).append("px ")
                .append(indent.getBottom()).append("px ").append(indent.getLeft()).append("px;");
    }

    /**
     * The shorthand with one to four values as in CSS (one for all sides, two for vertical and
     * horizontal, three for top, horizontal and bottom), then the longhands such as padding-left over it.
     */
    private static IndentAttribute parse(HashMap attributes, String name) {
        float[] sides = new float[4];
        if (attributes == null) {
            return new IndentAttribute();
        }
        Object shorthand = attributes.get(name);
        if (shorthand != null && shorthand.toString().trim().length() > 0) {
            String[] values = shorthand.toString().trim().split("\\s+");
            for (int i = 0; i < 4; i++) {
                int k = i;
                while (k >= values.length) {
                    k = k == 1 ? 0 : k - 2;
                }
                sides[i] = Markup.parseLength(values[k]);
            }
        }
        for (int i = 0; i < 4; i++) {
            Object value = attributes.get(name + "-" + SIDES[i]);
            if (value != null) {
                sides[i] = Markup.parseLength(value.toString().trim());
            }
        }
        return new IndentAttribute(sides[0], sides[1], sides[2], sides[3]);
    }
}
