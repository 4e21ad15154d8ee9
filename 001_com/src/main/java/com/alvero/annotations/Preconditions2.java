package com.alvero.annotations;

import java.awt.EventQueue;
import java.util.Collection;
import java.util.Objects;

/**
 * Static checks that throw IllegalArgumentException, or IllegalStateException from fail(), when a
 * condition does not hold. Value-returning checks give back their argument so they can wrap an
 * expression inline.
 */
public class Preconditions2{

    /**
     * Read and written without synchronization; a change made on one thread is not guaranteed to
     * be seen by another.
     */
    private static boolean enabled = true;

    @NotNull
    public static <T> T[] checkNoNullElements(@NotNull T[] v){
        for (int i = 0; i < v.length; i++)
            if (v[i] == null)
                throw new IllegalArgumentException ("array contains null at " + i + "; length=" + v.length);
        return v;
    }

    public static void fail(){
        throw new IllegalStateException("assertion failed");
    }

    public static void requireZero(int v){
        if (v != 0)
            throw new IllegalArgumentException("v=" + v);
    }

    public static void requireZero(int v, @NotNull String msg){
        if (v != 0)
            throw new IllegalArgumentException(msg);
    }

    public static void requireZero(long v){
        if (v != 0)
            throw new IllegalArgumentException("v=" + v);
    }

    public static void requireZero(long v, @NotNull String msg){
        if (v != 0)
            throw new IllegalArgumentException(msg);
    }

    public static int requireNonZero(int v){
        if (v == 0)
            throw new IllegalArgumentException();
        return v;
    }

    public static long requireNonZero(long v){
        if (v == 0)
            throw new IllegalArgumentException();
        return v;
    }

    public static int requireNonNegative(int v){
        if (v < 0)
            throw new IllegalArgumentException("v=" + v);
        return v;
    }

    public static long requireNonNegative(long v){
        if (v < 0)
            throw new IllegalArgumentException("v=" + v);
        return v;
    }

    public static int requirePositive(int v){
        if (v <= 0)
            throw new IllegalArgumentException("v=" + v);
        return v;
    }

    public static long requirePositive(long v){
        if (v <= 0)
            throw new IllegalArgumentException("v=" + v);
        return v;
    }

    public static long requirePositive(long v, @NotNull String msg){
        if (v <= 0)
            throw new IllegalArgumentException(msg);
        return v;
    }

    public static void requireEqual(int v1, int v2){
        if (v1 != v2)
            throw new IllegalArgumentException("assertion failed: " + v1 + " != " + v2);
    }

    public static void requireEqual(int v1, int v2, @NotNull String msg){
        if (v1 != v2)
            throw new IllegalArgumentException(msg);
    }

    public static void requireEqual(long v1, long v2){
        if (v1 != v2)
            throw new IllegalArgumentException("assertion failed: " + v1 + " != " + v2);
    }

    public static void requireEqual(boolean v1, boolean v2){
        if (v1 != v2)
            throw new IllegalArgumentException("assertion failed: " + v1 + " != " + v2);
    }

    public static void requireEqual(@Nullable2 Enum<?> v1, @Nullable2 Enum<?> v2){
        if (!Objects.equals(v1, v2))
            throw new IllegalArgumentException("assertion failed: " + v1 + " != " + v2);
    }

    public static void requireEqual(@Nullable2 String v1, @Nullable2 String v2){
        if (!Objects.equals(v1, v2))
            throw new IllegalArgumentException("assertion failed: " + v1 + " != " + v2);
    }

    @NotNull
    public static String requireNonEmpty(@Nullable2 String v){
        if (requireNonNull(v).isEmpty())
            throw new IllegalArgumentException();
        return v;
    }

    @NotNull
    public static <X, Y extends Collection<? extends X>> Y requireNonEmpty(@Nullable2 Y v){
        if (requireNonNull(v).isEmpty())
            throw new IllegalArgumentException();
        return v;
    }

    @NotNull
    public static <T> T[] requireNonEmpty(@Nullable2 T[] v){
        if (requireNonNull(v).length == 0)
            throw new IllegalArgumentException();
        return v;
    }

    @NotNull
    public static long[] requireNonEmpty(@Nullable2 long[] v){
        if (requireNonNull(v).length == 0)
            throw new IllegalArgumentException();
        return v;
    }

    @NotNull
    public static int[] requireNonEmpty(@Nullable2 int[] v){
        if (requireNonNull(v).length == 0)
            throw new IllegalArgumentException();
        return v;
    }

    @NotNull
    public static <X, Y extends Collection<? extends X>> Y requireNonEmpty(@Nullable2 Y v, @NotNull String msg){
        if (requireNonNull(v, msg).isEmpty())
            throw new IllegalArgumentException(msg);
        return v;
    }

    @NotNull
    public static String requireNonEmpty(@Nullable2 String v, @NotNull String msg){
        if (requireNonNull(v, msg).isEmpty())
            throw new IllegalArgumentException(msg);
        return v;
    }

    @NotNull
    public static <T> T[] requireEmpty(@NotNull T[] v){
        if (v.length != 0)
            throw new IllegalArgumentException("assertion failed: array is not empty");
        return v;
    }

    public static void requireEmpty(@NotNull Collection<?> collection){
        if (!collection.isEmpty())
            throw new IllegalArgumentException("assertion failed: " + collection + " is not empty");
    }

    public static void requireFalse(boolean v){
        if (v)
            throw new IllegalArgumentException();
    }

    public static void requireFalse(boolean v, @NotNull String msg){
        if (v)
            throw new IllegalArgumentException(msg);
    }

    public static void requireTrue(boolean v){
        if (!v)
            throw new IllegalArgumentException();
    }

    public static void requireTrue(boolean v, @NotNull String msg){
        if (!v)
            throw new IllegalArgumentException(msg);
    }

    @NotNull
    public static <T> T requireInstance(@Nullable2 Object obj, @NotNull Class<T> type){
        if (!type.isInstance(obj))
            throw new IllegalArgumentException("assertion failed: " + obj + " is not an instance of " + type);
        // The cast cannot fail here since isInstance has already passed.
        return type.cast(obj);
    }

    @NotNull
    public static <T> T requireNonNull(@Nullable2 T obj){
        if (obj == null)
            throw new IllegalArgumentException("assertion failed: null");
        return obj;
    }

    public static void requireNull(@Nullable2 Object obj){
        if (obj != null)
            throw new IllegalArgumentException("assertion failed; " + obj);
    }

    public static void requireNull(@Nullable2 Object obj, @NotNull String msg){
        if (obj != null)
            throw new IllegalArgumentException(msg);
    }

    @NotNull
    public static <T> T requireNonNull(@Nullable2 T obj, @NotNull String msg){
        if (obj == null)
            throw new IllegalArgumentException(msg);
        return obj;
    }

    @NotNull
    public static <T> T defaultIfNull(@Nullable2 T obj, @Nullable2 T defaultObj){
        return obj != null ? obj : requireNonNull(defaultObj, "defaultObj");
    }

    public static void assertNotOnEventThread(){
        if (!enabled)
            if (EventQueue.isDispatchThread())
                fail();
    }

    public static void assertOnEventThread(){
        if (!enabled)
            if (!EventQueue.isDispatchThread())
                fail();
    }

    /**
     * No instances; all members are static.
     */
    protected Preconditions2(){
    }

    public static boolean isEnabled(){
        return enabled;
    }

    public static void setEnabled(boolean enabled){
        Preconditions2.enabled = enabled;
    }

}
