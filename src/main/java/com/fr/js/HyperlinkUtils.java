package com.fr.js;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * Writes the hyperlinks of a cell for the page script (FR.doHyperlink): one object a link, with
 * the link's name, its script ("data") and its description.
 */
public class HyperlinkUtils {

    /**
     * The links as a script array literal.
     */
    public static String writeJSLinkContent(NameJavaScriptGroup group, Repository repository) {
        return createJSLink(group, repository).toString();
    }

    public static JSONArray createJSLink(NameJavaScriptGroup group, Repository repository) {
        JSONArray links = new JSONArray();
        // A null group gives an empty array. Entries with no link or no script are skipped.
        for (int i = 0; group != null && i < group.size(); i++) {
            NameJavaScript link = group.getNameHyperlink(i);
            JavaScript js = link == null ? null : link.getJavaScript();
            if (js == null) {
                continue;
            }
            JSONObject jo = js.createJSONObject(repository);
            // name and data are put after createJSONObject, so they replace any keys of the same
            // name that it set.
            jo.put("name", link.getName());
            jo.put("data", js.createJS(repository));
            links.put(jo);
        }
        return links;
    }
}
