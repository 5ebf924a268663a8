/*
 * Serves as a deprecated singleton that reads and writes config.xml as one `ReportServerParameter`
 * element. Most getters and setters do not keep values here but pass them through to shared config
 * singletons: ServerConfig, ServerPreferenceConfig, PrintConfig, MarketConfig and ParameterConfig.
 * A few values live in local holders: the mail list, email manager, flexible map, attribute map,
 * locale table and forum attribute. readXML is called once per element and dispatches on the tag
 * name, then tries readSomeOther and readPrintAttr, and finally stores any unmatched tag in
 * attrMap. writeXML emits tags that readXML can dispatch again. A static listener drops the
 * singleton after every workspace switch, so the next getInstance builds a fresh one.
 */
package com.fr.base;

import com.fr.base.entity.LoginTypeKey;
import com.fr.config.BBSAttr;
import com.fr.config.ConfigContext;
import com.fr.config.MarketConfig;
import com.fr.config.PrintConfig;
import com.fr.config.ServerPreferenceConfig;
import com.fr.config.StyleMap;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.ColConf;
import com.fr.config.holder.impl.MapConf;
import com.fr.config.holder.impl.xml.XmlColConf;
import com.fr.data.impl.Connection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogCleanAttr;
import com.fr.general.LogConfig;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.workspace.Workspace;
import com.fr.workspace.WorkspaceEvent;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * 配置文件管理器．
 * 管理config.xml文件中的内容
 *
 * @deprecated 类职责过于繁重，请使用相对专一的配置类去实现功能
 */

@Deprecated
public class ConfigManager extends XMLFileManager {
    /**
     * Computed as 1000 ms × 60 × 5 = 300000 ms, which is five minutes. It is the default for both
     * the session check interval and the session dead time, both in the field initialisers and
     * when readSessionRelate finds an attribute missing.
     */
    private static final long DEFAULT_CHECK_TIME = 1000L * 60 * 5;//默认session check time
    private static final String CONFIG_FILE_NAME = "config.xml";
    /**
     * Holds the shared instance. It is null until the first getProviderInstance call and again
     * after each envChanged, until the next call recreates it.
     */
    private static ConfigManager configManager = null;

    /**
     * 服务器编码
     */
    private Conf<String> serverCharset = Holders.simple("");

    /**
     * 服务器log等级WARNING, SEVERE, OFF, ALL, INFO, CONFIG
     */
    private Conf<String> serverLogLevel = Holders.simple(Level.WARNING.getName());

    /**
     * 邮件通知log
     */
    private ColConf<Collection<String>> mailAddress4log = Holders.collection(new ArrayList<String>(), String.class);

    /**
     * 全局参数, key为参数名, value为参数值
     */
    private XmlColConf<Collection<Parameter>> globeParameters = XmlHolders.collection(new ArrayList<Parameter>(), Parameter.class);

    /**
     * 本地化
     */
    private Conf<EmbeddedTableData> embeddedTableData = XmlHolders.obj(new EmbeddedTableData(), EmbeddedTableData.class);

    /**
     * 样式
     */
    private Conf<StyleMap> styleMap = XmlHolders.obj(new StyleMap(), StyleMap.class);

    /**
     * 是否在写模板的时候将报表中快捷菜单中的内容写到模板中去
     */
    private Conf<Boolean> writeShortCuts = Holders.simple(true);

    /**
     * 部署服务器时候的路径, 默认ReportServer
     */
    private Conf<String> servletMapping = Holders.simple("ReportServer");

    /**
     * 增加Http GZip支持
     */
    private Conf<Boolean> supportGzip = Holders.simple(false);

    /**
     * 是否使用锁机制
     */
    private Conf<Boolean> licUseLock = Holders.simple(false);

    private Conf<Boolean> useResServer = Holders.simple(false);

    private Conf<Boolean> downChromeFrameInLocal = Holders.simple(false);

    /**
     * 是否允许导出的文件上面有字符串模板
     */
    private Conf<Boolean> includeString = Holders.simple(false);

    private Conf<String> resServerPath = Holders.simple("");

    /**
     * 服务器语言
     */
    private Conf<Integer> serverLanguage = Holders.simple(0);

    /**
     * 服务器保存结果集类名
     */
    private Conf<String> resultSaverClassName = Holders.simple("");

    /**
     * 错误页面
     */
    private Conf<String> errorTemplate = Holders.simple("");

    /**
     * 系统用户表账户参数配置
     */
    private Conf<Connection> platformConnection = Holders.obj(null, Connection.class);

    /**
     * Jboss Application Context
     */
    private Conf<String> jbosswebappname = Holders.simple("webroot");

    /**
     * Starts at DEFAULT_CHECK_TIME (300000 ms), the same default that readSessionRelate uses for a
     * missing `checkTime` attribute.
     */
    private Conf<Long> sessionDeadCheckTime = Holders.simple(DEFAULT_CHECK_TIME);

    /**
     * Also starts at DEFAULT_CHECK_TIME, which matches the fallback for a missing `deadTime`
     * attribute.
     */
    private Conf<Long> sessionDeadTime = Holders.simple(DEFAULT_CHECK_TIME);

    private Conf<Boolean> sendHeartBeat = Holders.simple(true);

    /**
     * 内置浏览器
     */
    private Conf<String> hyperlinkAddress = Holders.simple("");

    /**
     * 内置浏览器
     */
    private Conf<String> serverAddress = Holders.simple("");

    private Conf<FRLogCleanAttr> logCleanAttr = Holders.obj(null, FRLogCleanAttr.class);

    /**
     * 短信开关boolean
     */
    private Conf<Boolean> smsOpen = Holders.simple(false);

