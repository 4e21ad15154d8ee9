package com.alvero.probes;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.runtime.Callback;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A Probe table. The table's {@link Column}s are found among its declared fields by reflection.
 */
public class Table
{
  public static final long LASTING_EVENTS = 1;

  public static final long RECORD_THREAD = (1L << 5);

  /**
   * Each row will have a "frame" column holding the id of the call stack snapshot.
   */
  public static final long RECORD_STACK_TRACE = (1L << 7);

  /**
   * Flags that may be given to a table of point events; the lasting-events mask also allows
   * LASTING_EVENTS.
   */
  public static final long MASK_FOR_POINT_EVENTS = RECORD_THREAD | RECORD_STACK_TRACE;
  public static final long MASK_FOR_LASTING_EVENTS = MASK_FOR_POINT_EVENTS | LASTING_EVENTS;

  public static final int NO_ROW = 0;

  public static boolean shouldIgnoreRow(int value)
  {
    return ProbeConstants.shouldIgnoreRow(value);
  }

  @NotNull
  final Class<?> myProbeClass;
  private final long myMask;
  private final String myName;
  private volatile int myIndex;

  /**
   * Creates a table with the specified probe class, {@code name}, and {@code mask} flags.
   *
   * @param probeClass probe class, logically belonging to the table
   */
  protected Table(@NotNull Class<?> probeClass, String name, long mask)
  {
    this(checkNotNull(probeClass), null, name, mask);
  }

  /**
   * Creates a table with the specified probe class, {@code name}, and {@code mask} flags. Column values
   * in rows of this table refer to rows of the {@code masterTable} table via {@link ForeignKeyColumn}.
   *
   * @param masterTable  master table for some columns of this table (enables call of {@link #createRow(int)})
   */
  protected Table(@NotNull Table masterTable, String name, long mask)
  {
    this(checkNotNull(masterTable).myProbeClass, masterTable, name, mask);
  }

