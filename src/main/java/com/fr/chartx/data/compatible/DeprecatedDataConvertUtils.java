/*
 * Converts the newer ChartDataDefinitionProvider back into legacy TopDefinitionProvider objects,
 * reversing the compatible conversion. The public method picks the cell or data-set path by
 * runtime type. Each path then picks a builder by the kind of column field collection, and the
 * static type of the cast selects which private overload runs. Multi-category collections become
 * normal report or table definitions with categories, series and top settings. Structure
 * collections become structure report or table definitions built from their four node fields. The
 * filter helpers write DataFilterProperties back onto TopDefinition, and any type not recognised
 * yields null.
 */
package com.fr.chartx.data.compatible;

import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.chart.chartdata.ChartSummaryColumn;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.NormalTableDataDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.chart.chartdata.TopDefinition;
import com.fr.chartx.data.CellDataDefinition;
import com.fr.chartx.data.ChartDataDefinitionProvider;
import com.fr.chartx.data.DataSetDefinition;
import com.fr.chartx.data.field.AbstractColumnFieldCollection;
import com.fr.chartx.data.field.ColumnField;
import com.fr.chartx.data.field.DataFilterProperties;
import com.fr.chartx.data.field.SeriesValueCorrelationDefinition;
import com.fr.chartx.data.field.SeriesValueField;
import com.fr.chartx.data.field.diff.MultiCategoryColumnFieldCollection;
import com.fr.chartx.data.field.diff.StructureColumnFieldCollection;
import com.fr.plugin.chart.data.VanChartMoreNameCDDefinition;
import com.fr.plugin.chart.data.VanChartOneValueCDDefinition;
import com.fr.plugin.chart.structure.data.StructureReportDefinition;
import com.fr.plugin.chart.structure.data.StructureTableDefinition;

import java.util.List;

/**
 * 把现在的配置转为旧有的配置
 */
public class DeprecatedDataConvertUtils {

    /**
     * A null definition matches neither instanceof check and returns null.
     */
    public static TopDefinitionProvider covertToDeprecatedTopDefinition(ChartDataDefinitionProvider definition){
        if(definition instanceof CellDataDefinition){
            return covertToReportDataDefinition((CellDataDefinition)definition);
        }else if(definition instanceof DataSetDefinition){
            return covertToTableDataDefinition((DataSetDefinition)definition);
        }
        return null;
    }

    /**
     * Cell data maps to report-style legacy definitions, and the casts make Java pick the matching
     * private overload below.
     */
    private static TopDefinitionProvider covertToReportDataDefinition(CellDataDefinition provider){
        AbstractColumnFieldCollection columnFieldCollection = provider.getColumnFieldCollection();

        if(columnFieldCollection instanceof MultiCategoryColumnFieldCollection){
            return covertToReportDataDefinition((MultiCategoryColumnFieldCollection)columnFieldCollection);
        }else if(columnFieldCollection instanceof StructureColumnFieldCollection){
            return covertToReportDataDefinition((StructureColumnFieldCollection)columnFieldCollection);
        }
        return null;
    }

    /**
     * Table-backed data maps to table-style legacy definitions, which, unlike the report ones,
     * carry a table source.
     */
    private static TopDefinitionProvider covertToTableDataDefinition(DataSetDefinition provider){
        AbstractColumnFieldCollection columnFieldCollection = provider.getColumnFieldCollection();
        TableDataDefinition definition = null;
        if(columnFieldCollection instanceof MultiCategoryColumnFieldCollection){
            definition = covertToTableDataDefinition((MultiCategoryColumnFieldCollection)columnFieldCollection);
        }else if(columnFieldCollection instanceof StructureColumnFieldCollection){
            // The NameTableData is copied onto the StructureTableDefinition below.
            definition = covertToTableDataDefinition((StructureColumnFieldCollection)columnFieldCollection);
        }
        // Table data is attached for both the multi-category and structure cases. A collection of
        // an unknown type gives null.
        if(definition != null){
            definition.setTableData(provider.getNameTableData());
            return definition;
        }
        return null;
    }

