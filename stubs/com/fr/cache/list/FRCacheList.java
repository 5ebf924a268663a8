// Stand-in for the maker's cache list: a list of report rows or values. The maker's list moves
// elements past the threshold out of memory; this one keeps them all in memory.
package com.fr.cache.list;

import java.util.ArrayList;

public class FRCacheList<E> extends ArrayList<E> {

    private final String name;

    public FRCacheList(int threshold, String name) {
        super(Math.max(0, Math.min(threshold, 1024)));
        this.name = name;
    }

    public FRCacheList(int threshold, int preserveCount, String name, boolean compressFirst) {
        this(threshold, name);
    }

    public String getName() {
        return name;
    }
}
