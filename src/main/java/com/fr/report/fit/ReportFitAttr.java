package com.fr.report.fit;

public class ReportFitAttr {
}