    private static void setCateFilterPropertiesToTop(TopDefinition topDefinition,
                                                    DataFilterProperties dataFilterProperties){
        // Reverses the compatible mapping. When useTop is off, the count is written as -1 whatever
        // top holds, so useTop false with top 8 gives -1. Merge true turns into discardOtherCate
        // false.
        topDefinition.setTopCate(dataFilterProperties.isUseTop() ? dataFilterProperties.getTop() : -1);
        topDefinition.setDiscardOtherCate(!dataFilterProperties.isMerge());
        topDefinition.setDiscardNullCate(dataFilterProperties.isHideNull());
        topDefinition.setCategoryPresent(dataFilterProperties.getPresent());

    }

    private static void setSeriesFilterPropertiesToTop(TopDefinition topDefinition,
                                                    DataFilterProperties dataFilterProperties){
        // Series counterpart, with the same -1 rule and the same inversion of merge into discard.
        topDefinition.setTopSeries(dataFilterProperties.isUseTop() ? dataFilterProperties.getTop() : -1);
        topDefinition.setDiscardOtherSeries(!dataFilterProperties.isMerge());
        topDefinition.setDiscardNullSeries(dataFilterProperties.isHideNull());
        topDefinition.setSeriesPresent(dataFilterProperties.getPresent());
    }

