// Stand-in for the maker's request helper of the data layer: reads request parameters and
// builds URLs from a servlet request.
package com.fr.data;

import com.fr.stable.web.Device;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class NetworkHelper {

    public static final String SESSION_ID = "sessionID";
    public static final String FILE_NAME = "__filename__";

    private NetworkHelper() {
    }

    /**
     * The parameter, or the request attribute of that name when there is no such parameter.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        if (req == null || name == null) {
            return null;
        }
        String value = req.getParameter(name);
        if (value == null) {
            Object attr = req.getAttribute(name);
            value = attr == null ? null : attr.toString();
        }
        return value;
    }

    /**
     * The parameter, URL-decoded once more when decode is true (the browser encodes it twice).
     */
    public static String getHTTPRequestEncodeParameter(HttpServletRequest req, String name, boolean decode) {
        String value = getHTTPRequestParameter(req, name);
        if (value == null || !decode) {
            return value;
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    public static boolean getHTTPRequestBoolParameter(HttpServletRequest req, String name) {
        return Boolean.parseBoolean(getHTTPRequestParameter(req, name));
    }

    public static String getHTTPRequestSessionIDParameter(HttpServletRequest req) {
        return getHTTPRequestParameter(req, SESSION_ID);
    }

    public static String getHTTPRequestFileNameParameter(HttpServletRequest req) {
        return getHTTPRequestEncodeParameter(req, FILE_NAME, true);
    }

    /**
     * Tells the browser not to cache the answer.
     */
    public static void setCacheSettings(HttpServletResponse res) {
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        res.setDateHeader("Expires", 0);
    }

    /**
     * The URL of the named servlet in the request's web application, e.g. "/webroot/decision".
     */
    public static String createServletURL(HttpServletRequest req, String servletName) {
        String context = req.getContextPath() == null ? "" : req.getContextPath();
        String name = servletName == null ? "" : servletName;
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        return context + "/" + name;
    }

    /**
     * The device the request comes from: the __device__ parameter when it names one, else told by
     * the user agent (tablets are PAD, phones MOBILE, the rest PC).
     */
    public static Device getDevice(HttpServletRequest req) {
        if (req == null) {
            return Device.unknown;
        }
        String named = req.getParameter("__device__");
        if (named != null && Device.parse(named) != Device.unknown) {
            return Device.parse(named);
        }
        String ua = req.getHeader("User-Agent");
        if (ua == null) {
            return Device.unknown;
        }
        String s = ua.toLowerCase();
        if (s.contains("ipad") || s.contains("tablet")) {
            return Device.PAD;
        }
        if (s.contains("mobile") || s.contains("iphone") || s.contains("android")) {
            return Device.MOBILE;
        }
        return Device.PC;
    }
}
