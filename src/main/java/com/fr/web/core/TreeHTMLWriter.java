/*
 * Renders a report clip to an HTML table through the parent writer while recording every row and
 * cell tag it emits, then hides the rows and columns that a TreeCellWriter marked and stamps the
 * total hidden pixels on the table tag. clipReport2Html sets isFrozen so that dealWithTrTag and
 * dealWithTdTag fill trs and tds, indexed relative to the clip origin, during the parent render.
 * dealWithHiddenRows and dealWithHiddenCols then restyle those captured tags. The finally block
 * clears the flag and both arrays, so captured tags exist only for the length of one call. Class
 * initialisation runs two static checks and fails if either throws.
 */
package com.fr.web.core;

import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.jvm.assist.FineAssist;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.AnalyCellElement;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.output.html.chwriter.TreeCellWriter;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@EnableMetrics
public class TreeHTMLWriter extends HTMLWriter {
    /**
     * Captured row tags, one slot per clip row, indexed by absolute row minus clip.y; null outside
     * a render.
     */
    private Tag[] trs;
    /**
     * Captured cell tags as [row - clip.y][col - clip.x]; a slot stays null when no cell tag was
     * reported for it.
     */
    private Tag[][] tds;
    /**
     * True only while clipReport2Html runs, so the tag callbacks record nothing during other
     * renders.
     */
    private boolean isFrozen = false;
    
    /**
     * CSS property names that carry the hidden height and width on the table tag; assigned in the
     * static block after both checks pass.
     */
    public static String HIDDEN_WIDTH_TAG;
    public static String HIDDEN_HEIGHT_TAG;
    public static final String TREE_CACHE_DOM = "TRMAP";
    
    private List<Tag> verticalTreeTD = new ArrayList<Tag>();
    
    static {
        // Both checks run before the tag names are set, so a failing check leaves the class
        // uninitialised.
        verifyFineAssist();
        verifyLicense();
        HIDDEN_WIDTH_TAG = "hiddenWidth";
        HIDDEN_HEIGHT_TAG = "hiddenHeight";
    }
    
    /**
     * Arrays are sized from the clip before the parent render so the callbacks can fill them;
     * hidden rows are processed before hidden columns, and the IE cell hiding in
     * dealWithHiddenRows skips columns already in the column set.
     */
    @Override
    @Focus(id = "com.fr.tree", text = "FR-Engine_Tree", source = Original.EMBED)
    protected Tag clipReport2Html(WebReportCase wrc, Rectangle clip, 
            int currentPageIndex, CellHtmlWriter cellWriter, Repository repository,
            boolean isDisplayBackground, boolean disableFocus, boolean paintBettern, String viewStyle) {
        this.isFrozen = true;
        try{
            this.trs = new Tag[clip.height];
            this.tds = new Tag[clip.height][clip.width];
            
            // By default this is the parent render with disableFocus forced to false and an empty
            // viewStyle; this method's own disableFocus and viewStyle arguments are not passed on.
            Tag result = _clipReport2Html(wrc, clip, currentPageIndex, cellWriter, repository, isDisplayBackground, paintBettern);
            
            int hiddenWidth = 0;
            int hiddenHeight = 0;
            boolean isIE = repository.getBrowser().isIE();

            if(cellWriter instanceof TreeCellWriter) {
                // Row and column sets hold absolute sheet indices, which the helpers convert with
                // clip.y and clip.x.
                HashSet tree_dn_rowIndex = ((TreeCellWriter)cellWriter).tree_dn_rowIndex;
                HashSet tree_dn_columnIndex = ((TreeCellWriter)cellWriter).tree_dn_columnIndex;
                Set rowSpan_indexSet = ((TreeCellWriter)cellWriter).getRowSpan_indexSet();
                if(tree_dn_rowIndex != null && !tree_dn_rowIndex.isEmpty()) {
                    hiddenHeight = dealWithHiddenRows(wrc, clip, tree_dn_rowIndex, tree_dn_columnIndex, isIE, rowSpan_indexSet);
                }
                
    
                if(tree_dn_columnIndex != null && !tree_dn_columnIndex.isEmpty()) {
                    hiddenWidth = dealWithHiddenCols(wrc, clip, tree_dn_columnIndex);
                }
                
                // The hook sees the captured trs after hiding and before the writer's tree info
                // and this writer's arrays are cleared.
                afterClipFinished(wrc, clip, repository, trs, result, cellWriter);
                
                ((TreeCellWriter)cellWriter).clearTreeInfo();
            }
            
            // Both values are written even when zero, including when the cell writer is not a
            // TreeCellWriter.
            result.css(HIDDEN_HEIGHT_TAG, hiddenHeight + "");
            result.css(HIDDEN_WIDTH_TAG, hiddenWidth + "");
            
            // For IE the declared width shrinks by the hidden width, e.g. "640px" with hiddenWidth
            // 80 becomes "560px"; a width without "px" makes substring throw.
            if(isIE) {
                String width = result.getCss("width");
                int width4IE = Integer.parseInt(width.substring(0, width.indexOf("px")));
                result.css("width", width4IE - hiddenWidth + "px");
            }
            return result;
        } finally {
            // Runs even when the render throws, so later renders do not record into stale arrays.
            isFrozen = false;
            clearTreeInfo();
        }
        
    }
    
