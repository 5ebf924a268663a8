/*
 * Result sheet that exposes the DomOptimizer collecting its widget configs.
 */
package com.fr.write.cal;

import com.fr.write.web.output.DomOptimizer;

/**
 * 填报的结果sheet, 控件配置经过DOM优化器输出.
 */
public interface WriteSheet {

    DomOptimizer getDomOptimizer();
}
