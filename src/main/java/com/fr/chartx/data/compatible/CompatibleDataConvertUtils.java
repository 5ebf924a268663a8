/*
 * Converts legacy chart data settings (a TopDefinitionProvider) into the newer
 * ChartDataDefinitionProvider form. The public entry point checks the runtime type and hands off
 * to one of four private converters. Report (cell) definitions become a CellDataDefinition, and
 * table definitions become a DataSetDefinition that carries the named table data. Multi-category
 * definitions fill a MultiCategoryColumnFieldCollection with category fields plus series/value
 * pairs, while structure definitions fill the four node fields of a
 * StructureColumnFieldCollection. Two filter helpers turn the top-N and discard flags on
 * TopDefinition into DataFilterProperties, one for categories and one for series.
 */
package com.fr.chartx.data.compatible;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.chart.chartdata.ChartSummaryColumn;
import com.fr.chart.chartdata.NormalTableDataDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartdata.TopDefinition;
import com.fr.chartx.data.CellDataDefinition;
import com.fr.chartx.data.ChartDataDefinitionProvider;
import com.fr.chartx.data.DataSetDefinition;
import com.fr.chartx.data.field.ColumnField;
import com.fr.chartx.data.field.DataFilterProperties;
import com.fr.chartx.data.field.SeriesValueCorrelationDefinition;
import com.fr.chartx.data.field.SeriesValueField;
import com.fr.chartx.data.field.diff.MultiCategoryColumnFieldCollection;
import com.fr.chartx.data.field.diff.StructureColumnFieldCollection;
import com.fr.data.impl.NameTableData;
import com.fr.plugin.chart.data.VanChartMoreNameCDDefinition;
import com.fr.plugin.chart.data.VanChartNormalReportDataDefinition;
import com.fr.plugin.chart.data.VanChartOneValueCDDefinition;
import com.fr.plugin.chart.structure.data.StructureReportDefinition;
import com.fr.plugin.chart.structure.data.StructureTableDefinition;

import java.util.List;

/**
 * 将旧的数据配置定义转为新的解析定义
 */
public class CompatibleDataConvertUtils {

    /**
     * 获取新内核的解析定义
     * @param provider TopDefinitionProvider
     * @return ChartDataDefinitionProvider
     */
    public static ChartDataDefinitionProvider compatibleTopDefinitionProvider(TopDefinitionProvider provider) {
        // A null provider gives null, as does any provider type not matched by the checks below.
        if(null == provider){
            return null;
        }
        // The instanceof checks run in order, so the first match decides which converter runs.
        if(provider instanceof VanChartNormalReportDataDefinition){
            return compatibleNormalReportDataDefinition((VanChartNormalReportDataDefinition)provider);
        }else if(provider instanceof NormalTableDataDefinition){
            return compatibleNormalTableDataDefinition((NormalTableDataDefinition)provider);
        }else if(provider instanceof StructureReportDefinition){
            return compatibleStructureReportDefinition((StructureReportDefinition)provider);
        }else if(provider instanceof StructureTableDefinition){
            return compatibleStructureTableDefinition((StructureTableDefinition)provider);
        }
        return null;
    }

    /**
     * Builds the category filter from the top settings, where a top count of -1 means no limit.
     * The -1 is still copied into top. Example: getTopCate() of 5 gives useTop true and top 5,
     * while -1 gives useTop false and top -1. Merge is the inverse of discarding the other
     * categories.
     */
    private static DataFilterProperties createCateFilterPropertiesFromTop(TopDefinition topDefinition){
        DataFilterProperties dataFilterProperties = new DataFilterProperties();
        dataFilterProperties.setUseTop(topDefinition.getTopCate() != -1);
        dataFilterProperties.setTop(topDefinition.getTopCate());
        dataFilterProperties.setMerge(!topDefinition.isDiscardOtherCate());
        dataFilterProperties.setHideNull(topDefinition.isDiscardNullCate());
        dataFilterProperties.setPresent(topDefinition.getCategoryPresent());
        return dataFilterProperties;
    }

    /**
     * Series counterpart of the category helper, with the same -1 rule and the same inversion of
     * the discard-other flag into merge.
     */
    private static DataFilterProperties createSeriesFilterPropertiesFromTop(TopDefinition topDefinition){
        DataFilterProperties dataFilterProperties = new DataFilterProperties();
        dataFilterProperties.setUseTop(topDefinition.getTopSeries() != -1);
        dataFilterProperties.setTop(topDefinition.getTopSeries());
        dataFilterProperties.setMerge(!topDefinition.isDiscardOtherSeries());
        dataFilterProperties.setHideNull(topDefinition.isDiscardNullSeries());
        dataFilterProperties.setPresent(topDefinition.getSeriesPresent());
        return dataFilterProperties;
    }

