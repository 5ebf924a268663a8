package com.fr.web.output.json.cell;

import com.fr.js.HyperlinkUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;

/**
 * The hyperlinks of the cell, as the scripts the page runs on a click.
 */
public class CellNameHyperlinkGroupBuildAction extends CellBuildAction {

    @Override
    public void build(JSONCellOutlet outlet, JSONObject jo, NodeVisitor visitor) throws JSONException {
        NameJavaScriptGroup group = outlet.getCell().getNameHyperlinkGroup();
        // A cell with no hyperlink group, or an empty one, gets no links key.
        if (group != null && group.size() > 0) {
            jo.put("links", HyperlinkUtils.createJSLink(group, outlet.getRepository()));
        }
    }
}
