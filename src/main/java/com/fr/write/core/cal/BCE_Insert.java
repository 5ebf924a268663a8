/*
 * Result cell for an inserted row. It is flagged as a new insert when built, and it resolves its
 * value formula from the template cell behind its box element.
 */
package com.fr.write.core.cal;

import com.fr.general.ComparatorUtils;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.core.cell.CellBoxElement;

/**
 * 扩展的结果
 */
public class BCE_Insert extends BCE_WRITE {
    private static final long serialVersionUID = 1L;

    public BCE_Insert(Object boxValue, CellBoxElement be) {
        super(boxValue, be);

        super.setNewInsert(true);
    }

    public BCE_Insert(Object boxValue) {
        this(boxValue, null);
    }

    // 插入单元格的值的公式
    public Object getBoxValueFormula() {
        // 得到结果源头处的单元格.
        TemplateCellElement tce_from = this.bc.getBe().get_ce_from();

        // With the default insert policy the cell keeps its own current value. Without a policy
        // attribute, or with any other policy, it returns the template cell's value.
        if (tce_from.getCellInsertPolicyAttr() != null && ComparatorUtils.equals(CellInsertPolicyAttr.INSERT_POLICY_DEFAULT, tce_from.getCellInsertPolicyAttr().getInsertPolicy())) {
            return this.getValue();
        }

        return tce_from.getValue();
    }
}
