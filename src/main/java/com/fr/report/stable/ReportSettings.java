/*
 * Holds the page layout of one report and moves it between three forms: the engine's objects, the
 * XML of a saved template, and the JSON the browser reads. readXML is called for the start tag,
 * where it reads every scalar attribute, and again for each child tag, where it takes the paper
 * setting or the background. writeXML writes the same attribute names and child tags. The paper
 * setting is created lazily on the first get, so a fresh object writes no PaperSetting child until
 * something asks for it.
 */
package com.fr.report.stable;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The page settings of a report: paper, header and footer heights, centring, page order, the
 * background, how cells shrink to fit, and the frozen cell of fill-in pages.
 */
public class ReportSettings implements ReportSettingsProvider {

    /**
     * One shared instance holding the field defaults, so a setter called on it changes what every
     * reader of the constant sees.
     */
    public static final ReportSettings DEFAULTSETTINGS = new ReportSettings();

    /**
     * Pages go down first, then across.
     */
    public static final int PAGE_ORDER_TOP_TO_BOTTOM = 0;
    public static final int PAGE_ORDER_LEFT_TO_RIGHT = 1;

    /**
     * Stays null until getPaperSetting, setPaperSetting or a PaperSetting child in the XML fills
     * it.
     */
    private PaperSettingProvider paperSetting;
    /**
     * Both heights start in inches, but after readXML they are FU instances, because the XML
     * stores the toFU() value as a long.
     */
    private UNIT headerHeight = new INCH(0);
    private UNIT footerHeight = new INCH(0);
    private boolean horizontalCenterOnPage = false;
    private boolean verticalCenterOnPage = false;
    /**
     * Expected to be one of the two PAGE_ORDER constants, but the setter and readXML store any int
     * as given.
     */
    private int pageOrder = PAGE_ORDER_TOP_TO_BOTTOM;
    private Background background;
    private boolean exportBackground = true;
    private int shrinkToFitMode = 0;
    /**
     * Null means there is no frozen cell, and then the writeFrozen attribute and the JSON frozen
     * key are left out.
     */
    private ColumnRow writeFrozenColumnRow;

    public PaperSettingProvider getPaperSetting() {
        // Built through StableFactory under the name PaperSetting and kept, so later calls return
        // the same object.
        if (paperSetting == null) {
            paperSetting = (PaperSettingProvider) StableFactory.createXmlObject("PaperSetting");
        }
        return paperSetting;
    }

    public void setPaperSetting(PaperSettingProvider paperSetting) {
        this.paperSetting = paperSetting;
    }

    public UNIT getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(UNIT headerHeight) {
        this.headerHeight = headerHeight;
    }

    public UNIT getFooterHeight() {
        return footerHeight;
    }

    public void setFooterHeight(UNIT footerHeight) {
        this.footerHeight = footerHeight;
    }

    public boolean isHorizontalCenterOnPage() {
        return horizontalCenterOnPage;
    }

    public void setHorizontalCenterOnPage(boolean horizontalCenterOnPage) {
        this.horizontalCenterOnPage = horizontalCenterOnPage;
    }

    public boolean isVerticalCenterOnPage() {
        return verticalCenterOnPage;
    }

    public void setVerticalCenterOnPage(boolean verticalCenterOnPage) {
        this.verticalCenterOnPage = verticalCenterOnPage;
    }

    public int getPageOrder() {
        return pageOrder;
    }

