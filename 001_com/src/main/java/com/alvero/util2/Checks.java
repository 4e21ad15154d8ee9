package com.alvero.util2;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.util.logging.LogLevel;
import com.alvero.util.logging.Logger;

import java.awt.EventQueue;
import java.util.Collection;

/**
 * The assertion helpers: the require... checks of {@link Preconditions2} and the short forms the
 * code calls. A failed check throws; the report... and expect... forms log the failure with its
 * stack trace and return, so the caller goes on.
 */
public class Checks extends Preconditions2 {

  protected Checks() {
  }

  // ---- hard failures: each throws ----

  public static void assertionFailed() { fail(); }
  public static void unexpected() { fail(); }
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
  public static void invalidIndex() { throw new IndexOutOfBoundsException("assertion failed: invalid index"); }
  public static void ensureInitialized() { throw new IllegalStateException("assertion failed: not initialized"); }
  public static void throwNpe() { throw new NullPointerException("assertion failed: null"); }
  public static void throwNullPointer() { throwNpe(); }
  public static void failNullCheck() { throwNpe(); }
  public static void failNullReturn() { throw new NullPointerException("assertion failed: null returned"); }
  public static void checkNotNull() { throwNpe(); }

  /** A check point without a condition: there is nothing to verify. */
  public static void check() {
  }

  // ---- soft failures: logged, then the caller goes on ----

  public static void reportBug() { report("assertion failed"); }
  public static void reportError() { reportBug(); }
  public static void reportFailure() { reportBug(); }
  public static void reportViolation() { reportBug(); }
  public static void reportUnexpected() { report("unexpected state"); }

  public static void expect(boolean condition) {
    if (!condition) reportBug();
  }

  public static void expectNonNegative(long value) {
    if (value < 0) report("assertion failed: negative value " + value);
  }

  public static void expectNull(@Nullable2 Object value) {
    if (value != null) report("assertion failed: not null: " + value);
  }

  private static void report(@NotNull String message) {
    Logger.getLogger().log(LogLevel.ERROR, message, new IllegalStateException(message));
  }

  // ---- conditions ----

  public static void check(boolean condition) { requireTrue(condition); }
  public static void require(boolean condition) { requireTrue(condition); }
  public static void assertTrue(boolean condition) { requireTrue(condition); }
  public static void checkTrue(boolean condition) { requireTrue(condition); }
  public static void assertFalse(boolean condition) { requireFalse(condition); }
  public static void checkFalse(boolean condition) { requireFalse(condition); }

  public static void assertEqual(int a, int b) { requireEqual(a, b); }
  public static void assertEqual(long a, long b) { requireEqual(a, b); }
  public static void assertEquals(int a, int b) { requireEqual(a, b); }
  public static void checkEqual(int a, int b) { requireEqual(a, b); }

  public static void checkZero(int value) { requireZero(value); }
  public static void checkZero(int value, @NotNull String message) { requireZero(value, message); }

  public static int checkPositive(int value) { return requirePositive(value); }
  public static long checkPositive(long value) { return requirePositive(value); }
  public static long requirePositiveLong(long value) { return requirePositive(value); }
  public static long requireNonZeroLong(long value) { return requireNonZero(value); }

  public static int checkNonNegative(int value) { return requireNonNegative(value); }
  public static long checkNonNegative(long value) { return requireNonNegative(value); }
  public static int nonNegative(int value) { return requireNonNegative(value); }
  public static long assertNonNegative(long value) { return requireNonNegative(value); }
  public static int checkIndex(int index) { return requireNonNegative(index); }
  public static int checkedIndex(int index) { return requireNonNegative(index); }
  public static int validIndex(int index) { return requireNonNegative(index); }
  public static int checkCount(int count) { return requireNonNegative(count); }

  /** A percentage, 0..100. */
  public static int checkPercent(int value) {
    if (value < 0 || value > 100) throw new IllegalArgumentException("assertion failed: not a percentage: " + value);
    return value;
  }

  /** The value, or 1 where it is smaller. */
  public static int atLeastOne(int value) {
    return Math.max(1, value);
  }

  // ---- nulls ----

  public static <T> @NotNull T notNull(@Nullable2 T value) { return requireNonNull(value); }
  public static <T> @NotNull T nonNull(@Nullable2 T value) { return requireNonNull(value); }
  public static <T> @NotNull T checkNotNull(@Nullable2 T value) { return requireNonNull(value); }
  public static <T> @NotNull T assertNotNull(@Nullable2 T value) { return requireNonNull(value); }
  public static <T> @NotNull T check(@Nullable2 T value) { return requireNonNull(value); }
  public static int toInt(@Nullable2 Integer value) { return requireNonNull(value); }

  public static @NotNull String intern(@Nullable2 String value) { return requireNonNull(value).intern(); }

  /** A string that names something: neither null nor blank. */
  public static @NotNull String validate(@Nullable2 String name) {
    if (name == null || name.isBlank()) throw new IllegalArgumentException("assertion failed: empty name");
    return name;
  }

  public static void assertNull(@Nullable2 Object value) { requireNull(value); }
  public static void assertNull(@Nullable2 Object value, @NotNull String message) { requireNull(value, message); }
  public static void checkUnset(@Nullable2 Object value) { requireNull(value); }
  public static void checkUnused(@Nullable2 Object value) { requireNull(value); }
  public static void haveNull(@Nullable2 Object value) { requireNull(value); }

  public static <T> @NotNull T firstNonNull(@Nullable2 T first, @Nullable2 T second) { return defaultIfNull(first, second); }

  public static void checkEmpty(@NotNull Collection<?> collection) { requireEmpty(collection); }

  // ---- elements ----

  public static <T> @NotNull T[] checkNoNulls(@NotNull T[] array) { return checkNoNullElements(array); }
  public static <T> @NotNull T[] checkElements(@NotNull T[] array) { return checkNoNullElements(array); }
  public static <T> @NotNull T[] checkArray(@NotNull T[] array) { return checkNoNullElements(array); }
  public static <T> @NotNull T[] checkNotNullElements(@NotNull T[] array) { return checkNoNullElements(array); }
  public static <T> @NotNull T[] assertNoNulls(@NotNull T[] array) { return checkNoNullElements(array); }
  public static <T> @NotNull T[] requireNoNullElements(@NotNull T[] array) { return checkNoNullElements(array); }

  public static <C extends Collection<?>> @NotNull C checkNoNulls(@NotNull C collection) { return checkNoNullElements(collection); }
  public static <C extends Collection<?>> @NotNull C checkElements(@NotNull C collection) { return checkNoNullElements(collection); }
  public static <C extends Collection<?>> @NotNull C checkNotNullElements(@NotNull C collection) { return checkNoNullElements(collection); }
  public static <C extends Collection<?>> @NotNull C assertNoNulls(@NotNull C collection) { return checkNoNullElements(collection); }
  public static <C extends Collection<?>> @NotNull C requireNoNullElements(@NotNull C collection) { return checkNoNullElements(collection); }

  public static <C extends Collection<?>> @NotNull C checkNoNullElements(@NotNull C collection) {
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
  public static void verifyLoaded() {
    if (!EventQueue.isDispatchThread()) fail();
  }

  public static void setChecksEnabled(boolean enabled) { setEnabled(enabled); }
}
