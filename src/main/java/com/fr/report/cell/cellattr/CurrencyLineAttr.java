package com.fr.report.cell.cellattr;

public class CurrencyLineAttr {

    public Object intPart;

    public Object deciPart;
}
