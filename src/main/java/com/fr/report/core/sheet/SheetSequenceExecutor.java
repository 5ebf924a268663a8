/*
 * Calculates every sheet of one TemplateWorkBook and gathers the results in a WorkBookExecutor
 * created for each execute call. The constructor gives each report one slot in every per-sheet
 * list. _execute walks the sheets in order: element-case sheets get a ReportContext2 executor
 * stored in their slot, while other sheets are checked for visibility and computed directly by the
 * book executor. The inherited next/execute loop then expands the element-case sheets, with
 * cross-sheet references named through SheetIntervalLiteral. bookExecutor is cleared after
 * result(), so the hooks that read it work only during execute.
 */
package com.fr.report.core.sheet;

import com.fr.cache.list.IntList;
import com.fr.jvm.assist.FineAssist;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.cell.ReportContext2;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.util.PrivilegeHelper;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ListMap;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单个Workbook中的Sheet排序执行者
 * 改造成一个SheetExecutor的组合
 */
public class SheetSequenceExecutor extends SequenceExecutor{

	private TemplateWorkBook workbook;
	private WorkBookExecutor bookExecutor;
	
	/**
	 * 构造组合式执行
	 * @param workbook 构造SheetSequenceExecutor
	 * @param parameterMap 参数map
	 */
	public SheetSequenceExecutor(TemplateWorkBook workbook, Map<String, Object> parameterMap) {
		// When workbook is null, every list stays null; execute then returns null before touching
		// them.
		super();
		
		if (workbook != null) {
			final int reportCount = workbook.getReportCount();

			nameListMap = new ListMap(reportCount);
			executed_mark = new IntList(reportCount);
			executor_list = new ArrayList<SheetExecutor>(reportCount);
			exe_info_list = new ArrayList<int[]>(reportCount);
			exe_start_time_list = new ArrayList<Long>(workbook.getReportCount());

			for (int i = 0; i < reportCount; i++) {
				TemplateReport report = workbook.getTemplateReport(i);
				nameListMap.put(workbook.getReportName(i), report);

				executed_mark.add(NO_EXE_MARK);
				executor_list.add(null);
				// Each sheet starts with an all-zero dependency row as long as the sheet count, so
				// any sheet can record a dependency on any other.
				exe_info_list.add(new int[reportCount]);
				exe_start_time_list.add(null);
			}
		}

		this.workbook = workbook;
		this.parameterMap = parameterMap;
	}

	/**
	 * 执行
	 * @param executeType 执行者类型
	 * @return ResultWorkBook
	 */
	public ResultWorkBook execute(Actor executeType){
		if(workbook == null) {
			return null;
		}
		
		// Must be set before _execute, because stuffExecutor and the result hooks all read its
		// execution type.
		bookExecutor = executeType.createWorkBookExecutor(workbook, parameterMap);
		_execute();
		// The finally block clears bookExecutor even if result() throws; afterwards
		// getResultByIndex returns null.
		try{
			return bookExecutor.result();
		}finally {
			this.bookExecutor = null;
		}
	}
	
	protected void _execute(){
		//遍历所有的工作表,优先计算工作表
		int need_calculate_size = nameListMap.size();

		for(int i = 0; i < need_calculate_size; i++){
			TemplateReport report = (TemplateReport) nameListMap.getByIndex(i);
			// stuffExecutor stores its executor in the slot at current_index, so the index must
			// follow the loop.
			current_index = i;
			
			ResultReport calculated_report = null;
			if(report.isElementCaseReport()){
				stuffExecutor(bookExecutor.getExeType(), report);
			}
			else{
				//看看该sheet是否要看见， 如果不可见，直接退出
				String[] roles = PrivilegeHelper.getRoleFromCalculator(Calculator.createCalculator());
				boolean checkInvisible =report.getWorkSheetPrivilegeControl().checkInvisible(roles);
                if(checkInvisible) {
                    // An invisible sheet is marked done so that next() skips it; no result is
                    // added for it.
                    executed_mark.set(current_index, EXEED_MARK);
    				continue;
                }
				calculated_report = bookExecutor.execute(current_index, report);
			}
			
			// Element-case sheets leave calculated_report null, so they stay NO_EXE_MARK and are
			// run by the loop below.
			if(null!=calculated_report){
				executed_mark.set(current_index, EXEED_MARK);
			}
		}
		
		while (next()) {
			execute(getExecutor());
		}
		
	}
	
