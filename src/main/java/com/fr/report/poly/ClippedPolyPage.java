/*
 * An empty class with no fields or methods, holding no state.
 */
package com.fr.report.poly;

public class ClippedPolyPage {
}
