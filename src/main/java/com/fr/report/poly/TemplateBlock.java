package com.fr.report.poly;
import com.fr.report.block.Block;

public interface TemplateBlock extends Block {
}
