/*
 * Evaluates report formulas inside a calculator and rewrites formula text when rows or columns are
 * inserted or deleted. executeCellElementResultFormula guards against cyclic cell references with
 * a stack kept under REC_CE_LIST and records each formula under RES_FM_LIST. It then hands off to
 * executeResultFormula, which pushes a current-value namespace and calls executeFormula.
 * executeFormula temporarily swaps the calculator's report, data source and locator, evaluates the
 * content, restores the report and locator, and maps special results. Class initialisation first
 * runs the FineAssist and license checks, and fails if either of them throws.
 */
package com.fr.report.core.utils;

import com.fr.base.BaseFormula;
import com.fr.base.Parameter;
import com.fr.base.ResultFormula;
import com.fr.data.TableDataSource;
import com.fr.general.PageCalObj;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.js.Callback;
import com.fr.js.JavaScript;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.core.namespace.CellValue4ReCalculateNameSpace;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;

import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;

/**
 * 公式的工具类。负责公式的执行和移动公式等。
 *
 */
public class ScriptUtils {

	static {
		verifyFineAssist();
		verifyLicense();
	}

	/**
	 * Calculator attribute holding the LinkedList of cells currently being evaluated.
	 * executeCellElementResultFormula casts and uses it directly, so it must be set before that
	 * method runs.
	 */
	public static final CalculatorKey REC_CE_LIST = CalculatorKey.createKey("REC_CE_LIST");
	/**
	 * Optional calculator attribute holding a List of RFRC records. When it is absent, nothing is
	 * recorded and resetResultFormulaState does nothing.
	 */
	public static final CalculatorKey RES_FM_LIST = CalculatorKey.createKey("RES_FM_LIST");

	public static final NameSpace SIMPLE_CELL_NAMESPACE = CellValue4ReCalculateNameSpace.getInstance();

	private ScriptUtils() {
		super();
	}

	/**
	 * 在对报表第row行下面新插入行时,此时需要重新定义相应的公式内容. 三种常见情况: 对第row行下面加入行,对第row行的单元格
	 * Fomula,公式返回默认对row行单元格的引用为"D11",则应改写成"D12",如果是"D9"则不改写对公式
	 * 
	 * @param content
	 *            原有的公式内容
	 * @param row
	 *            行
	 * @param size
	 *            新加入的行数
	 * @return 新的公式内容.
	 */
	public static String moveRow(String content, int row, int size) {
		// Passes column -1 with change 0, so only row references are shifted.
		return changePosition(content, row, size, -1, 0);
	}

	/**
	 * 在对报表第column列后面新插入列时,此时需要重新定义相应的公式内容. 三种常见情况: 对第column列后面加入列,对第column列的单元格
	 * Fomula,公式返回默认对column列单元格的引用为"B*",则应改写成"C*",如果是"A*"则不改写对公式
	 * 
	 * @param content
	 *            原有的公式内容
	 * @param column
	 *            列
	 * @param size
	 *            新加入的列数
	 * @return 新的公式内容.
	 */
	public static String moveColumn(String content, int column, int size) {
		// Passes row -1 with change 0, so only column references are shifted.
		return changePosition(content, -1, 0, column, size);
	}

	/**
	 * 在对报表的行列相对于加入(正数)或删除(负数)行/列后的修改,此时需要重新定义相应的公式内容. 三种常见情况: 对第column列后面加入列,对第column列的单元格
	 * Fomula,公式返回默认对column列单元格的引用为"B*",则应改写成"C*",如果是"A*"则不改写对公式
	 * 对第row行下面加入行,对第row行的单元格Fomula
	 * ,公式返回默认对row行单元格的引用为"D11",则应改写成"D13",如果是"D9"则不改写对公式
	 * 对第row行下面减去行,对第row-1行的单元格Fomula的改写
	 * ,公式返回默认对row-1行单元格的引用为"D11",则应改写成"D9",如果是"D9"则不改写对公式
	 * 
	 * @param content
	 *            原有的公式内容
	 * @param row
	 *            行
	 * @param rowChange
	 *            新加入的行数
	 * @param column
	 *            列
	 * @param columnChange
	 *            新加入的列数
	 * @return 新的公式内容.
	 */
	public static String changePosition(String content, int row, int rowChange, int column, int columnChange) {
		// The leading '=' is stripped before the calculator rewrites references and put back
		// afterwards, so formulas keep their '=' and plain text stays plain.
		boolean isFormula = StableUtils.maybeFormula(content);

		if (isFormula) {
			// 去掉开头的"="
			content = content.substring(1);
		}

		// 使用Calculator处理行列变化后的公式内容
		String func = Calculator.createCalculator().onAddDeleteColumnOrRow(content, row, rowChange, column, columnChange);

		return isFormula ? "=" + func : func;
	}

