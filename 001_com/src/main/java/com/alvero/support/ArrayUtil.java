package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

public class ArrayUtil
{
    @NotNull
    public static final byte[] EMPTY_BYTES = new byte[0];

    @NotNull
    public static final char[] EMPTY_CHARS = new char[0];

    @NotNull
    public static final int[] EMPTY_INTS = new int[0];

    @NotNull
    public static final long[] EMPTY_LONGS = new long[0];

    @NotNull
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    @NotNull
    public static final String[] EMPTY_STRINGS = new String[0];

    /**
     * If the length of a range to be sorted is less than this
     * constant, insertion sort is used in preference to merge sort.
     */
    private static final int INSERTION_SORT_THRESHOLD = 7;

    /** Sorts the object indices in place by the comparator (= sort). */
    public static void sortIndices(@NotNull int[] src, @NotNull IntComparator cmp) { sort(src, cmp); }

    public static void sort(@NotNull int[] src, @NotNull IntComparator cmp)
    {
        sort(src, 0, src.length, cmp);
    }

    /**
     * Sorts the specified range of the specified array into the order given by the comparator.
     * The range to be sorted extends from index <tt>fromIndex</tt>, inclusive, to index
     * <tt>toIndex</tt>, exclusive. (If <tt>fromIndex==toIndex</tt>, the range to be sorted is empty.)
     *
     * @param src
     *            the array to be sorted
     * @param cmp
     *            comparator
     */
    public static void sort(@NotNull int[] src, int fromIndex, int toIndex, @NotNull IntComparator cmp)
    {
        // Bounds are checked up front because sortRange indexes both arrays without checks of its
        // own.
        Preconditions2.requireNonNegative(fromIndex);
        Preconditions2.requireTrue(fromIndex <= toIndex);
        Preconditions2.requireTrue(toIndex <= src.length);

        // a copy serves as the merge buffer; the sorted result ends up in src
        sortRange(src.clone(), src, fromIndex, toIndex, 0, cmp);
    }

    /**
     * Sorts the specified sub-array of integers into the order given by the comparator.<br>
     * Note: Changes {@code dest} array!
     */
    private static void sortRange(
        int[] src, int[] dest, int low, int high, int off, IntComparator c)
    {
        // src and dest must hold the same elements over [low, high) on entry. Each recursion level
        // swaps their roles, sorting the halves into the other array and merging back into dest.
        // With off 0, as sort passes it, both arrays share indexes.
        int length = high - low;

        // Insertion sort on smallest arrays
        if (length < INSERTION_SORT_THRESHOLD) {
            // Ranges under 7 elements are insertion-sorted in dest. Swapping only when compare is
            // above 0 keeps equal elements in their order.
            for (int i = low; i < high; ++i)
                for (int j = i; j > low && c.compare(dest[j - 1], dest[j]) > 0; --j)
                    swap(dest, j, j - 1);
            return;
        }

        // Recursively sort halves of dest into src
        int destLow = low;
        int destHigh = high;
        low += off;
        high += off;
        // The unsigned shift keeps the midpoint correct even when low + high overflows int.
        int mid = (low + high) >>> 1;
        sortRange(dest, src, low, mid, -off, c);
        sortRange(dest, src, mid, high, -off, c);

        // If list is already sorted, just copy from src to dest. This is an optimization that
        // results in faster sorts for nearly ordered lists.
        if (c.compare(src[mid - 1], src[mid]) <= 0) {
            System.arraycopy(src, low, dest, destLow, length);
            return;
        }

        // Merge sorted halves (now in src) into dest
        for (int i = destLow, p = low, q = mid; i < destHigh; ++i) {
            // Taking the left element on ties keeps the sort stable.
            if (q >= high || (p < mid && c.compare(src[p], src[q]) <= 0))
                dest[i] = src[p++];
            else
                dest[i] = src[q++];
        }
    }

    // Compares two int values
    public interface IntComparator
    {
        public int compare(int a, int b);
    }

    private static void swap(int[] x, int a, int b)
    {
        int t = x[a];
        x[a] = x[b];
        x[b] = t;
    }

    public static char[] newCharArray(int size)
    {
        // Size 0 returns the shared empty array, so callers must not rely on a distinct instance.
        // Any other size must pass requirePositive.
        return (size == 0) ? EMPTY_CHARS : new char[Preconditions2.requirePositive(size)];
    }

