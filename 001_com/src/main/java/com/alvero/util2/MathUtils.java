package com.alvero.util2;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Predicate;

/**
 * Numbers (rounding, clamping, comparing, hashing) and the small helpers that go with them: no-op
 * actions, constant predicates, waiting and rethrowing.
 */
public class MathUtils {
  protected MathUtils() {
  }

  // ---- comparing ----

  public static int compare(int a, int b) { return Integer.compare(a, b); }
  public static int compare(long a, long b) { return Long.compare(a, b); }
  /**
   * NaN sorts above every number and -0.0 below 0.0, unlike the < operator.
   */
  public static int compare(double a, double b) { return Double.compare(a, b); }
  public static <T extends Comparable<? super T>> int compare(@NotNull T a, @NotNull T b) { return a.compareTo(b); }

  public static int compareLongs(long a, long b) { return Long.compare(a, b); }
  public static int compareLong(long a, long b) { return Long.compare(a, b); }
  public static int compareSizes(long a, long b) { return Long.compare(a, b); }
  public static int compareValues(long a, long b) { return Long.compare(a, b); }
  public static int compareValues(double a, double b) { return Double.compare(a, b); }
  public static int compareDoubles(double a, double b) { return Double.compare(a, b); }
  public static int compareDouble(double a, double b) { return Double.compare(a, b); }

  public static int compareStrings(@NotNull String a, @NotNull String b) { return a.compareTo(b); }

  /** null sorts before any value. */
  public static <T extends Comparable<? super T>> int compareNullable(@Nullable2 T a, @Nullable2 T b) {
    // Example: compareNullable(null, "a") is -1 and compareNullable(null, null) is 0.
    if (a == null) return b == null ? 0 : -1;
    if (b == null) return 1;
    return a.compareTo(b);
  }

  // ---- rounding and converting ----

  public static int round(double value) { return (int)Math.round(value); }
  /**
   * Math.round rounds halves up: 2.5 gives 3, -2.5 gives -2.
   */
  public static int roundToInt(double value) { return (int)Math.round(value); }
  public static long roundToLong(double value) { return Math.round(value); }
  public static long ceilToLong(double value) { return (long)Math.ceil(value); }
  /** The heap size of an object of the given byte size: rounded up to the 8-byte alignment. */
  public static long toAllocatedSize(long size) { return com.alvero.support.Utils.roundUpToMultipleOf8(size); }
  /**
   * Rounds toward positive infinity: 2.1 gives 3, -2.1 gives -2.
   */
  public static int roundUp(double value) { return (int)Math.ceil(value); }
  /**
   * Truncates toward zero: 2.9 gives 2, -2.9 gives -2. NaN gives 0, and values past the int range
   * stop at its bounds.
   */
  public static int toInt(double value) { return (int)value; }
  public static long toLong(double value) { return (long)value; }

  /** The first digit after the decimal point, for a value shown as "whole.digit". */
  public static int formatFraction(double value) {
    // Truncates rather than rounds, and the sign is dropped: 3.75 and -3.75 both give 7.
    return (int)((Math.abs(value) - Math.floor(Math.abs(value))) * 10);
  }

  public static int fractionDigits(double value) { return formatFraction(value); }
  public static int decimals(double value) { return formatFraction(value); }

  // ---- ranges ----

