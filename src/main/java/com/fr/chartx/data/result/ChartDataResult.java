/*
 * Empty marker type that bounds the result type of ChartDataProcessor.
 */
package com.fr.chartx.data.result;

public interface ChartDataResult {
}
