package com.fr.chart.chartattr;

import org.junit.Test;

import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

/**
 * Job: CubicDemo.main opens its window. Without a display (no X server, no Xvfb here) the window
 * cannot open: the run is skipped and Swing refuses with a HeadlessException.
 */
public class CubicDemoJobTest {

    @Test
    public void withoutADisplayTheWindowIsRefused() {
        assumeTrue(GraphicsEnvironment.isHeadless());
        try {
            CubicDemo.main(new String[0]);
        } catch (HeadlessException e) {
            System.out.println("no display: " + e);
            return;
        }
        assertTrue("main returned without a display", false);
    }
}
