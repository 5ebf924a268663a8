package com.fr.report.core.block;

import com.fr.report.core.cell.ReportContext2;
import java.util.List;

public class BlockSequenceExecutor {

    public void checkTargetExecuteSequence(List list, ReportContext2 reportContext2) {
    }
}
