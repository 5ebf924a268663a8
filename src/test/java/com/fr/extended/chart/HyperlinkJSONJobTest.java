/*
 * Checks how ToHyperlinkJSONHelper writes the hyperlink part of a chart point's JSON. With links
 * present it adds a hyperLink object whose parasMap lists one entry per requested point parameter.
 * With an empty link group it writes hyperLink without parasMap. A third test drives
 * dealParameter4Hyperlink with a formula parameter and null session and calculator, and expects a
 * failure whose cause message contains Error to load fine assist.
 */
package com.fr.extended.chart;

import com.fr.base.BaseFormula;
import com.fr.base.Parameter;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.js.WebHyperlink;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Job: hyperlink JSON of chart points (ToHyperlinkJSONHelper).
 */
public class HyperlinkJSONJobTest {

    @Test
    public void aLinkGroupListsThePointValuesItPasses() throws Exception {
        NameJavaScriptGroup links = new NameJavaScriptGroup(new NameJavaScript("detail", new WebHyperlink("http://example.com/detail")));
        JSONObject jo = new JSONObject();
        // Two parameters are requested, original category and then value, so parasMap gets two
        // entries with the original category first.
        ToHyperlinkJSONHelper.addJSON(null, jo, links, new HyperLinkPara[]{HyperLinkParaHelper.ORIGINAL_CATEGORY, HyperLinkParaHelper.VALUE});
        System.out.println(jo);
        JSONArray paras = jo.getJSONObject("hyperLink").getJSONArray("parasMap");
        assertEquals(2, paras.length());
        assertEquals("CATEGORY", paras.getJSONObject(0).getString("key"));
        // The original category maps to the key CATEGORY, with originalCategory as the second of
        // its props.
        assertEquals("originalCategory", paras.getJSONObject(0).getJSONArray("props").getString(1));
    }

    @Test
    public void noLinksGiveNoParameterMap() throws Exception {
        JSONObject jo = new JSONObject();
        ToHyperlinkJSONHelper.addJSON(null, jo, new NameJavaScriptGroup(), new HyperLinkPara[]{HyperLinkParaHelper.VALUE});
        assertFalse(jo.getJSONObject("hyperLink").has("parasMap"));
    }

    @Test
    public void formulaParametersNeedTheSessionAndEndInTheLicenceRefusal() {
        ParameterProvider[] parameters = {new Parameter("p", BaseFormula.createFormulaBuilder().build("=1+1"))};
        try {
            // Both the session and the calculator are passed as null.
            ToHyperlinkJSONHelper.dealParameter4Hyperlink(parameters, null, null);
            fail("the session lookup is licence guarded");
        } catch (Throwable e) {
            System.out.println("refused: " + e.getCause());
            assertTrue(String.valueOf(e.getCause()), e.getCause() != null && e.getCause().getMessage().contains("Error to load fine assist"));
        }
    }
}
