/*
 * Turns one DML configuration's column expressions into rows for a batched insert or update.
 * execute and executeAndFeedback register this config on the calculator, and extractGroup calls
 * extract once per column-row group or once overall. extract either lets a DMLReport drive the
 * BatchSubmitter or calls its run directly. run evaluates every column, expands array values into
 * rows (as a Cartesian product, or aligned to a primary array), filters them and queues
 * ColumnValuesEntry objects. runBatch then passes the whole queue to the abstract dmlSubmitBatch
 * and runs submit jobs for modified entries. Cartesian expansion and the running committed-row
 * count are checked against restriction dimensions as rows are produced.
 */
package com.fr.write.config;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.ColumnValuesEntry;
import com.fr.data.DBFeedback;
import com.fr.data.IndexColumnValuesEntry;
import com.fr.data.Where;
import com.fr.data.core.db.exception.ColumnMismatchException;
import com.fr.general.FArray;
import com.fr.general.data.Condition;
import com.fr.log.FineLoggerFactory;
import com.fr.report.restriction.CartesianCount;
import com.fr.report.restriction.ReportRestrictionScene;
import com.fr.restriction.RestrictionDealer;
import com.fr.restriction.Restrictions;
import com.fr.restriction.dimension.Dimension;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowGroup;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.file.FineFile;
import com.fr.stable.js.WidgetName;
import com.fr.write.DBWriteAction;
import com.fr.write.DMLReport;
import com.fr.write.NameSubmitJob;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量完成多组DML操作 用于批量的插入更新
 */
public abstract class BatchDMLConfig extends DMLConfig {
    public static final String XML_TAG = "BatchDMLConfig";
    public static final int BATCH_SIZE = 65536;
    private static final long serialVersionUID = -8053799020758613993L;

    /**
     * Returned by getTotalTimes; setTotalTimes also copies it into realTotalTimes, which then
     * grows as arrays expand into extra rows.
     */
    private int totalTimes = 0;
    //笛卡尔提交总行数
    private int realTotalTimes = 0;

    //笛卡尔提交限制维度
    private RestrictionDealer<Boolean> cartesianDealer = Restrictions.getRestriction(ReportRestrictionScene.CARTESIAN);
    /**
     * Its metric is reset from cartesianCount.addOnce() each time an array column is expanded,
     * then checked by cartesianDealer.
     */
    private Dimension<Boolean> cartesianDimension = cartesianDealer.create(false);
    /**
     * Cleared at the end of every extractByValues2ColumnBatch call, so its count covers one
     * expansion only.
     */
    private CartesianCount cartesianCount = new CartesianCount();

    //笛卡尔提交行数限制维度
    private RestrictionDealer<Integer> commitDealer = Restrictions.getRestriction(ReportRestrictionScene.COMMIT_ROW_COUNT);
    /**
     * Carries a row count: first the estimated product of array lengths before expansion, then
     * realTotalTimes after it.
     */
    private Dimension<Integer> commitDimension = commitDealer.create(0);

    /**
     * 把当前单元格的值赋给clm.
     *
     * @param calculator
     * @param rsDCI
     * @param currentRow
     * @throws Exception
     */
    private static void extract(Calculator calculator, ColumnRow[] rsDCI, ColumnRow currentRow, BatchSubmitter apl, int batchIndex) throws Exception {
        // apl.run is called here only when no report is attached or setCurrentColumnRow returns
        // zero or less. The report also receives apl.
        int result = 0;
        DMLReport  dmlReport = (DMLReport)calculator.getAttribute(DMLReport.KEY);
        if (dmlReport != null) {
            result = dmlReport.setCurrentColumnRow(rsDCI, currentRow, calculator, apl, batchIndex);
        }
        if (result <= 0) {
            apl.run(0, calculator, batchIndex);
        }
    }

    @Override
    public int getTotalTimes() {
        return totalTimes;
    }

    @Override
    public void setTotalTimes(int totalTimes) {
        // Resetting realTotalTimes here makes the row count checked in extractByValues2ColumnBatch
        // start from this value.
        this.totalTimes = totalTimes;
        this.realTotalTimes = totalTimes;
    }

    public void setColumnConfigList(List<ColumnConfig> columnConfigList) {
        this.columnConfigList = columnConfigList;
    }

    public void setSubmitJobList(List<NameSubmitJob> submitJobList) {
        this.submitJobList = submitJobList;
    }

    @Override
    protected abstract void dmlSubmitBatch(Connection conn, Calculator calculator, List<ColumnValuesEntry> columnValuesEntryPairs) throws SQLException;

