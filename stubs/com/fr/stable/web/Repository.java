// Stand-in for the maker's stable library (com.fr.stable.web.Repository): written from this project's callers.
package com.fr.stable.web;

import com.fr.stable.script.CalculatorProvider;

import javax.servlet.http.HttpServletRequest;
import java.util.Map;

/** What output code needs from the request it writes for: resolution, browser, device, URLs, parameters. */
public interface Repository {

    int getResolution();

    BrowserProvider getBrowser();

    Device getDevice();

    HttpServletRequest getHttpServletRequest();

    String getHTTPRequestParameter(String name);

    Map<String, Object> getReportParameterMap();

    CalculatorProvider getCalculator();

    String getSessionID();

    String getServletURL();

    /** A URL through which the browser fetches the object (an image, a reportlet, a widget ...). */
    String checkoutObject(Object obj, String type);

    String i18n(String text);
}
