package com.fr.report.stable;

import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a sheet is laid out in columns across the page ("分栏"): the direction (0 rows are
 * continued in columns side by side, 1 columns are continued below), the range of rows (or
 * columns) that is laid out, the opposite range that repeats, how many copies at most, the
 * count per copy, whether the last copy is padded with blank cells, and which indexes are
 * copied to every copy.
 */
public class WorkSheetAttr implements XMLable {

    private byte direction = 0;
    /**
     * -1 marks an index or count that is not set. It is also what readXML gives for a missing
     * attribute.
     */
    private int startIndex = -1;
    private int endIndex = -1;
    private int oppoStartIndex = -1;
    private int oppoEndIndex = -1;
    private int maxCount = -1;
    private int count = -1;
    private boolean showBlank = false;
    /**
     * Never null: the setter, which readXML also goes through, turns null into the empty string.
     */
    private String indexsToCopy = StringUtils.EMPTY;

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getOppoStartIndex() {
        return oppoStartIndex;
    }

    public void setOppoStartIndex(int oppoStartIndex) {
        this.oppoStartIndex = oppoStartIndex;
    }

    public int getOppoEndIndex() {
        return oppoEndIndex;
    }

    public void setOppoEndIndex(int oppoEndIndex) {
        this.oppoEndIndex = oppoEndIndex;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isShowBlank() {
        return showBlank;
    }

    public void setShowBlank(boolean showBlank) {
        this.showBlank = showBlank;
    }

    public String getIndexsToCopy() {
        return indexsToCopy;
    }

    public void setIndexsToCopy(String indexsToCopy) {
        this.indexsToCopy = indexsToCopy == null ? StringUtils.EMPTY : indexsToCopy;
    }

    /**
     * Each missing attribute resets its field to the initial default, not to the value held
     * before.
     */
    public void readXML(XMLableReader reader) {
        // Everything lives in attributes; child elements are skipped.
        if (reader.isChildNode()) {
            return;
        }
        // Read as an int and narrowed, so only the low byte of a larger number is kept.
        direction = (byte) reader.getAttrAsInt("direction", 0);
        startIndex = reader.getAttrAsInt("start", -1);
        endIndex = reader.getAttrAsInt("end", -1);
        oppoStartIndex = reader.getAttrAsInt("oppoStart", -1);
        oppoEndIndex = reader.getAttrAsInt("oppoEnd", -1);
        maxCount = reader.getAttrAsInt("maxCount", -1);
        count = reader.getAttrAsInt("count", -1);
        showBlank = reader.getAttrAsBoolean("showBlank", false);
        setIndexsToCopy(reader.getAttrAsString("indexsToCopy", StringUtils.EMPTY));
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("WorkSheetAttr").attr("direction", direction).attr("start", startIndex)
                .attr("end", endIndex).attr("oppoStart", oppoStartIndex).attr("oppoEnd", oppoEndIndex)
                .attr("maxCount", maxCount).attr("count", count).attr("showBlank", showBlank)
                .attr("indexsToCopy", indexsToCopy).end();
    }

    /**
     * A shallow copy is enough because every field is a primitive or a String.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
