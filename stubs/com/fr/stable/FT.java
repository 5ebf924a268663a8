// Stand-in for the maker's stable library (com.fr.stable.FT): an index range from (inclusive) to (exclusive).
package com.fr.stable;

import java.io.Serializable;

public class FT implements Serializable, Cloneable {

    public int from;
    public int to;

    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public boolean equals(Object o) {
        return o instanceof FT && ((FT) o).from == from && ((FT) o).to == to;
    }

    public int hashCode() {
        return from * 31 + to;
    }

    public Object clone() {
        return new FT(from, to);
    }

    public String toString() {
        return "[" + from + "," + to + ")";
    }
}
