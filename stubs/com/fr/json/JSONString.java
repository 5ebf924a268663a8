// Stand-in for the maker's JSON library: a value that writes its own JSON text.
package com.fr.json;

public interface JSONString extends org.json.JSONString {

    String toJSONString();
}
