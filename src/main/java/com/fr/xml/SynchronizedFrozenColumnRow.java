package com.fr.xml;

import com.fr.stable.ColumnRow;

/**
 * The frozen cell read from the web attributes of the template this thread is reading, for the
 * parts read after them.
 */
public class SynchronizedFrozenColumnRow {

    private static final ThreadLocal<ColumnRow> FROZEN = new ThreadLocal<ColumnRow>();

    private SynchronizedFrozenColumnRow() {
    }

    public static void putSynchronizedFrozenColumnRow(ColumnRow columnRow) {
        // Nothing here clears the value. It stays on the thread until the next put, null included.
        FROZEN.set(columnRow);
    }

    /**
     * The frozen cell last read on this thread, or null.
     */
    public static ColumnRow getSynchronizedFrozenColumnRow() {
        return FROZEN.get();
    }
}
