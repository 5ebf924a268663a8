/*
 * Holds the settings for printing through a local print program. They move to and from one
 * NativePrintAttr tag: its attributes carry the flat settings, and its PaperSize and Margin child
 * tags carry the sizes. There are no setters, so after construction only readXML changes the
 * fields. For each attribute, the fallback in readXML equals the field's initial value, so a
 * missing attribute gives the same setting as a new object.
 */
package com.fr.base.print;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.MM;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Settings of printing through the local print program: printer, paper, margins, copies, which
 * pages, scaling, and where to get the program.
 */
public class NativePrintAttr implements XMLable, Serializable, Cloneable {

    public static final String XML_TAG = "NativePrintAttr";
    /**
     * Serves as both the field's initial value and readXML's fallback when no printPort attribute
     * is stored.
     */
    public static final int DEFAULT_PRINT_PORT = 9092;

    /**
     * Which pages are printed.
     */
    public enum PageType {
        /**
         * The index is what the XML stores, so renumbering these constants would change how saved
         * settings read back.
         */
        ALL(0), CURRENT(1), SPECIFIED(2);

        private final int index;

        PageType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public static PageType parse(int index) {
            for (PageType t : values()) {
                if (t.index == index) {
                    return t;
                }
            }
            // Any unknown index, such as 5 or -1, reads as ALL rather than failing.
            return ALL;
        }
    }

    private String printerName = StringUtils.EMPTY;
    /**
     * Each inherit flag is saved next to its own orientation, paper or margin value, and both the
     * flag and the value are kept whichever way the flag is set.
     */
    private boolean inheritPageLayoutSetting = true;
    private int orientation = 0;
    private boolean inheritPagePaperSetting = true;
    private PaperSize paperSize = new PaperSize();
    private boolean inheritPageMarginSetting = true;
    private Margin margin = new Margin();
    private int copy = 1;
    private PageType pageType = PageType.ALL;
    private String area = StringUtils.EMPTY;
    private boolean fitPaperSize = true;
    private int scalePercent = 100;
    private boolean needSelectSheet = false;
    private int printPort = DEFAULT_PRINT_PORT;
    /**
     * When this is true, the two custom URLs are still saved, so switching back keeps them.
     */
    private boolean useDefaultDownloadUrl = true;
    private String customDownloadUrlWin = StringUtils.EMPTY;
    private String customDownloadUrlMac = StringUtils.EMPTY;

    public String getPrinterName() {
        return printerName;
    }

