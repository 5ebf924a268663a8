/*
 * Holds a target name, a list of level columns and one value column, with no behaviour beyond
 * getters and setters. None of these fields carries the key-field annotation.
 */
package com.fr.chartx.data.field.diff;

import com.fr.chartx.data.field.AbstractColumnFieldCollection;
import com.fr.chartx.data.field.ColumnField;

import java.util.ArrayList;
import java.util.List;

public class MultiPieColumnFieldCollection extends AbstractColumnFieldCollection {
    private String targetName;
    private List<ColumnField> levels = new ArrayList<ColumnField>();
    private ColumnField value = new ColumnField();

    /**
     * Seeds exactly three empty level columns; the setter may later replace the list with one of
     * any length.
     */
    public MultiPieColumnFieldCollection() {
        levels.add(new ColumnField());
        levels.add(new ColumnField());
        levels.add(new ColumnField());
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public List<ColumnField> getLevels() {
        return levels;
    }

    public void setLevels(List<ColumnField> levels) {
        this.levels = levels;
    }

    public ColumnField getValue() {
        return value;
    }

    public void setValue(ColumnField value) {
        this.value = value;
    }
}
