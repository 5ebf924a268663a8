// Stand-in for the maker's helper that turns database values into plain values.
package com.fr.data;

import com.fr.data.core.db.handler.BlobDelegate;

import java.io.Reader;
import java.sql.Clob;

public class DataBaseUtils {

    private DataBaseUtils() {
    }

    /**
     * Large objects from the database become plain values: a CLOB its text, a BLOB its bytes;
     * anything else is returned as is.
     */
    public static Object resolveFRFileValue(Object value) {
        if (value instanceof BlobDelegate) {
            return ((BlobDelegate) value).getBytes();
        }
        if (value instanceof Clob) {
            return clobToString((Clob) value);
        }
        return value;
    }

    static String clobToString(Clob clob) {
        try (Reader reader = clob.getCharacterStream()) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            for (int n; (n = reader.read(buf)) > 0; ) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
