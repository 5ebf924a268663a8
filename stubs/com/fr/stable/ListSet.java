// Stand-in for the maker's stable library (com.fr.stable.ListSet): a list that holds each element once,
// in insertion order.
package com.fr.stable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ListSet<E> extends ArrayList<E> {

    private final Set<E> seen = new HashSet<E>();

    public ListSet() {
    }

    public boolean add(E e) {
        if (!seen.add(e)) {
            return false;
        }
        return super.add(e);
    }

    public boolean addAll(Collection<? extends E> c) {
        boolean changed = false;
        for (E e : c) {
            changed |= add(e);
        }
        return changed;
    }

    public boolean contains(Object o) {
        return seen.contains(o);
    }

    public int indexOf(Object o) {
        return seen.contains(o) ? super.indexOf(o) : -1;
    }

    public E remove(int index) {
        E e = super.remove(index);
        seen.remove(e);
        return e;
    }

    public boolean remove(Object o) {
        seen.remove(o);
        return super.remove(o);
    }

    public void clear() {
        seen.clear();
        super.clear();
    }
}
