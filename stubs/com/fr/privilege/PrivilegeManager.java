// Plain stand-in for the privilege framework: the root manager comes from the settings
// fr.privilege.root.name and fr.privilege.root.password; when they are not set there is no root
// manager (a random name nobody can give). Requests are not filtered.
package com.fr.privilege;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.UUID;

public class PrivilegeManager implements PrivilegeManagerProvider {

    public static final String ROOT_NAME_PROPERTY = "fr.privilege.root.name";
    public static final String ROOT_PASSWORD_PROPERTY = "fr.privilege.root.password";

    private static final PrivilegeManager INSTANCE = new PrivilegeManager();
    private static final String NO_ROOT = UUID.randomUUID().toString();

    private final Filter filter = new Filter() {
        public void init(FilterConfig config) {
        }

        public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
            chain.doFilter(req, res);
        }

        public void destroy() {
        }
    };

    public static PrivilegeManagerProvider getProviderInstance() {
        return INSTANCE;
    }

    public String getRootManagerName() {
        return System.getProperty(ROOT_NAME_PROPERTY, NO_ROOT);
    }

    public String getRootManagerPassword() {
        return System.getProperty(ROOT_PASSWORD_PROPERTY, NO_ROOT);
    }

    public Filter getPrivilegeFilter() {
        return filter;
    }

    /**
     * True when the request names the root manager and its password (fine_username,
     * fine_password); otherwise answers 403 and returns false.
     */
    public static boolean checkIsRoot(HttpServletRequest req, HttpServletResponse res) throws IOException {
        PrivilegeManagerProvider pm = getProviderInstance();
        if (pm.getRootManagerName().equals(req.getParameter("fine_username"))
                && pm.getRootManagerPassword().equals(req.getParameter("fine_password"))) {
            return true;
        }
        res.sendError(HttpServletResponse.SC_FORBIDDEN, "Only the root manager may do this");
        return false;
    }
}
