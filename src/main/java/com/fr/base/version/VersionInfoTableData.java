package com.fr.base.version;

import com.fr.base.BaseUtils;
import com.fr.data.AbstractTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The engine's version facts as a data set of (name, value) rows: the jar's version and its
 * build date, read from the build file report_build.txt ("version" and "date" lines as
 * key=value) on the class path.
 */
public class VersionInfoTableData extends AbstractTableData {

    private static final String BUILD_FILE = "/report_build.txt";
    private static final String UNKNOWN = "-";

    public DataModel createDataModel(Calculator calculator) {
        String version = UNKNOWN;
        String date = UNKNOWN;
        // Accepts both \n and \r\n line ends. A line without '=' is skipped.
        for (String line : BaseUtils.readResourceAsString(BUILD_FILE).split("\\r?\\n")) {
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            // Keys match without regard to case. For a repeated key the last line wins, and a
            // missing key leaves "-".
            if ("version".equalsIgnoreCase(key)) {
                version = value;
            } else if ("date".equalsIgnoreCase(key)) {
                date = value;
            }
        }
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("Name", String.class);
        td.addColumn("Value", String.class);
        td.addRow(new Object[]{"Jar-Version", version});
        td.addRow(new Object[]{"Jar-Date", date});
        return td.createDataModel(calculator);
    }

    /**
     * Nothing is saved, because the rows are built from the build file each time.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }
}
