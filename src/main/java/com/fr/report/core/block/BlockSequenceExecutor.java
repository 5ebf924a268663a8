/*
 * Runs the blocks of a poly sheet through the sequence machinery of SequenceExecutor and collects
 * one result block per template block. The constructor fills the inherited parallel lists (names,
 * execution marks, executors, info arrays, start times) and the local results list with one entry
 * per block, so index i names the same block in every list. execute(Actor) stores the actor before
 * looping, because the overrides execute4Expand and addExecutor4Result read that field. The result
 * sheet then takes the template's page settings and every non-null result in template order.
 */
package com.fr.report.core.block;

import com.fr.cache.list.IntList;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.AbstractResPolyReport;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.ResPolyWorkSheet;
import com.fr.report.poly.TemplateBlock;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the blocks of a poly sheet, as SheetSequenceExecutor runs the sheets of a book: a block that
 * a formula refers to (${block:A1}) is run first; each block runs on the copy its executor makes.
 */
public class BlockSequenceExecutor extends SequenceExecutor {

    private final PolyWorkSheet sheet;
    /**
     * One slot per block in template order; a slot stays null until its block has produced a
     * result.
     */
    private final List<ResultBlock> results = new ArrayList<ResultBlock>();
    /**
     * Set by execute(Actor); null before that, so the execution overrides only work during a run.
     */
    private Actor actor;

    public BlockSequenceExecutor(PolyWorkSheet sheet, Map<String, Object> parameterMap) {
        super();
        this.sheet = sheet;
        // A null map becomes an empty one, so every block executor gets a map rather than null.
        this.parameterMap = parameterMap == null ? new HashMap<String, Object>() : parameterMap;
        int count = sheet.getBlockCount();
        nameListMap = new ListMap(count);
        executed_mark = new IntList(count);
        executor_list = new ArrayList<SheetExecutor>(count);
        exe_info_list = new ArrayList<int[]>(count);
        exe_start_time_list = new ArrayList<Long>(count);
        for (int i = 0; i < count; i++) {
            TemplateBlock block = (TemplateBlock) sheet.getBlock(i);
            nameListMap.put(block.getBlockName(), block);
            executed_mark.add(NO_EXE_MARK);
            // Each block creates its own executor from the sheet, the shared parameter map and
            // this executor.
            executor_list.add(block.createExecutor(sheet, this.parameterMap, this));
            // Sized by the block count, one int per block of the sheet.
            exe_info_list.add(new int[count]);
            exe_start_time_list.add(null);
            results.add(null);
        }
    }

    /**
     * Runs every block and gives the result sheet holding their results in the template's order,
     * with the template's page settings.
     */
    public AbstractResPolyReport execute(Actor actor) {
        this.actor = actor;
        // Runs until next() reports no further block; each turn runs the executor getExecutor()
        // gives.
        while (next()) {
            execute(getExecutor());
        }
        ResPolyWorkSheet result = new ResPolyWorkSheet();
        // The result sheet takes the template's report attributes before any block is added.
        sheet.copyReportAttr(result);
        for (ResultBlock block : results) {
            // Blocks left without a result are skipped, so the result can hold fewer blocks than
            // the template.
            if (block != null) {
                result.addBlock(block);
            }
        }
        return result;
    }

    protected long execute4Expand(SheetExecutor executor4Block) {
        return executor4Block.execute4Expand(actor);
    }

    protected void addExecutor4Result(SheetExecutor executor4Block, long start_time) {
        // current_index is the block the sequence is running, so its result lands in that block's
        // slot.
        results.set(current_index, executor4Block.execute4Poly(actor, start_time));
    }

    protected void addExecutor4Result(int index) {
        // Runs the block at the index with the start time recorded for that block.
        results.set(index, executor_list.get(index).execute4Poly(actor, exe_start_time_list.get(index)));
    }

    protected String getLiteralName(List targetSequence, int index) {
        // Block references in formulas are block interval literals, so the target name is their
        // block name.
        return ((BlockIntervalLiteral) targetSequence.get(index)).getBlockName();
    }

    public TemplateElementCase getTemplateByIndex(int index) {
        Object block = nameListMap.getByIndex(index);
        // Null when the block at the index is not a template element case.
        return block instanceof TemplateElementCase ? (TemplateElementCase) block : null;
    }

    public ResultElementCase getResultByIndex(int index) {
        // Null when the block has not run yet or its result is not an element case.
        ResultBlock block = results.get(index);
        return block instanceof ResultElementCase ? (ResultElementCase) block : null;
    }
}
