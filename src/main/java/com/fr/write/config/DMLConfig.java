/*
 * Holds a table target, an ordered list of column configs, follow-up submit jobs and an optional
 * row condition, and turns them into row submissions. execute or executeAndFeedback stores this
 * config in the calculator under KEY, then extractGroup calls extract once per index of the first
 * ColumnRowGroup, or once with -1 when no column holds a group. extract lets a DMLReport found in
 * the calculator act first and otherwise runs ExtractionSubmitter directly. The submitter
 * evaluates the column values and expands them into rows, either as a Cartesian product of array
 * values or as one row per element of an attachment array. Each row is filtered, handed to the
 * subclass's dmlSubmitBatch, and then exposed by column name to the submit jobs. Column SQL types
 * are fetched once and cached, and readXML and writeXML persist the configuration.
 */
package com.fr.write.config;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.cache.Attachment;
import com.fr.cache.list.IntList;
import com.fr.data.AbstractDataModel;
import com.fr.data.ColumnValuesEntry;
import com.fr.data.DBFeedback;
import com.fr.data.DataXmlUtils;
import com.fr.data.SubmitJob;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.report.restriction.ReportRestrictionScene;
import com.fr.restriction.RestrictionDealer;
import com.fr.restriction.Restrictions;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowGroup;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Mapper;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.file.FineFile;
import com.fr.stable.js.WidgetName;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.FRFile;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import antlr.ANTLRException;
import com.fr.write.DBWriteAction;
import com.fr.write.DMLConfigJob;
import com.fr.write.DMLReport;
import com.fr.write.NameSubmitJob;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class doesn't contains the DML connection parameter. 
 *
 */
public abstract class DMLConfig implements XMLable, ColumnRowRelated{
	/**
	 *  calculator传递参数.
	 */
	public static final CalculatorKey KEY = CalculatorKey.createKey(DMLConfig.class.getName());
	/*指明每行数据的产生顺序编号*/
	public static final CalculatorKey P_TAG = CalculatorKey.createKey("es_process_tag");
	/**
	 * XML
	 */
	public static final String XML_TAG = "DMLConfig";
	
	static final private long serialVersionUID=-5082309394915441765L;
	
	/**
	 * 默认条件的类名
	 */
	private static final String DEFAULT_CONDITION_NAME = "com.fr.data.condition.ListCondition";
	
	/**
	 * Maps a ColumnConfig to its column name; toString uses it to build the column list.
	 */
	private static Mapper toName = new Mapper() {

		public Object map(int i, Object var, List list) {
			return ((ColumnConfig) var).getColumnName();
		}
		
	};
	
	/**
	 * Maps a ColumnConfig to its unevaluated column value, giving the values(...) part of
	 * toString.
	 */
	private static Mapper toValue = new Mapper() {

		public Object map(int i, Object var, List list) {
			return ((ColumnConfig) var).getColumnValue();
		}
		
	};
	
	/**
	 * Table as configured; its schema and name may be formulas, which getTable(Calculator)
	 * evaluates.
	 */
	protected Table table = null;
	/*最近一次计算得到的表*/
	protected transient Table evaledTable = null;
	/**
	 * Created lazily from the first connection passed to getDialect and reused for every later
	 * call, whatever connection that call passes.
	 */
	protected Dialect dialect = null;
	/**
	 * Index i here matches index i of every value array built by rebuildDMLConfig and read by
	 * generateWhere; getRelatedColumnRows reorders the list once so key columns come first.
	 */
	protected List<ColumnConfig> columnConfigList = new ArrayList<ColumnConfig>();
	/**
	 * Run in list order after each submitted row whose update is not ignored.
	 */
	protected List<NameSubmitJob> submitJobList = new ArrayList<NameSubmitJob>();
	/**
	 * Row filter; null lets every row through. readXML's attribute pass replaces it with a fresh
	 * instance of the class named by DEFAULT_CONDITION_NAME.
	 */
	protected Condition condition = null;
	//缓存的表字段信息
	private transient ColumnInformation[] columnInformations = null;
	//是否有更新权限
	private boolean updateSelected = false;
	/**
	 * Set once the column list has been reordered with key columns first; being transient, a
	 * deserialized copy sorts again on first use.
	 */
	private transient boolean sorted = false;


	/**
	 * 返回该字段总共执行的次数.
	 * @return	次数
	 */
	public int getTotalTimes() {
		// Always 0 here, and setTotalTimes below stores nothing.
		return 0;
	}

	public void setTotalTimes(int times) {
	}
	/**
	 * Returns the dialect.
	 * @param conn 连接
	 * @return The dialect.
	 */
	public Dialect getDialect(Connection conn) {
		// Resolved only once, so a later call with a different connection still gets the first
		// dialect.
		if (this.dialect == null) {
			this.dialect = DialectFactory.generateDialect(conn);
		}
		return this.dialect;
	}

	/**
	 * Sets the dialect.
	 * @param dialect The dialect to set.
	 */
	public void setDialect(Dialect dialect) {
		this.dialect = dialect;
	}

	/**
	 * Returns the table.
	 * @return The table.
	 */
	public Table getTable() {
		// Evaluates schema and name with a new calculator and stores the result in evaledTable as
		// well.
		return this.getTable(false);
	}

	/**
	 * Sets the table.
	 * @param table The table to set.
	 */
	public void setTable(Table table) {
		this.table = table;
	}
	
	/**
	 * 获取原模板设置的table
	 * @return 原模板设置的table
	 */
	public Table getOriTable() {
		return this.getTable(true);
	}

