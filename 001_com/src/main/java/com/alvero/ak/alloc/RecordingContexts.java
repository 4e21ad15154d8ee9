/*
 * Holds one AllocationContext per thread, with null allowed as a key, plus a stack of pending
 * records. Records are pushed as they start, and pop completes the most recent one using its
 * thread's context marker.
 */
package com.alvero.ak.alloc;

import com.alvero.ui.InternPool;
import com.alvero.util2.Checks;
import com.alvero.graph.ThreadRecord;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RecordingContexts
{
  @NotNull
  public static final InternPool<RecordingContexts> registry = new InternPool<>();

  @NotNull
  private final HashMap<ThreadRecord, AllocationContext> contexts = new HashMap<>();

  @NotNull
  private final ArrayList<PendingRecord> pending = new ArrayList<>();

  @Nullable
  public AllocationContext findContext( @Nullable ThreadRecord threadRecord )
  {
    return contexts.get( threadRecord );
  }

  @NotNull
  public AllocationContext getOrCreateContext( @Nullable ThreadRecord threadRecord )
  {
    // computeIfAbsent creates a context only on the first request for a thread; later calls return
    // that same instance.
    var context = contexts.computeIfAbsent( threadRecord, refKey -> new AllocationContext() );

    return context;
  }

  public void push( @NotNull PendingRecord pendingRecord )
  {
    pending.add( pendingRecord );
  }

  public boolean hasPending()
  {
    return !pending.isEmpty();
  }

  /**
   * Checks.fail is reached when the stack is empty, when the popped record's thread has no
   * context, or when that context has no markCache.
   */
  public void pop()
  {
    if( !hasPending() )
    {
      Checks.fail();
    }

    PendingRecord record = pending.remove( pending.size() - 1 );
    AllocationContext context = contexts.get( record.thread );

    if( context == null )
    {
      Checks.fail();
    }

    var marker = context.markCache;

    if( marker == null )
    {
      Checks.fail();
    }

    record.complete( marker );
  }
}
