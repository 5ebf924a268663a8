package com.fr.report.cell;

public class CellElementCaseCreator {
}
