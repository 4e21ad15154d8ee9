package com.alvero.jfr.events;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import org.openjdk.jmc.common.item.IAccessorKey;
import org.openjdk.jmc.common.item.IAttribute;
import org.openjdk.jmc.common.item.IItem;
import org.openjdk.jmc.common.item.IMemberAccessor;
import org.openjdk.jmc.common.item.IType;
import org.openjdk.jmc.common.unit.IQuantity;

/**
 * One event of a JFR recording as the snapshot model keeps it: its type, its start time, and the
 * snapshot's thread index and frame id of its thread and stack, 0 when the event has none.
 */
public final class JfrEvent {
  @NotNull private final EventType eventType;
  @NotNull private final IItem item;
  @NotNull private final IQuantity startTime;
  private final int thread;
  private final int frame;

  public JfrEvent(@NotNull EventType eventType, @NotNull IItem item, @NotNull IQuantity startTime, int thread, int frame) {
    this.eventType = eventType;
    this.item = item;
    this.startTime = startTime;
    this.thread = thread;
    this.frame = frame;
  }

  @NotNull
  public EventType getEventType() {
    return eventType;
  }

  @NotNull
  public IType<IItem> getType() {
    return eventType.getType();
  }

  @NotNull
  public IQuantity getStartTime() {
    return startTime;
  }

  public int getThread() {
    return thread;
  }

  public int getFrame() {
    return frame;
  }

  /**
   * Null when the event's type has no such member.
   */
  @Nullable
  public <T> T getValue(@NotNull IAccessorKey<T> key) {
    IMemberAccessor<T, IItem> accessor = getType().getAccessor(key);
    // The accessor is null when this event's type has no member for the key.
    return accessor != null ? accessor.getMember(item) : null;
  }

  @Nullable
  public <T> T getValue(@NotNull IAttribute<T> attribute) {
    // Same as getAttribute.
    return getAttribute(attribute);
  }

  @Nullable
  public <T> T getAttribute(@NotNull IAttribute<T> attribute) {
    // The attribute is resolved against this event's own type, so one attribute works across event
    // types.
    IMemberAccessor<T, IItem> accessor = attribute.getAccessor(getType());
    return accessor != null ? accessor.getMember(item) : null;
  }
}
