/*
 * Splits a batch of submitted rows into deletes, updates and inserts, and runs them on one
 * connection through DeleteConfig, UpdateConfig and InsertConfig helpers that are created on first
 * use. dmlSubmitBatch runs the steps in a fixed order: classify rows, delete, update, then insert.
 * The insert step takes rows that had no usable where condition, and rows whose update hit nothing
 * and whose keys are absent from the table. Last, it checks the older duplicates of updated rows
 * and inserts those still missing. Existence checks select the key columns in queries of at most
 * 100 entries and compare the returned key values with the rows' values.
 */
package com.fr.write.config;

import com.fr.data.ColumnValuesEntry;
import com.fr.data.Where;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * 未执行更新的话转入insert(只insert符合条件的记录)
 */
public class IntelliDMLConfig extends BatchDMLConfig {
	/**
	 * Helpers are kept and reused for later batches; copyConfig runs only when a helper is
	 * created.
	 */
	protected InsertConfig insertConfig = null;
	/**
	 * Looked up by connection in closeStatement, where the matching statement is closed.
	 */
	protected Map pstmtMap = new HashMap();
	protected DeleteConfig deleteConfig=null;
	protected UpdateConfig updateConfig=null;
	
	@Override
	protected void dmlSubmitBatch(Connection conn, Calculator cal,
			List<ColumnValuesEntry> columnValuesEntrys) throws SQLException {

		// Without a table nothing is classified or submitted, and no helper is created.
		if (this.table == null) {
			return;
		}
		// 分离各种操作
		Map<String, ColumnValuesEntry> deleteMap = new HashMap<String, ColumnValuesEntry>();
		Map<String, List<ColumnValuesEntry>> updateMap = new HashMap<String, List<ColumnValuesEntry>>();
		List<ColumnValuesEntry> insertList = new ArrayList<ColumnValuesEntry>();
		List<ColumnValuesEntry> checkNeedInsertList = new ArrayList<ColumnValuesEntry>();
		
		// doUpdateAction appends to insertList and fills checkNeedInsertList, so it must run
		// before both insert steps.
		buildActionList(conn, columnValuesEntrys, deleteMap, updateMap, insertList);
		doDeleteAction(conn, cal, deleteMap);
		doUpdateAction(conn, cal, updateMap, insertList, checkNeedInsertList);
		doInsertAction(conn, cal, insertList);
		// Older rows that share a where condition with a missed update are inserted only if their
		// keys are still absent after the first insert pass, so keys inserted just above are not
		// inserted twice.
		List<ColumnValuesEntry> entries = doNewBatchSelectWhetherExist(conn, cal, checkNeedInsertList);
		doInsertAction(conn, cal, new ArrayList<ColumnValuesEntry>(entries));
	}
	
	/**
	 * Unmodified entries not marked for deletion are skipped. Entries whose where condition passes
	 * validateWithoutEmptyCondition go to deleteMap or updateMap, keyed by the where SQL. Deletes
	 * without such a condition are dropped, and everything else goes through insertToList. A later
	 * delete with the same where SQL replaces the earlier one, while updates with the same where
	 * SQL are kept in arrival order.
	 */
	private void buildActionList(Connection conn, List<ColumnValuesEntry> columnValuesEntrys, Map<String, ColumnValuesEntry> deleteMap, Map<String, List<ColumnValuesEntry>> updateMap, List<ColumnValuesEntry> insertList){
		for (ColumnValuesEntry columnValuesEntry : columnValuesEntrys) {
			if(!columnValuesEntry.isModified() && !columnValuesEntry.isDoDelete()){
				continue;
			}
			Where where = generateWhereNew(conn, columnValuesEntry
					.getColumnValues());
			if (where != null) {
				String whereSQL = where.toNormalSQLString(getDialect(conn));
				// 有 非空的 where 条件才放入删除或更新集合中.
				if (Where.validateWithoutEmptyCondition(where)) {
					if (columnValuesEntry.isDoDelete()) {
						deleteMap.put(whereSQL, columnValuesEntry);
					} else {
						List<ColumnValuesEntry> cvl = updateMap.get(whereSQL);
						if (cvl == null) {
							cvl = new ArrayList<ColumnValuesEntry>();
							updateMap.put(whereSQL, cvl);
						}
						cvl.add(columnValuesEntry);
					}
					continue;
				}
			}
			if (columnValuesEntry.isDoDelete()) {
				continue;
			}
			insertToList(insertList, columnValuesEntry);
		}
	}
	
