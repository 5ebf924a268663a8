package com.fr.main.docment;

public class ReportDocPart {
}
