package com.alvero.snapshot;

import app.hash.IntList;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.IconSet;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Schema of one event table of a session (its columns, the field slots of its rows and an optional
 * parent link) and the split of the session's event rows that belong to it. EventTableManager
 * parses the tables and fills rows (row ids) and emptyRows (event ids); the columns read the
 * values through the manager. Equality and hashing use the table id only.
 */
public final class EventTable {
  @NotNull
  public static final EventTable[] EMPTY_ARRAY = new EventTable[0];

  @NotNull
  public final EventTableManager owner;
  public final int typeId;
  @NotNull
  private final String name;
  @NotNull
  private final ArrayList<EventColumn> columns = new ArrayList<>();
  /** Row ids of this table's events, in event id order. */
  @NotNull
  public final IntList rows = new IntList();
  /** Event ids of this table's events, in ascending order. */
  @NotNull
  public final IntList emptyRows = new IntList();

  /** Start time ("uptime_ns"). */
  @Nullable
  public DerivedMetric timeColumn;
  /** End time ("uptime_ns.end"); null for point events. */
  @Nullable
  public DerivedMetric endTimeColumn;
  /** The thread of the event. */
  @Nullable
  public IntValueColumn primaryColumn;
  /** The stack trace (call tree node) of the event. */
  @Nullable
  public IntValueColumn frameColumn;
  @Nullable
  public StringColumn exceptionColumn;
  @Nullable
  public ReferenceNode objectColumn;
  /** Own wall time; only tables with an end time have it (see initAggregate). */
  @Nullable
  public WallTimeMetric aggregateColumn;
  @Nullable
  private ForeignKeyColumn parentColumn;
  @Nullable
  private EventColumn[] dataColumns;
  @Nullable
  private String fullName;
  @Nullable
  private Icon icon;
  /** Next free int slot of a row: int, string, foreign-key and name columns take one, long and object columns two. */
  private int fieldOffset;

  public EventTable(@NotNull EventTableManager owner, int typeId, @NotNull String name) {
    this.owner = owner;
    this.typeId = typeId;
    this.name = name;
  }

  /**
   * Type codes: 0 int, 1 long, 2 string, 3 foreign key (its name is the parent table id), 4 name
   * (string id), 5 object id. The reserved names bind the dedicated columns.
   */
  public void addColumn(@NotNull String columnName, int columnType) {
    // Column names are unique per table, and a duplicate is rejected before any slot is taken.
    for (EventColumn other : columns) {
      if (columnName.equals(other.name)) {
        throw new RuntimeException("redefinition of column " + columnName);
      }
    }
    // The column index is the column's position in the list. It is separate from its slot offset.
    int index = columns.size();
    EventColumn column;
    int width = 1;
    switch (columnType) {
      case 0:
        IntValueColumn intColumn = new IntValueColumn(this, index, columnName);
        // A reserved name binds a dedicated column only with the matching type. For example,
        // "thread" declared as a long stays a plain column.
        if (columnName.equals("thread")) {
          primaryColumn = intColumn;
        } else if (columnName.equals("frame")) {
          frameColumn = intColumn;
        }
        column = intColumn;
        break;
      case 1:
        DerivedMetric longColumn = new DerivedMetric(this, index, columnName);
        if (columnName.equals("uptime_ns")) {
          timeColumn = longColumn;
        } else if (columnName.equals("uptime_ns.end")) {
          endTimeColumn = longColumn;
        }
        column = longColumn;
        width = 2;
        break;
      case 2:
        StringColumn stringColumn = new StringColumn(this, index, columnName);
        if (columnName.equals("exception_str")) {
          exceptionColumn = stringColumn;
        }
        column = stringColumn;
        break;
      case 3:
        // With more than one foreign-key column, the last one added becomes the parent link.
        column = parentColumn = new ForeignKeyColumn(this, index, columnName);
        break;
      case 4:
        column = new NameRecord(this, index, columnName);
        break;
      case 5:
        ReferenceNode objectIdColumn = new ReferenceNode(this, index, columnName);
        if (columnName.equals("resource_object_id")) {
          objectColumn = objectIdColumn;
        }
        column = objectIdColumn;
        width = 2;
        break;
      default:
        throw new UnexpectedValueException(columnType);
    }
    // Example: int, long, string columns get offsets 0, 1 and 3, leaving fieldOffset at 4.
    column.lastIndex = fieldOffset;
    fieldOffset += width;
    columns.add(column);
    // This drops the cached list, so the next getDataColumns call includes the new column.
    dataColumns = null;
  }

