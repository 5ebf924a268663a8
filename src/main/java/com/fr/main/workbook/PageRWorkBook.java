package com.fr.main.workbook;

public class PageRWorkBook extends AbstractResWorkBook implements PageWorkBook {
}
