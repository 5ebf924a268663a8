// Stand-in for the maker's security settings: whether formulas sent from a browser are limited
// (system property "fr.remoteEvaluateLimit", default true).
package com.fr.security;

public class WebSecurityConfig {

    private static final WebSecurityConfig INSTANCE = new WebSecurityConfig();

    public static WebSecurityConfig getInstance() {
        return INSTANCE;
    }

    public boolean isRemoteEvaluateLimitEnabled() {
        return Boolean.parseBoolean(System.getProperty("fr.remoteEvaluateLimit", "true"));
    }
}
