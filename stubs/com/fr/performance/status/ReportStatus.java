// Stand-in for the maker's performance library: where a report session's calculation stands.
package com.fr.performance.status;

public enum ReportStatus {
    INIT, EXECUTING, COMPLETE
}
