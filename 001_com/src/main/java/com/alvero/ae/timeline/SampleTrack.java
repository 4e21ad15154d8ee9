package com.alvero.ae.timeline;

import com.alvero.ae.statistics.ThreadState;
import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.ThreadStateProto;

/**
 * One thread row of the timeline, with its position and captured state. A new track is visible and
 * unselected.
 */
final class SampleTrack {

  private final int index;
  @NotNull private final ThreadStateProto threadState;
  private boolean visible;
  private boolean selected;

  public SampleTrack(int index, @NotNull ThreadStateProto threadState) {
    this.visible = true;
    this.index = index;
    this.threadState = threadState;
  }

  public int getIndex() {
    return index;
  }

  @NotNull
  public ThreadStateProto getThreadState() {
    return threadState;
  }

  @NotNull
  public ThreadState getState() {
    // The proto's JVM state is converted on every call and not cached.
    return ThreadState.fromJvmState(getThreadState().getState());
  }

  /** The captured state, whose frame is the top of the sample's call stack. */
  @NotNull
  public ThreadStateProto getStack() {
    return threadState;
  }

  @NotNull
  public ThreadStateProto getCallStack() {
    return threadState;
  }

  /** The sample's index in the thread profiling table, which turns it into the sample's time. */
  public int getTimestamp() {
    return index;
  }

  /** Marked samples are those TimelineModel.updateVisibility selected as CPU hot spots. */
  public boolean isMarked() {
    return selected;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
