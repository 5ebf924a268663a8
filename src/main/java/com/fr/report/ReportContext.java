package com.fr.report;

import com.fr.report.controller.OffsetIPRelativeController;
import com.fr.report.controller.PrintOffsetController;
import com.fr.report.controller.RemoteDesignAuthorityController;
import com.fr.report.write.session.WriteDBSessionController;
import com.fr.stable.db.context.ContextOption;

/**
 * Process-wide holder for the report's own database-backed controllers (print offsets, IP
 * relations of print offsets, remote design authorities). It is created lazily and initialised
 * once per instance.
 */
public class ReportContext {

    /**
     * volatile makes double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile ReportContext self = null;
    private volatile boolean init = false;

    private PrintOffsetController printOffsetController = null;
    private OffsetIPRelativeController ipRelativeController = null;
    private RemoteDesignAuthorityController remoteDesignAuthorityController = null;

    private ReportContext() {
    }

    public static ReportContext getInstance() {
        if (self == null) {
            synchronized (ReportContext.class) {
                if (self == null) {
                    self = new ReportContext();
                }
            }
        }
        return self;
    }

    /**
     * The controllers share one session controller over the context's database: each call runs in
     * its own transaction on the calling thread's connection.
     */
    public ReportContext init(ContextOption contextOption) throws Exception {
        // Locking the instance stops two threads from both building controllers. A second call
        // throws instead of replacing the controllers.
        synchronized (this) {
            if (init) {
                throw new IllegalAccessException("ReportContext has already initialized");
            }
            // All three controllers share this one session controller and so the same database
            // provider.
            WriteDBSessionController controller = new WriteDBSessionController(contextOption.getDBProvider());
            printOffsetController = new PrintOffsetController(controller);
            ipRelativeController = new OffsetIPRelativeController(controller);
            remoteDesignAuthorityController = new RemoteDesignAuthorityController(controller);
            // This is set last, so a failure while building the controllers leaves init false and
            // init can be called again.
            init = true;
        }
        return this;
    }

    /**
     * These getters return null until init has run on this instance.
     */
    public PrintOffsetController getPrintOffsetController() {
        return printOffsetController;
    }

    public OffsetIPRelativeController getIpRelativeController() {
        return ipRelativeController;
    }

    public RemoteDesignAuthorityController getRemoteDesignAuthorityController() {
        return remoteDesignAuthorityController;
    }

    /**
     * Drops the singleton, so the next getInstance creates an instance that can be initialised
     * again.
     */
    public static synchronized void reset() {
        // Anyone still holding the old instance keeps its controllers. Only later getInstance
        // calls see a new one.
        self = null;
    }
}
