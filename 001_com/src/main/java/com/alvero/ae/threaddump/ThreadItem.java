package com.alvero.ae.threaddump;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.ThreadInfo;

import java.util.List;

import java.util.regex.Matcher;

/**
 * Top-level node of the thread tree, one per thread; its children are that thread's stack frames.
 */
public class ThreadItem extends StackFrame {
  private final @NotNull ThreadInfo thread;
  private int level;
  private int objectIndex;
  /**
   * Holds the code read by ThreadState.fromJvmState, and stays -1 until a state is set.
   */
  private int state = -1;
  /**
   * Stays -1 until a time is set.
   */
  private long time = -1L;
  private long duration;
  private boolean selected;
  private @Nullable Matcher matcher;

  public ThreadItem(@NotNull ThreadInfo thread) {
    this.thread = thread;
  }

  public @NotNull ThreadInfo getThread() {
    return thread;
  }

  public @NotNull ThreadInfo getLock() { return thread; }

  /** The unknown-thread placeholder record stands for a thread the snapshot has no record of. */
  public boolean isPlaceholder() { return thread == ThreadInfo.EMPTY; }

  /** The heap object of the thread, 0 when none is known. */
  public int getObjectIndex() { return objectIndex; }

  public @NotNull ThreadItem setIndex(int objectIndex) {
    this.objectIndex = objectIndex;
    return this;
  }

  /** The selected flag marks a thread that ran out of memory. */
  public @NotNull ThreadItem setOutOfMemory(boolean outOfMemory) { return setSelected(outOfMemory); }

  /** Appends the frames of this thread's stack (addChildren under the name QuickInfoPanels calls). */
  public void addFrames(@NotNull List<? extends StackFrame> frames) { addChildren(frames); }

  /** Replaces the frames under this thread. */
  public @NotNull ThreadItem setStack(@NotNull List<? extends StackFrame> stack) {
    getChildren().clear();
    addChildren(stack);
    return this;
  }

  public @NotNull String getName() {
    return thread.getName();
  }

  public int getLevel() {
    return level;
  }

  /**
   * The setters return this so that calls can be chained.
   */
  public @NotNull ThreadItem setLevel(int level) {
    this.level = level;
    return this;
  }

  public int getState() {
    return state;
  }

  public @NotNull ThreadItem setState(int state) {
    this.state = state;
    return this;
  }

  public long getDuration() {
    return duration;
  }

  public @NotNull ThreadItem setDuration(long duration) {
    this.duration = duration;
    return this;
  }

  public long getTime() {
    return time;
  }

  public @NotNull ThreadItem setTime(long time) {
    this.time = time;
    return this;
  }

  public boolean isSelected() {
    return selected;
  }

  public @NotNull ThreadItem setSelected(boolean selected) {
    this.selected = selected;
    return this;
  }

  public @Nullable Matcher getMatcher() {
    return matcher;
  }

  public @NotNull ThreadItem setMatcher(@Nullable Matcher matcher) {
    this.matcher = matcher;
    return this;
  }
}
