package com.fr.base;

import com.fr.js.WebHyperlink;
import com.fr.script.Calculator;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TemplateUtilsTest {

    @Test
    public void hyperlinkUrlPlaceholdersAreFilledWithFormulaValues() throws Exception {
        WebHyperlink link = new WebHyperlink();
        link.setURL("http://example.invalid/report?n=${2*3}&s=${\"a\"+\"b\"}");
        String js = link.createJS(null);
        assertTrue(js, js.contains("\"url\":\"http://example.invalid/report?n=6&s=ab\""));
    }

    @Test
    public void mapValuesWinAndParameterNameSpacesAreSeen() throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("servletURL", "/webroot/decision");
        assertEquals("/webroot/decision?op=x&v=4", TemplateUtils.render("${servletURL}?op=x&v=${2+2}", map));

        Calculator c = Calculator.createCalculator();
        assertEquals("Hello Bob", TemplateUtils.renderTpl(c, "Hello ${$who}",
                ParameterMapNameSpace.create(Collections.singletonMap("who", "Bob"))));
        assertEquals("the name space is removed again", "Hello ", TemplateUtils.renderTpl(c, "Hello ${$who}"));
    }

    @Test
    public void unknownOrUnclosedPlaceholdersAreLeftAlone() throws Exception {
        assertEquals("x=1 y=${b}", TemplateUtils.renderParameter4Tpl("x=${a} y=${b}", Collections.singletonMap("a", 1)));
        assertEquals("open ${ never closed", TemplateUtils.render("open ${ never closed"));
        assertEquals("nested {braces} kept", "v=3", TemplateUtils.renderParameter4Tpl("v=${f{x}}", Collections.singletonMap("f{x}", 3)));
    }
}
