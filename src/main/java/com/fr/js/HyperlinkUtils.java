package com.fr.js;

import com.fr.json.JSONArray;
import com.fr.stable.web.Repository;

public class HyperlinkUtils {

    public static String writeJSLinkContent(NameJavaScriptGroup nameJavaScriptGroup, Repository repository) {
        return null;
    }

    public static JSONArray createJSLink(NameJavaScriptGroup nameJavaScriptGroup, Repository repository) {
        return null;
    }
}
