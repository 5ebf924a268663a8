// Stand-in for the maker's performance records: one export (type, time taken, memory).
package com.fr.performance.info;

public interface IExportInfo {

    void setType(String type);

    void setExportTime(long millis);

    void setMemory(long bytes);
}