	/**
	 * @param ori 是否要获取原模板设置table
	 * @return
	 */
	private Table getTable(boolean ori) {
		// The evaluated path overwrites evaledTable on each call; the original path returns the
		// field itself, not a copy.
		if (!ori) {
			this.evaledTable = this.getTable(Calculator.createCalculator());
			return this.evaledTable;
		} else {
			return this.table;
		}
	}
	
	private String getEvaledName(Calculator c, String name) {
		// Only names that StableUtils.canBeFormula accepts are evaluated; if evaluation fails, the
		// error is logged and the raw name is returned unchanged.
		if (StableUtils.canBeFormula(name)) {
			try {
				return  GeneralUtils.objectToString(c.eval(name));
			} catch (UtilEvalError e) {
				FineLoggerFactory.getLogger().error(e.getMessage(),e);
			}
		}
		return name;
	}
	
	/**
	 * 得到Table
	 * @param c，计算器
	 * @return 表结构
	 */
	public Table getTable(Calculator c) {
		// With no configured table there is nothing to evaluate; with no calculator the configured
		// table object itself is returned.
		if (this.table == null) {
			return null;
		}
		if (c == null) {
			return table;
		}
		String schema = this.getEvaledName(c, this.table.getSchema());
		String tabNames = this.getEvaledName(c, this.table.getName());
		// A new Table is built on each call, so callers can change it without touching the
		// configured one.
		return new Table(schema, tabNames);
	}



	/**
	 * Adds to the list.
	 * @param columnConfig The column config to add into list.
	 */
	public void addColumnConfig(ColumnConfig columnConfig) {
		columnConfigList.add(columnConfig);
	}

	/**
	 * Returns the size of the list.
	 * @return The size of the list.
	 */
	public int getColumnConfigCount() {
		return columnConfigList.size();
	}

	/**
	 * Returns the column config with index i.
	 * @param i The index.
	 * @return The column config with index i.
	 */
	public ColumnConfig getColumnConfig(int i) {
		return columnConfigList.get(i);
	}

	/**
	 * CLear all column configs.
	 */
	public void clearColumnConfigs() {
		columnConfigList.clear();
	}

	/**
	 * Adds to submitJob list.
	 * @param m SubmitJob 
	 */
	public void addSubmitJob(NameSubmitJob m) {
		submitJobList.add(m);
	}

	/**
	 * Returns the size of the submitJobList.
	 * @return list 的长度
		 */
	public int getSubmitJobCount() {
		return submitJobList.size();
	}

	/**
	 * Returns the submit job found in list with index i.
	 * @param i 索引
	 * @return 序列过程
		 */
	public NameSubmitJob getSubmitJob(int i) {
		return submitJobList.get(i);
	}

	/**
	 * clear all the submit jobs.
	 */
	public void clearSubmitJobs() {
		submitJobList.clear();
	}
	
	/**
	 * 获取条件
	 * @return 条件
	 */
	public Condition getCondition(){
		return condition;	
	}
	
	/**
	 * 设置条件
	 * @param condition 条件
	 */
	public void setCondition(Condition condition){
		this.condition = condition;	
	}

	/**
	 * 是否有更新权限
	 * @return true有权限
	 */
	public boolean isUpdateSelected() {
		return updateSelected;
	}

	/**
	 * 是否有更新权限
	 * @param value 是否有权限
	 */
	public void setUpdateSelected(boolean value) {
		this.updateSelected = value;
	}
	
	/**
	 * 获取相关单元格&表单参数数组.
	 * 列配置中的ColumnRowGroup不参与计算
	 * @return	相关单元格组.
	 */
	public ColumnRow[] getRelatedColumnRows() {
		// -1 makes every ColumnRowGroup contribute nothing, because the group branch below
		// requires an offset of at least 0.
		return this.getRelatedColumnRows(-1);
	}
	
	/**
	 * 获取相关单元格&表单参数数组.
	 * @param group_offset	组循环下标
	 * @return	相关单元格组.
	 */
	public ColumnRow[] getRelatedColumnRows(int group_offset) {
		
		// Collections.sort is stable, so this moves key columns ahead of non-key columns while
		// keeping the order within each side. It runs once per instance and reorders
		// columnConfigList itself, so every index-based use of the list afterwards sees the new
		// order.
		if(!sorted){
			Collections.sort(this.columnConfigList, new Comparator<ColumnConfig>(){
			
				public int compare(ColumnConfig
				  c1,ColumnConfig c2){
					// Returns -1 only for a key before a non-key and 1 only for a non-key before a
					// key; two keys or two non-keys compare equal.
					if(c1.isKey()){
						if(!c2.isKey())
							return -1;							
					}else{
						if(c2.isKey())
							return 1;
					}
					
					return 0;
				}
			});	
			
			sorted= true;
		}
		
		// LinkedHashSet keeps first-seen order and drops a cell that several columns reference.
		Set<ColumnRow> set = new LinkedHashSet<ColumnRow>();
		for(int i = 0, len = getColumnConfigCount(); i < len; i++){
			Object obj = getColumnConfig(i).getColumnValue();
			if (obj instanceof ColumnRowGroup) {
				ColumnRowGroup group = (ColumnRowGroup)obj;
				// An offset past a group's size adds nothing for that column; for example, groups
				// of sizes 3 and 2 at offset 2 contribute only the first group's third cell.
				if(group_offset >=0 && group_offset < group.getSize())
					set.add(group.getColumnRow(group_offset));
			} else if (obj instanceof ColumnRowRelated) {
				set.addAll(Arrays.asList(((ColumnRowRelated)obj).getRelatedColumnRows()));
			}else if(obj instanceof String && ((String)obj).startsWith("=")){
				try {
					set.addAll(Arrays.asList(CalculatorUtils.relatedColumnRowArray((String)obj)));
				} catch (ANTLRException e) {
					FineLoggerFactory.getLogger().error(e.getMessage(),e);
				}
			}
		}
		return set.toArray(new ColumnRow[0]);
	}
	
