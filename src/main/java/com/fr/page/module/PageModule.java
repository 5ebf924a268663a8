package com.fr.page.module;

import com.fr.module.BaseModule;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.fun.Service;
import com.fr.web.core.AttachmentService;
import com.fr.web.core.actions.BaseCommandService;
import com.fr.web.core.actions.DemoPageAction;
import com.fr.web.core.actions.EmailService;
import com.fr.web.core.actions.EmbResourceOP;
import com.fr.web.core.actions.PageContentService;
import com.fr.web.core.actions.PrintPreviewService;

/**
 * The page module, started by the engine module: registers the services of the paged report
 * page (page content, print preview, e-mail, embedded resources, attachments, base commands,
 * demo pages), and the page actor, the one a name without an actor of its own gets.
 */
public class PageModule extends BaseModule {

    @Override
    public void start() {
        // super.start runs before the page actor is registered.
        super.start();
        // Each start registers a new Actor under ActorFactory.PAGE.
        ActorFactory.registerActor(ActorFactory.PAGE, new Actor());
    }

    @Override
    public Service[] service4Register() {
        // These are appended to the base module's services. BaseCommandService is its shared
        // instance, and the others are created on every call.
        return ArrayUtils.addAll(super.service4Register(), new Service[]{
                new PageContentService(),
                new PrintPreviewService(),
                new EmailService(),
                new EmbResourceOP(),
                BaseCommandService.getInstance(),
                new DemoPageAction(),
                new AttachmentService()
        });
    }
}
