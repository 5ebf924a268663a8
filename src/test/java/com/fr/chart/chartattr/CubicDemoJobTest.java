/*
 * Runs CubicDemo's main method and checks its window on screen, with a second test for machines
 * without a display. With a display, main runs on a daemon thread while the test polls
 * Frame.getFrames for a showing CubicDemo frame. It then compares the rotation spinner value and
 * two screen captures of the first content component, taken half a second apart. Without a
 * display, main must throw HeadlessException. The two JUnit assumptions are opposites, so exactly
 * one of the two tests runs on any machine.
 */
package com.fr.chart.chartattr;

import org.junit.Test;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

/**
 * Job: CubicDemo.main opens its window and draws the cube turning. .ci/run gives the tests a display
 * (Xvfb); without one, Swing refuses the window.
 */
public class CubicDemoJobTest {

    @Test
    public void theWindowOpensAndTheCubeRotates() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // main may not return while its window is open, so it runs on its own daemon thread, which
        // cannot keep the JVM alive after the tests.
        Thread demo = new Thread(() -> CubicDemo.main(new String[0]));
        demo.setDaemon(true);
        demo.start();
        CubicDemo frame = null;
        // Polls up to 100 times at 100 ms, about 10 seconds in all, and stops as soon as a showing
        // CubicDemo frame is found.
        for (int i = 0; i < 100 && frame == null; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) {
                if (f instanceof CubicDemo && f.isShowing()) {
                    frame = (CubicDemo) f;
                }
            }
        }
        assertTrue("the window did not open", frame != null);
        // A short wait lets the window paint before its title and contents are read.
        Thread.sleep(300);
        assertEquals("Cubic Demo", frame.getTitle());
        Component cube = frame.getContentPane().getComponent(0);
        Rectangle area = new Rectangle(cube.getLocationOnScreen(), cube.getSize());
        BufferedImage before = new Robot().createScreenCapture(area);
        // rotation_spinner is read directly, and its value 500 ms later must differ from this one.
        Object first = frame.rotation_spinner.getValue();
        Thread.sleep(500);
        BufferedImage after = new Robot().createScreenCapture(area);
        assertNotEquals("the cube does not rotate", first, frame.rotation_spinner.getValue());
        // Both captures need more than 1000 clearly coloured pixels, so a blank grey area fails
        // even if it changes.
        assertTrue("no cube is drawn", coloured(before) > 1000 && coloured(after) > 1000);
        int w = area.width, h = area.height;
        // The two captures are compared as whole ARGB arrays, so a single changed pixel is enough
        // to pass.
        assertFalse("the drawn cube does not turn",
                Arrays.equals(before.getRGB(0, 0, w, h, null, 0, w), after.getRGB(0, 0, w, h, null, 0, w)));

        frame.dispose();
    }

    /** counts the pixels of a clear colour (the window itself is grey) */
    static int coloured(BufferedImage image) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                Color c = new Color(image.getRGB(x, y));
                int max = Math.max(c.getRed(), Math.max(c.getGreen(), c.getBlue()));
                int min = Math.min(c.getRed(), Math.min(c.getGreen(), c.getBlue()));
                // A pixel counts when its strongest and weakest channels differ by more than 40.
                // Pure red (255,0,0) spreads 255 and counts; grey (200,200,200) spreads 0 and does
                // not.
                if (max - min > 40) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void withoutADisplayTheWindowIsRefused() {
        // Runs only on a headless JVM.
        assumeTrue(GraphicsEnvironment.isHeadless());
        try {
            CubicDemo.main(new String[0]);
            fail("main returned without a display");
        } catch (HeadlessException expected) {
            // no window without a display
        }
    }
}