  /**
   * Called once the columns are parsed: a table with an end time gets its own wall time column.
   */
  public void initAggregate() {
    // Repeated calls keep the column created first.
    if (endTimeColumn != null && aggregateColumn == null) {
      aggregateColumn = new WallTimeMetric(this);
    }
  }

  @NotNull
  public String getName() {
    return name;
  }

  /**
   * The parent chain joined by dots, e.g. "SQL.Statement"; cached.
   */
  @NotNull
  public String getFullName() {
    // Built on the first call from the parent's full name at that time, then reused.
    if (fullName == null) {
      EventTable parent = getParentTable();
      fullName = parent != null ? parent.getFullName() + "." + name : name;
    }
    return fullName;
  }

  /**
   * The first letter of each word, along the parent chain, e.g. "SQL.PS" for "SQL.Prepared Statement".
   */
  @NotNull
  public String getShortFullName() {
    StringBuilder sb = new StringBuilder();
    // The name is split on single spaces, so the empty words that double spaces leave are skipped.
    // Unlike the full name, this is not cached.
    for (String word : name.split(" ")) {
      if (!word.isEmpty()) {
        sb.append(word.charAt(0));
      }
    }
    EventTable parent = getParentTable();
    return parent != null ? parent.getShortFullName() + "." + sb : sb.toString();
  }

  @NotNull
  public String getShortName() {
    return getShortFullName();
  }

  /**
   * The icon depends on the root table's name only; cached.
   */
  @NotNull
  public Icon getIcon(@NotNull IconSet icons) {
    if (icon == null) {
      // A root has no parent, so its full name equals its own name.
      String root = getRootTable().getFullName();
      switch (root) {
        case "JSP/Servlet" -> icon = icons.eventWebIcon;
        case "SQL", "MongoDB", "Cassandra", "HBase", "JPA/Hibernate", "JPA/EclipseLink", "JPA/DataNucleus", "JPA/OpenJPA" ->
          icon = icons.databaseDrawerTintedIcon;
        case "JNDI" -> icon = icons.jndiDrawerTintedIcon;
        default -> icon = icons.eventOtherIcon;
      }
    }
    return icon;
  }

  /**
   * True for a table the agent stopped recording because it was full.
   */
  public boolean isVisible() {
    return owner.getFullTopIds().contains(typeId);
  }

  @NotNull
  public ArrayList<EventColumn> getColumns() {
    return columns;
  }

  /**
   * All columns but the dedicated time, end, exception, object, thread and frame columns; cached.
   */
  @NotNull
  public EventColumn[] getDataColumns() {
    if (dataColumns == null) {
      ArrayList<EventColumn> list = new ArrayList<>();
      for (EventColumn column : columns) {
        // Compared by identity. A dedicated column the table lacks is null and matches no column.
        if (column != timeColumn && column != endTimeColumn && column != exceptionColumn && column != objectColumn
            && column != primaryColumn && column != frameColumn) {
          list.add(column);
        }
      }
      // Kept until the next addColumn.
      dataColumns = list.toArray(new EventColumn[0]);
    }
    return dataColumns;
  }

  @Nullable
  public EventColumn findColumn(@NotNull String columnName) {
    for (EventColumn column : columns) {
      if (columnName.equals(column.name)) {
        return column;
      }
    }
    return null;
  }

  @Nullable
  public EventColumn getColumn(@NotNull String columnName) {
    return findColumn(columnName);
  }

  /**
   * The first string column among the data columns.
   */
  @Nullable
  public StringColumn getFirstExceptionColumn() {
    for (EventColumn column : getDataColumns()) {
      if (column instanceof StringColumn) {
        return (StringColumn) column;
      }
    }
    return null;
  }

  /**
   * The second string column among the data columns.
   */
  @Nullable
  public StringColumn getSecondExceptionColumn() {
    boolean first = true;
    for (EventColumn column : getDataColumns()) {
      if (column instanceof StringColumn) {
        if (!first) {
          return (StringColumn) column;
        }
        first = false;
      }
    }
    return null;
  }

  public boolean hasObjectColumn() {
    return objectColumn != null;
  }

  public boolean hasEndTime() {
    return endTimeColumn != null;
  }

  public boolean hasParent() {
    return parentColumn != null;
  }

  @Nullable
  public ForeignKeyColumn getParent() {
    return parentColumn;
  }

