package com.fr.report.block;

public interface ResultBlock extends Block {
}
