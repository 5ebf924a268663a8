// Stand-in for the maker's metrics records: the key under which modules declare their record classes.
package com.fr.intelli.record.scene;

public final class MetricKey {

    public static final MetricKey KEY = new MetricKey();

    private MetricKey() {
    }

    public String toString() {
        return "MetricKey";
    }
}
