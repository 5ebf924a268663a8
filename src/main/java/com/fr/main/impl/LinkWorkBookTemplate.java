package com.fr.main.impl;

/**
 * The sub-report packee that older templates stored as a link template (LinkReportTemplate,
 * LinkWorkBookTemplate): SubReport reads what the file holds of it into a workbook of this kind.
 */
public class LinkWorkBookTemplate extends WorkBook {
}
