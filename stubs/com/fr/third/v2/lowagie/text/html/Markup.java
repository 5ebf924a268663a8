// Stands in for the maker's modified iText copy (com.fr.third.v2.lowagie), written from this project's callers.
package com.fr.third.v2.lowagie.text.html;

/**
 * The HTML/CSS value parsing of the copy: parseLength and decodeColor are iText's own.
 */
public class Markup extends com.lowagie.text.html.Markup {
}