    public boolean isInheritPageLayoutSetting() {
        return inheritPageLayoutSetting;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isInheritPagePaperSetting() {
        return inheritPagePaperSetting;
    }

    public PaperSize getPaperSize() {
        return paperSize;
    }

    public boolean isInheritPageMarginSetting() {
        return inheritPageMarginSetting;
    }

    public Margin getMargin() {
        return margin;
    }

    public int getCopy() {
        return copy;
    }

    public PageType getPageType() {
        return pageType;
    }

    public String getArea() {
        return area;
    }

    public boolean isFitPaperSize() {
        return fitPaperSize;
    }

    public int getScalePercent() {
        return scalePercent;
    }

    public boolean isNeedSelectSheet() {
        return needSelectSheet;
    }

    public int getPrintPort() {
        return printPort;
    }

    public boolean isUseDefaultDownloadUrl() {
        return useDefaultDownloadUrl;
    }

    public String getCustomDownloadUrlWin() {
        return customDownloadUrlWin;
    }

    public String getCustomDownloadUrlMac() {
        return customDownloadUrlMac;
    }

    public void readXML(XMLableReader reader) {
        // The attribute pass sets every flat field but leaves paperSize and margin alone; those
        // come only from the child tags below.
        if (reader.isAttr()) {
            printerName = reader.getAttrAsString("printerName", StringUtils.EMPTY);
            inheritPageLayoutSetting = reader.getAttrAsBoolean("inheritPageLayoutSetting", true);
            orientation = reader.getAttrAsInt("orientation", 0);
            inheritPagePaperSetting = reader.getAttrAsBoolean("inheritPagePaperSetting", true);
            inheritPageMarginSetting = reader.getAttrAsBoolean("inheritPageMarginSetting", true);
            copy = reader.getAttrAsInt("copy", 1);
            // A missing pageType reads as 0, which parse maps to ALL.
            pageType = PageType.parse(reader.getAttrAsInt("pageType", 0));
            area = reader.getAttrAsString("area", StringUtils.EMPTY);
            fitPaperSize = reader.getAttrAsBoolean("fitPaperSize", true);
            scalePercent = reader.getAttrAsInt("scalePercent", 100);
            needSelectSheet = reader.getAttrAsBoolean("needSelectSheet", false);
            printPort = reader.getAttrAsInt("printPort", DEFAULT_PRINT_PORT);
            useDefaultDownloadUrl = reader.getAttrAsBoolean("useDefaultDownloadUrl", true);
            customDownloadUrlWin = reader.getAttrAsString("customDownloadUrlWin", StringUtils.EMPTY);
            customDownloadUrlMac = reader.getAttrAsString("customDownloadUrlMac", StringUtils.EMPTY);
        } else if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("PaperSize".equals(tag)) {
                // A missing width or height falls back to 210 or 297, the A4 size in millimetres.
                // Values are read as double and narrowed to float for MM.
                paperSize = new PaperSize(new MM((float) reader.getAttrAsDouble("width", 210)),
                        new MM((float) reader.getAttrAsDouble("height", 297)));
            } else if ("Margin".equals(tag)) {
                // Values are passed in the order top, left, bottom, right, and each missing side
                // defaults to 0.
                margin = new Margin(new MM((float) reader.getAttrAsDouble("top", 0)), new MM((float) reader.getAttrAsDouble("left", 0)),
                        new MM((float) reader.getAttrAsDouble("bottom", 0)), new MM((float) reader.getAttrAsDouble("right", 0)));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // All flat settings must go out as attributes of the opening tag before any child tag
        // starts, which is why the child tags come after this chain.
        writer.startTAG(XML_TAG).attr("printerName", printerName)
                .attr("inheritPageLayoutSetting", inheritPageLayoutSetting).attr("orientation", orientation)
                .attr("inheritPagePaperSetting", inheritPagePaperSetting)
                .attr("inheritPageMarginSetting", inheritPageMarginSetting).attr("copy", copy)
                .attr("pageType", pageType.getIndex()).attr("area", area).attr("fitPaperSize", fitPaperSize)
                .attr("scalePercent", scalePercent).attr("needSelectSheet", needSelectSheet)
                .attr("printPort", printPort).attr("useDefaultDownloadUrl", useDefaultDownloadUrl)
                .attr("customDownloadUrlWin", customDownloadUrlWin).attr("customDownloadUrlMac", customDownloadUrlMac);
        // Sizes are written through toMMValue4Scale2 as the millimetre values that readXML wraps
        // in MM again.
        writer.startTAG("PaperSize").attr("width", paperSize.getWidth().toMMValue4Scale2())
                .attr("height", paperSize.getHeight().toMMValue4Scale2()).end();
        writer.startTAG("Margin").attr("top", margin.getTop().toMMValue4Scale2()).attr("left", margin.getLeft().toMMValue4Scale2())
                .attr("bottom", margin.getBottom().toMMValue4Scale2()).attr("right", margin.getRight().toMMValue4Scale2()).end();
        // Closes the NativePrintAttr tag opened above; the two child end calls close only their
        // own tags.
        writer.end();
    }

    public NativePrintAttr clone() throws CloneNotSupportedException {
        // Object.clone copies fields, so the copy refers to the same PaperSize and Margin objects
        // as the original. readXML replaces those objects rather than changing them, so reading
        // into one copy does not alter the other.
        return (NativePrintAttr) super.clone();
    }
}