    /**
     * Maps each flexible key to a list of values. setFlexibleValue always replaces a key's list
     * with a one-element list, and writeFlexible emits one element per list entry.
     */
    private MapConf<Map<String, List>> flexibleAttr = Holders.map(new HashMap<String, List>(), String.class, List.class);

    private Conf<BBSAttr> bbsAttr = Holders.obj(new BBSAttr(), BBSAttr.class);

    //每次冲配置文件里面读取都将读取到的内容放到该Map作缓存
    private MapConf<Map<String, Serializable>> attrMap = Holders.map(new HashMap<String, Serializable>(), String.class, Serializable.class);

    /**
     * Starts with EmailManager.getInstance(). An `EmailManager` element in the XML replaces it
     * with a freshly read provider, and writeXML writes whichever provider is held at that point.
     */
    private Conf<EmailManagerProvider> emailManager = Holders.obj(EmailManager.getInstance(), EmailManagerProvider.class);

    static {
        // Registered once when the class loads. After every workspace switch, the cached instance
        // is discarded so that later getInstance calls build a new ConfigManager rather than reuse
        // one tied to the previous workspace.
        EventDispatcher.listen(WorkspaceEvent.AfterSwitch, new Listener<Workspace>() {
            @Override
            public void on(Event event, Workspace param) {
                envChanged();
            }
        });
    }

    /**
     * 单例模式
     *
     * @return 返回ConfigManager实例
     */
    public synchronized static ConfigManager getInstance() {
        // Identical to getProviderInstance; both names return the same lazily created singleton.
        return getProviderInstance();
    }

    /**
     * 获取configManager Instance.
     *
     * @return ConfigManager单例.
     */
    public synchronized static ConfigManager getProviderInstance() {
        // Both static methods are synchronized on ConfigManager.class. The inner block takes that
        // same lock again, so only one instance is created between two resets.
        if (configManager == null) {
            synchronized (ConfigManager.class) {
                if (configManager == null) {
                    configManager = new ConfigManager();
                }
            }
        }
        return configManager;
    }

    /**
     * 重置单例
     */
    private synchronized static void envChanged() {
        // Only clears the reference. Callers that already hold the old instance keep using it, and
        // the next getProviderInstance creates a new one.
        configManager = null;
    }

    /**
     * The XML is read into this instance, so values held here are kept, and values for the shared
     * config classes reach them through the setters that readXML calls.
     */
    public void readFromInputStream(InputStream ins) throws Exception {
        // Each element parsed from the stream is handed to readXML on this instance, so the values
        // end up either in this object's holders or in the delegated config singletons.
        XMLTools.readInputStreamXML(this, ins);
    }

    public String getNameSpace() {
        return "ConfigManager";
    }

    public String fileName() {
        return CONFIG_FILE_NAME;
    }

    /**
     * Whether fit paper when print as a bitmap.
     */

    public boolean isFitPaper() {
        // Reads the flash fit-paper flag from PrintConfig. readPrintAttr sets this flag from the
        // `fitPaper` attribute of `FlashPrint`, defaulting to false.
        return PrintConfig.getInstance().isFlashFitPaper();
    }

    /**
     * Set print as a bitmap whether fit the page.
     *
     * @param fitPaper Whether fit the page.
     */
    public void setFitPaper(boolean fitPaper) {
        PrintConfig.getInstance().setFlashFitPaper(fitPaper);
    }

    /**
     * 返回服务器字符编码
     *
     * @return 编码
     */
    public String getServerCharset() {
        // The charset lives in ServerConfig. writeXML writes it as the `serverCharacterEncoding`
        // attribute of `Write`, and setCharsetFromReader reads it back.
        return ServerConfig.getInstance().getServerCharset();
    }

    /**
     * 设置服务器字符编码
     *
     * @param encode 编码类型
     */
    public void setServerCharset(String encode) {
        ServerConfig.getInstance().setServerCharset(encode);
    }

    /**
     * 设置日志通知的邮件地址
     *
     * @param Addresses FArray
     */
    public void setMailAddress4log(FArray Addresses) {
        // The addresses are stored twice, in ServerPreferenceConfig and in the local
        // mailAddress4log list. writeXML reads only the local list, so the second line is what
        // makes the addresses appear in the saved XML.
        ServerPreferenceConfig.getInstance().setMailAddress4log(Addresses);
        // Copies the FArray elements into a new ArrayList, so later changes to the passed array do
        // not reach the holder.
        mailAddress4log.set(new ArrayList<String>(Addresses));
    }

    /**
     * 返回日志配置
     * @return 日志配置
     */
    public LogConfig getLogConfig() {
        // The LogConfig object comes from ServerPreferenceConfig. writeXML writes it only when it
        // is non-null, and readSomeOther reads it back under LogConfig.XML_TAG.
        return ServerPreferenceConfig.getInstance().getLogConfig();
    }

    /**
     * 设置日志配置对象
     * @param logConfig 日志配置对象
     */
    public void setLogConfig(LogConfig logConfig) {
        ServerPreferenceConfig.getInstance().setLogConfig(logConfig);
    }

    /**
     * 是否需要导出模板时存储快捷键
     *
     * @return 是否需要
     */
    public boolean isWriteShortCuts() {
        // The flag lives in ServerPreferenceConfig. writeSomeOther always emits it as
        // `writeShortCuts`, and readXML falls back to true when that attribute is absent.
        return ServerPreferenceConfig.getInstance().isWriteShortCuts();
    }

    /**
     * 设置是否存储快捷键
     *
     * @param b 是否
     */
    public void setWriteShortCuts(boolean b) {
        ServerPreferenceConfig.getInstance().setWriteShortCuts(b);
    }

    /**
     * 查询用户打印设置
     *
     * @return boolean
     */
    public boolean isPopupFlashPrintSetting() {
        // The three popup print flags live in PrintConfig. readPrintAttr sets each one from its
        // own element, defaulting to true.
        return PrintConfig.getInstance().isPopupFlashPrint();
    }


