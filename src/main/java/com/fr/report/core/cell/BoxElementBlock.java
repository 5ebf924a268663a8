/*
 * Groups the CellBoxElement objects that belong to one template cell into a block, and links each
 * element back to the block through its boxBE field. Through its BoxElementBox overrides it
 * reports the template cell's position, value, expand direction and ADHOC column names.
 * isIndependent walks the chain of left and up parents, looking each one up in the
 * TemplateElementCase given to setElementCase. It caches whether any cell on that chain holds a
 * DSColumn with parameters. Loading the class runs static checks on the FineAssist signature
 * method and on the current License, and a failed check throws a RuntimeException during class
 * initialization.
 */
package com.fr.report.core.cell;

import com.fr.general.data.DataModel;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.ADHOCCalCellElement;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.ADHOCFilterAndGroupCellElement;
import com.fr.report.cell.ADHOCFilterAndGroupResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxElementBlock extends BoxElementBox {

    /**
     * The elements expanded from cellElement. This may be null until addBoxElement or
     * addSonBoxElements creates it, and toString and sizeOf treat null as zero elements.
     */
    List<CellBoxElement> boxElements;
    TemplateCellElement cellElement;

    Map cache = new HashMap();

    private String name;
    /**
     * Transient fields are left out of serialization. elementCase must be set before the first
     * isIndependent call, or findTemplateCell returns null and only the block's own cell gets
     * checked.
     */
    private transient DataModel dataModel;
    private transient TemplateElementCase elementCase;
    private boolean independent;
    /**
     * Memo flag for isIndependent. Once it is set, the cached answer stays even if elementCase or
     * the parent attributes change later.
     */
    private boolean independentChecked;

    /**
     * The first call computes the answer and caches it; every later call returns the cached value.
     */
    boolean isIndependent() {
        if (independentChecked) {
            return independent;
        }
        independent = !hasDependency(cellElement);
        independentChecked = true;
        return independent;
    }

    /**
     * Depth-first walk that checks the left-parent chain first, then the up-parent chain, then the
     * cell itself. A null cell returns false, which ends each chain at its top. For example, if
     * C3's left parent A3 holds a DSColumn with one parameter, C3 has a dependency.
     */
    private boolean hasDependency(TemplateCellElement cellElement) {
        if(cellElement == null) {
            return false;
        }
        if(hasDependency(getLeftParent(cellElement))) {
            return true;
        }
        if(hasDependency(getUpParent(cellElement))) {
            return true;
        }
        if(isDsColumnWithParams(cellElement)) {
            return true;
        }
        return false;
    }

    private TemplateCellElement getLeftParent(TemplateCellElement cellElement) {
        // A cell without a CellExpandAttr has no left parent.
        CellExpandAttr attr = cellElement.getCellExpandAttr();
        return attr == null ? null : findTemplateCell(attr.getLeftParentColumnRow());
    }

    private TemplateCellElement getUpParent(TemplateCellElement cellElement) {
        CellExpandAttr attr = cellElement.getCellExpandAttr();
        return attr == null ? null : findTemplateCell(attr.getUpParentColumnRow());
    }

    /**
     * A null column/row or a missing element case yields null, which stops the parent walk at this
     * point.
     */
    private TemplateCellElement findTemplateCell(ColumnRow columnRow) {
        if(columnRow == null || elementCase == null) {
            return null;
        }
        return elementCase.getTemplateCellElement(columnRow.getColumn(), columnRow.getRow());
    }

    /**
     * Only DSColumn values count, and only when their getParameters array is non-empty.
     */
    private boolean isDsColumnWithParams(TemplateCellElement cellElement) {
        if(cellElement == null) {
            return false;
        }
        Object cellValue = cellElement.getValue();
        if(!(cellValue instanceof DSColumn)) {
            return false;
        }
        if(((DSColumn)cellValue).getParameters().length != 0) {
            return true;
        }
        return false;
    }

    /**
     * Points every element's boxBE at this block, then keeps the given list itself as boxElements,
     * so later changes to that list object show up in the block.
     */
    BoxElementBlock(List<CellBoxElement> boxElements, TemplateCellElement cellElement) {
        int size = boxElements.size();
        for (int i = 0; i < size; i++) {
            boxElements.get(i).boxBE = this;
        }

        setBoxElements(boxElements);

        this.cellElement = cellElement;

    }

    /**
     * 有新的单元格的时候需要扩展一个单元格块
     * 懒加载
     */
    public void addBoxElement(CellBoxElement boxElement) {
        // A null element is ignored, so it never enters the list.
        if (boxElement == null) {
            return;
        }
        // Lazy creation, because boxElements may still be null here.
        if (this.boxElements == null) {
            this.boxElements = new ArrayList<CellBoxElement>();
        }
        this.boxElements.add(boxElement);
        boxElement.boxBE = this;
    }

    /**
     * 有多个新的单元格的时候需要扩展单元格块
     */
    public void addSonBoxElements(List<CellBoxElement> boxElements) {
        // An empty argument changes nothing. Otherwise the elements are either copied into a new
        // list or appended to the existing one, and in both cases each added element has its boxBE
        // re-pointed here.
        if (boxElements.isEmpty()) {
            return;
        }
        int len;
        if (this.boxElements == null) {
            this.boxElements = new ArrayList<CellBoxElement>(boxElements);
            len = 0;
        } else {
            len = this.boxElements.size();
            this.boxElements.addAll(boxElements);
        }

        int i, j;
        for (i = 0, j = boxElements.size(); i < j; i++) {
            boxElements.get(i).boxBE = this;
        }
    }

    /**
     * If the left parent is a result cell, getBeFrom follows it to the box it came from. Otherwise
     * leftPE is cast directly to CellBoxElement.
     */
    private CellBoxElement getSourceBox(CellBoxElement box) {
        if (box.getLeftPE() instanceof ResultCellElement2) {
            return ((ResultCellElement2) box.getLeftPE()).getBeFrom();
        } else {
            return (CellBoxElement) box.getLeftPE();
        }
    }

    ColumnRow getCellPosition() {
        return ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow());
    }

    public List<CellBoxElement> getBoxElements() {
        return boxElements;
    }

    void setBoxElements(List<CellBoxElement> boxElements) {
        this.boxElements = boxElements;
    }

    /**
     * Positive when the given list is larger than the block's list; a null list counts as 0. For
     * example, 5 given elements against 3 held gives 2.
     */
    private int sizeDifference(List<CellBoxElement> boxElements) {
        return sizeOf(boxElements) - sizeOf(this.boxElements);
    }

    private int sizeOf(List<CellBoxElement> boxElements) {
        return boxElements == null ? 0 : boxElements.size();
    }

    @Override
    public String toString() {
        // Produces BEB[position:count], for example "BEB[" + the cell's ColumnRow + ":3]" for
        // three elements.
        return "BEB[" + getCellPosition() + ":" + (boxElements == null ? 0 : boxElements.size()) + "]";
    }

    @Override
    public BoxElement[] getSonBoxElement() {
        // Copies the current list into a fresh array, so later adds to the list don't change an
        // array already returned.
        return boxElements.toArray(new BoxElement[boxElements.size()]);
    }

    @Override
    public int getColumnIndex() {
        return this.cellElement.getColumn();
    }

    @Override
    public int getRowIndex() {
        return this.cellElement.getRow();
    }

    @Override
    protected int getExpandDirection() {
        CellExpandAttr attr = this.cellElement.getCellExpandAttr();

        // A cell without a CellExpandAttr falls back to direction value 2.
        if (attr == null) return 2;
        return attr.getDirection();
    }

    @Override
    public Object getCellValue() {
        if (cellElement != null) {
            return cellElement.getValue();
        }

        return null;
    }

    @Override
    public String getColName4ADHOC() {
        // This and the three ADHOC getters below return null unless cellElement is the matching
        // ADHOC subtype.
        if (cellElement instanceof ADHOCCalCellElement) {
            return ((ADHOCCalCellElement) cellElement).getColName();
        } else {
            return null;
        }
    }

    @Override
    public String getColIndex4ADHOC() {
        if (cellElement instanceof ADHOCCellElement) {
            return ((ADHOCCellElement) cellElement).getCellIndex();
        } else {
            return null;
        }
    }

    @Override
    public String getColName4ADHOCGroup() {
        if (cellElement instanceof ADHOCFilterAndGroupCellElement) {
            return ((ADHOCFilterAndGroupCellElement) cellElement).getCellIndex();
        } else {
            return null;
        }
    }

    @Override
    public String getColName4ADHOCGroupResult() {
        if (cellElement instanceof ADHOCFilterAndGroupResultCellElement) {
            return ((ADHOCFilterAndGroupResultCellElement) cellElement).getCellIndex();
        } else {
            return null;
        }
    }

    @Override
    public CellExpandAttr getCellExpandAttr() {
        return cellElement.getCellExpandAttr();
    }

    /**
     * Returns the name stored by setName.
     */
    String getName2() {
        return this.name;
    }

    void setName(String name) {
        this.name = name;
    }

    DataModel getDataModel() {
        return dataModel;
    }

    void setDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * Supplies the element case that findTemplateCell uses to resolve parent positions into
     * template cells.
     */
    public void setElementCase(TemplateElementCase elementCase) {
        this.elementCase = elementCase;
    }

    static {
        //校验fine assist的signature为native方法且签名有效
        verifyFineAssist();
        //验证finelicense有效性
        verifyLicense();
    }

    /**
     * Recursive modular exponentiation. An even exponent squares the base and halves the exponent;
     * an odd exponent takes out one factor. For example, modPow(3,4,5) gives modPow(4,2,5), then
     * modPow(1,1,5), which is 1, matching 81 mod 5.
     */
    private static long modPow(long a, long b, long c) {
        a %= c;
        if (b == 0) return 1;
        if (b == 1) return a;
        if (b % 2 == 0) {
            return modPow(a * a % c, b / 2, c) % c;
        }

        if (b % 2 == 1) {
            return (a * (modPow(a, b - 1, c)) % c);
        }

        return 0;
    }

    /**
     * Loads the two license classes with FineAssist's class loader; a class that can't be found
     * stays null. The current License must be an instance of exactly one of them. Its signature,
     * passed through modPow, must then equal a value taken from the current time in seconds, or a
     * RuntimeException aborts class loading.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();

        Class license0 = null, license1 = null;

        try {
            license0 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            license1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        if (license.getClass() != license0 && license.getClass() != license1)
            throw new RuntimeException("Illegal license class " + license.getClass().getName());

        long signature = license.signature();

        long code = modPow(signature, 4922443L, 27578387L);

        if (System.currentTimeMillis() / 1000 % 20000000 != code)
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
    }

    /**
     * 0x100 is the Modifier.NATIVE flag, so signature must be declared native. Its modPow result
     * must also equal a value taken from the current time in ten-second units, otherwise
     * initialization fails.
     */
    private static void verifyFineAssist() {
        boolean hasSign;
        try {
            hasSign = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long tt = System.currentTimeMillis() / 10000 % 10000;

        long signature = FineAssist.signature();

        long code = modPow(signature, 17690435L, 26693207L);

        if (!hasSign || tt != code)
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
    }
}
