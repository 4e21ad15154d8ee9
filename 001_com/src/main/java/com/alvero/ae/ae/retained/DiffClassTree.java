/*
 * Builds a class-tree table that compares two snapshots, showing per-class and per-object
 * differences in object count and shallow size. createDiffClassTree wires a ClassTablePanel with
 * two delta columns and a factory that creates a DiffClassTreeModel. The model merges every object
 * from both snapshots into one RootSet. Each cluster becomes a node holding diff-minus-base totals
 * summed over its objects and all nested subclusters. NonZeroDiffFilter, installed on the model,
 * keeps only nodes where at least one delta is present and nonzero.
 */
package com.alvero.ae.ae.retained;

import com.alvero.actions.MenuFactory;
import com.alvero.ui.table.ColumnBuilder;
import com.alvero.ui.table.ItemFilter;
import com.alvero.classselect.ClassQuery;
import com.alvero.classselect.ClassTablePanel;
import com.alvero.ui.Selection;
import com.alvero.ui.heap.TreeNode;
import com.alvero.util.CollectionUtil;
import com.alvero.app.Session;
import com.alvero.snapshot.heap.HeapObject;
import com.alvero.snapshot.heap.ObjectCluster;
import com.alvero.snapshot.heap.RootSet;
import com.alvero.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JPanel;

public final class DiffClassTree extends JPanel {

  public static @NotNull ClassTablePanel createDiffClassTree(
      @NotNull final Session session,
      @NotNull final Snapshot baseSnapshot,
      @NotNull final Snapshot diffSnapshot) {
    // Both aggregators are seeded with the base snapshot's totals, which they pass as the
    // reference value before accumulating each row's delta.
    ObjectCountAggregator objectAggr = new ObjectCountAggregator();
    objectAggr.setBaseObjectCount(baseSnapshot.getTotalObjectCount());
    ShallowSizeAggregator shallowSizeAggr = new ShallowSizeAggregator();
    shallowSizeAggr.setBaseShallowSize(baseSnapshot.getTotalShallowSize());
    // The factory ignores its argument, so every model it builds reads the same two snapshots.
    final ClassTablePanel classTable = new ClassTablePanel(
      session,
          ignored -> new DiffClassTreeModel(baseSnapshot, diffSnapshot),
          List.of(
        ColumnBuilder.of("Objects (+/-)")
          .tooltip("Differences in number of objects")
          .comparator(new ObjectCountComparator())
          .aggregator(objectAggr)
          .sorted(true),
        ColumnBuilder.of("Size (+/-)")
          .tooltip("Differences in shallow size of objects (in bytes)")
          .comparator(new ShallowSizeComparator())
          .aggregator(shallowSizeAggr)),
        "diff-class-tree",
        "Class tree",
        MenuFactory.createClassTreeActions(session),
        null);
    // The root is shown so the single whole-set node returned by getTypes appears as the top row.
    classTable.getTable().setRootVisible(true);
    // The cast picks the Selection overload of setSelection for the null argument.
    classTable.setSelection((Selection) null);
    return classTable;
  }

  /**
   * Builds the union of both snapshots' objects; the HashSet keeps an object present in both
   * snapshots only once, by HeapObject equality.
   */
  static @NotNull HashSet<HeapObject> collectDiffObjects(
      @NotNull final Snapshot baseSnapshot,
      @NotNull final Snapshot diffSnapshot) {
    final HashSet<HeapObject> resultSet = new HashSet<HeapObject>();
    CollectionUtil.addAll(resultSet, baseSnapshot.getObjects());
    CollectionUtil.addAll(resultSet, diffSnapshot.getObjects());
    return resultSet;
  }

  private static class DiffClassTreeModel extends ClassQuery {
    private final @NotNull Snapshot baseSnapshot;
    private final @NotNull Snapshot diffSnapshot;
    private final @NotNull RootSet diffObjectSet;

    public DiffClassTreeModel(@NotNull Snapshot baseSnapshot, @NotNull Snapshot diffSnapshot) {
      super();
      this.baseSnapshot = baseSnapshot;
      this.diffSnapshot = diffSnapshot;
      final HashSet<HeapObject> diffObjectsSet = collectDiffObjects(this.baseSnapshot, this.diffSnapshot);
      this.diffObjectSet = new RootSet(diffObjectsSet);

      setFilter(new NonZeroDiffFilter());
    }

