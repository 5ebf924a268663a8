/*
 * Marks widgets that may let several values be selected at once.
 */
package com.fr.form.ui.concept.data;

/**
 * 可以多选的控件.
 */
public interface MultiSelectable {

    boolean supportMultiple();
}
