// Stand-in for the maker's performance library: records export infos and cell calculation times
// in memory (switched on with the system property "fr.performance.record"), counts box elements,
// and lets a thread switch recording off for a while.
package com.fr.performance;

import com.fr.performance.info.IExportInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class PerformanceManager {

    private static final Recorder RECORDER = new Recorder();
    private static final InfoFactory INFO_FACTORY = new InfoFactory();
    private static final RuntimeMonitor MONITOR = new RuntimeMonitor();
    private static final RecorderManager RECORDER_MANAGER = new RecorderManager();

    public static boolean isUsePerformanceRecorder() {
        return Boolean.getBoolean("fr.performance.record") && RECORDER_MANAGER.isEnabled();
    }

    public static Recorder getRecorder() {
        return RECORDER;
    }

    public static InfoFactory getInfoFactory() {
        return INFO_FACTORY;
    }

    public static RuntimeMonitor getRuntimeMonitor() {
        return MONITOR;
    }

    public static RecorderManager getRecorderManager() {
        return RECORDER_MANAGER;
    }

    public static class InfoFactory {

        public IExportInfo createExportInfo() {
            return new ExportInfo();
        }
    }

    static class ExportInfo implements IExportInfo {
        private String type;
        private long exportTime;
        private long memory;

        public void setType(String type) {
            this.type = type;
        }

        public void setExportTime(long millis) {
            this.exportTime = millis;
        }

        public void setMemory(long bytes) {
            this.memory = bytes;
        }

        public String toString() {
            return "export " + type + " in " + exportTime + " ms, " + memory + " bytes";
        }
    }

    public static class Recorder {

        private final List<IExportInfo> exports = new ArrayList<>();
        private final Map<String, Long> cellTimes = new LinkedHashMap<>();

        public synchronized void recordExportInfo(IExportInfo info) {
            if (info != null && RECORDER_MANAGER.isEnabled()) {
                exports.add(info);
            }
        }

        public synchronized void recordCellCalculateTime(String cell, long millis) {
            if (RECORDER_MANAGER.isEnabled()) {
                cellTimes.merge(cell, millis, Long::sum);
            }
        }

        /** Ends the recording of the current calculation: the cell times are cleared. */
        public synchronized void completeRecorder() {
            cellTimes.clear();
        }
    }

    public static class RuntimeMonitor {

        private final AtomicLong beCount = new AtomicLong();

        /** Counts box elements created by calculations. */
        public void checkAddBeCount(int count) {
            beCount.addAndGet(count);
        }
    }

    public static class RecorderManager {

        private final ThreadLocal<Boolean> threadEnabled = ThreadLocal.withInitial(() -> Boolean.TRUE);

        public boolean isEnabled() {
            return threadEnabled.get();
        }

        public void setThreadEnabled(boolean enabled) {
            threadEnabled.set(enabled);
        }
    }
}
