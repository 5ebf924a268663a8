/*
 * Base class for the conditions attached to data series. Subclasses must supply toJSONObject and
 * getConditionType. The front-end hooks default to doing nothing and to an empty object, and
 * createAttributeConfig returns whatever toJSONObject builds.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

public abstract  class DataSeriesCondition implements XMLable {

    /**
     * 各类条件的配置，前台渲染统一为JSONArray，如条件高亮,
     * 配置 {conditionName:{data:[...]}}
     * @param jo
     * @param repository
     * @throws JSONException
     */
    public void putVanJSONConfig(JSONObject jo, Repository repository) throws JSONException{
        //do nothing
    }

    public abstract JSONObject toJSONObject(Repository repository) throws JSONException;

    /**
     *
     * 返回data中的属性配置
     * @param repository
     * @return
     * @throws JSONException
     */
    public JSONObject toVanJSONObject(Repository repository) throws JSONException{
        // An empty object by default, so a condition that does not override this adds no data
        // attributes.
        return JSONObject.create();
    }

    /**
     * Unless a subclass overrides it, the attribute config is exactly the toJSONObject output.
     */
    public JSONObject createAttributeConfig(Repository repository) throws JSONException{
        return toJSONObject(repository);
    }


    /**
     * 该条件类型，前台据此绘制对应的界面
     * @return 类型名称
     */
    public abstract String getConditionType();


    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }



}
