package com.fr.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.awt.Graphics;

/**
 * A cell value that draws itself (charts, bar codes ...), on a Graphics or as an HTML tag.
 */
public interface Painter {

    void paint(Graphics g, int width, int height, int resolution, Style style);

    /**
     * The value's configuration for the browser, drawn at width x height.
     */
    JSONObject toJSONObject(NodeVisitor visitor, Repository repository, int width, int height) throws JSONException;

    void paintTag(Repository repository, int width, int height, Style style, Tag tag);
}
