/*
 * Holds one public static HashMap constant, TEXT_ATTR_DEFAULT, for other code to read.
 */
package com.fr.chart.base;

import java.util.HashMap;

public class ChartDefaultConfig {

    public static final HashMap TEXT_ATTR_DEFAULT = null;
}