	/**
	 * 判断列值中是否存在重复单元格元素数组.
	 * @return	true包含在存在返回true.
	 */
	protected boolean isColumnRowGroup(){
		// True as soon as any column value is a ColumnRowGroup; extractGroup uses this to decide
		// whether extraction runs once per group index.
		for(int i = 0, len = getColumnConfigCount(); i < len; i++){
			if (this.getColumnConfig(i).getColumnValue() instanceof ColumnRowGroup) {
				return true;
			} 
		}
		return false;
	}
	
	/**
	 * 获取列值中第一个重复数组的长度.
	 */
	protected int getColumnRowGroupSize(){
		// Only the first ColumnRowGroup's size sets the number of passes in extractGroup; for
		// example, groups of sizes 4 and 2 give four passes.
		for(int i = 0, len = getColumnConfigCount(); i < len; i++){
			Object obj = this.getColumnConfig(i).getColumnValue();
			if (obj instanceof ColumnRowGroup) {
				return ((ColumnRowGroup)obj).getSize();
			} 
		}
		// 0 means no group exists; extractGroup calls this only after isColumnRowGroup has
		// returned true.
		return 0;
	}
	
	/**
	 * 执行
	 * @param conn 连接
	 * @param c 计算器
	 * @throws Exception DML提交异常
	 */
	public void execute(Connection conn, Calculator c) throws Exception{
		// This submitter carries no feedback, so run builds its column map only when submit jobs
		// exist.
		ExtractionSubmitter submitter = new ExtractionSubmitter(conn);
		// Makes this config reachable from code evaluated through c during extraction; the finally
		// block removes it even when extraction throws.
		c.setAttribute(DMLConfig.KEY, this);
		try {
			this.extractGroup(submitter, c);
		} finally {
			// Does nothing in this class; subclasses can release statements they hold on conn.
			closeStatement(conn);
			c.removeAttribute(DMLConfig.KEY);
		}
		
	}

	/**
	 * 执行, 且返回结果
	 * @param conn 连接
	 * @param c 计算器
	 * @return feedback DML执行提交的结果
	 * @throws Exception DML提交异常
	 */	
	public DBFeedback executeAndFeedback(Connection conn, Calculator c) throws Exception{
		// A fresh DBFeedback collects each submitted row's column map and the feedback of any
		// DMLConfigJob submit jobs.
		ExtractionSubmitter submitter = new ExtractionSubmitter(conn, new DBFeedback());
		c.setAttribute(DMLConfig.KEY, this);
		try {
			this.extractGroup(submitter, c);
			return submitter.getFeedback();
		} finally {
			c.removeAttribute(DMLConfig.KEY);
		}
		
	}
	
	private void extractGroup(ExtractionSubmitter submitter, Calculator c) throws Exception {
		//根据是否有组来区分提交
		if (this.isColumnRowGroup()) {
			// One extraction per group index, each with the cells belonging to that index; a group
			// size of 3 runs offsets 0, 1 and 2.
			for(int i = 0, len = this.getColumnRowGroupSize(); i < len; i++){
				//计算每组下标值
				extract(c, this.getRelatedColumnRows(i), c.getLocator().getCurrent(), submitter, i);		
			}
		}else{
			// -1 marks the non-group path and is passed through to the submitter.
			extract(c, this.getRelatedColumnRows(), c.getLocator().getCurrent(), submitter, -1);	
		}			
	}
	
	/**
	 * 
	 * 具体提交
	 * @param c  计算器
	 * @param objs  单元格
	 * @param current    控制点
	 * @param submitter   提交内容对象
	 * @param indexOfGroup   组下标 
	 */
	private static void extract(Calculator c, ColumnRow[] objs, ColumnRow current, DBWriteAction submitter, int indexOfGroup) throws Exception{
		// times stays 0 when no DMLReport is present, so the submitter then runs once directly.
		int times = 0;
		DMLReport dmlReport = (DMLReport)c.getAttribute(DMLReport.KEY);
		if(dmlReport != null) {
			// Synchronizes on the shared report while it updates its current cell; the returned
			// count decides below whether a direct run is still needed.
			synchronized(dmlReport) {
				times= dmlReport.setCurrentColumnRow(objs, current, c,submitter, indexOfGroup);
			}
		}

		// A positive count skips the direct run; zero or a negative count falls back to one run
		// with action 0.
		if(times<=0){
			submitter.run(0,c, indexOfGroup);
		}
				
	}

	/**
	 * 重建各列的值.
	 * 
	 * @param c, 计算工具类
	 * @param indexOfGroup   组下标.
	 * @return	按行计算出的各列值
	 * @throws CloneNotSupportedException keep origin.
	 */
	private DMLColumnValues[] rebuildDMLConfig(Calculator c, int indexOfGroup) throws CloneNotSupportedException {
		// values[i] holds the evaluated value of column i, in columnConfigList's current order.
		Object[] values = new Object[getColumnConfigCount()];

		for(int i = 0, len = getColumnConfigCount(); i < len; i++) {
			Object obj = getColumnConfig(i).getColumnValue();
			values[i] = calculateColumnValue2DML(obj, c, indexOfGroup);
		}
		DMLColumnValues[] ret = extractByValues2Column(values);
		
		return ret;
	}
	
