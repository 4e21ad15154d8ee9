package com.alvero;

import com.alvero.ui.ProgressModel;

import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * Threads named prefix-N; N comes from one counter shared by all prefixes, so numbers are unique
 * but not consecutive per prefix.
 */
public class NamedThread extends Thread {

  /**
   * Static, so one numbering is shared across all prefixes and all instances.
   */
  @NotNull
  private static final AtomicInteger threadCounter = new AtomicInteger();

  @NotNull
  private final ProgressModel context = new ProgressModel();

  public NamedThread(@NotNull String namePrefix) {
    // Checked before super, so a null prefix fails here instead of naming the thread "null-N".
    if (namePrefix == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Every instance joins the shared group, so its uncaught exceptions go to that group's
    // handler.
    super(ProfilerThreadGroup.getInstance(), namePrefix + "-" + threadCounter.getAndIncrement());
  }

  @NotNull
  public ProgressModel getContext() {
    ProgressModel result = context;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}
