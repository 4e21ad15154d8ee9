/*
 * Gives a Swing view of a call tree shared context values that menus and actions read from the
 * current selection. Four lookups are registered on the view, each under a MenuKeys key: call
 * frame, method, source point and per-thread counts. Every lookup goes through the chain
 * getSelectedNode, getSelectedEntry, getSelectedItem. In this class that chain ends in null, so a
 * subclass supplies the selection by overriding one of its steps. getCachedRoot and getCachedNode
 * are checked before the selection for the method and the source point.
 */
package com.alvero.ae.methodlist;

import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ThreadInfo;

import java.util.function.Supplier;

import javax.swing.JComponent;

public abstract class AbstractCallTreeView<ViewType extends JComponent> {

    /**
     * The same component is stored in both view and table.
     */
    @NotNull
    protected final ViewType view;

    /** The view, under the name some subclasses read. */
    @NotNull
    protected final ViewType table;

    public AbstractCallTreeView(@NotNull ViewType view) {
        this.view = view;
        this.table = view;

        // Runs inside the constructor, so registration and onRefresh happen before any subclass
        // constructor body runs.
        registerListeners();
    }

    protected void registerListeners() {
        // Each key is bound to a method reference rather than to a value read now.
        ActionContexts.put(view, MenuKeys.selection, this::getCallTreeFromSelection);
        ActionContexts.put(view, MenuKeys.callNode, this::getTreeRoot);
        ActionContexts.put(view, MenuKeys.dataView, this::findCallNode);
        ActionContexts.put(view, MenuKeys.reference, this::getSelectedCounts);
        onRefresh();
    }

    /** Registers a subclass's own context keys, after the common ones; the common ones need nothing more. */
    protected void onRefresh() {
    }

    /**
     * Null in this class, which makes getTreeRoot fall through to findCallNode.
     */
    @Nullable
    protected MethodInfo getCachedRoot() {
        return null;
    }

    @Nullable
    protected SourcePoint getCachedNode() {
        return null;
    }

    @Nullable
    protected CallEntry getSelectedNode() {
        return getSelectedEntry();
    }

    /** getSelectedNode under the names the flame graph panels override. */
    @Nullable
    protected CallEntry getSelectedEntry() {
        return getSelectedItem();
    }

    /**
     * Last step of the selection chain; null here means no selection in this class.
     */
    @Nullable
    protected CallEntry getSelectedItem() {
        return null;
    }

    @Nullable
    public static CallFrame extractCallTreeNode(@NotNull Supplier<CallEntry> selectionEntry) {
        // A null selection and an entry whose data is not a CallFrame both give null.
        CallEntry entry = selectionEntry.get();
        if (entry == null) {
            return null;
        }
        if (entry.data instanceof CallFrame) {
            return (CallFrame) entry.data;
        }
        return null;
    }

    @Nullable
    public CallFrame getCallTreeFromSelection() {
        return extractCallTreeNode(this::getSelectedNode);
    }

    @Nullable
    public MethodInfo getTreeRoot() {
        // A non-null cached root wins; otherwise the method of the selected SourcePoint is used,
        // or null when there is none.
        MethodInfo cached = getCachedRoot();
        if (cached != null) {
            return cached;
        }
        SourcePoint node = findCallNode();
        return node != null ? node.method : null;
    }

    @Nullable
    public SourcePoint findCallNode() {
        SourcePoint cached = getCachedNode();
        if (cached != null) {
            return cached;
        }
        // Used when no cached node exists; only entries whose data is a SourcePoint give a result.
        CallEntry selected = getSelectedNode();
        if (selected == null) {
            return null;
        }
        if (selected.data instanceof SourcePoint) {
            return ((SourcePoint) selected.data);
        }
        return null;
    }

    @Nullable
    public ThreadInfo getSelectedCounts() {
        CallEntry selected = getSelectedNode();
        if (selected == null) {
            return null;
        }
        // Returns the entry's node field, which may itself be null.
        return selected.node;
    }

}
