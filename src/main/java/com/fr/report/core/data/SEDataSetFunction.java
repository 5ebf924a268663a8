/*
 * Resolves data-set formula functions during report evaluation. It finds the data model behind a
 * function name, takes the rows the current cell box can see, optionally filters and sorts them,
 * evaluates an expression for each row, and rebuilds the values as a group or list result through
 * ReportContext2. All methods share the context field and its calculator, and each one that binds
 * rows records them under the BE_CC_ROWS_MAP calculator attribute for the current cell box.
 * Expression evaluation happens between pushNameSpace and removeNameSpace of a SingleRowNameSpace
 * over the model. Loading the class runs two static checks, and either one can throw.
 */
package com.fr.report.core.data;

import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.RowsDataModel;
import com.fr.data.index.DefaultIndexDataModel;
import com.fr.data.util.function.DataSetFunction;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.cell.ResultCellElement2;
import com.fr.report.core.cell.DataModelRows;
import com.fr.report.core.cell.CellBehavior;
import com.fr.report.core.cell.ReportContext2;
import com.fr.report.core.cell.IndexComparator;
import com.fr.report.core.cell.CellSortComparator;
import com.fr.report.core.cell.CellBoxElement;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Map;

public class SEDataSetFunction extends DataSetFunction {
	/**
	 * Context that supplies the current cell box and behavior, the row sources, the calculator and
	 * the box factory; every resolve method reads it.
	 */
	private ReportContext2 se;

	public SEDataSetFunction(ReportContext2 factory) {
		this.se = factory;
	}

	@Override
	public Object resolveFunction(String functionName, Node[] path) {
		// This form has no dataType, so it takes the path where path[1] and path[2] filter
		// together and path[3] chooses group or list rebuild.
		return __fn__(functionName, path, se.nsource);

	}

	@Override
	public Object resolveFunction(String functionName, Node[] path, char dataType) {
		return __fn__(functionName, path, dataType, se.nsource);
	}

	@Override
	public Object resolveXFunction(String functionName, Node[] path, char dataType) {
		// Same as the dataType form above, but rows come from xsource instead of nsource.
		return __fn__(functionName, path, dataType, se.xsource);
	}

	/**
	 * The value expression is path[0]; the other path entries are optional and are used only when
	 * the array is long enough.
	 */
	private Object __fn__(String functionName, Node[] path, DataModelRows rowsFunction) {
		// if path.length == 0 则返回null
		if (path.length == 0) {
			return null;
		}

		// 1.当前父单元格元素
		CellBoxElement current_cc_be = se.last_cur_cc_BE();

		// The result array holds the data set name at index 0 and the model at index 1.
		Object[] se_DSName = resolveRelationResultSet(functionName, current_cc_be);
		String dsName = (String) se_DSName[0];
		// Inside this method the local se is the data model and hides the context field.
		DataModel se = (DataModel) se_DSName[1];

		try {
			// An empty model, or one whose size cannot be read, gives null instead of an empty
			// result.
			if (se == null || se.getColumnCount() == 0 || se.getRowCount() == 0) {
				return null;
			}
		} catch (TableDataException e) {
			return null;
		}
		// 返回查询得到的结果行数组
		int[] cc_se_rows = rowsFunction.getRowIndexes(se);

		// The model is wrapped only when it is not already a DefaultIndexDataModel, and this
		// wrapper is what the two-node filter receives.
		DefaultIndexDataModel relationSe = (se instanceof DefaultIndexDataModel) ? (DefaultIndexDataModel) se : new DefaultIndexDataModel(se);
		// 2.调用__fn__doFilter__过滤数据
		return __fn__doFilter__(dsName, path, current_cc_be, se, cc_se_rows, relationSe);
	}

