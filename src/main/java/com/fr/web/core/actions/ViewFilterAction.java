/*
 * Handles "view_dofilter" on an analysis sheet. It finds the session report and the requested box,
 * then reads that box's value holders from the session attribute "fr_analy_filterinfo". Next it
 * applies either an index filter or a Compare condition, recalculates the sheet, and writes JSON
 * containing "sidxs" or "error". Hidden rows are counted in a per-row int array, or hidden columns
 * per column when the box's sort type is non-zero. Each filter first subtracts the marks its
 * active holders left, then adds its own, so overlapping filters from several boxes can be undone
 * one at a time.
 */
package com.fr.web.core.actions;

import com.fr.base.BaseFormula;
import com.fr.cache.list.IntList;
import com.fr.data.core.Compare;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.report.worksheet.FilterInfo;
import com.fr.stable.ColumnRow;
import com.fr.stable.FT;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewFilterAction extends AnalysisElementHelper implements ActionCMD {

    static {
        // A failure in either check prevents the class from initializing, so the command is
        // unavailable.
        checkFineAssist();
        checkLicense();
    }

    public ViewFilterAction() {
    }

    public String getCMD() {
        return "view_dofilter";
    }

    /**
     * The session-less entry point does nothing and writes no response; all filtering goes through
     * the overload that receives a session ID.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor reportSessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        if (reportSessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + this.getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
        } else {
            BoxElementBox box = this.getBoxFromRequest(req, reportSessionIDInfor);
            // reportIndex must parse as an integer. A missing or malformed value throws
            // NumberFormatException before any JSON is written.
            int index = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
            AnalysisRWorkSheet report2show = (AnalysisRWorkSheet)reportSessionIDInfor.getReport2Show(index);
            JSONObject filterInfoObj = new JSONObject();
            // The writer is opened before branching so that every path below, including the three
            // error cases, ends by writing exactly one JSON object.
            PrintWriter writeOutException = WebUtils.createPrintWriter(res);
            if (box == null) {
                filterInfoObj.put("error", "Wrong Submit Info!");
            } else {
                // A missing box, map or map entry all produce the same error message and leave the
                // sheet unchanged.
                Map<BoxElementBox, CellElementHolder[]> map = (Map<BoxElementBox, CellElementHolder[]>)reportSessionIDInfor.getAttribute("fr_analy_filterinfo");
                if (map == null) {
                    filterInfoObj.put("error", "Wrong Submit Info!");
                } else {
                    CellElementHolder[] holders = (map.get(box));
                    ColumnRow columnRow = ColumnRow.valueOf(box.getColumnIndex(), box.getRowIndex());
                    if (holders == null) {
                        filterInfoObj.put("error", "Wrong Submit Info!");
                    } else {
                        // Boolean.valueOf returns false for null or for any text other than "true"
                        // (case ignored), so an absent flag takes the Compare path.
                        boolean islist = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "islist"));
                        String filterInfo = WebUtils.getHTTPRequestParameter(req, "info");
                        if (islist) {
                            this.applyIndexFilter(box, report2show, holders, filterInfo, columnRow, filterInfoObj);
                        } else {
                            this.applyCompareFilter(box, report2show, holders, filterInfo, columnRow, filterInfoObj, reportSessionIDInfor);
                        }

                        // This runs after either filter has updated the marks, so the returned
                        // indexes reflect the new filter state.
                        IntList indexes = report2show.recalculate4Filter(reportSessionIDInfor.getParameterMap4Execute(), report2show);
                        JSONArray json = new JSONArray();

                        for(int i = 0; i < indexes.size(); ++i) {
                            json.put(indexes.get(i));
                        }

                        filterInfoObj.put("sidxs", json);
                    }
                }
            }

            writeOutException.write(filterInfoObj.toString());
            writeOutException.flush();
            writeOutException.close();
        }
    }

    private void applyCompareFilter(BoxElementBox box, AnalysisRWorkSheet report2show, CellElementHolder[] holders, String filterInfo, ColumnRow columnRow, JSONObject obj, ReportSessionIDInfor reportSessionIDInfor) throws Exception {
        Compare com = null;
        if (StringUtils.isNotBlank(filterInfo)) {
            JSONObject filterInfoObj = new JSONObject(filterInfo);
            if (filterInfoObj.get("compare") != null) {
                com = new Compare();
                com.parseJSON(filterInfoObj.getJSONObject("compare"));
            }
        }

        FilterInfo fl = report2show.getFilterInfo(columnRow);
        if (fl == null) {
            fl = new FilterInfo();
            report2show.addFilterInfo(columnRow, fl);
        }

        fl.setCompare(com);
        // Sort type 0 selects rows: marks are indexed by row and sized by getRowCount. Any other
        // value switches to columns.
        boolean oldFilterMark = box.getSortType() == 0;
        int[] filterMark = oldFilterMark ? report2show.getRowFilterMarks() : report2show.getColumnFilterMarks();
        if (filterMark != null) {
            // With clearRecalc true, this collects the positions hidden by the box's currently
            // active holders and clears cached formula results on those cells. The loop then takes
            // one off each collected position, so the box's previous filter no longer counts.
            int[] clearFilterMark = new int[oldFilterMark ? report2show.getRowCount() : report2show.getColumnCount()];
            this.restoreFilterMarks(holders, box, clearFilterMark, oldFilterMark, true);

            for(int i = 0; i < clearFilterMark.length; ++i) {
                if (clearFilterMark[i] == 1) {
                    --filterMark[i];
                }
            }
        }

        // Only holders[0] is inspected. If it wraps a formula, the box's special cells are
        // recalculated before the condition is evaluated, after their cached results were cleared
        // above.
        if (com != null && holders.length > 0 && holders[0].getTarget() instanceof FormulaHolder) {
            this.recalcSpecialCells(box, report2show, reportSessionIDInfor.getParameterMap4Execute());
        }

        int[] marks = new int[oldFilterMark ? report2show.getRowCount() : report2show.getColumnCount()];
        this.markFailedCompare(holders, box, marks, com, oldFilterMark);
        // If the sheet has no marks yet, the new 0/1 array becomes its marks. Otherwise the
        // existing counts are raised in place, but only when a condition was given, so a blank
        // info string just removes this box's filter.
        if (filterMark == null) {
            this.storeFilterMarks(oldFilterMark, report2show, marks);
        } else if (com != null) {
            for(int i = 0; i < marks.length; ++i) {
                if (marks[i] == 1) {
                    ++filterMark[i];
                }
            }
        }

        obj.put("success", true);
    }

    /**
     * Replaces the row or column marks array wholesale. Both callers use it only when the sheet
     * had no marks of that kind.
     */
    private void storeFilterMarks(boolean oldFilterMark, AnalysisRWorkSheet report2show, int[] marks) {
        if (oldFilterMark) {
            report2show.setRowFilterMarks(marks);
        } else {
            report2show.setColumnFilterMarks(marks);
        }

    }

    /**
     * Follows the same undo-then-apply order as the compare path, but the holders to hide are
     * chosen by their positions in a JSON array such as "[0,2]". clearRecalc is false here, so
     * cached formula results survive the undo. A blank info string only removes the box's previous
     * filter.
     */
    private void applyIndexFilter(BoxElementBox box, AnalysisRWorkSheet report2show, CellElementHolder[] holders, String filterInfo, ColumnRow columnRow, JSONObject obj) throws Exception {
        boolean oldFilterMark = box.getSortType() == 0;
        int[] filterMark = oldFilterMark ? report2show.getRowFilterMarks() : report2show.getColumnFilterMarks();
        if (filterMark != null) {
            int[] clearFilterMark = new int[oldFilterMark ? report2show.getRowCount() : report2show.getColumnCount()];
            this.restoreFilterMarks(holders, box, clearFilterMark, oldFilterMark, false);

            for(int i = 0; i < clearFilterMark.length; ++i) {
                if (clearFilterMark[i] == 1) {
                    --filterMark[i];
                }
            }
        }

        int[] marks = new int[oldFilterMark ? report2show.getRowCount() : report2show.getColumnCount()];
        Object value = null;
        if (StringUtils.isNotBlank(filterInfo)) {
            JSONArray idxArray = new JSONArray(filterInfo);
            int[] idxs = new int[idxArray.length()];

            for(int i = 0; i < idxArray.length(); ++i) {
                idxs[i] = idxArray.getInt(i);
            }

            this.markIndexFilter(holders, box, marks, idxs, oldFilterMark, false);
        }

        if (filterMark == null) {
            this.storeFilterMarks(oldFilterMark, report2show, marks);
        } else {
            for(int i = 0; i < marks.length; ++i) {
                if (marks[i] == 1) {
                    ++filterMark[i];
                }
            }
        }

        // A list filter replaces any condition filter, so the stored Compare on this cell's
        // FilterInfo is cleared while the FilterInfo itself is kept.
        FilterInfo fl = report2show.getFilterInfo(columnRow);
        if (fl != null) {
            fl.setCompare((Compare)null);
        }

        obj.put("success", true);
    }

    /**
     * Recalculation is limited to the cells that AnalyCellElementIterator yields for this box.
     */
    private void recalcSpecialCells(BoxElementBox box, AnalysisRWorkSheet report2show, Map ps) {
        report2show.recalculateSpecialCells(ps, new AnalyCellElementIterator(box));
    }

    /**
     * Hides each holder whose value fails the condition. NULL_SENTINEL is turned back into null,
     * and a FormulaHolder into its formula, before eval. Each failing holder's cells, including
     * nested ones, set marks over the rows or columns they span. The holder is then flagged active
     * so restoreFilterMarks can later undo it. A null compare marks nothing.
     */
    private void markFailedCompare(CellElementHolder[] holders, BoxElementBox box, int[] marks, Compare compare, boolean oldFilterMark) {
        if (compare != null) {
            for(int i = 0; i < holders.length; ++i) {
                Object obj = holders[i].getTarget();
                if (obj == NullSafeComparator.NULL_SENTINEL) {
                    obj = null;
                }

                if (obj instanceof FormulaHolder) {
                    obj = ((FormulaHolder)obj).getFormula();
                }

                if (!compare.eval(obj)) {
                    AnalyCellElement[] cells = holders[i].getElements();

                    for(int j = 0; j < cells.length; ++j) {
                        AnalyCellElement cell = cells[j];
                        FT newFT = new FT(-1, -1);
                        this.updateElementFilter(cell, newFT, box, oldFilterMark, true, false);

                        for(int k = newFT.from; k < newFT.to; ++k) {
                            marks[k] = 1;
                        }
                    }

                    holders[i].setActive(true);
                }
            }

        }
    }

    /**
     * With put, adds one filter count to the cell and, recursively, to its son cells; otherwise
     * removes one. In both cases it widens ft to the half-open row or column range they cover.
     * Removal never takes flState below zero. selfFilter follows whether the cell belongs to the
     * box doing the filtering. Example: a cell at row 3 with row span 2 and one son at row 5 with
     * span 1 gives ft from 3 to 6, so rows 3, 4 and 5 get marked.
     */
    private void updateElementFilter(AnalyCellElement cell, FT ft, BoxElementBox box, boolean oldFilterMark, boolean put, boolean clearRecalc) {
        int flState = cell.getFlState();
        if (put) {
            cell.setFlState(flState + 1);
            if (cell.getBoxElement().getBEB() == box) {
                cell.setSelfFilter(true);
            }
        } else {
            if (flState != 0) {
                cell.setFlState(flState - 1);
            }

            if (cell.getBoxElement().getBEB() == box) {
                cell.setSelfFilter(false);
            }

            if (clearRecalc && cell.getValue() instanceof BaseFormula) {
                ((BaseFormula)cell.getValue()).setResult((Object)null);
            }
        }

        if (!oldFilterMark) {
            // -1 means unset. from keeps the smallest start seen and to keeps the largest end.
            if (ft.from == -1 || ft.from > cell.getColumn()) {
                ft.from = cell.getColumn();
            }

            if (ft.to == -1 || ft.to < cell.getColumn() + cell.getColumnSpan()) {
                ft.to = cell.getColumn() + cell.getColumnSpan();
            }
        } else {
            if (ft.from == -1 || ft.from > cell.getRow()) {
                ft.from = cell.getRow();
            }

            if (ft.to == -1 || ft.to < cell.getRow() + cell.getRowSpan()) {
                ft.to = cell.getRow() + cell.getRowSpan();
            }
        }

        for(int i = 0; i < cell.getSonBoxCESize(); ++i) {
            this.updateElementFilter(cell.getSonBoxCE(i), ft, box, oldFilterMark, put, clearRecalc);
        }

    }

    /**
     * Each cell gets its own fresh FT, so marks cover each cell tree's own span and never a gap
     * between separate cells.
     */
    private void updateElementsFilter(AnalyCellElement[] floatCells, BoxElementBox box, int[] marks, boolean oldFilterMark, boolean put, boolean clearRecalc) {
        for(int i = 0; i < floatCells.length; ++i) {
            AnalyCellElement cell = floatCells[i];
            FT newFT = new FT(-1, -1);
            this.updateElementFilter(cell, newFT, box, oldFilterMark, put, clearRecalc);

            for(int j = newFT.from; j < newFT.to; ++j) {
                marks[j] = 1;
            }
        }

    }

    private void markIndexFilter(CellElementHolder[] holders, BoxElementBox box, int[] marks, int[] idxs, boolean oldFilterMark, boolean clearRecalc) {
        for(int i = 0; i < idxs.length; ++i) {
            int idx = idxs[i];
            // Indexes outside the holder array are skipped rather than failing the request.
            if (idx < 0 || idx >= holders.length) {
                continue;
            }

            this.updateElementsFilter(holders[idx].getElements(), box, marks, oldFilterMark, true, clearRecalc);
            holders[idx].setActive(true);
        }

    }

    /**
     * Every active holder has its filter removed and the positions it covered recorded in marks.
     * Its flag is then reset so the same holder cannot be undone twice by a later call.
     */
    private void restoreFilterMarks(CellElementHolder[] holders, BoxElementBox box, int[] marks, boolean oldFilterMark, boolean clearRecalc) {
        for(int i = 0; i < holders.length; ++i) {
            if (holders[i].isActive()) {
                this.updateElementsFilter(holders[i].getElements(), box, marks, oldFilterMark, false, clearRecalc);
                holders[i].setActive(false);
            }
        }

    }

    // Computes (base ^ exponent) mod modulus recursively.
    private static long modPow(long base, long exponent, long modulus) {
        // base stays below the modulus, so the product base * base cannot overflow a long for
        // these moduli.
        base %= modulus;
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

    // Verifies the license class and that its signature matches the current time code.
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;

        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }

        // The license must be an exact instance of one of the two loaded classes; when a lookup
        // failed, the null reference never matches.
        if (license.getClass() == fineLicenseClass || license.getClass() == trailLicenseClass) {
            long signature = license.signature();
            if (System.currentTimeMillis() / 1000L % 20000000L != modPow(signature, 4922443L, 27578387L)) {
                throw new RuntimeException("Illegal license class signature:{code=" + modPow(signature, 4922443L, 27578387L) + ",signature=" + signature + "}.");
            }
        } else {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
    }

    // Verifies that FineAssist.signature is native and its signature matches the current time code.
    private static void checkFineAssist() {
        boolean isNative;
        try {
            String methodName = "signature";
            Method signatureMethod = FineAssist.class.getDeclaredMethod(methodName, (Class[])null);
            isNative = (signatureMethod.getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // The clock code changes every ten seconds and wraps at 10,000, so the native signature
        // has to track the current step.
        long timeCode = System.currentTimeMillis() / 10000L % 10000L;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435L, 26693207L);
        if (!isNative || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
