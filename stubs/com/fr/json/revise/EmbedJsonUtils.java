// Stand-in for the maker's JSON library: quotes a string as a JSON string literal.
package com.fr.json.revise;

public class EmbedJsonUtils {

    public static String quote(String text) {
        return org.json.JSONObject.quote(text);
    }
}
