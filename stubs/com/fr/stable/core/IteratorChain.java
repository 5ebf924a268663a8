// Stand-in for the maker's stable library (com.fr.stable.core.IteratorChain): written from this project's callers.
package com.fr.stable.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** The elements of several iterators, one after the other. */
public class IteratorChain implements Iterator {

    private final Iterator[] iterators;
    private int index = 0;

    public IteratorChain(Iterator[] iterators) {
        this.iterators = iterators == null ? new Iterator[0] : iterators;
    }

    public boolean hasNext() {
        while (index < iterators.length) {
            if (iterators[index] != null && iterators[index].hasNext()) {
                return true;
            }
            index++;
        }
        return false;
    }

    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return iterators[index].next();
    }

    public void remove() {
        iterators[index].remove();
    }
}
