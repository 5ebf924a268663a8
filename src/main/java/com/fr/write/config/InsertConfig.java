/*
 * Inserts submitted rows into the configured table using one parameterised INSERT per connection.
 * A column is left out when its value is an empty formula or when a properties entry names it for
 * this table. fillDMLPreparedStatement skips the same columns, so placeholder positions line up
 * with the column list. dmlSubmitBatch sends rows as JDBC batches, or, when the driver lacks batch
 * support, runs one executeUpdate per row. Both paths take the statement from pstmtMap and close
 * it when they finish.
 */
package com.fr.write.config;

import com.fr.cache.list.IntList;
import com.fr.data.ColumnValuesEntry;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.general.ComparatorUtils;
import com.fr.general.PropertiesUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StableUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 插入配置
 */
public class InsertConfig extends BatchDMLConfig {
	private static final long serialVersionUID = -9137108659790174544L;
	/**
	 * One cached INSERT per connection; getInsertedPreparedStatement creates it on first use and
	 * closeStatement removes it.
	 */
	private Map<Connection,PreparedStatement> pstmtMap = new HashMap<Connection,PreparedStatement>(); 
    /**
     * 是否忽略更新。
     * @param cal        计算器
     * @return 是否忽略更新
     */
    protected boolean isIgnoreUpdate(Calculator cal) {
    	return false;
    }

    /**
     * 提交保存记录。
     * @param conn     连接器
     * @param cal      计算器
     * @param data     多个待保存记录组成的01形式数据
     * @throws java.sql.SQLException 异常
     */
    protected void dmlSubmitBatch(Connection conn, Calculator cal,  List<ColumnValuesEntry> data) throws SQLException {
        if (data == null || data.size() == 0) {
            return;
        }
        if(!conn.getMetaData().supportsBatchUpdates()) {
        	FineLoggerFactory.getLogger().debug("[InsertConfig] driver " + conn.getMetaData().getDriverName() + " do not support batch update, using fallback");
            dmlSubmitNonBatchNew(conn, cal, data);//兼容一些不支持批量更新的JDBC驱动来实现写数据源
            return;
        }
        PreparedStatement stmt = getInsertedPreparedStatement(conn);
        try {
        	// Collects each row's update count in row order, for the debug log only.
        	int[] results = new int[data.size()];
            for (int i = 0, size = data.size(); i < size; i++) {
                fillPreparedStatement(stmt, conn, cal, data.get(i));
                stmt.addBatch();
                // The batch is flushed every 65536 rows, and tmp is copied so that it ends at row
                // i. E.g. at i = 65535 the 65536 counts land in positions 0 to 65535.
                if (((i + 1) & 0xffff) == 0) {
                	int [] tmp = stmt.executeBatch();
                	System.arraycopy(tmp, 0, results, i + 1 - tmp.length, tmp.length);
                    stmt.clearBatch(); 
                }
            }
            int [] tmp = stmt.executeBatch();
            // The last partial batch fills the tail. E.g. with 70000 rows, 4464 counts are copied
            // starting at 70000 - 4464 = 65536.
            System.arraycopy(tmp, 0, results, data.size() - tmp.length, tmp.length);
            stmt.clearBatch(); 
            FineLoggerFactory.getLogger().debug("[InsertConfig] insert result " + Arrays.toString(results));
        
        } finally {
            stmt.clearBatch();
            // Drops the cached statement, so the next submit on this connection prepares a fresh
            // one.
            closeStatement(conn);
        }
    }
    private void dmlSubmitNonBatchNew(Connection conn, Calculator cal, List<ColumnValuesEntry> data) throws SQLException {
        PreparedStatement stmt = getInsertedPreparedStatement(conn);
        try {   
        	int[] results = new int[data.size()]; 
            for (int i = 0, size = data.size(); i < size; i++) {
                fillPreparedStatement(stmt, conn, cal, data.get(i));
                results[i] = stmt.executeUpdate();
            }
            FineLoggerFactory.getLogger().debug("[InsertConfig] insert result " + Arrays.toString(results));
        } finally {
            closeStatement(conn);
        }
    }
    protected PreparedStatement getInsertedPreparedStatement(Connection conn) throws SQLException {
    	// Reuses the statement cached for this connection, and prepares and caches one only on
    	// first use.
    	PreparedStatement stmt = pstmtMap.get(conn);
    	if (stmt == null) {
    		stmt = createInsertedPreparedStatement(conn);
    		pstmtMap.put(conn, stmt);
    	}
    	return stmt;
    }
	/**
	 * 获得创建用的SQL语句，需要在创建前判断表格的合法性。
	 * @param conn       数据
	 * @return  PreparedStatement
	 * @throws java.sql.SQLException 异常
	 */
	public PreparedStatement createInsertedPreparedStatement(Connection conn) throws SQLException {
	    IntList validColumnIndexes = new IntList();//需要插入的列，插入时忽略被忽略的列
		List<String> columns = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
        Dialect dialect = getDialect(conn);
		// Columns keep their config order, with ignored ones left out, so the n-th placeholder
		// belongs to the n-th column that is not ignored.
		for (int i = 0, count = getColumnConfigCount(); i < count; i++) {
			if (!isIgnoreColumn(i)) {
			    columns.add(dialect.column2SQL(getColumnConfig(i).getColumnName()));
			    values.add("?");
			    validColumnIndexes.add(i);
			}
		}
		if (values.isEmpty()) {//如果有效列为空，那么返回空的PreparedStatement
			return null;
		}
        StringBuilder sb = new StringBuilder();
		// E.g. columns ID and NAME with none ignored give INSERT INTO <table> (ID,NAME) VALUES
		// (?,?), with the names rendered by the dialect's column2SQL.
		sb.append("INSERT INTO "+getTable().toStatementSQLString(dialect)+" ("+StableUtils.join(columns, ",")+") VALUES ("+StableUtils.join(values, ",")+")");
		String sql = sb.toString();
		FineLoggerFactory.getLogger().sql("SQL: " + sql);
		return conn.prepareStatement(sql);
	}

