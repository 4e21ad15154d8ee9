/*
 * Finds the event table of a profiling context together with its "Message" and "Category" string
 * columns, and returns the three as one MessageFields bundle for callers that read per-event
 * message and category values.
 */
package com.alvero.ak.allocation;

import com.alvero.graph.EventColumn;
import com.alvero.graph.EventTable;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.StringColumn;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExceptionMessageParser {
  @Nullable
  public static MessageFields parse(@NotNull ProfilingContext paramProfilingContext) {
    if (paramProfilingContext == null)
      throw new IllegalArgumentException("Parameter 1 must not be null"); 
    EventTable eventTable = paramProfilingContext.getIndex().getEventTable();
    // A context whose index has no event table gives null rather than an error, so callers must
    // handle a null result.
    if (eventTable == null)
      return null; 
    StringColumn stringColumn1 = null;
    StringColumn stringColumn2 = null;
    // Columns are matched by exact name. If a name occurs twice, the later column wins, and a
    // matching column that is not a StringColumn fails the cast with ClassCastException.
    for (EventColumn eventColumn : eventTable.getColumns()) {
      if ("Message".equals(eventColumn.name)) {
        stringColumn1 = (StringColumn)eventColumn;
      } else if ("Category".equals(eventColumn.name)) {
        stringColumn2 = (StringColumn)eventColumn;
      } 
    } 
    // Once the table exists, both columns are required; a missing one is passed to Checks.fail.
    if (stringColumn1 == null)
      Checks.fail(); 
    if (stringColumn2 == null)
      Checks.fail(); 
    return new MessageFields(eventTable, stringColumn1, stringColumn2);
  }
  
  public static final class MessageFields {
    @NotNull
    public final EventTable descriptor;
    
    @NotNull
    public final StringColumn messageField;
    
    @NotNull
    public final StringColumn categoryField;
    
    public MessageFields(@NotNull EventTable param1EventTable, @NotNull StringColumn param1StringColumn1, @NotNull StringColumn param1StringColumn2) {
      if (param1EventTable == null)
        throw new IllegalArgumentException("Parameter 1 must not be null"); 
      if (param1StringColumn1 == null)
        throw new IllegalArgumentException("Parameter 2 must not be null"); 
      if (param1StringColumn2 == null)
        throw new IllegalArgumentException("Parameter 3 must not be null"); 
      this.descriptor = param1EventTable;
      this.messageField = param1StringColumn1;
      this.categoryField = param1StringColumn2;
    }
  }
}
