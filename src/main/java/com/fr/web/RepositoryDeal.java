/*
 * Implements the report repository for one HTTP request. It fixes the servlet URL, browser,
 * resolution and an i18n calculator that carries the locale and session information.
 * checkoutObject turns widgets, viewlets and images into request URLs, or into base64 for image
 * requests from mobile devices. An optional plugin ServletURLTransformer may replace the URL
 * prefix. The session information stored on the calculator is what
 * RepositoryHelper.getSessionIDInfor later reads back. Class loading first runs the same
 * native-signature and license checks as the servlet, and any failure there makes the class
 * unusable.
 */
package com.fr.web;

import com.fr.base.ImageProvider;
import com.fr.base.ServerConfig;
import com.fr.base.TemplateUtils;
import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.http.HttpToolbox;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.plugin.injectable.PluginModule;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.Calculator;
import com.fr.stable.CheckOut;
import com.fr.stable.CodeUtils;
import com.fr.stable.CommonCodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.ServletURLTransformer;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;
import com.fr.stable.web.SessionProvider;
import org.apache.http.NameValuePair;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.impl.FineImageResource;
import com.fr.web.impl.ImageResource;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表仓库操作辅助类
 */
public class RepositoryDeal implements Repository {
    /**
     * May be null: the constructor then falls back to a default Browser, and the locale comes from
     * WebUtils with this null value.
     */
    private HttpServletRequest req;
    protected TemplateSessionIDInfo sessionIDInfor;

    private String servletURL;
    private Browser browser;
    private Calculator i18nCalculator;
    /**
     * Overwritten by every constructor; the two-argument constructor passes 96 again.
     */
    private int resolution = 96;//默认屏幕分辨率
    /**
     * Only stored and returned here, starting at 1.
     */
    private double fontScale = 1;

    static {
        checkFineAssist();
        checkLicense();
    }

    /**
     * 构造函数.
     *
     * @param req             HTTP请求对象
     * @param sessionIDInfor  sessionID的相关信息
     */
    public RepositoryDeal(HttpServletRequest req, TemplateSessionIDInfo sessionIDInfor) {
        this(req, sessionIDInfor, 96);
    }

    /**
     * 构造函数.
     *
     * @param req             HTTP请求对象
     * @param sessionIDInfor  sessionID的相关信息
     * @param resolution      屏幕分辨率
     */
    public RepositoryDeal(HttpServletRequest req, TemplateSessionIDInfo sessionIDInfor, int resolution) {
        this.req = req;
        this.sessionIDInfor = sessionIDInfor;
        // A servletURL already saved in the calculator's variables takes priority over one built
        // from the request.
        this.servletURL = (String) Calculator.getSavedVariables().get("servletURL");

        if (servletURL == null) {
            // Built from the request plus the report servlet name from the server configuration.
            this.servletURL = NetworkHelper.createServletURL(req, ServerConfig.getInstance().getReportServletName());
        }

        this.browser = req == null ? new Browser() : Browser.resolve(req);

        this.resolution = resolution;
        // Must run after sessionIDInfor and req are assigned, because it reads both to choose the
        // locale.
        initCalculator();
    }

    private void initCalculator() {
        // The guard keeps the calculator from being rebuilt if this is called more than once.
        if (i18nCalculator == null) {
            this.i18nCalculator = Calculator.createCalculator();

            Object localeVar = null;
            // A non-blank fr_locale session parameter wins; when it is blank or there is no
            // session information, the request's locale is used.
            String localeStr = sessionIDInfor == null ? "" : (String) sessionIDInfor.getParameterValue("fr_locale");
            Locale locale = null;
            if (StringUtils.isNotBlank(localeStr)) {
                locale = GeneralUtils.createLocale(localeStr);
            } else {
                locale = WebUtils.getLocale(req);
            }


            i18nCalculator.set("__locale__", locale);
            // Stored under SessionProvider.KEY so that RepositoryHelper.getSessionIDInfor can
            // recover the session from the calculator alone.
            i18nCalculator.setAttribute(SessionProvider.KEY, sessionIDInfor);
        }

    }

    /**
     * 得到浏览器操作对象
     * @return 浏览器操作对象
     */
    @Override
    public BrowserProvider getBrowser() {
        return browser;
    }

    /**
     * 获取当前的设备
     * @return 设备提供者
     */
    @Override
    public Device getDevice() {
        return WebUtils.getDevice(req);
    }

    public double getFontScale() {
        return fontScale;
    }

