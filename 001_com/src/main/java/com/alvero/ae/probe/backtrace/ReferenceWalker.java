/*
 * Visits each event in a named child table together with the row of the parent resource table it
 * belongs to. The whole walk happens in the constructor, which calls the subclass's visit once per
 * child row. A missing parent table or child table ends the walk without any visits.
 */
package com.alvero.ae.probe.backtrace;

import com.alvero.util2.log.Log;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ForeignKeyColumn;
import com.alvero.snapshot.IndexIterator;
import com.alvero.snapshot.ProfilingSession;

public abstract class ReferenceWalker {

  public ReferenceWalker(@NotNull ProfilingSession state, @NotNull String reference, @NotNull String table) {
    final EventTable target = state.getEvents().findTable(reference);
    if (target == null) {
      return;
    }
    final EventTable values = findSourceTable(target, table);
    if (values == null) {
      return;
    }
    final ForeignKeyColumn fk = values.requireParent();
    final IndexIterator it = values.getIterator();
    while (it.hasNext()) {
      final int i = it.nextIndex();
      final int resource = fk.resolveMasterRow(i);
      // A master row of 0 is logged with the event's parent index and skipped, so visit never
      // receives reference index 0.
      if (resource == 0) {
        Log.warn("no resource for " + values.getFullName() + " " + values.getParentIndex(i));
        continue;
      }
      visit(target, values, resource, i);
    }
  }

  protected abstract void visit(@NotNull EventTable reference, @NotNull EventTable values,
                                int referenceIndex, int valuesIndex);

  /**
   * Returns the first table in the owner's list whose parent is reference and whose name equals
   * table, or null when none matches.
   */
  @Nullable
  protected EventTable findSourceTable(@NotNull EventTable reference, @NotNull String table) {
    for (EventTable t : reference.owner.getTables()) {
      if (reference.equals(t.getParentTable())) {
        if (t.getName().equals(table)) {
          return t;
        }
      }
    }
    return null;
  }
}
