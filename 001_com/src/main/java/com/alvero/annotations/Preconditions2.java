/*
 * Static argument and state checks that either return the checked value, so they can be used
 * inline, or throw. Failed value checks such as requireTrue, requireNonNull or requirePositive
 * throw IllegalArgumentException, while fail and several no-argument failure methods throw
 * IllegalStateException, IndexOutOfBoundsException or NullPointerException instead. The report
 * group and the expect methods only log an error through Logger and return. The many short aliases
 * delegate to a small core (requireTrue, requireNonNull, requireNonNegative, requireNull,
 * checkNoNullElements, requireInstance) and keep its messages. One static flag, enabled, set
 * through setEnabled or setChecksEnabled, is read only by checkState, the two event-thread
 * assertions and isEnabled.
 */
package com.alvero.annotations;

import com.alvero.util.logging.LogLevel;
import com.alvero.util.logging.Logger;

import java.awt.EventQueue;
import java.util.Collection;
import java.util.Objects;

public class Preconditions2{

    /**
     * Starts true and is changed only through setEnabled or its alias setChecksEnabled; being
     * static, a change affects every caller in the program at once.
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
        // Throws IllegalStateException rather than the IllegalArgumentException of the require
        // methods; requireEventThread, checkState and both event-thread assertions fail through
        // here.
        throw new IllegalStateException("assertion failed");
    }

    /**
     * Example: requireZero(3) throws "v=3"; the msg overloads below replace that text with the
     * caller's message.
     */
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

    /**
     * Throws with no message at all, unlike requireZero, so a stack trace is all a failure shows.
     */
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

    /**
     * Zero passes and -1 throws "v=-1"; the index, count and non-negative aliases further down all
     * route here, so they check only this lower bound.
     */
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

    /**
     * Zero is rejected here, unlike requireNonNegative: requirePositive(0) throws "v=0".
     */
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

