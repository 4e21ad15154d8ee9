/*
 * Computes per-row aggregate columns for a tree of event tables: each parent table gets derived
 * columns summarising its children's rows, and ancestor tables get time columns. setNodes runs
 * three passes over the table hierarchy in a fixed order: ChildAggregator defines each table's
 * derived columns, LeafAggregator folds every child row into its parent row's value array, and
 * NodeLinker creates the time columns and accumulates their per-row values. DerivedNode2 and the
 * time columns read their values back through this object's shared maps.
 */
package com.alvero.graph;

import com.alvero.probes.ProbeConstants;
import app.hash.IntLongMap;
import app.hash.IntMap;
import com.alvero.util2.Checks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeKind {
  /**
   * When non-null, only rows that pass the filter are aggregated, and no lifetime stats are built
   * on this instance.
   */
  private final @Nullable EventFilter filter;

  public NodeKind(@NotNull List<? extends EventTable> nodes, @Nullable EventFilter filter) {
    this.filter = filter;
    setNodes(nodes);
  }

  /**
   * Kept across setNodes, so existing DerivedNode2 objects can be reused when the columns are
   * rebuilt.
   */
  private final @NotNull HashMap<EventTable, DerivedNode2[]> columnsByNode = new HashMap<>();
  /**
   * One value array per row id, keyed by row id alone and indexed by a column's position in
   * getDerived of the row's table.
   */
  private final @NotNull IntMap<long[]> valuesByRow = new IntMap<>();
  private final @NotNull HashMap<EventColumn, DelegatingNode[]> derivedColumnsByColumn =
      new HashMap<>();
  private final @NotNull HashMap<EventTable, AggregateTimeColumn> leafStatsByNode = new HashMap<>();
  private final @NotNull IntLongMap leafValues = new IntLongMap();
  private final @NotNull HashMap<EventTable, LifeTimeColumn> statsByNode = new HashMap<>();
  private final @NotNull IntLongMap statValues = new IntLongMap();

  public void setTables(@NotNull List<? extends EventTable> nodes) { setNodes(nodes); }

  public void setNodes(@NotNull List<? extends EventTable> nodes) {
    // Row values are dropped but column definitions are kept; ChildAggregator must run before
    // LeafAggregator, because LeafAggregator looks up columns by name and indexOfColumn throws for
    // one that does not exist.
    valuesByRow.clear();
    leafStatsByNode.clear();
    leafValues.clear();
    statsByNode.clear();
    statValues.clear();
    EventTableHierarchy h = new EventTableHierarchy(nodes);
    h.visit(new ChildAggregator());
    h.visit(new LeafAggregator());
    h.visit(new NodeLinker());
  }

  /**
   * For a child named io with a range-based column bytes, the parent gets io.bytes with the SUM,
   * MIN and MAX suffixes, io with the CNT suffix, and io.x with x's aggregate type for each
   * derived column x of io.
   */
  final class ChildAggregator implements EventTableHierarchy.TreeVisitor {
    @Override
    public void visit(@NotNull EventTable node, @NotNull List<? extends EventTable> children) {
      ArrayList<DerivedNode2> dsts = new ArrayList<>();
      DerivedNode2[] olds = getDerived(node);
      for (EventTable child : children) {
        String prefix = child.getName() + ".";
        for (EventColumn column : child.getOtherColumns()) {
          if (!column.isRangeBased()) continue;
          addNode(
              dsts,
              olds,
              createNode(node, prefix + column.name, AggregateType.SUM, /* use suffix */ true));
          addNode(
              dsts,
              olds,
              createNode(node, prefix + column.name, AggregateType.MIN, /* use suffix */ true));
          addNode(
              dsts,
              olds,
              createNode(node, prefix + column.name, AggregateType.MAX, /* use suffix */ true));
        }
        addNode(
            dsts,
            olds,
            createNode(node, child.getName(), AggregateType.CNT, /* use suffix */ true));
        for (DerivedNode2 derivedNode : getDerived(child)) {
          addNode(
              dsts,
              olds,
              createNode(node, prefix + derivedNode.name, derivedNode.aggregateType, false));
        }
      }
      columnsByNode.put(node, dsts.toArray(DerivedNode2.EMPTY));
    }

    private void addNode(
        @NotNull ArrayList<DerivedNode2> dsts,
        @NotNull DerivedNode2[] olds,
        @NotNull DerivedNode2 node) {
      for (DerivedNode2 prev : olds) {
        if (node.name.equals(prev.name)) {
          // The reused column's cached index may point at its old position, so it is reset and
          // resolved again on its next read.
          prev.myIndex = -1;
          dsts.add(prev);
          return;
        }
      }
      dsts.add(node);
    }
  }

  final class LeafAggregator implements EventTableHierarchy.TreeVisitor {
    @Override
    public void visit(@NotNull EventTable node, @NotNull List<? extends EventTable> children) {
      EventTable parent = node.getParentTable();
      if (parent == null) return;
      ForeignKeyColumn parentColumn = node.requireParentColumn();

      AggregateType[] aggs =
          new AggregateType[] {
            AggregateType.SUM,
            AggregateType.MIN,
            AggregateType.MAX,
          };
      // Each row is folded into its parent row: each range-based value into SUM, MIN and MAX, 1
      // into the count, and each derived value with its own aggregate type. Rows whose parent id
      // ProbeConstants says to ignore are skipped.
      for (IntCursor it = node.iterateIds(filter); it.hasNext(); ) {
        int id = it.nextInt();

        int pId = parentColumn.findMasterRow(id);
        if (ProbeConstants.shouldIgnoreRow(pId)) continue;
        for (EventColumn column : node.getOtherColumns()) {
          if (!column.isRangeBased()) continue;
          long value = column.getValue(id);
          String prefix = column.getName();
          for (AggregateType agg : aggs) {
            int columnIndex = indexOfColumn(parent, node.getName() + '.' + prefix + agg.suffix);
            addValue(parent, pId, columnIndex, agg, value);
          }
        }
        {
          int columnIndex = indexOfColumn(parent, node.getName() + AggregateType.CNT.suffix);
          addValue(parent, pId, columnIndex, AggregateType.CNT, 1);
        }
        // Carries the child's derived values up under the io.x style names ChildAggregator defined
        // on the parent.
        for (DerivedNode2 derived : getDerived(node)) {
          long value = derived.getValue(id);
          int columnIndex = indexOfColumn(parent, node.getName() + '.' + derived.name);
          addValue(parent, pId, columnIndex, derived.aggregateType, value);
        }
      }
    }
  }

  final class NodeLinker implements EventTableHierarchy.TreeVisitor {
    @Override
    public void visit(@NotNull EventTable node, @NotNull List<? extends EventTable> children) {
      // One time column per ancestor is created on first need, and all of them share leafValues
      // and read it by row id.
      if (node.hasEndTime()) {
        for (EventTable p = node.getParentTable(); p != null; p = p.getParentTable()) {
          if (!leafStatsByNode.containsKey(p))
            leafStatsByNode.put(p, new AggregateTimeColumn(p, leafValues));
        }
      }

      // Lifetime stats exist only on an unfiltered instance; getStats on a filtered one asks the
      // table owner's unfiltered NodeKind instead.
      if (filter == null) {
        for (EventTable p = node.getParentTable(); p != null; p = p.getParentTable()) {
          if (!statsByNode.containsKey(p)) statsByNode.put(p, new LifeTimeColumn(p, statValues));
        }
      }

      EventTable parent = node.getParentTable();
      ForeignKeyColumn parentColumn = node.getParentColumn();

      for (IntCursor ix = node.iterateIds(filter); ix.hasNext(); ) {
        int id = ix.nextInt();
        // The row's duration is recorded, then the value now held for the row is passed to its
        // parent row through the foreign key.
        leafValues.update(id, node.getDurationNs(id));
        if (parent != null) {
          if (parentColumn == null) Checks.fail();
          int parentId = parentColumn.findMasterRow(id);
          leafValues.update(parentId, leafValues.get(id));
        }

        if (filter == null) {
          // merge returns the row's merged value, which is then merged into the parent row.
          long value = statValues.merge(id, node.getEndOrUptimeNs(id));
          if (parent != null) {
            int parentId = parentColumn.findMasterRow(id);
            statValues.merge(parentId, value);
          }
        }
      }
    }
  }

  public @NotNull DerivedNode2[] getDerived(@NotNull EventTable eventTable) {
    DerivedNode2[] result = columnsByNode.get(eventTable);
    if (result == null) return DerivedNode2.EMPTY;
    return result;
  }

  public @Nullable AggregateTimeColumn getLeafStats(@NotNull EventTable eventTable) {
    return leafStatsByNode.get(eventTable);
  }

  public @Nullable LifeTimeColumn getStats(@NotNull EventTable eventTable) {
    if (filter != null) return eventTable.owner.getNodeKind(null).getStats(eventTable);
    else return statsByNode.get(eventTable);
  }

  private @NotNull DerivedNode2 createNode(
      @NotNull EventTable node,
      @NotNull String name,
      @NotNull AggregateType agg,
      boolean useSuffix) {
    return new DerivedNode2(node, this, useSuffix ? name + agg.suffix : name, agg);
  }

  /**
   * Linear search over the table's derived columns by exact name; an unknown name throws, so
   * callers must use names that ChildAggregator built.
   */
  public int indexOfColumn(@NotNull EventTable node, String name) {
    DerivedNode2[] columns = getDerived(node);
    for (int i = 0; i < columns.length; i++) if (Objects.equals(columns[i].name, name)) return i;
    throw new RuntimeException("no found " + name);
  }

  public long valueAt(int id, int derivedColumnIndex) {
    long[] array = valuesByRow.get(id);
    // Rows that never received a value read as 0.
    if (array == null) return 0;
    return array[derivedColumnIndex];
  }

  private void addValue(
      @NotNull EventTable node,
      int id,
      int derivedColumnIndex,
      @NotNull AggregateType agg,
      long value) {
    long[] array = valuesByRow.get(id);
    if (array == null) {
      // The array is sized to the table's derived column count when the row first receives a
      // value.
      array = new long[getDerived(node).length];
      valuesByRow.put(id, array);
    }
    array[derivedColumnIndex] = DerivedNode2.combine(agg, array[derivedColumnIndex], value);
  }

  public @NotNull DelegatingNode[] getDerivedColumns(@NotNull EventColumn column) {
    // Editable columns, such as DerivedNode2, are rejected, so derived columns do not get derived
    // columns of their own.
    if (column.isEditable()) Checks.fail();
    if (!column.isTimeBased()) return DelegatingNode.EMPTY;
    DelegatingNode[] columns = derivedColumnsByColumn.get(column);
    if (columns == null) {
      ArrayList<DelegatingNode> out = new ArrayList<>();
      // Every aggregate type except CNT and SUM gets a column named with its suffix; the array is
      // built once per column and cached, and setNodes does not clear that cache.
      for (AggregateType aggregateType : AggregateType.values()) {
        if (aggregateType == AggregateType.CNT || aggregateType == AggregateType.SUM) continue;
        out.add(new DelegatingNode(this, column, column.name + aggregateType.suffix, aggregateType));
      }
      columns = out.toArray(DelegatingNode.EMPTY);
      derivedColumnsByColumn.put(column, columns);
    }
    return columns;
  }
}
