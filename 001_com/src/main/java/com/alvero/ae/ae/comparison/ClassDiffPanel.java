/*
 * Builds a tree table that compares two heap snapshots class by class. createView sets up two
 * columns and gives ClassTablePanel a factory that creates a ClassDiffRows query. That query
 * indexes the union of both snapshots' class names into a package hierarchy, exposes one root
 * package row and builds child rows through children. Each row carries the after-minus-before
 * object count and shallow size, summed over its subtree for package rows. NonZeroDiffFilter,
 * which every ClassDiffRows installs, tests rows by those two values, and the column renderers
 * draw them against the before snapshot's totals.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.actions.MenuFactory;
import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.tree.ElementFilter;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.allocation.ClassName;
import com.alvero.allocation.HierarchyIndex;
import com.alvero.allocation.MemPackage;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.selection.ClassQuery;
import com.alvero.selection.ClassTablePanel;
import com.alvero.support.CollectionUtils;
import com.alvero.ui.Saver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JPanel;

/**
 * Helper for creating a class tree panel showing differences between two heap snapshots.
 */
public final class ClassDiffPanel extends JPanel {
  /** @return a panel with a tree of classes showing the difference between the two given heap snapshots */
  @NotNull
  public static ClassTablePanel createView(@NotNull ServiceComponent sc, @NotNull HeapSnapshotStats before, @NotNull HeapSnapshotStats after) {
    // Both renderers are given the before snapshot's totals, which they pass to setTotal next to
    // each row's difference.
    ObjectCountAccumulator countRenderer = new ObjectCountAccumulator();
    countRenderer.setBaseCount(before.getTotalObjectCount());
    ShallowSizeAccumulator sizeRenderer = new ShallowSizeAccumulator();
    sizeRenderer.setBaseSize(before.getTotalShallowSize());

    // The row factory ignores its config argument and builds a new ClassDiffRows over the same two
    // snapshots each time it is called; the object count column is the one marked active.
    ClassTablePanel treeTable = new ClassTablePanel(
        sc,
        config -> new ClassDiffRows(before, after),
        List.of(
            TreeColumn.<ObjectRow>descending("Objects (+/-)").setHeader("Differences in number of objects")
                .setComparator(new ObjectCountComparator()).setLayout(countRenderer).setActive(true),
            TreeColumn.<ObjectRow>descending("Size (+/-)").setHeader("Differences in shallow size of objects (in bytes)")
                .setComparator(new SizeDiffComparator()).setLayout(sizeRenderer)
        ),
        "diff-class-tree",
        "Class tree",
        MenuFactory.buildFileToolsMenu(sc),
        null
    );
    treeTable.getTable().setAutoExpand(true);
    treeTable.refreshAsync((Saver) null);
    return treeTable;
  }

  /** @return a mutable set containing names of all classes contained in either snapshot */
  @NotNull
  static HashSet<ClassName> unionClasses(@NotNull HeapSnapshotStats before, @NotNull HeapSnapshotStats after) {
    // The set drops duplicates, so a class found in both snapshots appears once, and a class found
    // in only one snapshot still appears and gets a row.
    HashSet<ClassName> classNames = new HashSet<>();
    CollectionUtils.addAll(classNames, before.getClassNames());
    CollectionUtils.addAll(classNames, after.getClassNames());
    return classNames;
  }

  // hides rows whose object count and size did not change
  public static final class NonZeroDiffFilter implements ElementFilter {
    public boolean test(@NotNull ObjectRow row) {
      // && binds tighter than ||, so a row passes when either value is set (not its type's
      // MIN_VALUE) and non-zero: count 0 with size +48 passes, and count 0 with size 0 fails. A
      // package row whose classes cancel out, such as +3 and -3 objects with sizes +24 and -24,
      // also fails.
      return row.totalBytes != Integer.MIN_VALUE && row.totalBytes != 0 || row.referenceCount != Long.MIN_VALUE && row.referenceCount != 0;
    }

    @Override
    public boolean accept(@NotNull Object value) {
      // A value that is not an ObjectRow makes the cast throw ClassCastException.
      return test((ObjectRow) value);
    }
  }

