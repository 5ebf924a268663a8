/*
 * Drives the ordered calculation of a workbook's sheets, where a formula in one sheet may
 * reference another sheet that has to be computed first. Several lists indexed by a sheet's
 * position in nameListMap hold each sheet's executor, status mark, dependency row and expansion
 * start time. next() scans forward for the next sheet not yet started, and execute() expands it;
 * it then either adds its result at once or defers it while a referenced sheet is still expanding.
 * checkTargetExecuteSequence recursively executes unstarted referenced sheets first, and
 * subclasses supply expansion, result emission and name lookup. A static initializer runs two
 * checks when the class loads and throws if either fails.
 */
package com.fr.report.core.sheet;

import com.fr.cache.list.IntList;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;

import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

public abstract class SequenceExecutor {
	/**
	 * Maps each sheet name to its report in workbook order; a name's index here is the index into
	 * every per-sheet list below, and while this is null next() returns false and name lookups
	 * give -1.
	 */
	protected ListMap nameListMap = null;
	protected int current_index = 0; // 记录当前计算索引值
	protected int seq_exe_index = 0; // 记录下次查找执行索引
	/**
	 * One mark per sheet: NO_EXE_MARK means not started, EXEING_MARK means expanding,
	 * EXEING_EXED_MARK means expanded but waiting on a referenced sheet, and EXEED_MARK means its
	 * result has been added.
	 */
	protected IntList executed_mark = null; // 记录计算状态
	
	protected static final int EXEING_EXED_MARK = 2;
	protected static final int EXEED_MARK = 1;
	protected static final int EXEING_MARK = -1;
	protected static final int NO_EXE_MARK = 0;

	
	/*
	* 参数
	 */
	protected Map<String, Object> parameterMap;
	protected List<SheetExecutor> executor_list;
	/**
	 * One row per sheet, as long as the sheet count; row[j] == 1 means the sheet referenced sheet
	 * j while j was still expanding.
	 */
	protected List<int[]> exe_info_list;
	/**
	 * Keeps each sheet's expansion start time so that a deferred result can be produced later with
	 * the time its expansion began.
	 */
	protected List<Long> exe_start_time_list;
	protected SheetExecutor executor;
	
	
	public SequenceExecutor() {
	}
	
	/**
	 * Scanning starts at seq_exe_index rather than 0, so sheets already passed are not revisited;
	 * with marks [1,0,0] and seq_exe_index 0, sheet 1 is chosen, current_index becomes 1 and
	 * seq_exe_index becomes 2, and the call returns false if that sheet has no executor.
	 */
	protected boolean next() {
		if (nameListMap == null) {
			return false;
		}
		int index_i = seq_exe_index;
		int size = executed_mark.size();
		for (; index_i < size; index_i++) {
			if (executed_mark.get(index_i) == NO_EXE_MARK) {
				current_index = index_i;
				seq_exe_index = index_i + 1;
				executor = executor_list.get(index_i);
				return executor != null;
			}
		}
		return false;
	}
	
	/**
	 * The sheet is marked EXEING_MARK before expansion, so that any sheet that references it
	 * during the expansion records a dependency in checkTargetExecuteSequence instead of starting
	 * it again.
	 */
	protected void execute(SheetExecutor executor4WS){
		executed_mark.set(current_index, EXEING_MARK);
		long start_time = execute4Expand(executor4WS);
		exe_start_time_list.set(current_index, start_time);
		int[] can_exed_reports = exe_info_list.get(current_index);
		
		//如果依赖的子报表没有计算完，设置当前的子报表为EXEING_EXED_MARK状态
		for (int i = 0; i < can_exed_reports.length; i++) {
			// A single dependency still in EXEING_MARK is enough to defer; the deferred result is
			// added later by the sweep at the end of whichever execute call finishes last.
			if(can_exed_reports[i] == 1 && executed_mark.get(i) == EXEING_MARK){
				executed_mark.set(current_index, EXEING_EXED_MARK);
				return;
			}
		}
		
		//如果依赖的子报表为计算完成，马上返回结果
		addExecutor4Result(executor4WS, start_time);
		executed_mark.set(current_index, EXEED_MARK);
		
		// Example: sheet 0 expands and references sheet 1, which is run recursively; sheet 1
		// references sheet 0, still EXEING_MARK, so row1[0] = 1 and sheet 1 is deferred; when
		// sheet 0 completes, this pass finds that sheet 0 is no longer expanding and adds sheet
		// 1's result.
		for (int i = 0; i < executed_mark.size(); i++) {
			//如果当前的子报表为  EXEING_EXED_MARK状态， 则检查该子报表的依赖的报表是否已计算完， 如果计算完， 则返回
			if(executed_mark.get(i) == EXEING_EXED_MARK){
				int[] can_exed_reports_i = exe_info_list.get(i);
				boolean is_exed = true;
				for (int j = 0; j < can_exed_reports_i.length; j++) {
					if (can_exed_reports_i[j] == 1 && executed_mark.get(j) == EXEING_MARK) {
						is_exed = false;
						break;
					}
				}
				
				if(is_exed){
					addExecutor4Result(i);
					executed_mark.set(i, EXEED_MARK);
				}
			}
		}
	}
	
	/**
	 * 返回当前执行者
	 * @return
	 */
	protected SheetExecutor getExecutor(){
		// Returns the executor chosen by the last next() call that found a sheet.
		return executor;
	}
	
