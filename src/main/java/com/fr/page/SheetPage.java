package com.fr.page;

import com.fr.report.block.Block;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.poly.AbstractResPolyReport;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.ResultReport;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * A whole result sheet on one page, as a form to fill in shows it: all its rows and columns in
 * one piece (on a poly sheet, each block of cells where its bounds put it), on the paper of the
 * sheet's settings, made larger where the sheet does not fit on it.
 */
public class SheetPage extends ReportPage {

    public SheetPage(ResultReport report) {
        super(report, 1, 1, 0);
        PaperSettingProvider paperSetting = getReportSettings().getPaperSetting();
        // An element case gives one piece, and a poly report gives one piece per ResultECBlock.
        // Other blocks and other reports add nothing, so the paper keeps the settings' size.
        if (report instanceof ResultElementCase) {
            addClippedPage(whole(report, (ResultElementCase) report, paperSetting));
        } else if (report instanceof AbstractResPolyReport) {
            AbstractResPolyReport poly = (AbstractResPolyReport) report;
            for (int i = 0; i < poly.getBlockCount(); i++) {
                Block block = poly.getBlock(i);
                if (block instanceof ResultECBlock) {
                    ClippedECPage piece = whole(report, (ResultECBlock) block, paperSetting);
                    UnitRectangle bounds = ((ResultECBlock) block).getBounds();
                    // A block without bounds keeps the offset the piece was built with.
                    if (bounds != null) {
                        piece.setOffsetX(bounds.x);
                        piece.setOffsetY(bounds.y);
                    }
                    addClippedPage(piece);
                }
            }
        }
    }

    private static ClippedECPage whole(ResultReport report, ResultElementCase elementCase, PaperSettingProvider paperSetting) {
        // Uses one row range and one column range, each from 0 to the count, so the piece is never
        // split.
        return new ClippedECPage(report, elementCase, 1, paperSetting, new FT[]{new FT(0, elementCase.getRowCount())},
                new FT[]{new FT(0, elementCase.getColumnCount())}, 0, 0);
    }

    /**
     * The paper's width, or the width of the sheet and the margins where that is more.
     */
    public UNIT getPaperWidth() {
        long content = 0;
        for (ClippedPageProvider piece : getPages()) {
            // Takes the right edge furthest out. A block at x = 100 FU with width 500 FU gives
            // 600, beating a block at 0 with width 550.
            content = Math.max(content, piece.getOffsetX().toFU() + piece.getActualWidth().toFU());
        }
        return atLeast(super.getPaperWidth(), content + getMarginLeft().toFU() + getMarginRight().toFU());
    }

    /**
     * The paper's height, or the height of the sheet, the margins, the header and the footer
     * where that is more.
     */
    public UNIT getPaperHeight() {
        long content = 0;
        for (ClippedPageProvider piece : getPages()) {
            content = Math.max(content, piece.getOffsetY().toFU() + piece.getActualHeight().toFU());
        }
        ReportSettingsProvider settings = getReportSettings();
        return atLeast(super.getPaperHeight(), content + getMarginTop().toFU() + getMarginBottom().toFU()
                + settings.getHeaderHeight().toFU() + settings.getFooterHeight().toFU());
    }

    private static UNIT atLeast(UNIT paper, long needed) {
        // Keeps the paper when it is already big enough, so the result is never smaller than the
        // paper.
        return needed > paper.toFU() ? FU.getInstance(needed) : paper;
    }
}
