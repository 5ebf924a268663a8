/*
 * Keeps which rows and columns an element case repeats on every page and where its page view
 * freezes, and reads and writes these as XML. Four from/to pairs sit in one array, indexed 0 to 3
 * for header rows, footer rows, header columns and footer columns; the getters, readXML, writeXML
 * and clone all rely on that order. Missing values read as -1, and clone copies each pair so that
 * no copy shares one.
 */
package com.fr.page;

import com.fr.general.ComparatorUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The page attributes of an element case: the rows and columns repeated as header and footer on
 * every page (-1 where none is set) and the frozen column/row of the page view.
 */
public class ReportPageAttr implements ReportPageAttrProvider {

    // header rows, footer rows, header columns, footer columns: from, to
    private int[][] repeats = {{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}};
    /**
     * Null until it is set, or until a Freeze tag with a columnRow attribute is read.
     */
    private ColumnRow freezeColumnRow;
    private boolean usePageFrozenColumn;
    private boolean usePageFrozenRow;

    /**
     * Only the repeats count, so a page with a frozen column or row but no repeats is still
     * unused. A pair counts as soon as either of its ends is 0 or above.
     */
    public boolean isUnUsed() {
        for (int[] repeat : repeats) {
            if (repeat[0] >= 0 || repeat[1] >= 0) {
                return false;
            }
        }
        return true;
    }

    public int getRepeatHeaderRowFrom() {
        return repeats[0][0];
    }

    public int getRepeatHeaderRowTo() {
        return repeats[0][1];
    }

    public int getRepeatFooterRowFrom() {
        return repeats[1][0];
    }

    public int getRepeatFooterRowTo() {
        return repeats[1][1];
    }

    public int getRepeatHeaderColumnFrom() {
        return repeats[2][0];
    }

    public int getRepeatHeaderColumnTo() {
        return repeats[2][1];
    }

    public int getRepeatFooterColumnFrom() {
        return repeats[3][0];
    }

    public int getRepeatFooterColumnTo() {
        return repeats[3][1];
    }

    public ColumnRow getFreezeColumnRow() {
        return freezeColumnRow;
    }

    public void setFreezeColumnRow(ColumnRow columnRow) {
        this.freezeColumnRow = columnRow;
    }

    public boolean isUsePageFrozenColumn() {
        return usePageFrozenColumn;
    }

    public boolean isUsePageFrozenRow() {
        return usePageFrozenRow;
    }

    public void readXML(XMLableReader reader) {
        // Only child nodes are read; any other node leaves the attributes as they were.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if (ComparatorUtils.equals(tag, "RepeatRows") || ComparatorUtils.equals(tag, "RepeatColumns")) {
            // RepeatRows fills pairs 0 and 1, and RepeatColumns fills pairs 2 and 3.
            int first = ComparatorUtils.equals(tag, "RepeatRows") ? 0 : 2;
            // A missing attribute reads as -1, so a tag with only headerFrom sets headerTo and
            // both footer values to -1.
            repeats[first] = new int[]{reader.getAttrAsInt("headerFrom", -1), reader.getAttrAsInt("headerTo", -1)};
            repeats[first + 1] = new int[]{reader.getAttrAsInt("footerFrom", -1), reader.getAttrAsInt("footerTo", -1)};
        } else if (ComparatorUtils.equals(tag, "Freeze")) {
            String columnRow = reader.getAttrAsString("columnRow", null);
            // Without the attribute the freeze position becomes null, clearing any earlier one.
            freezeColumnRow = columnRow == null ? null : ColumnRow.valueOf(columnRow);
            usePageFrozenColumn = reader.getAttrAsBoolean("usePageFrozenColumn", false);
            usePageFrozenRow = reader.getAttrAsBoolean("usePageFrozenRow", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // All eight values are written, -1 included, so readXML gets every pair back.
        writer.startTAG("RepeatRows").attr("headerFrom", repeats[0][0]).attr("headerTo", repeats[0][1])
                .attr("footerFrom", repeats[1][0]).attr("footerTo", repeats[1][1]).end();
        writer.startTAG("RepeatColumns").attr("headerFrom", repeats[2][0]).attr("headerTo", repeats[2][1])
                .attr("footerFrom", repeats[3][0]).attr("footerTo", repeats[3][1]).end();
        writer.startTAG("Freeze");
        // Left out when null, which readXML reads back as null.
        if (freezeColumnRow != null) {
            writer.attr("columnRow", freezeColumnRow.toString());
        }
        writer.attr("usePageFrozenColumn", usePageFrozenColumn).attr("usePageFrozenRow", usePageFrozenRow).end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportPageAttr cloned = (ReportPageAttr) super.clone();
        // Each pair is copied, while freezeColumnRow stays shared with the original.
        cloned.repeats = new int[repeats.length][];
        for (int i = 0; i < repeats.length; i++) {
            cloned.repeats[i] = repeats[i].clone();
        }
        return cloned;
    }
}
