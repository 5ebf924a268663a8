// Stand-in for the maker's performance library: estimates the memory an export takes. Without the
// maker's per-object estimation, the heap the JVM uses at the time of the export is reported.
package com.fr.performance;

public class EnginePerformanceManager {

    private static final MemoryEstimation ESTIMATION = new MemoryEstimation();

    public static MemoryEstimation getMemoryEstimation() {
        return ESTIMATION;
    }

    public static class MemoryEstimation {

        /** Bytes of heap in use. */
        public long estimateMemory(Object exporter, Object book) {
            Runtime rt = Runtime.getRuntime();
            return rt.totalMemory() - rt.freeMemory();
        }
    }
}
