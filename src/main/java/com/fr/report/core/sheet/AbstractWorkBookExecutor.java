/*
 * Runs every template report of a workbook against one parameter map and assembles the results
 * into a ResultWorkBook. init builds the name-to-report ListMap and a result list pre-filled with
 * one null per report, so execute, addResult and _execute can set results by index. result() then
 * creates the result book and copies workbook attributes and a calculated watermark into it. It
 * adds the non-null reports under the workbook's report names and evaluates any report name
 * written as a formula. Subclasses supply getExeType and initResultBook.
 */
package com.fr.report.core.sheet;

import com.fr.base.BaseFormula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.base.io.BaseBook;
import com.fr.base.iofile.attr.WatermarkAttr;
import com.fr.decision.security.base.WatermarkNamespace;
import com.fr.general.GeneralUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.script.Calculator;
import com.fr.stable.ListMap;
import com.fr.stable.UtilEvalError;
import com.fr.stable.web.WebContextProvider;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractWorkBookExecutor implements WorkBookExecutor {
	static {
		verifyFineAssist();
		verifyLicense();
	}

	/**
	 * Filled in report order, so index i matches workbook report i and slot i of
	 * listForResultReport.
	 */
	protected ListMap nameListMap = null;// report name -> TemplateReport
	protected Map<String, Object> parameterMap;
	protected TemplateWorkBook workBook;
	/**
	 * Holds exactly one slot per report from init onward, null until that report has a result;
	 * set(index) relies on the slot existing.
	 */
	protected List<ResultReport> listForResultReport;

	public AbstractWorkBookExecutor(TemplateWorkBook workBook, Map<String, Object> parameterMap) {
		init(workBook, parameterMap);
	}

	/**
	 * Executes the report at the given index.
	 * @param index report index
	 * @param template templateReport
	 * @return ResultReport
	 */
	@Override
	public ResultReport execute(int index, TemplateReport template) {
		// The result is stored only when non-null, so a null result leaves any earlier result at
		// that index.
		Actor exeType = getExeType();
		ResultReport result = template.execute(parameterMap, exeType);
		if (result != null) {
			listForResultReport.set(index, result);
		}
		return result;
	}

	/**
	 * Runs the templates in ListMap order, asking getExeType again for each report.
	 */
	protected void _execute() {
		int size = nameListMap.size();
		for (int i = 0; i < size; i++) {
			TemplateReport templateReport = (TemplateReport) nameListMap.getByIndex(i);
			final Actor exeType = getExeType();
			ResultReport result = templateReport.execute(parameterMap, exeType);
			if (null != result) {
				listForResultReport.set(i, result);
			}
		}
	}

	@Override
	public ResultWorkBook execute() {
		_execute();
		return result();
	}

	@Override
	public ResultWorkBook result() {
		// Attributes are copied before reports are added, and formula names are evaluated only
		// after all reports are in the book.
		ResultWorkBook resultBook = initResultBook(parameterMap);
		dealWithExecutedAttr(resultBook);
		int rcount = listForResultReport.size();
		for (int i = 0; i < rcount; i++) {
			// Reports that never produced a result are skipped, so result indexes can shift
			// against workbook indexes when some are missing.
			if (listForResultReport.get(i) != null) {
				resultBook.addReport(workBook.getReportName(i), listForResultReport.get(i));
			}
		}

		executeReportName(resultBook);

		return resultBook;

	}

	/**
	 * Evaluates sheet names written as formulas.
	 * @param resultBook result workbook
	 */
	public void executeReportName(ResultWorkBook resultBook) {
		int reportCount = resultBook.getReportCount();
		for (int i = 0; i < reportCount; i++) {
			Report report = resultBook.getReport(i);
			Calculator c = Calculator.createCalculator();
			c.setAttribute(Report.KEY, report);
			String s = resultBook.getReportName(i);
			// Only names starting with "=" are evaluated, with the "=" kept in the evaluated
			// string; a failed evaluation leaves the name unchanged.
			if (s.startsWith("=")) {
				try {
					c.setAttribute(Report.KEY, report);
					// Each report gets its own calculator, so the pushed namespace and the
					// Report.KEY attribute apply only to that report's name.
					c.pushNameSpace(SimpleCellValueNameSpace.getInstance());
					resultBook.setReportName(i, Utils.objectToString(c.eval(s)));
				} catch (UtilEvalError e) {
				}
			}
		}
	}

	/**
	 * Must run before any execute call; the while loop adds reportCount nulls, e.g. 3 reports give
	 * [null, null, null].
	 */
	void init(TemplateWorkBook workBook, Map<String, Object> parameterMap) {
		this.workBook = workBook;
		this.parameterMap = parameterMap;
		int reportCount = workBook.getReportCount();
		nameListMap = new ListMap(reportCount);
		listForResultReport = new ArrayList<ResultReport>(reportCount);
		int count = reportCount;
		while (count-- > 0) {
			listForResultReport.add(null);
		}
		for (int i = 0; i < reportCount; i++) {
			TemplateReport template = workBook.getTemplateReport(i);
			nameListMap.put(workBook.getReportName(i), template);
		}
	}

	@Override
	public void addResult(int index, ResultReport result) {
		listForResultReport.set(index, result);
	}

	/**
	 * Copies table data, the non-null web, export, XML version and mobile attributes, and a clone
	 * of each attribute mark, then adds the watermark last; workBook must be a BaseBook or the
	 * cast throws ClassCastException.
	 */
	protected void dealWithExecutedAttr(ResultWorkBook result) {
		if (result == null) {
			return;
		}
		Iterator it = workBook.getTableDataNameIterator();
		while (it.hasNext()) {
			String name = (String) it.next();
			result.putTableData(name, workBook.getTableData(name));
		}
		if (workBook.getReportWebAttr() != null) {
			result.setReportWebAttr(workBook.getReportWebAttr());
		}
		if (workBook.getReportExportAttr() != null) {
			result.setReportExportAttr(workBook.getReportExportAttr());
		}
		if (((BaseBook) workBook).getXmlVersion() != null) {
			result.setXMLVersion(((BaseBook) workBook).getXmlVersion());
		}
		if (workBook.getReportMobileAttr() != null) {
			result.setReportMobileAttr(workBook.getReportMobileAttr());
		}
		Iterator itMark = workBook.getAllMarkName();
		while (itMark.hasNext()) {
			String markName = (String) itMark.next();
			result.addAttrMark(workBook.getAttrMark(markName).clone());
		}
		result.addAttrMark(getCalculatedWatermarkAttr());
	}

	/**
	 * An empty watermark is returned without evaluation; otherwise its text is evaluated with the
	 * parameters and, when available, a watermark namespace.
	 */
	private WatermarkAttr getCalculatedWatermarkAttr() {
		WatermarkAttr watermarkAttr = ReportUtils.getWatermarkAttrFromTemplateAndGlobal(workBook);
		if (watermarkAttr.isEmpty()) {
			return watermarkAttr;
		}
		Calculator calculator = Calculator.createCalculator();
		calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
		pushWatermarkNameSpace(calculator);
		watermarkAttr.calculateResultText(calculator);
		return watermarkAttr;
	}

	/**
	 * A known session with a web context supplies address and user name, and a known session
	 * without one pushes nothing. With no session found, fine_username is evaluated and paired
	 * with an empty address. An evaluation error pushes nothing.
	 */
	private void pushWatermarkNameSpace(Calculator calculator) {
		try {
			Object sessionID = calculator.eval(BaseFormula.createFormulaBuilder().build("$sessionID"));
			TemplateSessionIDInfo sessionIDInfo = SessionPoolManager.getSessionIDInfor(GeneralUtils.objectToString(sessionID), TemplateSessionIDInfo.class);
			if (sessionIDInfo != null) {
				WebContextProvider webContext = sessionIDInfo.getWebContext();
				if (webContext != null) {
					calculator.pushNameSpace(new WatermarkNamespace(webContext.getAddress(), webContext.getUserName()));
				}
			} else {
				Object userName = calculator.eval("fine_username");
				calculator.pushNameSpace(new WatermarkNamespace("", GeneralUtils.objectToString(userName)));
			}
		} catch (UtilEvalError ex) {
		}
	}

	@Override
	public ResultElementCase getResultByIndex(int index) {
		// Returns null for a report not yet executed, and throws ClassCastException if the stored
		// result is not a ResultElementCase.
		return (ResultElementCase) listForResultReport.get(index);
	}






    private static long modPow(long a, long b, long m) {
        a = a%m;
        if (b==0)
            return 1;
        else if (b==1)
            return   (a);
        else if ((b%2)==0)
            return  (modPow((a*a)%m, b/2, m)%m);
        else if ((b%2)==1)
            return  ((a*(modPow(a, b-1, m)))%m);
        else return(0);
    }



    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();

        Class<?> licClass1 = null;
        Class<?> licClass2 = null;
        try {
            licClass1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            licClass2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (license.getClass() != licClass1 && license.getClass() != licClass2) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = license.signature();
        long result = modPow(signature, 4922443, 27578387);
        if (System.currentTimeMillis() / 1000 % 20000000 != result) {
            throw new RuntimeException("Illegal license class signature:{code=" + result + ",signature=" + signature + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean right = false;
        try {
            right = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long timeCode = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long result = modPow(signature, 17690435, 26693207);
        if (!right || timeCode != result) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + result + ",sign=" + signature + "}.");
        }
    }
}
