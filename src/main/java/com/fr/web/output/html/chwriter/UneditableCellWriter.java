/*
 * Writes report cells as read-only HTML, switching behaviour on the isPrint flag passed at
 * construction. In print mode, content follows the print-content setting, painters render as
 * images and hyperlinks are dropped. Otherwise content follows the preview setting and the parent
 * handles hyperlinks. No widget is attached, cells with zero width or height are hidden, and the
 * table is pinned at the left edge. Class initialization runs the native-signature check and the
 * license check, and throws if either fails.
 */
package com.fr.web.output.html.chwriter;

import com.fr.base.BaseUtils;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.jvm.assist.FineAssist;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

public class UneditableCellWriter extends TreeCellWriter {
    /**
     * Set by the constructor; selects print or preview rules in the overrides below.
     */
    protected boolean isPrint = false;
    // Verifies that FineAssist.signature is native and matches the current time code
    static {
        boolean valid = true;
        long exponent = 17690435L;
        long modulus = 26693207L;

        try {
            // Bit 256 of the modifiers is the native flag, so a non-native signature method fails
            // the check.
            int nativeFlag = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 256) != 0 ? 1 : 0;
            valid = valid & nativeFlag != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long timeCode = System.currentTimeMillis() / 10000L % 10000L;
        long signature = FineAssist.signature();
        long code = modPow(signature, exponent, modulus);
        valid = valid & timeCode == code;
        if (!valid) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
    public UneditableCellWriter(Repository context, int startIndex, ReportSettingsProvider settings, boolean isPrint) {
        super(context, startIndex, settings);
        this.isPrint = isPrint;
    }

    @Override
    protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox cellBox) {
        // Position comes from the result cell's own column and row.
        ResultCellElement cellElement = cellBox.getCell();
        return ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow());
    }

    @Override
    protected boolean isVisible(HtmlWriteCellBox cellBox) {
        // Uses the current cell's inherited size fields, so a cell collapsed to zero in either
        // direction is not visible.
        return this.cellHeight > 0 && this.cellWidth > 0;
    }

    @Override
    public int getHeightOfValueWrapper(CellElement cell) {
        // Subtracts half of the top plus bottom border width, rounded up. For example, height 20
        // with top 1 and bottom 2 gives (1 + 2 + 1) / 2 = 2, leaving 18.
        return this.cellHeight - (BaseUtils.getBorderWidth(cell.getStyle().getBorderTop()) + BaseUtils.getBorderWidth(cell.getStyle().getBorderBottom()) + 1) / 2;
    }

    @Override
    protected boolean shouldDrawContent(Object cellHandler, CellElement cellElement, Tag valueWrapper) {
        // && binds tighter than ||, so this reads: print with print-content on, or preview with no
        // tree button to handle and preview-content on.
        return this.isPrint && this.cellGUIAttr.isPrintContent() || !this.isPrint && !this.needToDealWithTreeNodeButton(cellElement) && this.cellGUIAttr.isPreviewContent();
    }

    /**
     * Hook for subclasses; returning false here never blocks preview content.
     */
    protected boolean needToDealWithTreeNodeButton(CellElement ce) {
        return false;
    }

    @Override
    protected boolean painterAsImage() {
        // In print mode, painters are rendered as images.
        return this.isPrint;
    }

    @Override
    protected Widget getWidgetOfCell(CellElement cellElement) {
        // No cell gets a widget in this writer.
        return null;
    }

    @Override
    protected Tag dealWithHyperlinkGroup(CellElement ce, Tag valueWrapper) throws JSONException {
        // Print output keeps the value wrapper as it is and adds no hyperlink markup.
        return this.isPrint ? valueWrapper : super.dealWithHyperlinkGroup(ce, valueWrapper);
    }

    @Override
    public void setTablePosition(Tag table) {
        // Pins the table at the left edge with absolute positioning.
        table.css("position", "absolute").css("left", "0px");
    }
    // Verifies the license class and its signature
    static {
        License license = FRCoreContext.getLicense();
        Class<?> fineLicenseClass = null;
        Class<?> trailLicenseClass = null;

        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            // Matched against seconds modulo 20000000, not the ten-second code used by the first
            // check.
            long code = modPow(signature, 4922443L, 27578387L);
            if (System.currentTimeMillis() / 1000L % 20000000L != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
        }
    }
    private static long modPow(long base, long exponent, long modulus) {
        // Reducing first keeps every product below the modulus squared, which fits in a long for
        // these moduli.
        base = base % modulus;
        if (exponent == 0L) {
            return 1L;
        } else if (exponent == 1L) {
            return base;
        } else if (exponent % 2L == 0L) {
            return modPow(base * base % modulus, exponent / 2L, modulus) % modulus;
        } else {
            return exponent % 2L == 1L ? base * modPow(base, exponent - 1L, modulus) % modulus : 0L;
        }
    }

}