	/**
	 * 扩展计算，返回开始时间
	 * @param executor4WS
	 * @return
	 */
	protected abstract long execute4Expand(SheetExecutor executor4WS);
	
	/**
	 * Produces and stores the result for the sheet at current_index, using the start time just
	 * returned by execute4Expand.
	 */
	protected abstract void addExecutor4Result(SheetExecutor executor4WS,
			long start_time);
	
	/**
	 * Produces and stores the deferred result for sheet i, using the start time saved in
	 * exe_start_time_list.
	 */
	protected abstract void addExecutor4Result(int i);
	
	public abstract TemplateElementCase getTemplateByIndex(int index);
	
	public abstract ResultElementCase getResultByIndex(int index);
	
	/**
	 * 根据 WorkSheet名称，得到索引号
	 * @param target_name
	 * @return
	 */
	public int getTargetIndexByTargetName(String target_name) {
		if(StringUtils.isNotBlank(target_name) && nameListMap != null) {
			return  nameListMap.indexOf(target_name);
		}
		return -1;
	}

	public SheetExecutor getExecutor(int index) {
		return executor_list.get(index);
	}
	
	public int getCurrentSheetIndex() {
		return current_index;
	}

	public int getCurrentExecutorIndex(SheetExecutor current_executor){
		return executor_list.indexOf(current_executor);
	}

	/**
	 * True both while a sheet is expanding and while its finished expansion waits on a dependency.
	 */
	public boolean isExecuting(int index) {
		return executed_mark.get(index) == EXEING_MARK || executed_mark.get(index) == EXEING_EXED_MARK;
	}
	
	
	
	/**
	* 根据索引得到对应的报表的名称，以获得执行顺序
	*/
	protected  abstract String getLiteralName(List targetSequence, int index);
	
	/**
	 * 计算相邻关系
	 * @param targetSequence
	 * @param theCallee
	 */
	public void checkTargetExecuteSequence(List targetSequence, SheetExecutor theCallee) {
		// An empty list or a missing name map leaves everything unchanged.
		if (!targetSequence.isEmpty() && nameListMap != null) {
			int size = targetSequence.size();
			for (int index_i = 0; index_i < size; index_i++) {
				String callee_name = getLiteralName(targetSequence, index_i);
				if (StringUtils.isNotBlank(callee_name)) {
					int index = nameListMap.indexOf(callee_name);
					// Unknown names (index -1) and references to the sheet being calculated are
					// ignored.
					if (index >= 0 && index != current_index) {
						int mark = executed_mark.get(index);
						if (mark == NO_EXE_MARK) { // 还没有开始执行，先执行被依赖的那张表
							// current_index is switched to the referenced sheet because execute
							// and the result hooks read this.current_index; the local copy shadows
							// the field so the caller's index can be put back.
							int current_index = this.current_index;
							this.current_index = index;
							SheetExecutor executor4WS = executor_list.get(index);
							if (executor4WS != null) {
								execute(executor4WS);
							}
							// current_index is restored whether or not the referenced sheet has an
							// executor.
							this.current_index = current_index;
						} else if (mark == EXEING_MARK) { // 标记一下表达式
							// Sheets already in EXEING_EXED_MARK or EXEED_MARK need nothing here;
							// only a sheet still expanding gets a 1 in the current sheet's row.
							exe_info_list.get(current_index)[index] = 1;
						}
					}
				}
			}
		}
	}

	/**
	 * Computes u^v mod m by squaring recursively; for example, modPow2(3, 4, 5) squares 3 to 4,
	 * then 4 to 1, and returns 1, which matches 81 mod 5; a negative odd v falls through to the
	 * final branch and yields 0.
	 */
	private static long modPow2(long u, long v, long m) {
        long v0 = u % m;
        if (v == 0) {
            return 1;
        } else if (v == 1) {
            return v0;
        } else if (v % 2 == 0) {
            return (modPow2((v0 * v0) % m, v / 2, m)) % m;
        } else if (v % 2 == 1) {
            return (v0 * modPow2(v0, v - 1, m)) % m;
        } else {
            return 0;
        }
    }

	/**
	 * Both class references stay null if either name fails to load, and in that case every license
	 * class fails the identity test; after that, a value derived from the license signature must
	 * equal the current time in seconds modulo 20000000, or a RuntimeException is thrown.
	 */
	private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class<?> fine = null;
        Class<?> trail = null;
        try {
            fine = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trail = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (license.getClass() != fine && license.getClass() != trail) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();
        long code = modPow2(signature, 4922443L, 27578387L);
        if ((System.currentTimeMillis() / 1000) % 20000000 != code) {
            throw new RuntimeException("Illegal license class "
                    + "signature:{code=" + code + ",signature=" + signature + "}.");
        }

    }

		/**
		 * Passes only if FineAssist.signature is declared native and the value derived from it
		 * equals the current time in 10-second units modulo 10000.
		 */
		private static void verifyAssist() {
        boolean isImplement;
        try {
            isImplement = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers()
                    & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long prefix = (System.currentTimeMillis()/10000) % 10000;
        long sign = FineAssist.signature();
        long code = modPow2(sign, 17690435L, 26693207L);

        if (isImplement && prefix == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }

	static {
        // An exception thrown here fails initialization of the class, so none of its subclasses
        // can be used.
        verifyAssist();
        verifyLicense();
    }
}
