/*
 * Turns a ColumnRowRange in a formula into the coordinates of the result cells it resolves to,
 * joined by commas. For a single pure cell reference, ex first checks for a position with no
 * template cell that still lies inside the genealogy array. For such a position it registers a
 * placeholder template cell, a genealogy node and a block, then resolves through exBoxes and moves
 * a single result onto the placeholder. exSIL resolves a range on another sheet, chosen by name,
 * using that sheet's ExTool or by scanning its block grid directly. recordRelations writes forward
 * references and reverse dependents into the write relation maps. Loading the class runs the same
 * static FineAssist and License checks.
 */
package com.fr.report.core.cell;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class CellRangeTool implements ExTool {

    /**
     * Every lookup goes through this context: element case, genealogy, box case, block grid, sheet
     * executors and relation maps.
     */
    private ReportContext2 context;
    /**
     * Off by default, and only ex reads it; exSIL records relations on every call.
     */
    private boolean createRelation = false;

    public CellRangeTool(ReportContext2 context) {
        this.context = context;
    }

    /**
     * Returns range.toString() when nothing resolves and range is non-null; otherwise it returns
     * the joined coordinates, which is an empty string for an empty result.
     */
    public String ex(CalculatorProvider cal, ColumnRowRange range) {

        ColumnRow extraCR = null;
        //处理无对应模板格的情况
        if (null != range && null == range.getTo() && null != range.getFrom() && range.getFrom().isPureColumnRow()) {
            // Reparses the reference text so that row and column can be read as plain numbers.
            ColumnRow fromColumnRow = ColumnRow.valueOf(range.getFrom().toString());
            //模板格不存在且位于族谱范围内的格子
            if (context.getElementCase().getCellElement(fromColumnRow.getColumn(), fromColumnRow.getRow()) == null &&
                    context.getGenealogy().length > fromColumnRow.getRow() && context.getGenealogy()[0].length > fromColumnRow.getColumn()) {
                // A non-null extraCR marks that a placeholder was created. That happens only for a
                // row below the genealogy length and a column below the width of its first row.
                extraCR = fromColumnRow;
                //虚拟一个
                TemplateCellElement cellElement = new DefaultTemplateCellElement(fromColumnRow.getColumn(), fromColumnRow.getRow());
                cellElement.setCellExpandAttr(new CellExpandAttr());
                context.getElementCase().addCellElement(cellElement, false);
                //族谱
                context.getGenealogy()[fromColumnRow.getRow()][fromColumnRow.getColumn()] = new CellNode(cellElement, null, null);
                //虚拟一个cellBoxElement
                if (context.getBoxCase().getBox(fromColumnRow.getRow(), fromColumnRow.getColumn()) == null) {
                    // A placeholder block is created only when the box case has nothing at this
                    // position, so an existing box is left untouched.
                    CellBoxElement cellBoxElement = context.getBoxFactory().createBE(null, null);
                    List<CellBoxElement> cellBoxElementList = new ArrayList<CellBoxElement>();
                    cellBoxElementList.add(cellBoxElement);
                    context.getBe_beb_2D()[fromColumnRow.getRow()][fromColumnRow.getColumn()] = new BoxElementBlock(cellBoxElementList, cellElement);
                }
            }
        }
        List rb = exBoxes(range);
        //只有一个结果时，将其放到虚拟格的位置上
        if (extraCR != null && rb.size() == 1) {
            // The cast assumes exBoxes returns ResultCellElement2 objects. Resetting both spans to
            // 1 makes the single result fill exactly the placeholder cell before it is stored in
            // the box case.
            ResultCellElement2 cellBoxElement = (ResultCellElement2) rb.get(0);
            cellBoxElement.setColumn(extraCR.getColumn());
            cellBoxElement.setRow(extraCR.getRow());
            cellBoxElement.setColumnSpan(1);
            cellBoxElement.setRowSpan(1);
            context.getBoxCase().setCell(cellBoxElement, extraCR.getRow(), extraCR.getColumn());
        }

        //记录公式间关系
        if (createRelation) {
            recordRelations(cal, rb, -1);
        }

        if (rb.isEmpty() && range != null) {
            return range.toString();
        }
        return joinBoxCoordinates(null, rb);
    }

    @Override
    public void setCreateRelation(boolean b) {
        this.createRelation = b;
    }

    @Override
    public List exBoxes(ColumnRowRange range) {
        List BoxElements = context.resolveColumnRowRange(range);
        List rb = new ArrayList();
        Map box_mapping = new IdentityHashMap();

        int size = BoxElements.size();

        for (int i = 0; i < size; i++) {
            ResultCellElement2 box = (ResultCellElement2) BoxElements.get(i);
            //过滤null值 去重
            if (box == null || box_mapping.containsKey(box)) continue;
            box_mapping.put(box, box);
            rb.add(box);
        }

        return rb;
    }

    @Override
    public String exSIL(CalculatorProvider cal, String sheetIndex, ColumnRowRange range) {
        // Returns null for a blank sheet name, for a single-sheet report with no sequence
        // executor, and for a name whose index comes back as -1.
        if (!StringUtils.isNotBlank(sheetIndex)) return null;

        if (context.getSheetSequenceExecutor() == null) {//非多sheet
            return null;
        }

        int sheetIndex0 = context.getSheetSequenceExecutor().getTargetIndexByTargetName(sheetIndex);

        //记录公式间关系
        if (sheetIndex0 > -1) {
            List box = collectBoxesFromSheet(sheetIndex0, range);
            recordRelations(cal, box, sheetIndex0);

            // Each coordinate gets the quoted sheet name as a prefix, for example
            // 'Sheet2'!A1,'Sheet2'!A2.
            return joinBoxCoordinates("'" + sheetIndex + "'!", box);
        }
        return null;
    }


    /**
     * With a null prefix the coordinates appear bare. Commas go only between entries, so an empty
     * list gives "".
     */
    private String joinBoxCoordinates(String prefix, List box) {
        StringBuffer buffer = new StringBuffer();

        int size = box.size();
        for (int i = 0; i < size; i++) {
            ResultCellElement2 resultCellBoxElement = (ResultCellElement2) box.get(i);

            if (prefix != null) buffer.append(prefix);

            buffer.append(
                    ColumnRow.valueOf(resultCellBoxElement.getColumn(),
                            resultCellBoxElement.getRow()));

            if (i != size - 1) buffer.append(',');
        }
        return buffer.toString();
    }

    private List collectBoxesFromSheet(int sheetIndex, ColumnRowRange range) {
        List BoxElements;

        // The target sheet's own ExTool is preferred; the block grid is scanned only when that
        // sheet has none.
        ExTool ex = (((ReportContext2) context.getSheetSequenceExecutor().getExecutor(sheetIndex))).getEx_tool();

        if (ex != null) {
            BoxElements = ex.exBoxes(range);

        } else {
            BoxElements = new ArrayList();
            BoxElementBlock[][] be_beb_2D = (((ReportContext2) context.getSheetSequenceExecutor().getExecutor(sheetIndex))).getBe_beb_2D();
            if (be_beb_2D == null) {
                return BoxElements;
            } else {
                // Index 0 is the first column, 1 the first row, 2 the column count and 3 the row
                // count. Integer.MAX_VALUE at index 0 means no bounds, which leaves the list
                // empty. For example, {1,2,3,4} covers rows 2 to 5 and columns 1 to 3.
                int[] range4c = RangeUtils.rangeToBounds(range);
                if (range4c[0] != Integer.MAX_VALUE) {
                    int max_row = range4c[1] + range4c[3];
                    int max_col = range4c[0] + range4c[2];

                    // Both loops stop at whichever comes first, the end of the range or the end of
                    // the grid, so a range past the grid is clipped instead of overrunning.
                    for (int row_index = range4c[1], row_len = be_beb_2D.length; row_index < row_len; row_index++) {
                        if (row_index >= max_row) break;
                        for (int col_index = range4c[0], col_lend = be_beb_2D[row_index].length; col_index < col_lend; col_index++) {
                            if (col_index >= max_col) break;
                            BoxElementBlock boxElementBlock = be_beb_2D[row_index][col_index];
                            if (boxElementBlock != null) {
                                List<CellBoxElement> cbl = boxElementBlock.getBoxElements();
                                if (cbl == null) continue;

                                int cbl_len = cbl.size();
                                for (int i = 0; i < cbl_len; i++) {
                                    // Null entries are skipped here, but repeats are not removed
                                    // as they are in exBoxes.
                                    List<ResultCellElement2> resultCellBoxElementList = cbl.get(i).resultBoxCE;
                                    if (resultCellBoxElementList == null) continue;

                                    int rcbl_len = resultCellBoxElementList.size();
                                    for (int j = 0; j < rcbl_len; j++) {
                                        if (resultCellBoxElementList.get(j) == null) continue;
                                        BoxElements.add(resultCellBoxElementList.get(j));
                                    }
                                }
                            }

                        }
                    }

                }
            }
        }
        return BoxElements;
    }

    /**
     * Does nothing when the locator has no current cell. sheetNumber -1 means the referenced boxes
     * sit on the current sheet, so the current executor index is used, or 0 without a sequence
     * executor. Any other value selects that sheet's relation map for the reverse entries.
     */
    private void recordRelations(CalculatorProvider cal, List box, int sheetNumber) {
        ColumnRow cr = cal.getLocator().getCurrent();
        if (cr != null) {
            FormulaRelation relations = (FormulaRelation) context.getWrite_relation_map().get(cr.toLongValue());
            if (relations == null) {
                relations = new FormulaRelation();
                context.getWrite_relation_map().put(cr.toLongValue(), relations);
            }

            int currentNumber = context.getSheetSequenceExecutor() == null ? 0 : context.getSheetSequenceExecutor().getCurrentExecutorIndex(context);
            LongMap targetMap;
            if (sheetNumber == -1) {
                targetMap = context.getWrite_relation_map();
                sheetNumber = currentNumber;
            } else {
                targetMap = (((ReportContext2) context.getSheetSequenceExecutor().getExecutor(sheetNumber))).getWrite_relation_map();
            }

            // Forward link: the current formula cell's relation records every referenced box
            // together with its sheet number.
            relations.addReferences(box, sheetNumber);

            //逆向构建
            ResultCellElement2 box_cbe = (ResultCellElement2) context.getBoxCase().getBox(cr.getRow(), cr.getColumn());
            // Reverse link, keyed by each referenced cell's long ColumnRow value in the target
            // map. For example, if C1 references A1 and A2, C1's relation lists both, and A1 and
            // A2 each list C1's box as a dependent.
            for (int i = 0, size = box.size(); i < size; i++) {
                CellElement resultCellBoxElement = (CellElement) box.get(i);

                long key = ColumnRow.toLongValue(resultCellBoxElement.getColumn(), resultCellBoxElement.getRow());

                FormulaRelation r = (FormulaRelation) targetMap.get(key);
                if (r == null) {
                    r = new FormulaRelation();
                    targetMap.put(key, r);
                }
                r.addDependent(box_cbe, currentNumber);
            }
        }
    }

    static {
        //校验fine assist的signature为native方法且签名有效
        verifyFineAssist();
        //验证finelicense有效性
        verifyLicense();
    }

    /**
     * Square-and-multiply modular exponentiation, the same as in BoxElementBlock.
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
     * Accepts only the two loaded license classes. The license signature's modPow result must then
     * match the time-derived value, or class initialization fails.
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
     * Requires the signature method to carry the native modifier and its modPow result to match a
     * ten-second time value, or class initialization fails.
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
