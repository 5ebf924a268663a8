package com.fr.base;

/**
 * Makes mail settings.
 */
public class EmailConf {

    private EmailConf() {
    }

    /**
     * Settings with nothing set, to be filled from XML.
     */
    public static EmailManagerProvider createEmptyProvider() {
        // A new, separate instance on each call, not the shared getInstance one.
        return new EmailManager();
    }
}