	/**
	 * Each where SQL holds one delete entry, so repeated deletes of the same row are submitted
	 * once.
	 */
	private void doDeleteAction(Connection conn, Calculator cal, Map<String, ColumnValuesEntry> deleteMap) throws SQLException{
		if(this.deleteConfig==null){
			this.deleteConfig=new DeleteConfig();
			copyConfig(deleteConfig);
		}
		this.deleteConfig.dmlSubmitBatch(conn, cal,new ArrayList<ColumnValuesEntry>(deleteMap.values()));
	}
	
	/**
	 * Sends only the last entry of each where group, so for A1, A2, A3 sharing one where SQL only
	 * A3 is updated. A count of zero or less, including the -1 from doNewBatchUpdate, marks a
	 * miss: the entry is queued for insert if its keys are not found, and A1, A2 go to
	 * checkNeedInsertList. Returns the number of positive counts, which dmlSubmitBatch ignores.
	 */
	private int doUpdateAction(Connection conn, Calculator cal, Map<String, List<ColumnValuesEntry>> updateMap, List<ColumnValuesEntry> insertList, List<ColumnValuesEntry> checkNeedInsertList) throws SQLException{
		
		if(this.updateConfig==null){
			this.updateConfig=new UpdateConfig();
			copyConfig(updateConfig);
		}
		List<ColumnValuesEntry> list = new ArrayList<ColumnValuesEntry>();
		List<String> whereSqlList = new ArrayList<String>();
		for (String whereSql : updateMap.keySet()) {
			List<ColumnValuesEntry> cvl = updateMap.get(whereSql);
			// list and whereSqlList are filled in the same order, so results[i] leads back to its
			// group through whereSqlList.get(i).
			list.add(cvl.get(cvl.size()-1));
			whereSqlList.add(whereSql);
		}
		int[] results = doNewBatchUpdate(conn, cal, list);
		int upsuc = 0;
		List<ColumnValuesEntry> updateFailedList = new ArrayList<ColumnValuesEntry>();
		if (results != null) {
			for(int i = 0, len = results.length; i < len; i++) {
				int rst = results[i];
				if(rst <= 0) {
					updateFailedList.add(list.get(i));
					List<ColumnValuesEntry> cvl = updateMap.get(whereSqlList.get(i));
					int s = cvl.size();
					if (s > 1) {
						checkNeedInsertList.addAll(cvl.subList(0, s-1));
					}
				} else {
					upsuc++;
				}
			}
			List<ColumnValuesEntry> newUpdateFailedList = doNewBatchSelectWhetherExist(conn, cal, updateFailedList);
			insertList.addAll(newUpdateFailedList);
		}
		return upsuc;
	}
	
	private void doInsertAction(Connection conn, Calculator cal, List<ColumnValuesEntry> insertList) throws SQLException{
		if(this.insertConfig==null){
			this.insertConfig=new InsertConfig();
			copyConfig(insertConfig);
		}
		this.insertConfig.dmlSubmitBatch(conn, cal, insertList);
	}

