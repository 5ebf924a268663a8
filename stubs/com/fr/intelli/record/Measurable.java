// Stand-in for the maker's metrics records: something whose measured calls are turned into records.
package com.fr.intelli.record;

public interface Measurable {

    /** The record to keep for a measured call with those arguments, or null for none. */
    Object durableEntity(MeasureObject measureObject, Object... args);

    MeasureUnit measureUnit();
}