  private Table(@NotNull Class<?> probeClass, @Nullable Table masterTable, String name, long mask)
  {
    if (probeClass == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (name == null) {
      throw new IllegalArgumentException("table name must not be null");
    }
    if (name.isEmpty()) {
      throw new IllegalArgumentException("table name must not be an empty string");
    }
    myProbeClass = probeClass;
    if (masterTable != null) {
      myFKColumn = new ForeignKeyColumn(masterTable);
    }
    myMask = mask;
    myName = name;
  }

  private static <T> T checkNotNull(T object)
  {
    if (object == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return object;
  }

  protected ForeignKeyColumn myFKColumn;

  /**
   * Double-checked lazy creation: the unsynchronized read of myIndex skips the lock once
   * registered, and the second read under the lock stops two threads from registering the same
   * table twice. A registered table has an index other than NO_ROW.
   */
  private void ensureCreated()
  {
    if (myIndex != NO_ROW) {
      return;
    }
    synchronized (this) {
      if (myIndex != NO_ROW) {
        return;
      }
      Field[] fields = getClass().getDeclaredFields();
      // One spare slot holds the foreign key column built from a master table; the array is
      // trimmed to ptr afterwards.
      Column[] columnsTmp = new Column[fields.length + 1]; // + foreign key column of the master table
      int ptr = 0;
      if (myFKColumn != null) {
        // A master-table foreign key column comes first, ahead of the declared column fields.
        columnsTmp[ptr++] = myFKColumn;
      }
      for (Field field : fields) {
        if (Column.class.isAssignableFrom(field.getType())) {
          CallStatus callStatus = new CallStatus();
          Column column = (Column)ReflectionUtil.getFieldValue(getClass(), this, field.getName(), callStatus);
          if (callStatus.failed()) {
            throw new RuntimeException(callStatus.toString());
          } else if (column == null) {
            // Subclasses overriding acceptNullColumns may leave column fields null; such columns
            // are skipped and get no index.
            if (!acceptNullColumns()) {
              throw new RuntimeException("field must not be null: " + field.getName());
            }
            continue;
          } else if ((field.getModifiers() & Modifier.STATIC) != 0) {
            throw new RuntimeException("column field must not be static: " + field.getName());
          } else if (!(column instanceof IntColumn)
                     && !(column instanceof LongColumn)
                     && !(column instanceof StringColumn)
                     && !(column instanceof ClassNameColumn)
                     && !(column instanceof ObjectColumn)
                     && !(column instanceof ForeignKeyColumn)) {
            throw new RuntimeException("unsupported column class: " + column.getClass() + "; " + Column.class.getName()
                                       + " must not be subclassed by user");
          } else if (column instanceof ForeignKeyColumn) {
            if (myFKColumn != null) {
              throw new RuntimeException("table can have only one column of class " + column.getClass().getName());
            }
            myFKColumn = (ForeignKeyColumn)column;
          }
          columnsTmp[ptr++] = column;
        }
      }
      Column[] columns = new Column[ptr];
      System.arraycopy(columnsTmp, 0, columns, 0, ptr);

      ColumnNameArrayList addedColumns = new ColumnNameArrayList();
      StringBuilder columnsDescription = new StringBuilder();
      boolean lastingEvents = checkBit(myMask, LASTING_EVENTS);
      // Built-in columns come first, in a fixed order: start time, then end time and exception
      // text for lasting events, then thread, then frame. User columns follow, so their index is
      // offset by the number of built-ins.
      addColumn("uptime_ns", 1, addedColumns, columnsDescription);
      if (lastingEvents) {
        addColumn("uptime_ns.end", 1, addedColumns, columnsDescription);
        addColumn("exception_str", 2, addedColumns, columnsDescription);
      }
      if (checkBit(myMask, RECORD_THREAD)) {
        addColumn("thread", 0, addedColumns, columnsDescription);
      }
      if (checkBit(myMask, RECORD_STACK_TRACE)) {
        addColumn("frame", 0, addedColumns, columnsDescription);
      }
      // For example, with LASTING_EVENTS and RECORD_THREAD set, four built-ins are added and the
      // first user column gets index 4.
      int firstUserColumnIndex = addedColumns.getSize();
      for (Column column : columns) {
        addColumn(column.getName(), column.getTypeID(), addedColumns, columnsDescription);
      }
      // The description is the name, the column count, then a name line and a type id line per
      // column.
      String tableDescription = myName + '\n' + addedColumns.getSize() + '\n' + columnsDescription;
      int tableIndex = Callback.createEventTable(myProbeClass.getName(), tableDescription);
      if (tableIndex == -1) {
        throw new RuntimeException("table creation failed");
      }
      for (int i = 0; i < columns.length; i++) {
        Column column = columns[i];
        column.assignToTable(tableIndex, i + firstUserColumnIndex);
      }
      // myIndex is set only after every column is assigned, so a thread that sees it set outside
      // the lock finds the columns ready.
      myIndex = tableIndex;
    }
  }

  protected boolean acceptNullColumns()
  {
    return false;
  }

  /**
   * Creates a row in this table.
   *
   * @return row ID which should be used to set column values
   */
  public final int createRow()
  {
    ensureCreated();
    return Callback.createEventTableRow(myIndex);
  }

  /**
   * Creates a row in this table and assigns {@code foreignKey} value to the {@link ForeignKeyColumn}.
   */
  public final int createRow(int foreignKey)
  {
    ensureCreated();
    if (myFKColumn == null) {
      throw new RuntimeException("cannot call createRow(int) for a table without " + ForeignKeyColumn.class.getName() + " column");
    }
    // An ignored master row yields NO_ROW and creates no row here, so later calls with that row id
    // return early too.
    if (shouldIgnoreRow(foreignKey)) {
      return NO_ROW;
    }
    int row = createRow();
    myFKColumn.setValue(row, foreignKey);
    return row;
  }

  /**
   * Closes a row which was created by {@link #createRow()} or {@link #createRow(int)}.
   * If any exception was captured during element processing, {@code throwable} parameter can be provided
   * to record exception in the table.
   *
   * @param row          value returned by {@link #createRow()} call
   * @param throwable    captured exception
   */
  public final void closeRow(int row, @Nullable Throwable throwable)
  {
    // Checked before ensureCreated, so closing an ignored row never triggers table registration.
    if (shouldIgnoreRow(row)) {
      return;
    }
    String exception;
    if (throwable == null) {
      exception = null;
    } else {
      // The exception is recorded as class name and message; a null message appears as the text
      // "null".
      exception = throwable.getClass().getName() + ": " + throwable.getMessage();
    }
    ensureCreated();
    Callback.closeEventTableRow(myIndex, row, false, exception);
  }

  /**
   * Records {@code throwable} for the row; like {@link #closeRow(int, Throwable)}, but with the native flag set.
   */
  public final void setEventTableRowException(int row, @Nullable Throwable throwable)
  {
    if (shouldIgnoreRow(row)) {
      return;
    }
    String exception;
    if (throwable == null) {
      exception = null;
    } else {
      exception = throwable.getClass().getName() + ": " + throwable.getMessage();
    }
    ensureCreated();
    // Same as closeRow except the flag passed to the native callback is true.
    Callback.closeEventTableRow(myIndex, row, true, exception);
  }

  /**
   * Sets the shortest wall time, in milliseconds, required to record a row.
   */
  public final void setMinimumRecordedLastingEventTime(int wallTimeMs)
  {
    ensureCreated();
    Callback.setMinimumRecordedLastingEventTime(myIndex, wallTimeMs);
  }

  private static void addColumn(String name, int id, ColumnNameArrayList addedColumns, StringBuilder columnsDescription)
  {
    addedColumns.add(name);
    columnsDescription.append(name);
    columnsDescription.append('\n');
    columnsDescription.append(id);
    columnsDescription.append('\n');
  }

  private static boolean checkBit(long value, long bit)
  {
    return (value & bit) != 0;
  }

  final int getIndex()
  {
    ensureCreated();
    return myIndex;
  }

  /**
   * Deletes a row from this table.
   */
  public void deleteRow(int row)
  {
    if (shouldIgnoreRow(row)) {
      return;
    }
    ensureCreated();
    Callback.deleteEventTableRow(myIndex, row);
  }

  private static final class ColumnNameArrayList
  {
    /**
     * Holds at most 128 column names, built-ins included; one more throws "too many columns".
     */
    private final String[] myArray = new String[128];
    private int mySize;

    public void add(String value)
    {
      // Linear scan keeps names unique within a table, so a user column may not reuse a built-in
      // name such as "frame".
      for (int i = 0; i < mySize; i++) {
        if (value.equals(myArray[i])) {
          throw new RuntimeException("column with this name already exists: " + value);
        }
      }
      if (mySize == myArray.length) {
        throw new RuntimeException("too many columns");
      }
      myArray[mySize++] = value;
    }

    public int getSize()
    {
      return mySize;
    }
  }
}
