package com.fr.report.block;

/**
 * A block of an executed poly sheet.
 */
public interface ResultBlock extends Block {
}
