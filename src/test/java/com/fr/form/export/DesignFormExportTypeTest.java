/*
 * Checks DesignFormExportType. parser maps a DesignExportType to a form export type, and the
 * embedded-form exporter writes a form's XML with a database data set replaced by an
 * EmbeddedTableData holding its current rows. The test backs a DBTableData with an in-memory H2
 * table, exports the form, and looks in the XML for the rows and for the absence of the query
 * text. Unknown types map to DEFAULT, which has no exporter.
 */
package com.fr.form.export;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.exception.ExportTypeNotFoundException;
import com.fr.form.main.Form;
import com.fr.io.exporter.DesignExportType;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The designer exports a form with its data sets replaced by the rows they give now.
 */
public class DesignFormExportTypeTest {

    @Test
    public void embeddedFormExport() throws Exception {
        // nanoTime makes the database name unique per run, and DB_CLOSE_DELAY=-1 keeps the
        // in-memory database until the JVM exits instead of closing it with its last connection.
        String url = "jdbc:h2:mem:form" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
        Connection conn = DriverManager.getConnection(url);
        Statement st = conn.createStatement();
        st.execute("CREATE TABLE FRUIT (NAME VARCHAR(20))");
        st.execute("INSERT INTO FRUIT VALUES ('Apple'), ('Pear')");
        st.close();

        Form form = new Form();
        // The data set carries only the driver, URL, empty credentials and the query.
        form.putTableData("fruits", new DBTableData(new JDBCDatabaseConnection("org.h2.Driver", url, "", ""), "SELECT NAME FROM FRUIT"));

        DesignFormExportType type = DesignFormExportType.parser(DesignExportType.EMBEDDED_FORM);
        assertEquals(DesignFormExportType.EMBEDDED_FORM, type);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        type.getExporterWrapper(form).export(out, form, new HashMap<String, Object>());
        String xml = out.toString("UTF-8");
        assertTrue(xml, xml.contains(EmbeddedTableData.class.getName()));
        // Apple and Pear can appear in the XML only if the exporter ran the query.
        assertTrue(xml, xml.contains("Apple") && xml.contains("Pear"));
        // The SQL text must be gone, because the exported data set holds rows instead of a query.
        assertFalse(xml, xml.contains("SELECT"));
        // the form itself keeps its query
        assertTrue(form.getTableData("fruits") instanceof DBTableData);
        conn.close();
    }

    @Test
    public void unknownTypeHasNoExporter() {
        // A workbook type is not a form type, so parser falls back to DEFAULT.
        assertEquals(DesignFormExportType.DEFAULT, DesignFormExportType.parser(DesignExportType.EMBEDDED_WORKBOOK));
        try {
            // parser(null) also yields a type whose exporter lookup throws.
            DesignFormExportType.parser(null).getExporterWrapper(new Form());
            fail("no exporter for an unknown type");
        } catch (ExportTypeNotFoundException expected) {
            // the default type has no exporter
        }
    }
}