  @NotNull
  public ForeignKeyColumn requireParent() {
    // A table without a foreign-key column throws NullPointerException with this message.
    return Objects.requireNonNull(parentColumn, "no parent column");
  }

  @Nullable
  public EventTable getParentTable() {
    // The parent table is looked up through the owner on every call.
    return parentColumn == null ? null : owner.getTableById(parentColumn.getTargetTableId());
  }

  /**
   * Follows the parent links up to a table without a parent.
   */
  @NotNull
  public EventTable getRootTable() {
    EventTable table = this;
    for (EventTable parent; (parent = table.getParentTable()) != null; ) {
      table = parent;
    }
    return table;
  }

  public int getRowCount() {
    return rows.size();
  }

  /**
   * Position of the row within this table, counted from 1 in event id order; 0 if the row has no event.
   */
  public int getRowIndex(int row) {
    int eventId = owner.getEventId(row);
    // Event id 0 means no event. tableRowIndex is keyed by event id, not by row id.
    return eventId == 0 ? 0 : owner.tableRowIndex.get(eventId);
  }

  public int getParentIndex(int row) {
    return getRowIndex(row);
  }

  @NotNull
  public IndexIterator getIterator() {
    return new IndexIterator(rows);
  }

  /**
   * The rows the filter keeps, or all rows without a filter.
   */
  @NotNull
  public IndexIterator getRows(@Nullable EventIndexFilter filter) {
    // The iterator reads the list in place, so the list must not change while it is in use.
    return new IndexIterator(filter == null ? rows : filter.indicesFor(this));
  }

  @NotNull
  public IndexIterator iterator(@Nullable EventIndexFilter filter) {
    return getRows(filter);
  }

  /**
   * Iterates the event ids of the table.
   */
  @NotNull
  public EventColumnCursor newCursor() {
    return new EventColumnCursor(this);
  }

  public long getStartTime(int row) {
    // A table without a start column reports 0.
    return timeColumn != null ? timeColumn.getValueAt(row) : 0L;
  }

  /**
   * An event without an end column is a point, so it ends at its start; an unfinished event (end
   * 0) ends never.
   */
  public long getEndTime(int row) {
    if (endTimeColumn == null) {
      return getStartTime(row);
    }
    long end = endTimeColumn.getValueAt(row);
    // With start 100: an end of 250 gives 250, and an end of 0 gives Long.MAX_VALUE.
    return end != 0L ? end : Long.MAX_VALUE;
  }

  /**
   * Like getEndTime, but an unfinished event ends at its own start.
   */
  public long getEndTimeOrStart(int row) {
    if (endTimeColumn == null) {
      return getStartTime(row);
    }
    long end = endTimeColumn.getValueAt(row);
    return end != 0L ? end : getStartTime(row);
  }

  /**
   * An event whose stored end is 0 has not ended.
   */
  public boolean isOpenEnded(int row) {
    return endTimeColumn != null && endTimeColumn.getValueAt(row) == 0L;
  }

  /**
   * Own wall time, 0 for point events; an unfinished event counts 0 rather than a negative span.
   */
  public long getDuration(int row) {
    if (endTimeColumn == null) {
      return 0L;
    }
    // With start 100: an end of 250 gives 150, and an end of 0 gives 0, not -100.
    return Math.max(endTimeColumn.getValueAt(row) - getStartTime(row), 0L);
  }

  /**
   * The thread of the event, 0 if the table has no thread column.
   */
  public int getPrimaryValue(int row) {
    return primaryColumn != null ? primaryColumn.readValue(row) : 0;
  }

  /**
   * The stack trace of the event, 0 if the table has no frame column.
   */
  public int getFrameValue(int row) {
    return frameColumn != null ? frameColumn.readValue(row) : 0;
  }

  public int getStackId(int row) {
    return getFrameValue(row);
  }

  public int getCallTreeNodeId(int row) {
    return getFrameValue(row);
  }

  public boolean hasException(int row) {
    return getException(row) != null;
  }

  @Nullable
  public String getException(int row) {
    return exceptionColumn != null ? exceptionColumn.getString(row) : null;
  }

  @Override
  public String toString() {
    return "EventTable@" + Integer.toHexString(hashCode()) + "{" + getFullName() + "}";
  }

  @Override
  public boolean equals(Object o) {
    // Only typeId counts, so tables from different managers that share a type id are equal.
    return this == o || o instanceof EventTable && typeId == ((EventTable) o).typeId;
  }

  @Override
  public int hashCode() {
    // Hashes typeId alone, matching equals.
    return Objects.hash(typeId);
  }
}
