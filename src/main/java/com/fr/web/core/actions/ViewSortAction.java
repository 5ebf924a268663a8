/*
 * Handles the "view_sort" command and answers "success" or "failure". applySort reads the sort
 * parameters and the clicked cell, builds an AnalysisSort, and decides whether rows or columns are
 * reordered. sortSheet gathers the cells into groups and sorts each group. moveCells then moves
 * the cells, and restoreMappings writes back row heights or column widths and the mapping arrays
 * from buffers filled before anything is written. Class initialization runs the FineAssist check
 * and then the license check, and it fails if either throws.
 */
package com.fr.web.core.actions;

import com.fr.cache.list.IntList;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.cell.NeighborElement;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;
import com.fr.view.AnalysisSort;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewSortAction extends AnalysisElementHelper implements ActionCMD {

    static {
        checkFineAssist();
        verifyLicense13();
    }

    public ViewSortAction() {
        super();
    }

    public String getCMD() {
        return "view_sort";
    }

    /**
     * 动作
     *
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
                          String sessionID) throws Exception{
        //获取会话
        ReportSessionIDInfor sessionIDInfo = SessionPoolManager.getSessionIDInfor(sessionID,ReportSessionIDInfor.class);
        //如果为空,提示会话不存在
        if (sessionIDInfo == null) {
            // An unknown session ID is reported with the command and ID in the message, and no
            // sort is attempted.
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);

        boolean isSuccess = applySort(req, sessionIDInfo);

        writer.write(isSuccess ? "success" : "failure");
        writer.flush();
        writer.close();

    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

    }

    /**
     * 动作
     *
     */
    private boolean applySort(HttpServletRequest req, ReportSessionIDInfor sessionIDInfo) throws Exception {
        // Each numeric parameter must parse. A non-numeric value makes Integer.parseInt throw, so
        // actionCMD exits before writing any answer. "reg" alone may be absent.
        int st = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "st"));
        int dir = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "dir"));
        int col = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "col"));
        int row = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "row"));
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        String reg = WebUtils.getHTTPRequestParameter(req, "reg");
        // The cast requires the shown report to be an AnalysisRWorkSheet. Any other kind throws
        // ClassCastException.
        AnalysisRWorkSheet rs = (AnalysisRWorkSheet) sessionIDInfo.getReport2Show(reportIndex);
        AnalyCellElement ce = rs.getAnalyCellElement(col, row);
        BoxElementBox beb = ce.getBoxElement().getBEB();
        JSONObject json = new JSONObject();
        json.put("reportIndex", reportIndex);
        // A "reg" parameter makes the sort model type 1, carrying that value, and st is ignored.
        // Without it, the model is type 0 with sortType st. dir is included in both cases.
        if (reg != null) {
            json.put("reg", reg);
            json.put("type", 1);
        } else {
            json.put("type", 0);
            json.put("sortType", st);
        }
        json.put("dir", dir);
        AnalysisSort sort = AnalysisSort.parse(json);
        // A non-positive analysis type on the clicked cell's box makes the request fail.
        if (beb.getAnalysisType() <= 0) {
            return false;
        }
        // Sort type 0 always reorders rows and type 1 always reorders columns. Type 2 lets dir
        // choose: 0 for rows, 1 for columns. Any other combination, such as type 2 with dir 5,
        // returns true without changing the sheet.
        if (beb.getSortType() == 0 || (beb.getSortType() == 2 && dir == 0)) {
            return sortSheet(rs, ce, sort, true);
        } else if (beb.getSortType() == 1 || (beb.getSortType() == 2 && dir == 1)) {
            return sortSheet(rs, ce, sort, false);
        }
        return true;
    }

    /**
     * Builds a single group under a fresh key. Every non-null son box adds its cells through
     * collectCells into that one CommandConfig, using the leader path from findLeaderPath.
     */
    private Map collectSortGroups(BoxElementBox currentBEB, BoxElementBox leaderBEB,
                                  boolean isLeft, NeighborElement relativeCE) {
        Map map = new HashMap(1);
        Object key = new Object();
        CommandConfig list = new CommandConfig();
        map.put(key, list);
        IntList intList = findLeaderPath(currentBEB, leaderBEB);
        BoxElement[] boxEles = currentBEB.getSonBoxElement();
        for (int i = 0; i < boxEles.length; i++) {
            if (boxEles[i] != null) {
                collectCells(boxEles[i].getResultBoxIterator(), isLeft,
                        map, relativeCE, intList, list);
            }
        }
        return map;
    }

    /**
     * Used when the leader has its own lead cell. The group map is seeded by createResultMap from
     * that lead cell's box, and collectCells receives no single list, so it fills the map's
     * groups.
     */
    private Map collectLeadSortGroups(BoxElementBox beb, BoxElementBox containerBEB,
                                      boolean isLeft, NeighborElement leadCE,
                                      NeighborElement relativeCE) {
        Map map = createResultMap(((AnalyCellElement) leadCE).getBoxElement()
                .getBEB());
        IntList intList = findLeaderPath(beb, containerBEB);
        BoxElement[] boxEles = beb.getSonBoxElement();
        for (int i = 0; i < boxEles.length; i++) {
            if (boxEles[i] != null) {
                collectCells(boxEles[i].getResultBoxIterator(), isLeft, map,
                        relativeCE, intList, null);
            }
        }
        return map;
    }

    /**
     * 对列或者行进行排序
     *
     * @param report sheet
     * @param selectedCE 当前单元格
     * @param as 排序模型
     * @param isLeft 是否按照列排序
     * @return 成功为ture, 其他为false
     */
    private boolean sortSheet(AnalysisRWorkSheet report,
                              AnalyCellElement selectedCE, AnalysisSort as, boolean isLeft) {
        // isLeft picks the left leader for row sorting and the up leader for column sorting.
        // Without a leader there is nothing to sort by, and false is returned.
        BoxElementBox selectedBEB = selectedCE.getBoxElement().getBEB();
        BoxElementBox leaderBEB = isLeft ? selectedBEB.getLeftLeadBEB()
                : selectedBEB.getUpLeadBEB();
        if (leaderBEB == null) {
            return false;
        }
        // The leader's first son box supplies the lead cell: its left neighbour for rows, its up
        // neighbour for columns. The relative cell comes from the other side of the selected cell.
        NeighborElement leadCE = isLeft ? leaderBEB
                .getSonBoxElement()[0].getLeftNE() : leaderBEB
                .getSonBoxElement()[0].getUpNE();
        NeighborElement relativeCE = isLeft ? selectedCE
                .getUpNE() : selectedCE.getLeftNE();
        Map groups;
        // With no lead cell the single-group map is used. Otherwise the groups come from the lead
        // cell's box.
        if (leadCE == null) {
            groups = collectSortGroups(selectedBEB, leaderBEB, isLeft,
                    relativeCE);
        } else {
            groups = collectLeadSortGroups(selectedBEB, leaderBEB, isLeft,
                    leadCE, relativeCE);
        }
        // Each group's list is sorted by the AnalysisSort and kept in ret, which moveCells walks
        // group by group.
        Iterator it = groups.keySet().iterator();
        List ret = new ArrayList(groups.size());
        while (it.hasNext()) {
            CommandConfig list = (CommandConfig) groups.get(it.next());
            as.sort(list.getList());
            ret.add(list);
        }
        // The buffers are sized to the row count for row sorts or the column count for column
        // sorts. A filterMappings buffer exists only when the sheet has filter marks.
        int size = isLeft ? report.getRowCount() : report.getColumnCount();
        UNIT[] unitSize = new UNIT[size];
        int[] markers = new int[size];
        int[] mappings = (isLeft) ? report.getRowMappingArray() : report.getColumnMappingArray();
        int[] filterMarkers = (isLeft) ? report.getRowFilterMarks() : report.getColumnFilterMarks();
        int[] filterMappings = (filterMarkers != null) ? new int[size] : null;
        // Reading and writing are split. moveCells reads heights, widths and mappings at the old
        // positions into buffers, and restoreMappings writes them afterwards, so no value is
        // overwritten before it has been read.
        moveCells(ret, isLeft, report, unitSize, markers, filterMarkers,
                mappings, filterMappings);
        restoreMappings(unitSize, isLeft, report, markers, mappings,
                filterMappings, filterMarkers);
        return true;
    }

    /**
     * Within a group, the sorted entries are laid out one after another, starting at
     * list.getLimit(). Each entry is shifted by offset = index minus its first row or column, and
     * index then grows by the entry's span. For limit 10 and an entry covering rows 14 up to 16,
     * offset is -4, its cells move to rows 10 and 11, and the next entry starts at 12.
     */
    private void moveCells(List ret, boolean isLeft, AnalysisRWorkSheet report,
                           UNIT[] unitSize, int[] markers, int[] filterMarkers,
                           int[] mappings, int[] filterMappings) {
        for (int i = 0; i < ret.size(); i++) {
            CommandConfig list = (CommandConfig) ret.get(i);
            List mergeList = list.getList();
            int index = list.getLimit();
            for (int j = 0; j < mergeList.size(); j++) {
                CellElementData mulCellEles = (CellElementData) mergeList.get(j);
                int offset = index
                        - ((isLeft) ? mulCellEles.getFt().from : mulCellEles
                        .getSecondFt().from);
                List nonScoped = mulCellEles.getList();
                for (int k = 0; k < nonScoped.size(); k++) {
                    AnalyCellElement sce = (AnalyCellElement) nonScoped.get(k);
                    // The cell is removed while it still has its old coordinates. It is added
                    // again after its row or column has changed.
                    report.removeCellElement(sce);
                    if (isLeft) {
                        sce.setRow(sce.getRow() + offset);
                    } else {
                        sce.setColumn(sce.getColumn() + offset);
                    }
                    report.addCellElement(sce, true);
                }
                FT bound = (isLeft) ? mulCellEles.getFt() : mulCellEles
                        .getSecondFt();
                for (int ro = bound.from; ro < bound.to; ro++) {
                    unitSize[ro + offset] = (isLeft) ? report.getRealRowHeight(ro)
                            : report.getRealColumnWidth(ro);
                    // Stores the mapping plus one, so 0 marks a target slot that no entry moved
                    // into. A mapping of 0 becomes marker 1 and is still restored.
                    markers[ro + offset] = mappings[ro] + 1;
                    if (filterMarkers != null) {
                        filterMappings[ro + offset] = filterMarkers[ro] + 1;
                    }
                }
                index += bound.to - bound.from;
            }
        }
    }

    /**
     * Writes back the buffered sizes and mappings for positions that received an entry. Slots with
     * a null size or a zero marker keep their current values. For example, marker 1 at index 7
     * sets mappings[7] to 0.
     */
    private void restoreMappings(UNIT[] unitSize, boolean isLeft,
                                 AnalysisRWorkSheet report, int[] markers, int[] mappings,
                                 int[] filterMappings, int[] filterMarkers) {
        for (int i = 0; i < unitSize.length; i++) {
            if (unitSize[i] != null) {
                if (isLeft) {
                    report.setRowHeight(i, unitSize[i]);
                } else {
                    report.setColumnWidth(i, unitSize[i]);
                }
            }
            if (markers[i] > 0) {
                mappings[i] = markers[i] - 1;
            }
            // filterMappings is null exactly when filterMarkers is null, so this check also guards
            // the write to filterMarkers.
            if (filterMappings != null && filterMappings[i] > 0) {
                filterMarkers[i] = filterMappings[i] - 1;
            }
        }
    }

    /**
     * Modular power by squaring. modPow27(3, 4, 5) reduces through modPow27(4, 2, 5) and
     * modPow27(1, 1, 5) to 1, which is 81 mod 5.
     */
    private static long modPow27(long m, long n, long z) {
        m = m%z;
        if (n == 0) {
            return 1;
        } else {
            if (n == 1) {
                return m;
            } else {
                if (n%2 == 0) {
                    return (modPow27(m*m%z, n/2, z))%z;
                } else if (n%2 == 1) {
                    return m*modPow27(m, n-1, z)%z;
                }
                return 0;
            }
        }

    }

    /**
     * The license's class must be exactly FineLicense or TrailLicense from FineAssist's class
     * loader. A class that cannot be loaded leaves null, which matches nothing.
     */
    private static void verifyLicense13 () {
        License license = FRCoreContext.getLicense();
        Class<?> fineLicenseClass = null, trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {}
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        // Passes only when modPow27 of the signature equals the current Unix second modulo
        // 20000000, so the outcome depends on the moment this class initializes.
        long s = license.signature();
        long signature1 = modPow27(s, 4922443, 27578387);
        long signature2 = System.currentTimeMillis()/1000 % 20000000;
        if (signature2 != signature1) {
            throw new RuntimeException("Illegal license class signature:{code=" + signature1 + ",signature=" + s + "}.");
        }
    }

    /**
     * Requires FineAssist.signature to be native. Its value, passed through modPow27 with the
     * fixed exponent and modulus, must also equal the current ten-second count modulo 10000, or
     * the method throws.
     */
    @SuppressWarnings("all")
    private static void checkFineAssist() {
        boolean nativeMethod = false;
        try {
            nativeMethod =  (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long tm = System.currentTimeMillis()/10000 % 10000;
        long s = FineAssist.signature();
        long signature =  modPow27(s, 17690435, 26693207);
        if (!nativeMethod || tm != signature) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + signature + ",sign=" + s + "}.");
        }
    }
}
