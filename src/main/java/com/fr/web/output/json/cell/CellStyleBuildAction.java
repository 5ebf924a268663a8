/*
 * Converts a cell's style into a CSS string and an optional background description for the cell's
 * JSON. It renders the style onto a throwaway div tag, then pulls the text of its style attribute
 * back out.
 */
package com.fr.web.output.json.cell;

import com.fr.base.Style;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.html.Tag;
import com.fr.web.core.utils.ReportHTMLWriterUtils;

import java.awt.Dimension;

/**
 * The cell's style as the CSS the page applies (font, alignment, borders) and its background.
 */
public class CellStyleBuildAction extends CellBuildAction {

    @Override
    public void build(JSONCellOutlet outlet, JSONObject jo, NodeVisitor visitor) throws JSONException {
        // A cell without a style adds nothing.
        Style style = outlet.getCell().getStyle();
        if (style == null) {
            return;
        }
        Tag tag = new Tag("div");
        // Content styling is applied first and borders second, both to the same tag. Their CSS
        // ends up in a single style attribute, while the background is left out and written
        // separately below.
        ReportHTMLWriterUtils.contentStyle2CssExceptBorderAndBackground(style, tag);
        ReportHTMLWriterUtils.style2CssOnlyWithBorder(style, tag);
        String css = cssOf(tag.toHtml());
        if (css.length() > 0) {
            jo.put("style", css);
        }
        Dimension size = outlet.getCellDimension();
        // The background needs the cell's width and height, so it is written only when the outlet
        // has a dimension for this cell.
        if (style.getBackground() != null && size != null) {
            jo.put("background", ReportHTMLWriterUtils.writeJSONBackground(style.getBackground(), outlet.getRepository(), size.width, size.height));
        }
    }

    /**
     * Returns the text between style=" and the next double quote. For example, <div
     * style="color:red;"></div> gives color:red;. When there is no style attribute or no closing
     * quote, the result is empty, and then no style key is put.
     */
    private static String cssOf(String html) {
        int start = html.indexOf("style=\"");
        if (start < 0) {
            return "";
        }
        start += "style=\"".length();
        int end = html.indexOf('"', start);
        return end < 0 ? "" : html.substring(start, end);
    }
}
