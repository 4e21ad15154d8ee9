/*
 * Describes one event table of an EventTableModel and reads per-row event values through its
 * columns. addColumn builds the schema in order and gives each column a field index. It also
 * recognises reserved names and type codes that fill the special fields (start and end time,
 * exception, thread, frame, object, parent key) used by the time and thread accessors. A parent
 * foreign-key column links the table to a master table in the same model, and the qualified and
 * abbreviated names and the icon are derived from that link. Lists derived from the columns are
 * cached and cleared on each addColumn, and many later methods are alternate names that delegate
 * to the core accessors.
 */
package com.alvero.graph;

import java.util.ArrayList;
import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.hash.IntBuffer;
import com.alvero.ui.IconSet;
import com.alvero.util2.Checks;
import com.alvero.util2.FileFilterSelection;
import com.alvero.util2.UnsupportedOsException;

public final class EventTable {
  /**
   * A shared zero-length array; EMPTY_ARRAY is the same instance.
   */
  @NotNull
  public static final EventTable[] EMPTY = new EventTable[0];
  public static final EventTable[] EMPTY_ARRAY = EMPTY;
  /**
   * id, typeId and tableId are always set from the same constructor argument, and equals and
   * hashCode are based only on id.
   */
  public final int id;
  public final int typeId;
  /** The same id, under the name the JFR converter writes the table's rows with. */
  public final int tableId;
  @NotNull
  private final String name;
  /**
   * Filled on the first getQualifiedName or toString call and not cleared by addColumn, so a
   * parent column added afterwards does not change it.
   */
  @Nullable
  private String qualifiedName;
  /**
   * Chosen once, on the first getIcon call; later calls return it and ignore their IconSet
   * argument.
   */
  @Nullable
  private Icon icon;
  @NotNull
  private final ArrayList<EventColumn> columns;
  /**
   * Cache for getOtherColumns; it is null until first built and is reset by every addColumn.
   */
  @Nullable
  private EventColumn[] otherColumns;
  /**
   * The two caches wrap their result so that a null answer is cached too. A null field means not
   * yet computed, and addColumn resets both.
   */
  @Nullable
  private FileFilterSelection<StringColumn> firstExceptionCache;
  @Nullable
  private FileFilterSelection<EventColumn> primaryColumnCache;
  /**
   * Next free field slot. Int, string, foreign-key and StringValue columns take one slot, long and
   * DerivedNode columns take two, and getFieldCount reports the total.
   */
  private int fieldOffset;
  /**
   * owner, model, storage and valueSource all hold the single model passed to the constructor.
   */
  @NotNull
  public final EventTableModel owner;
  @NotNull
  public final EventTableModel model;
  /**
   * The same model, under the names the string columns read it by.
   */
  public final EventTableModel data;
  public final EventTableModel storage;
  public final EventTableModel valueSource;
  /**
   * The special column fields stay null until addColumn meets their reserved name; with no
   * uptimeColumn, getUptimeNs returns 0.
   */
  public LongColumn uptimeColumn;
  @Nullable
  public LongColumn endTimeColumn;
  @Nullable
  public StringColumn exceptionColumn;
  @Nullable
  private ForeignKeyColumn parentColumn;
  @Nullable
  public DerivedNode objectColumn;
  /**
   * Not one of the listed columns; only addAggregateColumn sets it.
   */
  @Nullable
  public LongColumn aggregateTimeColumn;
  @Nullable
  public IntColumn threadColumn;
  @Nullable
  public IntColumn frameColumn;
  /**
   * Row ids that iterateIds walks when no filter is given; its size is what getIdCount and
   * getRowCount return.
   */
  @NotNull
  final IntBuffer rowIds;
  @NotNull
  final IntBuffer unsortedIds;

