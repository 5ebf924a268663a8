/*
 * Keeps a report's page settings and its headers and footers per page type, and reads and writes
 * them as XML. Setting a null header or footer removes its entry. Reading rebuilds the settings
 * and the entries from child tags. Clone copies the settings and every header and footer.
 */
package com.fr.report.stable;

import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.core.ReportHF;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;
import java.util.TreeMap;

/**
 * The page settings of a report with its headers and footers, each kept by its page type (all
 * pages, first page, odd pages ...).
 */
public class ReportAttrSet implements XMLable {

    private ReportSettingsProvider reportSettings;
    /**
     * TreeMap keeps the keys sorted, so writeXML emits entries in ascending page type order; for
     * example, type 0 is written before type 2.
     */
    private Map<Integer, ReportHF> headers = new TreeMap<Integer, ReportHF>();
    private Map<Integer, ReportHF> footers = new TreeMap<Integer, ReportHF>();

    public ReportSettingsProvider getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.reportSettings = reportSettings;
    }

    public ReportHFProvider getHeader(int reportPageType) {
        return headers.get(reportPageType);
    }

    public void setHeader(int reportPageType, ReportHF header) {
        put(headers, reportPageType, header);
    }

    public ReportHFProvider getFooter(int reportPageType) {
        return footers.get(reportPageType);
    }

    public void setFooter(int reportPageType, ReportHF footer) {
        put(footers, reportPageType, footer);
    }

    /**
     * A null value removes the entry instead of storing null, so get then returns null and
     * writeXML never meets a null value.
     */
    private static void put(Map<Integer, ReportHF> map, int type, ReportHF hf) {
        if (hf == null) {
            map.remove(type);
        } else {
            map.put(type, hf);
        }
    }

    /**
     * Only child tags carry data. A Header or Footer without reportPageType goes under type 0, and
     * a later one with the same type replaces the earlier one.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("ReportSettings".equals(tag)) {
            // Settings read from XML are always a ReportSettings, whatever provider type was set
            // before.
            ReportSettings settings = new ReportSettings();
            reader.readXMLObject(settings);
            reportSettings = settings;
        } else if ("Header".equals(tag) || "Footer".equals(tag)) {
            int type = reader.getAttrAsInt("reportPageType", 0);
            ReportHF hf = new ReportHF();
            hf.readXML(reader);
            put("Header".equals(tag) ? headers : footers, type, hf);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportAttrSet");
        if (reportSettings != null) {
            reportSettings.writeXML(writer);
        }
        for (Map.Entry<Integer, ReportHF> entry : headers.entrySet()) {
            // The boolean tells the ReportHF it is a header (true here, false for footers), and
            // the key is passed as its page type.
            entry.getValue().writeXML(writer, true, entry.getKey());
        }
        for (Map.Entry<Integer, ReportHF> entry : footers.entrySet()) {
            entry.getValue().writeXML(writer, false, entry.getKey());
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportAttrSet c = (ReportAttrSet) super.clone();
        if (reportSettings != null) {
            c.reportSettings = (ReportSettingsProvider) reportSettings.clone();
        }
        // New maps are built so the clone does not share the originals; each header and footer is
        // cloned as well.
        c.headers = new TreeMap<Integer, ReportHF>();
        for (Map.Entry<Integer, ReportHF> e : headers.entrySet()) {
            c.headers.put(e.getKey(), (ReportHF) e.getValue().clone());
        }
        c.footers = new TreeMap<Integer, ReportHF>();
        for (Map.Entry<Integer, ReportHF> e : footers.entrySet()) {
            c.footers.put(e.getKey(), (ReportHF) e.getValue().clone());
        }
        return c;
    }
}
