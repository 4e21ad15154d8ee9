/*
 * Wraps one JFR item together with its type. The start time, thread and main stack trace are read
 * once at construction, so later calls are plain field reads. Instances come only from create,
 * which refuses items whose type has no start time. Other attributes are read on demand through
 * the type's accessors, and every such lookup yields null rather than failing when the type lacks
 * the attribute.
 */
package com.alvero.jfr.convert;

import com.alvero.util2.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.openjdk.jmc.common.IDescribable;
import org.openjdk.jmc.common.IMCFrame;
import org.openjdk.jmc.common.IMCStackTrace;
import org.openjdk.jmc.common.IMCThread;
import org.openjdk.jmc.common.item.IAccessorKey;
import org.openjdk.jmc.common.item.IAttribute;
import org.openjdk.jmc.common.item.IItem;
import org.openjdk.jmc.common.item.IMemberAccessor;
import org.openjdk.jmc.common.item.IType;
import org.openjdk.jmc.common.unit.IQuantity;
import org.openjdk.jmc.common.unit.UnitLookup;
import org.openjdk.jmc.flightrecorder.JfrAttributes;

/**
 * Represents individual event in JFR file, providing helpful accessors.
 */
@SuppressWarnings("unchecked")
class JfrEvent {
  @NotNull private final IItem item;
  @NotNull private final IType<IItem> type;
  @NotNull private final IQuantity startTime;
  @Nullable private final IMCThread thread;
  @Nullable private final ArrayList<StackFrame> stackFrames;

  private JfrEvent(@NotNull IType<IItem> type, @NotNull IItem item, @NotNull IQuantity startTime) {
    this.type = type;
    this.item = item;
    this.startTime = startTime;
    thread = getAttributeValue(JfrAttributes.EVENT_THREAD);
    // Stays null when the type has no stackTrace key or the item carries no trace, so callers must
    // tell "no trace" apart from an empty list.
    ArrayList<StackFrame> frames = null;
    for (Map.Entry<IAccessorKey<?>, ? extends IDescribable> entry : type.getAccessorKeys().entrySet()) {
      IAccessorKey<?> key = entry.getKey();
      // Only the key named stackTrace is used; other attributes typed as stack traces are ignored
      // here.
      if (key.getContentType().equals(UnitLookup.STACKTRACE) && "stackTrace".equals(key.getIdentifier())) {
        IMCStackTrace stackTrace = (IMCStackTrace) getValue(key);
        if (stackTrace != null) {
          List<? extends IMCFrame> raw = stackTrace.getFrames();
          frames = new ArrayList<>(raw.size());
          for (IMCFrame frame : raw) {
            frames.add(new StackFrame(frame));
          }
        }
        // Stops at the first matching key even when its value was null.
        break;
      }
    }
    stackFrames = frames;
  }

  /**
   * Attempts to create an instance of {@link JfrEvent} from the given type/item pair.
   */
  @Nullable
  public static JfrEvent create(@NotNull IType<IItem> type, @NotNull IItem item) {
    IMemberAccessor<IQuantity, IItem> startTimeAccessor = JfrAttributes.START_TIME.getAccessor(type);
    IQuantity startTime = startTimeAccessor != null ? startTimeAccessor.getMember(item) : null;
    // Null covers both a type without the attribute and an item without a value; in either case an
    // error is logged and no event is built.
    if (startTime == null) {
      Log.error("Attribute " + JfrAttributes.START_TIME.getIdentifier() + " not found int type " + type.getIdentifier());
      return null;
    }
    return new JfrEvent(type, item, startTime);
  }

  @NotNull
  public IQuantity getStartTime() {
    return startTime;
  }

  @NotNull
  public IType<IItem> getType() {
    return type;
  }

  @Nullable
  public IMCThread getThread() {
    return thread;
  }

  @Nullable
  public ArrayList<? extends StackFrame> getFrames() {
    // Returns the internal list itself, so callers share it and must not modify it.
    return stackFrames;
  }

  @Nullable
  public <T> T getValue(@NotNull IAccessorKey<T> key) {
    return readValue(type, item, key);
  }

  @Nullable
  public <T> T getAttributeValue(@NotNull IAttribute<T> attribute) {
    IMemberAccessor<T, IItem> accessor = attribute.getAccessor(type);
    return accessor != null ? accessor.getMember(item) : null;
  }

  @Nullable
  public static <T> T readValue(@NotNull IType<IItem> type, @NotNull IItem item, @NotNull IAccessorKey<T> key) {
    // Yields null when the type has no accessor for the key, without reading the item.
    IMemberAccessor<T, IItem> accessor = type.getAccessor(key);
    return accessor != null ? accessor.getMember(item) : null;
  }
}