  public EventTable(@NotNull EventTableModel owner, int id, @NotNull String name) {
    columns = new ArrayList<EventColumn>();
    rowIds = new IntBuffer();
    unsortedIds = new IntBuffer();
    if (owner == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (name == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    } else {
      this.owner = owner;
      this.model = owner;
      this.data = owner;
      this.storage = owner;
      this.valueSource = owner;
      this.id = id;
      this.typeId = id;
      this.tableId = id;
      // Stored normalised, so a table created as "Database Connections" is named "SQL" and
      // getIcon's name comparisons see the short form.
      this.name = normalizeName(name);
    }
  }

  @NotNull
  private static String normalizeName(@NotNull String name) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Maps known plural or long table names to a singular short form; two inputs collapse to SQL,
    // and any other name is returned unchanged.
    switch (name) {
      case "Messages":
        return "Message";
      case "Queries":
        return "Query";
      case "Database":
      case "Database Connections":
        return "SQL";
      case "Long AWT Events":
        return "Long AWT Event";
      case "Statements":
        return "Statement";
      case "Prepared Statements":
        return "Prepared Statement";
      case "Processes":
        return "Process";
      case "Channel Reads":
        return "Channel Read";
      case "Channel Writes":
        return "Channel Write";
      case "Stream Writes":
        return "Write";
      case "Stream Reads":
        return "Read";
      case "File I/O":
        return "File";
      case "Socket Connections":
        return "Socket";
      case "JSP/Servlet Requests":
        return "JSP/Servlet";
      case "Thread Life Cycle":
        return "Thread";
      case "JUnit Tests":
        return "JUnit Test";
      default:
        if (name == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return name;
    }
  }

  /**
   * Joins the first character of each space-separated word, so "Prepared Statement" gives "PS"; an
   * empty name gives an empty string.
   */
  private static String abbreviate(String name) {
    if (name.isEmpty()) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    String[] words = name.split(" ");
    for (String word : words) {
      sb.append(word, 0, 1);
    }
    return sb.toString();
  }

  @NotNull
  public String getQualifiedName() {
    // Built recursively through the parent chain, so a Statement table whose parent is SQL gets
    // "SQL.Statement"; each ancestor caches its own result along the way.
    if (qualifiedName == null) {
      ForeignKeyColumn parentColumn = getParentColumn();
      if (parentColumn != null) {
        qualifiedName = owner.getTableById(parentColumn.getMasterTableId()).getQualifiedName() + "." + name;
      } else {
        qualifiedName = name;
      }
    }
    String uiString = qualifiedName;
    if (uiString == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return uiString;
  }

  @NotNull
  public Icon getIcon(@NotNull IconSet iconSet) {
    if (iconSet == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (icon == null) {
      // The icon depends only on the root table's qualified name, which is the root's own name
      // because a root has no parent column.
      String drawerTitle = getRootTable().getQualifiedName();
      if (drawerTitle.equals("JSP/Servlet")) {
        icon = iconSet.eventWebIcon;
      } else if (drawerTitle.equals("SQL") ||
          drawerTitle.equals("MongoDB") ||
          drawerTitle.equals("Cassandra") ||
          drawerTitle.equals("HBase") ||
          drawerTitle.equals("JPA/Hibernate") ||
          (drawerTitle.equals("JPA/EclipseLink") ||
              drawerTitle.equals("JPA/DataNucleus") ||
              drawerTitle.equals("JPA/OpenJPA"))) {
        icon = iconSet.databaseDrawerTintedIcon;
      } else if (drawerTitle.equals("JNDI")) {
        icon = iconSet.jndiDrawerTintedIcon;
      } else {
        icon = iconSet.eventOtherIcon;
      }
    }
    Icon uiString = icon;
    if (uiString == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return uiString;
  }

  @NotNull
  public String getAbbreviatedName() {
    // Not cached: each call walks the parent chain again, giving for example "S.PS" for Prepared
    // Statement under SQL.
    String string2 = abbreviate(name);
    ForeignKeyColumn parentColumn = getParentColumn();
    if (parentColumn != null) {
      String uiString = owner.getTableById(parentColumn.getMasterTableId()).getAbbreviatedName() + "." + string2;
      if (uiString != null) {
        return uiString;
      }
    } else if (string2 != null) {
      return string2;
    }
    throw new IllegalStateException("Method must not return null");
  }

  @NotNull
  public String getName() {
    String string2 = name;
    if (string2 == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return string2;
  }

  public void addColumn(@NotNull String name, int columnType) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Column names must be unique within the table; a repeated name throws before anything
    // changes.
    for (EventColumn otherColumn : columns) {
      if (name.equals(otherColumn.name)) {
        throw new RuntimeException("redefinition of column " + name);
      }
    }
    // Taken before the add, so columnIndex is the column's position in columns; it differs from
    // fieldIndex once a two-field column exists.
    int columnIndex = columns.size();
    EventColumn newColumn;
    // Type codes are 0 IntColumn, 1 LongColumn, 2 StringColumn, 3 parent ForeignKeyColumn, 4
    // StringValue and 5 DerivedNode; any other code throws UnsupportedOsException.
    switch (columnType) {
      case 0:
        switch (name) {
          case "thread":
            threadColumn = new IntColumn(this, columnIndex, name) {
              @Override
              @NotNull
              public String getName() {
                return "Thread";
              }
            };
            newColumn = threadColumn;
            break;
          case "frame":
            frameColumn = new IntColumn(this, columnIndex, name) {
              @Override
              @NotNull
              public String getName() {
                return "Stack Trace";
              }
            };
            newColumn = frameColumn;
            break;
          default:
            newColumn = new IntColumn(this, columnIndex, name);
            break;
        }
        // Fields are assigned in the order columns are added, so int, long, int columns get field
        // indices 0, 1 and 3 and leave fieldOffset at 4.
        newColumn.fieldIndex = fieldOffset;
        fieldOffset++;
        break;
      case 1:
        switch (name) {
          case "uptime_ns":
            uptimeColumn = new LongColumn(this, columnIndex, name) {
              @Override
              public String getTooltipText() {
                // Read at call time, so the label changes from When to Start once an uptime_ns.end
                // column is added.
                return hasEndTime() ? "Event start time" : "Event time point";
              }

              @Override
              @NotNull
              public String getName() {
                return hasEndTime() ? "Start" : "When";
              }
            };
            newColumn = uptimeColumn;
            break;
          case "uptime_ns.end":
            endTimeColumn = new LongColumn(this, columnIndex, name) {
              @Override
              @NotNull
              public String getName() {
                return "End";
              }

              @Override
              public String getTooltipText() {
                return "Event end time";
              }
            };
            newColumn = endTimeColumn;
            break;
          default:
            newColumn = new LongColumn(this, columnIndex, name);
            break;
        }
        newColumn.fieldIndex = fieldOffset;
        // long values occupy two fields
        fieldOffset += 2;
        break;
      case 2:
        if (name.equals("exception_str")) {
          exceptionColumn = new StringColumn(this, columnIndex, name) {
            @Override
            @NotNull
            public String getName() {
              return "Exception";
            }

            @Override
            public String getTooltipText() {
              return "If failed with an exception, show the exception detail";
            }
          };
          newColumn = exceptionColumn;
        } else {
          newColumn = new StringColumn(this, columnIndex, name);
        }
        newColumn.fieldIndex = fieldOffset;
        fieldOffset++;
        break;
      case 3:
        // A later type-3 column replaces parentColumn, so only the last one added links the table
        // to a master.
        newColumn = parentColumn = new ForeignKeyColumn(this, columnIndex, name);
        newColumn.fieldIndex = fieldOffset;
        fieldOffset++;
        break;
      case 4:
        newColumn = new StringValue(this, columnIndex, name);
        newColumn.fieldIndex = fieldOffset;
        fieldOffset++;
        break;
      case 5:
        if (name.equals("resource_object_id")) {
          objectColumn = new DerivedNode(this, columnIndex, name) {
            @Override
            @NotNull
            public String getName() {
              return "Object";
            }

            @Override
            @NotNull
            public String getTooltipText() {
              return "The object corresponding to the event";
            }
          };
          newColumn = objectColumn;
        } else {
          newColumn = new DerivedNode(this, columnIndex, name);
        }
        newColumn.fieldIndex = fieldOffset;
        fieldOffset += 2;
        break;
      default:
        throw new UnsupportedOsException(columnType);
    }
    columns.add(newColumn);
    // The derived lists depend on the set of columns, so they are dropped here and rebuilt on next
    // use.
    otherColumns = null;
    primaryColumnCache = null;
    firstExceptionCache = null;
  }

  /**
   * Produces the name, the column count, and then one name line and one type line per column, all
   * separated by newlines.
   */
  public String getDescription() {
    StringBuilder sb = new StringBuilder();
    sb.append(name);
    sb.append('\n');
    sb.append(columns.size());
    sb.append('\n');
    for (EventColumn column : columns) {
      sb.append(column.name);
      sb.append('\n');
      sb.append(column.getColumnType());
      sb.append('\n');
    }
    return sb.toString();
  }

  public boolean hasObjectColumn() {
    return objectColumn != null;
  }

  public boolean hasEndTime() {
    return endTimeColumn != null;
  }

  public boolean isEndTimeMissing(int index) {
    // A zero end value marks an event that has no end yet; getEndNs and getEndOrNowNs treat it the
    // same way.
    return endTimeColumn != null && endTimeColumn.getValue(index) == 0L;
  }

  public boolean hasException(int index) {
    return getException(index) != null;
  }

  @Nullable
  public String getException(int index) {
    return exceptionColumn != null ? exceptionColumn.getString(index) : null;
  }

  public boolean hasParent() {
    return parentColumn != null;
  }

  @Nullable
  public ForeignKeyColumn getParentColumn() {
    return parentColumn;
  }

  @NotNull
  public ForeignKeyColumn requireParentColumn() {
    // Checks.fail is called when there is no parent column; if it returns, the null check below
    // throws IllegalStateException.
    if (parentColumn == null) {
      Checks.fail();
    }
    ForeignKeyColumn uiString = parentColumn;
    if (uiString == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return uiString;
  }

  @Nullable
  public EventTable getParentTable() {
    if (parentColumn == null) {
      return null;
    }
    return owner.getTableById(parentColumn.getMasterTableId());
  }

  @NotNull
  public EventTable getRootTable() {
    // Follows parent tables until one has no parent column; a table without a parent is its own
    // root.
    EventTable table = this;
    EventTable parent;
    while ((parent = table.getParentTable()) != null) {
      table = parent;
    }
    EventTable answer = table;
    if (answer == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return answer;
  }

  @NotNull
  public ArrayList<EventColumn> getColumns() {
    ArrayList uiString = columns;
    if (uiString == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return uiString;
  }

  public EventColumn[] getOtherColumns() {
    if (otherColumns != null) {
      return otherColumns;
    }
    ArrayList<EventColumn> columns2 = new ArrayList<EventColumn>();
    for (EventColumn column : columns) {
      // Leaves out the columns that have dedicated accessors. The parent key column stays in, and
      // the aggregate column is never in columns.
      if (column != uptimeColumn && column != endTimeColumn && column != exceptionColumn && column != objectColumn && column != threadColumn && column != frameColumn) {
        columns2.add(column);
      }
    }
    // The same array instance is returned on each call until the next addColumn.
    otherColumns = columns2.toArray(new EventColumn[0]);
    return otherColumns;
  }

  @Nullable
  public EventColumn findColumn(@NotNull String name) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    for (EventColumn column : columns) {
      if (name.equals(column.name)) {
        return column;
      }
    }
    return null;
  }

  @Nullable
  public StringColumn getFirstExceptionColumn() {
    if (firstExceptionCache != null) {
      return firstExceptionCache.get();
    }
    StringColumn firstcolumn = null;
    // Returns the first StringColumn among the other columns. exceptionColumn is excluded there,
    // so the result is never that column.
    for (EventColumn column : getOtherColumns()) {
      if (column instanceof StringColumn) {
        firstcolumn = (StringColumn) column;
        break;
      }
    }
    firstExceptionCache = new FileFilterSelection<StringColumn>(firstcolumn);
    return firstcolumn;
  }

  @Nullable
  public StringColumn getSecondExceptionColumn() {
    // Counts only StringColumn entries and is not cached; returns null when fewer than two exist.
    int i = 0;
    for (EventColumn column : getOtherColumns()) {
      if (column instanceof StringColumn) {
        if (i == 1) {
          return (StringColumn) column;
        }
        i++;
      }
    }
    return null;
  }

  @Nullable
  public EventColumn getPrimaryColumn() {
    if (primaryColumnCache != null) {
      return primaryColumnCache.get();
    }
    EventColumn primary = null;
    for (EventColumn column : getOtherColumns()) {
      // Unlike getFirstExceptionColumn, a StringValue column also qualifies here.
      if (column instanceof StringColumn || column instanceof StringValue) {
        primary = column;
        break;
      }
    }
    primaryColumnCache = new FileFilterSelection<EventColumn>(primary);
    return primary;
  }

  @NotNull
  public EventColumn requireColumn(@NotNull String columnType) {
    if (columnType == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The argument is a column name; an unknown name throws UnsupportedOsException instead of
    // returning null.
    EventColumn column = findColumn(columnType);
    if (column == null) {
      throw new UnsupportedOsException(columnType);
    }
    if (column == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return column;
  }

  public void addAggregateColumn() {
    // Only tables with an end time get an aggregate column; a second call on such a table reaches
    // Checks.fail.
    if (endTimeColumn == null) {
      return;
    }
    if (aggregateTimeColumn != null) {
      Checks.fail();
    }
    // The metric is not added to columns, so it changes neither getColumnCount nor the field
    // layout.
    aggregateTimeColumn = new WallTimeMetric(this);
  }

  public long getUptimeNs(int rowIndex) {
    return uptimeColumn != null ? uptimeColumn.getValue(rowIndex) : 0L;
  }

  public long getEndNs(int rowIndex) {
    if (endTimeColumn == null) {
      // Without an end column an event is a point in time, so its end equals its start.
      return getUptimeNs(rowIndex);
    }
    long end = endTimeColumn.getValue(rowIndex);
    // An open event (end value 0) ends at Long.MAX_VALUE, so any range test treats it as lasting
    // forever.
    return end != 0L ? end : Long.MAX_VALUE;
  }

  public long getEndOrUptimeNs(int rowIndex) {
    if (endTimeColumn == null) {
      return getUptimeNs(rowIndex);
    }
    long end = endTimeColumn.getValue(rowIndex);
    // Here an open event collapses to its start time.
    return end != 0L ? end : getUptimeNs(rowIndex);
  }

  public long getEndOrNowNs(int rowIndex) {
    if (endTimeColumn == null) {
      return getUptimeNs(rowIndex);
    }
    long end = endTimeColumn.getValue(rowIndex);
    // An open event is taken to end at the session's current uptime.
    return end != 0L ? end : owner.getSession().getUptimeNs();
  }

  public long getDurationNs(int rowIndex) {
    if (endTimeColumn == null) {
      return 0L;
    }
    // Clamped at zero, so an open event with end 0 and start 500 gives 0 rather than -500.
    return Math.max(endTimeColumn.getValue(rowIndex) - getUptimeNs(rowIndex), 0L);
  }

  public int getLinkedRow(int rowIndex) {
    // A table id of 0 for the row yields 0 without consulting the owner's position map.
    int rowTable = owner.getRowTableId(rowIndex);
    if (rowTable == 0) {
      return 0;
    }
    return owner.rowPosition.get(rowTable);
  }

  public int getIdCount() {
    return rowIds.size();
  }

  public int getFrameId(int rowIndex) {
    return frameColumn != null ? frameColumn.getIntValue(rowIndex) : 0;
  }

  public int getThreadId(int rowIndex) {
    // Rows of a table without a thread column all report thread 0.
    return threadColumn != null ? threadColumn.getIntValue(rowIndex) : 0;
  }

  /**
   * From here through getDisplayName the methods are alternate names that call the core accessors
   * above with no logic of their own; isDeleted and isOpenEnded both report a zero end time.
   */
  public long startTimeOf(int rowIndex) {
    return getUptimeNs(rowIndex);
  }

  public long getStart(int rowIndex) {
    return getUptimeNs(rowIndex);
  }

  public long getStartOffset(int rowIndex) {
    return getUptimeNs(rowIndex);
  }

  public long endTimeOf(int rowIndex) {
    return getEndNs(rowIndex);
  }

  public long getEnd(int rowIndex) {
    return getEndNs(rowIndex);
  }

  public long getEndOffset(int rowIndex) {
    return getEndNs(rowIndex);
  }

  public long getWallTimeNs(int rowIndex) {
    return getDurationNs(rowIndex);
  }

  public int threadOf(int rowIndex) {
    return getThreadId(rowIndex);
  }

  public int frameOf(int rowIndex) {
    return getFrameId(rowIndex);
  }

  public boolean isDeleted(int rowIndex) {
    return isEndTimeMissing(rowIndex);
  }

  public boolean isOpenEnded(int rowIndex) {
    return isEndTimeMissing(rowIndex);
  }

  public int getFrameValue(int rowIndex) {
    return getFrameId(rowIndex);
  }

  public int getStackId(int rowIndex) {
    return getFrameId(rowIndex);
  }

  public long getStartTime(int rowIndex) {
    return getUptimeNs(rowIndex);
  }

  public long getEndTimeOrStart(int rowIndex) {
    return getEndOrUptimeNs(rowIndex);
  }

  public long getDuration(int rowIndex) {
    return getDurationNs(rowIndex);
  }

  public int getRowCount() {
    return getIdCount();
  }

  @NotNull
  public String getFullName() {
    return getQualifiedName();
  }

  @NotNull
  public String getShortFullName() {
    return getAbbreviatedName();
  }

  @Nullable
  public ForeignKeyColumn getParent() {
    return getParentColumn();
  }

  @NotNull
  public ForeignKeyColumn requireParent() {
    return requireParentColumn();
  }

  @Nullable
  public EventColumn getColumn(@NotNull String name) {
    return findColumn(name);
  }

  @NotNull
  public EventColumn[] getDataColumns() {
    return getOtherColumns();
  }

  /**
   * Position of the row within this table, as getLinkedRow gives it.
   */
  public int getRowIndex(int rowIndex) {
    return getLinkedRow(rowIndex);
  }

  @Nullable
  public ForeignKeyColumn foreignKey() {
    return getParentColumn();
  }

  @Nullable
  public ForeignKeyColumn getForeignKeyColumn() {
    return getParentColumn();
  }

  @Nullable
  public ForeignKeyColumn getTreeColumn() {
    return getParentColumn();
  }

  @Nullable
  public EventTable masterTable() {
    return getParentTable();
  }

  @Nullable
  public EventTable getMasterTable() {
    return getParentTable();
  }

  @Nullable
  public StringColumn statementColumn() {
    return getFirstExceptionColumn();
  }

  @Nullable
  public StringColumn secondaryColumn() {
    return getSecondExceptionColumn();
  }

  @NotNull
  public String getDisplayName() {
    return getName();
  }

  public void resolveColumns() {
    // Only adds the aggregate column, so calling it twice on a table with an end column reaches
    // Checks.fail.
    addAggregateColumn();
  }

  @NotNull
  public IndexIterator indexIterator() {
    return new IndexIterator(this);
  }

  @NotNull
  public IndexIterator getIterator() {
    return indexIterator();
  }

  @Override
  public String toString() {
    // Goes through getQualifiedName, so printing a table fills its qualifiedName cache.
    return "EventTable@" + Integer.toHexString(hashCode()) + "{" + getQualifiedName() + "}";
  }

  public boolean isStored() {
    // A table counts as stored when the owner lists its id among the top table ids.
    return owner.getTopTableIds().contains(id);
  }

  public int getFieldCount() {
    return fieldOffset;
  }

  @NotNull
  public IntCursor iterateIds() {
    // Passes no filter, so the cursor covers all of rowIds.
    IntCursor iterator = iterateIds((EventFilter) null);
    if (iterator == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return iterator;
  }

  @NotNull
  public IntCursor rowIterator() { return iterateIds(); }

  @NotNull
  public IntCursor iterateIds(@Nullable EventFilter filter) {
    // The cursor reads the chosen buffer directly, so ids appended to it during iteration are also
    // visited.
    return new IntCursor(filter != null ? filter.indicesOf(this) : rowIds);
  }

  @NotNull
  public ReferenceStats createAccessor() {
    return new ReferenceStats(this);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EventTable table = (EventTable) o;
    // Equality uses only id, matching hashCode, which lets tables serve as keys in
    // EventTableHierarchy's child map.
    return id == table.id;
  }

  @Override
  public int hashCode() {
    return Objects.hash(id);
  }

  public int getColumnCount() {
    // Counts only columns added through addColumn; the aggregate column is not among them.
    return columns.size();
  }
}
