// Stand-in for the maker's configuration library: the forum account kept in the server settings.
package com.fr.config;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Holds a forum user name and password, read and written as XML attributes; a null value is not
 * written.
 */
public class BBSAttr implements XMLable, Serializable {

    private String bbsUsername;
    private String bbsPassword;

    public String getBbsUsername() {
        return bbsUsername;
    }

    public void setBbsUsername(String bbsUsername) {
        this.bbsUsername = bbsUsername;
    }

    public String getBbsPassword() {
        return bbsPassword;
    }

    public void setBbsPassword(String bbsPassword) {
        this.bbsPassword = bbsPassword;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            bbsUsername = reader.getAttrAsString("username", bbsUsername);
            bbsPassword = reader.getAttrAsString("password", bbsPassword);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (bbsUsername != null) {
            writer.attr("username", bbsUsername);
        }
        if (bbsPassword != null) {
            writer.attr("password", bbsPassword);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