    /**
     * Empty hook for subclasses, called only when the cell writer is a TreeCellWriter.
     */
    protected void afterClipFinished(WebReportCase wrc, Rectangle clip, Repository repository, Tag[] trs, Tag crtReportTag, CellHtmlWriter writer){
    	
    }
    
    
    /**
     * Sums the pixel height of each marked row and hides its captured row tag with class tntr;
     * each marked row must lie inside the clip or indexing trs throws. Every spanning cell whose
     * span covers the hidden row loses one from its rowSpan, e.g. a cell at row 3 with span 4 and
     * hidden row 5 (clip.y 0) satisfies 3 <= 5 < 7 and goes from "4" to "3"; two hidden rows under
     * one span decrement it twice.
     */
    private int dealWithHiddenRows(
            WebReportCase wrc, Rectangle clip, HashSet tree_dn_rowIndex, HashSet tree_dn_columnIndex, boolean isIE, Set<AnalyCellElement> rowSpan_indexSet) {
        Iterator it;
        int hiddenHeight = 0;

        it = tree_dn_rowIndex.iterator();
        while(it.hasNext()) {
            int index = (Integer)it.next();
            int trToTdIndex = index - clip.y;
            if(trs[trToTdIndex] != null) {
                // Rows of zero or negative height add their height to the total but are not
                // restyled.
                if(wrc.getRowPixHeight(index) <= 0) {
                    hiddenHeight += wrc.getRowPixHeight(index);
                    continue;
                }
                trs[trToTdIndex].cls("tntr").css("display", "none");
                for (Iterator<AnalyCellElement> iterator = rowSpan_indexSet.iterator(); iterator.hasNext(); ) {
                    AnalyCellElement rowSpan_indexCell = iterator.next();
                    int row = rowSpan_indexCell.getRow() - clip.y;
                    int col = rowSpan_indexCell.getColumn() - clip.x;
                    Tag[] rowSpanTrs = (row >= 0 && row < tds.length) ? tds[row] : null;
                    if (row <= trToTdIndex && row + rowSpan_indexCell.getRowSpan() > trToTdIndex
                            && rowSpanTrs != null && col >= 0 && rowSpanTrs.length > col && rowSpanTrs[col] != null) {
                        String value = rowSpanTrs[col].getAttr("rowSpan");
                        if (StringUtils.isNotEmpty(value)) {
                            int rowSpanValue = Integer.valueOf(value);
                            rowSpanTrs[col].attr("rowSpan", rowSpanValue - 1 + "");
                        }
                    }
                }
                
                // On IE every captured cell of the hidden row is also hidden and tagged with its
                // absolute column, except in zero-width columns.
                if(isIE) {
                    Tag[] trLine = tds[trToTdIndex];
                    if(trLine != null) {
                        for(int i = 0; i < trLine.length; i++) {
                            if(trLine[i] != null && wrc.getColumnPixWidth(i + clip.x) != 0) {
                                if(tree_dn_columnIndex == null || !tree_dn_columnIndex.contains(new Integer(i + clip.x))) {
                                    trLine[i].cls("tntd").css("display", "none").attr("tdcol", "" + (i + clip.x));
                                }
                            }
                        }
                    }
                }
            }
            // Also reached when the row tag was never captured, so such rows still count toward
            // the hidden height.
            hiddenHeight += wrc.getRowPixHeight(index);
        }
        
        return hiddenHeight;
    }

