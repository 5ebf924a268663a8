// Plain stand-in for the decision platform (there is no sign-in here): the kind of terminal a request comes from.
package com.fr.decision.mobile.terminal;

import com.fr.stable.web.Device;

import javax.servlet.http.HttpServletRequest;

public enum TerminalHandler {
    PC, MOBILE;

    public static TerminalHandler getTerminal(HttpServletRequest req, Device device) {
        return device != null && device.isMobile() ? MOBILE : PC;
    }
}
