/*
 * Stand-in for the platform's "edition not registered" exception.
 */
package com.fr.license.exception;

import com.fr.json.JSONObject;
import com.fr.license.function.VT4FR;

import java.util.Locale;

public class RegistEditionException extends RuntimeException {

    private final boolean ajax;

    public RegistEditionException(VT4FR function) {
        this(function, false);
    }

    public RegistEditionException(VT4FR function, boolean ajax) {
        this(function, ajax, "");
    }

    public RegistEditionException(VT4FR function, boolean ajax, String detail) {
        super("The function " + function.name() + " is not supported by the current licence. " + detail);
        this.ajax = ajax;
    }

    public JSONObject handleAjax(Locale locale) {
        JSONObject jo = new JSONObject();
        if (ajax) {
            jo.put("exception", getMessage());
        }
        return jo;
    }
}
