/*
 * Builds a JSON array with one object per result column field, holding that field's id, name and
 * values, and serves as its own result. Each call to execute appends to the same array, so running
 * it twice repeats every entry.
 */
package com.fr.chartx.data.result.diff;

import com.fr.chartx.data.AbstractDataDefinition;
import com.fr.chartx.data.field.ColumnField;
import com.fr.chartx.data.result.ChartDataProcessor;
import com.fr.chartx.data.result.ChartDataResult;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

/**
 * 图表添加字段可数据模式
 */
public class DataResultProcessor extends JSONArray implements ChartDataResult, ChartDataProcessor<AbstractDataDefinition, DataResultProcessor> {
    @Override
    public void execute(AbstractDataDefinition provider) {
        for (ColumnField columnField : provider.getColumnFieldCollection().getResultFieldCollection()) {
            addField(columnField);
        }
    }

    private void addField(ColumnField columnField) {
        // Each entry pairs the field's uuid as id with its name, and wraps its value list in a new
        // JSONArray.
        put(
                new JSONObject()
                        .put("id", columnField.uuid())
                        .put("name", columnField.getFieldName())
                        .put("values", new JSONArray(columnField.getValues()))
        );
    }

    @Override
    public DataResultProcessor getResult() {
        // The processor itself is the result, so callers read the data back from this same
        // instance after execute.
        return this;
    }
}
