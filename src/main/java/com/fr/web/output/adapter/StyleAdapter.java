package com.fr.web.output.adapter;

import com.fr.json.JSONArray;

/**
 * A styled element that tells the CSS classes it carries.
 */
public interface StyleAdapter {

    /**
     * The CSS class names of the element, as a JSON array.
     */
    JSONArray getClassArray();
}