  /**
   * The hierarchy is built once in the constructor, while count and size differences are
   * recomputed from the snapshots each time a row is created.
   */
  private static class ClassDiffRows extends ClassQuery {
    @NotNull
    private final HeapSnapshotStats before;
    @NotNull
    private final HeapSnapshotStats after;
    @NotNull
    private final HierarchyIndex diffSet;

    public ClassDiffRows(@NotNull HeapSnapshotStats before, @NotNull HeapSnapshotStats after) {
      this.before = before;
      this.after = after;
      // Indexing the union lets a package's subtree include classes that exist in only one of the
      // snapshots.
      HashSet<ClassName> classNames = unionClasses(this.before, this.after);
      diffSet = new HierarchyIndex(classNames);
      setFilter(new NonZeroDiffFilter());
    }

    @Override
    @NotNull
    protected ObjectRow @NotNull [] getClasses() {
      // Only the hierarchy root is returned here; every row below it comes from children.
      return new ObjectRow[]{
          packageRow(diffSet.getRoot())
      };
    }

    @Override
    @NotNull
    protected Object[] children(@NotNull Object parent) {
      return rowChildren((ObjectRow) parent);
    }

    private int countDiff(@NotNull ClassName cn) {
      // Positive when the class gained objects: 3 before and 5 after gives +2.
      return after.countOf(cn) - before.countOf(cn);
    }

    private long sizeDiff(@NotNull ClassName cn) {
      return after.sizeOf(cn) - before.sizeOf(cn);
    }

    /**
     * Sums the differences of every class in the package and, recursively, in all its
     * sub-packages. Example: class X at +2 in the package and class Y at -1 in a sub-package give
     * +1.
     */
    private int countDiffTree(@NotNull MemPackage pkg) {
      int count = 0;
      for (ClassName entry : pkg.getEntries()) {
        count += countDiff(entry);
      }
      for (MemPackage subPackage : pkg.getSubPackages()) {
        count += countDiffTree(subPackage);
      }
      return count;
    }

    /**
     * Same walk as countDiffTree, accumulated in a long because it sums byte sizes.
     */
    private long sizeDiffTree(@NotNull MemPackage pkg) {
      long size = 0;
      for (ClassName entry : pkg.getEntries()) {
        size += sizeDiff(entry);
      }
      for (MemPackage subPackage : pkg.getSubPackages()) {
        size += sizeDiffTree(subPackage);
      }
      return size;
    }

    @NotNull
    private ObjectRow classRow(@NotNull ClassName cn) {
      int count = countDiff(cn);
      long size = sizeDiff(cn);
      return new ObjectRow(cn, 0, 0, 0, count, size);
    }

    @NotNull
    private ObjectRow packageRow(MemPackage pkg) {
      int count = countDiffTree(pkg);
      long size = sizeDiffTree(pkg);
      return new ObjectRow(pkg, 0, 0, 0, count, size);
    }

    @NotNull
    protected ObjectRow @NotNull [] rowChildren(@NotNull ObjectRow pn) {
      // Sub-package rows come before class rows. Each packageRow call walks that package's whole
      // subtree again, so expanding a deep package re-sums every nested class. ClassName rows are
      // leaves, and any other key type raises IllegalArgumentException.
      if (pn.key instanceof MemPackage) {
        MemPackage pkg = (MemPackage) pn.key;
        ArrayList<ObjectRow> nested = new ArrayList<>();
        for (MemPackage subPackage : pkg.getSubPackages()) {
          nested.add(packageRow(subPackage));
        }
        for (ClassName entry : pkg.getEntries()) {
          nested.add(classRow(entry));
        }
        return ObjectRow.toArray(nested);
      } else if (pn.key instanceof ClassName) {
        return ObjectRow.EMPTY_ROWS;
      } else {
        throw new IllegalArgumentException("Unknown data.myData: " + pn.key);
      }
    }

    @Override
    @NotNull
    protected Object[] newElementArray() {
      // The element array is the single root row from getClasses.
      return getClasses();
    }
  }
}
