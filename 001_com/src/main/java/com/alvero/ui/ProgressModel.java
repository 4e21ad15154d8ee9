/*
 * Tracks a task's progress as an integer percentage that only increases, and notifies change
 * listeners when progress, title, description or the indeterminate flag changes. Nested work calls
 * pushRange to claim a slice of the current range. recalculate folds the range stack into
 * baseOffset and scale, so that updateProgress maps a 0–100 value inside the innermost slice onto
 * the overall scale; popRange returns to the parent. StepReporter and ProgressCounter turn item
 * counts into such updates at coarse intervals. Threads other than WorkerThread get a shared model
 * that ignores progress calls.
 */
package com.alvero.ui;

import com.alvero.core.snapshot.BitMarker;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.annotations.Assertions;
import com.alvero.util2.FreezeGuard;
import com.alvero.util2.MathUtils;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Stack;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgressModel {
  private final @NotNull ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>(2);
  private final @NotNull Stack<Range> ranges = new Stack<Range>();

  private int progress = 0;
  private int baseOffset;
  private double scale = 1;

  private @Nullable String title;
  /**
   * Starts as the empty string, while title starts as null.
   */
  private @Nullable String myDescription = "";
  private boolean indeterminate;

  /**
   * Time in ms of the last pause in updateProgress; starting at 0 makes the first progress
   * increase pause.
   */
  private long lastNotifyTime = 0;

  private @NotNull FreezeGuard flusher = new FreezeGuard();

  private static final ProgressModel NO_OP = new NoOpProgressModel();

  /**
   * A WorkerThread caller gets its own context model; every other thread gets the shared NO_OP
   * instance.
   */
  public static @NotNull ProgressModel getCurrent() {
    Thread t = Thread.currentThread();
    return t instanceof com.alvero.WorkerThread ? ((com.alvero.WorkerThread) t).getContext() : NO_OP;
  }

  public ProgressModel() {
  }

  public void reset() {
    progress = 0;
    ranges.clear();
    recalculate();
  }

  public void addListener(ChangeListener listener) {
    listeners.add(listener);
  }

  public void removeListener(ChangeListener listener) {
    listeners.remove(listener);
  }

  private void fireStateChanged() {
    ChangeEvent changeEvent = new ChangeEvent(this);
    for(int i = 0, size = listeners.size(); i < size; i++) {
      listeners.get(i).stateChanged(changeEvent);
    }
  }

  /**
   * Rejects bounds outside 0..100 as well as reversed bounds. Reporting from before the push
   * places the start in the parent's coordinates, so entering [20, 60] at top level shows 20 at
   * once.
   */
  public void pushRange(final int from, final int to) {
    if (from < 0 || to < 0 || to > 100 || from > to) {
      throw new IllegalArgumentException("wrong range: [" + from + ", " + to + "]");
    }

    updateProgress(from);
    ranges.push(new Range(from, to));
    recalculate();
  }

  public @NotNull StepReporter beginStepping(int from, int to, int count) {
    pushRange(from, to);
    return new StepReporter(this, from, to, count);
  }

  private static final class Range {
    public final int start;
    public final int end;

    public Range(int start, int end) {
      this.start = start;
      this.end = end;
    }
  }

  public static class StepReporter {
    final @NotNull ProgressModel owner;
    int count, total, stride, nextThreshold;

    /**
     * stride is the number of steps per percent, by integer division. For example, 1000 items over
     * [0, 100] give 10, so every tenth step reports. With fewer items than percents, stride is 0
     * and every step reports.
     */
    private StepReporter(@NotNull ProgressModel owner, int from, int to, int count) {
      this.owner = owner;
      if (to <= from) Assertions.fail();
      if (to <= 0) Assertions.fail();
      this.total = count;
      this.count = 0;
      this.stride = count / (to - from);
      if (stride < 0) Assertions.fail();
      nextThreshold = stride;
    }

    public void step() {
      count++;
      // Steps beyond the declared total are ignored, which keeps the reported percentage at or
      // below 100.
      if (count > total) return;
      if (count < nextThreshold) return;
      owner.setProgress(count, total);
      nextThreshold += stride;
    }
  }

  public final class ProgressCounter {
    private final @NotNull BitMarkerIterator delegate;
    private final @NotNull StepReporter stepper;

    /**
     * The stepper spans the full 0..100 of whatever range is currently pushed, with one step per
     * set bit; no range of its own is pushed here.
     */
    private ProgressCounter(@NotNull BitMarker<?> marker) {
      delegate = marker.iterator();
      stepper = new StepReporter(ProgressModel.this, 0, 100, marker.cardinality());
    }

    public int getCount() {
      return delegate.current();
    }
    
    public boolean advance() {
      boolean r = delegate.next();
      if (r) {
        stepper.step();
      }
      return r;
    }
  }

  public @NotNull ProgressCounter createCounter(@NotNull HeapMarker marker) {
    return new ProgressCounter(marker);
  }

  /**
   * Composes the stack from outer to inner. For [20, 60] then [50, 100], baseOffset becomes 20 and
   * scale 0.4, then baseOffset becomes 20 + 50*0.4 = 40 and scale 0.2, so a relative 50 maps to 40
   * + 10 = 50. The compound += truncates each added product to int.
   */
  private void recalculate() {
    scale = 1;
    baseOffset = 0;
    for (int i = 0, len = ranges.size(); i < len; i++) {
      Range r = ranges.get(i);
      baseOffset += r.start * scale;
      scale *= (r.end - r.start) / 100.0;
    }
  }

  /**
   * Pops first, then reports end - 1 in the parent's coordinates. Popping [50, 100] under [20, 60]
   * reports 20 + (int)(0.4*99) = 59. Popping an empty stack throws EmptyStackException.
   */
  public void popRange() {
    Range range = ranges.pop();
    recalculate();
    updateProgress(range.end - 1);
  }

  public void setProgress(long cur, long max) {
    updateProgress(percentOf(cur, max));
  }

  /**
   * Multiplies before dividing so integer division keeps precision: 37 of 200 gives 3700 / 200 =
   * 18. A max of zero throws ArithmeticException.
   */
  public static int percentOf(long cur, long max) {
    return (int) (100 * cur / max);
  }

  /**
   * A value that maps to no more than the current progress is dropped without notifying, so
   * progress never decreases until reset.
   */
  public void updateProgress(final int relativeProgress) {
    flush();
    int newProgress = baseOffset + (int) (scale * relativeProgress);
    if (newProgress <= progress) return;
    progress = newProgress;
    fireStateChanged();

    long time = System.currentTimeMillis();
    // At most once per 250 ms, the updating thread calls MathUtils.pause(1) before the second
    // flush check.
    if (time - lastNotifyTime > 250) {
      lastNotifyTime = time;
      MathUtils.pause(1);
    }

    flush();
  }

  public int getProgress() {
    return progress;
  }

  public final @NotNull FreezeGuard getFlusher() {
    return flusher;
  }

  public final void setFlusher(@NotNull FreezeGuard flusher) {
    this.flusher = flusher;
  }

  public final void flush() {
    flusher.checkWritable();
  }

  public @Nullable String getTitle() {
    return title;
  }

  public void setTitle(@Nullable String title) {
    // Objects.equals accepts null on either side, and listeners hear only real changes.
    if (Objects.equals(this.title, title)) return;
    this.title = title;
    fireStateChanged();
  }

  public @Nullable String getDescription() {
    return myDescription;
  }

  public void setDescription(@Nullable String description) {
    if (Objects.equals(myDescription, description)) return;
    myDescription = description;
    fireStateChanged();
  }

  public final boolean isIndeterminate() {
    return indeterminate;
  }

  public final void setIndeterminate(boolean indeterminate) {
    if (this.indeterminate == indeterminate) return;
    this.indeterminate = indeterminate;
    fireStateChanged();
  }

  /**
   * All progress and listener calls are ignored, so progress stays 0. setTitle and
   * setIndeterminate are not overridden and still update this one shared instance, but because
   * addListener is ignored, no listener is ever registered to hear them.
   */
  private static final class NoOpProgressModel extends ProgressModel {
    @Override
    public void reset() {
    }

    @Override
    public void addListener(ChangeListener listener) {
    }

    @Override
    public void removeListener(ChangeListener listener) {
    }

    @Override
    public void pushRange(int from, int to) {
    }

    @Override
    public void popRange() {
    }

    @Override
    @SuppressWarnings({"unused"})
    public void setProgress(long cur, long max) {
    }

    @Override
    @SuppressWarnings({"unused"})
    public void updateProgress(int relativeProgress) {
    }

    @Override
    @SuppressWarnings({"MethodDoesntCallSuperMethod"})
    public int getProgress() {
      return 0;
    }

    @Override
    public String getDescription() {
      return "";
    }

    @Override
    public void setDescription(@Nullable String s) {
    }
  }
}
