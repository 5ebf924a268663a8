// Stand-in for the maker's JSON library: the kinds of JSON value JSONFactory can create.
package com.fr.json;

public enum JSON {
    OBJECT, ARRAY
}
