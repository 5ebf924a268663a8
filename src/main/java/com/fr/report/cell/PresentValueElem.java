/*
 * Declares a single method, setPresentValue, accepting any object as value.
 */
package com.fr.report.cell;

public interface PresentValueElem {

    void setPresentValue(Object value);
}
