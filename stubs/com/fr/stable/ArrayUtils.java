// Stand-in for the maker's stable library (com.fr.stable.ArrayUtils): array helpers written from this
// project's callers, handing on to commons-lang3.
package com.fr.stable;

public class ArrayUtils {

    public static final int INDEX_NOT_FOUND = -1;
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
    public static final int[] EMPTY_INT_ARRAY = new int[0];
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }

    public static boolean isNotEmpty(int[] array) {
        return !isEmpty(array);
    }

    public static int getLength(Object array) {
        return array == null ? 0 : java.lang.reflect.Array.getLength(array);
    }

    public static boolean contains(Object[] array, Object o) {
        return org.apache.commons.lang3.ArrayUtils.contains(array, o);
    }

    public static boolean contains(int[] array, int v) {
        return org.apache.commons.lang3.ArrayUtils.contains(array, v);
    }

    public static boolean contains(long[] array, long v) {
        return org.apache.commons.lang3.ArrayUtils.contains(array, v);
    }

    public static boolean contains(char[] array, char v) {
        return org.apache.commons.lang3.ArrayUtils.contains(array, v);
    }

    public static int indexOf(Object[] array, Object o) {
        return org.apache.commons.lang3.ArrayUtils.indexOf(array, o);
    }

    public static int indexOf(int[] array, int v) {
        return org.apache.commons.lang3.ArrayUtils.indexOf(array, v);
    }

    public static int lastIndexOf(int[] array, int v) {
        return org.apache.commons.lang3.ArrayUtils.lastIndexOf(array, v);
    }

    public static int lastIndexOf(Object[] array, Object o) {
        return org.apache.commons.lang3.ArrayUtils.lastIndexOf(array, o);
    }

    @SafeVarargs
    public static <T> T[] addAll(T[] a, T... b) {
        return org.apache.commons.lang3.ArrayUtils.addAll(a, b);
    }

    public static int[] addAll(int[] a, int... b) {
        return org.apache.commons.lang3.ArrayUtils.addAll(a, b);
    }

    public static long[] addAll(long[] a, long... b) {
        return org.apache.commons.lang3.ArrayUtils.addAll(a, b);
    }

    public static <T> T[] add(T[] array, T element) {
        return org.apache.commons.lang3.ArrayUtils.add(array, element);
    }

    public static int[] add(int[] array, int element) {
        return org.apache.commons.lang3.ArrayUtils.add(array, element);
    }

    public static long[] add(long[] array, long element) {
        return org.apache.commons.lang3.ArrayUtils.add(array, element);
    }

    public static <T> T[] remove(T[] array, int index) {
        return org.apache.commons.lang3.ArrayUtils.remove(array, index);
    }

    public static int[] remove(int[] array, int index) {
        return org.apache.commons.lang3.ArrayUtils.remove(array, index);
    }

    public static <T> T[] subarray(T[] array, int start, int end) {
        return org.apache.commons.lang3.ArrayUtils.subarray(array, start, end);
    }

    public static int[] subarray(int[] array, int start, int end) {
        return org.apache.commons.lang3.ArrayUtils.subarray(array, start, end);
    }

    public static long[] toPrimitive(Long[] array) {
        return org.apache.commons.lang3.ArrayUtils.toPrimitive(array);
    }

    public static int[] toPrimitive(Integer[] array) {
        return org.apache.commons.lang3.ArrayUtils.toPrimitive(array);
    }

    public static void reverse(Object[] array) {
        org.apache.commons.lang3.ArrayUtils.reverse(array);
    }
}
