/*
 * Fills in default up and left parent positions for the cells of a template element case, and
 * gates class loading on two static checks. calculateDefaultParent makes a row-by-row pass for up
 * parents and a column-by-column pass for left parents. Each pass keeps an array of the cell
 * currently offered as parent per column or per row, plus a backup copy used to roll back when a
 * choice would close a loop. A third pass spreads each assigned parent to default cells lying
 * between parent and child, consulting willLeadToDeathCircle before each assignment. The static
 * initializer runs verifyFineAssist and then checkLicenseSignature, and either can throw while the
 * class initializes.
 */
package com.fr.report.core;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ColumnRow;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SheetUtils {

    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private SheetUtils() {
    }

    static {
        // A RuntimeException thrown here surfaces as ExceptionInInitializerError, and later uses
        // of the class then fail with NoClassDefFoundError; the license check is reached only when
        // verifyFineAssist passes.
        verifyFineAssist();
        checkLicenseSignature();
    }

    /**
     * 从模板单元格树中获取上方父格
     */
    private static TemplateCellElement getUpParent(TemplateElementCase tec, TemplateCellElement tea) {
        // Returns null for a cell with no expand attribute, so chain walks can pass through cells
        // that were never given one.
        CellExpandAttr attr = tea.getCellExpandAttr();
        if (attr != null && attr.getUpParentColumnRow() != null) {
            return tec.getTemplateCellElement(tea.getCellExpandAttr().getUpParentColumnRow().column, tea.getCellExpandAttr().getUpParentColumnRow().row);
        }
        return null;
    }

    /**
     * 判断沿上父格关系向上查找时是否回到已经经过的单元格
     *
     * @return 是否闭环
     */
    private static boolean isUpCycle(TemplateElementCase tec, TemplateCellElement tea) {
        boolean isCycle = false;
        // count is the number of cells walked, starting with tea itself; while every step adds a
        // new set member, set.size() equals count.
        int count = 1;
        Set set = new HashSet();
        set.add(tea);
        TemplateCellElement upElement = getUpParent(tec, tea);
        while (upElement != null) {
            set.add(upElement);
            count++;
            // A revisit leaves the size unchanged: A1 -> A2 -> A1 gives count 3 but size 2. Any
            // repeat counts, even one that does not involve tea, so the walk always ends.
            if (set.size() != count) {
                //如果不相等，表示发生了闭环
                isCycle = true;
                break;
            }
            upElement = getUpParent(tec, upElement);

        }
        return isCycle;
    }

    /**
     * 从模板单元格树中获取左方父格
     */
    private static TemplateCellElement getLeftParent(TemplateElementCase tec, TemplateCellElement tea) {
        // Requires tea to carry an expand attribute; inside calculateDefaultParent the up pass has
        // already given one to every cell returned by getRow.
        if (tea.getCellExpandAttr().getLeftParentColumnRow() != null) {
            return tec.getTemplateCellElement(tea.getCellExpandAttr().getLeftParentColumnRow().column, tea.getCellExpandAttr().getLeftParentColumnRow().row);
        }
        return null;
    }

    /**
     * 判断沿左父格关系向左查找时是否回到已经经过的单元格
     *
     * @return 是否闭环
     */
    private static boolean isLeftCycle(TemplateElementCase tec, TemplateCellElement tea) {
        boolean isCycle = false;
        int count = 1;
        Set set = new HashSet();
        set.add(tea);
        // Same counting scheme as isUpCycle, following left-parent links instead.
        TemplateCellElement leftElement = getLeftParent(tec, tea);
        while (leftElement != null) {
            set.add(leftElement);
            count++;
            if (set.size() != count) {
                //如果不相等，表示发生了碰撞
                isCycle = true;
                break;
            }
            leftElement = getLeftParent(tec, leftElement);
        }
        return isCycle;
    }

    /**
     * Mutates the expand attributes of tec's cells in place, and a null tec is ignored. Direction
     * 1 cells become default up parents for the cells below them, and direction 0 cells become
     * default left parents for the cells to their right.
     */
    public static void calculateDefaultParent(TemplateElementCase tec) {
        //calculate default up parent
        if (tec == null) {
            return;
        }

        // The arrays are indexed by column and row number, so every cell's column + columnSpan and
        // row + rowSpan must stay within these counts.
        int w = tec.getColumnCount();
        int h = tec.getRowCount();

        //数组用来保存每一列当前作为上父格的单元格
        CellElement[] owner = new CellElement[w];
        // owner[c] is the cell currently offered as up parent for column c; ownerBack holds what
        // owner held for those columns before the latest cell changed them.
        CellElement[] ownerBack = new CellElement[w];  //用于备份owner，当前面的owner是父格且是闭环时，通过ownerBack来还原

        //从左到右，从上往下遍历整个模板中的格子
        for (int i = 0; i < h; i++) {
            Iterator rowIt = tec.getRow(i);
            while (rowIt.hasNext()) {
                TemplateCellElement tea = (TemplateCellElement) rowIt.next();
                if (tea == null) {
                    continue;
                }
                CellExpandAttr attr = tea.getCellExpandAttr();
                if (attr == null) {
                    // Direction 2 matches neither the horizontal (1) nor the vertical (0) branch
                    // below, so a cell given this attribute is never offered as a default parent.
                    attr = new CellExpandAttr();
                    attr.setDirection((byte) 2);
                    tea.setCellExpandAttr(attr);
                }

                if (attr.isUpParentDefault()) {
                    CellElement parent = null;
                    int currColumn = tea.getColumn();
                    int columnSpan = tea.getColumnSpan();
                    // Takes the first spanned column whose owner is set and is not tea; if the
                    // scan ends on an empty column or on tea, parent stays null. E.g. a cell at
                    // column 2 spanning 3, with owner[2]=null and owner[3]=X, picks X.
                    for (int col = 0; col < columnSpan; col++) {
                        parent = owner[col + currColumn];
                        if (parent == null || parent == tea) {
                            continue;
                        }
                        break;
                    }
                    attr.setUpParentColumnRow(parent == null || parent == tea ? null : ColumnRow.valueOf(parent.getColumn(), parent.getRow()));

                    //判断是否发生闭环
                    if (isUpCycle(tec, tea)) {
                        //当前单元格不决定上父格
                        attr.setUpParentColumnRow(null);
                        //回滚
                        System.arraycopy(ownerBack, 0, owner, 0, w);
                        // The whole owner array has been restored from ownerBack, undoing
                        // ownership taken in every column since the last backup. The parent is
                        // then re-picked from the backup with the same first-match rule, and the
                        // later isUpCycle calls see this re-picked parent.
                        CellElement parentColumn = null;
                        int currentColumn = tea.getColumn();
                        int currentColumnSpan = tea.getColumnSpan();
                        for (int col = 0; col < currentColumnSpan; col++) {
                            parentColumn = ownerBack[col + currentColumn];
                            if (parentColumn == null || parentColumn == tea) {
                                continue;
                            }
                            break;
                        }
                        attr.setUpParentColumnRow(parentColumn == null || parentColumn == tea ? null : ColumnRow.valueOf(parentColumn.getColumn(), parentColumn.getRow()));
                    }
                }
                //当前当前单元格闭环的话，父格就不备份了，直接用上一个父格
                if (!isUpCycle(tec, tea)) {
                    int wSpan = tea.getColumnSpan();
                    for (int col = 0; col < wSpan; col++) {
                        ownerBack[col + tea.getColumn()] = owner[col + tea.getColumn()];
                    }
                }

                // A horizontally expanding cell claims all its columns, unless its own up chain
                // loops, and becomes the default up parent of later cells beneath it.
                if (attr.getDirection() == 1) {  //横向扩展
                    int currColumn = tea.getColumn();
                    int columnSpan = tea.getColumnSpan();
                    for (int col = 0; col < columnSpan; col++) {
                        if (!isUpCycle(tec,tea)) {
                            owner[col + currColumn] = tea;
                        }
                    }
                } else { //纵向扩展或者不扩展
                    // A vertical or non-expanding cell leaves ownership untouched when its up
                    // parent is default or set. Only a non-default cell with no up parent empties
                    // its columns, so cells below it inherit nothing from above.
                    if (attr.isUpParentDefault() || attr.getUpParentColumnRow() != null) {
                        continue;
                    }
                    int currColumn = tea.getColumn();
                    int columnSpan = tea.getColumnSpan();
                    for (int col = 0; col < columnSpan; col++) {
                        owner[col + currColumn] = null;
                    }
                }
            }
        }

        //calculate default left parent
        CellElement[] left = new CellElement[h];
        // Row-indexed mirror of owner and ownerBack: left[r] is the cell currently offered as left
        // parent for row r.
        CellElement[] leftBack = new CellElement[h];  //用于备份left数组，当前面的left数组是父格且是闭环时，通过leftBack数组来还原

        // Columns are scanned left to right. The up logic is repeated here with rows in place of
        // columns, and with direction 0 (vertical) as the expanding case.
        for (int i = 0; i < w; i++) {
            Iterator colIt = tec.getColumn(i);
            while (colIt.hasNext()) {
                TemplateCellElement tea = (TemplateCellElement) colIt.next();
                if (tea == null) {
                    continue;
                }
                CellExpandAttr attr = tea.getCellExpandAttr();
                if (attr == null) {
                    attr = new CellExpandAttr();
                    attr.setDirection((byte) 2);
                    tea.setCellExpandAttr(attr);
                }

                if (attr.isLeftParentDefault()) {
                    CellElement parent = null;
                    int currRow = tea.getRow();
                    int rowSpan = tea.getRowSpan();
                    for (int row = 0; row < rowSpan; row++) {
                        parent = left[row + currRow];
                        if (parent == null || parent == tea) {
                            continue;
                        }
                        break;
                    }

                    attr.setLeftParentColumnRow(parent == null || parent == tea ? null : ColumnRow.valueOf(parent.getColumn(), parent.getRow()));

                    //判断是否发生闭环
                    if (isLeftCycle(tec, tea)) {
                        //当前单元格不决定左父格
                        attr.setLeftParentColumnRow(null);
                        //回滚
                        System.arraycopy(leftBack, 0, left, 0, h);
                        CellElement parentColumn = null;
                        int currentRow = tea.getRow();
                        int currentRowSpan = tea.getRowSpan();
                        for (int row = 0; row < currentRowSpan; row++) {
                            parentColumn = leftBack[row + currentRow];
                            if (parentColumn == null || parentColumn == tea) {
                                continue;
                            }
                            break;
                        }
                        attr.setLeftParentColumnRow(parentColumn == null || parentColumn == tea ? null : ColumnRow.valueOf(parentColumn.getColumn(), parentColumn.getRow()));
                    }
                }

                //当前当前单元格闭环的话，父格就不备份了，直接用上一个父格
                if (!isLeftCycle(tec, tea)) {
                    int hSpan = tea.getRowSpan();
                    for (int row = 0; row < hSpan; row++) {
                        leftBack[row + tea.getRow()] = left[row + tea.getRow()];
                    }
                }

                // A vertically expanding cell claims its rows as default left parent for later
                // cells to its right.
                if (attr.getDirection() == 0) {  //纵向扩展
                    int currRow = tea.getRow();
                    int rowSpan = tea.getRowSpan();
                    for (int row = 0; row < rowSpan; row++) {
                        if (!isLeftCycle(tec,tea)) {
                            left[row + currRow] = tea;
                        }
                    }
                } else { //横向扩展或者不扩展
                    if (attr.isLeftParentDefault() || attr.getLeftParentColumnRow() != null) {
                        continue;
                    }

                    int currRow = tea.getRow();
                    int rowSpan = tea.getRowSpan();
                    for (int row = 0; row < rowSpan; row++) {
                        left[row + currRow] = null;
                    }
                }
            }
        }

        // Third pass: each parent set so far is also given to default, still-empty cells lying
        // between parent and child. A position whose getCellElement is null is skipped.
        Iterator iterator = tec.cellIterator();
        while (iterator.hasNext()) {
            TemplateCellElement tea = (TemplateCellElement) iterator.next();
            if (tea == null) {
                continue;
            }
            CellExpandAttr attr = tea.getCellExpandAttr();
            ColumnRow leftPos = attr.getLeftParentColumnRow();
            if (leftPos != null) {
                CellElement leftParent = tec.getCellElement(leftPos.column, leftPos.row);
                if (leftParent != null) {
                    setAreaDefaultLeftParent(tec, leftParent, tea);
                }
            }
            ColumnRow upPos = attr.getUpParentColumnRow();
            if (upPos != null) {
                CellElement upParent = tec.getCellElement(upPos.column, upPos.row);
                if (upParent != null) {
                    setAreaDefaultUpParent(tec, upParent, tea);
                }
            }
        }
    }

    /**
     * Compares the row ranges of parent and child to choose which rows inherit the parent. With
     * the same bottom row and the parent starting lower, rows from tea's top to just above the
     * parent are used. With the parent wholly above, rows after its bottom through tea's top are
     * used. With tea wholly above, rows from tea's bottom to just above the parent are used. Other
     * overlaps change nothing. E.g. a parent in rows 2..2 and tea at row 5 give rows 3..5.
     */
    private static void setAreaDefaultLeftParent(TemplateElementCase tec, CellElement leftParent, CellElement tea) {
        int leftParentTop = leftParent.getRow();
        int leftParentBottom = leftParent.getRow() + leftParent.getRowSpan() - 1;
        int leftParentColumn = leftParent.getColumn();
        int teaTop = tea.getRow();
        int teaBottom = tea.getRow() + tea.getRowSpan() - 1;

        if (leftParentBottom == teaBottom) {
            if (leftParentTop <= teaTop) {
                return;
            }
            setDefaultLeftParent(ColumnRow.valueOf(leftParentColumn, leftParentTop), tec, teaTop, leftParentTop - 1);
            return;
        } else if (leftParentBottom < teaTop) {
            setDefaultLeftParent(ColumnRow.valueOf(leftParentColumn, leftParentTop), tec, leftParentBottom + 1, teaTop);
            return;
        } else if (teaBottom < leftParentTop) {
            setDefaultLeftParent(ColumnRow.valueOf(leftParentColumn, leftParentTop), tec, teaBottom, leftParentTop - 1);
            return;
        }
    }

    /**
     * Same range logic as setAreaDefaultLeftParent, applied to columns; e.g. a parent spanning
     * columns 0..1 and tea at column 4 give columns 2..4.
     */
    private static void setAreaDefaultUpParent(TemplateElementCase tec, CellElement upParent, CellElement tea) {
        int upParentTop = upParent.getRow();
        int upParentColumn = upParent.getColumn();
        int upParentLeft = upParent.getColumn();
        int upParentRight = upParent.getColumn() + upParent.getColumnSpan() - 1;
        int teaLeft = tea.getColumn();
        int teaRight = tea.getColumn() + tea.getColumnSpan() - 1;

        if (upParentRight == teaRight) {
            if (upParentLeft <= teaLeft) {
                return;
            }
            setDefaultUpParent(ColumnRow.valueOf(upParentColumn, upParentTop), tec, teaLeft, upParentLeft - 1);
            return;
        } else if (upParentRight < teaLeft) {
            setDefaultUpParent(ColumnRow.valueOf(upParentColumn, upParentTop), tec, upParentRight + 1, teaLeft);
            return;
        } else if (teaRight < upParentLeft) {
            setDefaultUpParent(ColumnRow.valueOf(upParentColumn, upParentTop), tec, teaRight, upParentLeft - 1);
            return;
        }
    }

    /**
     * item is the parent's column and top row. Every cell of tec is scanned but filtered by its
     * top row only, so a cell starting above top is skipped even if it spans into the range. Cells
     * holding a DSColumn keep their setting. Other cells receive item only when their left parent
     * is default and still unset, and when no loop is found from item back to them.
     */
    private static void setDefaultLeftParent(ColumnRow item, TemplateElementCase tec, int top, int bottom) {
        Iterator iterator = tec.cellIterator();
        while (iterator.hasNext()) {
            TemplateCellElement tea = (TemplateCellElement) iterator.next();
            int row = tea.getRow();
            if (row < top || row > bottom) {
                continue;
            }
            if (tea.getValue() instanceof DSColumn) {
                continue;
            }
            CellExpandAttr attr = tea.getCellExpandAttr();
            if (attr.isLeftParentDefault() && attr.getLeftParentColumnRow() == null) {
                // A fresh set per candidate, since willLeadToDeathCircle adds to the set it is
                // given.
                if (willLeadToDeathCircle(tec, item, ColumnRow.valueOf(tea.getColumn(), tea.getRow()), new HashSet())) {
                    continue;
                }
                attr.setLeftParentColumnRow(item);
            }
        }
    }

    /**
     * Column-wise twin of setDefaultLeftParent, filtering each cell by its left column.
     */
    private static void setDefaultUpParent(ColumnRow item, TemplateElementCase tec, int left, int right) {
        Iterator iterator = tec.cellIterator();
        while (iterator.hasNext()) {
            TemplateCellElement tea = (TemplateCellElement) iterator.next();
            int column = tea.getColumn();
            if (column < left || column > right) {
                continue;
            }
            if (tea.getValue() instanceof DSColumn) {
                continue;
            }
            CellExpandAttr attr = tea.getCellExpandAttr();
            if (attr.isUpParentDefault() && attr.getUpParentColumnRow() == null) {
                if (willLeadToDeathCircle(tec, item, ColumnRow.valueOf(tea.getColumn(), tea.getRow()), new HashSet())) {
                    continue;
                }
                attr.setUpParentColumnRow(item);
            }
        }
    }

    /**
     * Follows the left and up parents starting from parent. It reports a loop when a position
     * repeats on the path in visited, or when child is found as a direct parent. Each branch keeps
     * its own path, so two chains meeting at one cell are no loop. The result is true when either
     * branch reports one. A missing cell, missing attribute or null position stops a branch
     * with false.
     */
    private static boolean willLeadToDeathCircle(TemplateElementCase tec, ColumnRow parent, ColumnRow child, Set visited) {
        if (parent == null || child == null) {
            return false;
        }
        TemplateCellElement parentCell = tec.getTemplateCellElement(parent.column, parent.row);
        if (parentCell == null) {
            return false;
        }
        if (parentCell.getCellExpandAttr() == null) {
            return false;
        }
        CellExpandAttr attr = parentCell.getCellExpandAttr();
        ColumnRow leftParent = attr.getLeftParentColumnRow();
        ColumnRow upParent = attr.getUpParentColumnRow();

        if (visited.contains(leftParent) || visited.contains(upParent)) {
            return true;
        }

        if (child.equals(attr.getLeftParentColumnRow()) || child.equals(attr.getUpParentColumnRow())) {
            return true;
        }

        // The copy is taken before leftParent is added, so the up branch never sees left-branch
        // positions, while the left branch keeps adding to the set it was handed.
        Set upVisited = new HashSet(visited);
        if (leftParent != null) {
            visited.add(leftParent);
        }
        if (upParent != null) {
            upVisited.add(upParent);
        }
        return willLeadToDeathCircle(tec, attr.getLeftParentColumnRow(), child, visited) || willLeadToDeathCircle(tec, attr.getUpParentColumnRow(), child, upVisited);
    }

    /**
     * Computes base^exponent mod modulus by recursive squaring: even exponents square the base and
     * halve, and odd ones peel off one factor. E.g. (3, 5, 7): 3 * f(3,4) = 3 * f(2,2) = 3 *
     * f(4,1) = 12, giving 5, which is 243 mod 7. x*x stays within long only while modulus is below
     * about 3.04e9, which holds for the moduli used here. A negative base keeps the sign of Java's
     * %.
     */
    private static long modularPow(long base, long exponent, long modulus) {
        long x = base;
        x = x % modulus;
        if (exponent == 0) {
            return 1;
        }
        if (exponent == 1) {
            return x;
        }
        if (exponent % 2 == 0) {
            return modularPow(x * x % modulus, exponent / 2, modulus) % modulus;
        }
        if (exponent % 2 == 1) {
            return (x * modularPow(x, exponent - 1, modulus)) % modulus;
        }
        // Reached only for a negative odd exponent, where Java's % yields -1.
        return 0;
    }

    /**
     * Requires FRCoreContext.getLicense() to return a license whose class is exactly FineLicense
     * or TrailLicense as loaded by FineAssist's class loader. Subclasses fail this identity check,
     * and so do same-named classes from other loaders. A name that cannot be loaded leaves its
     * slot null, which never matches.
     */
    private static void checkLicenseSignature() {
        License license = FRCoreContext.getLicense();
        Class<?> LicenseClz = null;
        Class<?> TrailLicClz = null;
        try {
            LicenseClz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            TrailLicClz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }
        if (license.getClass() != LicenseClz && license.getClass() != TrailLicClz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        // The signature, raised to the fixed exponent mod the fixed modulus, must equal the
        // current Unix time in seconds mod 20000000, so the outcome depends on the second in which
        // the class initializes.
        long sign = license.signature();
        long res = modularPow(sign, 4922443L, 27578387L);
        if (System.currentTimeMillis() / 1000 % 20000000 != res) {
            throw new RuntimeException("Illegal license class signature:{code=" + res + ",signature=" + sign + "}.");
        }
    }

    /**
     * Passes only when FineAssist declares a signature method with the native modifier (0x100 is
     * java.lang.reflect.Modifier.NATIVE). Its value, run through modularPow, must also equal the
     * current time in 10-second units mod 10000. A missing method is rethrown as a
     * RuntimeException.
     */
    private static void verifyFineAssist() {
        boolean b = false;
        try {
            Method m = FineAssist.class.getDeclaredMethod("signature");
            int modifier = m.getModifiers();
            b = (modifier & 0x00000100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long c = System.currentTimeMillis() / 10000L % 10000L;
        long signature = FineAssist.signature();
        long s = modularPow(signature, 17690435L, 26693207L);
        if (!b || c != s) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + s + ",sign=" + signature + "}.");
        }
    }
}