	//DMLColumnValues表格值含有：Parameter，ColumnRow,FormulaProvider，
	private Object calculateColumnValue2DML(Object obj, Calculator c, int indexOfGroup){
		
		// Each kind of value source is evaluated in its own way; any other object, such as a plain
		// constant string or an array, goes on to the charset step unchanged.
		if (obj instanceof Parameter) {
			//处理参数
			try {
				obj = c.evalValue(((Parameter)obj).getName());
			} catch (UtilEvalError e) {
				FineLoggerFactory.getLogger().error(e.getMessage(),e);
				// Returning null skips the charset step, and a null column value then counts as
				// empty in isAllNull.
				return null;
			}
		} else if (obj instanceof ColumnRow) {
			//处理单元格， 这里可能已经被算出来了，注意下
			obj = c.resolveVariable(obj);
		}else if(obj instanceof ColumnRowGroup) {
			// Picks the cell for the current group index; on the path from extractGroup, -1 is
			// passed only when no column holds a group.
			obj = c.resolveVariable(((ColumnRowGroup)obj).getColumnRow(indexOfGroup));
		} else if (obj instanceof FormulaProvider) {
			try {
				obj = ((FormulaProvider) obj).evalValue(c);
				// An empty-string result becomes Primitive.NULL, which isAllNull treats as empty.
				if (ComparatorUtils.equals(obj, "")){
					obj = Primitive.NULL;
				}
			} catch (UtilEvalError e) {
				FineLoggerFactory.getLogger().error(e.getMessage(),e);
				return null;
			}
		} else if(obj instanceof WidgetName){
			//按控件名求值
			try {
				obj = c.evalValue(((WidgetName)obj).getName());
				if (ComparatorUtils.equals(obj, "")){
					obj = Primitive.NULL;
				}
			} catch (UtilEvalError e) {
				FineLoggerFactory.getLogger().error(e.getMessage(),e);
				return null;
			}
		}
		
		
		// Arrays are rebuilt element by element so the charset conversion reaches each string
		// inside; the evaluated array itself is left untouched.
		if(obj instanceof FArray){
			FArray array = new FArray();
			for(int i = 0, len = ((FArray)obj).length(); i < len; i++){
				array.add(processStringCharset(((FArray)obj).elementAt(i), c));
			}
			obj = array;
		}else{
			obj = processStringCharset(obj, c);
		}
		
		return obj;
		
	}
	
	// 保存数据库的时候，保证字符集转换和导出到数据库一致
	private Object processStringCharset(Object obj, Calculator c){
		// Converts only when both charset variables are set: the string is encoded with $$_NEWCHAR
		// and decoded as $$_ORIGINALCHAR. An unknown charset name is logged and the string is kept
		// as it is.
		if(obj instanceof String && c.resolveVariable("$$_NEWCHAR") != null && c.resolveVariable("$$_ORIGINALCHAR") != null){
			try {
				obj = new String(((String)obj).getBytes((String)c.resolveVariable("$$_NEWCHAR")), (String)c.resolveVariable("$$_ORIGINALCHAR"));
			} catch (UnsupportedEncodingException e) {
				FineLoggerFactory.getLogger().error(e.getMessage(),e);
			}
		}
		
		return obj;
	}
	
