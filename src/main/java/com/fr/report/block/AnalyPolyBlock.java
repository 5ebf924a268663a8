/*
 * A ResultBlock subtype that adds no members of its own.
 */
package com.fr.report.block;

public interface AnalyPolyBlock extends ResultBlock {
}
