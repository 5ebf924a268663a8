/*
 * Static init and reset hooks, both with empty bodies here.
 */
package com.fr.report;

public class VcsContext {

    public static void init() {
    }

    public static void reset() {
    }
}
