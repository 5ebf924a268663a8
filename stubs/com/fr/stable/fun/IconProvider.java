// Stand-in for the maker's stable library (com.fr.stable.fun.IconProvider): written from this project's callers.
package com.fr.stable.fun;

import java.util.Map;

/** A plug-in's icons: name to resource path. */
public interface IconProvider {

    Map<String, String> map4Icons();
}
