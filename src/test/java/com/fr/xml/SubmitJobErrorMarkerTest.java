/*
 * Checks SubmitJobErrorMarker, which stands in for a submit job whose class cannot be loaded.
 * build keeps the XML it read, so that saving writes it back unchanged, and it builds the real job
 * when the class loads. save wraps the job in a Submiter tag and returns the text, so that the
 * marker's output can be compared as text and parsed again.
 */
package com.fr.xml;

import com.fr.data.ClassSubmitJob;
import com.fr.data.SubmitJob;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.write.SubmitJobErrorMarker;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A submit job whose class cannot be loaded is kept as an error marker and saved unchanged; once
 * its class can be loaded it becomes that job again.
 */
public class SubmitJobErrorMarkerTest {

    private static String save(SubmitJob job) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Submiter");
        GeneralXMLTools.writeXMLable(writer, (XMLable) job, "SubmitTask");
        // end closes the Submiter tag, and flush moves any buffered output into out before its
        // text is read.
        writer.end();
        writer.flush();
        return out.toString();
    }

    @Test
    public void missingJobClassSurvivesASave() {
        XMLableReader reader = XMLableReader.createXMLableReader(
                "<SubmitTask class=\"com.example.Renamed\"><Job name=\"j1\"><Text>a &amp; b</Text></Job></SubmitTask>");
        // The general reader gives null for a class it cannot load. The same reader is then passed
        // to build, which still yields a marker.
        assertNull(GeneralXMLTools.readXMLable(reader));
        SubmitJob job = SubmitJobErrorMarker.build(reader);
        assertTrue(job instanceof SubmitJobErrorMarker);

        String saved = save(job);
        assertTrue(saved, saved.contains("<SubmitTask class=\"com.example.Renamed\">"));
        assertTrue(saved, saved.contains("<Job name=\"j1\">"));
        // The escaped ampersand must stay escaped. The SubmitTask element must appear exactly
        // once: split on it gives one more piece than the number of occurrences.
        assertTrue(saved, saved.contains("<Text>a &amp; b</Text>"));
        assertEquals(saved, 1, saved.split("<SubmitTask").length - 1);

        // Saved and read again, it is still the same marker.
        XMLableReader again = XMLableReader.createXMLableReader(saved.substring(saved.indexOf("<SubmitTask"),
                saved.indexOf("</Submiter>")));
        // Only the SubmitTask element, cut out between its opening tag and the closing Submiter
        // tag, is read again. Saving the rebuilt marker must give the same text as the first save.
        assertEquals(saved, save(SubmitJobErrorMarker.build(again)));
    }

    @Test
    public void loadableJobClassIsBuiltFromTheMarker() {
        // ClassSubmitJob can be loaded, so build returns that job itself, not a marker, with its
        // className read from ClassAttr.
        XMLableReader reader = XMLableReader.createXMLableReader(
                "<SubmitTask class=\"" + ClassSubmitJob.class.getName() + "\"><ClassAttr className=\"x.Job\"/></SubmitTask>");
        SubmitJob job = SubmitJobErrorMarker.build(reader);
        assertEquals(ClassSubmitJob.class, job.getClass());
        assertEquals("x.Job", ((ClassSubmitJob) job).getClassName());
    }
}