    /**
     * The message shows both values: requireEqual(2, 3) throws "assertion failed: 2 != 3".
     */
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
        // Objects.equals makes two nulls equal and a single null unequal, so requireEqual(null,
        // null) passes; enum constants compare by identity.
        if (!Objects.equals(v1, v2))
            throw new IllegalArgumentException("assertion failed: " + v1 + " != " + v2);
    }

    public static void requireEqual(@Nullable2 String v1, @Nullable2 String v2){
        if (!Objects.equals(v1, v2))
            throw new IllegalArgumentException("assertion failed: " + v1 + " != " + v2);
    }

    @NotNull
    public static String requireNonEmpty(@Nullable2 String v){
        // requireNonNull runs first, so null fails with "assertion failed: null" while "" fails
        // with no message; a string of spaces passes here, unlike validate.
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
        // Null and empty both fail with the same msg, so the exception text does not tell the two
        // cases apart.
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
        // The collection's toString, covering every element, becomes part of the exception text.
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
        // Class.isInstance is false for null, so a null obj fails and the method never returns
        // null; type.cast then only changes the static type.
        if (!type.isInstance(obj))
            throw new IllegalArgumentException("assertion failed: " + obj + " is not an instance of " + type);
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
        // defaultObj is checked only when obj is null: defaultIfNull(x, null) returns x, but
        // defaultIfNull(null, null) throws with message "defaultObj".
        return obj != null ? obj : requireNonNull(defaultObj, "defaultObj");
    }

    public static void require(boolean v){
        requireTrue(v);
    }

    public static void passert(boolean v){
        requireTrue(v);
    }

    public static void assertNull(@Nullable2 Object obj){
        requireNull(obj);
    }

    public static <X, Y extends Collection<? extends X>> Y requireNotEmpty(@Nullable2 Y v){
        return requireNonEmpty(v);
    }

    public static <T> T[] requireNotEmpty(@Nullable2 T[] v){
        return requireNonEmpty(v);
    }

    // The two checks follow their callers: the @Guarded Swing code calls assertOnEventThread and must run on
    // the event thread; the @Asserted slow work calls assertNotOnEventThread and must run off it.
    public static void assertOnEventThread(){
        if (!enabled)
            if (!EventQueue.isDispatchThread())
                fail();
    }

    public static void assertNotOnEventThread(){
        if (!enabled)
            if (EventQueue.isDispatchThread())
                fail();
    }

    /**
     * Protected while every member is static, so only this package or a subclass can create an
     * instance.
     */
    protected Preconditions2(){
    }

    public static boolean isEnabled(){
        return enabled;
    }

    public static void setEnabled(boolean enabled){
        // The new value is seen by every later call to checkState and the event-thread assertions,
        // whatever code made them.
        Preconditions2.enabled = enabled;
    }

    // ---- hard failures: each throws ----

    public static void assertionFailed() { fail(); }
    public static void unexpected() { fail(); }
    /**
     * Has its own message instead of going through fail, so its IllegalStateException text differs
     * from that of assertionFailed or unexpected.
     */
    public static void unreachable() { throw new IllegalStateException("unreachable code reached"); }
    public static void shouldNotReachHere() { unreachable(); }
    public static void assertUnreachable() { unreachable(); }
    public static void assertNonJava() { throw new IllegalStateException("assertion failed: a Java method where a non-Java one is expected"); }
    public static void reject() { throw new IllegalArgumentException("assertion failed: rejected argument"); }
    public static void failRange() { throw new IllegalArgumentException("assertion failed: value out of range"); }
    public static void failNegative() { throw new IllegalArgumentException("assertion failed: negative value"); }
    public static void throwNegative() { failNegative(); }
    public static void checkNonZero() { throw new IllegalArgumentException("assertion failed: zero"); }
    public static void checkNotEmpty() { throw new IllegalArgumentException("assertion failed: empty"); }
    public static void failOnMismatch() { throw new IllegalArgumentException("assertion failed: sizes differ"); }
    /**
     * The hard failures differ in exception type, so a caller catching one of
     * IndexOutOfBoundsException, IllegalStateException, IllegalArgumentException or
     * NullPointerException will not catch the others.
     */
    public static void invalidIndex() { throw new IndexOutOfBoundsException("assertion failed: invalid index"); }
    public static void ensureInitialized() { throw new IllegalStateException("assertion failed: not initialized"); }
    public static void throwNpe() { throw new NullPointerException("assertion failed: null"); }
    public static void throwNullPointer() { throwNpe(); }
    public static void failNullCheck() { throwNpe(); }
    public static void failNullReturn() { throw new NullPointerException("assertion failed: null returned"); }
    /**
     * This no-argument form throws NullPointerException, while checkNotNull(value) below throws
     * IllegalArgumentException through requireNonNull.
     */
    public static void checkNotNull() { throwNpe(); }

    /** A check point without a condition: there is nothing to verify. */
    public static void check() {
    }

    // ---- soft failures: logged, then the caller goes on ----

    public static void reportBug() { report("assertion failed"); }
    /**
     * reportError, reportFailure and reportViolation all end in the same log call with the same
     * "assertion failed" text, so the log cannot tell them apart.
     */
    public static void reportError() { reportBug(); }
    public static void reportFailure() { reportBug(); }
    public static void reportViolation() { reportBug(); }
    public static void reportUnexpected() { report("unexpected state"); }

    public static void expect(boolean condition) {
        // Unlike requireTrue this never throws: a false condition is logged and the caller goes
        // on.
        if (!condition) reportBug();
    }

    public static void expectNonNegative(long value) {
        // Example: expectNonNegative(-4) logs "assertion failed: negative value -4" and returns; 0
        // logs nothing.
        if (value < 0) report("assertion failed: negative value " + value);
    }

    public static void expectNull(@Nullable2 Object value) {
        if (value != null) report("assertion failed: not null: " + value);
    }

    private static void report(@NotNull String message) {
        // The IllegalStateException is created only to carry a stack trace into the log and is
        // never thrown, so the entry shows where the report came from.
        Logger.getLogger().log(LogLevel.ERROR, message, new IllegalStateException(message));
    }

    // ---- conditions ----

    public static void check(boolean condition) { requireTrue(condition); }
    /**
     * A call such as check(true) binds to check(boolean), not the generic check(T), because Java
     * prefers a primitive match over boxing.
     */
    public static void assertTrue(boolean condition) { requireTrue(condition); }
    public static void checkTrue(boolean condition) { requireTrue(condition); }
    public static void assertFalse(boolean condition) { requireFalse(condition); }
    public static void checkFalse(boolean condition) { requireFalse(condition); }

    /**
     * Mixing an int and a long argument widens the int and selects the long overloads.
     */
    public static void assertEqual(int a, int b) { requireEqual(a, b); }
    public static void assertEqual(long a, long b) { requireEqual(a, b); }
    public static void assertEquals(long a, long b) { requireEqual(a, b); }
    public static void assertEquals(int a, int b) { requireEqual(a, b); }
    public static void checkEqual(int a, int b) { requireEqual(a, b); }

    public static void checkZero(int value) { requireZero(value); }
    public static void checkZero(int value, @NotNull String message) { requireZero(value, message); }

    /**
     * Returns the checked value so it can be assigned inline, as in int n = checkPositive(count).
     */
    public static int checkPositive(int value) { return requirePositive(value); }
    public static long checkPositive(long value) { return requirePositive(value); }
    public static long requirePositiveLong(long value) { return requirePositive(value); }
    public static long requireNonZeroLong(long value) { return requireNonZero(value); }

    public static int checkNonNegative(int value) { return requireNonNegative(value); }
    public static long checkNonNegative(long value) { return requireNonNegative(value); }
    public static int nonNegative(int value) { return requireNonNegative(value); }
    public static long assertNonNegative(long value) { return requireNonNegative(value); }
    /**
     * Only the lower bound is checked: checkIndex(-1) throws "v=-1", and any non-negative index
     * passes whatever size the indexed thing has.
     */
    public static int checkIndex(int index) { return requireNonNegative(index); }
    public static int checkedIndex(int index) { return requireNonNegative(index); }
    public static int validIndex(int index) { return requireNonNegative(index); }
    public static int checkCount(int count) { return requireNonNegative(count); }

    /** A percentage, 0..100. */
    public static int checkPercent(int value) {
        // Both ends are inclusive: 0 and 100 pass, while -1 and 101 throw, the latter as
        // "assertion failed: not a percentage: 101".
        if (value < 0 || value > 100) throw new IllegalArgumentException("assertion failed: not a percentage: " + value);
        return value;
    }

    /** The value, or 1 where it is smaller. */
    public static int atLeastOne(int value) {
        // Never throws; 0 and -5 both become 1, and 7 stays 7.
        return Math.max(1, value);
    }

    // ---- nulls ----

    public static <T> @NotNull T notNull(@Nullable2 T value) { return requireNonNull(value); }
    public static <T> @NotNull T nonNull(@Nullable2 T value) { return requireNonNull(value); }
    public static <T> @NotNull T checkNotNull(@Nullable2 T value) { return requireNonNull(value); }
    public static <T> @NotNull T checkNotNull(@Nullable2 T value, @NotNull String msg) { return requireNonNull(value, msg); }
    public static <T> @NotNull T assertNotNull(@Nullable2 T value) { return requireNonNull(value); }
    public static <T> @NotNull T check(@Nullable2 T value) { return requireNonNull(value); }
    /**
     * Null is rejected before unboxing, so a null Integer gives IllegalArgumentException rather
     * than NullPointerException.
     */
    public static int toInt(@Nullable2 Integer value) { return requireNonNull(value); }

    /**
     * Null fails before intern is called; the result is the pooled instance, so equal strings
     * passed through here can be compared with ==.
     */
    public static @NotNull String intern(@Nullable2 String value) { return requireNonNull(value).intern(); }

    /** A string that names something: neither null nor blank. */
    public static @NotNull String validate(@Nullable2 String name) {
        // isBlank also rejects whitespace-only names such as "  ", which requireNonEmpty would let
        // through.
        if (name == null || name.isBlank()) throw new IllegalArgumentException("assertion failed: empty name");
        return name;
    }

    public static void assertNull(@Nullable2 Object value, @NotNull String message) { requireNull(value, message); }
    public static void checkUnset(@Nullable2 Object value) { requireNull(value); }
    public static void checkUnused(@Nullable2 Object value) { requireNull(value); }
    public static void haveNull(@Nullable2 Object value) { requireNull(value); }

    /**
     * Same rule as defaultIfNull: second is looked at only when first is null, and two nulls
     * throw.
     */
    public static <T> @NotNull T firstNonNull(@Nullable2 T first, @Nullable2 T second) { return defaultIfNull(first, second); }

    public static void checkEmpty(@NotNull Collection<?> collection) { requireEmpty(collection); }

    // ---- elements ----

    public static <T> @NotNull T[] checkNoNulls(@NotNull T[] array) { return checkNoNullElements(array); }
    /**
     * Every array alias here runs the same scan and gives the same message.
     */
    public static <T> @NotNull T[] checkElements(@NotNull T[] array) { return checkNoNullElements(array); }
    public static <T> @NotNull T[] checkArray(@NotNull T[] array) { return checkNoNullElements(array); }
    public static <T> @NotNull T[] checkNotNullElements(@NotNull T[] array) { return checkNoNullElements(array); }
    public static <T> @NotNull T[] assertNoNulls(@NotNull T[] array) { return checkNoNullElements(array); }
    public static <T> @NotNull T[] requireNoNullElements(@NotNull T[] array) { return checkNoNullElements(array); }

    /**
     * The collection overloads; an array argument picks the T[] versions above, since an array is
     * not a Collection.
     */
    public static <C extends Collection<?>> @NotNull C checkNoNulls(@NotNull C collection) { return checkNoNullElements(collection); }
    public static <C extends Collection<?>> @NotNull C checkElements(@NotNull C collection) { return checkNoNullElements(collection); }
    public static <C extends Collection<?>> @NotNull C checkNotNullElements(@NotNull C collection) { return checkNoNullElements(collection); }
    public static <C extends Collection<?>> @NotNull C assertNoNulls(@NotNull C collection) { return checkNoNullElements(collection); }
    public static <C extends Collection<?>> @NotNull C requireNoNullElements(@NotNull C collection) { return checkNoNullElements(collection); }

    public static <C extends Collection<?>> @NotNull C checkNoNullElements(@NotNull C collection) {
        // i counts positions in iteration order, so for a List it matches get's index: [a, null]
        // fails with "collection contains null at 1; size=2". An empty collection passes.
        int i = 0;
        for (Object element : collection) {
            if (element == null) throw new IllegalArgumentException("collection contains null at " + i + "; size=" + collection.size());
            i++;
        }
        return collection;
    }

    // ---- types ----

    public static <T> @NotNull T cast(@Nullable2 Object value, @NotNull Class<T> type) { return requireInstance(value, type); }
    public static <T> @NotNull T requireType(@Nullable2 Object value, @NotNull Class<T> type) { return requireInstance(value, type); }
    public static <T> @NotNull T assertInstance(@Nullable2 Object value, @NotNull Class<T> type) { return requireInstance(value, type); }
    public static <T> @NotNull T checkInstanceOf(@Nullable2 Object value, @NotNull Class<T> type) { return requireInstance(value, type); }

    // ---- threads and switches ----

    public static void assertEventThread() { assertOnEventThread(); }
    public static void assertNotEventThread() { assertNotOnEventThread(); }

    /** Swing parts are built on the event thread only. */
    public static void requireEventThread() {
        // Checked on every call: enabled is not read, so setEnabled(false) does not turn it off;
        // failure comes through fail as IllegalStateException.
        if (!EventQueue.isDispatchThread()) fail();
    }

    public static void setChecksEnabled(boolean enabled) { setEnabled(enabled); }

    // ---- more names that callers use ----

    public static <T> T requireNotNull(@Nullable2 T obj){ return requireNonNull(obj); }
    public static <T> T required(@Nullable2 T obj){ return requireNonNull(obj); }
    public static <T> T assumeNotNull(@Nullable2 T obj){ return requireNonNull(obj); }
    /** A check of the kind that AppComponent.create switches on only when running headless. */
    public static void checkState(boolean v){ if (enabled && !v) fail(); }
    /**
     * Takes its null handling from requireEqual(String, String): two nulls count as equal.
     */
    public static void checkEquals(@Nullable2 String v1, @Nullable2 String v2){ requireEqual(v1, v2); }
    public static void requireEqualInts(int v1, int v2){ requireEqual(v1, v2); }
    public static int requireNonNegativeInt(int v){ return requireNonNegative(v); }
    public static int assertNonNegativeInt(int v){ return requireNonNegative(v); }
    public static long assertNonNegativeLong(long v){ return requireNonNegative(v); }
    public static int assertNonNegative(int v){ return requireNonNegative(v); }
    public static int assertPositive(int v){ return requirePositive(v); }
    public static int requireValidIndex(int v){ return requireNonNegative(v); }
    public static void assertEmpty(@NotNull Collection<?> collection){ requireEmpty(collection); }
    public static void requireEmptyList(@NotNull Collection<?> collection){ requireEmpty(collection); }
    public static void checkMainThread(){ assertOnEventThread(); }
    public static void checkThread(){ assertOnEventThread(); }
}
