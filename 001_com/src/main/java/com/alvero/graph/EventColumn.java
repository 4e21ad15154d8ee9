/*
 * Base class for one column of an EventTable. Subclasses supply the column type and the long value
 * for each record. They opt into capabilities by overriding flags that default to false. A
 * column's identity is its table and its index, not its name.
 */
package com.alvero.graph;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * column definition - used in EventTable objects
 */
public abstract class EventColumn {
    // @formatter:off
    public static final String WHEN_NAME = "When";
    public static final String START_NAME = "Start";
    public static final String END_NAME = "End";
    public static final String THREAD_NAME = "Thread";
    public static final String STACK_TRACE_NAME = "Stack Trace";
    // @formatter:on

    public final String name;
    //index inside the table
    public int myIndex;
    public final EventTable event;
    /**
     * First value slot of the column in a record; starts at -1.
     */
    int fieldIndex = -1;

    EventColumn(@NotNull EventTable event, int myIndex, String name) {
        this.event = event;
        this.myIndex = myIndex;
        this.name = name;
    }

    public abstract int getColumnType();

    /**
     * isTimeBased and isRangeBased both come down to numeric-or-text and are final, so a subclass
     * changes them only through isNumeric and isText.
     */
    public final boolean isTimeBased() {
        return isNumeric() || isText();
    }

    public final boolean isRangeBased() {
        return isNumeric() || isText();
    }

    public boolean isNumeric() {
        return false;
    }

    public boolean isText() {
        return false;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isSortable() {
        return false;
    }

    public boolean isVisible() {
        return false;
    }

    /**
     * The default throws UnsupportedOperationException, and getInt and getStringIndex below
     * forward here, so they throw too unless a subclass overrides this.
     */
    public int getIntValue(int globalEventRecordIndex) {
        throw new UnsupportedOperationException();
    }

    public boolean isSearchable() {
        return false;
    }
    public boolean isEditable(){
        return false;
    }

    public abstract long getValue(int globalEventRecordIndex);

    // The names under which the column readers call the two getters above.
    public int getInt(int row) { return getIntValue(row); }
    public long getLong(int row) { return getValue(row); }
    public int getStringIndex(int row) { return getIntValue(row); }
    public long getIndexAsLong(int row) { return getValue(row); }
    public boolean isSynthetic() { return isEditable(); }
    public String getTitle() { return getName(); }

    public final long getLongValue(int globalEventRecordIndex) {
        return getValue(globalEventRecordIndex);
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public final String toString() {
        // Gives a string such as EventColumn@1f{When}, where the hex part is hashCode, which
        // depends only on index and table.
        return "EventColumn@" + Integer.toHexString(hashCode()) + "{" + name + "}";
    }

    @Nullable
    public String getTooltipText() {
        return null;
    }

    public EventTable getEvent() {
        return event;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The classes must match exactly, so columns of different subclasses never compare equal.
        // The name is not compared, so two columns at the same index of one table are equal
        // whatever their names.
        if (null == obj || getClass() != obj.getClass()) {
            return false;
        }
        EventColumn other = (EventColumn) obj;
        return myIndex == other.myIndex && Objects.equals(event, other.event);
    }

    @Override
    public final int hashCode() {
        // myIndex is a public mutable field used here, so changing it while the column is held in
        // a hash-based collection leaves it under the wrong hash.
        return Objects.hash(myIndex, event);
    }
}
