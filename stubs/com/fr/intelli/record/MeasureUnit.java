// Stand-in for the maker's metrics records: how much memory a measured result is taken to use.
package com.fr.intelli.record;

public class MeasureUnit {

    public static final MeasureUnit IGNORE = new MeasureUnit(0, 0);

    private final long count;
    private final long unitMemory;

    private MeasureUnit(long count, long unitMemory) {
        this.count = count;
        this.unitMemory = unitMemory;
    }

    public static MeasureUnit build(long count, long unitMemory) {
        return new MeasureUnit(count, unitMemory);
    }

    public long getCount() {
        return count;
    }

    /** count times the memory of one unit, in bytes. */
    public long getMemory() {
        return count * unitMemory;
    }
}
