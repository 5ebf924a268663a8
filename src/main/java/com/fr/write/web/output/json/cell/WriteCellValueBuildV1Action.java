/*
 * Variant that writes an image show value as a repository reference under src instead of text; for
 * non-images, or without a repository, the base text output is used.
 */
package com.fr.write.web.output.json.cell;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.output.json.cell.JSONCellOutlet;

import java.awt.Image;

/**
 * 接口版本IMAGE_URL: 图片值不内嵌, 而是存到会话中给出地址(src).
 */
public class WriteCellValueBuildV1Action extends WriteCellValueBuildAction {

    @Override
    protected void putShowValue(JSONCellOutlet outlet, JSONObject jo, Object show) throws JSONException {
        if (show instanceof Image && outlet.getRepository() != null) {
            // An image gets src in place of text, never both.
            jo.put("src", outlet.getRepository().checkoutObject(show, "image"));
            return;
        }
        super.putShowValue(outlet, jo, show);
    }
}
