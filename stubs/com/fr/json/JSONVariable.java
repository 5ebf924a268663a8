// Stand-in for the maker's JSON library: a JavaScript variable name written unquoted into JSON text.
package com.fr.json;

public class JSONVariable implements JSONString {

    private final String name;

    public JSONVariable(String name) {
        this.name = name;
    }

    public String toJSONString() {
        return name;
    }

    public String toString() {
        return name;
    }
}
