/*
 * Turns a chart's hyperlink group and its parameter descriptors into JSON for the web page, and
 * evaluates hyperlink parameter formulas on request. The addJSON and addAutoLinkJSON paths call
 * createHyperlinkParas, which lists each HyperLinkPara's key and props under parasMap. The request
 * path reads sessionID and linkParas and builds a namespace from the link parameters.
 * dealParameter4Hyperlink then evaluates each formula parameter of each link against session
 * parameters, table data and that namespace, and the group is serialized in mobile or desktop
 * form. The two add...ToLinkGroup methods hand chart identification to links that implement
 * HyperlinkNeedECNameProcessor.
 */
package com.fr.extended.chart;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableDataNameSpace;
import com.fr.base.chart.result.WebChartIDInfo;
import com.fr.base.chart.result.WebChartType;
import com.fr.chart.HyperlinkNeedECNameProcessor;
import com.fr.common.annotations.Compatible;
import com.fr.data.TableDataSource;
import com.fr.form.FormProvider;
import com.fr.general.FArray;
import com.fr.js.HyperlinkUtils;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryDeal;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.utils.WebUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ToHyperlinkJSONHelper {


    /**
     * Builds a DESIGNER_CHART WebChartIDInfo from the chart index and session id, with the last
     * two fields empty, once for each link that implements HyperlinkNeedECNameProcessor. A null
     * group is ignored.
     */
    @Compatible
    public static void addECNameToLinkGroup(String sessionID, int chartIndex, NameJavaScriptGroup linkGroup) {
        if (linkGroup != null) {
            int size = linkGroup.size();
            for (int i = 0; i < size; i++) {
                JavaScript js = linkGroup.getNameHyperlink(i).getJavaScript();
                if (js instanceof HyperlinkNeedECNameProcessor) {
                    ((HyperlinkNeedECNameProcessor) js).dealChartIDInfo(WebChartIDInfo.parseWebChartIDInfo(WebChartType.DESIGNER_CHART.toString(), chartIndex, sessionID, "", ""));
                }
            }
        }
    }

    /**
     * Like addECNameToLinkGroup, but one caller-built id info object is handed to every matching
     * link.
     */
    public static void addIDInfoToLinkGroup(NameJavaScriptGroup linkGroup, WebChartIDInfo idInfo) {
        if (linkGroup != null) {
            int size = linkGroup.size();
            for (int i = 0; i < size; i++) {
                JavaScript js = linkGroup.getNameHyperlink(i).getJavaScript();
                if (js instanceof HyperlinkNeedECNameProcessor) {
                    ((HyperlinkNeedECNameProcessor) js).dealChartIDInfo(idInfo);
                }
            }
        }
    }

    /**
     * Both addJSON overloads store the createHyperlinkParas result in jo, under hyperLink here and
     * under the given key in the other overload.
     */
    public static void addJSON(Repository repository, JSONObject jo, NameJavaScriptGroup linkGroup, HyperLinkPara[] paras) throws JSONException {
        jo.put("hyperLink", createHyperlinkParas(linkGroup, paras));
    }

    public static void addJSON(Repository repository, String key, JSONObject jo, NameJavaScriptGroup linkGroup, HyperLinkPara[] paras) throws JSONException {
        jo.put(key, createHyperlinkParas(linkGroup, paras));
    }

    public static JSONObject addAutoLinkJSON(Repository repository, NameJavaScriptGroup linkGroup, HyperLinkPara[] paras) throws JSONException {
        return createHyperlinkParas(linkGroup, paras);
    }

    private static JSONObject createHyperlinkParas(NameJavaScriptGroup linkGroup, HyperLinkPara[] paras) throws JSONException {
        // A null paras array is treated as empty.
        paras = paras != null ? paras : new HyperLinkPara[0];

        JSONObject jo = (JSONObject) JSONFactory.createJSON(JSON.OBJECT);

        JSONArray paraList = (JSONArray) JSONFactory.createJSON(JSON.ARRAY);

        // parasMap is added only when the group has at least one link, so a null or empty group
        // gives an empty object even when paras is not empty. Example: NORMAL with one link gives
        // three objects with keys CATEGORY, SERIES and VALUE and props such as [category].
        if (linkGroup != null && linkGroup.size() > 0) {
            for (HyperLinkPara para : paras) {
                JSONObject paraObj = (JSONObject) JSONFactory.createJSON(JSON.OBJECT);
                paraObj.put("key", para.getFormulaContent());
                paraObj.put("props", JSONFactory.createJSON(Arrays.asList(para.getProps())));
                paraList.put(paraObj);
            }
            jo.put("parasMap", paraList);
        }
        return jo;
    }

    public static JSONArray createHyperlinkArray(NameJavaScriptGroup linkGroup, HttpServletRequest request) {
        if (linkGroup != null) {
            // The linkParas request parameter must be JSON object text; its map becomes the
            // namespace that link formulas are evaluated in. A null group returns null before
            // either parameter is read.
            String sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");
            TemplateSessionIDInfo cacheSessionIDInfo = SessionPoolManager.getSessionIDInfor(sessionID, TemplateSessionIDInfo.class);
            Repository repos = new RepositoryDeal(request, cacheSessionIDInfo, 96);
            JSONObject linkParas = new JSONObject(WebUtils.getHTTPRequestParameter(request, "linkParas"));
            return createHyperlinkArray(linkGroup, repos, linkParas.getMap());
        } else {
            return null;
        }
    }

    /**
     * Copies the map, wrapping each List value in an FArray and copying other values as they are.
     * Example: {a:[1,2], b:3} becomes a mapped to an FArray of 1 and 2, and b mapped to 3.
     */
    private static ParameterMapNameSpace createDataNameSpace(Map<String, Object> parameterMap) {
        Iterator it = parameterMap.entrySet().iterator();
        Map parameterMap2 = new HashMap();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
            if (entry.getValue() instanceof List) {
                List arr = (List) entry.getValue();
                FArray array = new FArray(arr);
                parameterMap2.put(entry.getKey(), array);
            } else {
                parameterMap2.put(entry.getKey(), entry.getValue());
            }
        }
        return ParameterMapNameSpace.create(parameterMap2);
    }

    /**
     * Formulas are evaluated first, and setResult stores each result on its parameter before the
     * group is serialized. Links whose JavaScript is null are skipped here; the repository's
     * device then picks the mobile format or HyperlinkUtils.createJSLink.
     */
    private static JSONArray createHyperlinkArray(NameJavaScriptGroup linkGroup, Repository repos, Map<String, Object> parameterMap) {
        if (linkGroup != null) {
            ParameterMapNameSpace dataNS = createDataNameSpace(parameterMap);
            int size = linkGroup.size();
            for (int i = 0; i < size; i++) {
                JavaScript js = linkGroup.getNameHyperlink(i).getJavaScript();
                if (js != null) {
                    dealParameter4Hyperlink(js.getParameterizedConfig(), repos, dataNS);
                }
            }
            if (repos.getDevice().isMobile()) {
                return hyperlinkGroupToJSONInMobile(linkGroup, repos);
            } else {
                return HyperlinkUtils.createJSLink(linkGroup, repos);
            }
        } else {
            return null;
        }
    }

    //mobile不使用Hyperlink JSON格式化方法
    public static JSONArray hyperlinkGroupToJSONInMobile(NameJavaScriptGroup linkGroup, Repository repos) throws JSONException {
        // One object per link, in group order: the link's createJSONObject output plus its name
        // under name. A null group gives an empty array, not null.
        JSONArray jsonArray = JSONArray.create();
        if (linkGroup != null) {
            int size = linkGroup.size();
            for (int i = 0; i < size; i++) {
                NameJavaScript nj = linkGroup.getNameHyperlink(i);
                JSONObject js0n = nj.getJavaScript().createJSONObject(repos);
                js0n.put("name", nj.getName());

                jsonArray.put(js0n);
            }

        }
        return jsonArray;
    }

    public static void dealParameter4Hyperlink(ParameterProvider[] pps, Repository repos, NameSpace myNS) {
        if (pps == null) {
            return;
        }
        // Only parameters whose value is a FormulaProvider are evaluated, each with a fresh
        // calculator; other values are left as they are.
        for (int i = 0; i < pps.length; i++) {
            Object value = pps[i].getValue();
            if (value instanceof FormulaProvider) {
                TemplateSessionIDInfo sessionIDInfo = RepositoryHelper.getSessionIDInfor(repos);
                Calculator calculator = Calculator.createCalculator();
                // Namespaces are pushed in this order: session parameters, then table data, then
                // the link parameters. The session's table data source is also set as a calculator
                // attribute.
                calculator.pushNameSpace(ParameterMapNameSpace.create(sessionIDInfo.getParameterMap4Execute()));
                calculator.pushNameSpace(TableDataNameSpace.getInstance());
                calculator.pushNameSpace(myNS);
                calculator.setAttribute(TableDataSource.KEY, sessionIDInfo.getTableDataSource());
                Object result;
                try {
                    result = ((FormulaProvider) value).evalValue(calculator);
                    // A null or Primitive.NULL result triggers a second evaluation of the same
                    // formula text with widget default values added, but only when the data source
                    // is a form.
                    if (result == null || result == Primitive.NULL) {
                        result = evalFromDefaultValue(result, sessionIDInfo, calculator, ((FormulaProvider) value).getPureContent());
                    }
                    ((FormulaProvider) value).setResult(result);
                } catch (Exception exp) {
                    // Any failure in evaluation or in the fallback is rethrown unchecked, which
                    // stops processing of the remaining parameters.
                    throw new RuntimeException("error happens at calculating hyperlink formula", exp);
                } finally {
                    calculator.removeNameSpace(myNS);
                }
            }
        }
    }

    private static Object evalFromDefaultValue(Object result, TemplateSessionIDInfo sessionIDInfo, Calculator calculator, String pureContent) throws UtilEvalError {
        TableDataSource tableDataSource = sessionIDInfo.getTableDataSource();
        // For a form data source, its widget default values are pushed as one more namespace and
        // pureContent is evaluated again. Otherwise the original null or Primitive.NULL result is
        // returned as it is.
        if (tableDataSource instanceof FormProvider) {
            ParameterMapNameSpace namespace = ParameterMapNameSpace.create(((FormProvider) tableDataSource).getWidgetDefaultValueMap());
            calculator.pushNameSpace(namespace);
            return calculator.evalValue(pureContent);
        }
        return result;
    }


}
