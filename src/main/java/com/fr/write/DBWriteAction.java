package com.fr.write;

import com.fr.script.Calculator;

/**
 * 在报表的每个控制点上执行的一次数据库写入动作.
 */
public interface DBWriteAction {

    /**
     * 在当前位置执行
     *
     * @param index      当前是第几次执行
     * @param calculator 算子, 位置已经更新到当前格子
     * @param tableIndex 组下标, 没有组时为-1
     * @throws Exception 执行异常
     */
    void run(int index, Calculator calculator, int tableIndex) throws Exception;

    /**
     * 是否动态执行(每个位置都要单独执行)
     *
     * @return 是则返回true
     */
    boolean isDynamic();
}
