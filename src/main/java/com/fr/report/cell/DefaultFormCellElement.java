package com.fr.report.cell;

public class DefaultFormCellElement extends AbstractFormCellElement {
}
