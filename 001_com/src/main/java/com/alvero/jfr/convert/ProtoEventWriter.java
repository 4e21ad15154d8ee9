/*
 * Turns each JFR event into a row of int values in a per-type event table held by the profiling
 * context. The first event of a type builds that type's table: columns are declared in the order
 * of the type's accessor keys, and the table description is stored with the context. onEvent then
 * walks the same keys in the same order and appends the int-encoded values, so the two loops must
 * stay in step. A count mismatch aborts with an exception. Strings, class names and placeholders
 * are stored as interned ids, and times as nanoseconds since the session start.
 */
package com.alvero.jfr.convert;

import com.alvero.support.StringUtils;
import com.alvero.graph.EventTable;
import com.alvero.graph.ProfilingContext;
import app.hash.IntBuffer;
import com.alvero.protocol.generated.EventTablesRecordProto;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.openjdk.jmc.common.IDescribable;
import org.openjdk.jmc.common.IMCClassLoader;
import org.openjdk.jmc.common.IMCThread;
import org.openjdk.jmc.common.IMCType;
import org.openjdk.jmc.common.item.IAccessorKey;
import org.openjdk.jmc.common.item.IItem;
import org.openjdk.jmc.common.item.IType;
import org.openjdk.jmc.common.unit.ContentType;
import org.openjdk.jmc.common.unit.IQuantity;
import org.openjdk.jmc.common.unit.LinearKindOfQuantity;
import org.openjdk.jmc.common.unit.UnitLookup;
import org.openjdk.jmc.common.util.TypeHandling;
import org.openjdk.jmc.flightrecorder.JfrAttributes;

/**
 * Writes events from JFR file into event tables.
 */
final class ProtoEventWriter implements EventSink {
  @NotNull
  private final ProfilingContext context;
  @NotNull
  private final RecordingSession session;
  @NotNull
  private final HashMap<IType<IItem>, EventTable> tableByType = new HashMap<>();
  /**
   * Table ids and record ids both start at 1 and count across all types handled by this writer.
   */
  private int nextTableId = 1;
  private int nextRecordId = 1;

  public ProtoEventWriter(@NotNull ProfilingContext context, @NotNull RecordingSession session) {
    this.context = context;
    this.session = session;
  }

  @SuppressWarnings("unchecked")
  @NotNull
  private EventTable getOrCreateTable(@NotNull IType<IItem> type) {
    EventTable table = tableByType.get(type);
    if (table != null) {
      return table;
    }
    // Tables are cached per IType, so later events of the same type reuse this table and its id.
    table = new EventTable(context.getEventTableModel(), nextTableId++, type.getName());
    for (Map.Entry<?, ? extends IDescribable> e : type.getAccessorKeys().entrySet()) {
      IAccessorKey<?> key = (IAccessorKey<?>) e.getKey();
      // Start time, duration and thread get fixed column names instead of their display names;
      // duration becomes the end-time column.
      if (key.equals(JfrAttributes.START_TIME)) {
        table.addColumn("uptime_ns", 1);
        continue;
      }
      if (key.equals(JfrAttributes.DURATION)) {
        table.addColumn("uptime_ns.end", 1);
        continue;
      }
      if (key.equals(JfrAttributes.EVENT_THREAD)) {
        table.addColumn("thread", 0);
        continue;
      }
      String columnName = e.getValue().getName();
      // A display name that equals a reserved name gets a trailing space, so a field named thread
      // becomes "thread " and cannot clash with the fixed column.
      columnName = padReservedName(columnName);

      ContentType<?> contentType = key.getContentType();
      if (contentType.equals(UnitLookup.CLASS) || contentType.equals(UnitLookup.CLASS_LOADER)) {
        table.addColumn(columnName, 4);
      } else if (contentType.equals(UnitLookup.STACKTRACE)) {
        // Only the main stackTrace key maps to the frame column; other traces become ordinary
        // columns.
        if ("stackTrace".equals(key.getIdentifier())) {
          table.addColumn("frame", 0);
        } else {
          table.addColumn(columnName, 2);
        }
      } else {
        // Quantities whose default unit is percent get " (%)" appended, e.g. "CPU load" becomes
        // "CPU load (%)".
        if (contentType instanceof LinearKindOfQuantity && ((LinearKindOfQuantity) contentType).getDefaultUnit().equals(UnitLookup.PERCENT)) {
          columnName += " (%)";
        }
        table.addColumn(columnName, 2);
      }
    }
    // The description is stored before the table is cached, so it is written once per type.
    context
      .getThreads()
      .setRecord(table.tableId, EventTablesRecordProto.newBuilder().setEventTableDescription(table.getDescription()).build());
    tableByType.put(type, table);
    return table;
  }

