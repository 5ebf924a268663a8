/*
 * Writes an empty WorkBook as a.cpt into the reportlets folder of a new temporary workspace, with
 * the fr.workspace system property set to that folder. It then opens the template through a
 * WorkBookTemplateDelegate built from a ReportEntry for that path. After one TemplateIdAttrMark is
 * added, the delegate must list exactly one mark name, that mark's XML tag.
 */
package com.fr.main.impl;

import com.fr.base.iofile.attr.TemplateIdAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.web.cache.ReportEntry;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Job: a template in the workspace, handed out through its report entry, keeps the attribute marks
 * added to it.
 */
public class WorkBookTemplateDelegateTest {

    @Test
    public void marksAddedThroughTheDelegateAreListed() throws Exception {
        File workspace = Files.createTempDirectory("workspace").toFile();
        System.setProperty("fr.workspace", workspace.getPath());
        File reportlets = new File(workspace, "reportlets");
        reportlets.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(reportlets, "a.cpt"))) {
            XMLPrintWriter writer = XMLPrintWriter.create(out);
            // Serializes an empty WorkBook as the template's XML; flush pushes the writer's
            // buffered text into the stream before try-with-resources closes it.
            new WorkBook().writeXML(writer);
            writer.flush();
        }

        WorkBookTemplateDelegate delegate = new WorkBookTemplateDelegate(new ReportEntry("a.cpt"), true);
        delegate.addAttrMark(new TemplateIdAttrMark("t1"));

        List<String> names = new ArrayList<String>();
        // getAllMarkName returns an Iterator rather than a collection, so the names are copied
        // into a list to count them.
        for (Iterator<String> it = delegate.getAllMarkName(); it.hasNext(); ) {
            names.add(it.next());
        }
        assertEquals(1, names.size());
        assertEquals(TemplateIdAttrMark.XML_TAG, names.get(0));
    }
}
