// Stand-in for the maker's configuration library: the server preferences (logging, gzip,
// resource server, sessions, named styles, flexible values ...), kept in memory holders.
package com.fr.config;

import com.fr.base.Style;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ColConf;
import com.fr.config.holder.impl.MapConf;
import com.fr.general.FArray;
import com.fr.general.FRLogCleanAttr;
import com.fr.general.LogConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A single in-memory instance, so its settings last only while the process runs. Mail addresses
 * are stored as the string form of each array element, and a null log configuration is replaced by
 * a new one. Style names are iterated over a copy of the keys. A flexible value is split at
 * commas, and a missing or empty value gives an empty array. Both session times start at 300000.
 */
public class ServerPreferenceConfig {

    private static final long DEFAULT_CHECK_TIME = 300000L;
    private static final ServerPreferenceConfig INSTANCE = new ServerPreferenceConfig();

    private final ColConf<Collection<String>> mailAddress4log = Holders.collection(new ArrayList<String>(), String.class);
    private final Conf<LogConfig> logConfig = Holders.obj(new LogConfig(), LogConfig.class);
    private final Conf<Boolean> writeShortCuts = Holders.simple(true);
    private final Conf<Boolean> supportGzip = Holders.simple(false);
    private final Conf<Boolean> licUseLock = Holders.simple(false);
    private final Conf<Boolean> useResServer = Holders.simple(false);
    private final Conf<String> resServerPath = Holders.simple("");
    private final Conf<FRLogCleanAttr> logCleanAttr = Holders.obj(null, FRLogCleanAttr.class);
    private final Conf<StyleMap> styleMap = Holders.obj(new StyleMap(), StyleMap.class);
    private final Conf<String> resultSaverClassName = Holders.simple("");
    private final Conf<String> jbosswebappname = Holders.simple("webroot");
    private final Conf<Long> sessionDeadCheckTime = Holders.simple(DEFAULT_CHECK_TIME);
    private final Conf<Long> sessionDeadTime = Holders.simple(DEFAULT_CHECK_TIME);
    private final Conf<Boolean> sendHeartBeat = Holders.simple(true);
    private final Conf<String> hyperlinkAddress = Holders.simple("");
    private final MapConf<Map<String, String>> flexibleAttr = Holders.map(new HashMap<String, String>(), String.class, String.class);
    private final Conf<String> errorTemplate = Holders.simple("");
    private final Conf<Boolean> downChromeFrameInLocal = Holders.simple(false);
    private final Conf<Boolean> includeString = Holders.simple(false);

    public static ServerPreferenceConfig getInstance() {
        return INSTANCE;
    }

    public void setMailAddress4log(FArray addresses) {
        Collection<String> list = new ArrayList<>();
        if (addresses != null) {
            for (Object o : addresses) {
                list.add(String.valueOf(o));
            }
        }
        mailAddress4log.set(list);
    }

    public LogConfig getLogConfig() {
        return logConfig.get();
    }

    public void setLogConfig(LogConfig config) {
        logConfig.set(config == null ? new LogConfig() : config);
    }

    public boolean isWriteShortCuts() {
        return writeShortCuts.get();
    }

    public void setWriteShortCuts(boolean b) {
        writeShortCuts.set(b);
    }

    public boolean isSupportGzip() {
        return supportGzip.get();
    }

    public void setSupportGzip(boolean b) {
        supportGzip.set(b);
    }

    public boolean isLicUseLock() {
        return licUseLock.get();
    }

    public void setLicUseLock(boolean b) {
        licUseLock.set(b);
    }

    public boolean isUseResServer() {
        return useResServer.get();
    }

    public void setUseResServer(boolean b) {
        useResServer.set(b);
    }

    public String getResServerPath() {
        return resServerPath.get();
    }

    public void setResServerPath(String path) {
        resServerPath.set(path);
    }

    public FRLogCleanAttr getLogCleanAttr() {
        return logCleanAttr.get();
    }

    public void setLogCleanAttr(FRLogCleanAttr attr) {
        logCleanAttr.set(attr);
    }

    public boolean hasStyle() {
        return !styleMap.get().isEmpty();
    }

    public Iterator<String> getStyleNameIterator() {
        return new ArrayList<>(styleMap.get().keySet()).iterator();
    }

    public Style getStyle(String name) {
        return styleMap.get().get(name);
    }

    public void putStyle(String name, Style style) {
        styleMap.get().put(name, style);
    }

    public void clearAllStyle() {
        styleMap.get().clear();
    }

    public String getResultSaverClassName() {
        return resultSaverClassName.get();
    }

    public String getJbossWebappName() {
        return jbosswebappname.get();
    }

    public void setJbosswebappname(String name) {
        jbosswebappname.set(name);
    }

    public long getSessionDeadCheckTime() {
        return sessionDeadCheckTime.get();
    }

    public void setSessionDeadCheckTime(long time) {
        sessionDeadCheckTime.set(time);
    }

    public long getSessionDeadTime() {
        return sessionDeadTime.get();
    }

    public void setSessionDeadTime(long time) {
        sessionDeadTime.set(time);
    }

    public boolean isSendHeartBeat() {
        return sendHeartBeat.get();
    }

    public void setSendHeartBeat(boolean b) {
        sendHeartBeat.set(b);
    }

    public String getHyperlinkAddress() {
        return hyperlinkAddress.get();
    }

    public void setHyperlinkAddress(String address) {
        hyperlinkAddress.set(address);
    }

    public String getFlexibleValue(String key) {
        return (String) flexibleAttr.get(key);
    }

    /** The flexible value split at commas; an empty array when there is none. */
    public String[] getFlexibleValues(String key) {
        String value = getFlexibleValue(key);
        return value == null || value.length() == 0 ? new String[0] : value.split(",");
    }

    public void setFlexibleValue(String key, String value) {
        flexibleAttr.put(key, value);
    }

    public String getErrorTemplate() {
        return errorTemplate.get();
    }

    public void setErrorTemplate(String template) {
        errorTemplate.set(template);
    }

    public boolean isDownChromeFrameInLocal() {
        return downChromeFrameInLocal.get();
    }

    public void setDownChromeFrameInLocal(boolean b) {
        downChromeFrameInLocal.set(b);
    }

    public boolean isIncludeString() {
        return includeString.get();
    }

    public void setIncludeString(boolean b) {
        includeString.set(b);
    }
}
