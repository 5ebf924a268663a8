/*
 * Static helpers for servlet requests and responses. On the request side they read named
 * parameters as strings, ints, booleans, a locale and a page number. They also gather all
 * parameters into maps, merging the session's stored parameters with the request's own. On the
 * response side they open UTF-8 writers, print strings, JSON and rendered templates, set content
 * types by file extension, and build script and link tags for a template's imports.
 */
package com.fr.web.utils;

import com.fr.base.TemplateUtils;
import com.fr.data.NetworkHelper;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Device;
import com.fr.stable.web.SessionProvider;
import com.fr.main.FineBook;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.WebActionsDispatcher;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reading a request's parameters and writing answers to the response.
 */
public class WebUtils {

    /**
     * The encoding used by the single-argument createPrintWriter and so by every print method
     * here.
     */
    private static final String CHARSET = "UTF-8";

    private WebUtils() {
    }

    /**
     * The parameter (or request attribute) of that name; null when the request has neither.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return NetworkHelper.getHTTPRequestParameter(req, name);
    }

    /**
     * The first of the names that the request carries.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String[] names) {
        // Names are tried in array order, and the first non-null value wins, even an empty string.
        for (String name : names) {
            String value = getHTTPRequestParameter(req, name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name) {
        // A missing or unparsable parameter gives 0.
        return getHTTPRequestIntParameter(req, name, 0);
    }

    /**
     * The parameter as an int; the default when it is missing or not a number.
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name, int defaultValue) {
        String value = getHTTPRequestParameter(req, name);
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }
        try {
            // The value is parsed as a double and cast, so fractions truncate toward zero: 3.7
            // gives 3 and -2.9 gives -2. Values beyond the int range clamp to Integer.MAX_VALUE or
            // MIN_VALUE, and NaN gives 0.
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getHTTPRequestBoolParameter(HttpServletRequest req, String name) {
        String value = getHTTPRequestParameter(req, name);
        // Only true, in any case and with surrounding spaces, gives true; a missing parameter or
        // any other text gives false.
        return value != null && Boolean.parseBoolean(value.trim());
    }

    /**
     * The page number the request asks for ("pn"), 0 when it names none.
     */
    public static int receivePageNumber(HttpServletRequest req) {
        return getHTTPRequestIntParameter(req, "pn", 0);
    }

    public static String getReportTitleFromRequest(HttpServletRequest req) {
        return getHTTPRequestParameter(req, "reportTitle");
    }

    public static Locale getLocale(HttpServletRequest req) {
        // Underscores become hyphens so that forLanguageTag accepts the tag: zh_CN becomes zh-CN,
        // the Chinese (China) locale. Without the parameter, the request's locale is used, then
        // the JVM default.
        String tag = req == null ? null : getHTTPRequestParameter(req, "__locale__");
        if (StringUtils.isNotEmpty(tag)) {
            return Locale.forLanguageTag(tag.replace('_', '-'));
        }
        return req == null || req.getLocale() == null ? Locale.getDefault() : req.getLocale();
    }

    public static Device getDevice(HttpServletRequest req) {
        return NetworkHelper.getDevice(req);
    }

