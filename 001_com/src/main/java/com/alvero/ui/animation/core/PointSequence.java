package com.alvero.ui.animation.core;

import com.alvero.laf.metal.ProgressListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Steps through a list of values as an animation advances: progress p shows the value at
 * p * size, the last one at the end.
 */
public final class PointSequence<T> implements ProgressListener {
  @NotNull
  private final ArrayList<T> values;
  private int index;

  public PointSequence(@NotNull List<T> values) {
    // A copy, so later changes to the caller's list do not change the steps.
    this.values = new ArrayList<>(values);
  }

  @NotNull
  public T getValue() {
    return values.get(index);
  }

  @Override
  public void onProgress(double progress) {
    // Clamped to the last index: with 4 values, progress 0.5 gives index 2, and progress 1.0 gives
    // 4, which is held at 3.
    index = Math.max(0, Math.min(values.size() - 1, (int) (progress * values.size())));
  }
}
