/*
 * Stand-in for the platform's edition functions. No licence is present here, so no edition
 * function is supported.
 */
package com.fr.license.function;

public enum VT4FR {
    PrintExport, MobileShow, Form, AdvancedFormula, ParameterInterface, OnlineWrite,
    MultiExcelImport, InteractiveChart, DynamicChart, DataAnalysis, ChartMap;

    public boolean isSupport() {
        return false;
    }
}
