package com.fr.chart.chartattr;

import org.junit.Test;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

/**
 * Job: CubicDemo.main opens its window and rotates the cube. .ci/run gives the tests a display
 * (Xvfb); without one, Swing refuses the window.
 */
public class CubicDemoJobTest {

    @Test
    public void theWindowOpensAndTheCubeRotates() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Thread demo = new Thread(() -> CubicDemo.main(new String[0]));
        demo.setDaemon(true);
        demo.start();
        CubicDemo frame = null;
        for (int i = 0; i < 100 && frame == null; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) {
                if (f instanceof CubicDemo && f.isShowing()) {
                    frame = (CubicDemo) f;
                }
            }
        }
        assertTrue("the window did not open", frame != null);
        assertEquals("Cubic Demo", frame.getTitle());
        Object first = frame.rotation_spinner.getValue();
        Thread.sleep(500);
        assertNotEquals("the cube does not rotate", first, frame.rotation_spinner.getValue());

        frame.dispose();
    }

    @Test
    public void withoutADisplayTheWindowIsRefused() {
        assumeTrue(GraphicsEnvironment.isHeadless());
        try {
            CubicDemo.main(new String[0]);
            fail("main returned without a display");
        } catch (HeadlessException expected) {
            // no window without a display
        }
    }
}
