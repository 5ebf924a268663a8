package com.fr.xml;

import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * While a calculated sheet is read back from XML, its box elements name their relatives (left and
 * upper parents, leading and parent boxes) only by cell. They are collected here, per thread and
 * per kind of relation, until every box is read and the relations can be joined.
 */
public class SynchronizedBoxRelation {

    public static final String LEFT_PARENT = "LN";
    public static final String UP_PARENT = "UN";
    public static final String LEFT_SON_BOX = "LSB";
    public static final String UP_SON_BOX = "USB";
    public static final String LEFT_PARENT_BOX = "LPB";
    public static final String UP_PARENT_BOX = "UPB";

    /**
     * Each thread has its own map, so templates read at the same time on different threads do not
     * mix. Each kind maps a cell to the elements that named it.
     */
    private static final ThreadLocal<Map<String, Map<ColumnRow, List<Object>>>> RELATIONS =
            new ThreadLocal<Map<String, Map<ColumnRow, List<Object>>>>() {
                @Override
                protected Map<String, Map<ColumnRow, List<Object>>> initialValue() {
                    return new HashMap<String, Map<ColumnRow, List<Object>>>();
                }
            };

    private SynchronizedBoxRelation() {
    }

    /**
     * Maps and lists are created on first use. An element named twice for the same cell is kept
     * twice.
     */
    private static void put(String kind, ColumnRow cr, Object element) {
        Map<ColumnRow, List<Object>> map = RELATIONS.get().get(kind);
        if (map == null) {
            map = new HashMap<ColumnRow, List<Object>>();
            RELATIONS.get().put(kind, map);
        }
        List<Object> list = map.get(cr);
        if (list == null) {
            list = new ArrayList<Object>();
            map.put(cr, list);
        }
        list.add(element);
    }

    public static void putLeftPar(ColumnRow cr, Object element) {
        put(LEFT_PARENT, cr, element);
    }

    public static void putUpPar(ColumnRow cr, Object element) {
        put(UP_PARENT, cr, element);
    }

    public static void putLSB(ColumnRow cr, Object box) {
        put(LEFT_SON_BOX, cr, box);
    }

    public static void putUSB(ColumnRow cr, Object box) {
        put(UP_SON_BOX, cr, box);
    }

    public static void putLPB(ColumnRow cr, Object box) {
        put(LEFT_PARENT_BOX, cr, box);
    }

    public static void putUPB(ColumnRow cr, Object box) {
        put(UP_PARENT_BOX, cr, box);
    }

    /**
     * The elements that named the cell as their relative of that kind (one of the constants), in
     * the order they were read; empty when there are none.
     */
    public static List<Object> get(String kind, ColumnRow cr) {
        Map<ColumnRow, List<Object>> map = RELATIONS.get().get(kind);
        List<Object> list = map == null ? null : map.get(cr);
        // A copy is returned, so callers can change it without touching what was collected.
        return list == null ? new ArrayList<Object>() : new ArrayList<Object>(list);
    }

    /**
     * Forgets what this thread collected, once the relations are joined.
     */
    public static void clear() {
        // This removes the thread's map entirely. Otherwise a pooled thread would carry the
        // relations of its last sheet into the next one.
        RELATIONS.remove();
    }
}
