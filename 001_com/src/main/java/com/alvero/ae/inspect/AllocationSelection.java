/*
 * Turns the selected row of an allocation table into a Describable filter over a fixed set of heap
 * objects. It also puts that filter and the raw object set into the view's action context. A
 * selection carrying Reserved data yields a filter for objects that have no allocation record.
 * ThreadInfo data yields a filter for one thread. Any other selection is mapped to a call tree
 * node whose index, together with the selected thread, drives AllocationSiteFilter. Each filter
 * marks the matching objects into a caller-supplied MemPartMarker when applyTo is called.
 */
package com.alvero.ae.inspect;

import com.alvero.ui.Describable;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.methodlist.CallEntry;
import com.alvero.ae.methodlist.TableListener;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.marker.PooledMarker;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.GraphWalker;
import com.alvero.snapshot.HeapPaths;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.support.Strings;

import java.util.function.Supplier;

public final class AllocationSelection
  extends TableListener
{
  @NotNull
  private final Database heap;
  @NotNull
  private final MemPartMarker objectSet;
  
  /**
   * Filters objects allocated under one call tree node, optionally restricted to one thread. A
   * stackId of 0 means no node is selected, so the title and description fall back to the thread,
   * or to all objects with recorded allocations when the thread is null too.
   */
  private static final class AllocationSiteFilter
    implements Describable
  {
    @NotNull
    private final Database heap;
    @NotNull
    private final MemPartMarker objectSet;
    private final int stackId;
    @Nullable2
    private final ThreadInfo thread;
    
    public AllocationSiteFilter(@NotNull Database heap, @NotNull MemPartMarker objectSet, int stackId, @Nullable2 ThreadInfo thread)
    {
      this.heap = heap;
      this.objectSet = objectSet;
      this.stackId = stackId;
      this.thread = thread;
    }
    
    @Override
    public String getTitle()
    {
      if (stackId == 0)
      {
        if (thread == null) {
          return "Objects with recorded allocations";
        }
        return "Allocated in thread '" + thread.getName() + "'";
      }
      
      ProfilingSession session = heap.getState();
      MethodInfo me = session.requireMethod(stackId);
      // Methods flagged isOwn are described by their source position through describeLine. Others
      // get the text built by HeapPaths, in its short form here and its long form in
      // getDescription.
      if (me.isOwn) {
        return "Allocated in " + describeLine();
      }
      return HeapPaths.describeAllocation(me, false);
    }
    
    @Override
    public String getDescription()
    {
      if (stackId == 0)
      {
        if (thread == null) {
          return "All objects with recorded allocation information";
        }
        return "Objects allocated in thread '" + thread.getName() + "'";
      }
      
      ProfilingSession session = heap.getState();
      MethodInfo me = session.requireMethod(stackId);
      if (me.isOwn) {
        return "Objects allocated in " + describeLine();
      }
      return HeapPaths.describeAllocation(me, true);
    }
    
    @NotNull
    private String describeLine()
    {
      ProfilingSession session = heap.getState();
      int id = session.getStackTable().getMethodIndex(stackId);
      MethodInfo info = session.findEvent(id);
      if (info == null) {
        return "particular line";
      }
      
      String res = info.getSourceName();
      if (info.isNative())
      {
        res = Strings.stripSuffix(res, "(native)");
      }
      else
      {
        int line = session.getEventEnd(stackId);
        if (line <= 0) {
          return "particular line";
        }
        res = Strings.appendSuffix(res, "Line") + ":" + line;
      }
      if (res == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return res;
    }
    
    @Override
    public void applyTo(@NotNull final MemPartMarker set)
    {
      if (set == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      
      ProfilingSession session = heap.getState();
      try (PooledMarker pooled = session.getAgentOptions()) {
        // Mark every call tree node below the selected stack
        new GraphWalker(session.getStackTable())
        {
          @Override
          public void visit(int node) {
            // Index 0 is the value this class uses for "no stack", so it stays unmarked even when
            // the walk reaches it.
            if (node != 0) {
              pooled.mark(node);
            }
          }
        }.traverse(stackId);
        // Hands the object set, the marked call tree nodes and the optional thread to
        // HeapPaths.markMembers, together with the target set.
        HeapPaths.markMembers(objectSet, pooled, thread, set);
      }
    }
  }
  
  public AllocationSelection(@NotNull ActionGroup<?> parent, @NotNull Database heap, @NotNull MemPartMarker objectSet)
  {
    super(parent);
    this.heap = heap;
    this.objectSet = objectSet;
  }
  
  @Override
  protected void registerListeners()
  {
    super.registerListeners();
    
    // Both entries are method references, so each call to createAllocationFilter reads the table's
    // current selection again through getSelectedNode.
    ActionContexts.put(view, MenuKeys.filter, this::createAllocationFilter);
    ActionContexts.put(view, MenuKeys.rawValue, this::getObjectSet);
  }
  
  @Nullable2
  public static Describable create(@NotNull final Database heapSnapshot, @NotNull final MemPartMarker objectSet, @NotNull Supplier<CallEntry> selectionSupplier)
  {
    CallEntry selection = selectionSupplier.get();
    if (selection == null) {
      return null;
    }
    
    // Reserved data stands for the row of objects without allocation information. Its filter walks
    // objectSet and marks only the ids for which the heap has no allocation record.
    if ((selection.data instanceof Reserved)) {
      return new Describable()
      {
        @Override
        public String getTitle()
        {
          return "Objects without recorded allocations";
        }
        
        @Override
        public String getDescription()
        {
          return "All objects without recorded allocation information";
        }
        
        @Override
        public void applyTo(@NotNull MemPartMarker set)
        {
          if (set == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          
          Heap memPart = heapSnapshot.requireMemPart();
          BitIterator objectIterator = objectSet.iterator();
          while (objectIterator.advance())
          {
            int objectId = objectIterator.current();
            if (!memPart.hasAllocationRecord(objectId)) {
              set.mark(objectId);
            }
          }
        }
      };
    }
    // A thread row uses a stackId of 0, so the filter covers every stack within that thread.
    if ((selection.data instanceof ThreadInfo)) {
      return new AllocationSiteFilter(heapSnapshot, objectSet, 0, (ThreadInfo)selection.data);
    }
    
    CallFrame node = extractCallTreeNode(selectionSupplier);
    if (node == null) {
      return null;
    }
    // The frame's index becomes stackId, and selection.node is passed in as the thread.
    return new AllocationSiteFilter(heapSnapshot, objectSet, node.getIndex(), selection.node);
  }
  
  @Nullable2
  public Describable createAllocationFilter()
  {
    return create(heap, objectSet, this::getSelectedNode);
  }
  
  @NotNull
  public MemPartMarker getObjectSet()
  {
    MemPartMarker memPartMarker = objectSet;
    if (memPartMarker == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return memPartMarker;
  }
}