    private boolean isIgnoreColumn(int columnIndex) {
		// The same test decides both the SQL column list and the binding loop, so it must answer
		// the same way on each call or positions shift.
		return isIgnoreByEmptyFormula(columnIndex) || isIgnoreInConfig(getColumnName(columnIndex));
	}

	private boolean isIgnoreByEmptyFormula(int columnIndex) {
		if (isEmptyFormula(getColumnConfig(columnIndex).getColumnValue())) {
			return true;
		}
		return false;
	}

	private boolean isIgnoreInConfig(String col) {
		if (col == null) {
			return false;
		}

		// Looks up the key "<table name>.ignoreColumns" in the insertIgnoreColumn properties.
		Properties prop = PropertiesUtils.getProperties("insertIgnoreColumn");
		String str = null;
		try {
            // The table name's default-charset bytes are reread as ISO-8859-1 to build the key,
            // and a value that is found is converted back the opposite way.
            String key = new String(table.getName().getBytes(), "ISO8859-1") + ".ignoreColumns";
			str = prop.getProperty(key);
			if(str!=null){
		        str = new String(str.getBytes("ISO8859-1"));
		     }
		} catch (UnsupportedEncodingException e) {
			 // A failed encoding conversion means no column is ignored.
			 return false;
		}
		if (str == null) {
			return false;
		}

		// Entries are comma-separated, trimmed and matched case-insensitively. E.g. "ID,
		// created_at" ignores columns id and CREATED_AT.
		String[] ignoreCols = str.split(",");
		for (int i = 0; i < ignoreCols.length; i++) {
			if (ComparatorUtils.equals(
					Integer.valueOf(col.compareToIgnoreCase(ignoreCols[i].trim())),
					Integer.valueOf(0))) {
				return true;
			}
		}
		return false;
	}

	private boolean isEmptyFormula(Object value) {
	    if (!(value instanceof FormulaProvider)) {
	        return false;
	    }
	    // Only a formula whose pure content is empty counts; a value that is not a formula, null
	    // included, never does.
	    return ComparatorUtils.equals("", ((FormulaProvider)value).getPureContent());
    }

    /**
     * 提交保存改变的记录
     * @param stmt     PreparedStatement
     * @param conn     连接器
     * @param cal      计算器
     * @param columnValues  要填充的列的数据
     * @throws java.sql.SQLException 异常
     */
    protected void fillDMLPreparedStatement(PreparedStatement stmt, Connection conn, Calculator cal, ColumnValuesEntry columnValues) throws SQLException {
		Object[] cells = columnValues.getColumnValues();
		int j = 0;
		for (int i = 0; i < this.getColumnConfigCount(); i++) {
			if (isIgnoreColumn(i)) {
				continue;
			}

			// cells is indexed by config position i, while placeholders use j, the running count
			// of columns that are not ignored. E.g. if column 1 is ignored, column 2 binds to
			// placeholder 2.
			DBUtils.applyColumnTypeValue(getDialect(conn), conn, getTable(cal), getColumnName(i), getColumnDefValue(i), stmt , j + 1, getColumnType(getColumnName(i), conn), cells[i]);
			j++;
		}
    }
    /**
     * 关闭PreparedStatement,在提交完成后才允许关闭
     * @param conn       数据库
     * @throws java.sql.SQLException 异常
     */
     protected void closeStatement(Connection conn) throws SQLException {
    	// Removing the entry makes a later getInsertedPreparedStatement call prepare a new
    	// statement.
    	PreparedStatement stmt = pstmtMap.get(conn);
    	if (stmt != null) {
    		stmt.close();
    		pstmtMap.remove(conn);
    	}
     }
}
