package com.fr.write;

/**
 * 分页填报的报表格子集.
 */
public interface WebWriteByPageReportCaseProvider {
}
