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

    private static final String[] TAGS = {"HR", "FR", "HC", "FC"};

    // header rows, footer rows, header columns, footer columns: from, to
    private int[][] repeats = {{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}};
    private ColumnRow freezeColumnRow;
    private boolean usePageFrozenColumn;
    private boolean usePageFrozenRow;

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
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        for (int i = 0; i < TAGS.length; i++) {
            if (ComparatorUtils.equals(tag, TAGS[i])) {
                repeats[i] = new int[]{reader.getAttrAsInt("F", -1), reader.getAttrAsInt("T", -1)};
            }
        }
        if (ComparatorUtils.equals(tag, "Frozen")) {
            String columnRow = reader.getAttrAsString("columnrow", null);
            freezeColumnRow = columnRow == null ? null : ColumnRow.valueOf(columnRow);
            usePageFrozenColumn = reader.getAttrAsBoolean("pageColumn", false);
            usePageFrozenRow = reader.getAttrAsBoolean("pageRow", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < TAGS.length; i++) {
            if (repeats[i][0] >= 0 || repeats[i][1] >= 0) {
                writer.startTAG(TAGS[i]).attr("F", repeats[i][0]).attr("T", repeats[i][1]).end();
            }
        }
        if (freezeColumnRow != null || usePageFrozenColumn || usePageFrozenRow) {
            writer.startTAG("Frozen");
            if (freezeColumnRow != null) {
                writer.attr("columnrow", freezeColumnRow.toString());
            }
            writer.attr("pageColumn", usePageFrozenColumn).attr("pageRow", usePageFrozenRow).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ReportPageAttr cloned = (ReportPageAttr) super.clone();
        cloned.repeats = new int[repeats.length][];
        for (int i = 0; i < repeats.length; i++) {
            cloned.repeats[i] = repeats[i].clone();
        }
        return cloned;
    }
}