    /**
     * 执行插入
     *
     * @param conn
     * @param calculator
     * @throws Exception
     */
    @Override
    public void execute(Connection conn, Calculator calculator) throws Exception {
        // No feedback is passed, so kvMap is created only when submit jobs exist.
        BatchSubmitter apl = new BatchSubmitter(conn);
        // The config stays visible under DMLConfig.KEY only while rows are extracted and
        // submitted; the finally block removes it even on failure.
        calculator.setAttribute(DMLConfig.KEY, this);
        try {
            extractGroup(apl, calculator);
        } finally {
            // Statements are closed here after the batch; executeAndFeedback does not call
            // closeStatement.
            closeStatement(conn);
            calculator.removeAttribute(DMLConfig.KEY);
        }
    }

    /**
     * 执行插入，并记录反馈键值
     *
     * @param conn
     * @param calculator
     * @throws Exception
     */
    @Override
    public DBFeedback executeAndFeedback(Connection conn, Calculator calculator) throws Exception {
        // A non-null feedback makes run create kvMap, so runBatch can add the column values to it.
        BatchSubmitter apl = new BatchSubmitter(conn, new DBFeedback());
        calculator.setAttribute(DMLConfig.KEY, this);
        try {
            extractGroup(apl, calculator);
            return apl.feedback;
        } finally {
            calculator.removeAttribute(DMLConfig.KEY);
        }
    }

    /**
     * Every group index is passed as batchIndex, so ColumnRowGroup values resolve to that group's
     * cell; -1 is passed when there are no groups. runBatch runs once after all groups, so every
     * row goes into a single dmlSubmitBatch call.
     */
    private void extractGroup(BatchSubmitter apl, Calculator calculator)
            throws Exception {
        if (isColumnRowGroup()) {
            int size = getColumnRowGroupSize();
            for (int i = 0; i < size; i++) {
                extract(calculator, getRelatedColumnRows(i), calculator.getLocator().getCurrent(), apl, i);
            }
        } else {
            extract(calculator, getRelatedColumnRows(), calculator.getLocator().getCurrent(), apl, -1);
        }
        apl.runBatch(calculator);
    }

    private boolean isIgnoreUpdateInner(Calculator calculator) {
        return isIgnoreUpdate(calculator);
    }


    /**
     * Evaluates every column value first, then expands the resulting array of values and arrays
     * into row objects.
     */
    private BatchDMLColumnValues[] rebuildDMLConfig(Calculator calculator, int batchIndex) throws CloneNotSupportedException {
        //先计算得到Object[] 然后调用重载方法
        Object[] values = new Object[getColumnConfigCount()];
        int width = getColumnConfigCount();
        for (int i = 0; i < width; i++) {
            values[i] = calculateColumnValue2DML(getColumnConfig(i).getColumnValue(), calculator, batchIndex);
        }
        return extractByValues2ColumnBatch(values);
    }

    /**
     * 从Object[] 的每一个位置取出FArray中的元素组装成列立的BatchDMLColumnValues,
     * 然后写入List, 返回BatchDMLColumnValues[]
     */
    public BatchDMLColumnValues[] extractByValues2ColumnBatch(Object[] valuesExcutorList) throws CloneNotSupportedException {
        //获取主参数位置
        int index = getPrimaryIndex(valuesExcutorList);

        List config = new ArrayList();

        // With no primary array, rows form the Cartesian product of all array columns. For
        // example, values {1, [a,b], [x,y,z]} give 2 × 3 = 6 rows. With a primary array, there is
        // one row per primary element.
        if (index == -1) {
            //没有主参数时 递归展开各列取值
            //预先进行一次提交数量校验
            preCommitDimensionCheck(valuesExcutorList);

            // The first row is added before recursion; the recursion appends a clone for every
            // further array element.
            BatchDMLColumnValues batchDMLConfig = new BatchDMLColumnValues();
            config.add(batchDMLConfig);
            addDMLConfig2List(batchDMLConfig, 0, valuesExcutorList, config);
        } else {
            addBatchDMLConfig2ListWithPrimary(config, valuesExcutorList, index);
        }

        //重置笛卡尔计数
        cartesianCount.clear();
        //检测提交行数维度
        realTotalTimes += config.size() - 1;
        // Each call adds size - 1 to the running total, so 6 rows add 5. The checked value
        // accumulates over every call since setTotalTimes.
        commitDimensionCheck(realTotalTimes);

        return  (BatchDMLColumnValues[]) config.toArray(new BatchDMLColumnValues[config.size()]);
    }
    /**
     * Estimates the row count before expansion as the product of array lengths, counting an empty
     * array as 1 to match its "" padding. Lengths 2, 3 and 0 give 6. The product is kept in a long
     * and capped at Integer.MAX_VALUE before it is stored.
     */
    private void preCommitDimensionCheck(Object[] rowDatas) {
        long result = 1;
        for (Object columnData : rowDatas) {
            if (columnData instanceof FArray) {
                int len = ((FArray)columnData).length();
                result = result * ((len == 0) ? 1 : len);
            }
        }
        commitDimension.setMetric((int) Math.min(Integer.MAX_VALUE, result));
        commitDealer.check(commitDimension);
    }

