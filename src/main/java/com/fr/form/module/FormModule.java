package com.fr.form.module;

import com.fr.module.BaseModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.actions.FormActionService;
import com.fr.web.core.reserve.ExportECService;
import com.fr.web.weblet.ClassFormletCreator;
import com.fr.web.weblet.FormletCreator;

/**
 * The form module, started by the engine module: registers the form services (fr_form, and
 * ec_export for a form's report blocks) and the creators of form weblets.
 */
public class FormModule extends BaseModule {

    @Override
    public Service[] service4Register() {
        // The base module's services come first and the form services are added after them.
        return ArrayUtils.addAll(super.service4Register(), new Service[]{
                new FormActionService(),
                new ExportECService()
        });
    }

    @Override
    public WebletCreator[] webletCreator4Register() {
        // The two form creators are added after those of the base module.
        return ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[]{
                FormletCreator.KEY,
                ClassFormletCreator.KEY
        });
    }
}
