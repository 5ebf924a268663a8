package com.fr.chart.module;

import com.fr.chart.chartdata.BaseMapAreaValue;
import com.fr.chart.chartdata.BaseMapTitleValue;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.log.FineLoggerFactory;
import com.fr.module.BaseModule;
import com.fr.stable.bridge.StableFactory;

/**
 * The chart module, started by the engine module: registers the chart classes other parts create
 * by name (map values of cell-defined map charts).
 */
public class ChartModule extends BaseModule {

    /**
     * Volatile, so isStarted sees the latest value from any thread.
     */
    private static volatile boolean started = false;

    @Override
    public void start() {
        super.start();
        // Registered under the base names, so lookups for BaseMapAreaValue and BaseMapTitleValue
        // find the map subclasses.
        StableFactory.registerMarkedClass("BaseMapAreaValue", MapAreaValue.class);
        StableFactory.registerMarkedClass("BaseMapTitleValue", MapTitleValue.class);
        // Set only after registration, so a true isStarted means both classes are registered.
        started = true;
        FineLoggerFactory.getLogger().info("Chart module started");
    }

    @Override
    public void stop() {
        started = false;
        super.stop();
    }

    /**
     * @return whether the module has started (and not stopped)
     */
    public static boolean isStarted() {
        return started;
    }

    /**
     * @return the class registered for map area values
     */
    public static Class<? extends BaseMapAreaValue> mapAreaValueClass() {
        return StableFactory.getMarkedClass("BaseMapAreaValue", BaseMapAreaValue.class);
    }

    /**
     * @return the class registered for map title values
     */
    public static Class<? extends BaseMapTitleValue> mapTitleValueClass() {
        return StableFactory.getMarkedClass("BaseMapTitleValue", BaseMapTitleValue.class);
    }
}