    /**
     * Sums the pixel width of each marked column and hides that column's captured cell in every
     * row of positive height, marking it realhd; index - clip.x must lie within the clip width or
     * indexing throws.
     */
    private int dealWithHiddenCols(WebReportCase wrc, Rectangle clip, HashSet tree_dn_columnIndex) {
        Iterator it;
        int hiddenWidth = 0;

        it = tree_dn_columnIndex.iterator();
        while(it.hasNext()) {
            int index = (Integer)it.next();
            // Columns of zero or negative width add their width to the total and are left
            // unstyled.
            if(wrc.getColumnPixWidth(index) <= 0) {
                hiddenWidth += wrc.getColumnPixWidth(index);
                continue;
            }
            for(int i = 0; i < tds.length; i++) {
                if(tds[i] != null) {
                    if(tds[i][index - clip.x] != null && wrc.getRowPixHeight(i + clip.y) > 0) {
                        tds[i][index - clip.x].cls("tntd").css("display", "none").attr("tdcol", "" + index).attr("realhd", "true");
                    }
                }
            }
            hiddenWidth += wrc.getColumnPixWidth(index);
        }
        
        return hiddenWidth;
    }
    
    /**
     * Override point for the inner render; clipReport2Html calls it with the arrays already
     * allocated.
     */
    protected Tag _clipReport2Html(WebReportCase wrc, Rectangle clip, 
            int currentPageIndex, CellHtmlWriter cellWriter, Repository repository,
            boolean isDisplayBackground, boolean paintBettern) {
        return superClipReport2Html(wrc, clip, currentPageIndex, cellWriter, repository, isDisplayBackground, paintBettern);
    }
    
    /**
     * Gives subclasses direct access to the parent render even when they override
     * _clipReport2Html.
     */
    protected Tag superClipReport2Html(WebReportCase wrc, Rectangle clip, 
            int currentPageIndex, CellHtmlWriter cellWriter, Repository repository,
            boolean isDisplayBackground, boolean paintBettern) {
        return super.clipReport2Html(wrc, clip, currentPageIndex, cellWriter, repository, isDisplayBackground, false, paintBettern, "");
    }
    
    @Override
    protected void dealWithTrTag(Tag tr, int currentRow) {
        // currentRow is clip-relative and is not range-checked here, unlike cells.
        if(isFrozen) {
            trs[currentRow] = tr;
        }
    }

    @Override
    protected void dealWithTdTag(Tag td, Rectangle clipRect, int currentCol, int currentRow) {
        if(isFrozen) {
            // Cells outside the clip's width or height are dropped instead of overflowing tds.
            if(!isValidColumnRow(clipRect, currentCol, currentRow)) {
                return;
            }
            tds[currentRow][currentCol] = td;
        }
    }
    
    
    private boolean isValidColumnRow(Rectangle clipRect, int currentCol,
            int currentRow) {
        // True when 0 <= row < clip height and 0 <= column < clip width.
        return currentRow < clipRect.height && currentRow >= 0
            && currentCol < clipRect.width && currentCol >= 0;
    }
    
    /**
     * Also called from the finally block in clipReport2Html.
     */
    public void clearTreeInfo() {
        trs = null;
        tds = null;
    }
    
    /**
     * Computes a^b mod p recursively: an even exponent squares the base and halves, an odd one
     * peels off one factor. E.g. modPow(3,5,7) = 3 * modPow(3,4,7); 3*3 % 7 = 2, so modPow(2,2,7)
     * becomes modPow(4,1,7) = 4, and 3*4 % 7 = 5, matching 243 % 7. Products stay within long
     * range while p is below about 3e9.
     */
    private static long modPow(long a, long b, long p) {
        a = a % p;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return a;
        }
        if (b % 2 == 0) {
            long x = modPow(a * a % p, b / 2, p);
            return x % p;
        }
        if (b % 2 == 1) {
            long x = a * modPow(a, b - 1, p);
            return x % p;
        }
        return 0;
    }
    
    /**
     * The license must be an instance of exactly one of two classes loaded through FineAssist's
     * class loader; if loading fails, both stay null and every license is rejected.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class fineTrailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            fineTrailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
            
        }
        if((license.getClass() != fineLicenseClass) && (license.getClass() != fineTrailLicenseClass)) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        
        // The transformed signature must equal the current epoch second modulo 20000000, so the
        // check depends on the clock at class load.
        long sign = license.signature();
        long code  = modPow(sign, 4922443L, 27578387L);
        long secondItem  = System.currentTimeMillis() / 1000;
        if(secondItem % 20000000L != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }
    
    /**
     * Requires FineAssist.signature to be declared native and its transformed value to match the
     * current ten-second interval modulo 10000.
     */
    private static void verifyFineAssist() {
        boolean isNative;
        try {
            int modifiers = FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers();
            // 0x100 is the native modifier
            isNative = ((modifiers & 0x00000100) != 0);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long secondItem  = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long code  = modPow(sign, 17690435L, 26693207L);
        if(!isNative || secondItem != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
