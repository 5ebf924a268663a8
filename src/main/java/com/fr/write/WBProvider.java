package com.fr.write;

import com.fr.write.cal.WriteSheet;

/**
 * 填报计算结果sheet的标记接口.
 */
public interface WBProvider extends DMLReport, WriteSheet {
}
