package com.fr.report.cell;

public interface PresentValueElem {

    Object setPresentValue(Object object);
}
