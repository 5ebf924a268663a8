// Stand-in for the maker's stable library (com.fr.stable.monitor.MemoryHelper): written from this project's callers.
package com.fr.stable.monitor;

/** Watches the heap and stops work that would exhaust it. */
public class MemoryHelper {

    /** Stops the current work when memory runs short. */
    public interface MemoryAlarmProcessor {
        void interruptIfConditionMet();
    }

    /** Thrown to stop work when the heap is nearly full. */
    public static class MemoryAlarmException extends RuntimeException {
        public MemoryAlarmException(String message) {
            super(message);
        }
    }

    /** The share of the maximum heap above which work is stopped. */
    private static final double LIMIT = 0.95;

    private static final MemoryAlarmProcessor PROCESSOR = new MemoryAlarmProcessor() {
        public void interruptIfConditionMet() {
            if (usedRatio() < LIMIT) {
                return;
            }
            System.gc();
            double ratio = usedRatio();
            if (ratio >= LIMIT) {
                throw new MemoryAlarmException("Memory is short: " + Math.round(ratio * 100) + "% of the heap is used");
            }
        }
    };

    private MemoryHelper() {
    }

    public static MemoryAlarmProcessor getMemoryAlarmProcessor() {
        return PROCESSOR;
    }

    private static double usedRatio() {
        Runtime rt = Runtime.getRuntime();
        return (double) (rt.totalMemory() - rt.freeMemory()) / rt.maxMemory();
    }
}
