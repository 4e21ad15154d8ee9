/*
 * Arranges event tables into a forest by their parent-table links, built once in the constructor.
 * Tables without a parent become roots, and the rest are listed under their parent. visit walks
 * that forest depth-first from the roots and reports each table after all of its children.
 * collectAncestors follows row-level parent links upward. The child map is keyed by EventTable,
 * whose equality rests on id alone.
 */
package com.alvero.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import app.hash.IntBitSet;
import com.alvero.support.CollectionUtils;
import com.alvero.util2.CommonUtils;

public final class EventTableHierarchy {
  @NotNull
  private final ArrayList<EventTable> rootTables;
  @NotNull
  private final HashMap<EventTable, ArrayList<EventTable>> childrenByParent;
  /**
   * Returned by getChildren for any table with no children and shared by all instances, so callers
   * must not add to it.
   */
  @NotNull
  private static final ArrayList<EventTable> EMPTY_LIST = new ArrayList<EventTable>();

  public EventTableHierarchy(@NotNull List<? extends EventTable> tables) {
    rootTables = new ArrayList<EventTable>();
    childrenByParent = new HashMap<EventTable, ArrayList<EventTable>>();
    if (tables == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    for (EventTable table : tables) {
      // A table whose parent is absent from the input list is still filed under that parent, so
      // visit, which starts from the roots, never reaches it.
      EventTable parentTable = table.getParentTable();
      if (parentTable != null) {
        CollectionUtils.getOrCreateMapList(childrenByParent, parentTable).add(table);
      } else {
        rootTables.add(table);
      }
    }
  }

  @NotNull
  public ArrayList<EventTable> getRootTables() {
    ArrayList uiString = rootTables;
    if (uiString == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return uiString;
  }

  @NotNull
  public ArrayList<? extends EventTable> getChildren(@NotNull EventTable parentTable) {
    if (parentTable == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ArrayList uiString = CommonUtils.firstNonNull(childrenByParent.get(parentTable), EMPTY_LIST);
    if (uiString == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return uiString;
  }

  public void visit(@NotNull TreeVisitor treeVisitor) {
    if (treeVisitor == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    for (EventTable table : rootTables) {
      visit(table, treeVisitor);
    }
  }

  /**
   * Post-order: for SQL with child Statement, the visitor first gets Statement with an empty list,
   * then SQL with [Statement].
   */
  private void visit(@NotNull EventTable table, @NotNull TreeVisitor treeVisitor) {
    if (table == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (treeVisitor == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    ArrayList<? extends EventTable> children = getChildren(table);
    for (EventTable child : children) {
      visit(child, treeVisitor);
    }
    treeVisitor.visit(table, children);
  }

  /**
   * For each parent link above the given row, finds the master row and adds the owner's row table
   * id for that row to ancestors. It stops at the first table without a parent column, so the set
   * is left untouched for a root table.
   */
  public static void collectAncestors(@NotNull EventTable table, int rowIndex, @NotNull IntBitSet ancestors) {
    if (table == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (ancestors == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    EventTable currentTable = table;
    int currentRow = rowIndex;
    while (true) {
      ForeignKeyColumn parentColumn = currentTable.getParentColumn();
      if (parentColumn == null) {
        return;
      }
      EventTable parentTable = table.owner.getTableById(parentColumn.getMasterTableId());
      int parentRow = parentColumn.findMasterRow(currentRow);
      int parentTableId = table.owner.getRowTableId(parentRow);
      ancestors.add(parentTableId);
      currentTable = parentTable;
      currentRow = parentRow;
    }
  }

  public interface TreeVisitor {
    void visit(@NotNull EventTable table, @NotNull List<? extends EventTable> children);
  }
}