    /**
     * 查询用户applet打印设置
     *
     * @return boolean
     */
    public boolean isPopupAppletPrintSetting() {
        return PrintConfig.getInstance().isPopupAppletPrint();
    }

    /**
     * 查询用户pdf打印设置
     *
     * @return boolean
     */
    public boolean isPopupPdfPrintSetting() {
        return PrintConfig.getInstance().isPopupPdfPrint();
    }

    /**
     * 设置applet打印
     *
     * @param b boolean
     */
    public void setPopupAppletPrintSetting(boolean b) {
        PrintConfig.getInstance().setPopupAppletPrint(b);
    }

    /**
     * 设置flash设置
     *
     * @param b boolean
     */
    public void setPopupFlashPrintSetting(boolean b) {
        PrintConfig.getInstance().setPopupFlashPrint(b);
    }

    /**
     * 设置pdfprint
     *
     * @param b
     */
    public void setPopupPdfPrintSetting(boolean b) {
        PrintConfig.getInstance().setPopupPdfPrint(b);
    }

    /**
     * 设置是否支持http Gzip压缩
     *
     * @param isGzip b
     */
    public void setSupportGzip(boolean isGzip) {
        // Stored in ServerPreferenceConfig. readXML sets it from the `run` attribute of `GZip`,
        // defaulting to false.
        ServerPreferenceConfig.getInstance().setSupportGzip(isGzip);
    }

    /**
     * 是否支持http Gzip压缩
     *
     * @return boolean
     */
    public boolean isSupportGzip() {
        return ServerPreferenceConfig.getInstance().isSupportGzip();
    }

    /**
     * 设置是否使用锁服务
     *
     * @param lockTag 是否
     */
    public void setLicUseLock(boolean lockTag) {
        // Stored in ServerPreferenceConfig. The `Lic` element's `useLock` attribute sets it on
        // read and is written back by writeXML.
        ServerPreferenceConfig.getInstance().setLicUseLock(lockTag);
    }

    /**
     * 是否使用锁服务
     *
     * @return 是否
     */
    public boolean isLicUseLock() {
        return ServerPreferenceConfig.getInstance().isLicUseLock();
    }

    /**
     * 是否使用资源服务器
     *
     * @return boolean
     */
    public boolean isUseResServer() {
        return ServerPreferenceConfig.getInstance().isUseResServer();
    }

    /**
     * 设置使用资源服务器
     *
     * @param b boolean
     */
    public void setUseResServer(boolean b) {
        // readXML sets this from the `useResServer` attribute of `UseResServer`, defaulting to
        // false when that attribute is absent.
        ServerPreferenceConfig.getInstance().setUseResServer(b);
    }

    public String getResServerPath() {
        return ServerPreferenceConfig.getInstance().getResServerPath();
    }

    public void setResServerPath(String s) {
        // readXML passes the `resServerPath` attribute straight through, so a missing attribute
        // arrives here as null.
        ServerPreferenceConfig.getInstance().setResServerPath(s);
    }

    /**
     * 获取日志清理配置对象
     *
     * @return 配置对象
     */
    public FRLogCleanAttr getLogCleanAttr() {
        return ServerPreferenceConfig.getInstance().getLogCleanAttr();
    }

    public void setLogCleanAttr(FRLogCleanAttr logCleanAttr) {
        // Replaced wholesale on read: every `ServerLogCleanRate` or `FRLogCleanAttr` element
        // builds a new FRLogCleanAttr and sets it here.
        ServerPreferenceConfig.getInstance().setLogCleanAttr(logCleanAttr);
    }

    /**
     * 获得论坛用户名
     *
     * @return 用户名
     */
    public String getBbsUsername() {
        // The username is read from MarketConfig. The `bbsUsername` element read by readBBSName
        // goes to the local bbsAttr instead.
        return MarketConfig.getInstance().getBbsUsername();
    }

    /**
     * 设置论坛用户名
     *
     * @param bbsName 论坛用户名
     */
    public void setBbsUsername(String bbsName) {
        MarketConfig.getInstance().setBbsUsername(bbsName);
    }

    /**
     * 获得论坛密码
     *
     * @return 密码
     */
    public String getBbsPassword() {
        // The password is read from MarketConfig. The `bbsPassword` element read by
        // readBBSPassword is decoded into the local bbsAttr instead.
        return MarketConfig.getInstance().getBbsPassword();
    }

    /**
     * 设置论坛密码
     *
     * @param bbsPassword 论坛密码
     */
    public void setBbsPassword(String bbsPassword) {
        MarketConfig.getInstance().setBbsPassword(bbsPassword);
    }

    public boolean hasStyle() {
        // All style methods work on the style table in ServerPreferenceConfig. readStyles fills it
        // through putStyle, and writeStyles walks it by name.
        return ServerPreferenceConfig.getInstance().hasStyle();
    }

    public Iterator getStyleNameIterator() {
        return ServerPreferenceConfig.getInstance().getStyleNameIterator();
    }

    public Style getStyle(String name) {
        return ServerPreferenceConfig.getInstance().getStyle(name);
    }

    public void putStyle(String name, Style style) {
        ServerPreferenceConfig.getInstance().putStyle(name, style);
    }

    public void clearAllStyle() {
        ServerPreferenceConfig.getInstance().clearAllStyle();
    }

    /**
     * 服务器配置中返回结果集保存器的class名
     *
     * @return class名字
     */
    public String getResultSaverClassName() {
        return ServerPreferenceConfig.getInstance().getResultSaverClassName();
    }

    public EmailManagerProvider getEmailManager() {
        // Returns the locally held provider, which is not delegated. It starts as
        // EmailManager.getInstance() and is replaced when an `EmailManager` element is read.
        return emailManager.get();
    }

