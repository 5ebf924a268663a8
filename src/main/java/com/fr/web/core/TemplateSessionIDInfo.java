/*
 * Holds per-session report state: parameter values, loose attributes, attachment IDs, cached data
 * models with their row counts, the names of data sets being loaded, a status flag and cached
 * template parameters. Parameters enter through applySessionIDInfoParameter and putAllPara into
 * sessionParaMap under a lock on this object. They come back out as fresh maps from
 * getParameterMap4Execute and getAllPara, and createSessionCalculator builds a Calculator from
 * them together with the subclass's TableDataSource. release clears page sets and attachments and
 * detaches thread state, but it does not release cached data models; clearDataModelCaches does
 * that. Loading the class runs two static checks, and a failure in either stops the class from
 * initializing.
 */
package com.fr.web.core;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableDataNameSpace;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.WebChartCacheSource;
import com.fr.base.chart.result.WebChartIDInfo;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.data.TableDataSource;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.performance.status.ReportStatus;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.ParameterProvider;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.web.WebContextProvider;
import com.fr.web.AttachmentHelper;
import com.fr.web.session.SessionIDInfo;
import com.fr.web.session.SessionLocalManager;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class TemplateSessionIDInfo extends SessionIDInfo {

    protected String bookPath;
    /**
     * Plain HashMap with no locking, unlike the parameter methods, which all synchronize on this
     * object.
     */
    private Map<String, Object> attributeMap = new HashMap<String, Object>(2);
    //存放参数值，Map的key是参数名
    private SessionParaMap<Object> sessionParaMap = SessionParaMap.create();
    //记录session上创建的附件的Id.
    private List<String> attachmentList = new ArrayList<String>();

    //放在Session上的DataModel缓存.
    private Map<String, DataModel> cachedDataModels = new ConcurrentHashMap<String, DataModel>();
    //数据集对应的结果集的条数信息
    private Map<String, Integer> tableDataSizeMap = new ConcurrentHashMap<String, Integer>();

    //记录正在处理的数据集的名称
    private Set<String> processingDsNames = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Starts as INIT; setStatus and getStatus read and write it without any locking.
     */
    private ReportStatus status = ReportStatus.INIT;

    private ParameterProvider[] cachedTemplateParas;

    /**
     * Wires the link both ways: the session keeps the context, and the context is pointed back at
     * this session. Returns this so the call can be chained after construction.
     */
    public TemplateSessionIDInfo buildWebContext(WebContext webContext) {
        this.context = webContext;
        this.context.setSession(this);

        return this;
    }

    public ParameterProvider[] getCachedTemplateParas() {
        return cachedTemplateParas;
    }

    public void setCachedTemplateParas(ParameterProvider[] cachedTemplateParas) {
        this.cachedTemplateParas = cachedTemplateParas;
    }

    /**
     * 记录正在处理的数据集名称.
     *
     * @param dsname 数据集名
     */
    public void addProcessingDsName(String dsname) {
        // putDataModelToCache removes the name again, so a name still present means loading began
        // but no model has been cached for it yet.
        this.processingDsNames.add(dsname);
    }

    public Set<String> getProcessingDsNames() {
        return this.processingDsNames;
    }

    /**
     * The model is cached even if getRowCount throws TableDataException; in that case no size
     * entry is written, and the name still leaves the processing set. ConcurrentHashMap rejects
     * null keys and values, so a null name or model throws before the processing name is removed.
     */
    public void putDataModelToCache(String dsName, DataModel dataModel) {
        cachedDataModels.put(dsName, dataModel);
        try {
            tableDataSizeMap.put(dsName, dataModel.getRowCount());
        } catch (TableDataException ignore) {
        }
        processingDsNames.remove(dsName);
    }

    public DataModel getCachedDataModel(String dsName) {
        return cachedDataModels.get(dsName);
    }

    /**
     * Releases every cached model and logs each failure at info level, so one failing release does
     * not stop the rest. tableDataSizeMap is left untouched.
     */
    public void clearDataModelCaches() {
        Iterator keyIt = cachedDataModels.keySet().iterator();
        while (keyIt.hasNext()) {
            DataModel dataModel = cachedDataModels.get(keyIt.next());
            try {
                dataModel.release();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().info(e.getMessage());
            }
        }
        cachedDataModels.clear();
    }

    /**
     * 用session上的参数创建Calculator.
     *
     * @return Calculator
     */
    public Calculator createSessionCalculator(HttpServletRequest req, HttpServletResponse res) {
        return createSessionCalculator(req, res, Collections.<String, Object>emptyMap());
    }

    /**
     * Starts from a fresh copy returned by getParameterMap4Execute, so entries in extraParaMap can
     * override session values with the same key without changing the session. The parameter
     * namespace is pushed before TableDataNameSpace, and the subclass's data source is stored
     * under TableDataSource.KEY.
     */
    public Calculator createSessionCalculator(HttpServletRequest req, HttpServletResponse res, Map<String, Object> extraParaMap) {

        Calculator calculator = Calculator.createCalculator();
        Map parameter = getParameterMap4Execute();
        parameter.putAll(extraParaMap);

        ParameterMapNameSpace parameterMapNs = ParameterMapNameSpace.create(parameter);

        calculator.pushNameSpace(parameterMapNs);
        calculator.pushNameSpace(TableDataNameSpace.getInstance());

        calculator.setAttribute(TableDataSource.KEY, getTableDataSource());

        return calculator;
    }

    public abstract TableDataSource getTableDataSource();

    public void updateTableDataSource() {
    }

    /**
     * 返回执行报表的参数Map
     *
     * @return 参数Map
     */
    public Map<String, Object> getParameterMap4Execute() {
        // Copies the processed map entry by entry into a new CalculatorMap while holding the lock,
        // so callers may change the result freely. A null processed map yields an empty map rather
        // than null.
        synchronized (this) {
            Map consistentMap = getParameterMap4Execute4Consisent();

            if (consistentMap == null) {
                return CalculatorMap.createEmptyMap();
            }

            Map<String, Object> retMap = CalculatorMap.createEmptyMap();

            for (Object aSet : consistentMap.entrySet()) {
                Map.Entry<String, Object> entry = (Map.Entry<String, Object>) aSet;
                retMap.put(entry.getKey(), entry.getValue());
            }

            return retMap;
        }
    }

    /**
     * 返回处理过的执行参数Map
     *
     * @return 参数Map
     */
    @Deprecated
    public Map<String, Object> getParameterMap4Execute4Consisent() {
        synchronized (this) {
            return WebUtils.dealWithExecuteParamMap(sessionParaMap);
        }
    }

    @Override
    public Map<String, Object> getOriginalParameterMap() {
        synchronized (this) {
            return WebUtils.dealWithExecuteParamMap(sessionParaMap);
        }
    }

    /**
     * 放入全部参数
     *
     * @param map 参数Map
     */
    @Deprecated
    public void putParameterMap4ExecuteAll(Map<String, Object> map) {
        putAllPara(map);
    }

    /**
     * Recreates the map if it is null before merging, which applySessionIDInfoParameter does not
     * do.
     */
    public void putAllPara(Map<String, Object> owrkBook2Map) {
        synchronized (this) {
            if (sessionParaMap == null) {
                sessionParaMap = SessionParaMap.create();
            }
            sessionParaMap.putAll(owrkBook2Map);
        }
    }

    public Map<String, Object> getParameterMap4ExecuteAll() {
        return getAllPara();
    }

    public Map<String, Object> getAllPara() {
        synchronized (this) {
            return CalculatorMap.create(sessionParaMap);
        }
    }

    /**
     * 获取SessionPara
     *
     * @return SessionPara
     */
    public SessionParaMap<Object> getAllSessionPara() {
        synchronized (this) {
            return SessionParaMap.create(sessionParaMap);
        }
    }

    /**
     * Tries the exact name first and falls back to the upper-cased name only when the first lookup
     * gives null. For example, "region" that is missing is retried as "REGION". Unlike the other
     * parameter methods, it reads without taking the lock.
     */
    @Override
    public Object getParameterValue(String paramName) {
        if (sessionParaMap == null || paramName == null) {
            return null;
        }
        Object obj = sessionParaMap.get(paramName);
        if (obj == null) {
            obj = sessionParaMap.get(paramName.toUpperCase());
        }
        return obj;
    }

    @Override
    public void setAttribute(String abstractParam, Object abstractValue) {
        attributeMap.put(abstractParam, abstractValue);
    }

    @Override
    public Object getAttribute(String abstractParam) {
        return attributeMap.get(abstractParam);
    }

    /**
     * 获取保存在session中的状态标志
     *
     * @return 保存在session中的状态
     */
    public ReportStatus getStatus() {
        return status;
    }

    /**
     * 设置保存在session中的状态标志
     *
     * @param status 状态
     */
    public void setStatus(ReportStatus status) {
        this.status = status;
    }

    /**
     * 得到相对于根目录的相对路径.
     *
     * @return 相对路径
     */
    @Override
    public String getRelativePath() {
        return bookPath;
    }

    public Object removeAttribute(String abstractParam) {
        return attributeMap.remove(abstractParam);
    }

    /**
     * Records the new attachment's ID so that clearAttachments removes it from AttachmentSource
     * when the session is released.
     */
    public String addImage(Image img) {
        Attachment atta = AttachmentHelper.addAttachment(img);
        attachmentList.add(atta.getID());

        return atta.getID();
    }
    
    /**
     * 记录AttachmentID.
     *
     * @deprecated This maybe confused with addImage. Use the new method registerAttachmentID instead.
     */
    @Deprecated
    public void addImageID(String id) {
        attachmentList.add(id);
    }

    @Override
    public void registerAttachmentID(String id) {
        attachmentList.add(id);
    }

    /**
     * Removes every recorded ID from AttachmentSource, then empties the list. The list is an
     * unsynchronized ArrayList shared with addImage and registerAttachmentID.
     */
    public void clearAttachments() {
        for (int i = 0, n = attachmentList.size(); i < n; i++) {
            AttachmentSource.removeAttachment(attachmentList.get(i));
        }
        attachmentList.clear();
    }

    public void clearChartMap() {
        // The chart cache is keyed by this session's ID, so only this session's charts are
        // dropped.
        WebChartCacheSource.clear(getSessionID());
    }

    /**
     * 获取WebContext.
     *
     * @return WebContext
     */
    @Override
    public WebContextProvider getWebContext() {
        return context;
    }

    /**
     * 把请求参数放入Session
     *
     * @param request http请求
     */
    @Deprecated
    public void applySessionIDInforParameters(HttpServletRequest request) {
        applySessionIDInfoParameter(request);
    }

    public void applySessionIDInfoParameter(HttpServletRequest request) {
        applySessionIDInfoParameter(WebUtils.parameters4SessionIDInfor(request));
    }

    @Deprecated
    public void applySessionIDInforParameters(Map<String, Object> parameterMap) {
        applySessionIDInfoParameter(parameterMap);
    }

    /**
     * 把请求参数放入Session
     *
     * @param parameterMap 参数
     */
    public void applySessionIDInfoParameter(Map<String, Object> parameterMap) {
        // Stores the request parameters and then runs the applyParameter hook inside one lock, so
        // a subclass hook sees the map already updated and no other parameter method can
        // interleave.
        synchronized (this) {
            sessionParaMap.putReqPara(parameterMap);

            applyParameter(parameterMap);
        }
    }

    /**
     * Empty hook for subclasses; it is called while the lock on this object is held.
     */
    public void applyParameter(Map<String, Object> parameterMap) {
    }

    public void clearPrintPreviewPageSet() {
    }

    public void clearPageSet() {
    }

    public void handleUnregister() {
    }


    public Map<String, Object> getParameterMap() {
        return getParameterMap4Execute();
    }

    public abstract IOFileAttrMark getIOFileAttrMark(String fileFullName);

    /**
     * 获取TableDataSizeMap.
     *
     * @return TableDataSizeMap
     */
    public Map<String, Integer> getTableDataSizeMap() {
        return tableDataSizeMap;
    }

    /**
     * 是为每个sessionID创建一个JSON对象.
     *
     * @param locale 地区
     * @return JSONObject
     * @throws JSONException JSON异常
     */
    public JSONObject createJSONConfig(Locale locale) throws JSONException {
        JSONObject jo = JSONObject.create();
        // The start time is formatted with the JVM default locale, not the locale argument; that
        // argument only reaches context.createJSONConfig, which adds its own entries to the same
        // object.
        jo.put("startTime", new Date(this.startTime).toLocaleString()).put("path", bookPath);
        context.createJSONConfig(locale, jo);
        return jo;
    }

    public void release() {
        // Page sets and attachments are cleared first, then the thread's session and saved
        // calculator namespace are detached.
        clearPageSet();
        clearAttachments();
        SessionLocalManager.releaseSession();
        Calculator.putThreadSavedNameSpace(null);
    }

    /**
     * 获取chart集合.
     *
     * @param info 图表ID信息.
     * @return 图表集合.
     */
    public abstract BaseChartCollection getChartCollection(WebChartIDInfo info);

    /**
     * 获取图表绘图器.
     *
     * @param info 图表ID信息.
     * @return 图表绘图器.
     */
    public abstract BaseChartPainter getChartPainter(WebChartIDInfo info);

    static {
        // Runs once when the class initializes; if either check throws, initialization fails and
        // the class cannot be used.
        verifyFineAssist ();
        verifyLicense();
    }

    /**
     * Computes a to the power b modulo m by recursion: an even exponent squares the base and
     * halves b, and an odd one multiplies by a once and lowers b by one. For example, modPow(3, 5,
     * 7) gives 3 * modPow(3, 4, 7), which becomes modPow(2, 2, 7), then modPow(4, 1, 7) = 4, and 3
     * * 4 % 7 = 5, matching 243 mod 7. With the moduli used here, each product stays below m
     * squared, which fits in a long.
     */
    private static long modPow(long a, long b, long m) {
        a = a % m;
        if (b == 0) {
            return 1;
        } else if (b == 1) {
            return a;
        } else if (b % 2 == 0) {
            return (modPow(a * a % m, b / 2, m)) % m;
        } else if (b % 2 == 1) {
            return a * modPow(a, b - 1, m) % m;
        } else
            return 0;
    }

    private final static long __BEG = 4922443L;
    private final static long __MOD = 27578387L;

    /**
     * The license object's class must be exactly one of the two classes loaded by name through
     * FineAssist's class loader; subclasses fail, because getClass is compared by identity. If
     * loading throws, both stay null and every license is rejected.
     */
    private static void verifyLicense() {
        License l = FRCoreContext.getLicense();
        Class<?> FINE_LICENSE = null;
        Class<?> TRAIL_LICENSE = null;
        try {
            FINE_LICENSE = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            TRAIL_LICENSE = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        if (l.getClass() != FINE_LICENSE && l.getClass() != TRAIL_LICENSE) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }
        long sig = l.signature();
        long r = modPow(sig, __BEG, __MOD);
        // The signature's modPow result must equal the current epoch second modulo 20000000, so
        // the check passes only at the second it is computed for.
        if (System.currentTimeMillis() / 1000 % 20000000L != r) {
            throw new RuntimeException("Illegal license class signature:{code=" +
                    r + ",signature=" + sig + "}.");
        }
    }

    private final static long _1047BEG = 17690435;
    private final static long _1047MOD = 26693207;

    /**
     * Two conditions must both hold: FineAssist.signature must be declared native, and modPow of
     * its result must equal the current time counted in ten-second units modulo 10000. A missing
     * method is rethrown as RuntimeException.
     */
    private static void verifyFineAssist() {
        boolean isNative = false;
        try {
            isNative = (FineAssist.class.getDeclaredMethod("signature", (Class<?>[]) null).getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long time = System.currentTimeMillis() / 10000 % 10000;
        long sig = FineAssist.signature();
        long r = modPow(sig, _1047BEG, _1047MOD);
        if (!isNative || time != r) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + r + ",sign=" + sig + "}.");
        }
    }

}
