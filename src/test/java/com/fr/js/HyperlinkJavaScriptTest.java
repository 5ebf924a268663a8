/*
 * Checks the JavaScript text that hyperlink and process classes build, and the XML round trip of a
 * named hyperlink group. Every createJS call gets the Repository from repository(). That is a
 * dynamic proxy that answers three methods by name and returns null for all others.
 */
package com.fr.js;

import com.fr.base.Parameter;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HyperlinkJavaScriptTest {

    /**
     * A request with no parameters, at 96 dpi, whose checkout gives the path back.
     */
    private static Repository repository() {
        return (Repository) Proxy.newProxyInstance(Repository.class.getClassLoader(), new Class[]{Repository.class},
                (proxy, method, args) -> {
                    // Dispatch is on the method name alone, so all overloads of a name share one
                    // answer.
                    switch (method.getName()) {
                        case "getReportParameterMap":
                            return Collections.emptyMap();
                        case "checkoutObject":
                            // Returns its first argument as a string, so a path checked out
                            // through it comes back unchanged.
                            return String.valueOf(args[0]);
                        case "getResolution":
                            return 96;
                        default:
                            return null;
                    }
                });
    }

    @Test
    public void webHyperlinkWritesGetCallWithUrlAndParameters() {
        // The ${2*3} part is a formula inside the URL; the check below expects it evaluated to 6.
        WebHyperlink link = new WebHyperlink("http://localhost/page?n=${2*3}", "_self");
        link.setParameters(new ParameterProvider[]{new Parameter("id", 7)});
        String js = link.createJS(repository());
        assertTrue(js, js.startsWith("FR.doHyperlinkByGet("));
        assertTrue(js, js.contains("\"url\":\"http://localhost/page?n=6\""));
        // The integer parameter is written as a bare number, not a quoted string.
        assertTrue(js, js.contains("\"id\":7"));
        assertTrue(js, js.contains("\"target\":\"_self\""));
    }

    @Test
    public void reportletHyperlinkNamesTheReportletAndShowsParameterPanel() {
        ReportletHyperlink link = new ReportletHyperlink("/demo/a.cpt");
        String js = link.createJS(repository());
        assertTrue(js, js.startsWith("FR.doHyperlinkByGet4Reportlet("));
        assertTrue(js, js.contains("/demo/a.cpt"));
        assertTrue(js, js.contains("\"__pi__\":true"));
        // an empty frame falls back to a new window
        assertTrue(js, js.contains("\"target\":\"_blank\""));
    }

    @Test
    public void processJavaScriptActivatesTheBranches() {
        ProcessJSImpl js = new ProcessJSImpl();
        js.setTransitionNames(new String[]{"approve", "reject"});
        // The transition names appear in the order they were set, as a JSON array of strings.
        assertEquals("FR.activeBranches([\"approve\",\"reject\"]);", js.createJS(repository()));
    }

    @Test
    public void hyperlinkGroupSurvivesXml() throws Exception {
        WebHyperlink link = new WebHyperlink("http://localhost/x", "_self");
        link.setParameters(new ParameterProvider[]{new Parameter("a", "b")});
        // One named entry wraps a web link with a string parameter. Writing it and reading into an
        // empty group should give back the same name, URL, frame and parameter value.
        NameJavaScriptGroup group = new NameJavaScriptGroup(new NameJavaScript("link1", link));
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        group.writeXML(writer);
        writer.flush();
        NameJavaScriptGroup read = new NameJavaScriptGroup();
        XMLableReader.createXMLableReader(out.toString()).readXMLObject(read);
        assertEquals(1, read.size());
        assertEquals("link1", read.getNameHyperlink(0).getName());
        // The cast relies on the reader rebuilding the WebHyperlink class itself.
        WebHyperlink back = (WebHyperlink) read.getNameHyperlink(0).getJavaScript();
        assertEquals("http://localhost/x", back.getURL());
        assertEquals("_self", back.getTargetFrame());
        assertEquals("b", back.getParameters()[0].getValue());
    }
}