    public void setEmailManager(EmailManagerProvider emailManager) {
        this.emailManager.set(emailManager);
    }

    /**
     * 获取服务器的连接信息
     *
     * @return 服务器数据连接信息
     */
    public Connection getPlatformConnection() {
        // Stored in ServerConfig. writeSomeOther writes a `PlatformConnection` element only when
        // this returns non-null, and readSomeOther reads it back as a JDBCDatabaseConnection.
        return ServerConfig.getInstance().getPlatformConnection();
    }

    /**
     * 设置服务器的平台数据连接
     *
     * @param connection 数据连接
     */
    public void setPlatformConnection(Connection connection) {
        ServerConfig.getInstance().setPlatformConnection(connection);
    }

    public Object getGlobalAttribute(Object key) {
        // The key must be a Class, because the cast throws ClassCastException for any other
        // object; the result is the config instance ConfigContext holds for that class.
        return ConfigContext.getConfigInstance((Class) key);
    }

    public String getJbossWebappName() {
        return ServerPreferenceConfig.getInstance().getJbossWebappName();
    }

    private void setJbossWebappName(String name) {
        // Private because it is only set from the `JbossWebappName` element in readXML; a missing
        // `name` attribute passes null.
        ServerPreferenceConfig.getInstance().setJbosswebappname(name);
    }

    public long getSessionDeadCheckTime() {
        // Both session timings and the heartbeat flag live in ServerPreferenceConfig and travel
        // together in the `SessionInfo` element.
        return ServerPreferenceConfig.getInstance().getSessionDeadCheckTime();
    }

    public void setSessionDeadCheckTime(long sessionDeadCheckTime) {
        ServerPreferenceConfig.getInstance().setSessionDeadCheckTime(sessionDeadCheckTime);
    }

    public long getSessionDeadTime() {
        return ServerPreferenceConfig.getInstance().getSessionDeadTime();
    }

    public void setSessionDeadTime(long sessionDeadTime) {
        ServerPreferenceConfig.getInstance().setSessionDeadTime(sessionDeadTime);
    }

    public boolean isSendHeartBeat() {
        return ServerPreferenceConfig.getInstance().isSendHeartBeat();
    }

    public void setSendHeartBeat(boolean sendHeartBeat) {
        ServerPreferenceConfig.getInstance().setSendHeartBeat(sendHeartBeat);
    }

    /**
     * 获取内置浏览器的地址
     *
     * @return 地址
     */
    public String getHyperlinkAddress() {
        // Set from the `defaultLinkPath` attribute of `Hyperlink` on read and written back under
        // the same tag and attribute.
        return ServerPreferenceConfig.getInstance().getHyperlinkAddress();
    }

    /**
     * 设置内置浏览器的地址
     *
     * @param address 内置浏览器地址
     */
    public void setHyperlinkAddress(String address) {
        ServerPreferenceConfig.getInstance().setHyperlinkAddress(address);
    }

    /**
     * 该模块是否打开
     *
     * @return 是否打开
     */
    public boolean isSMSOpen() {
        // Stored in MarketConfig. It is read from and written to the `isSMSOpen` attribute of the
        // `SMS` element, which defaults to false.
        return MarketConfig.getInstance().isSMSOpen();
    }

    /**
     * 设置该模块打开
     *
     * @param smsOpen 打开关闭
     */
    public void setSMSOpen(boolean smsOpen) {
        MarketConfig.getInstance().setSMSOpen(smsOpen);
    }

    private void setXMLVersionFromReader(XMLableReader reader) {
        // The element text becomes the reader's XML version; when there is no text, the reader
        // keeps whatever version it already had.
        String xmlVersion = reader.getElementValue();
        if (xmlVersion != null) {
            reader.setXmlVersionByString(xmlVersion);
        }
    }

    private void setCharsetFromReader(XMLableReader reader) {
        // Only an element that actually carries `serverCharacterEncoding` changes the charset; a
        // `Write` element without it leaves ServerConfig untouched.
        String charset = reader.getAttrAsString("serverCharacterEncoding", null);
        if (charset != null) {
            this.setServerCharset(charset);
        }
    }

    private void setServletMapping(XMLableReader reader) {
        // Forwards a non-null `pattern` attribute to the String overload of setServletMapping.
        // getServletMapping, which writeXML uses, reads from ServerConfig.
        String servletmapping = reader.getAttrAsString("pattern", null);
        if (servletmapping != null) {
            this.setServletMapping(servletmapping);
        }
    }

    public String getFlexibleValue(String key) {
        // Both flexible getters read from ServerPreferenceConfig, not from the local flexibleAttr
        // map that writeFlexible uses.
        return ServerPreferenceConfig.getInstance().getFlexibleValue(key);
    }

    public String[] getFlexibleValues(String key) {
        return ServerPreferenceConfig.getInstance().getFlexibleValues(key);
    }

    public void setFlexibleValue(String key, String value) {
        // The value goes to ServerPreferenceConfig, and the local entry is replaced by an
        // immutable single-element list. Reading `<Flexible><a>1</a><a>2</a></Flexible>` calls
        // this twice, so the local map ends with a=[2] and only `<a>2</a>` is written back.
        ServerPreferenceConfig.getInstance().setFlexibleValue(key, value);
        flexibleAttr.put(key, Collections.singletonList(value));
    }