  public static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }
  public static long clamp(long value, long min, long max) { return Math.max(min, Math.min(max, value)); }
  public static double clamp(double value, double min, double max) { return Math.max(min, Math.min(max, value)); }

  /** The smaller value, which fits an int because one of the two is an int. */
  public static int min(long a, long b) { return (int)Math.min(a, b); }
  public static int minAsInt(long a, long b) { return (int)Math.min(a, b); }
  public static int minOf(long a, long b) { return (int)Math.min(a, b); }

  // ---- hashing ----

  public static int hash(int a, int b) { return 31 * a + b; }
  public static int hash(int a, int b, int c) { return 31 * hash(a, b) + c; }
  public static int hash(int a, int b, int c, int d) { return 31 * hash(a, b, c) + d; }
  /**
   * A null half counts as hash code 0.
   */
  public static int hash(@Nullable2 Object a, @Nullable2 Object b) { return hash(a == null ? 0 : a.hashCode(), b == null ? 0 : b.hashCode()); }
  /**
   * Arrays.hashCode starts from 1, so two values hashed here differ by 961 from the two-argument
   * overload. A null array gives 0.
   */
  public static int hash(@Nullable2 Object... values) { return Arrays.hashCode(values); }
  public static int pairHash(int a, int b) { return hash(a, b); }

  public static int combineHashes(int... hashes) {
    // Starts from 0, so combineHashes(a, b) equals hash(a, b), and no arguments give 0.
    int result = 0;
    for (int h : hashes) result = 31 * result + h;
    return result;
  }

  public static int combineHash(int... hashes) { return combineHashes(hashes); }

  // ---- no-ops and constant predicates ----

  /** An action that does nothing. */
  public static @NotNull Runnable noOp() { return () -> {}; }
  public static @NotNull Runnable emptyTask() { return noOp(); }

  /** Marks a branch where nothing is to be done. */
  public static void noop() {}
  public static void doNothing() {}
  public static void ignore() {}
  public static void skip() {}
  public static void cancel() {}
  public static void reset() {}

  public static <T> @NotNull Predicate<T> acceptAll() { return t -> true; }
  public static <T> @NotNull Predicate<T> acceptAny() { return t -> true; }
  public static <T> @NotNull Predicate<T> alwaysTrue() { return t -> true; }
  public static <T> @NotNull Predicate<T> defaultPredicate() { return t -> true; }
  public static <T> @NotNull Predicate<T> alwaysFalse() { return t -> false; }

  /** A future that is already done, with no value. */
  public static <T> @NotNull CompletableFuture<T> completedFuture() { return CompletableFuture.completedFuture(null); }

  /** A comparator that finds all items equal, so sorting by it keeps their order. */
  public static <T> @NotNull java.util.Comparator<T> noOrder() { return com.alvero.support.Utils.zeroComparator(); }

  // ---- failures ----

  /** A check point without a condition. */
  public static void check() { Checks.check(); }
  public static void checkpoint() { check(); }

  public static void unreachable() { Checks.unreachable(); }
  public static void assertNotReached() { Checks.unreachable(); }
  public static void shouldNotReachHere() { Checks.unreachable(); }
  public static void fail() { Checks.fail(); }
  public static void assertionFailed() { Checks.fail(); }
  public static void unexpected() { Checks.fail(); }
  public static void throwMissing() { throw new IllegalStateException("assertion failed: missing value"); }
  public static void unsupported() { throw new UnsupportedOperationException(); }
  public static void reportUnexpected() { Checks.reportUnexpected(); }
  public static void reportUnexpectedState() { Checks.reportUnexpected(); }
  public static void reportUnsupported() { Checks.reportBug(); }
  public static void reportFailure() { Checks.reportFailure(); }

  /** Throws the given throwable, checked or not, without declaring it; "throw unchecked(e)" tells the compiler so. */
  public static @NotNull RuntimeException unchecked(@NotNull Throwable e) {
    // The cast in sneakyThrow is unchecked and erased, so the original throwable leaves unchanged,
    // without wrapping or a ClassCastException.
    return MathUtils.<RuntimeException>sneakyThrow(e);
  }

  /**
   * Never returns normally; the return type only lets callers write "throw".
   */
  public static @NotNull RuntimeException asUnchecked(@NotNull Throwable e) { return unchecked(e); }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(@NotNull Throwable e) throws T {
    throw (T)e;
  }

  // ---- threads ----

  /** Waits for the future; a failure inside it is rethrown as it is. */
  public static <T> T await(@NotNull Future<T> future) {
    try {
      return future.get();
    }
    catch (InterruptedException e) {
      // Sets the interrupt flag again before rethrowing, so code further up still sees the
      // interrupt.
      Thread.currentThread().interrupt();
      throw unchecked(e);
    }
    catch (ExecutionException e) {
      // Unwraps to the task's own failure; the ExecutionException itself is thrown only when it
      // has no cause.
      throw unchecked(e.getCause() != null ? e.getCause() : e);
    }
  }

  public static <T> @NotNull List<T> toList(@NotNull Future<? extends List<T>> future) { return await(future); }

  public static <T> @NotNull ArrayList<T> toArrayList(@NotNull Collection<? extends T> elements) { return new ArrayList<>(elements); }

  /** Sleeps; an interrupt ends the sleep early and stays set on the thread. */
  public static void sleep(long millis) {
    try {
      // A negative duration makes Thread.sleep throw IllegalArgumentException, which is not caught
      // here.
      Thread.sleep(millis);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public static void sleepMillis(long millis) { sleep(millis); }
  public static void pause(long millis) { sleep(millis); }

  /**
   * Only a request to the JVM; a collection is not guaranteed.
   */
  public static void forceGc() { System.gc(); }

  public static void beep() { Toolkit.getDefaultToolkit().beep(); }
}
