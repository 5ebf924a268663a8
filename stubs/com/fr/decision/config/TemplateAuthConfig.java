// Plain stand-in for the decision platform (there is no sign-in here): the template authority settings. Template authority is off.
package com.fr.decision.config;

public class TemplateAuthConfig {

    private static final TemplateAuthConfig INSTANCE = new TemplateAuthConfig();

    private boolean tempAuthOpen;

    public static TemplateAuthConfig getInstance() {
        return INSTANCE;
    }

    public boolean getTempAuthOpen() {
        return tempAuthOpen;
    }

    public void setTempAuthOpen(boolean tempAuthOpen) {
        this.tempAuthOpen = tempAuthOpen;
    }
}