    public void setPageOrder(int pageOrder) {
        this.pageOrder = pageOrder;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public boolean isExportBackground() {
        return exportBackground;
    }

    public void setExportBackground(boolean exportBackground) {
        this.exportBackground = exportBackground;
    }

    /**
     * 0 keeps the sizes, 1 grows row heights, 2 grows column widths to fit the content.
     */
    public int getShrinkToFitMode() {
        return shrinkToFitMode;
    }

    public void setShrinkToFitMode(int shrinkToFitMode) {
        this.shrinkToFitMode = shrinkToFitMode;
    }

    public ColumnRow getWriteFrozenColumnRow() {
        return writeFrozenColumnRow;
    }

    public void setWriteFrozenColumnRow(ColumnRow writeFrozenColumnRow) {
        this.writeFrozenColumnRow = writeFrozenColumnRow;
    }

    public JSONObject createJSONConfig(Repository repository) {
        // Only page order, centring, shrink mode and the frozen cell go to the browser; the
        // heights, paper and background are not sent here.
        JSONObject jo = JSONObject.create();
        jo.put("pageOrder", pageOrder);
        jo.put("horizontalCenter", horizontalCenterOnPage);
        jo.put("verticalCenter", verticalCenterOnPage);
        jo.put("shrinkToFitMode", shrinkToFitMode);
        if (writeFrozenColumnRow != null) {
            jo.put("frozen", writeFrozenColumnRow.toString());
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // A non-child call means the reader sits on the start tag, whose attributes carry every
        // scalar; each default below equals the field's initial value, so a missing attribute
        // leaves a fresh object as it was.
        if (!reader.isChildNode()) {
            pageOrder = reader.getAttrAsInt("pageOrder", PAGE_ORDER_TOP_TO_BOTTOM);
            horizontalCenterOnPage = reader.getAttrAsBoolean("horizontalCenterOnPage", false);
            verticalCenterOnPage = reader.getAttrAsBoolean("verticalCenterOnPage", false);
            shrinkToFitMode = reader.getAttrAsInt("shrinkToFitMode", 0);
            exportBackground = reader.getAttrAsBoolean("exportBackground", true);
            headerHeight = FU.getInstance(reader.getAttrAsLong("headerHeight", 0L));
            footerHeight = FU.getInstance(reader.getAttrAsLong("footerHeight", 0L));
            String frozen = reader.getAttrAsString("writeFrozen", null);
            writeFrozenColumnRow = frozen == null ? null : ColumnRow.valueOf(frozen);
            return;
        }
        String tag = reader.getTagName();
        if ("PaperSetting".equals(tag)) {
            // The parsed object replaces paperSetting only if it is a PaperSettingProvider;
            // anything else keeps the current value, and a field that is still null is later
            // filled by getPaperSetting.
            Object setting = GeneralXMLTools.readXMLable(reader);
            if (setting instanceof PaperSettingProvider) {
                paperSetting = (PaperSettingProvider) setting;
            }
        } else if ("Background".equals(tag)) {
            background = BaseXMLUtils.readBackground(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The heights go out as toFU() longs, which readXML turns back into FU units.
        writer.startTAG("ReportSettings").attr("pageOrder", pageOrder)
                .attr("horizontalCenterOnPage", horizontalCenterOnPage)
                .attr("verticalCenterOnPage", verticalCenterOnPage)
                .attr("shrinkToFitMode", shrinkToFitMode)
                .attr("exportBackground", exportBackground)
                .attr("headerHeight", headerHeight.toFU())
                .attr("footerHeight", footerHeight.toFU());
        if (writeFrozenColumnRow != null) {
            // ColumnRow.toString gives the text that readXML parses back with ColumnRow.valueOf.
            writer.attr("writeFrozen", writeFrozenColumnRow.toString());
        }
        // Reading the field rather than calling getPaperSetting keeps writeXML from creating a
        // default paper setting just to write it.
        if (paperSetting != null) {
            GeneralXMLTools.writeXMLable(writer, paperSetting, "PaperSetting");
        }
        BaseXMLUtils.writeBackground(writer, background);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies each field by reference, so the copy shares the heights, background
        // and frozen cell with this object; only the paper setting is cloned.
        ReportSettings c = (ReportSettings) super.clone();
        if (paperSetting != null) {
            c.paperSetting = (PaperSettingProvider) paperSetting.clone();
        }
        return c;
    }
}
