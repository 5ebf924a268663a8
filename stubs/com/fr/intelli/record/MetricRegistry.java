// Stand-in for the maker's metrics store: records submitted by the engine (executions, exports,
// function points ...) are kept in memory, newest last, and can be read back by class and
// summarised by query.
package com.fr.intelli.record;

import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.func.SimpleColumnFunc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MetricRegistry {

    private static final Metric METRIC = new Metric();

    public static Metric getMetric() {
        return METRIC;
    }

    public static class Metric {

        private static final int MAX_RECORDS = 10000;

        private final List<Object> records = new ArrayList<>();

        /** Keeps the record; the oldest records are dropped past 10000. */
        public synchronized void submit(Object record) {
            if (record == null) {
                return;
            }
            records.add(record);
            if (records.size() > MAX_RECORDS) {
                records.remove(0);
            }
        }

        /** The kept records of the given class, oldest first. */
        public synchronized <T> List<T> find(Class<T> type) {
            List<T> found = new ArrayList<>();
            for (Object r : records) {
                if (type.isInstance(r)) {
                    found.add(type.cast(r));
                }
            }
            return found;
        }

        /**
         * One row of summaries over the kept records of the class that meet the condition: per
         * column, its aggregate (COUNT, SUM, AVG, MAX, MIN) over the records that also meet the
         * column's own restriction.
         */
        public <T> DataList<List<Object>> findWithMetaData(Class<T> type, QueryCondition condition, List<DataColumn> columns) {
            List<T> rows = new ArrayList<>();
            for (T record : find(type)) {
                if (condition == null || condition.accept(record)) {
                    rows.add(record);
                }
            }
            List<Object> summary = new ArrayList<>();
            for (DataColumn column : columns) {
                summary.add(aggregate(rows, column));
            }
            List<List<Object>> result = new ArrayList<>();
            result.add(summary);
            return new DataList<>(result);
        }

        private static Object aggregate(List<?> rows, DataColumn column) {
            long count = 0;
            double sum = 0;
            Double max = null;
            Double min = null;
            for (Object row : rows) {
                if (column.getRestriction() != null && !column.getRestriction().accept(row)) {
                    continue;
                }
                count++;
                Object v = property(row, column.getColumn());
                if (v instanceof Number) {
                    double d = ((Number) v).doubleValue();
                    sum += d;
                    max = max == null ? d : Math.max(max, d);
                    min = min == null ? d : Math.min(min, d);
                }
            }
            SimpleColumnFunc func = column.getFunc() == null ? SimpleColumnFunc.COUNT : column.getFunc();
            switch (func) {
                case SUM:
                    return sum;
                case AVG:
                    return count == 0 ? 0 : sum / count;
                case MAX:
                    return max;
                case MIN:
                    return min;
                default:
                    return count;
            }
        }

        /** The row's value of the column: a map entry, or the bean's getter / is-getter. */
        private static Object property(Object row, String column) {
            if (row instanceof Map) {
                return ((Map<?, ?>) row).get(column);
            }
            if (row == null || column == null || column.isEmpty()) {
                return null;
            }
            String suffix = Character.toUpperCase(column.charAt(0)) + column.substring(1);
            for (String prefix : new String[]{"get", "is"}) {
                try {
                    return row.getClass().getMethod(prefix + suffix).invoke(row);
                } catch (NoSuchMethodException e) {
                    // try the next form
                } catch (ReflectiveOperationException | RuntimeException e) {
                    return null;
                }
            }
            return null;
        }
    }
}
