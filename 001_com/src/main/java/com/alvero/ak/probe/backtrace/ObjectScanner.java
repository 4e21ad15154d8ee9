/*
 * Pairs each row of a named child event table with its master resource row and passes the pair to
 * visit. The constructor does all the work: it resolves the master table by name, finds its child
 * table, maps each child id back through the parent foreign key and calls visit, doing nothing if
 * either table is absent.
 */
package com.alvero.ak.probe.backtrace;

import com.alvero.graph.ProfilingContext;
import com.alvero.graph.IntCursor;
import com.alvero.graph.EventTable;
import com.alvero.graph.ForeignKeyColumn;
import com.alvero.util2.log.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Visits every event of a child table together with the resource row it belongs to.
 */
abstract public class ObjectScanner
{
  /**
   * visit is called from inside this constructor, so an override should use captured locals, not
   * fields of its own class.
   */
  public ObjectScanner(@NotNull ProfilingContext db, @NotNull String masterName, @NotNull String childName)
  {
    EventTable master = db.getIndex().findTable(masterName);
    if (master == null)
      return;
    EventTable child = findReferrer(master, childName);
    if (child == null)
      return;
    ForeignKeyColumn back = child.requireParentColumn();
    for (IntCursor itr = child.iterateIds(); itr.hasNext(); )
    {
      int childId = itr.nextInt();
      int masterId = back.findMasterRow(childId);
      // Zero means the child row has no master row; it is logged and skipped.
      if (masterId == 0)
      {
        Log.error("no resource for " + child.getQualifiedName() + " " + child.getLinkedRow(childId));
        continue;
      }
      visit(master, child, masterId, childId);
    }
  }

  protected abstract void visit(@NotNull EventTable resourceTable, @NotNull EventTable exitTable, int resourceId, int exitId);

  @Nullable
  protected EventTable findReferrer(@NotNull EventTable resourceTable, @NotNull String childClass)
  {
    // The first table in the master's index whose parent is the master and whose name matches is
    // returned; otherwise null.
    for (EventTable candidate : resourceTable.index.getTables())
      if (resourceTable.equals(candidate.getParentTable()) && candidate.getName().equals(childClass))
        return candidate;
    return null;
  }
}