	/**
	 * 执行单个单元格的公式
	 *
	 * @param ce
	 *            单元格
	 */
	public static void executeCellElementResultFormula(CalculatorProvider cl, ResultFormula rf, Report currentReport, TableDataSource tds,
													   CellElement ce, boolean useTransferContent) {
		// An RFRC is recorded first, even when a cycle is then detected. If the cell is already on
		// the stack, it is being reached again while it evaluates itself, so a DeathCycleException
		// is raised. That exception and any other failure are rethrown as a RuntimeException
		// naming the cell and the formula content. The cell is popped only after a successful
		// evaluation.
		try {
			LinkedList list = (LinkedList) cl.getAttribute(REC_CE_LIST);
			List rfl = (List) cl.getAttribute(RES_FM_LIST);

			if (rfl != null) {
				rfl.add(new RFRC(rf, currentReport, ce));
			}
			if (list.contains(ce)) {
                throw new DeathCycleException(cl, "Death cycle exists when calculate : " + ce + "\n" + list);
			}
			list.add(ce);

			ColumnRow column_Row = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
			rf.setResult(executeResultFormula(cl, rf, currentReport, tds, column_Row, useTransferContent));
			list.removeLast();
		} catch (Throwable e) {
			throw new RuntimeException("Error ColumnRow:" + ColumnRow.valueOf(ce.getColumn(), ce.getRow())
					+ "\tcontent:" + rf.getContent() + e.getMessage(), e);
		}

	}

	/**
	 * 把一个ResultFormula的状态复原为未执行状态,以便于可以把这个公式重新加到公式队列中的任何其他的位置执行
	 *
	 */
	public static void resetResultFormulaState(Calculator cl) {
		// Resets the executed flag of every recorded formula. The list itself is kept, so repeated
		// calls reset the same records.
		List rfl = (List) cl.getAttribute(RES_FM_LIST);
		if (rfl != null) {
			int len = rfl.size();
			for (int i = 0; i < len; i++) {
				RFRC rr = (RFRC) rfl.get(i);
				if (rr != null) {
					rr.getResultFormula().resetExecuted();
				}
			}
		}
	}

	/**
	 * 执行普通公式 ... 这个没什么特别的地方~~
	 */
	public static Object executeNormalFormula(Calculator cl, BaseFormula baseF) {
		// Evaluates at the locator's current cell.
		return executeNormalFormula(cl, baseF, cl.getLocator().getCurrent());
	}

	/**
	 * 执行普通公式 ... 这个没什么特别的地方~~
	 */
	public static Object executeNormalFormula(Calculator cl, BaseFormula baseF, ColumnRow columnRow) {
		// The report and data source come from calculator attributes, so the caller must set them
		// beforehand.
		Report currentReport = (Report) cl.getAttribute(Report.KEY);
		TableDataSource tds = (TableDataSource) cl.getAttribute(TableDataSource.KEY);

		return executeNormalFormula(cl, baseF, currentReport, tds, columnRow);
	}

	/**
	 * 执行ResultFormula, 其他参数详见 executeNormalFormula (ResultFormula必然位于report中的某个Cell存在)
	 *
	 */
	public static Object executeResultFormula(CalculatorProvider cl, ResultFormula rf, Report currentReport,
											  TableDataSource tds, ColumnRow columnRow, boolean useTransferContent) {
		// substring(1) drops the leading '='. If the transfer content is just '=', the original
		// content is used instead; for example, transfer content '=' with content '=A1' evaluates
		// 'A1'.
		String content = useTransferContent ? rf.getTransferContent().substring(1) : rf.getContent().substring(1);
		if(StringUtils.isEmpty(content)){
			// 转换后的内容为空时使用原始内容
			content = rf.getContent().substring(1);
		}

		// The namespace exposes the formula's current result while it evaluates. executeFormula
		// catches Throwable, so the removal after it is reached even when evaluation fails.
		CurrentValueNameSpace cvns = new CurrentValueNameSpace(rf.getResultForCurrentValue());

		cl.pushNameSpace(cvns);
		Object result = executeFormula(cl, content, currentReport, tds, columnRow);
		cl.removeNameSpace(cvns);
		return result;
	}

	/**
	 * 执行未知位置的普通公式
	 *
	 *
	 * @param currentReport
	 *            我要执行公式的位置, 即这个公式存在于哪一个报表单元格中
	 * @param tds
	 *            当前显示的tds
	 * @return 执行出来的结果
	 */
	public static Object executeNormalFormula(Calculator cl, BaseFormula baseF, Report currentReport,
			TableDataSource tds, ColumnRow columnRow) {
		return executeFormula(cl, baseF.getPureContent(), currentReport, tds, columnRow);
	}

