/*
 * Static helpers that find, add, remove and count call entries by thread element and call frame
 * index. Only entries whose data is a CallFrame with a non-root index are handled; for all others
 * the operations return early, false, zero or null. State changes are pushed onto the context's
 * ProbeStack as pending updates. Tree changes locate the matching entry by walking the model.
 */
package com.alvero.ae.methodlist;

import static com.alvero.ui.SwingUtils2.scrollToLeadSelection;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.support.TimerHolder;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ui.tree.NodeVisitor;

public class SelectionOps {
  public static void assignNode(@NotNull ActionGroup<?> tree, @Nullable ThreadInfo element, int callStackIndex) {
    // Loads the tree first so the walk can reach the entry; the unchecked cast assumes the tree
    // holds CallEntry rows.
    tree.ensureLoaded();
    var table = (ActionGroup<CallEntry>)(Object)tree;
    CallEntry attach = findNode(element, callStackIndex, table.getDataModel());
    if (attach != null) {
      table.addEntry(attach);
      scrollToLeadSelection(table);
    }
  }

  // Walks the model and stops at the first entry with the given element and call index.
  @Nullable
  private static <T extends CallNode> CallEntry findNode(@Nullable ThreadInfo element, int targetIndex, @NotNull AbstractListModel<T> store) {
    // Carries the match out of the anonymous visitor to the caller.
    var storage = new TimerHolder<CallEntry>();
    new NodeVisitor<T>(store) {
      @Override
      protected boolean visit(@NotNull Object object) {
        return matchEntry((CallNode)object);
      }

      protected boolean matchEntry(@NotNull CallNode entry) {
        if (entry instanceof CallEntry) {
          var typedEntry = (CallEntry)entry;
          // Elements are compared by reference, so a null element matches only entries whose node
          // is null. Returning true keeps the walk going.
          if (typedEntry.node != element) {
            return true;
          }
          if (typedEntry.data instanceof CallFrame) {
            var node = (CallFrame)typedEntry.data;
            if (node.getIndex() == targetIndex) {
              storage.put(typedEntry);
              return false;
            }
          }
        }
        return true;
      }
    }.walk();
    return storage.get();
  }

  private static void clearNode(@NotNull ActionGroup<?> table, @Nullable ThreadInfo element, int callStackIndex) {
    table.ensureLoaded();
    var typedTable = (ActionGroup<CallEntry>)(Object)table;
    CallEntry entry = findNode(element, callStackIndex, typedTable.getDataModel());
    if (entry != null) {
      typedTable.removeEntry(entry);
      scrollToLeadSelection(typedTable);
    }
  }

  public static boolean isPresent(@NotNull CallContext context, @NotNull CallEntry entry) {
    // True if the state reports the entry as contained, or otherwise if its count is above zero.
    return hasEntry(context, entry) || countOf(context, entry) > 0;
  }

  public static boolean hasEntry(@NotNull CallContext context, @NotNull CallEntry entry) {
    var frame = entryOf(entry);
    return frame != null && MethodState.contains(context.getDatabase().getState(), entry.node, frame.getIndex(), context.columns, context.getProbeStack());
  }

  public static void updateEntry(boolean markVisible, @NotNull CallContext context, @NotNull CallEntry entry) {
    var frame = entryOf(entry);
    if (frame == null) {
      return;
    }
    // The update is only queued here; ProbeStack applies it later, when it is popped, with the
    // latest update taken first.
    applyUpdate(markVisible, context.getDatabase().getState(), entry.node, frame.getIndex(), context.columns, context.getProbeStack());
  }

  private static void applyUpdate(boolean attach, @NotNull ProfilingSession profile, @Nullable ThreadInfo element, int callIndex, @NotNull Metric[] metrics, @NotNull ProbeStack stack) {
    var methodState = stack.getOrCreate(element);
    // The element's state is created on first use. markVisible true queues an attach update, and
    // false queues a detach update built with the metrics.
    PendingUpdate update = attach ? methodState.makeAttach(profile, element, callIndex) : methodState.makeDetach(profile, metrics, element, callIndex);
    stack.push(update);
  }

  public static void attach(@NotNull CallContext context, @NotNull CallEntry entry, @NotNull ActionGroup<?> tree) {
    var frame = entryOf(entry);
    if (frame == null) {
      return;
    }
    // The state change queued here passes false, so it is a detach update; the matching entry is
    // then added to the given tree.
    updateEntry(false, context, entry);
    assignNode(tree, entry.node, frame.getIndex());
  }

  public static int countOf(@NotNull CallContext context, @NotNull CallEntry entry) {
    var frame = entryOf(entry);
    return frame == null ? 0 : MethodState.count(context.getDatabase().getState(), entry.node, frame.getIndex(), context.getProbeStack());
  }

  public static void removeEntry(@NotNull CallContext context, @NotNull CallEntry entry) {
    var frame = entryOf(entry);
    if (frame == null) {
      return;
    }
    MethodState.remove(context.getDatabase().getState(), entry.node, frame.getIndex(), context.getProbeStack());
  }

  public static void detach(@NotNull CallContext context, @NotNull CallEntry entry, @NotNull ActionGroup<?> table) {
    var frame = entryOf(entry);
    if (frame == null) {
      return;
    }
    // State is removed first, then the matching entry is taken out of the table and the view
    // scrolled to the lead selection.
    removeEntry(context, entry);
    clearNode(table, entry.node, frame.getIndex());
  }

  @Nullable
  public static CallEntry findEntry(@NotNull CallContext context, @NotNull CallEntry entry) {
    var frame = entryOf(entry);
    if (frame == null) {
      return null;
    }
    // The context itself is walked as the model here.
    return findNode(entry.node, frame.getIndex(), context);
  }

  @Nullable
  private static CallFrame entryOf(@NotNull CallEntry entry) {
    // Returns the frame only for CallFrame data with a non-root index; every caller treats null as
    // nothing to do.
    return entry.data instanceof CallFrame && CallFrame.isNonRootIndex(((CallFrame)entry.data).getIndex()) ? (CallFrame)entry.data : null;
  }
}
