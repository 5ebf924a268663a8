/*
 * Writes a small form template into a temporary workspace, runs the form collector on it and
 * checks the single focus point it submits. The workspace is chosen through the fr.workspace
 * system property before the file is written, so the collector resolves entry.frm against that
 * folder.
 */
package com.fr.analysis.cloud.collect;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.file.filetree.FileNode;
import com.fr.form.main.Form;
import com.fr.form.ui.ComboBox;
import com.fr.form.ui.TextEditor;
import com.fr.intelli.record.FocusPoint;
import com.fr.intelli.record.MetricRegistry;
import com.fr.stable.xml.XMLPrintWriter;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * Job: the facts of a form template in the workspace are collected and submitted as a focus point.
 */
public class FormCollectTest {

    @Test
    public void factsOfAFormAreSubmitted() throws Exception {
        File workspace = Files.createTempDirectory("workspace").toFile();
        System.setProperty("fr.workspace", workspace.getPath());
        Form form = new Form();
        form.getContainer().addWidget(new TextEditor());
        form.getContainer().addWidget(new ComboBox());
        // Two table data sets use the same connection name, so the facts are expected to count two
        // data sets but one connection.
        form.putTableData("orders", new DBTableData(new NameDatabaseConnection("shop"), "SELECT * FROM orders"));
        form.putTableData("customers", new DBTableData(new NameDatabaseConnection("shop"), "SELECT * FROM customers"));
        try (OutputStream out = new FileOutputStream(new File(workspace, "entry.frm"))) {
            XMLPrintWriter writer = XMLPrintWriter.create(out);
            form.writeXML(writer);
            writer.flush();
        }

        new FormCollect().collect(new FileNode("entry.frm", false));

        // Exactly one focus point is expected, so the metric registry must hold none from earlier
        // work when this runs.
        List<FocusPoint> points = MetricRegistry.getMetric().find(FocusPoint.class);
        assertEquals(1, points.size());
        Map facts = (Map) points.get(0).getBody();
        System.out.println("form facts: " + facts);
        assertEquals("entry.frm", facts.get("tName"));
        // The two widgets are the text editor and the combo box added to the form container above.
        assertEquals(2, facts.get("widgetNums"));
        assertEquals(2, facts.get("dsNums"));
        assertEquals(1, facts.get("connectionNum"));
    }
}
