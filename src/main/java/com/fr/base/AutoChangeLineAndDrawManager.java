package com.fr.base;

import com.fr.stable.fun.AutoChangeLineAndDrawProcess;

/**
 * The plug-in that replaces the built-in line wrapping of cell text, if one is registered.
 */
public class AutoChangeLineAndDrawManager {

    /**
     * Volatile, so a plug-in set on one thread is seen by painters on other threads. Null means
     * the built-in wrapping is used.
     */
    private static volatile AutoChangeLineAndDrawProcess process;

    private AutoChangeLineAndDrawManager() {
    }

    public static AutoChangeLineAndDrawProcess getProcess() {
        return process;
    }
}
