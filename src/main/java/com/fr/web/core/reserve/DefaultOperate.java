package com.fr.web.core.reserve;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An export format whose download is a plain attachment unless the format says otherwise.
 */
public abstract class DefaultOperate implements Operate {

    public void setContent(HttpServletRequest req, HttpServletResponse res, String filename, boolean isExcel2003) {
        res.setContentType("application/octet-stream");
        // The filename goes in unquoted, so callers pass it already encoded; isExcel2003 is
        // ignored here.
        res.setHeader("Content-disposition", "attachment; filename=" + filename);
    }
}
