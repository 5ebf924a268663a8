/*
 * Reports the screen's dots per inch, asking the toolkit once and caching the answer in a static
 * field.
 */
package com.fr.base;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * The screen's dots per inch (96 when headless).
 */
public class ScreenResolution {

    public static final int DEFAULT = 96;

    private static int resolution = -1;

    private ScreenResolution() {
    }

    public static int getScreenResolution() {
        // A negative value means "not read yet". A headless run, or any exception from the
        // toolkit, gives 96.
        if (resolution < 0) {
            int r = DEFAULT;
            if (!GraphicsEnvironment.isHeadless()) {
                try {
                    r = Toolkit.getDefaultToolkit().getScreenResolution();
                } catch (Exception e) {
                    r = DEFAULT;
                }
            }
            resolution = r;
        }
        return resolution;
    }
}
