package com.fr.web;

import com.fr.module.BaseModule;
import com.fr.module.ModuleContext;
import org.junit.Test;

import java.util.function.Consumer;

import static com.fr.web.HttpDoubles.assertRefused;
import static com.fr.web.HttpDoubles.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The services reach the servlet's dispatch through the modules that register them, which the
 * engine starts by class name; making a module's services loads their guarded classes, so each
 * registration ends in the refusal.
 */
public class ModuleRegistrationTest {

    @Test
    public void engineServicesAreRefused() {
        // dbcommit, export, fr_print, fr_dialog, widget, fr_utils, fr_log, ecp, reg, fr_watermark ...
        assertRegistrationRefused("com.fr.report.module.EngineModule", BaseModule::service4Register);
    }

    @Test
    public void modulesTheEngineStartsByNameAreRefused() {
        // page_content, print_preview, fr_email, emb, fr_base, wd, fr_attach; fr_view; fr_form and ec_export
        for (String module : new String[]{"com.fr.page.module.PageModule", "com.fr.view.module.ViewModule", "com.fr.form.module.FormModule"}) {
            assertRegistrationRefused(module, BaseModule::service4Register);
        }
        // the form weblets that open a form
        assertRegistrationRefused("com.fr.form.module.FormModule", BaseModule::webletCreator4Register);
    }

    @Test
    public void aServiceThatFailedToRegisterIsNotServed() throws Exception {
        // The module is started first, so its failed registration has already happened when the
        // request arrives.
        ModuleContext.startModule("com.fr.report.module.EngineModule");
        HttpDoubles.Response res = new HttpDoubles.Response();
        new BaseServlet().service(get("op", "fr_dialog", "cmd", "page_setup_dialog"), res.proxy);
        assertEquals(500, res.status);
        assertTrue(res.text(), res.text().contains("fr_dialog") && res.text().contains("is not supported"));
    }

    /**
     * Modules are loaded by class name, as the engine starts them, so this test needs no
     * compile-time reference to them.
     */
    private static void assertRegistrationRefused(String module, Consumer<BaseModule> registration) {
        BaseModule instance;
        try {
            // A module that cannot even be made fails with its own message, so a missing class is
            // not taken for the refusal.
            instance = (BaseModule) Class.forName(module).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError("the engine cannot start " + module, e);
        }
        try {
            registration.accept(instance);
            fail("registered without a licence");
        } catch (Throwable e) {
            assertRefused(e);
        }
    }
}
