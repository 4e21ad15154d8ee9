package com.alvero.ae.threaddump;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.ThreadInfo;

import java.util.regex.Matcher;

/**
 * Top-level node of the thread tree, one per thread; its children are that thread's stack frames.
 */
public class ThreadItem extends StackFrame {
  private final @NotNull ThreadInfo thread;
  private int level;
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
