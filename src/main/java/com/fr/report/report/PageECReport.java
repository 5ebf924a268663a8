package com.fr.report.report;

/**
 * An element case result of paginated preview.
 */
public interface PageECReport extends ResultECReport {
}