    /**
     * Report definitions hold cell references, so each name goes through Utils.objectToString
     * before it is stored as a field name. The first category takes the category filter. Extra
     * categories from getMoreCateWithIndex are appended after it in index order, with no filter
     * set.
     */
    private static ChartDataDefinitionProvider compatibleNormalReportDataDefinition(VanChartNormalReportDataDefinition definition){
        MultiCategoryColumnFieldCollection columnFieldCollection = new MultiCategoryColumnFieldCollection();
        //处理类目
        List<ColumnField> categoryColumnFieldList = columnFieldCollection.getCategoryList();
        // With no extra categories, moreCateNum is 0 and the list holds only the main category.
        int moreCateNum = definition.getMoreCateSize();
        ColumnField columnField1 = new ColumnField();
        columnField1.setFieldName(Utils.objectToString(definition.getCategoryName()));
        columnField1.setFilterProperties(createCateFilterPropertiesFromTop(definition));
        categoryColumnFieldList.add(columnField1);

        for(int i = 0; i < moreCateNum; i++){
            ColumnField columnField = new ColumnField();
            columnField.setFieldName(Utils.objectToString(definition.getMoreCateWithIndex(i)));
            categoryColumnFieldList.add(columnField);
        }
        //处理序列和数值
        SeriesValueCorrelationDefinition seriesValueCorrelationDefinition = columnFieldCollection.getSeriesValueCorrelationDefinition();
        // One series filter covers all series/value pairs. It is set on the correlation
        // definition, not on each field.
        seriesValueCorrelationDefinition.setFilterProperties(createSeriesFilterPropertiesFromTop(definition));
        List<SeriesValueField> seriesValueFieldList = seriesValueCorrelationDefinition.getSeriesValueFieldList();
        int seriesSize = definition.size();
        for(int i = 0; i < seriesSize; i++){
            // Each entry is cast to SeriesDefinition, so every item in the definition must be of
            // that type or the cast throws ClassCastException.
            SeriesDefinition seriesDefinition = (SeriesDefinition)definition.get(i);
            SeriesValueField seriesValueField = new SeriesValueField();
            // Each series yields one pair: its series name and its value, both stored as string
            // field names.
            seriesValueField.setSeries(new ColumnField(Utils.objectToString(seriesDefinition.getSeriesName())));
            seriesValueField.setValue(new ColumnField(Utils.objectToString(seriesDefinition.getValue())));
            seriesValueFieldList.add(seriesValueField);
        }

        // Cell-based sources map to CellDataDefinition, which carries no table data.
        CellDataDefinition dataDefinition = new CellDataDefinition();
        dataDefinition.setColumnFieldCollection(columnFieldCollection);
        return dataDefinition;
    }

