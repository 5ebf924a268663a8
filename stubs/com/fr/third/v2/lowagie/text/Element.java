// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text;

/**
 * An element of the maker's copy. Its type codes and alignment constants are iText's own.
 */
public interface Element extends com.lowagie.text.Element {
}
