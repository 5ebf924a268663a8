package com.fr.base;

import com.fr.stable.xml.XMLable;

/**
 * The mail server settings reports send mail with.
 */
public interface EmailManagerProvider extends XMLable {

    /**
     * The element name writeXML wraps the settings in.
     */
    String XML_TAG = "EmailManager";

    String getFromEmailAddress();
}