    /**
     * Categories are handled as in the report version, except that the main category name is
     * already a string and is stored as is. Extra categories still go through
     * Utils.objectToString.
     */
    private static ChartDataDefinitionProvider compatibleNormalTableDataDefinition(NormalTableDataDefinition tableDataDefinition){
        MultiCategoryColumnFieldCollection columnFieldCollection = new MultiCategoryColumnFieldCollection();
        //处理类目
        List<ColumnField> categoryColumnFieldList = columnFieldCollection.getCategoryList();
        int moreCateNum = tableDataDefinition.getMoreCateSize();
        ColumnField columnField1 = new ColumnField();
        columnField1.setFieldName(tableDataDefinition.getCategoryName());
        columnField1.setFilterProperties(createCateFilterPropertiesFromTop(tableDataDefinition));
        categoryColumnFieldList.add(columnField1);

        for(int i = 0; i < moreCateNum; i++){
            ColumnField columnField = new ColumnField();
            columnField.setFieldName(Utils.objectToString(tableDataDefinition.getMoreCateWithIndex(i)));
            categoryColumnFieldList.add(columnField);
        }
        //处理序列和数值
        SeriesValueCorrelationDefinition seriesValueCorrelationDefinition = columnFieldCollection.getSeriesValueCorrelationDefinition();
        seriesValueCorrelationDefinition.setFilterProperties(createSeriesFilterPropertiesFromTop(tableDataDefinition));
        List<SeriesValueField> seriesValueFieldList = seriesValueCorrelationDefinition.getSeriesValueFieldList();

        // The series/value pairs depend on the subtype. A one-value definition gives a single pair
        // with its aggregate function, and a more-name definition gives one pair per summary
        // column. Any other subtype leaves the pair list empty.
        if(tableDataDefinition instanceof VanChartOneValueCDDefinition){
            VanChartOneValueCDDefinition definition = (VanChartOneValueCDDefinition)tableDataDefinition;
            SeriesValueField seriesValueField = new SeriesValueField();
            seriesValueField.setSeries(new ColumnField(definition.getSeriesColumnName()));

            ColumnField val = new ColumnField(definition.getValueColumnName());
            val.setDataFunction(definition.getDataFunction());
            seriesValueField.setValue(val);

            seriesValueFieldList.add(seriesValueField);
        }else if(tableDataDefinition instanceof VanChartMoreNameCDDefinition){
            VanChartMoreNameCDDefinition definition = (VanChartMoreNameCDDefinition)tableDataDefinition;
            // Marks the pairs as custom names, so the reverse conversion rebuilds a
            // VanChartMoreNameCDDefinition rather than a one-value definition.
            seriesValueCorrelationDefinition.setCustomFieldValue(true);
            for(ChartSummaryColumn column : definition.getChartSummaryColumn()){
                SeriesValueField seriesValueField = new SeriesValueField();
                // The column's custom name becomes the series field and its column name the value
                // field, and the column's function is kept on the value.
                seriesValueField.setSeries(new ColumnField(column.getCustomName()));

                ColumnField val = new ColumnField(column.getName());
                val.setDataFunction(column.getFunction());
                seriesValueField.setValue(val);

                seriesValueFieldList.add(seriesValueField);
            }
        }

        DataSetDefinition dataSetDefinition = new DataSetDefinition();
        dataSetDefinition.setColumnFieldCollection(columnFieldCollection);
        // The table data must be a NameTableData, or this cast throws ClassCastException.
        dataSetDefinition.setNameTableData((NameTableData)tableDataDefinition.getTableData());
        return dataSetDefinition;

    }

    /**
     * Structure sources use four fixed node fields, taken from the collection's getters and filled
     * in place rather than built as lists. This report variant stringifies each cell value first.
     */
    private static ChartDataDefinitionProvider compatibleStructureReportDefinition
                                                    (StructureReportDefinition structureReportDefinition){
        StructureColumnFieldCollection structureColumnField = new StructureColumnFieldCollection();

        ColumnField nodeId = structureColumnField.getNodeId();
        ColumnField nodeName = structureColumnField.getNodeName();
        ColumnField nodeValue = structureColumnField.getNodeValue();
        ColumnField parentId = structureColumnField.getParentId();

        nodeId.setFieldName(Utils.objectToString(structureReportDefinition.getNodeID()));
        nodeName.setFieldName(Utils.objectToString(structureReportDefinition.getNodeName()));
        nodeValue.setFieldName(Utils.objectToString(structureReportDefinition.getNodeValue()));
        parentId.setFieldName(Utils.objectToString(structureReportDefinition.getParentID()));

        // The series name is copied as is, without string conversion.
        structureColumnField.setSeriesName(structureReportDefinition.getSeriesName());

        CellDataDefinition cellDataDefinition = new CellDataDefinition();
        cellDataDefinition.setColumnFieldCollection(structureColumnField);
        return cellDataDefinition;
    }

    /**
     * Table variant of the structure conversion. Names are already strings, the node value also
     * keeps its aggregate function, and the result is a DataSetDefinition carrying the named table
     * data.
     */
    private static ChartDataDefinitionProvider compatibleStructureTableDefinition
                                                    (StructureTableDefinition structureTableDefinition){
        StructureColumnFieldCollection structureColumnField = new StructureColumnFieldCollection();

        ColumnField nodeId = structureColumnField.getNodeId();
        ColumnField nodeName = structureColumnField.getNodeName();
        ColumnField nodeValue = structureColumnField.getNodeValue();
        ColumnField parentId = structureColumnField.getParentId();

        nodeId.setFieldName(structureTableDefinition.getNodeID());
        nodeName.setFieldName(structureTableDefinition.getNodeName());
        nodeValue.setFieldName(structureTableDefinition.getNodeValue());
        nodeValue.setDataFunction(structureTableDefinition.getDataFunction());
        parentId.setFieldName(structureTableDefinition.getParentID());

        structureColumnField.setSeriesName(structureTableDefinition.getSeriesName());

        DataSetDefinition cellDataDefinition = new DataSetDefinition();
        cellDataDefinition.setColumnFieldCollection(structureColumnField);
        // Needs a NameTableData here too, as with normal table definitions; otherwise the cast
        // throws.
        cellDataDefinition.setNameTableData((NameTableData)structureTableDefinition.getTableData());
        return cellDataDefinition;
    }
}
