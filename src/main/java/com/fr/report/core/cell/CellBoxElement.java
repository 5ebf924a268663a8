/*
 * Represents one expansion box of a template cell while a report is calculated, and produces the
 * list of result cell elements that the cell expands into. Each box is linked to a left and an up
 * parent behaviour and to a BoxElementBlock, which supplies its template cell, position, name and
 * data model. The calculating cc_ce_array reads the template value once, hands it to the
 * ReportContext2 page according to its type, pads the result to the configured multiple, numbers
 * it from 1 and caches it. expandSons copies the tree of son boxes into several copies and records
 * the copies for each template cell. Loading the class first runs a signature check and then a
 * license check.
 */
package com.fr.report.core.cell;

import com.fr.base.BaseUtils;
import com.fr.base.chart.BaseChartCollection;
import com.fr.calculate.cell.BEProvider;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.jvm.assist.FineAssist;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.performance.PerformanceManager;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.box.BoxElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.Primitive;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CellBoxElement extends BoxElement implements CellBehavior, BEProvider {

    /**
     * Left parent behaviour; setting it through setLeftPE also registers this box as a left son
     * when the parent is a result cell.
     */
    CellBehavior leftPE;

    CellBehavior upPE;

    /**
     * Block this box belongs to; get_ce_from, getColumnRowFrom, toString, getIndexInBE and the
     * data model accessors all read through it, so it must be set with setBEB before any of them
     * is called.
     */
    BoxElementBlock boxBE;

    /**
     * Cached results; null means not yet calculated, and both cc_ce_array overloads only fill it
     * while it is still null.
     */
    List<ResultCellElement2> resultBoxCE;

    /**
     * Son boxes; may be null, in which case expandSons does nothing, and replaceSon needs it to be
     * non-null.
     */
    CellBoxElement[] sonBoxes;

    // 延迟计算值,避免频繁的计算
    private transient int cachedHashCode = -1;

    static {
        // An exception thrown here fails class initialization, so the class cannot be used at all;
        // the signature check runs before the license check.
        checkSignature();
        checkLicense();
    }

    @Override
    public int hashCode() {
        // The value -1 marks "not yet computed"; clone resets it so the copy computes its own
        // value instead of keeping the original's.
        if (this.cachedHashCode == -1) {
            this.cachedHashCode = super.hashCode();
        }
        return cachedHashCode;
    }

    public CellBoxElement(CellBehavior leftPE, CellBehavior upPE) {
        this.setLeftPE(leftPE);
        this.setUpPE(upPE);
    }

    public CellBehavior getLeftPE() {
        return leftPE;
    }

    public CellBehavior getUpPE() {
        return upPE;
    }

    public ColumnRow getColumnRowFrom() {
        return ColumnRow.valueOf(boxBE.getColumnIndex(), boxBE.getRowIndex());
    }

    public List<ResultCellElement2> getResultBoxCE() {
        return this.resultBoxCE;
    }

    public void setResultBoxCE(List<ResultCellElement2> resultBoxCE) {
        this.resultBoxCE = resultBoxCE;
    }

    /**
     * Finds oldSon by reference and swaps in newSons at the same position; if oldSon is absent
     * nothing changes.
     */
    void replaceSon(CellBoxElement oldSon, CellBoxElement[] newSons) {
        int inx;
        for (inx = 0; inx < sonBoxes.length; inx++) {
            if (sonBoxes[inx] == oldSon) {
                if (newSons.length == 1) {
                    sonBoxes[inx] = newSons[0];
                } else {
                    // Splices the new sons into the array: for sons [A,B,C], replacing B with
                    // [X,Y] gives a new array of length 3+2-1=4, namely [A,X,Y,C]; an empty
                    // newSons removes B.
                    CellBoxElement[] buf = sonBoxes;
                    sonBoxes = new CellBoxElement[buf.length + newSons.length - 1];
                    System.arraycopy(buf, 0, sonBoxes, 0, inx);
                    System.arraycopy(newSons, 0, sonBoxes, inx, newSons.length);
                    System.arraycopy(buf, inx + 1, sonBoxes, inx + newSons.length, buf.length - inx - 1);
                }
                break;
            }
        }
    }

    /**
     * Expands every son not yet in processed into i boxes, records them, then recurses into that
     * son with the same count, so the whole subtree under this box is expanded.
     */
    void expandSons(Map<CellBoxElement, BoxSonsValue> processed, int i, Map templateMap) {
        if (sonBoxes == null) {
            return;
        }
        for (int j = 0; j < sonBoxes.length; j++) {
            if (!processed.containsKey(sonBoxes[j])) {
                // The list holds the son itself plus i-1 clones: i=3 gives [son, clone, clone],
                // i=1 gives just the son and i=0 gives an empty list; if cloning fails the son is
                // added again in place of the clone.
                List beList = new ArrayList(i);
                if (i > 0) beList.add(sonBoxes[j]);
                for (int k = 1; k < i; k++) {
                    try {
                        beList.add((CellBoxElement) sonBoxes[j].clone());
                    } catch (CloneNotSupportedException ignored) {
                        FineLoggerFactory.getLogger().error(ignored.getMessage(), ignored);
                        beList.add(sonBoxes[j]);
                    }
                }
                // Marking the son as processed stops it from being expanded a second time when it
                // is reached again.
                processed.put(sonBoxes[j], new BoxSons(beList));
                TemplateCellElement template = sonBoxes[j].get_ce_from();
                // templateMap collects, per template cell, all boxes created for it; the list is
                // created on first use and later expansions append to it.
                List templateList = (List) templateMap.get(template);
                if (templateList == null) {
                    templateList = new ArrayList();
                    templateMap.put(template, templateList);
                }
                templateList.addAll(beList);
                // Recursion follows the original son; each clone made by clone has a fresh son
                // array of the same length whose entries are null.
                sonBoxes[j].expandSons(processed, i, templateMap);
            }
        }
    }

    /**
     * Position of this box in its block's list, compared by reference; -1 when it is not in the
     * list.
     */
    int getIndexInBE() {
        int i = 0, len = boxBE.boxElements.size();
        while (i < len) {
            if (boxBE.boxElements.get(i) == this) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Adopts the given list only when no results exist yet and numbers its elements 1..n;
     * otherwise the list is ignored and the existing results are returned.
     */
    protected List<ResultCellElement2> cc_ce_array(List<ResultCellElement2> list) {
        if (this.resultBoxCE == null) {
            this.resultBoxCE = list;
            int x = 0, size = resultBoxCE.size();
            while (x < size) {
                this.resultBoxCE.get(x).mark_result_index(x + 1);
                x++;
            }
        }
        return resultBoxCE;
    }

    /**
     * Calculates and caches the results from the template cell's value; processed and beStack hold
     * the boxes whose calculation is in progress further up the call chain.
     */
    protected List<ResultCellElement2> cc_ce_array(Calculator c, List<BoxElement> processed,
                                                   LinkedList<BEProvider> beStack, ReportContext2 page) {
        if (this.resultBoxCE == null) {
            // Meeting this box again while it is still being calculated means the cells depend on
            // each other in a loop, which is reported as a DeathCycleException with a message for
            // the server and one for the front end.
            if (processed.contains(this)) {
                throw new DeathCycleException(c,
                        Inter.getLocText("Fine-Engine_NS_Exception_DeathCircle")
                                + get_ce_from(),
                        InterProviderFactory.getFrontProvider().getLocText("Fine-Engine_NS_Exception_DeathCircle")
                                + get_ce_from());
            }
            // Both entries are undone in the finally block, so a failure in a deeper calculation
            // still leaves processed and beStack as they were before this call.
            processed.add(this);
            beStack.add(this);
            try {
                Object result = get_ce_from().getValue();
                if (result instanceof DSColumn) {
                    // The locator is pointed at this box's cell before the data column is
                    // expanded, so positions are resolved from this cell.
                    c.getLocator().updateOriginal(this.getColumnRowFrom());
                    this.resultBoxCE = page.dealWithBEDSColumn(this, (DSColumn) result);
                } else if (result instanceof SubReport) {
                    this.resultBoxCE = page.dealWithSubReport(this, (SubReport) result);
                } else if (result instanceof BaseChartCollection) {
                    try {
                        // The chart is cloned before its formulas are calculated, so the
                        // template's own chart is never given calculated values.
                        BaseChartCollection bc = (BaseChartCollection) ((BaseChartCollection) result).clone();
                        c.getLocator().updateOriginal(this.getColumnRowFrom());
                        bc.calculateFormula(c);
                        this.resultBoxCE = page.dealWithBENormal(this, bc);
                    } catch (CloneNotSupportedException e1) {
                        FineLoggerFactory.getLogger().error(e1.getMessage(), e1);
                    }
                } else {
                    // String values pass through BaseUtils.textToString before the normal
                    // handling; every other value is passed to dealWithBENormal as it is.
                    if (result instanceof String) {
                        result = BaseUtils.textToString((String) result);
                    }
                    this.resultBoxCE = page.dealWithBENormal(this, result);
                }
                // 设置了倍数扩展时,用空单元格补齐到倍数
                CellExpandAttr cellExpandAttr = get_ce_from().getCellExpandAttr();
                // A multiple of -1 means no padding; otherwise the results are padded with empty
                // extendable cells to the next multiple, in a new list.
                if (cellExpandAttr != null && cellExpandAttr.getMultipleNumber() != -1) {
                    int mn = cellExpandAttr.getMultipleNumber();
                    List extendedList = new ArrayList<>(this.resultBoxCE);
                    // With a multiple of 3 and 7 results, i starts at 7 % 3 = 1 and the loop adds
                    // 2 cells, giving 9; with 6 results i starts at 0 and the condition i > 0
                    // stops the loop at once.
                    for (int i = this.resultBoxCE.size() % mn; i < mn && i > 0; i++) {
                        extendedList.add(createBoxCE_Extends(new int[0], Primitive.NULL, this));
                    }
                    this.resultBoxCE = extendedList;
                }
                // Result indexes are 1-based and follow list order, including any padding cells.
                int i = 0, size = resultBoxCE.size();
                while (i < size) {
                    this.resultBoxCE.get(i).mark_result_index(i + 1);
                    i++;
                }
            } finally {
                processed.remove(this);
                beStack.removeLast();
            }
        }
        return resultBoxCE;
    }

    /**
     * Factory for the padding cells; a subclass can override it to create a different
     * RowsExtendable.
     */
    protected RowsExtendable createBoxCE_Extends(int[] rows, Object evaluate, CellBoxElement from) {
        return new ExtendableCellElement(rows, evaluate, from);
    }

    public void insert_more_ce(ResultCellElement2 ce) {
        if (ce == null) {
            return;
        }
        // The list is created lazily; the new element's index is the new list size, so two
        // existing results give it index 3.
        if (this.resultBoxCE == null) {
            this.resultBoxCE = new ArrayList<ResultCellElement2>();
        }
        this.resultBoxCE.add(ce);
        ce.mark_result_index(resultBoxCE.size());
    }

    public void insert_more_ce(List<ResultCellElement2> resultCEList) {
        // An empty list is ignored, so it never becomes the stored list.
        if (resultCEList.isEmpty()) {// 空的容器，直接返回
            return;
        }
        int index = 0;
        // With no results yet the caller's list itself is adopted, so later appends go into that
        // same list object.
        if (this.resultBoxCE == null) {
            this.resultBoxCE = resultCEList;
        } else {
            index = this.resultBoxCE.size();
            this.resultBoxCE.addAll(resultCEList);
        }
        // Numbering continues after the existing results: four existing and two added gives the
        // new ones indexes 5 and 6.
        for (int x = 0; x < resultCEList.size(); x++) {
            resultCEList.get(x).mark_result_index(index + x + 1);
        }
    }

    public TemplateCellElement get_ce_from() {
        return boxBE.cellElement;
    }

    public Object clone() throws CloneNotSupportedException {
        // Each clone is counted by the runtime performance monitor before it is made.
        PerformanceManager.getRuntimeMonitor().checkAddBeCount(1);
        CellBoxElement cbe = (CellBoxElement) super.clone();
        cbe.cachedHashCode = -1;
        if (this.sonBoxes != null) {
            // The clone gets its own son array of the same length with null entries, not a shared
            // reference to this box's sons.
            cbe.sonBoxes = new CellBoxElement[sonBoxes.length];
        }
        // Parents are assigned through the setters, so a left parent that is a result cell also
        // records the clone as one of its left sons.
        copyPEsTo(cbe);
        return cbe;
    }

    private void copyPEsTo(CellBoxElement cbe) {
        if (this.leftPE != null) {
            cbe.setLeftPE(this.leftPE);
        }
        if (this.upPE != null) {
            cbe.setUpPE(upPE);
        }
    }

    public String toString() {
        return "BE:" + ColumnRow.valueOf(boxBE.getColumnIndex(), boxBE.getRowIndex()) + "<" + this.hashCode() + ">";
    }

    public BoxElementBlock getBEB() {
        return boxBE;
    }

    public void setBEB(BoxElementBlock boxBE) {
        this.boxBE = boxBE;
    }

    public int getBEIndex() {
        throw new UnsupportedOperationException();
    }

    public NeighborElement getLeftNE() {
        throw new UnsupportedOperationException();
    }

    public Iterator getResultBoxIterator() {
        throw new UnsupportedOperationException();
    }

    public int getResultBoxSize() {
        throw new UnsupportedOperationException();
    }

    public NeighborElement getUpNE() {
        throw new UnsupportedOperationException();
    }

    public void setLeftPE(CellBehavior leftPE) {
        this.leftPE = leftPE;
        // A result-cell parent keeps a list of its left sons; any other kind of parent is only
        // stored.
        if (leftPE instanceof ResultCellElement2) {
            ((ResultCellElement2) leftPE).addLeftSonBe(this);
        }
    }

    public void setUpPE(CellBehavior upPE) {
        this.upPE = upPE;
    }

    String getBEName() {
        return this.boxBE.getName2();
    }

    public void setSourceDSName(String dsName) {
        this.boxBE.setName(dsName);
    }

    DataModel getSourceDataModel() {
        // A block that is not independent keeps one data model per box in its cache, keyed by this
        // box; an independent block holds a single model shared by all its boxes.
        if (!this.boxBE.isIndependent()) {
            return (DataModel) this.boxBE.cache.get(this);
        } else {
            return this.boxBE.getDataModel();
        }

    }

    public void setSourceResultSet(DataModel data) {
        // The block's own model is always replaced as well, so it reflects the most recent call
        // whatever the block's mode.
        if (!this.boxBE.isIndependent()) {
            this.boxBE.cache.put(this, data);
        }
        this.boxBE.setDataModel(data);
    }

    /**
     * Computes a^b mod c by recursive squaring: an even exponent squares the base and halves the
     * exponent, an odd one takes out one factor; for example modPow(3, 4, 5) gives 9%5=4, then
     * 16%5=1, which matches 81 % 5 = 1.
     */
    private static long modPow(long a, long b, long c) {
        long a1 = a % c;
        if (b == 0) {
            return 1;
        } else if (b == 1) {
            return a1;
        } else if (b % 2 == 0) {
            return modPow((a1 * a1) % c, b / 2, c) % c;
        } else if (b % 2 == 1) {
            return (a1 * modPow(a1, b - 1, c)) % c;
        } else {
            return 0;
        }
    }

    private static void checkLicense() {
        // The license object's class must be exactly one of the two license entity classes loaded
        // by the assist class's loader; a subclass fails this identity comparison.
        License l = FRCoreContext.getLicense();
        Class fine = null, trail = null;
        try {
            fine = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trail = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {

        }
        Class cls = fine;
        if (l.getClass() != cls && l.getClass() != trail) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }
        long signature = l.signature();
        // The license signature raised to a fixed power under a fixed modulus must equal the
        // current time in seconds reduced by a fixed modulus, or a RuntimeException stops class
        // loading.
        long code = modPow(signature, 4922443, 27578387);
        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code="
                    + code + ",signature=" + signature + "}.");
        }
    }

    private static void checkSignature() {
        boolean isNative;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");
            int modifiers = method.getModifiers();
            // The signature method must be declared native, found by reflection; if the method is
            // missing, the lookup error is rethrown as a RuntimeException.
            isNative = (modifiers & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e1) {
            throw new RuntimeException(e1);
        }
        // The current time in ten-second units, taken modulo 10000, must equal the transformed
        // value returned by the signature method.
        long time = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long mod = modPow(signature, 17690435, 26693207);
        if (!isNative || time != mod) {
            throw new RuntimeException("Error to load fine assist, error message:{code="
                    + mod + ",sign=" + signature + "}.");
        }
    }
}
