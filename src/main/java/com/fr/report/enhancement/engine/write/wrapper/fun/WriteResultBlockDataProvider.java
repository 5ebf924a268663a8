/*
 * One block of a sheet, named by its type and sized by a pixel rectangle.
 */
package com.fr.report.enhancement.engine.write.wrapper.fun;

import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;

/**
 * sheet中的一块.
 */
public interface WriteResultBlockDataProvider {

    BlockType getType();

    /**
     * 块的内容大小
     */
    WriteDimension getDimension();
}
