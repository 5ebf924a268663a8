package com.fr.base;

import com.fr.data.impl.Connection;

/**
 * The server's settings: its character set, the report servlet's name and mapping, and the
 * platform database connection. Each has a default and may be set by the system property
 * "fr.server.&lt;name&gt;".
 */
public class ServerConfig {

    /**
     * The system properties are read once, when the class loads; changing them later leaves this
     * instance unchanged.
     */
    private static final ServerConfig INSTANCE = new ServerConfig();

    private String serverCharset = System.getProperty("fr.server.charset", "UTF-8");
    private String servletName = System.getProperty("fr.server.servletName", "decision");
    private String reportServletName = System.getProperty("fr.server.reportServletName", "ReportServer");
    private String servletMapping = System.getProperty("fr.server.servletMapping", "/decision/*");
    /**
     * There is no property default for the connection: it is null until setPlatformConnection is
     * called.
     */
    private Connection platformConnection;

    private ServerConfig() {
    }

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    public String getServerCharset() {
        return serverCharset;
    }

    public void setServerCharset(String serverCharset) {
        this.serverCharset = serverCharset;
    }

    public String getServletName() {
        return servletName;
    }

    public String getReportServletName() {
        return reportServletName;
    }

    public String getServletMapping() {
        return servletMapping;
    }

    public Connection getPlatformConnection() {
        return platformConnection;
    }

    public void setPlatformConnection(Connection platformConnection) {
        this.platformConnection = platformConnection;
    }
}