    public void setFontScale(double fontScale) {
        this.fontScale = fontScale;
    }

    /**
     * 根据对象和类型生成对应的访问URL，插件提供的ServletURLTransformer可替换URL前缀
     *
     * @param callback 待生成URL的对象
     * @param type 类型
     * @return 访问URL
     */
    @Override
    public String checkoutObject(Object callback, String type) {
        String prefix = servletURL;

        // The plugin lookup happens on every call, and each branch below asks the transformer for
        // its own kind of prefix.
        ExtraClassManagerProvider pluginManager = (ExtraClassManagerProvider)PluginModule.getAgent(PluginModule.ExtraCore);
        ServletURLTransformer pluginTransformer = null;
        if (pluginManager != null) {
            pluginTransformer = (ServletURLTransformer) pluginManager.getSingle("ServletURLTransformer");
        }
        // A null object of type "image" yields the fixed blank-image resource URL.
        if (callback == null && ComparatorUtils.equals("image", type)) {
            if (pluginTransformer != null) {
                prefix = pluginTransformer.prefixForImage(servletURL, type);
            }
            return prefix + "?op=resource&resource=/com/fr/web/images/s.gif";
        } else if (callback instanceof JSONObject) {
            if (pluginTransformer != null) {
                prefix = pluginTransformer.prefixForWrite(servletURL, callback, type);
            }
            JSONObject jo = (JSONObject) callback;
            // Example: prefix "/ReportServer", type "frm" and callback {"a":1} give
            // "/ReportServer?op=widget&ftype=frm&location=" followed by the encoded JSON, then
            // "&sessionID=" and the session id. A null type leaves out the ftype part.
            return prefix + "?op=widget" + (type == null ? "" : "&ftype=" + type) + "&location=" + CodeUtils.encodeURIComponent(jo.toString())
                    + "&sessionID=" + sessionIDInfor.getSessionID();
        }
        CheckOut checkOut = CheckOut.getByValue(type);
        if (pluginTransformer != null) {
            prefix = pluginTransformer.prefixForResource(servletURL, checkOut);
        }
        switch (checkOut) {
            case CHECKOUTFORMLET:
                // Formlets and reportlets share one encoding; callback is turned to text with
                // String.valueOf, so a null callback becomes the text "null".
                return encodeViewlet(prefix, String.valueOf(callback));
            case CHECKOUTREPORTLET:
                return encodeViewlet(prefix, String.valueOf(callback));
            case CHECKOUTWIDGET:
                // The widget name is appended as is, without encoding.
                return prefix + "?op=widget&widgetname=" + callback + "&sessionID=" + sessionIDInfor.getSessionID();
            case CHECKOUTIMAGE:
                return checkOutImage(callback, prefix);
            default:
                return "";
        }
    }

    protected String encodeViewlet(String url, String viewletName) {
        if (url == null || viewletName == null) return "";

        // Parses "viewlet=" plus the name as a query, so a name containing '&' or '=' can yield
        // several pairs.
        List<NameValuePair> pairs = URLUtils.parse("viewlet=" + viewletName);
        List<String> keyList = new ArrayList<String>();
        List<String> valueList = new ArrayList<String>();

        for (NameValuePair nameValuePair : pairs) {
            String key = nameValuePair.getName();
            key = key == null ? "" : CommonCodeUtils.encodeURIComponent(CommonCodeUtils.encodeURIComponent(key));
            String val = nameValuePair.getValue();
            // Each key and value is encoded twice, so any percent sign produced by the first pass
            // is escaped again by the second; a null name or value becomes empty.
            val = val == null ? "" : CommonCodeUtils.encodeURIComponent(CommonCodeUtils.encodeURIComponent(val));
            keyList.add(key);
            valueList.add(val);
        }
        return HttpToolbox.appendQuery(url, keyList.toArray(new String[keyList.size()]), valueList.toArray(new String[valueList.size()]));
    }


    /**
     * 给图片对象分配存储资源，并且返回既有的标识它的URL
     * @param img 图片对象
     * @param servletURL 请求的servlet URL地址.
     * @return 图片对象标识URL
     */
    private String checkOutImage(Object img, String servletURL) {
        ImageResourceProvider imageResource = null;

        if (img instanceof Image) {
            imageResource = new ImageResource((Image) img, sessionIDInfor);
        }
        // Checked after Image, so an object that is both ends up as a FineImageResource.
        if (img instanceof ImageProvider) {
            imageResource = new FineImageResource((ImageProvider) img);
        }
        if (imageResource == null) {
            return "";
        }

        // Mobile devices get the image inline as base64 rather than as a URL.
        if (getDevice().isMobile()) {
            return imageResource.createBase64();
        }

        JSONObject jo = imageResource.createAttachmentJSON();
        // These two entries join the attachment's own keys and become query parameters of the
        // image URL.
        jo.put("op", "fr_attach");
        jo.put("cmd", "ah_image");

        return buildImageResourceUrl(servletURL, jo);
    }