    public static int[] newIntArray(int size)
    {
        return (size == 0) ? EMPTY_INTS : new int[Preconditions2.requirePositive(size)];
    }

    public static long[] newLongArray(int size)
    {
        return (size == 0) ? EMPTY_LONGS : new long[Preconditions2.requirePositive(size)];
    }

    /**
     * Assumes the range of the array is sorted.
     * 
     * @return key's index, if present, or -idx-1 where idx is index where it should be inserted
     */
    public static int binarySearchLong(@NotNull long[] array, int start, int end, long key)
    {
        // end is exclusive. For {10, 20, 30} and key 25 the loop ends with low 2, so -3 is
        // returned. With duplicate keys, any matching index may be returned.
        int low = start;
        int high = end - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long midVal = array[mid];
            if (midVal < key) low = mid + 1;
            else if (midVal > key) high = mid - 1;
            else return mid; // key found
        }
        return -(low + 1); // key not found
    }

    public static int binarySearchInt(@NotNull int[] array, int start, int end, int key)
    {
        // Same contract and result encoding as binarySearchLong.
        int low = start;
        int high = end - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midVal = array[mid];
            if (midVal < key) low = mid + 1;
            else if (midVal > key) high = mid - 1;
            else return mid; // key found
        }
        return -(low + 1); // key not found
    }

    public static boolean prefixEquals(@NotNull byte[] a, @NotNull byte[] b, int lengthToMatch)
    {
        // A lengthToMatch of 0 always returns true.
        Preconditions2.requireTrue(a.length >= lengthToMatch);
        Preconditions2.requireTrue(b.length >= lengthToMatch);
        for (int i = 0; i < lengthToMatch; i++)
            if (a[i] != b[i]) return false;
        return true;
    }

    @SafeVarargs
    @NotNull
    public static <T> T[] removeNulls(@NotNull T ... array)
    {
        // With no nulls, the argument array itself is returned, not a copy. Otherwise the result
        // is a shorter array of the same runtime type.
        int nullcount = 0;
        for (T t : array) {
            if (t == null) {
                nullcount++;
            }
        }
        if (nullcount == 0) {
            if (array != null) {
                return array;
            }
        } else {
            T[] res = newArrayOfSameType(array, array.length - nullcount);
            int i = 0;
            for (T t : array) {
                if (t != null) {
                    res[i++] = t;
                }
            }
            if (res != null) {
                return res;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    @NotNull
    public static <T> T[] newArrayOfSameType(@NotNull T[] array, int size)
    {
        Class<?> cls = array.getClass();
        // Using the runtime class keeps a String[] a String[]; a plain Object[] skips reflection.
        T[] res = (cls == Object[].class) ?
            (T[]) new Object[size] :
            (T[]) Array.newInstance(cls.getComponentType(), size);
        if (res == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return res;
    }

    public static long[] copyOf(@NotNull long[] array)
    {
        return array.clone();
    }

    public static int indexOfInt(@NotNull int[] array, int value)
    {
        for (int i = 0; i < array.length; i++)
            if (array[i] == value) return i;
        return -1;
    }

    public static int indexOfLong(@NotNull long[] array, long value)
    {
        for (int i = 0; i < array.length; i++)
            if (array[i] == value) return i;
        return -1;
    }

    public static int indexOfByte(@NotNull byte[] array, byte value)
    {
        for (int i = 0; i < array.length; i++)
            if (array[i] == value) return i;
        return -1;
    }

    public static <T> int indexOfObject(@NotNull T[] array, @Nullable2 T value)
    {
        // Objects.equals lets a null value match a null element.
        for (int i = 0; i < array.length; i++)
            if (Objects.equals(array[i], value)) return i;
        return -1;
    }

    public static <T> boolean containsObject(@NotNull T[] array, @Nullable2 T value)
    {
        return indexOfObject(array, value) != -1;
    }

    /**
     * Makes equals and hashCode follow the array's contents, so a long[] can serve as a map key.
     * The array is kept, not copied, and must not change once hashed, because the hash is cached.
     */
    @NotNull
    public static Object wrapLongArray(long[] value) { return new LongArrayKey(value); }

    public static boolean hasNonZeroByte(@NotNull byte[] bytes, int start, int end)
    {
        // end is exclusive; an empty range returns false.
        for (int i = start; i < end; i++)
            if (bytes[i] != 0) return true;
        return false;
    }

    @NotNull
    public static int[] rangeArray(int startInclusive, int endInclusive)
    {
        // Both ends are inclusive, so rangeArray(3, 5) gives {3, 4, 5}. A start above the end
        // gives the shared empty array.
        if (startInclusive > endInclusive) {
            int[] emptyInts = EMPTY_INTS;
            if (emptyInts != null) {
                return emptyInts;
            }
        } else {
            int[] ints = new int[endInclusive - startInclusive + 1];
            for (int i = startInclusive; i <= endInclusive; i++)
                ints[i - startInclusive] = i;
            if (ints != null) {
                return ints;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    private final static class LongArrayKey
    {
        @NotNull
        private final long[] value;

        private int cachedHash;

        public LongArrayKey(@NotNull long[] value)
        {
            this.value = value;
        }

        @Override
        public boolean equals(Object o)
        {
            return (o instanceof LongArrayKey) && Arrays.equals(value, ((LongArrayKey)o).value);
        }

        @Override
        public int hashCode()
        {
            // 0 marks "not yet computed", so a real hash of 0 is stored as 1; otherwise such
            // arrays would be rehashed on every call.
            if (cachedHash == 0) {
                int h = Arrays.hashCode(value);
                if (h == 0) h = 1;
                cachedHash = h;
            }
            return cachedHash;
        }

    }

    @NotNull
    public static String[] toStringArray(@NotNull Collection<String> strings)
    {
        String[] resultArray = strings.toArray(new String[0]);
        if (resultArray == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return resultArray;
    }

    // ---- the helpers above under the names that other callers use ----

    public static final int[] EMPTY_INT_ARRAY = EMPTY_INTS;
    public static final long[] EMPTY_LONG_ARRAY = EMPTY_LONGS;
    public static final char[] EMPTY_CHAR_ARRAY = EMPTY_CHARS;
    public static final Object[] EMPTY_OBJECT_ARRAY = EMPTY_OBJECTS;
    public static final String[] EMPTY_STRING_ARRAY = EMPTY_STRINGS;
    public static final Object[] EMPTY_ARRAY = EMPTY_OBJECTS;
    /** The empty byte array (an empty password). */
    public static final byte[] EMPTY = EMPTY_BYTES;

    public static boolean contains(@NotNull int[] array, int value) { return indexOfInt(array, value) >= 0; }
    public static boolean contains(@NotNull long[] array, long value) { return indexOfLong(array, value) >= 0; }
    public static <T> boolean contains(@NotNull T[] array, @Nullable2 T value) { return containsObject(array, value); }
    public static int indexOf(@NotNull int[] array, int value) { return indexOfInt(array, value); }
    public static <T> int indexOf(@NotNull T[] array, @Nullable2 T value) { return indexOfObject(array, value); }

    /** The index of the element that is the very object given, or -1. */
    public static <T> int indexOfIdentical(@NotNull T[] array, @Nullable2 T value)
    {
        for (int i = 0; i < array.length; i++)
            if (array[i] == value) return i;
        return -1;
    }

    public static boolean hasNonZero(@NotNull byte[] bytes, int start, int end) { return hasNonZeroByte(bytes, start, end); }

    @SafeVarargs public static <T> T[] compact(@NotNull T ... array) { return removeNulls(array); }
    @SafeVarargs public static <T> T[] withoutNulls(@NotNull T ... array) { return removeNulls(array); }
    @SafeVarargs public static <T> T[] nonNull(@NotNull T ... array) { return removeNulls(array); }
    @SafeVarargs public static <T> T[] asArray(@NotNull T ... array) { return removeNulls(array); }
    @SafeVarargs public static <T> T[] toArray(@NotNull T ... array) { return removeNulls(array); }

    /** A copy without the null entries (InspectionPanel2 lists its inspection groups with null gaps). */
    public static <T> T[] copyOf(@NotNull T[] array) { return removeNulls(array.clone()); }
    public static <T> T[] copy(@NotNull T[] array) { return array.clone(); }
    /** A copy without the null elements (an absent column), as copyOf. */
    public static <T> T[] copyArray(@NotNull T[] array) { return removeNulls(array.clone()); }

    public static Object toKey(long[] value) { return wrapLongArray(value); }
}