	/**
	 * 执行公式
	 */
	private static Object executeFormula(CalculatorProvider cl, String rawContent, Report currentReport,
										 TableDataSource tds, ColumnRow columnRow) {
		try {
			// The old report is saved so it can be put back. The data source attribute is set here
			// but is not restored afterwards.
			Report currentReport_Old = (Report) cl.getAttribute(Report.KEY);

			// 设置当前报表和数据集
			cl.setAttribute(Report.KEY, currentReport);
			cl.setAttribute(TableDataSource.KEY, tds);

			// The saved locator position is restored in the finally block, even when evaluation
			// throws or returns early.
			ColumnRow column_Row = cl.getLocator().getCurrent();

			// 临时设置一下定位
			cl.getLocator().update(columnRow);

			// 计算公式
			Object result;
			try {
				result = cl.evalValue(rawContent);
			} catch (PageCalRelationRuntimeException e) {
				// A page-relation exception returns PageCalObj.MARK, and the finally block still
				// restores the locator and report.
				return PageCalObj.MARK;
			} finally {
				// ...还得原回去.
				cl.getLocator().update(column_Row);

				cl.setAttribute(Report.KEY, currentReport_Old);
			}

			// 计算结果为NaN或无穷大时返回无穷大符号
			if (result instanceof Number) {
				if (result instanceof Double) {
					double num = (Double) result;
					if (Double.isNaN(num) || Double.isInfinite(num)) {
						// NaN, infinite doubles and Integer.MAX_VALUE are all shown as the
						// infinity sign.
						return "\u221e";
					}
				} else if (result instanceof Integer) {
					if (Integer.MAX_VALUE == (Integer) result) {
						return "\u221e";
					}
				}
			}

			// A null result becomes Primitive.NULL, so a successful evaluation never returns null.
			return result == null ? Primitive.NULL : result;
		} catch (Throwable e) {
			// Any failure is printed together with the cell when it is known, then logged and
			// turned into Primitive.ERROR_NAME, so this method returns a value instead of
			// throwing.
			if (columnRow != null) {
				System.err.println("Error ColumnRow:" + columnRow + "\tcontent:" + rawContent);
			} else {
				System.err.println("Error content:" + rawContent);
			}

			FineLoggerFactory.getLogger().error(e.getMessage(), e);

			return Primitive.ERROR_NAME;
		}
	}

	/**
	 * 解析JavaScript中的公式，执行一下，并将真正的对象作为参数传入JavaScript中就好了
	 * 
	 * @param javaScript
	 *            待执行公式的JavaScript
	 * @param cal
	 *            计算器
	 * @param columnRow
	 *            当前单元格
	 */
	public static void dealJavaScriptFormula(JavaScript javaScript, Calculator cal, ColumnRow columnRow) {
		// Formula parameters are evaluated at the locator's current cell, and each result is
		// stored on its formula. Parameter values are evaluated by name; a UtilEvalError is only
		// logged and leaves that value unchanged. columnRow is only passed on to the callback.
		ParameterProvider[] params = javaScript.getParameterizedConfig();
		if (!ArrayUtils.isEmpty(params)) {
			for (int i = 0; i < params.length; i++) {
				Object paramValue = params[i].getValue();
				if (paramValue instanceof BaseFormula) {
					BaseFormula formula = (BaseFormula) paramValue;
					Object value = executeNormalFormula(cal, formula);
					formula.setResult(value);
				} else if (paramValue instanceof Parameter) {
					try {
						Object o = cal.evalValue(((Parameter) paramValue).getName());
						((Parameter) paramValue).setValue(o);
					} catch (UtilEvalError e) {
						FineLoggerFactory.getLogger().error(e.getMessage(), e);
					}
				}
			}
		}
		// Callback scripts are processed recursively down the chain until a null callback is
		// reached.
		if (javaScript instanceof Callback) {
			JavaScript callBack = ((Callback) javaScript).getCallBack();
			if (callBack != null) {
				dealJavaScriptFormula(callBack, cal, columnRow);
			}
		}
	}

	/**
	 * Recursive modular exponentiation by squaring; for example, modPow(3, 5, 7) gives 5.
	 */
	private static long modPow(long base, long exponent, long modulus) {
		long baseMod = base % modulus;
		if (exponent == 0) {
			return 1;
		} else if (exponent == 1) {
			return baseMod;
		} else if (exponent % 2 == 0) {
			long half = modPow(baseMod * baseMod % modulus, exponent / 2, modulus);
			return half % modulus;
		} else if (exponent % 2 == 1) {
			return baseMod * modPow(baseMod, exponent - 1, modulus) % modulus;
		}
		return 0;
	}

	/**
	 * Throws unless the license is an instance of one of the two classes loaded here and its
	 * transformed signature equals the epoch second modulo 20000000.
	 */
	private static void verifyLicense() {
		License license = FRCoreContext.getLicense();
		Class<?> fs = null, ts = null;
		try {
			fs = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			ts = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignore) {
		}
		if (license.getClass() != fs && license.getClass() != ts) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}
		// Verify signature
		long sign = license.signature();
		long signMod = modPow(sign, 4922443L, 27578387L);
		if (System.currentTimeMillis() / 1000 % 20000000 != signMod) {
			throw new RuntimeException("Illegal license class signature:{code=" + signMod + ",signature=" + sign + "}.");
		}
	}

	/**
	 * Throws unless FineAssist.signature is native and its transformed value equals the time in
	 * ten-second steps modulo 10000.
	 */
	private static void verifyFineAssist() {
		boolean access;
		try {
			access = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		// Clear the precision of sign
		long senderSign = System.currentTimeMillis() / 10000 % 10000;
		long sign = FineAssist.signature();
		long signMod = modPow(sign, 17690435L, 26693207L);
		if (!access || senderSign != signMod) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + signMod + ",sign=" + sign + "}.");
		}
	}
}
