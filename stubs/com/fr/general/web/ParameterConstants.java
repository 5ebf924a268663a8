// Stand-in for the maker's web constants: request parameters that steer the server (operation,
// session, template, output options) and so are never passed to a report as its own parameters.
package com.fr.general.web;

public class ParameterConstants {

    public static final String OP = "op";
    public static final String CMD = "cmd";
    public static final String SESSION_ID = "sessionID";
    public static final String REPORTLET = "reportlet";
    public static final String FORMLET = "formlet";
    public static final String FORMAT = "format";

    public static final String[] ALL = {
            OP, CMD, SESSION_ID, REPORTLET, FORMLET, FORMAT, "extype",
            "__reportlet__", "__bypagesize__", "__cutpage__", "__fit__", "__pi__", "__locale__",
            "__fr_locale__", "__filename__", "__embed__", "__showtoolbar__", "__parameters__",
            "__isdebug__", "__device__", "__cumulatepagenumber__", "__cache__", "__singlesheet__",
            "__processtaskid__", "__pre__", "__chartsize__"
    };
}
