/*
 * A result element case report type that adds no members.
 */
package com.fr.report.report;

public interface FormECReport extends ResultECReport {
}
