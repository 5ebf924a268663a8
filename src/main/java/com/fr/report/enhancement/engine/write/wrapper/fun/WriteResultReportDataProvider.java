/*
 * One sheet as the new fill-in front end sees it: its blocks, its background and its cells. Cells
 * are looked up by position, by widget name or by widget kind, and refresh rebuilds the sheet.
 */
package com.fr.report.enhancement.engine.write.wrapper.fun;

import com.fr.general.Background;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;

import java.util.List;
import java.util.Map;

/**
 * 新填报前端的一个sheet.
 */
public interface WriteResultReportDataProvider {

    Map<BlockType, WriteResultBlockDataProvider> getBlocks();

    WriteResultBlockDataProvider getBlock(BlockType type);

    Background getSheetBackground();

    WriteCellElementInfo getCeInfo(int column, int row);

    List<WriteCellElementInfo> getCEInfoByWidgetName(String widgetName);

    /**
     * 有可编辑控件的格子
     */
    List<WriteCellElementInfo> getEditorCEInfo();

    /**
     * 可以选中的格子(可编辑或带控件)
     */
    List<WriteCellElementInfo> getSelectableEditorCEInfo();

    /**
     * 按结果sheet的当前内容重建
     */
    void refresh();
}