	/**
	 * 
	 * 找到值类型里主数据所在的下标
	 * @param values
	 * @return	下标
	 */
	protected int getPrimaryIndex(Object[] values) {
		// Returns the index of the first attachment-array column, or -1; for values ["a", [att1,
		// att2], [1, 2, 3]] it returns 1.
		for (int i = 0; i < values.length; i++) {
			if(isAttachmentGroup(values[i])) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 
	 * 检测值类型里是否有主数据类型, 即是累加至数据库的类型,目前只是附件，暂时只为附件所用
	 * @param value
	 * @return	主数据类型boolean
	 */
	private boolean isAttachmentGroup(Object value) {
		// Only the first element is checked, so a non-empty array whose first item is an
		// Attachment counts; an empty array never counts.
		return (value instanceof FArray) && ((FArray)value).length() > 0
				&& ((FArray)value).elementAt(0) instanceof Attachment;
	}
	
	/**
	 * 
	 * 根据单元格的真实值计算出记录行数， 按行返回计算后各列的真实值
	 *
	 * @param values
	 *
	 * @return	按行计算出的各列值
	 */
	public DMLColumnValues[] extractByValues2Column(Object[] values) throws CloneNotSupportedException {
		// With an attachment column, the row count follows that column's length; otherwise every
		// array column multiplies the row count.
		int primaryIndex = getPrimaryIndex(values);
		List list = new ArrayList();
		
		if(primaryIndex == -1) {
			// The first row is added before the recursion fills it; addDMLConfig2List clones it
			// for each extra array element.
			DMLColumnValues dmlConfigValues = new DMLColumnValues();
			list.add(dmlConfigValues);
			addDMLConfig2List(dmlConfigValues, 0, values, list);
		} else {
			addDMLConfig2ListWithPrimary(list, values, primaryIndex);
		}
		
		DMLColumnValues[] rets = new DMLColumnValues[list.size()];
		return (DMLColumnValues[])list.toArray(rets);
	}
	
	/**
	 * 存在主数据，就按照主数据的记录行数来确定来 新增时的记录行数，不用计算笛卡尔乘积
	 *
	 * @param list
	 * @param values
	 * @param primaryIndex
	 * @throws CloneNotSupportedException
	 */
	private void addDMLConfig2ListWithPrimary(List list, Object[] values, int primaryIndex) throws CloneNotSupportedException {
		// One row per attachment: 3 attachments give 3 rows even when other columns hold longer
		// arrays, whose extra elements are not used.
		FArray cur_array = (FArray)values[primaryIndex];
		for(int i = 0; i < cur_array.length(); i++) {
			DMLColumnValues dmlConfigValues = new DMLColumnValues();
			list.add(dmlConfigValues);
			// Fills columns from 0 onward using element i of the attachment array.
			setDMLConfigValues(dmlConfigValues, 0, values, primaryIndex, i);
		}
	}
	
	/**
	 * index 是 列号，primaryIndex 主数据列号
	 * 设置SQLconfig的列值，如果是主数据列值是值数组。其余的列情况有三种：
	 * 1.只有一个值的数组，适用任意主数据行
	 * 2.与主数据长度一致来，每个对应来每一行数据
	 * 3.比主数据长度少，超出部分取最后一个值
	 *
	 * @param dmlConfigValues
	 * @param index
	 * @param values
	 * @param primaryIndex
	 * @param cur
	 * @throws CloneNotSupportedException
	 */
	private void setDMLConfigValues(DMLColumnValues dmlConfigValues, int index, Object[] values, int primaryIndex, int cur) throws CloneNotSupportedException {
		// Recursion ends once every column is set, so its depth equals the column count.
		if(index >= values.length) {
			return;
		}
		
		FArray primary_array = (FArray)values[primaryIndex];
		Object value = values[index];
		if(value instanceof FArray) {
			//当前行超出数组长度时取最后一个值
			int array_length = ((FArray)value).length();
			// Past the end of a shorter array, the last element is reused. For example, with a
			// length-2 array and cur = 4, elementAt(1) is used. An empty array would give index
			// -1, so an empty array gives "" instead, as in addDMLConfig2List.
			value = array_length == 0 ? "" : ((FArray)value).elementAt(cur < array_length ? cur : array_length - 1);
		}
		// A non-array value is repeated in every row.
		dmlConfigValues.set(index, value);
		setDMLConfigValues(dmlConfigValues, ++index, values, primaryIndex, cur);
	}
	
	/**
	 * Builds the Cartesian product of all array columns depth-first: for each array element after
	 * the first, the row built so far is cloned, set, and carried through the remaining columns.
	 * For ["x", [1, 2], [a, b]], the list ends as (x, 1, a), (x, 1, b), (x, 2, a), (x, 2, b).
	 */
	private void addDMLConfig2List(DMLColumnValues dmlConfigValues, int index, Object[] values, List list) throws CloneNotSupportedException{
		if(index >= values.length) {
			return;
		} else if((list.size() & 0xFFF) == 0) {
			MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
		}
		
		Object value = values[index];
		
		RestrictionDealer restriction = Restrictions.getRestriction(ReportRestrictionScene.CARTESIAN);
		
		if(value instanceof FArray) {
			// The Cartesian restriction is checked each time an array column is reached during
			// expansion.
			restriction.check(restriction.create(true));
			
			int len = ((FArray)value).length();
			// An empty array gets one empty string appended so it yields one row instead of none;
			// this changes the evaluated array in place.
			if(len == 0) {
				((FArray)value).add("");
				len++;
			}
			for(int i = 0; i < len; i++) {
				DMLColumnValues v = dmlConfigValues;
				Object obj = ((FArray)value).elementAt(i);
				if(i > 0) {
					// Later elements work on a copy so earlier rows keep their values; the copy is
					// appended after the rows made so far.
					v = (DMLColumnValues)v.clone();
					list.add(v);
				}
				v.set(index, obj);
				addDMLConfig2List(v, index + 1, values, list);
			}
		} else {
			dmlConfigValues.set(index, value);
			addDMLConfig2List(dmlConfigValues, index + 1, values, list);
		}
	}
	
	/**
	 * Subclass hook that writes the given entries over conn; ExtractionSubmitter.run calls it with
	 * a one-entry list for each row.
	 */
	protected abstract void dmlSubmitBatch(Connection conn,Calculator c,List<ColumnValuesEntry> dataList) throws SQLException;

	/**
	 * Asked once per row in run; the answer sets the entry's update flag, and when it is true the
	 * submit jobs are skipped for that row.
	 */
	protected abstract boolean isIgnoreUpdate(Calculator c);
	
	
	/**
	 * 读取xml
	 * @param reader xml读取流
	 */
	public void readXML(XMLableReader reader){
		// The attribute pass resets both lists and the condition, so rereading replaces the
		// configuration rather than appending to it; child tags then fill it in.
		if(reader.isAttr()){
			clearColumnConfigs();
			clearSubmitJobs();
			try {
				condition = (Condition)StableUtils.classForName(
						DEFAULT_CONDITION_NAME).newInstance();
			} catch (Exception e) {
				FineLoggerFactory.getLogger().error(e.getMessage(),e);
			}
			return;
		}
		
		if(!reader.isChildNode())
			return;
		
		String tagName = reader.getTagName();
		// Each known child tag is read into a new object; unknown tags are ignored.
		if ("Table".equals(tagName)) {
			table = new Table();
			reader.readXMLObject(table);
		}else if ("ColumnConfig".equals(tagName)) {
			ColumnConfig cf = new ColumnConfig();
			reader.readXMLObject(cf);
			addColumnConfig(cf);
		}else if ("NameSubmitJob".equals(tagName)) {
			NameSubmitJob m = new NameSubmitJob();
			reader.readXMLObject(m);
			addSubmitJob(m);
		}else if ("SubmitJob".equals(tagName)) {
			SubmitJob m = DataXmlUtils.readSubmitJob(reader);
			if(m != null) {
				NameSubmitJob nsJob = new NameSubmitJob();
				nsJob.setSubmitJob(m);
				addSubmitJob(nsJob);
			}
		}else if ("Condition".equals(tagName)) {
			this.condition = TableDataXmlUtils.readCondition(reader);
		}else if ("UpdateAttr".equals(tagName)) {
			// A missing attribute gives false.
			updateSelected = reader.getAttrAsBoolean("updateStatus", false);
		}
	}

	/**
	 * 写出xml
	 * @param writer xml写出流
	 */
	public void writeXML(XMLPrintWriter writer){
		// Children are written with the tag names readXML accepts; null column configs are
		// skipped, and UpdateAttr is written only when true, matching readXML's default of false.
		if (table != null) {
			table.writeXML(writer);
		}
		for (int i=0, count=getColumnConfigCount(); i<count; i++) {
			ColumnConfig cf = (getColumnConfig(i));
			if (cf != null) {
				cf.writeXML(writer);
			}
		}
		for (int i=0, count=getSubmitJobCount(); i<count; i++) {
			getSubmitJob(i).writeXML(writer);
		}
		if (this.condition != null){
			TableDataXmlUtils.writeXMLCondition(writer, condition);
		}
		
		if (this.updateSelected != false) {
			writer.startTAG("UpdateAttr").attr("updateStatus", this.updateSelected).end();
		}
	}
	
	/**
	 * 构建where表达式
	 * @param conn 连接
	 * @param values 列的值
	 * @return Where表达式
	 */
	protected Where generateWhere(Connection conn, Object[] values){
		// Only key columns enter the condition, each matched to the value at the same index; the
		// result is null when no column is a key.
		Where cond = null;
		for(int i=0, len=getColumnConfigCount(); i<len; i++){
			ColumnConfig cf = this.getColumnConfig(i);
			if(cf.isKey()){
				if(cond==null)
					cond = new Where();
				String name = cf.getColumnName();
				// Column type comes from the cached metadata, or 0 if the name is not found.
				cond.addColumn(name, this.getColumnType(name, conn), 0, values[i]);
			}
		}
		return cond;
	}

	/**
	 * 根据列名找出列的类型
	 * @param columnName 列名
	 * @return 类型
	 */
	protected int getColumnType(String columnName, Connection conn){
		// Loads column metadata on first use; names match case-insensitively, so "id" finds the
		// column "ID".
		checkColumnTypes(conn);
		for (int i = 0; i < columnInformations.length; i++) {
			if (columnName.equalsIgnoreCase(columnInformations[i].getColumnName())) {
				return columnInformations[i].getColumnType();
			}
		}
		return 0;
	}
	
	private void checkColumnTypes(Connection conn) {
		// The metadata query runs only while nothing is cached; after two failures an empty array
		// is cached, so later lookups return type 0 without querying again.
		if(columnInformations == null) {
			Dialect dialect = getDialect(conn);
			String select_column_sql = DataCoreUtils.createColumnSelectSQL(table, getDialect(conn));
			try {
				columnInformations = DBUtils.checkInColumnInformation(conn, 
					dialect, 
					select_column_sql);
			} catch (Exception e) {
				//兼容字段中带别名情况
				table = getTable(false);
				select_column_sql = DataCoreUtils.createColumnSelectSQL(table, getDialect(conn));
				try {
					columnInformations = DBUtils.checkInColumnInformation(conn, 
							dialect, 
							select_column_sql);
				} catch (SQLException e2) {
					FineLoggerFactory.getLogger().error(e.getMessage(),e);
					columnInformations = new ColumnInformation[0];
				}
			}
		}
	}
	
	/**
	 * Does nothing in this class; execute calls it in its finally block.
	 */
	protected void closeStatement(Connection conn) throws SQLException {
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Produces text such as (ID, NAME) values(A1, B1) from the names and unevaluated values;
		// the result is empty when there are no columns.
		StringBuffer sb = new StringBuffer();
		
		int count = getColumnConfigCount();
		
		if (count > 0) {
			sb.append('(').append(StableUtils.join(StableUtils.map(columnConfigList, toName),", ")).append(") values(")
				.append(StableUtils.join(StableUtils.map(columnConfigList, toValue), ", ")).append(')');
		}
		
		return sb.toString();
	}

	/**
	 * Clone this object.
	 * @return Clone object.
	 */
	public Object clone() throws CloneNotSupportedException {
		// Table, column configs, submit jobs and condition are cloned one by one; other fields
		// such as sorted, dialect and cached column metadata are carried over as super.clone
		// leaves them.
		DMLConfig config = (DMLConfig)super.clone();
		if (this.table != null) {
			config.table = (Table)this.table.clone();
		}
		if (this.columnConfigList != null) {
			config.columnConfigList = new ArrayList<ColumnConfig>();
			for (int i=0; i<this.getColumnConfigCount(); i++) {
				config.addColumnConfig((ColumnConfig)this.getColumnConfig(i).clone());
			}
		}
		if (this.submitJobList != null) {
			config.submitJobList = new ArrayList<NameSubmitJob>();
			for (int i=0; i<this.submitJobList.size(); i++) {
				config.submitJobList.add((NameSubmitJob)this.getSubmitJob(i).clone());
			}
		}
		if (this.condition != null){
			config.condition = (Condition)this.condition.clone();
		}
		return config;
	}

	protected String getColumnName(int i) {
		return this.getColumnConfig(i).getColumnName();
	}
	
	protected Object getColumnDefValue(int i) {
		return this.getColumnConfig(i).getColumnValue();
	}
	
	/**
	 * 当SQL异常时的处理
	 * @param exp 异常
	 * @return 要继续抛出的异常，有可能为exp,也可能null,有可能是包了exp的异常
	 */
	protected Exception dealWithException(Exception exp){
		// Returns the exception unchanged in this class; subclasses may wrap it or return null.
		return exp;		
	}
	
	/**
	 * 当SQL设置出现非法参数设置时的处理.
	 * @param conn 当前连接
	 * @param c 当前计算器
	 * @throws SQLException 在处理时可能出现这种异常
	 */
	protected void dealWithIllegal(Connection conn, Calculator c) throws SQLException {
			
	}
	
	/**
	 * Carries one connection and an optional feedback through a run, and caches a single INSERT
	 * statement covering every column.
	 */
	class ExtractionSubmitter implements DBWriteAction {
		/*数据库执行DML提交成功后的结果*/
		DBFeedback feedback;
		/*连接*/
		Connection conn;
		
		/**
		 * Built on first request and reused; close() releases it.
		 */
		private PreparedStatement insertedPreparedStatement = null;//防止提交时反复去拼字符串,只需要拼一次就够了
		
		ExtractionSubmitter(Connection conn){
			this(conn, null);
		}
		
		ExtractionSubmitter(Connection conn, DBFeedback feedback){
			this.conn = conn;
			this.feedback = feedback;
		}
		
		public DBFeedback getFeedback(){
			return this.feedback;
		}
		
		/**
		 * for extraction task.
		 * @return	新增用的PreparedStatement
		 */
		PreparedStatement getInsertedPreparedStatement() throws SQLException {
			if (insertedPreparedStatement == null) {
				insertedPreparedStatement = createInsertedPreparedStatement(this.conn);
			}
			return insertedPreparedStatement;
		}
		
		/**
		 * 
		 * 创建新增的prepareStatement(这个只需要执行一次)
		 * 
		 * @param conn
		 * @return	PreparedStatement
		 * @throws SQLException
		 */
		private PreparedStatement createInsertedPreparedStatement(Connection conn) throws SQLException {
			// Every column gets a placeholder in config order: columns ID and NAME give INSERT
			// INTO t (ID,NAME) VALUES (?,?), with names passed through the dialect.
			IntList indexList = new IntList();
			List columnNameList = new ArrayList();
			List placeholderList = new ArrayList();
			Dialect dlt = getDialect(conn);
			for (int i=0, count=getColumnConfigCount(); i<count; i++){
				columnNameList.add(dlt.column2SQL(getColumnConfig(i).getColumnName()));
				placeholderList.add("?");
				indexList.add(i);
			}
			// With no columns no statement is built, and callers receive null.
			if (placeholderList.isEmpty()) {
				return null;
			}
			StringBuffer sb = new StringBuffer();
			sb.append("INSERT INTO ");
			// Uses the table evaluated with a new calculator, not the calculator passed to run.
			sb.append(getTable().toStatementSQLString(dlt));
			sb.append(" (");
			sb.append(StableUtils.join(columnNameList, ","));
			sb.append(") VALUES (");
			sb.append(StableUtils.join(placeholderList, ","));
			sb.append(")");
			String sql = sb.toString();
			return conn.prepareStatement(sql);
		}
		
		public void close() throws SQLException {
			if (insertedPreparedStatement != null) {
				this.insertedPreparedStatement.close();
			}
		}
		
		/**
		 * 实际提交，在控制点发生变化进行提交
		 * @param action 动作
		 * @param c 计算器
		 * @param indexOfGroup   组下标
		 */
		public void run(int action,Calculator c,int indexOfGroup) throws Exception{
			// The column map is built only when something reads it: the feedback or the submit
			// jobs.
			Map fMap = null;
			if (this.feedback!=null || getSubmitJobCount()>0 ) {
				fMap = new HashMap();
			}
			
			// Each element is one row; array values in the columns can produce several rows.
			DMLColumnValues[] dmlConfigs = rebuildDMLConfig(c, indexOfGroup);
    		for (int i = 0; i < dmlConfigs.length; i++) {
    			Object[] cur_values = dmlConfigs[i].toArray();
    			
    			// A row is submitted only if some value is non-null and the condition passes.
    			// A config with a null condition lets every row pass.
    			if(!isAllNull(cur_values) && passCondition(cur_values, c)){
    				int columnCount = getColumnConfigCount();
    				if (fMap != null) {
        				// Maps column name to this row's value; when two columns share a name, the
        				// later one wins.
        				for (int j=0; j<columnCount; j++){
        					fMap.put(getColumnConfig(j).getColumnName(), cur_values[j]);
        				}
    				}
    				
    				boolean ignored = isIgnoreUpdate(c);
    				boolean deleted = false;
    				// Stops at the first column that reports deletion, so a single such column
    				// marks the whole row deleted.
    				for (int j=0; j<columnCount && !deleted; j++){
    					deleted = getColumnConfig(j).isDeleted(c);
    				}
    				// The row is written by the config's own submit, as one entry marked the way the
    				// batch path marks it; an ignored update goes in unmodified and the config decides.
    				dmlSubmitBatch(conn, c, Collections.singletonList(new ColumnValuesEntry(cur_values, deleted, !ignored, c.getLocator().getCurrent())));
    				
    				// The same map object is added to the feedback and also pushed as a namespace
    				// below.
    				if (this.feedback != null){
    					feedback.addFeedbackMap(fMap);
    				}

    				if(!ignored) {
	    				//将fMap当作一个节点压入计算器, 执行提交任务期间暂时移除P_TAG
    					ParameterMapNameSpace spaceMapNameSpace = ParameterMapNameSpace.create(fMap);
    					// The pushed map lets submit jobs resolve this row's values by column
    					// name; P_TAG is taken out for the jobs and restored afterwards, but only
    					// if it was set before.
    					c.pushNameSpace(spaceMapNameSpace);
    					Object cur = c.getAttribute(DMLConfig.P_TAG);
    					c.removeAttribute(DMLConfig.P_TAG);
    					int submitJobCount = getSubmitJobCount();
	    				for (int j = 0; j < submitJobCount; j++){
	    					SubmitJob m = getSubmitJob(j).getSubmitJob();
							m.doJob(c);

    						// Feedback from nested DML jobs is merged into this run's feedback.
    						if (m instanceof DMLConfigJob && this.feedback!=null){
    							feedback.addFeedback(((DMLConfigJob) m).getFeedback());
    						}
	    				}
	    				if(cur != null) {
	    					c.setAttribute(DMLConfig.P_TAG, cur);
	    				}
	    				// Pops the row namespace so the next row does not see this row's values.
	    				c.removeNameSpace(spaceMapNameSpace);
    				}
    			}else{
    				// Rows that are all empty or fail the condition go to dealWithIllegal, which
    				// does nothing in this class.
    				dealWithIllegal(conn, c);
    			}
    		}
		}
		
		/**
		 * 这个只是直接提交数据
		 * @return	false, 
		 */
		public boolean isDynamic() {
			return false;
		}

		/**
		 * 判断是不是所有值都为空
		 * newValue中已经是处理后的值, 不可能是Parameter, WidgetName, ColumnRow, ColumnRowGroup的类型
		 * 
		 * @param newValue
		 * @return
		 */
		private boolean isAllNull(Object[] newValue) {
			for(int i = 0; i < newValue.length; i++) {
				Object value = newValue[i];
				// null and Primitive.NULL both count as empty; an empty string from a constant or
				// from an empty array does not.
				if(value == null || value == Primitive.NULL) {
					continue;
				}
				return false;
			}
			return true;
		}
		
		
		/**
		 * 返回是否不过滤
		 * 
		 * @param newValue
		 * @return
		 */
		private boolean passCondition(Object[] newValue, Calculator c) {
			Condition condition = DMLConfig.this.condition;
			
			if(condition == null) {
				return true;
			}
			if(condition != null) {
				// Wraps the row as a one-row table with the column names so the condition can test
				// values by name.
				List rowList = new ArrayList();
				rowList.add(newValue);
				String[] names = new String[DMLConfig.this.columnConfigList.size()];
				for(int i = 0; i < DMLConfig.this.columnConfigList.size(); i++) {
					names[i] = DMLConfig.this.columnConfigList.get(i).getColumnName();
				}
				
				int[] result = condition.evalTableData(new SimpleDataModel(rowList, names), new int[]{0}, 0, c);
				
				// The row passes only when exactly one row index comes back from the condition.
				if(result != null && result.length == 1) {
					return true;
				} 
			} 
			
			return false;
		}
	}
	
	
	/**
	 * Minimal read-only table over a list of Object[] rows; passCondition uses it to hand a single
	 * row to Condition.evalTableData.
	 */
	public class SimpleDataModel extends AbstractDataModel{
	    
	    List row_list = new ArrayList();
	    
	    String[] columnNames;

	    public SimpleDataModel(List row_list, String[] columnNames){
	        this.row_list = row_list;
	        
	        this.columnNames = columnNames;
	    }

	    
	    /**
	     * 列数
	     * @return
	     */
	    public int getColumnCount() throws  TableDataException{
	    	if(!row_list.isEmpty()) {
	    		// The column count comes from the first row, or is 0 when there are no rows.
	    		return ((Object[])row_list.get(0)).length;
	    	} 
	    	return 0;
	    }


	    /**
	     *  列名
	     * @param columnIndex
	     * @return
	     */
	    public String getColumnName(int columnIndex) throws  TableDataException{
	        // An index past the stored names gives an empty name.
	        if (columnNames != null && columnNames.length>columnIndex)
				return columnNames[columnIndex];
			else    
				return "";
	    }

	    public boolean hasRow(int rowIndex) throws TableDataException{
	        // Reports a row for any index as long as the list is not empty.
	        return !row_list.isEmpty();
	    }

	    /**
	     *  行数
	     * @return
	     */
	    public int getRowCount() throws  TableDataException{
	        return row_list.size();
	    }

	    /**
	     * 每个单元格值
	     * @param rowIndex
	     * @param columnIndex
	     * @return
	     */
	    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException{
	    	if (row_list != null && row_list.size() > rowIndex) {
				Object[] rows = (Object[])this.row_list.get(rowIndex);
				if (rows.length > columnIndex) {
					return rows[columnIndex];
				}
	    	}
	    	
	    	return new Object();
	    }
	   
	    public void release() throws Exception {
	    	
	    }
	}

	/**
	 * One output row: values indexed by column position, padded with nulls as needed.
	 */
	public static class DMLColumnValues implements Serializable, Cloneable{
		private ArrayList values = new ArrayList();
		
		protected void set(int index, Object value) {
			// Setting index 3 on an empty row first pads positions 0 to 3 with null, so columns
			// can be set in any order.
			while(index >= values.size()) {
				values.add(null);
			}
			// A file value is stored as its bytes, read through the FRFile cast.
			if (value instanceof FineFile) {
				this.values.set(index, ((FRFile) value).getBytes());
			} else {
				this.values.set(index, value);
			}
		}
		
		public Object get(int index) {
			return values.get(index);
		}
		
		protected int size() {
			return values.size();
		}
		
		protected Object[] toArray() {
			return values.toArray();
		}
		
		public Object clone()  throws CloneNotSupportedException{
			// The copy gets its own list, with each value passed through StableUtils.cloneObject,
			// so setting a column on one row never changes the row it was cloned from.
			DMLColumnValues dc = (DMLColumnValues)super.clone();
			dc.values = new ArrayList();
			int size = size();
			for(int i = 0; i < size; i++) {
				dc.set(i, StableUtils.cloneObject(get(i)));
			}
			
			return dc;
		}
	}
}
