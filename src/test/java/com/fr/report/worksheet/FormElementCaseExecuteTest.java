package com.fr.report.worksheet;

import com.fr.form.FormProvider;
import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.report.cell.DefaultTemplateCellElement;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FormElementCaseExecuteTest {

    @Test
    public void aFormBlockRunsOnlyBehindTheLicence() {
        final FormElementCase block = new FormElementCase();
        block.setName("report0");
        block.addCellElement(new DefaultTemplateCellElement(0, 0, "x"));
        final ElementCaseEditorProvider editor = (ElementCaseEditorProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ElementCaseEditorProvider.class}, (proxy, method, args) ->
                        "getElementCase".equals(method.getName()) ? block : "report0");
        FormProvider form = (FormProvider) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{FormProvider.class},
                (proxy, method, args) -> "getElementCases".equals(method.getName()) ? Collections.singletonList(editor) : null);
        block.setTabledataSource(form);
        try {
            block.getResultBook(new HashMap<String, Object>());
            fail("a form block executed without a licence");
        } catch (Throwable t) {
            StringBuilder all = new StringBuilder();
            for (Throwable c = t; c != null; c = c.getCause()) {
                all.append(c).append('\n');
            }
            assertTrue(all.toString(), all.indexOf("Error to load fine assist") >= 0);
        }
    }
}
