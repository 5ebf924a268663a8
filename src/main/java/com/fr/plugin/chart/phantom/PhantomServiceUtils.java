package com.fr.plugin.chart.phantom;

import com.fr.chart.phantom.serverpool.PhantomServerFactory;
import com.fr.chart.phantom.utils.ServerBaseInfo;
import com.fr.log.FineLoggerFactory;

import java.util.Locale;

/**
 * Holds the PhantomJS server pool that renders VanCharts to images on the server.
 */
public class PhantomServiceUtils {

    /**
     * The field is volatile so that request, which takes no lock, sees the latest pool.
     */
    private static volatile PhantomServerFactory factory;

    private PhantomServiceUtils() {
    }

    /**
     * Starts a pool with the given settings (replacing a running one).
     *
     * @return the pool
     */
    public static synchronized PhantomServerFactory startServer(ServerBaseInfo info) {
        // The running pool is stopped first, so at most one pool runs. The field is set only after
        // the new pool has started, so request never sees a pool that is half started.
        stopServer();
        PhantomServerFactory f = new PhantomServerFactory();
        f.init(info);
        f.startServer();
        factory = f;
        return f;
    }

    /**
     * Ends the running pool.
     */
    public static synchronized void stopServer() {
        if (factory != null) {
            factory.destroyServer();
            factory = null;
        }
    }

    public static PhantomServerFactory getFactory() {
        return factory;
    }

    /**
     * @return the answer of a pool server to the request (an image as base64),
     * PhantomServerFactory.NO_SERVICE when no pool runs, "" when no server answered in time
     */
    public static String request(String param) {
        // A local copy, so that a concurrent stopServer cannot null the field between the check
        // and the call.
        PhantomServerFactory f = factory;
        if (f == null) {
            return PhantomServerFactory.NO_SERVICE;
        }
        try {
            return f.requestServer(param);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so that callers can still see the interruption.
            Thread.currentThread().interrupt();
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return "";
        }
    }

    /**
     * @return the i18n script of the locale for the rendered pages ("" when it cannot be had)
     */
    public static String getLocalJs(Locale locale) {
        return PhantomServerFactory.fetchJS(locale);
    }
}
