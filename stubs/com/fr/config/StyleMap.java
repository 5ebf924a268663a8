// Stand-in for the maker's configuration library: the server's named cell styles, in the order
// they were added.
package com.fr.config;

import com.fr.base.Style;

import java.util.LinkedHashMap;

public class StyleMap extends LinkedHashMap<String, Style> {
}
