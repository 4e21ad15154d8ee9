package com.alvero.snapshot;

import com.alvero.annotations.NotNull;

import app.hash.IntCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Arranges the event tables of a session into a forest by parent link; tables without a parent are
 * roots.
 */
public final class EventTableTree {
    /**
     * Called post-order: every child subtree before its parent; children holds only the direct
     * children.
     */
    public interface TableVisitor {
        void visit(@NotNull EventTable table, @NotNull List<? extends EventTable> children);
    }

    @NotNull
    private final ArrayList<EventTable> rootTables = new ArrayList<>();
    @NotNull
    private final HashMap<EventTable, ArrayList<EventTable>> childrenByParent = new HashMap<>();

    public EventTableTree(@NotNull List<? extends EventTable> tables) {
        for (EventTable table : tables) {
            // The parent is resolved once, here. Tables with equal type ids share one child list.
            EventTable parent = table.getParentTable();
            if (parent != null) {
                childrenByParent.computeIfAbsent(parent, p -> new ArrayList<>()).add(table);
            } else {
                // Roots and each child list keep the order of the input.
                rootTables.add(table);
            }
        }
    }

    @NotNull
    public ArrayList<EventTable> getRootTables() {
        return rootTables;
    }

    /**
     * Childless tables get a new empty list.
     */
    @NotNull
    public ArrayList<? extends EventTable> getChildren(@NotNull EventTable parent) {
        ArrayList<EventTable> children = childrenByParent.get(parent);
        // The fresh list is not stored, so adding to it does not change the tree.
        return children != null ? children : new ArrayList<>();
    }

    public void visitAll(@NotNull TableVisitor visitor) {
        for (EventTable root : rootTables) {
            visit(root, visitor);
        }
    }

    /**
     * Recursion depth equals the length of the longest parent chain.
     */
    private void visit(@NotNull EventTable table, @NotNull TableVisitor visitor) {
        ArrayList<? extends EventTable> children = getChildren(table);
        for (EventTable child : children) {
            visit(child, visitor);
        }
        visitor.visit(table, children);
    }

    /**
     * Walks from the row up its parent chain, adding the event id of each ancestor row to rows; a
     * broken link (master row 0) ends the walk.
     */
    public static void addAncestorRows(@NotNull EventTable table, int rowIndex, @NotNull IntCollection rows) {
        EventTable currentTable = table;
        int currentRow = rowIndex;
        ForeignKeyColumn parentColumn;
        while ((parentColumn = currentTable.getParent()) != null) {
            // A result of 0 means the link is broken and the walk stops.
            int parentRow = parentColumn.resolveMasterRow(currentRow);
            if (parentRow == 0) {
                return;
            }
            // The starting row itself is never added, only its ancestors.
            rows.add(table.owner.getRowTableId(parentRow));
            // Every level is looked up through the starting table's owner.
            currentTable = table.owner.getTableById(parentColumn.getTargetTableId());
            currentRow = parentRow;
        }
    }
}