    /**
     * Positive means more in the diff snapshot, negative fewer: 5 in diff and 3 in base give +2.
     */
    private int objectCountDiff(@NotNull final HeapObject obj) {
      return diffSnapshot.getObjectCount(obj) - baseSnapshot.getObjectCount(obj);
    }

    private long shallowSizeDiff(@NotNull final HeapObject obj) {
      return diffSnapshot.getShallowSize(obj) - baseSnapshot.getShallowSize(obj);
    }

    /**
     * Recursive total for a cluster, counting its direct objects and then every subcluster at any
     * depth; an empty cluster yields 0.
     */
    private int sumObjectCountDiff(@NotNull final ObjectCluster cluster) {
      int result = 0;

      for (final HeapObject obj : cluster.getObjects()) {
        result += objectCountDiff(obj);
      }

      for (final ObjectCluster subcluster : cluster.getSubclusters()) {
        result += sumObjectCountDiff(subcluster);
      }

      return result;
    }

    private long sumShallowSizeDiff(@NotNull final ObjectCluster cluster) {
      long result = 0;

      for (final HeapObject obj : cluster.getObjects()) {
        result += shallowSizeDiff(obj);
      }

      for (final ObjectCluster subcluster : cluster.getSubclusters()) {
        result += sumShallowSizeDiff(subcluster);
      }

      return result;
    }

    /**
     * Leaf node with zeros in the three leading numeric slots and the two deltas in the last two,
     * which the comparators, aggregators and filter read.
     */
    private @NotNull TreeNode createObjectNode(@NotNull final HeapObject obj) {
      final int objectCount = objectCountDiff(obj);
      final long shallowSize = shallowSizeDiff(obj);

      return new TreeNode(
        obj,
        0L,
        0L,
        0L,
        objectCount,
        shallowSize);
    }

    private @NotNull TreeNode createClassNode(final ObjectCluster cluster) {
      final int objectCount = sumObjectCountDiff(cluster);
      final long shallowSize = sumShallowSizeDiff(cluster);

      return new TreeNode(cluster, 0L, 0L, 0L, objectCount, shallowSize);
    }

    /**
     * A single root node covering the whole merged set; its children come from getChildNodes.
     */
    @Override
    protected @NotNull TreeNode[] getTypes() {
      final TreeNode classNode = createClassNode(diffObjectSet.getRoot());
      return new TreeNode[]{classNode};
    }

    /**
     * A cluster's children list subclusters first, then its own objects; object nodes are leaves,
     * and any other data type throws.
     */
    protected @NotNull TreeNode[] getChildNodes(@NotNull final TreeNode node) {
      if (node.data instanceof ObjectCluster cluster) {
        final ArrayList<TreeNode> list = new ArrayList<>();
        for (final ObjectCluster subcluster : cluster.getSubclusters()) {
          list.add(createClassNode(subcluster));
        }
        for (final HeapObject object : cluster.getObjects()) {
          list.add(createObjectNode(object));
        }
        return TreeNode.toArray(list);
      } else if (node.data instanceof HeapObject) {
        return TreeNode.EMPTY;
      } else {
        throw new IllegalArgumentException("Unknown data.myData: " + node.data);
      }
    }

    @Override
    protected @NotNull Object[] getChildElements(@NotNull Object o) {
      return getChildNodes((TreeNode) o);
    }

    @Override
    protected @NotNull Object[] getRootElements() {
      return getTypes();
    }
  }

  public static final class NonZeroDiffFilter implements ItemFilter {
    /**
     * Example: objectCount 0 with shallowSize 16 passes; both 0 is hidden; a MIN_VALUE field
     * counts as absent and cannot pass on its own.
     */
    public boolean isNonZeroDiff(@NotNull final TreeNode node) {
      // MIN_VALUE marks a missing value
      return (node.objectCount != Integer.MIN_VALUE && node.objectCount != 0) ||
        (node.shallowSize != Long.MIN_VALUE && node.shallowSize != 0);
    }

    @Override
    public boolean accept(@NotNull Object o) {
      return isNonZeroDiff((TreeNode) o);
    }
  }
}
