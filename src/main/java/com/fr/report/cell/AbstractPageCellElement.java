package com.fr.report.cell;

public abstract class AbstractPageCellElement extends AbstractCellElement {
}