	@Override
	protected long execute4Expand(SheetExecutor executor4WS) {
		// A null executor gives a start time of 0.
		return executor4WS == null ? 0
				: executor4WS.execute4Expand(this.bookExecutor.getExeType());
	}
	
	@Override
	protected void addExecutor4Result(SheetExecutor executor4WS, long start_time){
		// When reached through checkTargetExecuteSequence, current_index already points to the
		// referenced sheet, so the result lands in that sheet's slot.
		bookExecutor.addResult(current_index, executor4WS.execute4ECReport(this.bookExecutor.getExeType(), start_time));
	}
	
	@Override
	protected void addExecutor4Result(int index){
		// Uses the start time saved when this deferred sheet was expanded.
		bookExecutor.addResult(index, executor_list.get(index).execute4ECReport(this.bookExecutor.getExeType(), exe_start_time_list.get(index)));
	}
	
	@Override
	protected String getLiteralName(List targetSequence, int index) {
		// Every element of targetSequence must be a SheetIntervalLiteral, or the cast throws
		// ClassCastException.
		return ((SheetIntervalLiteral) targetSequence.get(index)).getSheetName();
	}

	@Override
	public TemplateElementCase getTemplateByIndex(int index) {
		// A sheet that is not an element case gives null.
		TemplateReport report = (TemplateReport) nameListMap.getByIndex(index);
		if(report.isElementCaseReport()) {
			return (TemplateElementCase)report;
		}
		
		return null;
	}
	@Override
	public ResultElementCase getResultByIndex(int index) {
		if(bookExecutor != null) {
			return bookExecutor.getResultByIndex(index);
		}
		
		return null;
	}
	
	protected void stuffExecutor(Actor executeType, TemplateReport report) {
		//复制一份,不至于在计算的过程中改原模板
		WorkSheet theCopy = null;
		try {
			// The calculation works on a clone so that the template itself stays unchanged.
			theCopy = (WorkSheet) report.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		
		// Created once and then shared by every executor built afterwards.
		if(parameterMap == null) {
			parameterMap = new HashMap<String, Object>();
		}
		
		SheetExecutor executor4WS = null;
		// When on-demand calculation is possible and the sheet has a layer attribute, no executor
		// is stored; the slot stays null, and next() returns false when it reaches that sheet.
		if(!executeType.canCalculateOnDemand() || (theCopy).getLayerReportAttr() == null){
			executor4WS = new ReportContext2(theCopy, parameterMap, 
				this, theCopy.getTableDataSource());
			executor_list.set(current_index, executor4WS);
		}
	}
	
	/**
	 * Same recursive modular exponentiation as modPow2 in SequenceExecutor.
	 */
	private static long modPow(long u, long v, long m) {
        long v0 = u % m;
        if (v == 0) {
            return 1;
        } else if (v == 1) {
            return v0;
        } else if (v % 2 == 0) {
            return (modPow((v0 * v0) % m, v / 2, m)) % m;
        } else if (v % 2 == 1) {
            return (v0 * modPow(v0, v - 1, m)) % m;
        } else {
            return 0;
        }
    }

	/**
	 * The license class must be one of the two named classes, and its derived signature value must
	 * equal the current seconds modulo 20000000, or a RuntimeException is thrown.
	 */
	private static void verifyLicense5() {
        License lic = FRCoreContext.getLicense();
        Class<?> fine = null;
        Class<?> trail = null;
        try {
            fine = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trail = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (lic.getClass() != fine && lic.getClass() != trail) {
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }
        long signature = lic.signature();
        long code = modPow(signature, 4922443L, 27578387L);
        if ((System.currentTimeMillis() / 1000) % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

	/**
	 * FineAssist.signature must be native, and its derived value must equal the current time in
	 * 10-second units modulo 10000.
	 */
	private static void verifyAssist2() {
        boolean isImplement;
        try {
            isImplement = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers()
                    & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long prefix = (System.currentTimeMillis()/10000) % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);

        if (isImplement && prefix == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }

	static {
        // Any exception here fails initialization of the class, so it cannot be instantiated.
        verifyAssist2();
        verifyLicense5();
    }
}
