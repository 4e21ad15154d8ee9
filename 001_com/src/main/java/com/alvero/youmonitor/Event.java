package com.alvero.youmonitor;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.TextTable;
import com.alvero.support.Utils;
import com.alvero.youmonitor.attributes.Attribute;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.attributes.ErrorAttribute;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.panels.Node2;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Node in an event tree. Children stay sorted by the startTime field. copy() uses the shallow
 * Object.clone(), so a copy shares the parent and the children list with its source.
 */
public abstract class Event extends Node2 implements Attribute, Cloneable {
  public static final @NotNull Event[] NO_EVENTS = new Event[0];
  private static final @NotNull ArrayList<Event> NO_CHILDREN = new ArrayList<>();
  public long startTime;

  protected Event(long endTime) {
    // The argument must be non-negative. Both startTime and endTime start at that value.
    startTime = Preconditions2.requireNonNegative(endTime);
    this.endTime = endTime;
  }

  /**
   * Stays -1 until an index is assigned; getIndex returns it as is.
   */
  public int index = -1;

  /**
   * Validates the parsed event attributes ({@code attributes}). Does nothing by default.
   *
   * @param attributes event attributes
   */
  public void validateAttributes(final @NotNull Attributes attributes) {
  }

  public @Nullable2 Event parent;

  /**
   * The event that caused this one, set by the process and thread start events; null if unknown.
   */
  public @Nullable2 Event cause;

  /**
   * The process start this event caused (a forked JVM, say), shown as its child in flat event
   * lists (panels/EventNodeProvider); set by BuildInfo when the logs are merged, null if none.
   * The cause links of the process starts are the only event-to-event links the logs carry.
   */
  public @Nullable2 Event linkedEvent;

  private @Nullable2 Event target;

  /** Where a link to this event leads: the process entry that took over a process start, else this event. */
  public @NotNull Event getTarget() {
    return target != null ? target : this;
  }

  public void setTarget(@Nullable2 Event target) {
    this.target = target;
  }

  private @Nullable2 ArrayList<Event> children;

  public @Nullable2 ErrorAttribute failure;

  public void setFailure(final @NotNull ErrorAttribute failure) {
    this.failure = failure;
  }

  public boolean cached;

  public boolean notFinished;

  public boolean ignored;

  // / Not updated by {@link #copy()}!
  public @Nullable2 String myLogId;

  /**
   * Validates the parsed event attributes ({@code attributes}). Does nothing by default.
   *
   * @param attributes event attributes
   */
  public void validateAttributesLate(final @NotNull Attributes attributes) {

  }

  public Event copy() {
    try {
      return (Event) clone();
    } catch (CloneNotSupportedException e) {
      // Cannot happen
      throw new RuntimeException(e);
    }
  }

  public void detach() {
    Preconditions2.requireNonNull(parent).insertChild(this);
  }

  public void setParent(final @NotNull Event parent) {
    // An event takes a parent only once. A second call fails because parent is already set.
    Preconditions2.requireNull(this.parent);
    this.parent = parent;
    parent.insertChild(this);
  }

  private void insertChild(final @NotNull Event event) {
    // An event cannot be inserted as its own child.
    Preconditions2.requireFalse(this == event);
    if (children == null) {
      children = new ArrayList<>();
    }
    children.add(event);
    // linear insertion, keeps children ordered by start time
    for (int i = children.size() - 1; i > 0; --i) {
      final Event previous = children.get(i - 1);
      // Stops at the first earlier sibling whose startTime is equal or smaller, so equal start
      // times keep arrival order. Start times [1, 3, 5] plus a new 3 give [1, 3, new 3, 5].
      if (Utils.compareLong(event.startTime, previous.startTime) >= 0) {
        break;
      }
      Collections.swap(children, i, i - 1);
    }
  }

  public void trimChildren() {
    if (children != null) {
      // Drops spare list capacity once no more children are expected.
      children.trimToSize();
    }
  }

  public @NotNull ArrayList<? extends Event> getChildren2() {
    // Every childless event returns the same shared empty list, so callers must not add to it.
    return children == null ? NO_CHILDREN : children;
  }

  @Override
  public long getStartTime() {
    return startTime;
  }

  public void extendEndTime(final long endTime) {
    // endTime only grows; a smaller value leaves it unchanged.
    this.endTime = Math.max(this.endTime, endTime);
  }

  /*
   * Returns the time from the event's start to its end.
   */
  @Override
  public long getDuration() {
    return endTime - startTime;
  }

  public long endTime;

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(final long endTime) {
    // endTime may not fall below the startTime field.
    Preconditions2.requireTrue(endTime >= startTime);
    this.endTime = endTime;
  }

  public abstract @NotNull String describe();

  /** Events without a name of their own are named by their summary. */
  @Override
  public @NotNull String getName() {
    return describe();
  }

  /** The longer text of the event; its summary unless a subclass gives more. */
  public @NotNull String getDisplayName() {
    return describe();
  }

  /** The label of the event in lists and titles; its summary unless a subclass gives more. */
  public @NotNull String getLabel() {
    return describe();
  }

  public void verifyClock() {
    Utils.verify();
  }

  public final int getIndex() {
    return index;
  }

  public final @NotNull String getLogId() {
    // Fails when myLogId has not been set.
    return Preconditions2.requireNonNull(myLogId);
  }

  @Override
  public String toString() {
    return "Event@" + Integer.toHexString(hashCode()) + "{" + describe() + "}";
  }

  /**
   * Hook for subclasses; does nothing by default.
   * @param context context to validate against.
   */
  public void validateContext(final @NotNull TextTable context) {
  }

  /**
   * Looks up this event in {@code buildInfo} by its log id.
   * @param buildInfo build info.
   * @return the value {@code buildInfo} returns for {@link #getLogId()}.
   */
  public int lookupByLogId(final @NotNull BuildInfo buildInfo) {
    // Fails before calling buildInfo when no log id is set.
    return buildInfo.getPid(getLogId());
  }
}
