package com.fr.chartx.data.field;

/**
 * Which fields of a field collection to take: the key (dimension) fields, the summary
 * (function) fields, the others, all but the keys, or all.
 */
public enum ColumnFieldType {
    KEY_FIELD,
    FUNCTION_FIELD,
    OTHER_FIELD,
    /**
     * All fields but the keys, whereas ALL_FIELD keeps the keys.
     */
    NOT_KEY_FIELD,
    ALL_FIELD
}
