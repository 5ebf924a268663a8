// Stand-in for the maker's output utilities: gzip response wrapping and JSON (mobile) output choice.
package com.fr.util;

import com.fr.config.ServerPreferenceConfig;
import com.fr.data.NetworkHelper;
import com.fr.web.core.gzip.GZIPResponseWrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OutletUtils {

    /**
     * A gzip wrapper of the response when the server supports gzip and the browser accepts it;
     * null otherwise.
     */
    public static GZIPResponseWrapper initGzipResponseWrapper(HttpServletRequest req, HttpServletResponse res) {
        String accept = req.getHeader("Accept-Encoding");
        if (!ServerPreferenceConfig.getInstance().isSupportGzip() || accept == null
                || !accept.toLowerCase().contains("gzip")) {
            return null;
        }
        return new GZIPResponseWrapper(res);
    }

    /** Mobile devices are answered with JSON instead of an HTML page. */
    public static boolean jsonOutCheck(HttpServletRequest req) {
        return NetworkHelper.getDevice(req).isMobile();
    }
}
