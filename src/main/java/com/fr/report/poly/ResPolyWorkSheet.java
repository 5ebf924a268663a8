package com.fr.report.poly;

/**
 * The result of executing a poly sheet: the results of its blocks, each in the place its
 * template block had, with the page settings of the template sheet.
 */
public class ResPolyWorkSheet extends AbstractResPolyReport {
}
