package com.fr.base;

import com.fr.js.WebHyperlink;
import org.junit.Test;


import static org.junit.Assert.assertTrue;

public class TemplateUtilsTest {

    @Test
    public void hyperlinkUrlPlaceholdersAreFilledWithFormulaValues() throws Exception {
        WebHyperlink link = new WebHyperlink();
        link.setURL("http://example.invalid/report?n=${2*3}&s=${\"a\"+\"b\"}");
        String js = link.createJS(null);
        assertTrue(js, js.contains("\"url\":\"http://example.invalid/report?n=6&s=ab\""));
    }
}