    /**
     * Expects at least one category. The first one supplies the category name and the only
     * category filter that is read back. An empty list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    private static NormalReportDataDefinition covertToReportDataDefinition(MultiCategoryColumnFieldCollection fieldCollection){

        NormalReportDataDefinition reportDataDefinition = new NormalReportDataDefinition();
        //处理类目
        List<ColumnField> categoryColumnFieldList = fieldCollection.getCategoryList();
        // moreCateNum is the full list size, main category included, which is why the loop below
        // starts at 1. Example: three categories give two addMoreCate calls.
        int moreCateNum = categoryColumnFieldList.size();

        ColumnField cateColumnField1 = categoryColumnFieldList.get(0);
        reportDataDefinition.setCategoryName(cateColumnField1.getFieldName());
        setCateFilterPropertiesToTop(reportDataDefinition,cateColumnField1.getFilterProperties());

        for(int i = 1; i < moreCateNum; i++){
            ColumnField columnField = categoryColumnFieldList.get(i);
            reportDataDefinition.addMoreCate(columnField.getFieldName());
        }

        //处理序列和数值
        SeriesValueCorrelationDefinition seriesValueCorrelationDefinition = fieldCollection.getSeriesValueCorrelationDefinition();
        // The single series filter on the correlation definition becomes the series top settings.
        setSeriesFilterPropertiesToTop(reportDataDefinition, seriesValueCorrelationDefinition.getFilterProperties());
        List<SeriesValueField> columnFieldList = seriesValueCorrelationDefinition.getSeriesValueFieldList();

        // Every pair becomes one SeriesDefinition, in list order. Only field names are copied,
        // since report definitions here take names and no data function.
        for(SeriesValueField valueField : columnFieldList){
            SeriesDefinition seriesDefinition = new SeriesDefinition();
            ColumnField series = valueField.getSeries();
            ColumnField value = valueField.getValue();
            seriesDefinition.setSeriesName(series.getFieldName());
            seriesDefinition.setValue(value.getFieldName());
            reportDataDefinition.add(seriesDefinition);
        }
        return reportDataDefinition;
    }

    private static NormalTableDataDefinition covertToTableDataDefinition(MultiCategoryColumnFieldCollection fieldCollection){
        //处理序列和数值
        SeriesValueCorrelationDefinition seriesValueCorrelationDefinition = fieldCollection.getSeriesValueCorrelationDefinition();
        List<SeriesValueField> columnFieldList = seriesValueCorrelationDefinition.getSeriesValueFieldList();

        NormalTableDataDefinition tableDataDefinition;
        // The custom-field flag picks the subtype. When it is set, every pair becomes a
        // ChartSummaryColumn with custom name, column name and function. When it is unset, a
        // VanChartOneValueCDDefinition is built from the first pair.
        if(fieldCollection.getSeriesValueCorrelationDefinition().isCustomFieldValue()){
            tableDataDefinition = new VanChartMoreNameCDDefinition();
            ChartSummaryColumn[] chartSummaryColumns = new ChartSummaryColumn[columnFieldList.size()];
            for(int i = 0, seriesSize = chartSummaryColumns.length; i < seriesSize; i++){
                SeriesValueField seriesValueField = columnFieldList.get(i);
                ChartSummaryColumn chartSummaryColumn = new ChartSummaryColumn();
                chartSummaryColumn.setCustomName(seriesValueField.getSeries().getFieldName());
                chartSummaryColumn.setName(seriesValueField.getValue().getFieldName());
                chartSummaryColumn.setFunction(seriesValueField.getValue().getDataFunction());
                chartSummaryColumns[i] = chartSummaryColumn;
            }
            ((VanChartMoreNameCDDefinition)tableDataDefinition).setChartSummaryColumn(chartSummaryColumns);
        }else{
            tableDataDefinition = new VanChartOneValueCDDefinition();
            // Only the first pair is read, so this branch needs a non-empty list and ignores any
            // later pairs.
            SeriesValueField valueField = columnFieldList.get(0);
            ((VanChartOneValueCDDefinition)tableDataDefinition).setSeriesColumnName(valueField.getSeries().getFieldName());
            ((VanChartOneValueCDDefinition)tableDataDefinition).setValueColumnName(valueField.getValue().getFieldName());
            ((VanChartOneValueCDDefinition)tableDataDefinition).setDataFunction(valueField.getValue().getDataFunction());
        }

        // Applied once the subtype object exists. Both subtypes are NormalTableDataDefinition
        // instances, so the same TopDefinition setters apply.
        setSeriesFilterPropertiesToTop(tableDataDefinition,seriesValueCorrelationDefinition.getFilterProperties());

        //处理类目
        List<ColumnField> categoryColumnFieldList = fieldCollection.getCategoryList();
        int moreCateNum = categoryColumnFieldList.size();

        // Same first-category rule as the report version: the main category carries the filter,
        // and extra categories start at index 1.
        ColumnField cateColumnField1 = categoryColumnFieldList.get(0);
        tableDataDefinition.setCategoryName(cateColumnField1.getFieldName());
        setCateFilterPropertiesToTop(tableDataDefinition,cateColumnField1.getFilterProperties());

        for(int i = 1; i < moreCateNum; i++){
            ColumnField columnField = categoryColumnFieldList.get(i);
            tableDataDefinition.addMoreCate(columnField.getFieldName());
        }

        return tableDataDefinition;
    }

    /**
     * Copies the four node field names and the series name onto a new StructureReportDefinition.
     * The node value's data function is not read for report output.
     */
    private static StructureReportDefinition covertToReportDataDefinition(StructureColumnFieldCollection structureColumnField){
        StructureReportDefinition definition = new StructureReportDefinition();

        ColumnField nodeId = structureColumnField.getNodeId();
        ColumnField nodeName = structureColumnField.getNodeName();
        ColumnField nodeValue = structureColumnField.getNodeValue();
        ColumnField parentId = structureColumnField.getParentId();

        String seriesName = structureColumnField.getSeriesName();

        definition.setNodeID(nodeId.getFieldName());
        definition.setNodeName(nodeName.getFieldName());
        definition.setNodeValue(nodeValue.getFieldName());
        definition.setParentID(parentId.getFieldName());

        definition.setSeriesName(seriesName);
        return definition;
    }

    /**
     * Table variant of the structure builder, which also copies the node value's data function.
     * The caller attaches the table data.
     */
    private static StructureTableDefinition covertToTableDataDefinition(StructureColumnFieldCollection structureColumnField){
        StructureTableDefinition definition = new StructureTableDefinition();

        ColumnField nodeId = structureColumnField.getNodeId();
        ColumnField nodeName = structureColumnField.getNodeName();
        ColumnField nodeValue = structureColumnField.getNodeValue();
        ColumnField parentId = structureColumnField.getParentId();

        String seriesName = structureColumnField.getSeriesName();

        definition.setNodeID(nodeId.getFieldName());
        definition.setNodeName(nodeName.getFieldName());
        definition.setNodeValue(nodeValue.getFieldName());
        definition.setDataFunction(nodeValue.getDataFunction());
        definition.setParentID(parentId.getFieldName());

        definition.setSeriesName(seriesName);
        return definition;
    }

}