    /**
     * The request's parameters as a session keeps them: one value a name, several as an array.
     */
    public static Map<String, Object> parameters4SessionIDInfor(HttpServletRequest req) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (req == null) {
            return map;
        }
        // Every parameter is read from the request itself, not through getHTTPRequestParameter, so
        // request attributes are not included here.
        Enumeration<String> names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            String[] values = req.getParameterValues(name);
            if (values == null) {
                continue;
            }
            // A name with one value maps to a String and a name with several maps to a String[];
            // callers must handle both types.
            map.put(name, values.length == 1 ? values[0] : values);
        }
        return map;
    }

    /**
     * The parameters of the request's session, overridden by the request's own.
     */
    public static Map<String, Object> parameters4SessionIDInforContainMPCache(HttpServletRequest req) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The session is found through the session ID parameter of this same request; without it,
        // or once the session is gone, only the request's parameters remain.
        SessionProvider session = SessionPoolManager.getSessionIDInfor(
                getHTTPRequestParameter(req, WebActionsDispatcher.SESSION_ID), SessionProvider.class);
        if (session != null && session.getOriginalParameterMap() != null) {
            map.putAll(session.getOriginalParameterMap());
        }
        // This runs after the session's map on purpose, so a request parameter replaces the
        // session's value of the same name.
        map.putAll(parameters4SessionIDInfor(req));
        return map;
    }

    /**
     * The parameters ready for execution: entries without a name dropped, one-value arrays unwrapped.
     */
    public static Map<String, Object> dealWithExecuteParamMap(Map parameterMap) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (parameterMap == null) {
            return map;
        }
        for (Object o : parameterMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (entry.getKey() == null) {
                continue;
            }
            Object value = entry.getValue();
            // Only one-element arrays are unwrapped; longer arrays and non-array values pass
            // through as they are.
            if (value instanceof Object[] && ((Object[]) value).length == 1) {
                value = ((Object[]) value)[0];
            }
            // Keys become strings through toString; two keys with the same string collapse into
            // one entry, the one met later in iteration.
            map.put(entry.getKey().toString(), value);
        }
        return map;
    }

    /**
     * A UTF-8 writer on the response.
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        // The encoding is set before getWriter, since the servlet API ignores it once the writer
        // has been obtained.
        res.setCharacterEncoding(CHARSET);
        return res.getWriter();
    }

    /**
     * A writer on the response in that character set.
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res, String charset) throws IOException {
        res.setCharacterEncoding(charset);
        return res.getWriter();
    }

    /**
     * The writer is closed after printing, so nothing more can be written to this response
     * afterwards.
     */
    public static void printAsString(HttpServletResponse res, String value) throws Exception {
        PrintWriter writer = createPrintWriter(res);
        writer.print(value);
        writer.flush();
        writer.close();
    }

    public static void printAsJSON(HttpServletResponse res, JSONObject jo) throws Exception {
        printJSON(res, jo);
    }

    public static void printAsJSON(HttpServletResponse res, JSONArray ja) throws Exception {
        printJSON(res, ja);
    }

    private static void printJSON(HttpServletResponse res, Object json) throws Exception {
        // The content type is set before printAsString obtains the writer, so its charset takes
        // effect.
        res.setContentType("application/json;charset=UTF-8");
        printAsString(res, String.valueOf(json));
    }

    /**
     * Renders the template resource with the values of the map into the response as HTML.
     */
    public static void writeOutTemplate(String resource, HttpServletResponse res, Map map) throws IOException {
        // The writer is flushed and closed after rendering, so this ends the response body.
        res.setContentType("text/html;charset=UTF-8");
        PrintWriter writer = createPrintWriter(res);
        TemplateUtils.dealWithTemplate(resource, writer, map);
        writer.flush();
        writer.close();
    }

    public static void dealWithTemplate(String resource, HttpServletResponse res) throws Exception {
        writeOutTemplate(resource, res, new HashMap());
    }

    /**
     * The content type of a resource, by its file extension.
     */
    public static void setResourceContentType(String name, HttpServletResponse res) {
        // Matching ignores case, using the English locale so that results do not vary with the
        // server's locale; FILE.JS counts as JavaScript. A null or unknown name gets
        // application/octet-stream.
        String lower = name == null ? StringUtils.EMPTY : name.toLowerCase(Locale.ENGLISH);
        String type;
        if (lower.endsWith(".js")) {
            type = "text/javascript;charset=UTF-8";
        } else if (lower.endsWith(".css")) {
            type = "text/css;charset=UTF-8";
        } else if (lower.endsWith(".html") || lower.endsWith(".htm")) {
            type = "text/html;charset=UTF-8";
        } else if (lower.endsWith(".png")) {
            type = "image/png";
        } else if (lower.endsWith(".gif")) {
            type = "image/gif";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (lower.endsWith(".svg")) {
            type = "image/svg+xml";
        } else if (lower.endsWith(".json")) {
            type = "application/json;charset=UTF-8";
        } else {
            type = "application/octet-stream";
        }
        res.setContentType(type);
    }

    /**
     * Script tags for the JavaScript files the template imports; with render, formulas in the
     * paths (such as ${servletURL}) are worked out first.
     */
    public static String getJSLinks(Calculator calculator, FineBook book, boolean render) {
        StringBuilder links = new StringBuilder();
        for (String path : imports(book == null ? null : book.getJSImport())) {
            links.append("<script type=\"text/javascript\" src=\"")
                    .append(render ? TemplateUtils.renderTpl(calculator, path) : path).append("\"></script>\n");
        }
        return links.toString();
    }

    /**
     * Link tags for the CSS files the template imports; formulas in the paths are worked out.
     */
    public static String getCSSLinks(Calculator calculator, FineBook book) {
        StringBuilder links = new StringBuilder();
        for (String path : imports(book == null ? null : book.getCSSImport())) {
            links.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"")
                    .append(TemplateUtils.renderTpl(calculator, path)).append("\"/>\n");
        }
        return links.toString();
    }

    /**
     * Keeps the first occurrence of each non-blank path in order. For example, [a.js, " ", a.js,
     * b.js] gives [a.js, b.js]; null gives an empty list.
     */
    private static List<String> imports(String[] values) {
        List<String> paths = new ArrayList<String>();
        if (values != null) {
            for (String value : values) {
                if (StringUtils.isNotBlank(value) && !paths.contains(value)) {
                    paths.add(value);
                }
            }
        }
        return paths;
    }
}
