package com.fr.web.core.reserve;

import com.fr.io.collection.ExportCollection;
import com.fr.stable.web.SessionProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * How one export format answers: the download headers, and the exporter with its record type.
 */
public interface Operate {

    /**
     * Sets the content type and download headers; the last argument tells the old Excel format
     * for Excel and an embedded view for PDF.
     */
    void setContent(HttpServletRequest req, HttpServletResponse res, String filename, boolean isExcel2003);

    /**
     * The exporter and its record type for one export of the named file, within that session.
     */
    ExportCollection newExportCollection(HttpServletRequest req, HttpServletResponse res, SessionProvider si, String filename);
}
