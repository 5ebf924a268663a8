/*
 * Updates table rows by binding each entry's non-key column values into an UPDATE statement whose
 * where SQL is built from that entry's own values. updateBatchWithDetail groups entries by where
 * SQL and takes one prepared statement per connection and where SQL from pstmtMap. It runs each
 * group either as a JDBC batch or row by row, and writes each row's count back to the entry's slot
 * in the result array. At the end of every call it clears the statement cache for that connection.
 * The SET order in createPreparedStatement must match the order in which fillDMLPreparedStatement
 * binds values.
 */
package com.fr.write.config;

import com.fr.data.ColumnValuesEntry;
import com.fr.data.IndexColumnValuesEntry;
import com.fr.data.Where;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.base.key.check.isoracle.DialectCheckIsOracleKey;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UpdateConfig extends BatchDMLConfig {

	private static final long serialVersionUID = -7453996557991892324L;
	/**
	 * 按连接和where条件缓存的语句
	 */
	private Map<StatementCacheKey, PreparedStatement> pstmtMap = new HashMap<StatementCacheKey, PreparedStatement>(); 

	/**
	 *  忽略更新，如果数据配置为可忽略更新，对写回值设置为不改变时，
	 *  则磁盘文件中所有列值均未改变，此时不执行数据库操作。
  	 * （在未选择数据列时，默认为不可忽略更新）
	 * @param calculator
	 * @return 是否忽略更新
	 */
	@Override
	protected boolean isIgnoreUpdate(Calculator calculator) {
		// Both conditions are needed: without updateSelected the update is never skipped, even if
		// nothing changed.
		if (this.isUpdateSelected() && this.isAllNoChangedValue(calculator)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 取得填报列是否全部没有改变内容。即所有列都与保存的值一致
	 * @param calculator 计算器
	 * @return false表示填报列中只要有一个修改过，便返回false
	 */
	private boolean isAllNoChangedValue(Calculator calculator){
		// Without a calculator nothing can be checked, so the update is not ignored; an empty
		// column list returns true.
		if (calculator == null){
			return false;
		}
        List columnConfiglist = this.columnConfigList;
		for (int i = 0; i < columnConfiglist.size(); i++){
            ColumnConfig columnConfig = (ColumnConfig)columnConfiglist.get(i);
			if (columnConfig.isModified(calculator)){
				return false;
			}
		}
		return true;
	}
	
	@Override
	protected void dmlSubmitBatch(Connection conn, Calculator cal,
			List<ColumnValuesEntry> columnValuesEntrys) throws SQLException {
		// Null or empty input returns before the table is checked.
		if (columnValuesEntrys == null || columnValuesEntrys.size() == 0) {
			return;
		}
		batchSubmit(conn, cal, columnValuesEntrys);
	}
	
	private void batchSubmit(Connection conn, Calculator cal,
			List<ColumnValuesEntry> columnValuesEntrys) throws SQLException {

		if (this.table == null) {
			return;
		}

		List<ColumnValuesEntry> updatableEntries = new ArrayList<ColumnValuesEntry>();
		
		for (int i = 0, len = columnValuesEntrys.size(); i < len; i++) {
			ColumnValuesEntry columnEntry = columnValuesEntrys.get(i);
			Object[] columnValues = columnEntry.getColumnValues();
			// Only modified entries with a where condition can be updated.
			if(columnEntry.isModified() && generateWhereNew(conn, columnValues) != null){
				updatableEntries.add(columnEntry);
			}
		}
		
		if (updatableEntries.isEmpty()) {
			return;
		}

		// The per-row counts are not used on this path.
		updateBatchWithDetail(conn, cal, updatableEntries);
	}
	

	/**
	 * 批量更新, 返回一个int[] 便于判断每条数据是否更新成功
	 * 
	 * @param conn
	 * @param cal
	 * @param columnValuesEntrys
	 * @return 更新结果
	 * @throws SQLException
	 */
	public int[] updateBatchWithDetail(Connection conn, Calculator cal,
			List<ColumnValuesEntry> columnValuesEntrys) throws SQLException {
		if (columnValuesEntrys.size() == 0) {
			return new int[0];
		}
		
        // Each IndexColumnValuesEntry carries its slot in results through getIndex, which is how
        // counts reach the right position.
        Map<String, ArrayList<IndexColumnValuesEntry>> columnValuesEntryMapByWhere = this.generateColumnValuesEntryMapByWhere(conn, columnValuesEntrys);
        boolean supportsBatchUpdates = true;
        
		int[] results = new int[columnValuesEntrys.size()];
		// Slots never written keep -2, the value JDBC defines as Statement.SUCCESS_NO_INFO;
		// IntelliDMLConfig treats any count of zero or less as a missed update.
		Arrays.fill(results, -2);
		
		try {
		    //Oracle 或驱动不支持批量更新时逐条更新
            Dialect dailect = DialectFactory.generateDialect(conn);
            // Oracle connections, and drivers reporting no batch support, take the row-by-row
            // path.
            boolean isOracle = (Boolean) dailect.execute(DialectCheckIsOracleKey.KEY);
            if( !isOracle && conn.getMetaData().supportsBatchUpdates()) {
                supportsBatchUpdates =true;
            }else{
                supportsBatchUpdates =false;
                FineLoggerFactory.getLogger().debug("[UpdateConfig] driver " + conn.getMetaData().getDriverName() + " do not support batch update, using fallback");
            }
        	for (Map.Entry<String, ArrayList<IndexColumnValuesEntry>> entry : columnValuesEntryMapByWhere.entrySet()) {
        		if(supportsBatchUpdates){
        		    this.updateBatchEachWhere(conn, cal, entry.getKey(), entry.getValue(), results);
        		}else{
                    this.updateNonBatchEachWhere(conn, cal, entry.getKey(), entry.getValue(), results);
        		}
        	}
        	FineLoggerFactory.getLogger().debug("[UpdateConfig] update result "+ Arrays.toString(results));
		} finally {
			// Closing here empties the cache for this connection, so a statement is reused only
			// within one call.
			this.closeStatement(conn);
		}
		
		return results;
	}
	
	private void updateBatchEachWhere(Connection conn, Calculator cal,
			String whereSQL, ArrayList<IndexColumnValuesEntry> columnValuesEntryList, int[] results) throws SQLException {
		
	    PreparedStatement pstmt = this.getPreparedStatement(conn, cal, whereSQL);
		
	    try {
	    	    int[] batchResults = new int[columnValuesEntryList.size()];
				for (int i = 0, len = columnValuesEntryList.size(); i < len; i++) {
					fillPreparedStatement(pstmt, conn, cal, columnValuesEntryList.get(i).getEntry());
					pstmt.addBatch();
					//为了避免内存溢出,每 (1 << 16) 个批量预处理语句就执行一次
	                if ((i + 1 & (1 << 16) - 1) == 0) {
	                    int[] bias = pstmt.executeBatch();
	                    // Counts are placed so the last one lands at position i, the row just
	                    // queued.
	                    System.arraycopy(bias, 0, batchResults, i + 1 - bias.length, bias.length);
	                    pstmt.clearBatch();
	                } 
				}
				int[] bias = pstmt.executeBatch();
				System.arraycopy(bias, 0, batchResults, columnValuesEntryList.size() - bias.length, bias.length);
				pstmt.clearBatch();
				for(int i = 0, len = columnValuesEntryList.size(); i < len; i++) {
				    results[columnValuesEntryList.get(i).getIndex()] = batchResults[i];
				}
		} finally {
			// Clears queued rows even when a batch fails, since the statement stays cached until
			// closeStatement.
			pstmt.clearBatch();
		}
			
	}
	
    /**
     * Same result mapping as the batched path, with one executeUpdate per entry.
     */
    private void updateNonBatchEachWhere(Connection conn, Calculator cal,
            String whereSQL, ArrayList<IndexColumnValuesEntry> columnValuesEntryList, int[] results) throws SQLException {
        
        PreparedStatement pstmt = this.getPreparedStatement(conn, cal, whereSQL);
        
        int[] batchResults = new int[columnValuesEntryList.size()];
        for (int i = 0, len = columnValuesEntryList.size(); i < len; i++) {
            fillPreparedStatement(pstmt, conn, cal, columnValuesEntryList.get(i).getEntry());
            batchResults[i] = pstmt.executeUpdate();
        }
        for(int i = 0, len = columnValuesEntryList.size(); i < len; i++) {
            results[columnValuesEntryList.get(i).getIndex()] = batchResults[i];
        }
        
    }
	
	@Override
	protected void fillDMLPreparedStatement(PreparedStatement pstmt,
			Connection conn, Calculator cal,
			ColumnValuesEntry columnValuesEntry) throws SQLException {
		
	    Object[] columnValues = columnValuesEntry.getColumnValues();
		Where where = this.generateWhereNew(conn, columnValues);
		where.toStatementSQLString(this.getDialect(conn));
		
		Dialect dialect = this.getDialect(conn);
		// seriNum counts the bound non-key columns, so SET parameters take indexes 1 to n and
		// where parameters start at n + 1. Key columns are skipped here exactly as
		// createPreparedStatement skips them.
		int seriNum = 0;
		
		for (int i = 0, len = this.getColumnConfigCount(); i < len; i++) {
			ColumnConfig columnConfig = this.getColumnConfig(i);
			if(columnConfig.isKey()) {
				continue;
			}
			DBUtils.applyColumnTypeValue(dialect, conn, this.getTable(),
					columnConfig.getColumnName(),
					columnConfig.getColumnValue(),
					pstmt,
					seriNum + 1,
					this.getColumnType(columnConfig.getColumnName(), conn),
					columnValues[i]);
			seriNum++;
		}
		if(where != null) {
			where.applyColumnTypeValue(dialect, conn, this.getTable(), pstmt,
					seriNum + 1);
		}
	}
	
	private PreparedStatement createPreparedStatement(Connection conn, Calculator cal,
			String whereSQL) throws SQLException {
		
		int len = this.getColumnConfigCount();
		
		Dialect dialect = this.getDialect(conn);
		
		List<String> sqlfields = new ArrayList<String>();
		// 所有更改的列, 顺序要和填充 PreparedStatement input 的顺序一致
		for(int i = 0; i < len; i++) {
			if(this.getColumnConfig(i).isKey()) {
				continue;
			}
			// Example: columns id (key), name and age give "UPDATE <table> SET name=?,age=? "
			// followed by whereSQL.
			sqlfields.add(dialect.column2SQL(this.getColumnName(i)) + "=?");
		}
		String table = this.getTable(cal).toStatementSQLString(dialect);
		
		String str = "";
		StringBuffer sbf = new StringBuffer();
		// The leading and trailing spaces separate SET from the field list and the field list from
		// the where SQL.
		sbf.append(' ');
		for(int i = 0, lenf = sqlfields.size(); i < lenf; i++){
			String field = sqlfields.get(i);
			sbf.append(field);
			if(i < lenf - 1){
				sbf.append(',');
			}
		}
		sbf.append(' ');
		str = sbf.toString();
		
		final String sql = "UPDATE " + table + " SET" + str + whereSQL;
		FineLoggerFactory.getLogger().sql("SQL: " + sql);
		
		return conn.prepareStatement(sql);
	}

    private PreparedStatement getPreparedStatement(Connection conn, Calculator cal,
            String whereSQL) throws SQLException {

        StatementCacheKey statementCacheKey = new StatementCacheKey(conn, whereSQL);

        // A miss creates and caches the statement, and a hit reuses it, so all rows of one where
        // group share a statement.
        PreparedStatement preparedStatement = pstmtMap.get(statementCacheKey);
        if(preparedStatement == null){
            preparedStatement = createPreparedStatement(conn, cal, whereSQL);
            pstmtMap.put(statementCacheKey, preparedStatement);
        }
        
        return preparedStatement;
    }

	@Override
	protected void closeStatement(Connection conn) throws SQLException {
        for (Iterator iter = pstmtMap.keySet().iterator(); iter.hasNext();) {
            StatementCacheKey statementCacheKey = (StatementCacheKey) iter.next();
            // Connections are compared by identity, and iter.remove keeps the map consistent while
            // iterating.
            if(statementCacheKey.conn == conn){
                DBUtils.closeStatement(pstmtMap.get(statementCacheKey));
                iter.remove();
            }
        }
    }

    /**
     * Inner class whose hash and equality cover the enclosing UpdateConfig instance as well as the
     * connection and where SQL.
     */
    private class StatementCacheKey {
		private Connection conn;
		private String whereString;
		
        public StatementCacheKey(Connection conn, String whereString) {
            super();
            this.conn = conn;
            this.whereString = whereString;
        }
        
	    @Override
	    public int hashCode() {
	        final int prime = 31;
	        int result = 1;
	        result = prime * result + getOuterType().hashCode();
	        result = prime * result + ((conn == null) ? 0 : conn.hashCode());
	        result = prime * result + ((whereString == null) ? 0 : whereString.hashCode());
	        return result;
	    }
	    
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final StatementCacheKey other = (StatementCacheKey) obj;
            if (!ComparatorUtils.equals(getOuterType(), other.getOuterType()))
                return false;
            if (conn == null) {
                if (other.conn != null)
                    return false;
            } else if (!ComparatorUtils.equals(conn, other.conn))
                return false;
            if (whereString == null) {
                if (other.whereString != null)
                    return false;
            } else if (!ComparatorUtils.equals(whereString, other.whereString))
                return false;
            return true;
        }
        
        public Connection getConn() {
            return conn;
        }

        public void setConn(Connection conn) {
            this.conn = conn;
        }

        public String getWhereString() {
            return whereString;
        }

        public void setWhereString(String whereString) {
            this.whereString = whereString;
        }
        
        private UpdateConfig getOuterType() {
            return UpdateConfig.this;
        }
	}

}
