// Stand-in for the maker's stable library (com.fr.stable.xml.XMLVersion): written from this project's callers.
package com.fr.stable.xml;

/**
 * The version of the document being read, a date number such as 20111111. A document without a
 * version counts as the current version.
 */
public class XMLVersion implements Cloneable {

    public static final double CURRENT = 20170720;
    /** Versions at which the stored form of some attributes changed. */
    public static final double PRIVILGE_FOR7_0_5 = 20111111;
    public static final double REPORT_REFECT_FOR7_0 = 20100101;
    public static final double REPORT_REFECT_FOR7_1 = 20120101;
    public static final double REPORT_REFECT_FOR65_4 = 20090501;
    public static final double CHART_PIE_702 = 20111101;
    /** From here on the frozen cell of a write report is stored in template coordinates. */
    public static final double WRITE_FROZEN_COLUMN_ROW = 20130101;

    private double version = CURRENT;

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public boolean isAfter(double v) {
        return version >= v;
    }

    public boolean isAfterPRIVILGE_FOR7_0_5_XML_VERSION() {
        return isAfter(PRIVILGE_FOR7_0_5);
    }

    public boolean isAfterREPORT_REFECT_FOR7_0_XML_VERSION() {
        return isAfter(REPORT_REFECT_FOR7_0);
    }

    public boolean isAfterREPORT_REFECT_FOR7_1_XML_VERSION() {
        return isAfter(REPORT_REFECT_FOR7_1);
    }

    public boolean isAfterREPORT_REFECT_FOR65_4_XML_VERSION() {
        return isAfter(REPORT_REFECT_FOR65_4);
    }

    public boolean isAfterWRITE_FROZEN_COLUMN_ROW() {
        return isAfter(WRITE_FROZEN_COLUMN_ROW);
    }

    public boolean isBefore702_FOR_CHART_PIE() {
        return version < CHART_PIE_702;
    }

    public Object clone() {
        XMLVersion v = new XMLVersion();
        v.version = version;
        return v;
    }

    public String toString() {
        return String.valueOf((long) version);
    }
}
