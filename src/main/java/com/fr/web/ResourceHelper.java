/*
 * Serves embedded scripts and stylesheets by joining registered resource files into one text and
 * caching it in static maps. dealWithEmbResource picks a builder from the requested name. Each
 * builder checks the cache first, then builds and stores the text under the class-wide lock. A
 * listener registered at class load clears the script caches and renews the JS or CSS version
 * stamp, so changed files are rebuilt on the next request. Class loading first runs the assist and
 * license checks, and a failure there throws out of the static initializer.
 */
package com.fr.web;

import com.fr.base.ServerConfig;
import com.fr.base.TemplateUtils;
import com.fr.data.NetworkHelper;
import com.fr.form.ui.WidgetInfoConfig;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.Aggregate;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.Transmitter;
import com.fr.stable.bridge.container.ResourceRegister;
import com.fr.stable.bridge.container.ResourceType;
import com.fr.stable.bridge.event.StableCustomerRegister;
import com.fr.stable.bridge.event.StableFactoryCustomer;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceHelper {

    /**
     * Cached text of the bundled library files, read only by initDefaultJs; null means it is
     * rebuilt on next use, which clearAllJsCache forces.
     */
    private static String UN_NECESSARY_JS = null;
    /**
     * Cached text of the files registered for the default script; clearDefaultJsCache resets it to
     * null.
     */
    private static String NO_REPLACE_JS = null;
    /**
     * Stamps start at class-load time and are replaced with the current millis when the listener
     * sees an update of their type. They are volatile so readers on other threads see a new stamp
     * without locking.
     */
    private static volatile long jsVersion = System.currentTimeMillis();
    private static volatile long cssVersion = jsVersion;

    /**
     * Per-locale cache of rendered i18n scripts, filled lazily by fetchI18NJs.
     */
    private static Map<Locale, String> LOCALE_MAP = new ConcurrentHashMap<Locale, String>();
    /**
     * One map for every assembled script and stylesheet: named bundles are keyed by name alone,
     * the default script by name, locale and rendered header.
     */
    private static final Map<FileCacheKey, String> DEFAULT_CACHE_MAP = new ConcurrentHashMap<FileCacheKey, String>();
    /**
     * An update of either type clears every script cache first; DEFAULT_CACHE_MAP is among them,
     * so cached stylesheets are dropped as well.
     */
    private static final StableFactoryCustomer STABLE_FACTORY_CUSTOMER = new StableFactoryCustomer() {
        @Override
        public void resourceUpdated(ResourceType type) {
            clearAllJsCache();
            if(ResourceType.StyleTypeFile.equals(type)){
                cssVersion = System.currentTimeMillis();
            }else if (ResourceType.JavaScriptFile.equals(type)){
                jsVersion = System.currentTimeMillis();
            }
        }
    };

    static{
        // Both checks run before any registration, so if either throws, the class never
        // initializes and nothing is registered.
        verifyFineAssist();
        checkLicense();
        // The listener hears only style-file and script-file updates.
        StableCustomerRegister.getInstance().add(STABLE_FACTORY_CUSTOMER, new ResourceType[]{ResourceType.StyleTypeFile, ResourceType.JavaScriptFile});
        // Registers two third-party bundles under names that requests can fetch through the
        // aggregate branch or the name-keyed cache.
        StableFactory.registerJavaScriptFiles(ResourceHelper.class, new ResourceRegister("fr.third.js") {
            @Override
            public String[] filePaths() {
                return new String[]{
                    "/com/fr/web/underscore.js",
                    "/com/fr/web/jquery.js"
                };
            }
        });
        StableFactory.registerJavaScriptFiles(ResourceHelper.class, new ResourceRegister("jq.plugin.js"){
            @Override
            public String[] filePaths() {
                return new String[]{
                        "/com/fr/web/jquery-migrate.js",
                        "/com/fr/web/core/js/third/jquery.hotkeys.js",
                        "/com/fr/web/core/js/third/jquery.draggable.js",
                        "/com/fr/web/core/js/third/jquery.droppable.js",
                        "/com/fr/web/core/js/third/jquery.resizable.js",
                        "/com/fr/web/core/js/third/jquery.sortable.js",
                        "/com/fr/web/core/js/third/jquery.form.min.js"
                };
            }
        });

    }

    /**
     * Clears the library text, all shared cache entries and every locale's i18n script; nothing is
     * rebuilt until a later request misses.
     */
    public static void clearAllJsCache() {
        UN_NECESSARY_JS = null;
        clearDefaultJsCache();
        clearLocaleJsCache();
    }

    public static long getJsVersion() {
        return jsVersion;
    }

    public static long getCssVersion() {
        return cssVersion;
    }


    public static void clearLocaleJsCache() {
        LOCALE_MAP.clear();
    }

    /**
     * Stylesheets share this map, so they are cleared here too.
     */
    public static void clearDefaultJsCache() {
        DEFAULT_CACHE_MAP.clear();
        NO_REPLACE_JS = null;
    }

    /**
     * Double-checked locking: the unlocked read serves hits. The second read inside the lock stops
     * two threads that both missed from rendering the same locale twice.
     */
    public static String fetchI18NJs(Locale locale) throws Exception {
        String everLocaleJs = LOCALE_MAP.get(locale);
        if (everLocaleJs == null) {
            synchronized (ResourceHelper.class) {
                everLocaleJs = LOCALE_MAP.get(locale);
                if (everLocaleJs == null) {
                    everLocaleJs = createI18NJs(locale);
                    LOCALE_MAP.put(locale, everLocaleJs);
                }
            }
        }
        return everLocaleJs;
    }

    /**
     * Dispatches on the "resource" parameter. When __pre__ is true, the name is treated as a
     * registered script aggregate and bypasses every cache. Otherwise special names are tried
     * first, then any name ending in .js or .css. A name matching none of these gets a response
     * with no body.
     */
    public static void dealWithEmbResource(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String name = WebUtils.getHTTPRequestParameter(req, "resource");
        boolean pre = WebUtils.getHTTPRequestBoolParameter(req, "__pre__");
        // The writer is obtained before branching because the CSS branches write to it; writeJS
        // obtains its own writer and closes it.
        final PrintWriter writer = WebUtils.createPrintWriter(res);
        WebUtils.setResourceContentType(name, res);
        if (pre) {
            Aggregate aggregate = StableFactory.getJavaScriptAggregate(name);
            // With a transmitter, the aggregate's files are handed to it together with the request
            // and response; without one, the files are simply joined.
            Transmitter transmitter = aggregate.getTransmitter();
            String fin;
            if (transmitter != null) {
                fin = transmitter.transmit(req, res, aggregate.getFiles());
            } else {
                fin = contactArrayString(aggregate.getFiles());
            }
            writeJS(res, fin);
        } else if (ComparatorUtils.equals("finereport.js", name)) {
            writeJS(res, createDefaultJs(WebUtils.getLocale(req)));
        } else if (ComparatorUtils.equals("toolbar.css", name)) {
            String css = createToolbarCss(req);
            // The icon manager may return null, and an empty stylesheet is written instead.
            if (css == null){
                css = "";
            }
            writeCss(writer, css);
        } else if (ComparatorUtils.equals("i18n.js", name)) {
            writeJS(res, fetchI18NJs(WebUtils.getLocale(req)));
        } else if (ComparatorUtils.equals("finereport.chart.js", name)) {
            // Browsers that need the canvas path get the "chart_ie" bundle in place of the chart
            // bundle; each is cached under its own name.
            if(Browser.resolve(req).shouldLoadCanvas()){
                writeJS(res, createJavaScriptWithCache("chart_ie"));
            } else {
                writeJS(res, createJavaScriptWithCache("finereport.chart.js"));
            }
        } else if (name.toLowerCase().endsWith(".js")) {
            writeJS(res, createJavaScriptWithCache(name));
        } else if (name.toLowerCase().endsWith(".css")) {
            writeCss(writer, createStyleWithCache(name));
        }
        writer.flush();
        writer.close();
    }

    /**
     * Rebuilds a named script bundle unconditionally and overwrites its cache entry; the cached
     * path calls it only on a miss. For "fr.base.js", a header defining the FR globals is rendered
     * against a fresh Calculator and prepended. That header stays frozen in the cache until it is
     * cleared.
     */
    public static String forceInitJSCache(String name) throws Exception {
        FileCacheKey key = new FileCacheKey(name);
        String value = contactArrayString(StableFactory.getJavaScriptFiles(name));
        if (ComparatorUtils.equals(name, "fr.base.js")) {
            String define = TemplateUtils.render("if (window.FR == null) {window.FR = {};}" +
                    "FR.servletURL = '${servletURL}';" +
                    "FR.serverURL = '${serverURL}';" +
                    "FR.server = '${serverURL}${contextPath}';" +
                    "FR.fineServletURL = '${fineServletURL}';" +
                    "FR.fineContextPath = '${fineContextPath}';" +
                    "FR.PROJECTNAME = '${lic_PROJECTNAME}';" +
                    "FR.shouldSendHeartBeat = ${session_heart_beat};", Calculator.createCalculator());
            value = define + value;
        }
        DEFAULT_CACHE_MAP.put(key, value);
        return value;
    }

    /**
     * Style counterpart without a header; the entry lands in the same map as scripts.
     */
    public static String forceInitStyleCache(String name) {
        FileCacheKey key = new FileCacheKey(name);
        String value = contactArrayString(StableFactory.getStyleFiles(name));
        DEFAULT_CACHE_MAP.put(key, value);
        return value;
    }

    /**
     * Uses the same class lock as the other builders, so all cache builds run one at a time.
     */
    private static String createJavaScriptWithCache(String name) throws Exception {
        FileCacheKey key = new FileCacheKey(name);
        String value = DEFAULT_CACHE_MAP.get(key);
        if (value == null) {
            synchronized (ResourceHelper.class) {
                value = DEFAULT_CACHE_MAP.get(key);
                if (value == null) {
                    value = forceInitJSCache(name);
                }
            }
        }
        return value;
    }

    private static String createStyleWithCache(String name) {
        FileCacheKey key = new FileCacheKey(name);
        String value = DEFAULT_CACHE_MAP.get(key);
        if (value == null) {
            synchronized (ResourceHelper.class) {
                value = DEFAULT_CACHE_MAP.get(key);
                if (value == null) {
                    value = forceInitStyleCache(name);
                }
            }
        }
        return value;
    }

    /**
     * The content type and its charset are set before the writer is obtained, since the servlet
     * API applies the charset only to writers obtained afterwards. The writer is closed here, so
     * nothing more can be written to this response.
     */
    public static void writeJS(HttpServletResponse res, String js) throws IOException {
        String charset = ServerConfig.getInstance().getServerCharset();
        res.setContentType("text/javascript;charset=" + charset);
        PrintWriter output = WebUtils.createPrintWriter(res);
        output.write(js);
        output.flush();
        output.close();
    }

    /**
     * Sets the same header as writeJS but leaves writing and closing to the caller.
     */
    public static PrintWriter createJSWriter(HttpServletResponse res) throws IOException{
        String charset = ServerConfig.getInstance().getServerCharset();
        res.setContentType("text/javascript;charset=" + charset);
        return WebUtils.createPrintWriter(res);
    }

    /**
     * The cached stylesheet text stays unrendered; the template pass runs again on every request
     * as the text is written.
     */
    private static void writeCss(PrintWriter writer, String css) throws IOException {
        TemplateUtils.dealWithTemplate(new StringReader(css), writer);
    }

    private static String createI18NJs(Locale locale) {
        return ensureI18n(locale).toString();
    }

    /**
     * Puts every key-value pair for the locale into a JSON object and renders the i18n template
     * with it as "i18n_props". On IOException the error is logged and the empty buffer is
     * returned, and that empty text is then cached for the locale.
     */
    private static StringBuffer ensureI18n(Locale locale) {
        StringBuffer p4perties = new StringBuffer();
        JSONObject jo = JSONObject.create();
        mixLocaleData(locale, jo);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("i18n_props", jo);
        try {
            p4perties = new StringBuffer().append(TemplateUtils.renderTemplate("/com/fr/web/core/js/i18n4properties.js", data));

        } catch (IOException pe) {
            FineLoggerFactory.getLogger().error(pe.getMessage(), pe);
        }
        return p4perties;
    }

    private static void mixLocaleData(Locale locale, JSONObject jo) {
        // Copies the client provider's full key-value map for the locale.
        Set<Map.Entry<String, String>> kvs = InterProviderFactory.getClientProvider().getEntireKV(locale).entrySet();
        for (Map.Entry<String, String> kv : kvs) {
            jo.put(kv.getKey(), kv.getValue());
        }
    }

    /**
     * The header is rendered on every call and is part of the key. If a rendered value changes,
     * for example the servlet URL, the lookup misses and a new entry is built rather than a stale
     * header being served. Only a miss takes the lock.
     */
    public static String createDefaultJs(Locale locale) throws Exception {
        String defaultDefine = TemplateUtils.render("if (window.FR == null) {window.FR = {};}" +
            "FR.servletURL = '${servletURL}';" +
            "FR.serverURL = '${serverURL}';" +
            "FR.server = '${serverURL}${contextPath}';" +
            "FR.fineServletURL = '${fineServletURL}';" +
            "FR.fineContextPath = '${fineContextPath}';" +
            "FR.PROJECTNAME = '${lic_PROJECTNAME}';" +
            "FR.shouldSendHeartBeat = ${session_heart_beat};", Calculator.createCalculator());

        FileCacheKey key = new FileCacheKey("finereport.js", locale, defaultDefine);
        String value = DEFAULT_CACHE_MAP.get(key);
        if (value == null) {
            value = initDefaultJs(locale, key);
        }
        return value;
    }

    // Builds the combined default script: FR globals, bundled libraries, i18n data, then the registered finereport.js files.
    private static String initDefaultJs(Locale locale, FileCacheKey key) throws Exception {
        // Rechecks under the lock so that concurrent misses for one key build the text once.
        synchronized (ResourceHelper.class) {
            String result = DEFAULT_CACHE_MAP.get(key);
            if (result != null) {
                return result;
            }
            // The library and default-file fragments do not depend on locale or header, so they
            // are built once and shared by every key until cleared.
            String unNecessaryJs = UN_NECESSARY_JS;
            if (unNecessaryJs == null) {
                // Same files as the two third-party registrations, minus jquery.form.min.js.
                String[] paths = new String[]{"/com/fr/web/underscore.js", "/com/fr/web/jquery.js", "/com/fr/web/jquery-migrate.js",
                        "/com/fr/web/core/js/third/jquery.hotkeys.js",
                        "/com/fr/web/core/js/third/jquery.draggable.js",
                        "/com/fr/web/core/js/third/jquery.droppable.js",
                        "/com/fr/web/core/js/third/jquery.resizable.js",
                        "/com/fr/web/core/js/third/jquery.sortable.js"};
                // The trailing newline keeps the library text apart from the i18n script appended
                // after it.
                unNecessaryJs = new StringBuffer().append(contactArrayString(paths)).append("\n").toString();
                UN_NECESSARY_JS = unNecessaryJs;
            }

            String noReplaceJs = NO_REPLACE_JS;
            if (noReplaceJs == null) {
                noReplaceJs = contactArrayString(StableFactory.getJavaScriptFiles("finereport.js"));
                NO_REPLACE_JS = noReplaceJs;
            }

            // Rendered again inside the lock; the key passed in holds the header rendered by
            // createDefaultJs.
            String defaultDefine = TemplateUtils.render("if (window.FR == null) {window.FR = {};}" +
                "FR.servletURL = '${servletURL}';" +
                "FR.serverURL = '${serverURL}';" +
                "FR.server = '${serverURL}${contextPath}';" +
                "FR.fineServletURL = '${fineServletURL}';" +
                "FR.fineContextPath = '${fineContextPath}';" +
                "FR.PROJECTNAME = '${lic_PROJECTNAME}';" +
                "FR.shouldSendHeartBeat = ${session_heart_beat};", Calculator.createCalculator());

            // Order: globals first so window.FR exists, then the libraries, the locale's i18n
            // script, and last the registered default files.
            result = new StringBuffer()
                .append(defaultDefine)
                .append(unNecessaryJs)
                .append(createI18NJs(locale))
                .append(noReplaceJs)
                .toString();
            DEFAULT_CACHE_MAP.put(key, result);
            return result;
        }



    }


    public static String createDefaultCss() throws Exception {
        return createStyleWithCache("finereport.css");
    }

    /**
     * Uses the servletURL saved in the calculator's variables, and builds one from the request and
     * the configured servlet name only when that value is null or empty. The icon manager then
     * produces CSS for that URL and the resolved browser.
     */
    private static String createToolbarCss(HttpServletRequest req) {
        Map<String, Object> sv = Calculator.getSavedVariables();
        String servletURL = (String) sv.get("servletURL");
        if(StringUtils.isEmpty(servletURL)) {
            servletURL = NetworkHelper.createServletURL(req, ServerConfig.getInstance().getServletName());
        }
        return WidgetInfoConfig.getInstance().getIconManager().getCssFile(servletURL,
                Browser.resolve(req));
    }

    private static String contactArrayString(String[] array) {
        // Joins the files' contents with a newline between each pair.
        return IOUtils.concatFiles(array, '\n');
    }

    // Modular exponentiation: base^exposition mod mod, by repeated squaring.
    private static long modPow(long base, long exposition, long mod) {
        // Even exponents square the base and halve the exponent; odd ones peel off one factor.
        // Example: modPow(3,5,7) = 3·modPow(3,4,7) = 3·modPow(2,2,7) = 3·modPow(4,1,7) = 3·4 mod 7
        // = 5, and indeed 243 mod 7 = 5.
        long baseMod = base % mod;

        if (exposition == 0) {
            return 1;
        } else if (exposition == 1) {
            return baseMod;
        } else if (exposition % 2 == 0) {
            return modPow(baseMod * baseMod % mod, exposition / 2, mod) % mod;
        } else if (exposition % 2 == 1) {
            return baseMod * modPow(baseMod, exposition - 1, mod) % mod;
        }
        // Reached only for negative exponents, because Java's % gives -1 for negative odd values;
        // a negative even exponent is halved until it becomes odd and then lands here.
        return 0;
    }

    // Accepts only the known license classes whose signature matches the current time window.
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineClass = null;
        Class trailClass = null;
        // If a class is absent, the empty catch leaves its reference null, and only the class that
        // did load can match.
        try {
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        // Exact runtime classes are compared, so subclasses of the two accepted classes are
        // rejected.
        if (license.getClass() != fineClass && license.getClass() != trailClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();
        // Derived from the license signature with modPow and compared with the current epoch
        // seconds under a modulus; the result depends on the second at which the class loads.
        long code = modPow(signature, 4922443L, 27578387L);
        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException(
                    "Illegal license class signature:{code=" +
                            code +
                            ",signature=" + signature + "}.");
        }
    }

    // Requires FineAssist.signature to be native and its signature to match the current time window.
    private static void verifyFineAssist() {
        boolean assistLegit = true;
        try {
            // The method is looked up reflectively to read its NATIVE modifier; if it is absent,
            // the error is rethrown unchecked.
            Method signature = FineAssist.class.getDeclaredMethod("signature");
            int modifiers = signature.getModifiers();
            assistLegit = (modifiers & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Current time in ten-second units, reduced to the range 0 to 9999.
        long time = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);
        // Both the native-modifier test and the time comparison must pass; the exception reports
        // the computed code and the sign.
        if (!assistLegit || time != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" +
                    code +
                    ",sign=" + sign +
                    "}.");
        }
    }
}
