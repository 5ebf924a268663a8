// Stand-in for the maker's resource restrictions: checks a measured amount against the limit of
// its scene. The limit comes from the system property "fr.restriction.SCENE": a number is the
// largest amount allowed, "false" forbids the resource; without the property nothing is limited.
package com.fr.restriction;

import com.fr.restriction.dimension.Dimension;

public class RestrictionDealer<T> {

    private final Object scene;

    RestrictionDealer(Object scene) {
        this.scene = scene;
    }

    public Dimension<T> create(T metric) {
        return new Dimension<>(metric);
    }

    /** Throws MemoryAlarmException when the amount is past the scene's limit. */
    public void check(Dimension<T> dimension) throws MemoryAlarmException {
        String limit = System.getProperty("fr.restriction." + scene);
        if (limit == null || dimension == null || dimension.getMetric() == null) {
            return;
        }
        Object metric = dimension.getMetric();
        if (metric instanceof Boolean) {
            if ((Boolean) metric && "false".equalsIgnoreCase(limit.trim())) {
                throw new MemoryAlarmException("Restriction " + scene + ": not allowed");
            }
        } else if (metric instanceof Number) {
            long max;
            try {
                max = Long.parseLong(limit.trim());
            } catch (NumberFormatException e) {
                return;
            }
            if (((Number) metric).longValue() > max) {
                throw new MemoryAlarmException("Restriction " + scene + ": " + metric + " is more than " + max);
            }
        }
    }
}
