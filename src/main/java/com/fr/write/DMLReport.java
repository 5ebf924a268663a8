/*
 * Contract for a report that drives database submission cell by cell. It moves a calculator to
 * each expanded position of the given cells and runs a write action there, and it deals with
 * column type mismatches.
 */
package com.fr.write;

import com.fr.data.core.db.exception.ColumnMismatchException;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorKey;

import java.sql.SQLException;

/**
 * 可以按格子驱动数据库提交的报表.
 */
public interface DMLReport {

    /**
     * Calculator attribute key created from the name $$DMLReport.
     */
    CalculatorKey KEY = CalculatorKey.createKey("$$DMLReport");

    /**
     * 对相关格子扩展出的每个位置, 把算子定位到该位置并执行动作
     *
     * @return 执行的次数, 没有执行时返回0
     */
    int setCurrentColumnRow(ColumnRow[] crs, ColumnRow ccr, Calculator calculator, DBWriteAction action, int tableIndex) throws Exception;

    /**
     * 处理字段类型不匹配
     */
    void resolveColumnMismatchException(Calculator c, ColumnMismatchException e) throws SQLException;
}
