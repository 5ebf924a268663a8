/*
 * Process-wide holder for the stash controller used by report write-back. getInstance lazily
 * creates the single instance with double-checked locking on the volatile field. init must then be
 * called once with a ContextOption; a second call throws IllegalAccessException. init connects a
 * WriteDBSessionController to the option's DB provider, gives it a WriteStashDAO on its DAO
 * session, and exposes StashControllerImpl through a proxy whose DataOperatorMethodHooks use the
 * controller's session store. getStashController returns null until init or setStashController
 * runs, and reset drops the instance so the next getInstance builds a new, uninitialised one.
 */
package com.fr.report.write;

import com.fr.decision.base.db.transaction.DataOperatorMethodHooks;
import com.fr.decision.base.util.ProxyUtil;
import com.fr.report.write.controller.StashController;
import com.fr.report.write.controller.impl.StashControllerImpl;
import com.fr.report.write.dao.WriteStashDAO;
import com.fr.report.write.session.WriteDBSessionController;
import com.fr.stable.db.context.ContextOption;

public class ReportWriteContext {

    private static volatile ReportWriteContext self = null;
    private volatile boolean init = false;

    private StashController stashController = null;

    private ReportWriteContext() {
    }

    public static ReportWriteContext getInstance() {
        if (self == null) {
            synchronized (ReportWriteContext.class) {
                if (self == null) {
                    self = new ReportWriteContext();
                }
            }
        }
        return self;
    }

    public ReportWriteContext init(ContextOption contextOption) throws Exception {
        synchronized (this) {
            if (init) {
                throw new IllegalAccessException("ReportWriteContext has already initialized");
            }

            WriteDBSessionController controller = new WriteDBSessionController(contextOption.getDBProvider());
            controller.setStashDAO(new WriteStashDAO(controller.getDAOSession()));
            DataOperatorMethodHooks dataOperatorMethodHooks = new DataOperatorMethodHooks(controller.getSessionStore());

            StashControllerImpl stashControllerImpl = new StashControllerImpl(controller);
            stashController = (StashController) ProxyUtil.createProxy(stashControllerImpl, StashController.class, dataOperatorMethodHooks);
            init = true;
        }
        return this;
    }

    public StashController getStashController() {
        return stashController;
    }

    public void setStashController(StashController stashController) {
        this.stashController = stashController;
    }

    public static synchronized void reset() {
        self = null;
    }

}
