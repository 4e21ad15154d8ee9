/*
 * Static helpers: comparison and rounding wrappers, 31-based hash combining, clamping, argument
 * quoting, reflective getter and field reads, and shared stateless predicates, comparators,
 * runnables, consumers and futures. Several methods only forward to another, such as noop and
 * verify to noOp, or round, toMillis and toDeadline to roundToLong, so changing the target changes
 * all of them. The class holds only final constants, no mutable state.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class Utils {

  /** Does nothing. */
  public static void noOp() {
  }

  public static void noop() {
    noOp();
  }

  public static void verify() {
    noOp();
  }

  public static int compareLong(long a, long b) {
    return Long.compare(a, b);
  }

  public static int compare(long a, long b) {
    return compareLong(a, b);
  }

  public static int compare(int a, int b) {
    return compareInt(a, b);
  }

  public static int compareInt(int a, int b) {
    return Integer.compare(a, b);
  }

  public static int compareDouble(double a, double b) {
    return Double.compare(a, b);
  }

  /**
   * Nulls sort before any string and two nulls compare equal; otherwise the order ignores case, so
   * (null, "a") gives -1 and ("B", "a") gives 1.
   */
  public static int compareStringsIgnoreCase(@Nullable String a, @Nullable String b) {
    return a == null ? b == null ? 0 : -1 : b == null ? 1 : a.compareToIgnoreCase(b);
  }

  /**
   * Example: 2.5 becomes 3.0 and then 3, and -2.5 becomes -3.0 and then -3, since the cast
   * truncates toward zero after the half is added or taken away.
   */
  public static int roundToInt(double value) {
    // rounds half away from zero
    return (int) (value >= 0 ? value + 0.5 : value - 0.5);
  }

  /**
   * Adds a half and truncates, so 2.5 gives 3 and 2.4 gives 2.
   */
  public static long roundToLong(double value) {
    return (long) (value + 0.5);
  }

  /** {@link #roundToLong} under the name of the getters and value functions. */
  public static long round(double value) { return roundToLong(value); }

  /** A duration in milliseconds, given as a double, rounded to whole milliseconds. */
  public static long toMillis(double millis) { return roundToLong(millis); }

  /** A point in time in milliseconds, rounded to whole milliseconds (the animators' deadline). */
  public static long toDeadline(double millis) { return roundToLong(millis); }

  /**
   * The cast only drops the fraction of an already whole Math.ceil result, so 2.1 gives 3.
   */
  public static long ceilToLong(double value) { return (long) Math.ceil(value); }

  public static int combineHashes(int h1, int h2, int h3, int h4) { return hashOfQuad(h1, h2, h3, h4); }

  /**
   * Int overflow wraps silently; combineHash(1, 2) is 31 + 2 = 33.
   */
  public static int combineHash(int a, int b) {
    return 31 * a + b;
  }

  /** @see #combineHash(int, int) */
  public static int hashOfPair(@NotNull Object a, @NotNull Object b) {
    return combineHash(a.hashCode(), b.hashCode());
  }

  /**
   * Equals combineHash(combineHash(h1, h2), h3); for (1, 2, 3) that is 31 * 33 + 3 = 1026.
   */
  public static int hashOfTriple(int h1, int h2, int h3) {
    return 31 * (31 * h1 + h2) + h3;
  }

  /**
   * Adds one more step to the same chain; (1, 2, 3, 4) gives 31 * 1026 + 4 = 31810.
   */
  public static int hashOfQuad(int h1, int h2, int h3, int h4) {
    return 31 * (31 * (31 * h1 + h2) + h3) + h4;
  }

  /** Suppresses {@link InterruptedException} */
  public static void sleep(long millis) {
    // An interrupt ends the sleep early, and the method then returns normally.
    try {
      Thread.sleep(millis);
    }
    catch (InterruptedException e) {
      // ignore
    }
  }

  /**
   * Requests garbage collection three times.
   */
  public static void forceGc() {
    gcTimes(3);
  }

  /**
   * System.gc only requests a collection; zero or negative iterations do nothing.
   */
  public static void gcTimes(int iterations) {
    for (int i = 0; i < iterations; i++) {
      System.gc();
    }
  }

  /**
   * Parse "{@code a=b}" into {@code a, b} pair and update the map
   * <p/>
   * {@code map.put(a, b)}
   */
  public static void parseAssignment(@NotNull Map<String, String> map, @NotNull String assignment) {
    // Splits at the first '=': "a=b=c" stores key "a" with value "b=c", "=x" stores an empty key,
    // and text without '=' leaves the map unchanged.
    int index = assignment.indexOf('=');
    if (index == -1)
      return;
    String key = assignment.substring(0, index);
    String value = assignment.substring(index + 1);
    map.put(key, value);
  }

  /**
   * Math.min works in long; the cast keeps the result exact as long as b is at least
   * Integer.MIN_VALUE.
   */
  public static int minIntLong(int a, long b) {
    return (int) Math.min(a, b);
  }

  public static int minLongInt(long a, int b) {
    return (int) Math.min(a, b);
  }

  /**
   * Example: clampInt(15, 0, 10) gives 10 and clampInt(-3, 0, 10) gives 0.
   */
  public static int clampInt(int value, int min, int max) {
    return Math.max(Math.min(value, max), min);
  }

  public static long clampLong(long value, long min, long max) {
    return Math.max(Math.min(value, max), min);
  }

  public static double clampDouble(double value, double min, double max) {
    // Unlike the int and long versions, this one rejects an inverted range before clamping.
    if (min > max) {
      throw new IllegalArgumentException("value=" + value + "; min=" + min + "; max=" + max);
    }
    return Math.max(Math.min(value, max), min);
  }

  /**
   * Returns closest multiple of {@code 8}, greater or equal to given number.
   */
  public static long roundUpToMultipleOf8(long i) {
    // Example: 13 gives (13 / 8) * 8 + 8 = 16, and 16 is returned unchanged.
    return i % 8 == 0 ? i : (i / 8) * 8 + 8;
  }

  /** Computes {@code a * b / c} clamped to {@link Integer#MAX_VALUE} */
  public static int scaleAndClamp(int a, int b, int c) {
    if (a < 0) {
      throw new IllegalArgumentException("Negative value: " + a);
    }
    if (b < 0) {
      throw new IllegalArgumentException("Negative multiplier: " + b);
    }
    if (c <= 0) {
      throw new IllegalArgumentException("Negative or zero divider: " + c);
    }
    // The product is formed in long so it cannot overflow before the division; a = b = 100000 with
    // c = 1 gives 10^10, which is clamped to Integer.MAX_VALUE.
    return minLongInt(((long) a) * b / c, Integer.MAX_VALUE);
  }

  @NotNull
  public static String quoteAndJoin(@NotNull String[] strings) {
    // Arguments are joined with single spaces; those without a space or tab pass unchanged, and
    // others that do not start with a quote are wrapped in quotes.
    StringBuilder result = new StringBuilder(80);
    for (int i = 0; i < strings.length; i++) {
      if (i > 0) {
        result.append(' ');
      }
      String s = strings[i];
      if (s.indexOf(' ') < 0 && s.indexOf('\t') < 0) {
        result.append(s);
      }
      else if (s.charAt(0) != '"') {
        // all arguments containing space should start and end with quotes
        result.append('"').append(s);
        // A trailing backslash is doubled so it does not escape the closing quote: C:\My Dir\
        // becomes "C:\My Dir\\".
        if (s.endsWith("\\"))
          result.append("\\");
        result.append('"');
      }
      else if (s.endsWith("\"")) {
        result.append(s);
      }
    }
    return result.toString();
  }

  /** Invoke object method with no arguments */
  @SuppressWarnings("unchecked")
  @Nullable
  public static <T> T invokeGetter(@Nullable Object object, @NotNull String name) {
    // getMethod finds only public methods, inherited ones included. A missing method, an access
    // failure or an exception thrown by the getter all yield null, the same as a null object or a
    // getter that returns null.
    if (object == null) {
      return null;
    }
    Class<?> cl = object.getClass();
    try {
      Method getter = cl.getMethod(name);
      getter.setAccessible(true);
      return (T) getter.invoke(object);
    }
    catch (Throwable t) {
      return null;
    }
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public static <T> T getFieldValue(@Nullable Object source, @NotNull String fieldName) {
    if (source == null) {
      return null;
    }
    Class<?> cl = source.getClass();
    try {
      // getDeclaredField searches only the runtime class itself, so a field declared in a
      // superclass is not found and null is returned; setAccessible lets private fields be read.
      Field field = cl.getDeclaredField(fieldName);
      field.setAccessible(true);
      return (T) field.get(source);
    }
    catch (Throwable t) {
      return null;
    }
  }

  @NotNull
  public static String getStringValue(@Nullable Object source, @NotNull String methodName) {
    // Yields "" when the getter is missing, fails, returns null or returns a non-String.
    Object text = invokeGetter(source, methodName);
    return text instanceof String ? (String) text : "";
  }

  @NotNull
  public static String fileAbsolutePath(@Nullable Object obj) {
    return obj instanceof File ? ((File) obj).getAbsolutePath() : "";
  }

  @NotNull
  public static <T> ArrayList<T> nonNullCopy(@NotNull List<T> source) {
    ArrayList<T> result = new ArrayList<T>();
    for (T item : source) {
      if (item != null) {
        result.add(item);
      }
    }
    return result;
  }

  /**
   * Returns the digit of the tenths place
   */
  public static int tenthsDigit(double x) {
    // Truncates x * 10 and takes the remainder, so 3.47 gives 34 and then 4; for negative x the
    // result is zero or negative, since % keeps the sign of the dividend.
    return (int) (x * 10) % 10;
  }

  public static <T> T getOrThrow(@NotNull Future<T> f) {
    try {
      // Any Throwable, including ExecutionException, InterruptedException and Errors, is wrapped
      // in a new RuntimeException that keeps the original as its cause.
      return f.get();
    }
    catch (Throwable t) {
      throw new RuntimeException(t);
    }
  }

  /**
   * Stateless, so a single instance serves every type parameter through the unchecked cast in
   * alwaysTrue.
   */
  @NotNull
  private static final Predicate<Object> ALWAYS_TRUE = new Predicate<Object>() {
    @Override
    public boolean test(Object t) {
      return true;
    }
  };

  @NotNull
  private static final Predicate<Object> ALWAYS_FALSE = new Predicate<Object>() {
    @Override
    public boolean test(Object t) {
      return false;
    }
  };

  @SuppressWarnings("unchecked")
  @NotNull
  public static <T> Predicate<T> alwaysTrue() {
    return (Predicate<T>) ALWAYS_TRUE;
  }

  @SuppressWarnings("unchecked")
  @NotNull
  public static <T> Predicate<T> alwaysFalse() {
    return (Predicate<T>) ALWAYS_FALSE;
  }

  @NotNull
  private static final Comparator<Object> ZERO_COMPARATOR = new Comparator<Object>() {
    @Override
    public int compare(Object o1, Object o2) {
      return 0;
    }
  };

  @SuppressWarnings("unchecked")
  @NotNull
  public static <T> Comparator<T> zeroComparator() {
    return (Comparator<T>) ZERO_COMPARATOR;
  }

  @NotNull
  public static RuntimeException toRuntimeException(@NotNull Throwable t) {
    // A RuntimeException is returned as it is rather than wrapped, so callers can throw the result
    // without an extra layer.
    return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
  }

  @NotNull
  private static final Runnable NO_OP_RUNNABLE = new Runnable() {

    @Override
    public void run() {
    }
  };

  @NotNull
  public static Runnable noOpRunnable() {
    return NO_OP_RUNNABLE;
  }

  @NotNull
  private static final CompletableFuture<?> COMPLETED_FUTURE = CompletableFuture.completedFuture(null);

  @NotNull
  public static CompletableFuture<?> completedFuture() {
    @SuppressWarnings("unchecked")
    CompletableFuture<?> completedFuture = COMPLETED_FUTURE;
    return completedFuture;
  }

  @NotNull
  private static final Consumer<?> NO_OP_CONSUMER = new Consumer<Object>() {
    @Override
    public void accept(Object t) {
    }
  };

  /**
   * @return a stateless object, never {@code null}
   */
  public static <T> Consumer<T> noOpConsumer() {
    @SuppressWarnings("unchecked")
    Consumer<T> consumer = (Consumer<T>) NO_OP_CONSUMER;
    return consumer;
  }

  @Nullable
  public static <T> T orNull(@Nullable Optional<T> optional) {
    // A null Optional is treated the same as an empty one.
    return (optional == null || !optional.isPresent()) ? null : optional.get();
  }

  public static int getPid() {
    // Parses the part of the runtime name before '@' as the pid; a name without a numeric prefix
    // makes parseInt throw NumberFormatException.
    return Integer.parseInt(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
  }
}
