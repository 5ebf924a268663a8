/*
 * Loads a named table data set and fills chart fields from its rows. execute clears every field,
 * obtains a DataModel through createDataModel and reads rows in calculateField. The field
 * collection then normalizes, applies top-N and grouping filters, hides nulls and builds its final
 * result, in that order. Rows either go straight into detail fields or are grouped by the joined
 * dimension values, with summary values collected per group. A missing table or a
 * TableDataException yields null.
 */
package com.fr.chartx.data.execute;

import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.Utils;
import com.fr.chartx.data.field.AbstractColumnFieldCollection;
import com.fr.chartx.data.field.ColumnField;
import com.fr.chartx.data.field.ColumnFieldType;
import com.fr.chartx.data.utils.ColumnFieldUtils;
import com.fr.chartx.data.utils.DataFilterUtils;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.NameTableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.DataSourcePoolProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.CalculatorProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExecuteDataSetHelper {

    /**
     * 创建DataModel
     *
     * @param cal  计算引擎
     */
    public static DataModel createDataModel(CalculatorProvider cal, NameTableData data) throws TableDataException {
        String tableName = data.getName();
        DataModel model = null;
        // A registered DataSourcePoolProcessor plugin is tried first: a shared live model for the
        // table, then the processor's loaded model. Without a plugin, processor or model, the
        // table data builds its own. Every branch casts the calculator to Calculator.
        ExtraClassManagerProvider singletonPlugin = StableFactory.getMarkedObject(ExtraClassManagerProvider.XML_TAG, ExtraClassManagerProvider.class);
        if (singletonPlugin != null) {
            DataSourcePoolProcessor processor = (DataSourcePoolProcessor) singletonPlugin.getSingle("DataSourcePoolProcessor");
            if (processor != null) {
                model = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share((Calculator) cal, tableName);
                if (model == null) {
                    model = processor.getLoadedDataModel((Calculator) cal, tableName);
                }
            }
        }
        if (model == null) {
            model = data.createDataModel((Calculator) cal);
        }
        // The empty model counts as a missing table, so callers get a TableDataException with a
        // localized message instead of zero rows.
        if (model == DataModel.EMPTY_DATAMODEL) {
            throw new TableDataException(InterProviderFactory.getProvider().getLocText("Fine-Engine_Chart_Table_Data_Not_Found") + "!");
        }
        return model;
    }

    public static DataModel execute(CalculatorProvider cal, AbstractColumnFieldCollection fieldCollection, NameTableData nameTableData) {
        if (nameTableData == null){
            return null;
        }
        List<ColumnField> dimension = fieldCollection.getFields(ColumnFieldType.KEY_FIELD);
        List<ColumnField> group = fieldCollection.getFields(ColumnFieldType.FUNCTION_FIELD);
        List<ColumnField> detail = fieldCollection.getFields(ColumnFieldType.OTHER_FIELD);
        // 清理所有字段的值列表
        for (ColumnField columnField : fieldCollection.getFields(ColumnFieldType.ALL_FIELD)) {
            // Values are reset first, so results never mix with those of an earlier load.
            columnField.setValues(new ArrayList());
        }
        try {
            DataModel dataModel = createDataModel(cal, nameTableData);
            calculateField(dataModel, dimension, group, detail);
            fieldCollection.normalizeFields();
            //先过滤topN和分组汇总
            DataFilterUtils.getTopAndMergeData(fieldCollection);
            DataFilterUtils.getHideNullData(fieldCollection);
            fieldCollection.handleResult();
            return dataModel;
        } catch (TableDataException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    private static void calculateField(DataModel dataModel,
                                       List<ColumnField> dimensionFields,
                                       List<ColumnField> summaryFields,
                                       List<ColumnField> detailFields) throws TableDataException {
        // rowIndexData caches column indexes by field name across rows; summaryData and dataMaps
        // are keyed by the dimension key, and dataMaps keeps keys in first-seen order.
        Map<String, Integer> rowIndexData = new HashMap<>();
        Map<String, Map<String, List<Object>>> summaryData = new HashMap<>();
        Map<String, Map<String, Object>> dataMaps = new LinkedHashMap<>();
        // Without dimension and summary fields nothing is grouped, and detail values are appended
        // per row in table order.
        boolean isTwoD = dimensionFields.isEmpty() && summaryFields.isEmpty();
        int rowCount = dataModel.getRowCount();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            //维度值
            Map<String, Object> rowData = new HashMap<>();
            String key = "";
            for (ColumnField field : dimensionFields) {
                String uuid = field.uuid();
                Object value = getDataByFieldName(rowIndexData, dataModel, rowIndex, field);
                rowData.put(uuid, value);
                // Each dimension value is followed by "-", so East and 2020 give key "East-2020-";
                // with no dimension fields every row has key "" and forms one group.
                key += Utils.objectToString(value) + "-";
            }
            for (ColumnField field : summaryFields) {
                //指标值
                Object value = getDataByFieldName(rowIndexData, dataModel, rowIndex, field);
                ColumnFieldUtils.addFunctionValue(field, summaryData, key, value);
            }
            for (ColumnField field : detailFields) {
                String uuid = field.uuid();
                Object value = getDataByFieldName(rowIndexData, dataModel, rowIndex, field);
                if (isTwoD) {
                    //明细数据直接存储
                    field.getValues().add(value);
                } else {
                    //存储明细数据并且标记
                    rowData.put(uuid, value);
                }
            }
            if (!isTwoD) {
                // A later row with an existing key replaces the stored dimension and detail values
                // but keeps the key's first position.
                dataMaps.put(key, rowData);
            }
        }
        ColumnFieldUtils.fillFieldsValues(summaryData, dataMaps, dimensionFields, summaryFields, detailFields);
    }

    private static Object getDataByFieldName(Map<String, Integer> rowIndexData,
                                             DataModel dataModel, int rowIndex, ColumnField field) throws TableDataException {
        int colIndex = getFieldColIndex(rowIndexData, field.getFieldName(), dataModel);
        Object ob = "";
        // A field whose column is not found reads as an empty string on every row.
        if (colIndex == -1) {
            return ob;
        } else {
            return dataModel.getValueAt(rowIndex, colIndex);
        }
    }

    private static int getFieldColIndex(Map<String, Integer> rowIndexData, String fieldName, DataModel dataModel) throws TableDataException {
        // A -1 index is cached too, so a missing column is looked up only once per load.
        Integer index = rowIndexData.get(fieldName);
        if (index == null) {
            index = DataCoreUtils.getColumnIndexByName(dataModel, fieldName);
            rowIndexData.put(fieldName, index);
        }
        return index;
    }
}
