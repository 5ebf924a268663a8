/*
 * Holds a cell's show, print and preview flags, adjust mode, tooltip and file name, and reads and
 * writes them as attributes of one CellGUIAttr element. Each attribute is written only when it
 * differs from the field's starting value, and readXML restores that same value when the attribute
 * is missing, so a default object is written as an empty tag and read back unchanged. modColumnRow
 * changes only a tooltip that is a formula.
 */
package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a cell shows in the browser and in print: its tooltip, whether its content is shown as an
 * image, as HTML or as a download, whether content and background are printed and previewed, and
 * how the cell adjusts to its content (0 none, 1 row height, 2 column width, 3 as the report
 * says).
 */
public class CellGUIAttr implements XMLable {

    /**
     * Built with the no-argument constructor, so it carries every starting value listed below.
     */
    public static final CellGUIAttr DEFAULT_CELLGUIATTR = new CellGUIAttr();

    public static final int ADJUST_MODE_NONE = 0;
    public static final int ADJUST_MODE_ROW_HEIGHT = 1;
    public static final int ADJUST_MODE_COLUMN_WIDTH = 2;
    public static final int ADJUST_MODE_DEFAULT = 3;

    private String tooltipText;
    private String fileName;
    /**
     * The show-as flags start off, while content and background printing and previewing start on.
     */
    private boolean showAsImage = false;
    private boolean showAsHTML = false;
    private boolean showAsDownload = false;
    private boolean printContent = true;
    private boolean previewContent = true;
    private boolean printBackground = true;
    private boolean previewBackground = true;
    /**
     * Starts at 3, which writeXML leaves out.
     */
    private int adjustMode = ADJUST_MODE_DEFAULT;

    public String getTooltipText() {
        return tooltipText;
    }

    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isShowAsImage() {
        return showAsImage;
    }

    public void setShowAsImage(boolean showAsImage) {
        this.showAsImage = showAsImage;
    }

    public boolean isShowAsHTML() {
        return showAsHTML;
    }

    public void setShowAsHTML(boolean showAsHTML) {
        this.showAsHTML = showAsHTML;
    }

    public boolean isShowAsDownload() {
        return showAsDownload;
    }

    public void setShowAsDownload(boolean showAsDownload) {
        this.showAsDownload = showAsDownload;
    }

    public boolean isPrintContent() {
        return printContent;
    }

    public void setPrintContent(boolean printContent) {
        this.printContent = printContent;
    }

    public boolean isPreviewContent() {
        return previewContent;
    }

    public void setPreviewContent(boolean previewContent) {
        this.previewContent = previewContent;
    }

    public boolean isPrintBackground() {
        return printBackground;
    }

    public void setPrintBackground(boolean printBackground) {
        this.printBackground = printBackground;
    }

    public boolean isPreviewBackground() {
        return previewBackground;
    }

    public void setPreviewBackground(boolean previewBackground) {
        this.previewBackground = previewBackground;
    }

    public int getAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(int adjustMode) {
        this.adjustMode = adjustMode;
    }

    /**
     * Moves the cell references of a formula tooltip ("=...") after rows or columns changed.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        // E.g. a tooltip "=A1" has "A1" passed to mod_fm_statement and the "=" put back in front;
        // a null or plain-text tooltip is left as it is.
        if (tooltipText != null && tooltipText.startsWith("=")) {
            tooltipText = "=" + mod.mod_fm_statement(tooltipText.substring(1));
        }
    }

    public void readXML(XMLableReader reader) {
        // All settings are attributes of the element itself, so child nodes carry nothing to read.
        if (reader.isChildNode()) {
            return;
        }
        showAsImage = reader.getAttrAsBoolean("showAsImage", false);
        showAsHTML = reader.getAttrAsBoolean("showAsHTML", false);
        showAsDownload = reader.getAttrAsBoolean("showAsDownload", false);
        printContent = reader.getAttrAsBoolean("printContent", true);
        previewContent = reader.getAttrAsBoolean("previewContent", true);
        printBackground = reader.getAttrAsBoolean("printBackground", true);
        previewBackground = reader.getAttrAsBoolean("previewBackground", true);
        // The key is the lowercase adjustmode, the same one writeXML uses.
        adjustMode = reader.getAttrAsInt("adjustmode", ADJUST_MODE_DEFAULT);
        // A missing tooltip or file name reads as null.
        tooltipText = reader.getAttrAsString("tooltipText", null);
        fileName = reader.getAttrAsString("fileName", null);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CellGUIAttr");
        // Flags that start false are written only when true, and those that start true only when
        // false.
        if (showAsImage) {
            writer.attr("showAsImage", true);
        }
        if (showAsHTML) {
            writer.attr("showAsHTML", true);
        }
        if (showAsDownload) {
            writer.attr("showAsDownload", true);
        }
        if (!printContent) {
            writer.attr("printContent", false);
        }
        if (!previewContent) {
            writer.attr("previewContent", false);
        }
        if (!printBackground) {
            writer.attr("printBackground", false);
        }
        if (!previewBackground) {
            writer.attr("previewBackground", false);
        }
        if (adjustMode != ADJUST_MODE_DEFAULT) {
            writer.attr("adjustmode", adjustMode);
        }
        // An empty tooltip or file name is not written, so it reads back as null rather than as an
        // empty string.
        if (StringUtils.isNotEmpty(tooltipText)) {
            writer.attr("tooltipText", tooltipText);
        }
        if (StringUtils.isNotEmpty(fileName)) {
            writer.attr("fileName", fileName);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof CellGUIAttr)) {
            return false;
        }
        CellGUIAttr a = (CellGUIAttr) o;
        // Compares all ten fields, the strings through ComparatorUtils so that two nulls count as
        // equal.
        return showAsImage == a.showAsImage && showAsHTML == a.showAsHTML && showAsDownload == a.showAsDownload
                && printContent == a.printContent && previewContent == a.previewContent
                && printBackground == a.printBackground && previewBackground == a.previewBackground
                && adjustMode == a.adjustMode && ComparatorUtils.equals(tooltipText, a.tooltipText)
                && ComparatorUtils.equals(fileName, a.fileName);
    }

    public int hashCode() {
        // Hashing on adjustMode alone agrees with equals, since equal objects share it.
        return adjustMode;
    }

    public Object clone() throws CloneNotSupportedException {
        // A field-by-field copy, with every field a primitive or a String.
        return super.clone();
    }
}
