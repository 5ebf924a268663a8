/*
 * Evaluates a chart's conditional attributes against every data point and collects the outcome in
 * itself as a JSON array. execute first maps each condition attribute index to the data indexes it
 * matches. It then adds one object per changed attribute, each with its dataIndex list. Finally,
 * for series background colours, it adds a colour and seriesIndex entry for every series whose
 * data points all got that colour. A private Result view reads one data point's values by index
 * and is reused throughout the evaluation loop, and getResult returns this same instance.
 */
package com.fr.chartx.result.condition;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chartx.data.AbstractDataDefinition;
import com.fr.chartx.data.field.AbstractColumnFieldCollection;
import com.fr.chartx.data.field.diff.AbstractColumnFieldCollectionWithSeriesValue;
import com.fr.chartx.data.result.ChartDataProcessor;
import com.fr.chartx.data.result.ChartDataResult;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Result;
import com.fr.general.Background;
import com.fr.general.data.Condition;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.ToJSONUtils;
import com.fr.plugin.chart.type.ConditionKeyType;
import com.fr.script.Calculator;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 条件属性的结果
 * <p>
 * 先获取结果对应的是哪个条件属性， 然后依次列出满足该条件属性的dataIndex，接下来处理条件属性中的series背景
 */

public class DataProcessor4ConditionResult extends JSONArray implements ChartDataProcessor<AbstractDataDefinition, DataProcessor4ConditionResult>, ChartDataResult{

    /**
     * Checked by exact class equality, so subclasses of AttrBackground are not treated as colour
     * conditions.
     */
    private static final Class COLOR_CLASS = AttrBackground.class;

    private ConditionCollection conditionCollection;

    public DataProcessor4ConditionResult(ConditionCollection conditionCollection){
        this.conditionCollection = conditionCollection;
    }

    @Override
    public void execute(AbstractDataDefinition definition) {
        // A null or empty collection leaves the array empty.
        if(conditionCollection == null || conditionCollection.getConditionAttrSize() == 0){
            return;
        }

        // 根据dataIndex 将条件属性划分
        Map<Integer, List<Integer>> conditionAttrDataIndex = match(definition.getColumnFieldCollection());
        // 根据颜色 将series划分
        putSeriesColorResult(putPointResult(conditionAttrDataIndex), definition);
    }


    /**
     * 遍历每个dataIndex 找到相应的条件属性
     */
    private Map<Integer, List<Integer>> match(AbstractColumnFieldCollection collection){
        // One Result and one Calculator serve every check; setDataIndex moves the shared Result,
        // so evaluation has to stay sequential.
        ShareConditionResult shareConditionResult = new ShareConditionResult(collection);
        Calculator c = Calculator.createCalculator();
        Map<Integer, List<Integer>> result = new HashMap<Integer, List<Integer>>();

        int size = collection.getResultDataSize();

        for(int i = 0; i < size; i++){
            shareConditionResult.setDataIndex(i);
            int attrSize = conditionCollection.getConditionAttrSize();
            for(int j = 0; j < attrSize; j++){
                if(conditionCollection.getConditionAttr(j).eval(shareConditionResult, c)){
                    // Collects data index i under attribute index j, so a point can appear under
                    // several attributes; with three points where attribute 0 matches points 0 and
                    // 2, key 0 maps to [0, 2].
                    ToJSONUtils.putIndex2Map(result, j, i);
                }
            }
        }

        return result;
    }

    /**
     * dataIndex下的series条件属性转化成结果集
     */
    private Map<Color, List<Integer>> putPointResult(Map<Integer, List<Integer>> points){
        Map<Color, List<Integer>> colorResult = new HashMap<Color, List<Integer>>();
        for(Map.Entry<Integer, List<Integer>> dataIndexEntry : points.entrySet()){
            int attrIndex = dataIndexEntry.getKey();
            List<Integer> dataIndexList = dataIndexEntry.getValue();

            for(DataSeriesCondition condition : conditionCollection.getConditionAttr(attrIndex).getAttributeList2Change()){
                // Each condition's own config gets the matched indexes, giving one array entry per
                // condition; an attribute with two changes adds two entries that share the same
                // list.
                JSONObject result = condition.createAttributeConfig(null);
                result.put("dataIndex", dataIndexList);
                add(result);

                // Attributes that use the same colour add their indexes under one colour key.
                putColorIndex(colorResult, condition, dataIndexList);
            }
        }

        return colorResult;
    }

    /**
     * 颜色和data集合的映射
     */
    private void putColorIndex(Map<Color, List<Integer>> colorResult, DataSeriesCondition condition, List<Integer> indexes){
        if(!COLOR_CLASS.equals(condition.getClass())){
            return;
        }

        // Only a ColorBackground contributes; other Background kinds are skipped.
        Background background = ((AttrBackground)condition).getSeriesBackground();
        if(background instanceof ColorBackground){
            ToJSONUtils.putIndexList2Map(colorResult, ((ColorBackground) background).getColor(), indexes);
        }
    }

    /**
     * 根据颜色结果 来处理series条件颜色
     * @param colorIndex key:color value: dataIndex集合
     */
    private void putSeriesColorResult(Map<Color, List<Integer>> colorIndex, AbstractDataDefinition definition){
        if(colorIndex.size() == 0){
            return;
        }

        // Needs a field collection with series values; without one, no series colour entries are
        // added.
        AbstractColumnFieldCollectionWithSeriesValue fieldCollection = definition.getColumnFieldCollection(AbstractColumnFieldCollectionWithSeriesValue.class);
        if(fieldCollection == null){
            return;
        }

        /**
         * key : series index
         * value : dataIndex 集合
         */
        Map<Integer, List<Integer>> seriesIndexMap = fieldCollection.getSeriesIndexDataIndexMap();

        for(Map.Entry<Color, List<Integer>> colorEntry : colorIndex.entrySet()){
            List<Integer> dataIndexes = colorEntry.getValue();
            for(Map.Entry<Integer, List<Integer>> indexEntry : seriesIndexMap.entrySet()){
                // A series gets the colour only if all of its data indexes are in that colour's
                // list. Series 1 with [2, 3] against [0, 2, 3] qualifies, while series 0 with [0,
                // 1] does not. A series covered by several colours gets one entry for each.
                if(dataIndexes.containsAll(indexEntry.getValue())){
                    put(new JSONObject()
                            .put("color", colorEntry.getKey())
                            .put("seriesIndex", indexEntry.getKey())
                    );
                }
            }
        }
    }

    @Override
    public DataProcessor4ConditionResult getResult() {
        return this;
    }

    private class ShareConditionResult implements Result{
        private AbstractColumnFieldCollection fieldCollection;
        private int dataIndex = 0;

        private ShareConditionResult(AbstractColumnFieldCollection fieldCollection) {
            this.fieldCollection = fieldCollection;
        }

        private void setDataIndex(int dataIndex){
            this.dataIndex = dataIndex;
        }
        @Override
        public int getSeriesIndex() {
            // Fixed at 0, since conditions are evaluated per data point, not per series.
            return 0;
        }

        @Override
        public boolean evalWithCondition(Condition condition, Calculator c) {
            // A null condition counts as not met.
            return (condition != null && condition.eval(this, c));
        }

        public Object toResult(CommonCondition condition) {
            // The condition's column name selects a ConditionKeyType, and the value for the
            // current dataIndex is read from the field collection.
            ConditionKeyType type = ConditionKeyType.find(condition.getColumnName());
            return fieldCollection.getConditionResult(dataIndex, type);
        }
    }

}
