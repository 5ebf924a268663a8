/*
 * One cell as the new fill-in front end sees it: position, block, pixel box, border, widget and
 * value info, plus tracking of changes.
 */
package com.fr.report.enhancement.engine.write.wrapper.fun;

import com.fr.form.ui.Widget;
import com.fr.report.cell.CellElement;
import com.fr.report.enhancement.engine.write.wrapper.WriteCEValueInfo;
import com.fr.report.enhancement.engine.write.wrapper.border.WriteBorder;
import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * 新填报前端的一个格子.
 */
public interface WriteCellElementInfo {

    /**
     * 格子在sheet中的唯一编号
     */
    long getCeId();

    CellElement getCE();

    int getColumn();

    int getRow();

    BlockType getBlockType();

    WriteDimension getDimension();

    WriteBorder getBorder();

    Widget getWidget();

    WriteCEValueInfo getValueInfo(Calculator calculator, Repository repository);

    /**
     * 值是否被改过
     */
    boolean updated();

    /**
     * In WriteResultBookWrapper, updated raises this flag when it finds a change, and the flag
     * stays raised until resetForceReloadState clears it.
     */
    boolean needForceReload();

    void resetForceReloadState();
}