    private void commitDimensionCheck(int commitCount) {
        commitDimension.setMetric(commitCount);
        commitDealer.check(commitDimension);
    }

    /**
     * 递归实现拆包
     */
    private void addDMLConfig2List(BatchDMLColumnValues dml, int start, Object[] rowDatas, List list) throws CloneNotSupportedException {

        // Recursion ends past the last column; by then the row has a value for every index.
        if (start >= rowDatas.length) {
            return;
        }
        Object currObj = rowDatas[start];
        if (currObj instanceof FArray) {

            FineLoggerFactory.getLogger().debug("BatchDML: one of FArray is: {} at columnIndex: {}", new Object[]{currObj.toString(), start});
            //只有FArray的元素有添加, 表示一次笛卡尔提交 在后台维度添加一次笛卡尔维度的次数
            cartesianDimension.setMetric(cartesianCount.addOnce());
            // The check runs each time any branch reaches an array column. For {[a,b],[x,y,z]} it
            // runs once for the first column and twice for the second, one per branch.
            cartesianDealer.check(cartesianDimension);

            int num = ((FArray) currObj).length();
            //空数组补一个空串 保证仍生成一行
            if (num == 0) {
                ((FArray) currObj).add("");
                num++;
            }
            for (int i = 0; i < num; i++) {
                // Element 0 reuses the incoming row. Later elements clone it as the previous
                // branch left it: columns before start are the shared prefix, and the recursion
                // below overwrites the later columns.
                final BatchDMLColumnValues dml0 = (i == 0) ? dml : (BatchDMLColumnValues) dml.clone();
                final Object singleValue = ((FArray) currObj).elementAt(i);
                if (i > 0) {
                    // Only the clones are appended, because the incoming row is already in the
                    // list.
                    list.add(dml0);
                }
                dml0.set(start, singleValue);
                addDMLConfig2List(dml0, (start + 1), rowDatas, list);
            }
        } else {
            // A scalar is written into the same row, so it is repeated in every row produced
            // further down.
            dml.set(start, currObj);
            addDMLConfig2List(dml, (start + 1), rowDatas, list);
        }
    }

    /**
     * 用主参数去填充其他数组
     */
    private void addBatchDMLConfig2ListWithPrimary(List config, Object[] valuesExcutorList, int index) throws CloneNotSupportedException {

        FArray primaryValues = (FArray) valuesExcutorList[index];
        //创建主参数次数的BatchDMLConfig 默认主参数次数为 executeList 元素最多的一个
        for (int i = 0; i < primaryValues.length(); i++) {
            // One fresh row per primary element; each row takes the value at index i from every
            // array column.
            BatchDMLColumnValues batchDMLConfig = new BatchDMLColumnValues();
            config.add(batchDMLConfig);
            setDMLConfigValues(batchDMLConfig, 0, valuesExcutorList, index, i);
        }
    }

    /***
     *
     * @param dmlConfig 返回的BatchDMLConfig
     * @param start 起始位置 从0开始
     * @param executeList 传进的executor参数
     * @param primaryIndex 主参数位置
     * @param valueIndex 主参数取值位置
     * @throws CloneNotSupportedException
     */
    private void setDMLConfigValues(BatchDMLColumnValues dmlConfig, int start, Object[] executeList,
                                    int primaryIndex, int valueIndex) throws CloneNotSupportedException {

        if (start >= executeList.length) {
            return;
        }
        FArray primaryValues = (FArray) executeList[primaryIndex];
        Object obj = executeList[start];

        if (obj instanceof FArray) {
            int size = ((FArray) obj).length();
            // A shorter array repeats its last element for the remaining primary positions. With a
            // primary length of 3, {x,y} yields x, y, y. An empty array yields "", as in addDMLConfig2List.
            obj = size == 0 ? "" : ((FArray) obj).elementAt((valueIndex < size) ? valueIndex : (size - 1));
        }

        dmlConfig.set(start, obj);

        // The recursion walks one column per call, so its depth equals the number of columns.
        start++;
        setDMLConfigValues(dmlConfig, start, executeList, primaryIndex, valueIndex);

    }

