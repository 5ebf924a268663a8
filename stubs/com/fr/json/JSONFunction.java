// Stand-in for the maker's JSON library: a JavaScript function written unquoted into JSON text.
package com.fr.json;

import com.fr.stable.web.Device;

public class JSONFunction implements JSONString {

    private final String[] args;
    private final String body;

    public JSONFunction(String[] args, String body, Device device) {
        this.args = args == null ? new String[0] : args;
        this.body = body == null ? "" : body;
    }

    public JSONFunction(String[] args, String body) {
        this(args, body, null);
    }

    public String toJSONString() {
        return "function(" + String.join(",", args) + "){" + body + "}";
    }

    public String toString() {
        return toJSONString();
    }
}
