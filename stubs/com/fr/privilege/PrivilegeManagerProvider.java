// Plain stand-in for the privilege framework: the privilege settings (root manager, filter).
package com.fr.privilege;

import javax.servlet.Filter;

public interface PrivilegeManagerProvider {

    String getRootManagerName();

    String getRootManagerPassword();

    /**
     * The filter that guards web requests.
     */
    Filter getPrivilegeFilter();
}