    /**
     * Resolves one column's configured value. A Parameter, formula or widget name is evaluated by
     * the calculator; a cell reference is resolved as a variable; a ColumnRowGroup resolves its
     * batchIndex-th cell. If evaluation fails, the error is logged and null is returned, so that
     * column becomes null.
     */
    private Object calculateColumnValue2DML(Object obj, Calculator cal, int batchIndex) {
        if (obj instanceof Parameter) {
            try {
                obj = cal.evalValue(((Parameter) obj).getName());
            } catch (UtilEvalError e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return null;
            }
        } else if (obj instanceof ColumnRow) {
            obj = cal.resolveVariable(obj);
        } else if (obj instanceof ColumnRowGroup) {
            obj = cal.resolveVariable((((ColumnRowGroup) obj).getColumnRow(batchIndex)));
        } else if (obj instanceof FormulaProvider) {
            try {
                obj = cal.evalValue(((FormulaProvider) obj).getContent());
            } catch (UtilEvalError e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return null;
            }
        } else if (obj instanceof WidgetName) {
            try {
                obj = cal.evalValue(((WidgetName) obj).getName());
            } catch (UtilEvalError e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        //字符集处理
        Object result = null;
        //如果是FArray 继续判断每一个字符串元素
        if (obj instanceof FArray) {
            // A new FArray is built so the charset pass does not change the evaluated array; each
            // element is converted on its own.
            FArray realResult = new FArray();
            int len = ((FArray) obj).length();
            for (int i = 0; i < len; i++) {
                realResult.add(processStringCharset(((FArray) obj).elementAt(i), cal));
            }
            result = realResult;
        } else {
            result = processStringCharset(obj, cal);
        }
        return result;
    }

    /**
     * 字符集处理
     *
     * @param obj 当前要处理的数值
     * @param cal 操作进行时的calculator
     * @return 转码后的数值
     */
    private Object processStringCharset(Object obj, Calculator cal) {
        // Converts only when both charset variables resolve: the string is encoded with the
        // $$_NEWCHAR charset and its bytes decoded as $$_ORIGINALCHAR. An unknown charset name
        // logs the error and leaves the value unchanged.
        if (obj instanceof String &&
                cal.resolveVariable("$$_NEWCHAR") != null &&
                cal.resolveVariable("$$_ORIGINALCHAR") != null) {
            try {
                return new String(((String) obj).getBytes((String) cal.resolveVariable("$$_NEWCHAR")), (String) cal.resolveVariable("$$_ORIGINALCHAR"));
            } catch (UnsupportedEncodingException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return obj;
            }
        }
        return obj;
    }

    /**
     * A row is marked deletable as soon as any one column config reports deleted for the current
     * calculator.
     */
    private boolean doDelete(Calculator cal) {
        for (int i = 0; i < getColumnConfigCount(); i++) {
            if (getColumnConfig(i).isDeleted(cal)) {
                return true;
            }
        }
        return false;
    }

    //统计批量提交结果中非负的条数
    protected int calSuccessCount(int[] result) {
        // JDBC batch results use negative codes for no-info and failed statements, so only counts
        // of zero or more are counted: {1, 0, -2, -3} gives 2. A null array gives 0.
        int count = 0;
        if (result == null) {
            return count;
        }
        for (int i : result) {
            if (i >= 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * 生成筛选条件
     */
    protected Where generateWhereNew(Connection conn, Object[] values) {

        // Only key columns contribute, each matched to the value at the same config index, so
        // values must follow config order. The result stays null when no column is a key.
        Where w = null;
        for (int i = 0; i < getColumnConfigCount(); i++) {
            ColumnConfig config = getColumnConfig(i);
            if (config.isKey()) {
                if (w == null) {
                    w = new Where();
                }
                String columnName = config.getColumnName();
                w.addColumn(columnName, getColumnType(columnName, conn), 0, values[i]);
            }
        }

        return w;
    }

    protected Map<String, ArrayList<IndexColumnValuesEntry>> generateColumnValuesEntryMapByWhere(Connection conn, List<ColumnValuesEntry> columnValuesEntryPairs) {
        Map<String, ArrayList<IndexColumnValuesEntry>> whereStrIndexColumnValuesEntryMap = new HashMap<String, ArrayList<IndexColumnValuesEntry>>();
        for (int i = 0; i < columnValuesEntryPairs.size(); i++) {
            Where where = generateWhereNew(conn, columnValuesEntryPairs.get(i).getColumnValues());
            // Entries are grouped by the SQL text of their key condition, so rows with equal key
            // values share one list. The original list position is kept in each
            // IndexColumnValuesEntry.
            String whereStr = where.toStatementSQLString(getDialect(conn));

            if (whereStrIndexColumnValuesEntryMap.containsKey(whereStr)) {
                whereStrIndexColumnValuesEntryMap.get(whereStr).add(new IndexColumnValuesEntry(i, columnValuesEntryPairs.get(i)));
            } else {
                ArrayList<IndexColumnValuesEntry> list = new ArrayList<IndexColumnValuesEntry>();
                list.add(new IndexColumnValuesEntry(i, columnValuesEntryPairs.get(i)));
                whereStrIndexColumnValuesEntryMap.put(whereStr, list);
            }
        }
        return whereStrIndexColumnValuesEntryMap;
    }

    /**
     * 填充PreparedStatement
     */
    protected void fillPreparedStatement(PreparedStatement ps, Connection conn, Calculator cal, ColumnValuesEntry columnValuesEntryPair) throws SQLException {

        // On a column mismatch, the report resolves the error with the locator moved to the
        // entry's base cell; the finally block puts the locator back either way.
        try {
            fillDMLPreparedStatement(ps, conn, cal, columnValuesEntryPair);
        } catch (ColumnMismatchException e) {
            DMLReport _DMLReport = (DMLReport)cal.getAttribute(DMLReport.KEY);
            ColumnRow contextCR = cal.getLocator().getCurrent();
            try {
                if (_DMLReport != null) {
                	cal.getLocator().update(columnValuesEntryPair.getBaseLocation());
                    _DMLReport.resolveColumnMismatchException(cal, e);
                }
            } finally {
            	cal.getLocator().update(contextCR);
            }
        }
    }

    /**
     * 填充PreparedStatement
     */
    protected void fillDMLPreparedStatement(PreparedStatement ps, Connection conn, Calculator cal, ColumnValuesEntry columnValuesEntryPair) throws SQLException {

    }

    /**
     * 统一的提交策略
     */
    private class BatchSubmitter implements DBWriteAction {

        /**
         * One submitter lives for a single execute call. run may be called many times to queue
         * entries; runBatch submits them all at once.
         */
        Connection conn = null;
        DBFeedback feedback = null;


        List<ColumnValuesEntry> columnValuesEntryList = new ArrayList<ColumnValuesEntry>();

        /**
         * Maps column name to value and is overwritten for every accepted row, so after the run
         * calls it holds the last queued row's values.
         */
        Map kvMap = null;

        private BatchSubmitter(Connection conn) {
            this.conn = conn;
        }

        private BatchSubmitter(Connection conn, DBFeedback feedback) {
            this.conn = conn;
            this.feedback = feedback;
        }

        //为true时 batch是staement.addBatch 否则是preparedstatement.addBatch
        @Override
        public boolean isDynamic() {
            return false;
        }

        @Override
        public void run(int index, Calculator calculator, int batchIndex) throws Exception {
            // kvMap is only needed for submit jobs or feedback; otherwise it stays null and the
            // copying loop below is skipped.
            if (getSubmitJobCount() > 0 || feedback != null) {
                if (kvMap == null) {
                    kvMap = new HashMap();
                }
            }

            BatchDMLColumnValues[] dmlConfigs = rebuildDMLConfig(calculator, batchIndex);
            for (BatchDMLColumnValues dmlConfig : dmlConfigs) {
                Object[] values = dmlConfig.toArray();
                // Rows with no non-null value, or that fail the filter condition, go to
                // dealWithIllegal and are not queued.
                if (isAllNull(values) || !passCondition(values, calculator)) {
                    dealWithIllegal(conn, calculator);
                    continue;
                }
                if (kvMap != null) {
                    for(int i = 0, ii = getColumnConfigCount(); i < ii; i++) {
                        kvMap.put(getColumnConfig(i).getColumnName(), values[i]);
                    }
                }
                boolean updatable = !isIgnoreUpdateInner(calculator);
                boolean deletable = doDelete(calculator);
                // Each entry records the locator's current cell. doSubmitJob and
                // fillPreparedStatement later move the locator back to this cell.
                columnValuesEntryList.add(new ColumnValuesEntry(values, deletable, updatable, calculator.getLocator().getCurrent()));
            }
        }

        @SuppressWarnings({"deprecation"})
        public void runBatch(Calculator calculator) throws Exception {
            // With nothing queued there is no submission, no feedback entry and no submit job.
            if (columnValuesEntryList.isEmpty()) {
                return;
            }

            dmlSubmitBatch(conn, calculator, columnValuesEntryList);

            if (feedback != null) {
                // kvMap is not null here, because a feedback object forces run to create it.
                feedback.addFeedbackMap(kvMap);
            }

            // The namespace exposes the last row's column values by name to submit jobs. P_TAG is
            // hidden while the jobs run and restored afterwards, and the namespace is removed in
            // finally.
            ParameterMapNameSpace nameSpace = ParameterMapNameSpace.create(kvMap);
            calculator.pushNameSpace(nameSpace);
            Object param = calculator.getAttribute(DMLConfig.P_TAG);
            calculator.removeAttribute(DMLConfig.P_TAG);
            try {
                for (ColumnValuesEntry columnValuesEntryPair : columnValuesEntryList) {
                    // Only entries flagged as modified trigger submit jobs.
                    if (columnValuesEntryPair.isModified()){
                        doSubmitJob(calculator, columnValuesEntryPair);
                    }
                }
            } finally {
                if (param != null){
                    calculator.setAttribute(DMLConfig.P_TAG, param);
                }
                calculator.removeNameSpace(nameSpace);
            }
        }

        /**
         * Runs every submit job in order with the locator at the entry's base cell, then restores
         * the previous cell even if a job throws.
         */
        private void doSubmitJob(Calculator calculator, ColumnValuesEntry entry) throws Exception {
            ColumnRow currCR = calculator.getLocator().getCurrent();
            ColumnRow oldCR = entry.getBaseLocation();

            try{
                calculator.getLocator().update(oldCR);

                int submitJobCount = getSubmitJobCount();
                for(int i = 0; i < submitJobCount; i++) {
                    NameSubmitJob nameSubmitJob = getSubmitJob(i);
                    nameSubmitJob.getSubmitJob().doJob(calculator);
                }
            }finally{
                calculator.getLocator().update(currCR);
            }
        }

        /**
         * Primitive.NULL counts as null as well. An empty array counts as all null.
         */
        private boolean isAllNull(Object[] values) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null && values[i] != Primitive.NULL) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Wraps the single row in a one-row data model with the config's column names. The row
         * passes when the condition returns exactly one matching index. Without a condition, every
         * row passes.
         */
        private boolean passCondition(Object[] values, Calculator calculator) {
            if (getCondition() != null) {
                Condition condition = getCondition();
                List<Object[]> dataList = new ArrayList<Object[]>();
                dataList.add(values);
                String[] columnNames = new String[getColumnConfigCount()];
                for (int i = 0; i < getColumnConfigCount(); i++) {
                    columnNames[i] = getColumnConfig(i).getColumnName();
                }
                int[] effect = condition.evalTableData(BatchDMLConfig.this.new SimpleDataModel(dataList, columnNames), new int[]{0}, 0, calculator);
                if (effect != null && effect.length == 1) {
                    return true;
                }
                return false;
            }
            return true;
        }
    }

    public static class BatchDMLColumnValues implements Serializable, Cloneable {
        /**
         * Indexed by column; set pads with nulls as needed, so values can be written at any index.
         */
        private ArrayList values = new ArrayList();

        protected void set(int index, Object value) {
            // For example, set(3, x) on an empty list gives [null, null, null, x].
            while(index >= values.size()) {
                values.add(null);
            }

            // A FineFile is stored as its bytes, so rows hold raw binary data rather than the file
            // object.
            if(value instanceof FineFile){
                values.set(index, ((FineFile)value).getBytes());
            }else{
                values.set(index, value);
            }

        }

        public Object get(int i){
            return values.get(i);
        }

        protected int size() {
            return values.size();
        }

        protected Object[] toArray() {
            return values.toArray();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // The new list gets a copy of each element from StableUtils.cloneObject, so rows
            // cloned during Cartesian expansion do not share one list.
            BatchDMLColumnValues column = (BatchDMLColumnValues) super.clone();
            column.values = new ArrayList();
            for(int i = 0, ii = size(); i < ii; i++) {
                column.set(i, StableUtils.cloneObject(get(i)));
            }
            return column;
        }
    }
    
}
