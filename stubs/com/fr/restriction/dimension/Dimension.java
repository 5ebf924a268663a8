// Stand-in for the maker's resource restrictions: the measured amount of one restricted resource.
package com.fr.restriction.dimension;

public class Dimension<T> {

    private T metric;

    public Dimension(T metric) {
        this.metric = metric;
    }

    public T getMetric() {
        return metric;
    }

    public void setMetric(T metric) {
        this.metric = metric;
    }
}
