/*
 * Sub-interface of CellElement adding no methods; FormCellElement and WriteCellElement build on
 * it.
 */
package com.fr.report.cell;
import com.fr.general.data.TableDataColumn;
import java.util.Iterator;
import com.fr.report.cell.cellattr.CellExpandAttr;

import com.fr.report.cell.cellattr.CellGUIAttr;

public interface ResultCellElement extends CellElement {

}
