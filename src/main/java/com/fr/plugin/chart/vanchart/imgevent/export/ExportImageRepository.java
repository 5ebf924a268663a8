/*
 * Repository for export rendering with no servlet request, session, browser, device, calculator or
 * parameter map: every lookup returns null, getResolution returns 0, and only the font scale holds
 * a real value.
 */
package com.fr.plugin.chart.vanchart.imgevent.export;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ExportImageRepository implements Repository {

    /**
     * Defaults to 1.0 and is only changed through setFontScale.
     */
    private double fontScale = 1.0;

    @Override
    public BrowserProvider getBrowser() {
        return null;
    }

    @Override
    public String checkoutObject(Object o, String s) {
        return null;
    }

    @Override
    public String getServletURL() {
        return null;
    }

    @Override
    public String getSessionID() {
        return null;
    }

    @Override
    public HttpServletRequest getHttpServletRequest(){
        return null;
    }

    @Override
    public String getHTTPRequestParameter(String name) {
        return null;
    }

    @Override
    public String i18n(String content){return null;}

    @Override
    public CalculatorProvider getCalculator(){return null;}

    @Override
    public int getResolution(){return 0;}

    @Override
    public Map<String, Object> getReportParameterMap(){return null;}

    @Override
    public Device getDevice(){return null;}

    public double getFontScale(){
        return this.fontScale;
    }
    public void setFontScale(double fontScale){
        this.fontScale = fontScale;
    }
}
