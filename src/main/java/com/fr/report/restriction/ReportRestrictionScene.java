/*
 * Three int codes naming restriction scenes, numbered one to three.
 */
package com.fr.report.restriction;

public class ReportRestrictionScene {

    public static final int CELL_COUNT = 1;

    public static final int CARTESIAN = 2;

    public static final int COMMIT_ROW_COUNT = 3;
}
