package com.fr.chart.module;

import com.fr.chart.chartdata.BaseMapAreaValue;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.general.ModuleContext;
import com.fr.stable.bridge.StableFactory;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The engine starts the chart module by name; it registers the map value classes that
 * cell-defined map charts create by name.
 */
public class ChartModuleTest {

    @Test
    public void startsByNameAndRegistersTheMapValueClasses() {
        // The module is started by its class name, the same way the engine starts it.
        ModuleContext.startModule("com.fr.chart.module.ChartModule");
        assertTrue(ChartModule.isStarted());
        // The lookup is by the mark "BaseMapAreaValue". Starting the module registers the class
        // behind that mark.
        Object area = StableFactory.getMarkedInstanceObjectFromClass("BaseMapAreaValue", BaseMapAreaValue.class);
        assertTrue(area instanceof MapAreaValue);
    }
}
