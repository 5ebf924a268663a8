// Plain stand-in for the decision platform (there is no sign-in here): the names a watermark text can use: the visitor's IP address and user name
// ($fine_ip, $fine_username).
package com.fr.decision.security.base;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

public class WatermarkNamespace extends AbstractNameSpace {

    public static final String IP = "fine_ip";
    public static final String USERNAME = "fine_username";

    private final String ip;
    private final String userName;

    public WatermarkNamespace(String ip, String userName) {
        this.ip = ip;
        this.userName = userName;
    }

    public Object getVariable(Object identifier, CalculatorProvider provider) {
        if (identifier == null) {
            return null;
        }
        String name = identifier.toString();
        if (name.startsWith("$")) {
            name = name.substring(1);
        }
        if (IP.equalsIgnoreCase(name)) {
            return ip;
        }
        if (USERNAME.equalsIgnoreCase(name)) {
            return userName;
        }
        return null;
    }
}