  @NotNull
  private static String padReservedName(@NotNull String str) {
    switch (str) {
      case "uptime_ns":
      case "uptime_ns.end":
      case "exception_str":
      case "thread":
      case "frame":
      case "resource_object_id": {
        return str + " ";
      }
      default:
        return str;
    }
  }

  @Override
  public void onEvent(@NotNull JfrEvent event) {
    IType<IItem> type = event.getType();
    EventTable table = getOrCreateTable(type);
    int columnCount = table.getColumnCount();
    IntBuffer buffer = new IntBuffer(columnCount);
    for (Map.Entry<IAccessorKey<?>, ? extends IDescribable> e : type.getAccessorKeys().entrySet()) {
      IAccessorKey<?> key = e.getKey();
      if (key.equals(JfrAttributes.START_TIME)) {
        long uptime = session.getElapsed(event).clampedLongValueIn(UnitLookup.NANOSECOND);
        // The 64-bit nanosecond value is written as two ints, low half first. Example:
        // 5,000,000,000 ns gives 705032704, then 1.
        buffer.put((int) uptime);
        buffer.put((int) (uptime >> 32));
        continue;
      }
      if (key.equals(JfrAttributes.DURATION)) {
        // End time is the elapsed start plus the duration; requireNonNull throws if the type has
        // the key but the item holds no value.
        IQuantity duration = Objects.requireNonNull(event.getAttributeValue(JfrAttributes.DURATION));
        long uptime = session.getElapsed(event).add(duration).clampedLongValueIn(UnitLookup.NANOSECOND);
        buffer.put((int) uptime);
        buffer.put((int) (uptime >> 32));
        continue;
      }
      if (key.equals(JfrAttributes.EVENT_THREAD)) {
        IMCThread thread = event.getThread();
        buffer.put(session.getThreadTable().getThreadIndex(thread));
        continue;
      }
      ContentType<?> contentType = key.getContentType();
      if (contentType.equals(UnitLookup.CLASS)) {
        IMCType value = (IMCType) event.getValue(key);
        // Classes are stored by their interned full name; a missing class passes null to
        // internString.
        buffer.put(context.internString(value != null ? value.getFullName() : null));
        continue;
      }
      if (contentType.equals(UnitLookup.CLASS_LOADER)) {
        IMCClassLoader classLoader = (IMCClassLoader) event.getValue(key);
        IMCType value = classLoader != null ? classLoader.getType() : null;
        buffer.put(context.internString(value != null ? value.getFullName() : null));
        continue;
      }
      if (contentType.equals(UnitLookup.STACKTRACE)) {
        if ("stackTrace".equals(key.getIdentifier())) {
          // The trace is stored as the frame id from the session encoder, which is 0 when the
          // event has no stack.
          int trace = session.getStackTraceEncoder().encode(event);
          buffer.put(trace);
        } else {
          // Other stack trace attributes are written as a placeholder
          buffer.put(context.internName("<stack trace>"));
        }
        continue;
      }
      // Any other attribute is rendered to text by JMC's TypeHandling and interned; a missing
      // value is passed on as null.
      buffer.put(context.internString(readValueString(key, event)));
    }
    // Catches the column loop and the value loop disagreeing on how many ints a type produces.
    if (buffer.size() != columnCount) {
      throw new RuntimeException(
        "Value count mismatch for " + StringUtils.escapeName(event.getType().getName()) + ": actual " + buffer.size() + " expected " +
        columnCount);
    }
    context.getMonitors().addRecord(table.tableId, nextRecordId++, buffer.toArray());
  }

  /**
   * Nothing to flush, because each row is added as its event arrives.
   */
  @Override
  public void finish() {
  }

  @Nullable
  private static <T> String readValueString(@NotNull IAccessorKey<T> key, @NotNull JfrEvent event) {
    T value = event.getValue(key);
    if (value == null) {
      return null;
    }
    return TypeHandling.getValueString(value);
  }
}
