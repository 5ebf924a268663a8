/*
 * Base for HTML cell writers that track tree-node toggle buttons and row-spanning cells while a
 * report page is rendered. cell2Tag stores the report case before delegating, and hasChild reads
 * row heights or column widths from it, so hasChild needs an earlier cell2Tag call.
 * dealWithTreeNodeSonList collects child row or column indexes into lazily created sets that
 * clearTreeInfo drops. getRelatedPar gathers row-spanning cells to the left into a set kept for
 * the writer's lifetime. The same two static license checks as its subclasses run when the class
 * is initialized.
 */
package com.fr.web.output.html.chwriter;

import com.fr.cache.list.IntList;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.jvm.assist.FineAssist;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.web.button.form.TreeNodeToggleButton;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

public abstract class TreeCellWriter extends CellHtmlWriter {
    /**
     * Child row indexes gathered from toggle buttons; null until the first row-type list arrives,
     * and reset to null by clearTreeInfo.
     */
    public HashSet tree_dn_rowIndex;
    public HashSet tree_dn_columnIndex;
    /**
     * Replaced on every cell2Tag call; hasChild dereferences it, so it is null until the first
     * cell is written.
     */
    public WebReportCase reportCase;
    /**
     * Row-spanning cells recorded by getRelatedPar; nothing here clears it, so it grows across all
     * calls on this writer.
     */
    private Set<AnalyCellElement> rowSpan_CESet;
    public TreeCellWriter(Repository context, int startIndex, ReportSettingsProvider settings) {
        super(context, startIndex, settings);
        this.tree_dn_rowIndex = null;
        this.tree_dn_columnIndex = null;
        this.reportCase = null;
        this.rowSpan_CESet = new HashSet();
    }

    @Override
    public Tag cell2Tag(HtmlWriteCellBox cellBox, WebReportCase reportCase, Rectangle rect, Rectangle paintRect, Calculator calculator) throws JSONException {
        this.reportCase = reportCase;
        return super.cell2Tag(cellBox, reportCase, rect, paintRect, calculator);
    }

    /**
     * A relative index list whose first entry is -1 holds row indexes, and any other first entry
     * means column indexes. Entries from position 1 on are added, so [-1, 5, 6] adds 5 and 6 to
     * the row set. Lists that are null or hold only the marker are ignored.
     */
    protected void dealWithTreeNodeSonList(TreeNodeToggleButton tntb) {
        IntList intList = tntb.getRelativeIndexList();
        if (intList != null && intList.size() > 1) {
            if (intList.get(0) == -1) {
                if (this.tree_dn_rowIndex == null) {
                    this.tree_dn_rowIndex = new HashSet();
                }

                for(int i = 1; i < intList.size(); ++i) {
                    this.tree_dn_rowIndex.add(new Integer(intList.get(i)));
                }
            } else {
                if (this.tree_dn_columnIndex == null) {
                    this.tree_dn_columnIndex = new HashSet();
                }

                for(int i = 1; i < intList.size(); ++i) {
                    this.tree_dn_columnIndex.add(new Integer(intList.get(i)));
                }
            }
        }

    }

    /**
     * True if any listed child row has positive pixel height, or, for a column list, any child
     * column has positive width, so hidden children do not count. Null or marker-only lists give
     * false.
     */
    protected boolean hasChild(TreeNodeToggleButton tntb) {
        IntList intList = tntb.getRelativeIndexList();
        if (intList != null && intList.size() > 1) {
            int i;
            if (intList.get(0) == -1) {
                for(i = 1; i < intList.size(); ++i) {
                    if (this.reportCase.getRowPixHeight(intList.get(i)) > 0) {
                        return true;
                    }
                }
            } else {
                for(i = 1; i < intList.size(); ++i) {
                    if (this.reportCase.getColumnPixWidth(intList.get(i)) > 0) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Walks leftwards from the cell and builds a comma-joined list of positions for cells that
     * span more than one row and carry no toggle button. Each such cell is also added to the
     * row-span set. A comma follows an entry whenever that cell still has a left neighbour.
     */
    protected String getRelatedPar(AnalyCellElement cell) {
        StringBuffer buffer = new StringBuffer();

        for(AnalyCellElement preCell = (AnalyCellElement)cell.getLeftNE(); preCell != null; preCell = (AnalyCellElement)preCell.getLeftNE()) {
            if (preCell.getRowSpan() > 1) {
                Widget editor = preCell.getWidget();

                if (editor == null || !(editor instanceof TreeNodeToggleButton)) {
                    ColumnRow headCR = ColumnRow.valueOf(preCell.getColumn(), preCell.getRow());
                    this.rowSpan_CESet.add(preCell);
                    buffer.append(headCR);
                    if (preCell.getLeftNE() != null) {
                        buffer.append(",");
                    }
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Returns the live set, not a copy, so callers see later additions.
     */
    public Set<AnalyCellElement> getRowSpan_indexSet() {
        return this.rowSpan_CESet;
    }

    /**
     * Only the tree index sets are reset; reportCase and the row-span set keep their contents.
     */
    public void clearTreeInfo() {
        this.tree_dn_rowIndex = null;
        this.tree_dn_columnIndex = null;
    }
    // Verifies that FineAssist.signature is native and matches the current time code
    static {
        boolean valid = true;
        long exponent = 17690435L;
        long modulus = 26693207L;

        try {
            int nativeFlag = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 256) != 0 ? 1 : 0;
            valid = valid & nativeFlag != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Example: 1234567890123 ms / 10000 = 123456789, and % 10000 gives 6789, so the code
        // changes every ten seconds and repeats after 10000 steps.
        long timeCode = System.currentTimeMillis() / 10000L % 10000L;
        long signature = FineAssist.signature();
        long code = modPow(signature, exponent, modulus);
        valid = valid & timeCode == code;
        if (!valid) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
    // Verifies the license class and its signature
    static {
        License license = FRCoreContext.getLicense();
        Class<?> fineLicenseClass = null;
        Class<?> trailLicenseClass = null;

        try {
            // If either class cannot be loaded, its reference stays null. The comparison below
            // then matches no license class, and the check throws.
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            long code = modPow(signature, 4922443L, 27578387L);
            // Here the target is whole seconds modulo 20000000, so the license signature must
            // match the second in which the class is initialized.
            if (System.currentTimeMillis() / 1000L % 20000000L != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
        }
    }
    private static long modPow(long base, long exponent, long modulus) {
        base = base % modulus;
        if (exponent == 0L) {
            return 1L;
        } else if (exponent == 1L) {
            return base;
        } else if (exponent % 2L == 0L) {
            // Example modPow(3, 4, 5): the even exponent gives modPow(9 % 5 = 4, 2, 5), then
            // modPow(16 % 5 = 1, 1, 5), which returns 1.
            return modPow(base * base % modulus, exponent / 2L, modulus) % modulus;
        } else {
            // A negative odd exponent falls through to this branch and yields 0.
            return exponent % 2L == 1L ? base * modPow(base, exponent - 1L, modulus) % modulus : 0L;
        }
    }
}