    /**
     * 读取配置文件
     *
     * @param reader 输入流
     */
    public void readXML(XMLableReader reader) {
        // Called once for each element the reader reaches. Non-child nodes, such as the enclosing
        // root element itself, return at the check below, so only nested tags are dispatched.
        String tag = reader.getTagName();


        if (!reader.isChildNode()) {
            return;
        }

        // The branches are tried in order and at most one runs. Some tags have aliases:
        // `Parameters` and `Global_Parameters`, `ServerLogLevel` and `SetServerLogLevel`, and
        // `ServerLogCleanRate` and `FRLogCleanAttr` each go to the same handler.
        if (ComparatorUtils.equals("XMLVersion", tag)) {
            setXMLVersionFromReader(reader);
        } else if (ComparatorUtils.equals("Write", tag)) {
            setCharsetFromReader(reader);
        } else if (ComparatorUtils.equals("GZip", tag)) {
            this.setSupportGzip(reader.getAttrAsBoolean("run", false));
        } else if (ComparatorUtils.equals("UseResServer", tag)) {
            this.setUseResServer(reader.getAttrAsBoolean("useResServer", false));
        } else if (ComparatorUtils.equals("ResServerPath", tag)) {
            this.setResServerPath(reader.getAttrAsString("resServerPath", null));
        } else if (ComparatorUtils.equals("Lic", tag)) {
            this.setLicUseLock(reader.getAttrAsBoolean("useLock", false));
        } else if (ComparatorUtils.equals("ServletMapping", tag)) {
            setServletMapping(reader);
        } else if (ComparatorUtils.equals("ChromeChart", tag)) {
            this.setDownChromeFrameInLocal(reader.getAttrAsBoolean("downLocal", false));
        } else if (ComparatorUtils.equals("Parameters", tag) || ComparatorUtils.equals("Global_Parameters", tag)) {
            // BaseXMLUtils.readParameters reads the parameter list, which setGlobal_Parameters
            // then hands to ParameterConfig.
            this.setGlobal_Parameters(BaseXMLUtils.readParameters(reader));
        } else if (ComparatorUtils.equals("ReportWebAttr", tag)) {
            readReportWebAttr(reader);
        } else if (ComparatorUtils.equals("ServerLogLevel", tag) || ComparatorUtils.equals("SetServerLogLevel", tag)) {
            this.readServerLog(reader);
        } else if (ComparatorUtils.equals("ServerLogCleanRate", tag) || ComparatorUtils.equals("FRLogCleanAttr", tag)) {
            FRLogCleanAttr logclearAttr = new FRLogCleanAttr();
            reader.readXMLObject(logclearAttr);
            this.setLogCleanAttr(logclearAttr);
        } else if (ComparatorUtils.equals("EmailManager", tag)) {
            // An empty provider from EmailConf is filled from this element and then replaces the
            // current email manager.
            EmailManagerProvider mailProvider = EmailConf.createEmptyProvider();
            reader.readXMLObject(mailProvider);
            this.setEmailManager(mailProvider);
        } else if (ComparatorUtils.equals("Styles", tag)) {
            this.readStyles(reader);
        } else if (ComparatorUtils.equals("SessionInfo", tag)) {
            readSessionRelate(reader);
        } else if (ComparatorUtils.equals("writeShortCuts", tag)) {
            this.setWriteShortCuts(reader.getAttrAsBoolean("writeShortCuts", true));
        } else if (ComparatorUtils.equals("JbossWebappName", tag)) {
            this.setJbossWebappName(reader.getAttrAsString("name", null));
        } else if (ComparatorUtils.equals("Hyperlink", tag)) {
            this.setHyperlinkAddress(reader.getAttrAsString("defaultLinkPath", null));
        } else if (ComparatorUtils.equals("SMS", tag)) {
            this.setSMSOpen(reader.getAttrAsBoolean("isSMSOpen", false));
        } else if (ComparatorUtils.equals("Flexible", tag)) {
            readFlexible(reader);
        } else if (ComparatorUtils.equals("bbsUsername", tag)) {
            readBBSName(reader);
        } else if (ComparatorUtils.equals("bbsPassword", tag)) {
            readBBSPassword(reader);
        } else if (ComparatorUtils.equals("bbs", tag)) {
            // The forum attribute read here goes into attrMap under the string form of
            // LOGIN_TYPE_BBS, which is the key getAttribute uses for that enum key.
            BBSAttr bbs = new BBSAttr();
            reader.readXMLObject(bbs);
            this.attrMap.put(LoginTypeKey.LOGIN_TYPE_BBS.toString(), bbs);
        } else if (!(readSomeOther(reader) | readPrintAttr(reader))) {
            // A tag with a `class` attribute is read as an XMLable object; any other unmatched tag
            // keeps only its text. writeAttrMap writes both kinds back under the same tag name.
            if (reader.getAttrAsString("class", null) != null) {
                attrMap.put(tag, GeneralXMLTools.readXMLable(reader));
            } else {
                // 其他标签 暂时这么处理 搞个String
                attrMap.put(tag, reader.getElementValue());
            }
        }
    }

    private void readSessionRelate(XMLableReader reader) {
        // Attributes missing from `SessionInfo` fall back to five minutes for each time and to
        // true for the heartbeat, which are the field defaults.
        this.setSessionDeadCheckTime(reader.getAttrAsLong("checkTime", DEFAULT_CHECK_TIME));
        this.setSessionDeadTime(reader.getAttrAsLong("deadTime", DEFAULT_CHECK_TIME));
        this.setSendHeartBeat(reader.getAttrAsBoolean("heartBeat", true));
    }