	/**
	 * 关联过滤数据
	 */
	private Object __fn__doFilter__(String dsName, Node[] path, CellBoxElement current_cc_be, DataModel source, int[] cc_se_rows, DefaultIndexDataModel relationSe) {
		// 获取保存各单元格结果行的map
		Map cc_lastRowsMap = (Map) se.getCalculator().getAttribute(ReportContext2.BE_CC_ROWS_MAP);
		if (current_cc_be != null) {
			current_cc_be.setSourceDSName(dsName);
			current_cc_be.setSourceResultSet(source);
			// The unfiltered rows are stored first, so the cell box has rows recorded even when no
			// filter follows.
			cc_lastRowsMap.put(current_cc_be, cc_se_rows);
		}

		// 公式长度>2时按path[1]、path[2]过滤
		if (path.length > 2) {
			// The filter result replaces the map entry, so later readers see the filtered rows.
			cc_se_rows = fn_source_filter(path[1], path[2], cc_se_rows, relationSe, se.getCalculator());
			// 这里保存的是fn_source_filter过滤后的结果
			if (current_cc_be != null) {
				cc_lastRowsMap.put(current_cc_be, cc_se_rows);
			}
			// 检查结果如果为空，直接返回
			if (cc_se_rows.length == 0) {
				// Only a filtered call returns null on zero rows; without a filter, empty rows
				// still go on to the result step.
				return null;
			}
		}
		// 通过__fn__getResult从source中获取实际数据
		return __fn__getResult(path, current_cc_be, source, cc_se_rows);
	}

