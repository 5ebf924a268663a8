// Stand-in for the maker's stable library (com.fr.stable.SvgProvider): written from this project's callers.
package com.fr.stable;

/** Something backed by an SVG document (a map). No caller asks it for more than its type. */
public interface SvgProvider {
}
