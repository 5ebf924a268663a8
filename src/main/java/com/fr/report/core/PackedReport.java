package com.fr.report.core;

import com.fr.report.report.Report;

/**
 * A report that wraps another one: exports work on the report inside.
 */
public interface PackedReport {

    /**
     * The wrapped report; exports act on it instead of this one.
     */
    Report getPackee();
}
