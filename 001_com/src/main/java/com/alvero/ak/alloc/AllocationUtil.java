/*
 * Links allocation entries shown in a DataView to per-thread recording state held in an
 * AllocationSession. Each public operation first reduces an entry to its CallFrame through
 * asAllocationData. When the entry's record is not a child-index frame, the operation does nothing
 * or returns false, 0 or null. Otherwise the thread and frame index identify the entry both in
 * AllocationContext queries and in the table, where findEntry walks the view's tree for the
 * matching row. recordAllocation pushes a pending record onto the session's RecordingContexts, and
 * applyEntry and detachEntry mark or unmark that row and update the table.
 */
package com.alvero.ak.alloc;

import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ElementTree;
import com.alvero.ak.table.TreeWalker;
import com.alvero.ui.SwingUtils;
import com.alvero.util2.FileFilterSelection;
import com.alvero.graph.CallFrame;
import com.alvero.graph.Metric;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.ThreadRecord;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AllocationUtil
{
  /**
   * Refreshes the view before searching so the tree walk sees current rows; the cast assumes the
   * view holds AllocationEntry elements. When no row matches the thread and index, nothing is
   * marked and the table is not updated.
   */
  public static void applyEntry( @NotNull DataView<?> view, @Nullable ThreadRecord thread, int index )
  {
    view.refresh();

    var table = (DataView<AllocationEntry>) view;
    var allocationEntry = findEntry( thread, index, table.getTree() );

    if( allocationEntry != null )
    {
      table.markElement( allocationEntry );

      SwingUtils.update( table );
    }
  }

  @Nullable
  private static <T extends TreeElement> AllocationEntry findEntry( @Nullable ThreadRecord thread, int index, @NotNull ElementTree<T> elementTree )
  {
    // A holder object is needed because the anonymous walker can only capture effectively final
    // locals; it stays empty, so findEntry returns null, when no element matches.
    final var ref = new FileFilterSelection<AllocationEntry>();

    new TreeWalker<T>( elementTree )
    {
      // Returns true to pass over any element that is not an AllocationEntry of the same thread
      // (compared by identity) whose record is a CallFrame with the given index; for a match it
      // stores the entry in ref and returns false.
      protected boolean matches( @NotNull TreeElement element )
      {
        if( !( element instanceof AllocationEntry entry ) )
        {
          return true;
        }
        if( entry.thread != thread )
        {
          return true;
        }
        if( !( entry.record instanceof CallFrame frame ) )
        {
          return true;
        }
        if( frame.getIndex() != index )
        {
          return true;
        }

        ref.set( entry );

        return false;
      }

      @Override
      protected boolean accept( @NotNull TreeElement element )
      {
        return matches( element );
      }
    }.walkAll();

    return ref.get();
  }

  /**
   * Counterpart of applyEntry that unmarks the matching row instead; only resetEntry calls it.
   */
  private static void detachEntry( @NotNull DataView<?> view, @Nullable ThreadRecord thread, int index )
  {
    view.refresh();

    var table = (DataView<AllocationEntry>) view;
    var allocationEntry = findEntry( thread, index, table.getTree() );

    if( allocationEntry != null )
    {
      table.unmarkElement( allocationEntry );

      SwingUtils.update( table );
    }
  }

  public static boolean isTracked( @NotNull AllocationSession session, @NotNull AllocationEntry entry )
  {
    // Short-circuits, so the count query runs only when the direct containment check fails.
    return hasAllocation( session, entry ) || countAllocations( session, entry ) > 0;
  }

  public static boolean hasAllocation( @NotNull AllocationSession session, @NotNull AllocationEntry entry )
  {
    var frame = asAllocationData( entry );

    if( frame == null )
    {
      return false;
    }
    else
    {
      return AllocationContext.containsEntry( session.getSnapshot().getContext(), entry.thread, frame.getIndex(), session.mode, session.getRecordingContexts() );
    }
  }

  /**
   * The flag chooses how the record starts: true uses the startRecord overload without metrics,
   * false passes session.mode as the metrics. Nothing is recorded for entries without a
   * child-index frame.
   */
  public static void recordAllocation( boolean b, @NotNull AllocationSession session, @NotNull AllocationEntry entry )
  {
    var frame = asAllocationData( entry );

    if( frame == null )
    {
      return;
    }

    dispatchRecord( b, session.getSnapshot().getContext(), entry.thread, frame.getIndex(),
        session.mode, session.getRecordingContexts() );
  }

  private static void dispatchRecord( boolean b,
      @NotNull ProfilingContext profiledContext,
      @Nullable ThreadRecord thread,
      int index, @NotNull Metric[] metrics, @NotNull RecordingContexts recording )
  {
    // Creates the thread's AllocationContext on first use, so recording does not need a context to
    // exist beforehand.
    var context = recording.getOrCreateContext( thread );
    var pivot = b ? context.startRecord( profiledContext, thread, index ) : context.startRecord( profiledContext,
        metrics, thread, index );

    // The started record stays pending on the RecordingContexts stack until pop completes it with
    // the context's marker.
    recording.push( pivot );
  }

  /**
   * Inverse of replaceEntry: clears the recorded entries for the entry's thread and frame index,
   * then unmarks its row in the table.
   */
  public static void resetEntry( @NotNull AllocationSession session, @NotNull AllocationEntry entry, @NotNull DataView<?> table )
  {
    var frame = asAllocationData( entry );

    if( frame == null )
    {
      return;
    }

    clearAllocationEntries( session, entry );

    detachEntry( table, entry.thread, frame.getIndex() );
  }

  public static int countAllocations( @NotNull AllocationSession session, @NotNull AllocationEntry entry )
  {
    var frame = asAllocationData( entry );

    if( frame == null )
    {
      return 0;
    }
    else
    {
      return AllocationContext.countEntries( session.getSnapshot().getContext(), entry.thread, frame.getIndex(), session.getRecordingContexts() );
    }
  }

  public static void clearAllocationEntries( @NotNull AllocationSession session, @NotNull AllocationEntry entry )
  {
    var frame = asAllocationData( entry );

    if( frame == null )
    {
      return;
    }

    AllocationContext.clearEntries( session.getSnapshot().getContext(), entry.thread, frame.getIndex(), session.getRecordingContexts() );
  }

  /**
   * Records with the metrics overload (flag false), then marks the entry's row in the table.
   */
  public static void replaceEntry( @NotNull AllocationSession session, @NotNull AllocationEntry entry, @NotNull DataView<?> table )
  {
    var frame = asAllocationData( entry );

    if( frame == null )
    {
      return;
    }

    recordAllocation( false, session, entry );

    applyEntry( table, entry.thread, frame.getIndex() );
  }

  @Nullable
  public static AllocationEntry lookupEntry( @NotNull AllocationSession session, @NotNull AllocationEntry entry )
  {
    var frame = asAllocationData( entry );

    if( frame == null )
    {
      return null;
    }

    // Searches the session for the row with the same thread and frame index, which need not be the
    // same instance as the given entry.
    return findEntry( entry.thread, frame.getIndex(), session );
  }

  @Nullable
  private static CallFrame asAllocationData( @NotNull AllocationEntry entry )
  {
    // Keeps only frames whose index CallFrame.isChildIndex accepts; the other helpers rely on this
    // to ignore all other rows.
    if( !( entry.record instanceof CallFrame frame ) || !CallFrame.isChildIndex( frame.getIndex() ) )
    {
      return null;
    }

    return frame;
  }
}