    private void readReportWebAttr(XMLableReader reader) {
        // A new ThreadLocal holding this manager is set on the current thread and passed to the
        // tokenizer as the target object.
        ThreadLocal t = new ThreadLocal();
        t.set(this);

        try {
            // This loads the tokenizer class by name and assigns it to the static GeneralXMLTools
            // field, so every later user of that field sees it. If loading fails, the error is
            // logged and the previously assigned tokenizer is used on the next line.
            GeneralXMLTools.Object_Tokenizer = (ObjectTokenizer) Class.forName("com.fr.xml.ReportXMLUtils$ReportObjectTokenizer").newInstance();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        GeneralXMLTools.Object_Tokenizer.tokenizerObject(reader, false, reader.getTagName(), t);
    }

    private void readFlexible(XMLableReader reader) {
        // Each child of `Flexible` contributes its tag name as the key and its text as the value,
        // both going through setFlexibleValue.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String name = reader.getTagName();
                    String value = reader.getElementValue();
                    ConfigManager.this.setFlexibleValue(name, value);
                }
            }
        });
    }

    /**
     * Returns true when the tag was one of the five handled here, which stops readXML from also
     * storing it in attrMap.
     */
    private boolean readSomeOther(XMLableReader reader) {
        String tag = reader.getTagName();

        if (ComparatorUtils.equals("ErrorHandler", tag)) {
            this.setErrorTemplate(reader.getAttrAsString("template", null));
        } else if (ComparatorUtils.equals("PlatformConnection", tag)) {
            // 读取平台配置参数
            JDBCDatabaseConnection jdbc = new JDBCDatabaseConnection();
            // The element is read into a new JDBCDatabaseConnection, so the platform connection is
            // always restored as that type.
            reader.readXMLObject(jdbc);
            this.setPlatformConnection(jdbc);
        } else if (ComparatorUtils.equals("CustomLocale", tag)) {
            EmbeddedTableData localeReader = new EmbeddedTableData();
            reader.readXMLObject(localeReader);
            // Set directly on the local holder, which writeXML then writes back inside
            // `CustomLocale`.
            this.embeddedTableData.set(localeReader);
        } else if (ComparatorUtils.equals(LogConfig.XML_TAG, tag)) {
            this.setLogConfig((LogConfig) reader.readXMLObject(new LogConfig()));
        } else if (ComparatorUtils.equals("FARRAY", tag)) {
            // Goes through setMailAddress4log, so both ServerPreferenceConfig and the local list
            // that writeXML uses receive the addresses.
            this.setMailAddress4log((FArray) reader.readXMLObject(new FArray()));
        } else {
            return false;
        }
        return true;
    }

    private boolean readPrintAttr(XMLableReader reader) {
        String tagName = reader.getTagName();
        if (ComparatorUtils.equals("FlashPrint", tagName)) {
            // A `FlashPrint` element carries two settings: its popup flag defaults to true, and
            // its fit-paper flag defaults to false.
            this.setPopupFlashPrintSetting(reader.getAttrAsBoolean("popupFlashPrintSetting", true));
            this.setFitPaper(reader.getAttrAsBoolean("fitPaper", false));
        } else if (ComparatorUtils.equals("PdfPrint", tagName)) {
            this.setPopupPdfPrintSetting(reader.getAttrAsBoolean("popupPdfPrintSetting", true));
        } else if (ComparatorUtils.equals("AppletPrint", tagName)) {
            this.setPopupAppletPrintSetting(reader.getAttrAsBoolean("popupAppletPrintSetting", true));
        } else if (ComparatorUtils.equals("PrintAttrProvider", tagName)) {
            // The whole element is read straight into the PrintConfig singleton rather than into a
            // new object.
            reader.readXMLObject(PrintConfig.getInstance());
        } else {
            return false;
        }
        return true;
    }

    private void readServerLog(XMLableReader reader) {
        String levelString = "";
        // Level.parse throws IllegalArgumentException for names it does not know, such as
        // "VERBOSE". That exception is caught and ignored here, and the parsed level is not kept;
        // writeXML writes `ServerLogLevel` as an empty tag.
        String elementValue = reader.getElementValue();
        if (elementValue != null) {
            try {
                Level.parse(elementValue);
            } catch (IllegalArgumentException i) {
                ;
            }
        }
    }

    private void readBBSName(XMLableReader reader) {
        String bbsName = reader.getElementValue();
        // Blank or missing text leaves the username already in bbsAttr unchanged.
        if (StringUtils.isNotBlank(bbsName)) {
            this.bbsAttr.get().setBbsUsername(bbsName);
        }
    }

    private void readBBSPassword(XMLableReader reader) {
        String bbsPWD = reader.getElementValue();
        if (StringUtils.isNotBlank(bbsPWD)) {
            // The stored text passes through CodeUtils.passwordDecode before it reaches bbsAttr; a
            // blank value is skipped.
            this.bbsAttr.get().setBbsPassword(CodeUtils.passwordDecode(bbsPWD));
        }
    }

    private void readStyles(XMLableReader reader) {
        // Reading goes three levels deep: `Styles`, then `SAttr` carrying a `name` attribute, then
        // `Style`. An `SAttr` without a name is stored under "". The XMLObject carries that name
        // into the innermost reader through getObject, and each `Style` child is put into
        // ServerPreferenceConfig under it.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tag = reader.getTagName();
                    if (ComparatorUtils.equals("SAttr", tag)) {
                        String name = "";
                        String attrName = reader.getAttrAsString("name", null);
                        if (attrName != null) {
                            name = attrName;
                        }
                        final String finalName = name;
                        reader.readXMLObject(new XMLObject(finalName) {
                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode() && ComparatorUtils.equals("Style", reader.getTagName())) {
                                    Style style = BaseXMLUtils.readFullStyle(reader);
                                    ConfigManager.this.putStyle((String) this.getObject(), style);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 将配置写出到输出流
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Everything is written inside one `ReportServerParameter` element. Because readXML
        // dispatches by tag rather than by position, the order here does not affect how the values
        // are read back.
        writer.startTAG("ReportServerParameter");
        // serverLogLevel starts as WARNING, so this empty tag is normally written. A value for it
        // is not emitted, as the comment below notes.
        if (serverLogLevel.get() != null) {
            // log目前只支持默认等级，设置其他log等级无效
            writer.startTAG("ServerLogLevel");
            writer.end();
        }
        if (getLogCleanAttr() != null) {
            getLogCleanAttr().writeXML(writer);
        }

        if (getLogConfig() != null) {
            getLogConfig().writeXML(writer);
        }

        // 邮件通知log.
        if (mailAddress4log.get().size() > 0) {
            new FArray(mailAddress4log.get()).writeXML(writer);
        }

        // 写入服务器编码
        writer.startTAG("Write").attr("serverCharacterEncoding", getServerCharset());
        writer.end();
        writer.startTAG("GZip").attr("run", isSupportGzip()).end();
        writer.startTAG("Lic").attr("useLock", isLicUseLock()).end();
        writer.startTAG("UseResServer").attr("useResServer", isUseResServer()).end();
        writer.startTAG("ResServerPath").attr("resServerPath", getResServerPath()).end();

        // ServletMapping
        writer.startTAG("ServletMapping").attr("pattern", getServletMapping()).end();
        writer.startTAG("ChromeChart").attr("downLocal", isDownChromeFrameInLocal()).end();
        writer.startTAG("JbossWebappName").attr("name", getJbossWebappName()).end();
        writer.startTAG("Hyperlink").attr("defaultLinkPath", getHyperlinkAddress()).end();
        // SMS
        writer.startTAG("SMS").attr("isSMSOpen", isSMSOpen()).end();

        // Emits everything readXML did not recognise, plus values stored through setAttribute, so
        // those entries persist across a read and a write.
        writeAttrMap(writer);

        // 邮箱
        if (emailManager != null) {
            emailManager.get().writeXML(writer);
        }

        // 全局参数
        StableXMLUtils.writeParameters(writer, this.getGlobal_Parameters());

        // 样式
        writeStyles(writer);

        // SessionInfo
        writeSessionManage(writer);

        // CustomLocale
        writer.startTAG("CustomLocale");
        // The locale table is wrapped in a `CustomLocale` element, which readSomeOther reads back
        // into a new EmbeddedTableData.
        embeddedTableData.get().writeXML(writer);
        writer.end();

        writeSomeOther(writer);

        writeFlexible(writer);

        writer.end();
    }

    private void writeAttrMap(XMLPrintWriter writer) {
        // Only XMLable and String values are written; entries of any other Serializable type are
        // skipped and are not saved.
        for (Map.Entry<String, Serializable> entry : attrMap.get().entrySet()) {
            Serializable v = entry.getValue();
            if (v instanceof XMLable) {
                GeneralXMLTools.writeXMLable(writer, (XMLable) v, entry.getKey());
            } else if (v instanceof String) {
                writer.startTAG(entry.getKey());
                writer.textNode((String) v);
                writer.end();
            }
        }
    }

    /**
     * Mirrors readStyles by writing `Styles`, then one `SAttr` per name, each containing the style
     * written by BaseXMLUtils.
     */
    private void writeStyles(XMLPrintWriter writer) {
        writer.startTAG("Styles");
        final Iterator iter = getStyleNameIterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            Style style = getStyle(name);
            // Names whose style lookup returns null are left out, so no empty `SAttr` is written.
            if (style != null) {
                writer.startTAG("SAttr").attr("name", name);
                BaseXMLUtils.writeStyle(writer, style);
                writer.end();
            }
        }
        writer.end();
    }

    private void writeSessionManage(XMLPrintWriter writer) {
        // The attribute names match those read by readSessionRelate, so the three values
        // round-trip.
        writer.startTAG("SessionInfo")
                .attr("checkTime", this.getSessionDeadCheckTime())
                .attr("deadTime", this.getSessionDeadTime())
                .attr("heartBeat", this.isSendHeartBeat()).end();
    }

    private void writeSomeOther(XMLPrintWriter writer) {
        // The connection is written only when one is configured, because the `PlatformConnection`
        // reader expects content to read.
        if (getPlatformConnection() != null) {
            // 权限数据连接
            writer.startTAG("PlatformConnection");
            getPlatformConnection().writeXML(writer);
            writer.end();
        }

        // 快捷菜单
        writer.startTAG("writeShortCuts").attr("writeShortCuts", isWriteShortCuts()).end();

        // 错误处理页面
        if (StringUtils.isNotEmpty(getErrorTemplate())) {
            writer.startTAG("ErrorHandler").attr("template", getErrorTemplate()).end();
        }
    }

    private void writeFlexible(XMLPrintWriter writer) {
        // The holder is initialised at construction, so `Flexible` is always written, possibly
        // empty. Each list entry becomes one child; for example, key "a" with list ["x"] gives
        // `<a>x</a>`, which readFlexible reads back.
        if (flexibleAttr != null) {
            writer.startTAG("Flexible");
            for (Map.Entry<String, List> entry : flexibleAttr.get().entrySet()) {
                for (String value : (List<String>) entry.getValue()) {
                    writer.startTAG(entry.getKey()).textNode(value).end();
                }
            }
            writer.end();
        }
    }

    public Parameter[] getGlobal_Parameters() {
        // The parameters live in ParameterConfig; writeXML reads them from there.
        return ParameterConfig.getInstance().getGlobalParameters();
    }

    public void setGlobal_Parameters(Parameter[] globeParameters) {
        ParameterConfig.getInstance().setGlobeParameters(globeParameters);
    }

    /**
     * 获取Servlet地址
     *
     * @return Servlet地址
     */
    public String getServletMapping() {
        // The mapping is read from ServerConfig, and writeXML writes it as the `pattern` attribute
        // of `ServletMapping`.
        return ServerConfig.getInstance().getServletMapping();
    }

    public void setServletMapping(String servletmapping) {

    }


    /**
     * 设置错误页面模板
     *
     * @param template 模板路径
     */
    public void setErrorTemplate(String template) {
        // Stored in ServerPreferenceConfig. The `ErrorHandler` tag carries it, and it is written
        // only when non-empty.
        ServerPreferenceConfig.getInstance().setErrorTemplate(template);
    }

    /**
     * 获取错误页面模板
     *
     * @return 模板路径
     */
    public String getErrorTemplate() {
        return ServerPreferenceConfig.getInstance().getErrorTemplate();
    }

    /**
     * 设置是否从本地下载插件
     *
     * @param b boolean
     */
    public void setDownChromeFrameInLocal(boolean b) {
        // Stored in ServerPreferenceConfig. It round-trips through the `downLocal` attribute of
        // `ChromeChart`, which defaults to false.
        ServerPreferenceConfig.getInstance().setDownChromeFrameInLocal(b);
    }

    public boolean isDownChromeFrameInLocal() {
        return ServerPreferenceConfig.getInstance().isDownChromeFrameInLocal();
    }

    /**
     * 是否允许导出字符串模版
     *
     * @param b boolean
     */
    public void setIncludeString(boolean b) {
        // Kept only in ServerPreferenceConfig; none of the read or write methods here touch it.
        ServerPreferenceConfig.getInstance().setIncludeString(b);
    }

    /**
     * 是否允许导出字符串模版
     *
     * @return boolean
     */
    public boolean isIncludeString() {
        return ServerPreferenceConfig.getInstance().isIncludeString();
    }

    /**
     * 获取Flash安装路径
     *
     * @param repository 资源仓库
     * @return String
     */
    public String getFlashInstallPath(Repository repository) {
        // The installer URL comes from the browser that the given repository reports.
        return repository.getBrowser().getFlashPlayerInstallerURL();
    }

    /**
     * 写入外部媒体
     *
     * @return boolean
     * @throws Exception Exception
     */
    public boolean writeResource() throws Exception {
        return true;
    }

    public static void reinit() {
        // Clears the cached instance first, so the call below always builds a new ConfigManager
        // instead of returning the old one.
        envChanged();
        getProviderInstance();
    }

    public <V> void setAttribute(Key<V> key, V v) {
        // The key's string form is the map key, so it shares one namespace with the tag names
        // readXML stores. The value must be Serializable, or the cast throws ClassCastException.
        attrMap.put(key.toString(), (Serializable) v);
    }

    public <V> V getAttribute(Key<V> key) {
        // A null key returns null instead of failing on toString. Any other key returns whatever
        // is stored under its string form, cast unchecked to V.
        if (key == null) {
            return null;
        }
        return (V) attrMap.get(key.toString());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only the field references. Each holder is then cloned so the copy
        // gets its own holder objects, rather than sharing the original's.
        ConfigManager cloned = (ConfigManager) super.clone();
        cloned.serverCharset = (Conf<String>) this.serverCharset.clone();
        cloned.serverLogLevel = (Conf<String>) this.serverLogLevel.clone();
        cloned.mailAddress4log = (ColConf<Collection<String>>) this.mailAddress4log.clone();
        cloned.globeParameters = (XmlColConf<Collection<Parameter>>) this.globeParameters.clone();
        cloned.embeddedTableData = (Conf<EmbeddedTableData>) this.embeddedTableData.clone();
        cloned.styleMap = (Conf<StyleMap>) this.styleMap.clone();
        cloned.writeShortCuts = (Conf<Boolean>) this.writeShortCuts.clone();
        cloned.servletMapping = (Conf<String>) this.servletMapping.clone();
        cloned.supportGzip = (Conf<Boolean>) this.supportGzip.clone();
        cloned.licUseLock = (Conf<Boolean>) this.licUseLock.clone();
        cloned.useResServer = (Conf<Boolean>) this.useResServer.clone();
        cloned.downChromeFrameInLocal = (Conf<Boolean>) this.downChromeFrameInLocal.clone();
        cloned.includeString = (Conf<Boolean>) this.includeString.clone();
        cloned.resServerPath = (Conf<String>) this.resServerPath.clone();
        cloned.serverLanguage = (Conf<Integer>) this.serverLanguage.clone();
        cloned.resultSaverClassName = (Conf<String>) this.resultSaverClassName.clone();
        cloned.errorTemplate = (Conf<String>) this.errorTemplate.clone();
        cloned.platformConnection = (Conf<Connection>) this.platformConnection.clone();
        cloned.jbosswebappname = (Conf<String>) this.jbosswebappname.clone();
        cloned.sessionDeadCheckTime = (Conf<Long>) this.sessionDeadCheckTime.clone();
        cloned.sessionDeadTime = (Conf<Long>) this.sessionDeadTime.clone();
        cloned.sendHeartBeat = (Conf<Boolean>) this.sendHeartBeat.clone();
        cloned.hyperlinkAddress = (Conf<String>) this.hyperlinkAddress.clone();
        cloned.serverAddress = (Conf<String>) this.serverAddress.clone();
        cloned.logCleanAttr = (Conf<FRLogCleanAttr>) this.logCleanAttr.clone();
        cloned.emailManager = (Conf<EmailManagerProvider>) this.emailManager.clone();
        cloned.smsOpen = (Conf<Boolean>) this.smsOpen.clone();
        cloned.flexibleAttr = (MapConf<Map<String, List>>) this.flexibleAttr.clone();
        cloned.bbsAttr = (Conf<BBSAttr>) this.bbsAttr.clone();
        // The forum attribute is also cloned and set into the copied holder, so the copy's BBSAttr
        // is a separate object from the original's.
        cloned.bbsAttr.set((BBSAttr) this.bbsAttr.get().clone());
        cloned.attrMap = (MapConf<Map<String, Serializable>>) this.attrMap.clone();
        return cloned;
    }
}
