/*
 * Stand-in for the platform's native assist library (not available here).
 * signature() is deliberately not native, so every assist check in the engine refuses.
 */
package com.fr.jvm.assist;

public class FineAssist {

    public static long signature() {
        return 0L;
    }
}
