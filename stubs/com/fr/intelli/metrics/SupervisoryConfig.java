// Stand-in for the maker's metrics settings: the memory one measure unit (one cell) is taken to use,
// in bytes (system property "fr.unitMemory", default 1024).
package com.fr.intelli.metrics;

public class SupervisoryConfig {

    private static final SupervisoryConfig INSTANCE = new SupervisoryConfig();

    public static SupervisoryConfig getInstance() {
        return INSTANCE;
    }

    public long getUnitMemory() {
        return Long.getLong("fr.unitMemory", 1024L);
    }
}
