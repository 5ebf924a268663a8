package com.fr.view.module;

import com.fr.module.BaseModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.fun.Service;
import com.fr.web.core.actions.FRViewService;

/**
 * The data-analysis view module, started by the engine module: registers the fr_view service.
 */
public class ViewModule extends BaseModule {

    @Override
    public Service[] service4Register() {
        // Keeps the parent's services and appends fr_view after them.
        return ArrayUtils.addAll(super.service4Register(), new Service[]{
                new FRViewService()
        });
    }
}
