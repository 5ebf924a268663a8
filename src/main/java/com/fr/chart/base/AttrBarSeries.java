/*
 * An empty class: it declares no fields, methods or supertype.
 */
package com.fr.chart.base;

public class AttrBarSeries {
}