	private Object __fn__getResult(Node[] path, CellBoxElement current_cc_be, DataModel source, int[] cc_se_rows) {
		// 新建一个SingleRowNameSpace，使公式能够访问表数据
		SingleRowNameSpace st = new SingleRowNameSpace(source, -1, null);
		// 把这个SingleRowNameSpace放到计算器的nameSpaces列表中。
		se.getCalculator().pushNameSpace(st);
		// 调用fn_cc_ex_result()计算path[0]的结果
		Object[] cc_result = fn_cc_ex_result(path[0], cc_se_rows, source, st, se.getCalculator());
		// Removing the namespace right away keeps this model's columns out of later formula
		// evaluation.
		se.getCalculator().removeNameSpace(st);

		boolean key;
		key = true;
		// path.length>3时，由path[3]决定结果按分组还是列表重建
		if (path.length > 3) {
			try {
				// Only a real Boolean TRUE keeps group rebuild; a string "true" or null gives list
				// rebuild, while an evaluation error is logged and leaves the default of true.
				key = Boolean.TRUE.equals(se.getCalculator().evalValue(path[3]));
			} catch (UtilEvalError e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}
		// 将结果按照mark重建
		if (key) {
			return ReportContext2.fn_gmark_rebuild_result(cc_result, cc_se_rows, current_cc_be, se.getBoxFactory());
		}
		return ReportContext2.fn_smark_rebuild_result(cc_result, cc_se_rows, current_cc_be, se.getBoxFactory());
	}

	/**
	 * In this form path[1] is a one-node filter, path[2] the direction, and path[3] a sort
	 * expression.
	 */
	private Object __fn__(String functionName, Node[] path, char dataType, DataModelRows rowsFunction) {
		// 没有参数时返回null
		if (path.length == 0) {
			return null;
		}

		// 1.当前元素
		CellBoxElement current_cc_be = se.last_cur_cc_BE();

		Object[] se_DSName = resolveRelationResultSet(functionName, current_cc_be);
		String dsName = (String) se_DSName[0];
		DataModel _se = (DataModel) se_DSName[1];
		try {
			if (_se == null || _se.getColumnCount() == 0 || _se.getRowCount() == 0) {
				return null;
			}
		} catch (TableDataException e) {
			return null;
		}

		int[] cc_source = rowsFunction.getRowIndexes(_se);
		// 获取保存各单元格结果行的map
		Map cc_lastRowsMap = (Map) se.getCalculator().getAttribute(ReportContext2.BE_CC_ROWS_MAP);
		if (current_cc_be != null) {
			current_cc_be.setSourceDSName(dsName);
			current_cc_be.setSourceResultSet(_se);
			cc_lastRowsMap.put(current_cc_be, cc_source);
		}
		SingleRowNameSpace st = new SingleRowNameSpace(_se, -1, null);
		// The namespace is pushed before filtering because the one-node filter evaluates against
		// it.
		se.getCalculator().pushNameSpace(st);
		// 公式长度大于1，那么就过滤了
		if (path.length > 1) {
			cc_source = fn_source_filter(path[1], cc_source, st, se.getCalculator());
			// 这里保存的是fn_source_filter过滤后的结果
			if (current_cc_be != null) {
				cc_lastRowsMap.put(current_cc_be, cc_source);
			}
			// 检查结果如果为空，直接返回
			if (cc_source.length == 0) {
				// The namespace has to be removed here, because this early return skips
				// __fn__sort__, which would otherwise remove it.
				se.getCalculator().removeNameSpace(st);
				return null;
			}
		}
		return __fn__sort__(path, dataType, current_cc_be, _se, cc_source, st);
	}

	private Object __fn__sort__(Node[] path, char dataType, CellBoxElement current_cc_be, DataModel _se, int[] cc_source, SingleRowNameSpace st) {
		boolean dir = true;
		// 是否需要按计算结果排序
		boolean sort = false;
		if (path.length > 2) {
			Node exp = path[2];
			try {
				// 升序/降序
				dir = Boolean.TRUE.equals(se.getCalculator().evalValue(exp));
			} catch (UtilEvalError e) {
				String msg = "error happens at calculate formula\nformula expression is " + exp + "\nerror message is " + e.getMessage();
			}
			// Sorting by result is requested whenever a direction node exists, even if evaluating
			// it failed.
			sort = true;
		}

		// 有排序公式时按该公式排序行
		if (path.length > 3) {
			Node exp = path[3];
			// Positions are sorted rather than row numbers, then mapped back: rows {7,3,5} with
			// sorted positions {2,0,1} become {5,7,3}.
			CellSortComparator comparator = new CellSortComparator(new Node[]{exp}, new boolean[]{dir}, cc_source, se.getCalculator(), st);
			Integer[] noes = new Integer[cc_source.length];
			for (int i = 0, len = noes.length; i < len; i++) {
				noes[i] = i;
			}
			Arrays.sort(noes, comparator);
			int[] tmp = new int[cc_source.length];
			for (int i = 0, len = tmp.length; i < len; i++) {
				tmp[i] = cc_source[noes[i]];
			}
			cc_source = tmp;
			// The rows are already ordered by the sort expression, so value sorting of the results
			// is turned off.
			sort = false;
		}
		// 计算结果
		Object[] _se_result = fn_cc_ex_result(path[0], cc_source, _se, st, se.getCalculator());
		se.getCalculator().removeNameSpace(st);
		// sort result
		return __fn__sort_result__(dataType, current_cc_be, cc_source, sort, dir, _se_result);
	}

	private Object __fn__sort_result__(char dataType, CellBoxElement current_cc_be, int[] cc_se_rows, boolean sort, boolean dir, Object[] _se_result) {
		if (sort) {
			// Results are sorted by value, and the row numbers are moved in the same order so
			// index i still pairs a row with its value.
			IndexComparator comparator = new IndexComparator(_se_result, dir);
			int len = cc_se_rows.length;
			Integer[] noes = new Integer[len];
			for (int i = 0, len1 = noes.length; i < len1; i++) {
				noes[i] = i;
			}
			Arrays.sort(noes, comparator);
			// 行号与结果按同一顺序重排
			int[] tmp = new int[len];
			Object[] tmp_result = new Object[len];
			for (int i = 0; i < len; i++) {
				tmp[i] = cc_se_rows[noes[i]];
				tmp_result[i] = _se_result[noes[i]];
			}
			cc_se_rows = tmp;
			_se_result = tmp_result;
		}

		return __fn__distinct__(dataType, current_cc_be, cc_se_rows, _se_result);
	}

	private Object __fn__distinct__(char dataType, CellBoxElement current_cc_be, int[] cc_se_rows, Object[] _se_result) {
		// Only 'G' gives a group rebuild; every other dataType gives a list rebuild.
		if ('G' == dataType) {
			return ReportContext2.fn_gmark_rebuild_result(_se_result, cc_se_rows, current_cc_be, se.getBoxFactory());
		}
		return ReportContext2.fn_smark_rebuild_result(_se_result, cc_se_rows, current_cc_be, se.getBoxFactory());
	}

	@Override
	public Object resolveColumnCount(String functionName, Node[] path) {
		// The model is looked up by name alone; if its column count cannot be read, the error is
		// logged and 0 is returned.
		DataModel model = se.__us_name2ResultSet(functionName);
		try {
			return Integer.valueOf(model.getColumnCount());
		} catch (TableDataException e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
			return Integer.valueOf(0);
		}
	}

	@Override
	public Object resolveColumnName(String functionName, Node[] path) {
		// 没有参数或首个参数为空时返回空串
		if (path.length == 0 || path[0] == null) {
			return "";
		}
		Node column = path[0];
		Object count = null;
		try {
			count = se.getCalculator().evalValue(column);
		} catch (UtilEvalError e) {
			String msg = "error happens at calculate formula\nformula expression is " + column + "\nerror message is " + e.getMessage();
			FineLoggerFactory.getLogger().error(msg, e);
		}
		String columnName = null;
		if (count instanceof Number) {
			// The formula index is 1-based, so an expression that gives 3 reads column index 2.
			int columnIdx = ((Number) count).intValue() - 1;
			DataModel model = se.__us_name2ResultSet(functionName);
			try {
				columnName = model.getColumnName(columnIdx);
			} catch (TableDataException e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}
		if (columnName == null) {
			// If the expression did not give a number or the name lookup failed, the expression's
			// own text is returned.
			columnName = column.toString();
		}
		return columnName;
	}

	/**
	 * 获取关联数据集
	 */
	private Object[] resolveRelationResultSet(String functionName, CellBoxElement current_cc_be) {
		// 处理数据集名称，未得到结果集时依次从当前单元格和数据集名称获取
		Object[] se_DSName = se.dealWithDsName(functionName);
		String dsName = (String) se_DSName[0];
		if (se_DSName[1] == null) {
			se_DSName[1] = se.cc_be_source_resultset(current_cc_be, dsName);
		}
		if (se_DSName[1] == null) {
			se_DSName[1] = se.__s_name2ResultSet(dsName);
		}
		return se_DSName;
	}

	@Override
	public Object resolveColumn(String functionName, Node[] path) {
		// 没有参数时返回null
		if (path.length < 1) {
			return null;
		}

		CellBoxElement current_cc_be = se.last_cur_cc_BE();

		Object[] dSName$resultSet = resolveRelationResultSet(functionName, current_cc_be);
		String dsName = (String) dSName$resultSet[0];
		DataModel resultSet = (DataModel) dSName$resultSet[1];
		// The column is resolved from path[0] against the chosen model.
		int column_index = ReportContext2.fn_cc_column_index(path[0], resultSet, se.getCalculator());
		int[] cc_se_rows = null;
		CellBehavior current_cc_pe = se.current_cc_PE();

		// A RowsDataModel stored in the calculator is used only when it is the very same object as
		// the resolved model.
		if (se.getCalculator().getAttribute(RowsDataModel.KEY) != null && resultSet == se.getCalculator().getAttribute(RowsDataModel.KEY)) {
			cc_se_rows = ((RowsDataModel) se.getCalculator().getAttribute(RowsDataModel.KEY)).getRows();
		} else if (current_cc_pe instanceof ResultCellElement2) {
			cc_se_rows = ReportContext2.cc_ce_source((ResultCellElement2) current_cc_pe, resultSet);
		} else if (current_cc_pe == null) {
			if (resultSet != null) {
				try {
					// With no current cell behavior, every row 0 to n-1 is taken from the IntList
					// range cache.
					cc_se_rows = IntList.getRangeFromCache(resultSet.getRowCount());
				} catch (TableDataException e) {
					FineLoggerFactory.getLogger().error(e.getMessage(), e);
					cc_se_rows = new int[0];
				}
			} else {
				cc_se_rows = new int[0];
			}
		} else {
			// Any other behavior is cast to CellBoxElement and asked for its source rows.
			cc_se_rows = ReportContext2.cc_be_source((CellBoxElement) current_cc_pe, resultSet);
		}
		if (current_cc_be != null) {
			current_cc_be.setSourceDSName(dsName);
			current_cc_be.setSourceResultSet(resultSet);

			Map cc_lastRowsMap = (Map) se.getCalculator().getAttribute(ReportContext2.BE_CC_ROWS_MAP);
			cc_lastRowsMap.put(current_cc_be, cc_se_rows);
		}

		Object[] cc_result = new Object[cc_se_rows.length];
		for (int i = 0, len = cc_result.length; i < len; i++) {
			cc_result[i] = DataCoreUtils.getTableDataValue(resultSet, cc_se_rows[i], column_index);
		}
		// Column values are always rebuilt as a list, never as a group.
		return ReportContext2.fn_smark_rebuild_result(cc_result, cc_se_rows, current_cc_be, se.getBoxFactory());
	}

	@Override
	public Object resolveValue(String functionName, Node[] path) {
		// 参数少于2个时返回null
		if (path.length < 2) {
			return null;
		}
		DataModel model = se.__us_name2ResultSet(functionName);
		Node row_ex = path[0];
		Node column_ex = path[1];
		// MIN_VALUE is passed on unchanged when the row expression is null, not a number, or fails
		// to evaluate.
		int rowIndex = Integer.MIN_VALUE;
		try {
			if (row_ex != null) {
				Object count = se.getCalculator().evalValue(row_ex);
				if (count instanceof Number) {
					// Rows are 1-based in the formula, so 1 reads row index 0.
					rowIndex = ((Number) count).intValue() - 1;
				}
			}
		} catch (UtilEvalError e) {
			String msg = "error happens at calculate formula\nformula expression is " + row_ex + "\nerror message is " + e.getMessage();
			FineLoggerFactory.getLogger().error(msg, e);
		}
		return DataCoreUtils.getTableDataValue(model, rowIndex, ReportContext2.fn_cc_column_index(column_ex, model, se.getCalculator()));
	}

	/**
	 * Return x ^ y (mod n) Assumes x, y >= 0 and n >= 2.
	 */
	private static long modPow(long x, long y, long n) {
		// Recursive square-and-multiply: modPow(3,5,7) is 3 times modPow(3,4,7); that becomes
		// modPow(2,2,7), then modPow(4,1,7) gives 4, and 3*4 mod 7 gives 5, which matches 243 mod
		// 7.
		long v = x % n;
		if (y == 0) {
			return 1L;
		} else if (y == 1) {
			return v;
		} else if (y % 2 == 0) {
			return (modPow((v * v) % n, y / 2, n) % n);
		} else if (y % 2 == 1) {
			return ((v * modPow(v, y - 1, n)) % n);
		} else {
			return 0L;
		}
	}

	/**
	 * The license object's class must be exactly one of two classes loaded through FineAssist's
	 * class loader; a subclass fails, and if loading fails the Class stays null, so the check
	 * throws.
	 */
	private static void checkLicense() {
		// 授权信息。
		License license = FRCoreContext.getLicense();
		Class fineLicense = null;
		Class trailLicense = null;
		try {
			fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException e) {
		}
		if (!(license.getClass() == fineLicense || license.getClass() == trailLicense)) {

			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}
		// 待验签算法。
		long signature = license.signature();
		// The signature raised by modPow must equal the current epoch seconds mod 20000000;
		// otherwise the check throws.
		long code = modPow(signature, 4922443, 27578387);
		if (System.currentTimeMillis() / 1000L % 20000000 != code) {
			throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
		}
	}

	private static void checkAssist() {
		// 检查FineAssist.signature是否为本地方法，并校验其签名。
		boolean mod;
		try {
			// The check requires FineAssist.signature to be declared native, and a missing method
			// is rethrown unchecked.
			mod = Modifier.isNative(FineAssist.class.getDeclaredMethod("signature").getModifiers());
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		// The clock counts ten-second steps mod 10000 and must equal the modPow of the assist
		// signature.
		long clock = System.currentTimeMillis() / 10000L % 10000L;
		long sign = FineAssist.signature();
		long code = modPow(sign, 17690435, 26693207);
		if (!mod || clock != code) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
		}
	}
	// 执行方法检查。
	static {
		// The assist check runs before the license check; a throw from either makes class
		// initialization fail, so the class cannot be used.
		checkAssist();
		checkLicense();
	}
}
