package com.fr.report.block;

import com.fr.report.poly.ResultECBlock;

/**
 * The block of cells that an element case result is seen as.
 */
public class ResultElementCaseBlockImplement extends ResultECBlock {
}
