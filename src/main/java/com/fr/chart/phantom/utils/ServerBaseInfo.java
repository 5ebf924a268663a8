package com.fr.chart.phantom.utils;

import com.fr.chart.phantom.server.LogLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the PhantomJS server pool: host and ports, the executable ("inner server",
 * "default" or a path), the folder of PhantomJS under the work directory, the start script, the
 * request timeout, CSS and scripts to inject.
 */
public class ServerBaseInfo {

    private String ip = "127.0.0.1";
    /**
     * The getter hands out this list itself, so changes made through it change these settings.
     */
    private List<Integer> portList = new ArrayList<Integer>();
    private String exe = "default";
    private String phantomPath = "assets/phantomjs";
    private LogLevel logLevel = LogLevel.INFO;
    private String defaultScript = "server.js";
    private int serverTimeout = 30000;
    private String allCss = "";
    /**
     * Copied into the lib folder after scriptList, so on a shared file name these scripts win.
     */
    private List<String> injectJS = new ArrayList<String>();
    private List<String> scriptList = new ArrayList<String>();
    /**
     * Left empty, no format.js is written into the lib folder.
     */
    private String formatScript = "";

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public List<Integer> getPortList() {
        return portList;
    }

    public void setPortList(List<Integer> portList) {
        this.portList = portList;
    }

    public String getExe() {
        return exe;
    }

    public void setExe(String exe) {
        this.exe = exe;
    }

    public String getPhantomPath() {
        return phantomPath;
    }

    public void setPhantomPath(String phantomPath) {
        this.phantomPath = phantomPath;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public String getDefaultScript() {
        return defaultScript;
    }

    public void setDefaultScript(String defaultScript) {
        this.defaultScript = defaultScript;
    }

    public int getServerTimeout() {
        return serverTimeout;
    }

    public void setServerTimeout(int serverTimeout) {
        this.serverTimeout = serverTimeout;
    }

    public String getAllCss() {
        return allCss;
    }

    public void setAllCss(String allCss) {
        this.allCss = allCss;
    }

    public List<String> getInjectJS() {
        return injectJS;
    }

    public void setInjectJS(List<String> injectJS) {
        this.injectJS = injectJS;
    }

    /**
     * @return the names of the scripts the server needs in its lib folder
     */
    public List<String> getScriptList() {
        return scriptList;
    }

    public void setScriptList(List<String> scriptList) {
        this.scriptList = scriptList;
    }

    /**
     * @return the script text of the number / date formatters written into the lib folder
     */
    public String getFormatScript() {
        return formatScript;
    }

    public void setFormatScript(String formatScript) {
        this.formatScript = formatScript;
    }
}
