/*
 * Holds a target name and two columns, one for word names and one for word values. Both columns
 * start as empty ColumnFields. No field carries the key-field annotation, and the class adds no
 * behaviour beyond getters and setters.
 */
package com.fr.chartx.data.field.diff;

import com.fr.chartx.data.field.AbstractColumnFieldCollection;
import com.fr.chartx.data.field.ColumnField;

public class WordCloudColumnFieldCollection extends AbstractColumnFieldCollection {
    private String targetName;
    private ColumnField wordName = new ColumnField();
    private ColumnField wordValue = new ColumnField();


    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public ColumnField getWordName() {
        return wordName;
    }

    public void setWordName(ColumnField wordName) {
        this.wordName = wordName;
    }

    public ColumnField getWordValue() {
        return wordValue;
    }

    public void setWordValue(ColumnField wordValue) {
        this.wordValue = wordValue;
    }
}