    /**
     * Builds the URL with values left unencoded, in the order the JSON object returns its keys.
     * Example: keys op=fr_attach and cmd=ah_image give servletURL?op=fr_attach&cmd=ah_image, and
     * an empty object returns servletURL alone.
     */
    private String buildImageResourceUrl(String servletURL, JSONObject jo) {
        StringBuffer sb = new StringBuffer();
        sb.append(servletURL);
        boolean starQuestionMark = true;
        Iterator keys = jo.keys();
        while (keys.hasNext()) {
            if(starQuestionMark){
                sb.append("?");
                starQuestionMark = false;
            }else {
                sb.append("&");
            }
           String itemKey = GeneralUtils.objectToString(keys.next());
            sb.append(itemKey)
                    .append("=")
                    .append(jo.optString(itemKey));
        }

        return sb.toString();
    }

    /**
     * 获取当前的servletURL
     * @return servletURL
     */
    @Override
    public String getServletURL() {
        return servletURL;
    }

    /**
     * 获取HTTP请求对象
     * @return HttpServletRequest对象实例
     */
    @Override
    public HttpServletRequest getHttpServletRequest() {
        return req;
    }

    /**
     * 返回HTTP的请求参数.
     *
     * @param name 参数名称
     * @return 参数值
     */
    @Override
    public String getHTTPRequestParameter(String name) {
        return WebUtils.getHTTPRequestParameter(req, name);
    }


    /**
     * 用于后台I18N变量的解析
     * @param str 待解析的变量
     * @return 解析好的变量
     */
    @Override
    public String i18n(String str) {
        // Renders the text as a template with the i18n calculator, so it resolves against the
        // locale chosen in initCalculator; null passes through as null.
        return str == null ? null : TemplateUtils.renderTpl(i18nCalculator, str);
    }

    /**
     * 获取计算器对象
     * @return 计算器对象
     */
    @Override
    public CalculatorProvider getCalculator() {
        return i18nCalculator;
    }

    /**
     * 描述屏幕分辨率.
     *
     * @return 屏幕分辨率
     */
    @Override
    public int getResolution() {
        return this.resolution;
    }

    @Override
    public Map<String, Object> getReportParameterMap() {
        // Uses sessionIDInfor directly, which the constructors allow to be null.
        return sessionIDInfor.getParameterMap();
    }

    /**
     * 获取会话标识ID
     * @return 会话标识ID
     */
    @Override
    public String getSessionID() {
        return sessionIDInfor.getSessionID();
    }


    /**
     * Same recursive square-and-multiply as the servlet's; with these moduli every product stays
     * well inside long range.
     */
    private static long modPow(long a, long m, long n) {
        long mA = a % n;
        if (m == 0) return 1;
        if (m == 1) return mA;
        if (m % 2 == 0) return (modPow((mA * mA) % n, m / 2, n)) % n;
        if (m % 2 == 1) return (mA * modPow(mA, m - 1, n)) % n;
        return 0;
    }

    //校验license
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trialLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) { }

        // Unloadable classes stay null, and no object's class equals null, so the check can pass
        // only through a class that did load.
        if (license.getClass() != fineLicenseClass && license.getClass() != trialLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long s = license.signature();
        long code = modPow(s, 4922443, 27578387);
        // Passes only when the value derived from the license signature equals the current Unix
        // second modulo 20000000.
        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + s + "}.");
        }
    }

    //校验assist的signature方法是不是为native
    private static void checkFineAssist() {
        boolean isNative = true;
        try {
            int modifiers = FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers();
            if ((modifiers & Modifier.NATIVE) == 0) {
                isNative = false;
            }

        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Counts ten-second intervals since the epoch modulo 10000, not milliseconds.
        long millis = System.currentTimeMillis() / 10000 % 10000;
        long s = FineAssist.signature();
        long code = modPow(s, 17690435, 26693207);
        // Both parts must hold: signature must be declared native, and its result must map to the
        // current interval.
        if (!isNative || millis != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + s + "}.");
        }
    }
}