	/**
	 * 检查列值是否可以配成唯一映射关系
	 * 
	 * @param ksis
	 *            主键集合，形式为 [{主键所在列index,columnName,columnType,键值}, {...}, ...]
	 * @param cvs
	 *            查询出的值
	 * @return 能否配成唯一关系
	 */
	private boolean mutiEquals(List<MajorKeyInfo> ksis, Object[] cvs) {
		// Each key's keyIndex picks the value in cvs to compare; one mismatch rejects the row.
		for (MajorKeyInfo ki : ksis) {
			if (!objEquals(ki.getKeyValue(), cvs[ki.getKeyIndex()])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 比较两个对象是否相等，null 和 Primitive.NULL 视为相等
	 */
	private boolean objEquals(Object o1, Object o2) {
		if ((o1 == null && o2 == Primitive.NULL)
				|| (o1 == Primitive.NULL && o2 == null)) {
			return true;
		} else {
			return ComparatorUtils.equals(o1, o2);
		}
	}

	/**
	 * 是否所有列都是主键
	 */
	private boolean isRowOnlyPrimaryKey() {
		boolean[] kci = getKeyColumnIndex();
		// A config with no columns counts as not all-key.
		if(kci == null || kci.length == 0) {
			return false;
		}
		for(boolean b : kci) {
			if(!b) {
				return false;
			}
		}
		return true;
	}
		
	/**
	 * 将值集合压缩成最小的集合，确保各行各键值的唯一性; 备注: 此处只能通过多个主键判断数据是否已经存在,
	 * 所以如果发现有多个主键,各个主键的数值和其他一行相比一致,则用新行替换旧行
	 */
	private void insertToList(List<ColumnValuesEntry> to, ColumnValuesEntry e) {
		// Keeps one pending insert per key tuple: a new entry whose key values all equal an
		// earlier entry's removes that entry and is appended at the end. For example, with key id,
		// [id=1,name=a] then [id=1,name=b] leaves only the second. If no column is a key, or all
		// the new entry's key values print as empty strings, nothing is replaced and the entry is
		// appended.
		boolean[] kci = getKeyColumnIndex();
		if(kci != null && kci.length != 0) {
			int index = -1;
			for (int i = 0, len = to.size(); i < len; i++) {
				ColumnValuesEntry toi = to.get(i);
				boolean getIndex = false;
				// 判断多个主键的各个数值是否相等,如果一定相等,则不作相同的操作处理
				for(int j = 0, length = kci.length; j < length; j++){
					if(kci[j]){
						if(!ComparatorUtils.equals(toi.getColumnValues()[j], e.getColumnValues()[j])){
							getIndex = true;
							break;
						}
					}
				}
				//判断键值中的空字符串 表达式处不一致,此处容错
				if(getIndex || isAllEmptyString(e.getColumnValues(), kci)){
					continue;
				}else{
					index = i;
					break;
				}
			}
			if (index != -1) {
				to.remove(index);
			}
			to.add(e);
		}else{
			to.add(e);
		}
	}
	
	private boolean isAllEmptyString(Object[] columnValues, boolean[] kci){
		for(int i = 0, len = columnValues.length; i < len; i++){
			if(kci[i]){
				// Concatenation turns null into "null", so a null key value makes this return
				// false.
				if("".equals(columnValues[i]+"") == false){
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 批量更新
	 * 
	 * @return 每条数据的更新情况, 全部列都是主键时都为 -1, 表示无法更新
	 * @throws SQLException
	 */
	private int[] doNewBatchUpdate(Connection conn, Calculator cal,
			List<ColumnValuesEntry> list) throws SQLException {
		if(list.size() <= 0) {
			return new int[0];
		}
		int upsuc;
		// With no non-key column there is nothing to SET, so every entry reports -1 and
		// doUpdateAction sends all of them to the existence check.
		if(this.isRowOnlyPrimaryKey()) {
			// 1. 全是主键的情况下用 insert 方式加
			upsuc = -1;
			int[] iss = new int[list.size()];
			Arrays.fill(iss, upsuc);
			return iss;
		}
		
		// 2. 批量更新
		return updateConfig.updateBatchWithDetail(conn, cal, list);
	}

	/**
	 * 批量查询是否存在
	 * 
	 * @return list 集合中在数据库中不存在的数据Entry
	 * 
	 * @throws SQLException
	 */
	private List<ColumnValuesEntry> doNewBatchSelectWhetherExist(
			Connection conn, Calculator cal, List<ColumnValuesEntry> list
	) throws SQLException {
		// 维护个键值信息用来在后面比较
		boolean[] kci = getKeyColumnIndex();
		// With no columns there are no keys to look up, so every entry counts as missing.
		if(kci == null || kci.length == 0) {
			return list;
		}
		List<List<MajorKeyInfo>> ksis = getKeyInfoList(conn, kci, list);
		Dialect dialect = this.getDialect(conn);
		String sql = table.toStatementSQLString(dialect);
		// Holds the key tuples of rows found in the table; getNoneSelectList drops the entries
		// that match them.
		List<List<MajorKeyInfo>> keyInfoNonExist = getKeyInfoExistList(conn, cal, sql, ksis);
		return getNoneSelectList(list, keyInfoNonExist);
	}
	
	private List<ColumnValuesEntry> getNoneSelectList(List<ColumnValuesEntry> list, List<List<MajorKeyInfo>> keyInfoNonExist){
		// Works on a copy so the caller's list stays unchanged; each found tuple removes every
		// entry whose key values match it.
		List<ColumnValuesEntry> newen = new ArrayList<ColumnValuesEntry>(list);
		for(List<MajorKeyInfo> ksis : keyInfoNonExist) {
			for (Iterator iterator = newen.iterator(); iterator.hasNext();) {
				ColumnValuesEntry ce = (ColumnValuesEntry) iterator.next();
				if(mutiEquals(ksis, ce.getColumnValues())) {
					iterator.remove();
				}
			}
		}
		return newen;
	}
	
	// 一次in的数量100
	private static final int WHERE_IN_SELECT_SIZE = 100;
	
	private List<List<MajorKeyInfo>> getKeyInfoExistList(Connection conn, Calculator cal, String tableSql,
			List<List<MajorKeyInfo>> keyInfoList) throws SQLException {
		// 返回存在keys的列表
		List<List<MajorKeyInfo>> result = new ArrayList<List<MajorKeyInfo>>();
		// in 一次不能超过制定的数量
		 for(int j = 0; j < keyInfoList.size();) {
			 List<List<MajorKeyInfo>> keyInfoListTemp;
			 // Example: 250 tuples are queried as 100, 100 and 50; exactly 100 go in one query,
			 // because 100 - 0 is not below the limit.
			 if(keyInfoList.size()-j < WHERE_IN_SELECT_SIZE){
				 keyInfoListTemp = keyInfoList.subList(j, keyInfoList.size());
				 j = keyInfoList.size();
			 }else{
				 keyInfoListTemp = keyInfoList.subList(j, j+WHERE_IN_SELECT_SIZE);
				 j = j+WHERE_IN_SELECT_SIZE;
			 }
			 List<List<MajorKeyInfo>> resultTemp = doWhereInSelect(conn, cal, keyInfoListTemp, tableSql);
			 result.addAll(resultTemp);
		 }
		 return result;
	}
	
	// 获取主键对应的值的二维列表
	private List<List<MajorKeyInfo>> getKeyInfoList(Connection conn, boolean[] kci,
			List<ColumnValuesEntry> list) {
		List<List<MajorKeyInfo>> result = new ArrayList<List<MajorKeyInfo>>();
		for (ColumnValuesEntry ce : list) {
			Object[] cvs = ce.getColumnValues();
			List<MajorKeyInfo> ikrs = new ArrayList<MajorKeyInfo>();
			for (int i = 0, len = kci.length; i < len; i++) {
				if (kci[i]) {
					// Every entry gets infos for the same key columns in column order, which lets
					// doWhereInSelect read column names from the first entry only.
					ikrs.add(new MajorKeyInfo(i, getColumnName(i), this.getDialect(conn).column2SQL(getColumnName(i)), getColumnType(getColumnName(i), conn), cvs[i]));
				}
			}
			result.add(ikrs);
		}
		return result;
	}
	
	private List<List<MajorKeyInfo>> doWhereInSelect(Connection conn, Calculator cal,
			List<List<MajorKeyInfo>> infoList, String tableSql) throws SQLException {
		if (0 == infoList.size()) {
			return new ArrayList<List<MajorKeyInfo>>();
		}
		Dialect dialect = this.getDialect(conn);
		List<String> columnNameList = new ArrayList<String>();
		List<String> columnSQLList = new ArrayList<String>();
		// 拼列串
		StringBuilder columnSB = new StringBuilder();
		// 取第一个的列名
		int len = infoList.get(0).size();
		// columnSB, columnSQLList and columnNameList stay aligned by position, which pushResult
		// relies on when reading each row.
		for(int i = 0; i < len; i++) {
			if(i>0){
				columnSB.append(",");
			}
			// 按方言转换查询列
			String toCharFieldName = dialect.column2SQL4WhereSQL(infoList.get(0).get(i).getKeyName(), infoList.get(0).get(i).getKeyType());
			columnSB.append(toCharFieldName);
			// 这个顺序要与 PreparedStatement 对应
			columnSQLList.add(toCharFieldName);
			columnNameList.add(infoList.get(0).get(i).getKeyName());
		}
		String columns = columnSB.toString();
		// 拼where
		Where w = new Where();
		for(List<MajorKeyInfo> keyInfo : infoList) {
			int keyLen=keyInfo.size();
			for(int i = 0; i < keyLen; i++) {
				MajorKeyInfo ik = keyInfo.get(i);
				// The last argument is 1 only for each entry's first key, whereas
				// doEachWhereInSelect passes 0 for its single entry.
				w.addColumn(ik.getKeyName(), ik.getKeyType(), 0, ik.getKeyValue(), i == 0 ? 1 : 0);
			}
		}
		String sql = "SELECT " + columns
				+ " FROM " + tableSql + w.toStatementSQLString(dialect);
		ResultSet rs = null;
		PreparedStatement ps = null;
		// If the combined query fails, each entry is queried alone; finally still closes the
		// failed statement and result set.
		try {
			ps = conn.prepareStatement(sql);
			w.applyColumnTypeValue(dialect, conn, table, ps, 1);
			rs = ps.executeQuery();
			List<List<MajorKeyInfo>> result = new ArrayList<List<MajorKeyInfo>>();
			pushResult(rs, columnNameList, columnSQLList, result);
			return result;
		} catch (SQLException e) {
			// 批量查询失败时逐条查询
			return doEachWhereInSelect(columns, tableSql, conn,
					columnNameList, columnSQLList, infoList);
		} finally {
			if (rs != null) {
				rs.close();
			}
			if(ps != null) {
				ps.close();
			}
		}
	}
	
	private List<List<MajorKeyInfo>> doEachWhereInSelect(String columns, String tableSql, Connection conn,
		List<String> columnNameList, List<String> columnSQLList,
		List<List<MajorKeyInfo>> infoList) throws SQLException{
		// Rows from all per-entry queries collect in one list; a failure here propagates after the
		// current statement is closed.
		List<List<MajorKeyInfo>> result = new ArrayList<List<MajorKeyInfo>>();
		for(List<MajorKeyInfo> keyInfoList : infoList) {
			ResultSet rs = null;
			PreparedStatement ps = null;
			// 拼where
			Where w = new Where();
			for(int i = 0, keyLen=keyInfoList.size(); i < keyLen; i++) {
				MajorKeyInfo ik = keyInfoList.get(i);
				w.addColumn(ik.getKeyName(), ik.getKeyType(), 0, ik.getKeyValue(), 0);
			}
			String sql = "SELECT " + columns
			+ " FROM " + tableSql + w.toStatementSQLString(dialect);
			try {
				ps = conn.prepareStatement(sql);
				w.applyColumnTypeValue(dialect, conn, table, ps, 1);
				rs = ps.executeQuery();
				pushResult(rs, columnNameList, columnSQLList, result);
			} finally {
				if(rs != null) {
					rs.close();
				}
				if(ps !=null) {
					ps.close();
				}
			}
		}
		return result;
	}
	
	/**
	 * Builds one key tuple per result row, with each value's column index found by name. A column
	 * is read by its dialect expression first and then by plain name; if both fail, the first
	 * error is logged and the second thrown.
	 */
	private void pushResult(ResultSet rs, List<String> columnNameList, List<String> columnSQLList, List<List<MajorKeyInfo>> result) throws SQLException {
		int cLen = columnNameList.size();
		while(rs.next()) {
			List<MajorKeyInfo> lem = new ArrayList<MajorKeyInfo>();
			for(int i = 0; i < cLen; i++) {
				String name = columnNameList.get(i);
				String sql = columnSQLList.get(i);
				Object object;
				try {
					object = rs.getObject(sql);
				} catch (SQLException e) {
					try {
						object = rs.getObject(name);
					} catch (SQLException e1) {
						FineLoggerFactory.getLogger().error(e.getMessage(), e);
						throw e1;
					}
				}
				MajorKeyInfo mki = new MajorKeyInfo(getColumnIndex(name), name, object);
				lem.add(mki);
			}
			result.add(lem);
		}
	}
	
	private int getColumnIndex(String columnName) {
		// Returns the first matching position, or -1 when no column config has this name.
		int size = getColumnConfigCount();
		for(int i = 0; i < size; i++) {
			ColumnConfig cc = getColumnConfig(i);
			if(ComparatorUtils.equals(cc.getColumnName(), columnName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 本参数表各列是否为主键
	 * 
	 * @return 本参数表各列是否为主键
	 */
	private boolean[] getKeyColumnIndex() {
		// One flag per column config, so the array is never null and is empty only when there are
		// no columns.
		boolean[] kci = new boolean[getColumnConfigCount()];
		for (int i = 0; i < getColumnConfigCount(); i++) {
			kci[i] = getColumnConfig(i).isKey();
		}
		return kci;
	}
	
	@Override
	protected boolean isIgnoreUpdate(Calculator cal) {
		// Creates the update helper if needed, so the decision follows UpdateConfig's rule on the
		// copied columns.
		if(this.updateConfig==null){
			this.updateConfig=new UpdateConfig();
			copyConfig(this.updateConfig);
		}
		return this.updateConfig.isIgnoreUpdate(cal);
	}
	
	@Override
	protected void closeStatement(Connection conn) throws SQLException {
		// Closes this config's own statement for the connection, then those of whichever helpers
		// exist.
		PreparedStatement ps = (PreparedStatement) this.pstmtMap.get(conn);
		if (ps != null) {
			ps.close();
		}
		if (this.insertConfig != null) {
			this.insertConfig.closeStatement(conn);
		}
		if (this.deleteConfig != null) {
			this.deleteConfig.closeStatement(conn);
		}
		if (this.updateConfig != null) {
			this.updateConfig.closeStatement(conn);
		}
	}
	
	protected void copyConfig(BatchDMLConfig config){
		config.setTable(this.table);
		config.setColumnConfigList(this.columnConfigList);
		config.setSubmitJobList(this.submitJobList);
		config.setUpdateSelected(this.isUpdateSelected());
	}

	private interface ConfigModifyProvider {
		
		void modify(Observable notifier);
	}
}
