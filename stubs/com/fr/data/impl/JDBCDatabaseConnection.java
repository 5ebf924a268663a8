// Stand-in for the maker's JDBC connection definition: a driver class, a URL, a user and a password.
package com.fr.data.impl;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.DriverManager;
import java.util.Objects;

public class JDBCDatabaseConnection extends AbstractDatabaseConnection {

    public static final String XML_TAG = "JDBCDatabaseAttr";

    private String driver;
    private String URL;
    private String user;
    private String password;

    public JDBCDatabaseConnection() {
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.URL = url;
        this.user = user;
        this.password = password;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String url) {
        this.URL = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public java.sql.Connection createConnection() throws Exception {
        if (driver != null && driver.length() > 0) {
            Class.forName(driver);
        }
        return DriverManager.getConnection(URL, user, password);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            this.driver = reader.getAttrAsString("driver", null);
            this.URL = reader.getAttrAsString("url", null);
            this.user = reader.getAttrAsString("user", null);
            this.password = reader.getAttrAsString("password", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (driver != null) {
            writer.attr("driver", driver);
        }
        if (URL != null) {
            writer.attr("url", URL);
        }
        if (user != null) {
            writer.attr("user", user);
        }
        if (password != null) {
            writer.attr("password", password);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof JDBCDatabaseConnection)) {
            return false;
        }
        JDBCDatabaseConnection c = (JDBCDatabaseConnection) o;
        return Objects.equals(driver, c.driver) && Objects.equals(URL, c.URL)
                && Objects.equals(user, c.user) && Objects.equals(password, c.password);
    }

    public int hashCode() {
        return Objects.hash(driver, URL, user);
    }

    public String toString() {
        return "[" + driver + "]" + URL;
    }
}
