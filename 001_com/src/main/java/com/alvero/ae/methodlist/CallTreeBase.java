/*
 * Adds a filter action to a call tree table that turns the selected node into a description for
 * narrowing a memory part. When the filter key is used, createNavigator checks the selection and
 * wraps the node's method in a Describable. Its applyTo asks buildPath for the methods from the
 * tree root down to the node and for the root's anchor frames. It marks the matching frames with
 * CallTreeBuilder.markPaths, then passes them to HeapPaths.markMembers to fill the caller's
 * marker. Each subclass supplies the path by overriding buildPath or markerFor.
 */
package com.alvero.ae.methodlist;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.ColumnCache;
import com.alvero.snapshot.HeapPaths;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfileData;
import com.alvero.marker.MemPartMarker;
import com.alvero.marker.PooledMarker;
import com.alvero.allocation.Heap;
import com.alvero.ui.Describable;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.tree.ActionGroup;

import java.util.ArrayList;

abstract class CallTreeBase extends TableListener
  {
    /**
     * Source of the memory part that applyTo narrows; when it is null, createNavigator always
     * returns null.
     */
    @Nullable
    private final MemPartMarker resultSource;

    public CallTreeBase(@NotNull ActionGroup<?> view, @Nullable MemPartMarker memPartMarker)
      {
        super(view);
        resultSource = memPartMarker;
      }

    @Override
    protected void registerListeners()
      {
        super.registerListeners();

        // A method reference is registered, so the navigator is built from whatever row is
        // selected when the filter is invoked.
        ActionContexts.put(view, MenuKeys.filter, this::createNavigator);
      }

    @Nullable
    public Describable createNavigator()
      {
        // Null results: no memory part source, no selection, or a selected row whose data is not a
        // SourcePoint.
        if (resultSource != null)
          {
            final CallEntry elm = getSelectedNode();
            if (elm != null)
              {
                if (!(elm.data instanceof SourcePoint))
                  {
                    return null;
                  }
                {
                  // The method is captured here; the title and description call describeAllocation
                  // with false and true respectively.
                  final MethodInfo method = ((SourcePoint)elm.data).method;
                  return new Describable()
                    {
                      @Override
                      public String getTitle()
                        {
                          return HeapPaths.describeAllocation(method, false);
                        }

                      @Override
                      public String getDescription()
                        {
                          return HeapPaths.describeAllocation(method, true);
                        }

                      @Override
                      public void applyTo(@NotNull MemPartMarker marker)
                        {
                          // The memory part, its profile data and its buffers are read when
                          // applyTo runs, not when the navigator was built.
                          Heap mempart = resultSource.getMemPart();
                          ProfileData snapshot = mempart.getContext();
                          ColumnCache buffers = mempart.getBuffers();
                          // The summary marker is only a scratch set for the matched frames and is
                          // closed once markMembers has copied the result into marker.
                          try (PooledMarker edit = snapshot.createSummary())
                            {
                              ArrayList<MethodInfo> arr = new ArrayList<>();
                              // buildPath must fill arr before the next line turns it into an
                              // array, because markPaths matches frames against that method
                              // sequence, root first.
                              PooledMarker pms = buildPath(elm, arr);
                              CallTreeBuilder.markPaths(pms, snapshot, buffers, arr.toArray(MethodInfo.EMPTY), edit);
                              HeapPaths.markMembers(resultSource, edit, null, marker);
                            }
                        }
                    };
                }
              }
          }
        return null;
      }

    @NotNull
    protected PooledMarker buildPath(@NotNull CallEntry item1, @NotNull ArrayList<MethodInfo> arr2)
      {
        // Delegates to markerFor unless a subclass overrides this method, as CallTreePanel2 does.
        return markerFor(item1, arr2);
      }

    /** buildPath under the name the method list panel overrides; a subclass overrides one of the two. */
    @NotNull
    protected PooledMarker markerFor(@NotNull CallEntry item1, @NotNull ArrayList<MethodInfo> arr2)
      {
        // Reached only when a subclass overrides neither buildPath nor markerFor.
        throw new UnsupportedOperationException(getClass().getName() + " builds no path");
      }
  }
