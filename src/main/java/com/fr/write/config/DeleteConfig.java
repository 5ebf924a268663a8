/*
 * Deletes table rows for submitted data, preparing one DELETE per group of rows that share the
 * same WHERE SQL text. dmlSubmitBatch groups the rows, then deleteBatchEachWhere builds each row's
 * WHERE, binds its values and runs the deletes as a JDBC batch. closeStatement runs once, after
 * all groups.
 */
package com.fr.write.config;

import com.fr.data.ColumnValuesEntry;
import com.fr.data.IndexColumnValuesEntry;
import com.fr.data.Where;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * dml config.
 */
public class DeleteConfig extends BatchDMLConfig{
	private static final long serialVersionUID = -1495652461581250529L;
	/**
	 * Statements kept per connection; closeStatement closes the statement for a connection and
	 * removes its entry.
	 */
	private Map<Connection,PreparedStatement> pstmtMap = new HashMap<Connection,PreparedStatement>(); 
	 
    /**
     * 是否忽略update。
     * @param cal        计算器 
     * @return    忽略返回true.
     */
    protected boolean isIgnoreUpdate(Calculator cal){
        return false;
    }

    /**
     * 提交更新。
     * 在这里更新
     * @param conn       数据库
     * @param cal        计算器
     * @param datas      数据（MapList中单个Map的colValues记录了单行数据）
     * @throws java.sql.SQLException 异常
     */
    protected void dmlSubmitBatch(Connection conn,Calculator cal,List<ColumnValuesEntry> datas) throws SQLException {
    	if(datas.size() == 0) {  		
    		return;//没有数据，不更新
    	}
    	// Grouping by the WHERE SQL text lets every row in a group reuse one prepared statement.
    	Map<String,ArrayList<IndexColumnValuesEntry>> hashMap = generateColumnValuesEntryMapByWhere(conn, datas);//按where分类
    	final int[] indexs = new int[datas.size()];
        Arrays.fill(indexs, -2);
    	try {
    		Set<Map.Entry<String, ArrayList<IndexColumnValuesEntry>>> entrySet = hashMap.entrySet();
    		 for(Map.Entry<String, ArrayList<IndexColumnValuesEntry>> entry : entrySet) {
    		    	deleteBatchEachWhere(conn,entry.getKey(),entry.getValue());
    		 }			
		}finally {
			// Runs even when a group throws, so the connection's entry in pstmtMap is always
			// released.
			closeStatement(conn);
		} 
    }
    private void deleteBatchEachWhere(Connection conn ,String sqlWhere,ArrayList<IndexColumnValuesEntry> datas) throws SQLException {
    	Dialect dialect = getDialect(conn);
    	PreparedStatement stmt = createPreparedStatement(conn,dialect,sqlWhere);
    	int pos = 1;
    	int add = 0;
    	try {
			// Holds the text of each WHERE already queued, so rows with identical condition values
			// are deleted only once.
			Set<String> whereStore = new HashSet<String>();
	    	 for (int i = 0, size = datas.size(); i < size; i++) {
	    		 	//都是相同的where条件
	    		 	Where where = generateWhereNew(conn, datas.get(i).getEntry().getColumnValues());
	    		 	// Rows that give no WHERE are skipped, and so are all rows while table is
	    		 	// null.
	    		 	if (where == null || table == null) {
	    		 		continue;
	    		 	}
	    		 	int oldSize = whereStore.size();
	    		 	whereStore.add(where.toString());
	    		 	if (whereStore.size() == oldSize) {//同样的Where，忽略 条件值相同
	    		 		continue;
	    		 	} 
	    		 	where.toStatementSQLString(dialect);
	    		 	// Binding starts at index 1, and the returned position is one past the last
	    		 	// bound parameter; a result of 1 therefore means nothing was bound.
	    		 	pos = where.applyColumnTypeValue(dialect,conn, getTable(), stmt, 1);
					// 没有绑定参数时直接执行一次
					if (pos == 1) {
						stmt.executeUpdate();
						return;
					}
	    	 		stmt.addBatch();
	    	 		add++;
	    	 		// Sends the batch each time add reaches a multiple of 65536, so no single
	    	 		// batch holds more than 65536 deletes.
	    	 		if ((add & 0xFFFF) == 0) {
	    	 			stmt.executeBatch();
	    	 			stmt.clearBatch();
	    	 		}
				}
	    	 // Sends the rest, which may be an empty batch.
	    	 stmt.executeBatch();
	    	 stmt.clearBatch();
		} finally {
			// Each group's statement is cleared and closed here, whether the group succeeds or
			// fails.
			stmt.clearBatch();
			stmt.close();
		}
    	 
    }
    /**
     * 关闭PreparedStatement,在提交完成后才允许关闭
     * @param conn       数据库
     * @throws java.sql.SQLException 异常
     */
     protected void closeStatement(Connection conn) throws SQLException {
    	PreparedStatement stmt = pstmtMap.get(conn);
    	if (stmt != null) {
    		stmt.close();
    		pstmtMap.remove(conn);
    	}
     }
     

	/**
	 * 
	 * 产生删除用的preparedStatement。
	 * @param conn       conn
	 * @param dialect    方言
	 * @param sqlWhere    sqlWhere
	 * @return 返回PreparedStatement
	 * @throws java.sql.SQLException 异常
	 */
    protected PreparedStatement createPreparedStatement(Connection conn,Dialect dialect,String sqlWhere) throws SQLException {   
    	StringBuilder sb = new StringBuilder();
		// The WHERE text is appended directly after the table name, and the full SQL is logged
		// before it is prepared.
		sb.append("DELETE FROM "+getTable().toStatementSQLString(dialect));
		sb.append(sqlWhere);
		String sql = sb.toString();
		FineLoggerFactory.getLogger().sql("SQL: " + sql);
        return conn.prepareStatement(sql);    
    }
}
