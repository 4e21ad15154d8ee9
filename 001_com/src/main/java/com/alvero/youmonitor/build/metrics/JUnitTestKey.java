/*
 * Abstract trend function that picks JUnitMethod events in a Build by class, method and
 * annotation, and sums a per-event value chosen by subclasses. evaluate calls sumOverTests, which
 * passes measure(event) for each match to a fresh ByteCounter and returns its value. Equality
 * covers the concrete class plus all three fields, so count and duration keys for one method stay
 * distinct.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.util2.ByteCounter;
import com.alvero.util2.MathUtils;
import com.alvero.youmonitor.trend.TrendFunction;
import com.alvero.youmonitor.junit.JUnitMethod;
import com.alvero.youmonitor.index.Build;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JUnitTestKey implements TrendFunction {
  @NotNull protected final String className;
  @NotNull protected final String methodName;
  /**
   * Part of the identity. Null here matches, and equals, only a null annotation on the other side.
   */
  @Nullable protected final String annotation;

  public JUnitTestKey(@NotNull String className, @NotNull String methodName,
                      @Nullable String annotation) {
    this.className = className;
    this.methodName = methodName;
    this.annotation = annotation;
  }

  /**
   * The count subclass returns 1 per matching event and the duration subclass returns the event's
   * duration.
   */
  protected abstract long measure(@NotNull JUnitMethod event);

  @NotNull
  public final Long sumOverTests(@NotNull Build buildData) {
    final ByteCounter counter = new ByteCounter();
    buildData.forEachEvent(JUnitMethod.class, event -> {
      // All three must match. For example, a key with annotation null skips a call of the same
      // method that carries an annotation.
      if (Objects.equals(className, event.className) &&
          Objects.equals(methodName, event.methodName) &&
          Objects.equals(annotation, event.annotation)) {
        counter.add(measure(event));
      }
    });
    return counter.getValue();
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      // The getClass check makes keys of different subclasses unequal even when all three fields
      // agree.
      return false;
    }

    JUnitTestKey that = (JUnitTestKey) o;
    return Objects.equals(className, that.className) &&
        Objects.equals(methodName, that.methodName) &&
        Objects.equals(annotation, that.annotation);
  }

  @Override
  public final int hashCode() {
    // A null annotation adds 0, so the hash stays consistent with equals. Overflow in the addition
    // just wraps, which does not affect hashing.
    return MathUtils.combineHashes(className.hashCode(), methodName.hashCode()) +
        (annotation != null ? annotation.hashCode() : 0);
  }

  @Override
  @NotNull
  public Object evaluate(@NotNull Build buildData) {
    return sumOverTests(buildData);
  }
}
