/*
 * Holds the SMTP host and port, the account and the sender address, starting empty with port 25.
 * readXML fills them one child tag at a time, and writeXML writes them back under the EmailManager
 * tag. getInstance gives one shared instance, while the public constructor lets EmailConf make
 * separate empty ones.
 */
package com.fr.base;

import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Mail server settings (SMTP host and port, account, sender address), kept in the server's
 * configuration XML.
 */
public class EmailManager implements EmailManagerProvider {

    private static final EmailManager INSTANCE = new EmailManager();

    private String smtpHost = StringUtils.EMPTY;
    private int smtpPort = 25;
    private String user = StringUtils.EMPTY;
    private String password = StringUtils.EMPTY;
    private String fromEmailAddress = StringUtils.EMPTY;

    public EmailManager() {
    }

    public static EmailManager getInstance() {
        return INSTANCE;
    }

    public String getFromEmailAddress() {
        return fromEmailAddress;
    }

    public void readXML(XMLableReader reader) {
        // Acts only on child nodes and reads only the SMTP, Account and From tags; other tags are
        // skipped. A missing attribute falls back to its default, so an SMTP tag without a port
        // gives 25.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("SMTP".equals(tag)) {
                smtpHost = reader.getAttrAsString("host", StringUtils.EMPTY);
                smtpPort = reader.getAttrAsInt("port", 25);
            } else if ("Account".equals(tag)) {
                user = reader.getAttrAsString("user", StringUtils.EMPTY);
                password = reader.getAttrAsString("password", StringUtils.EMPTY);
            } else if ("From".equals(tag)) {
                fromEmailAddress = reader.getAttrAsString("address", StringUtils.EMPTY);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("SMTP").attr("host", smtpHost).attr("port", smtpPort).end();
        writer.startTAG("Account").attr("user", user).attr("password", password).end();
        writer.startTAG("From").attr("address", fromEmailAddress).end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough because every field is a String or an int.
        return super.clone();
    }
}
