/*
 * Shows how per-class object counts and shallow sizes changed between two ObjectStatistics
 * snapshots, as a package tree. The constructor merges the class keys of both snapshots into one
 * ClassTree. DiffTreeModel then walks that tree on demand: a class row holds after minus before
 * for that class, and a package row sums the deltas of every class beneath it. Selecting a class
 * row publishes its ClassRef to the component context.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.di.AppComponent2;
import com.alvero.alloc.ClassName;
import com.alvero.alloc.ClassTree;
import com.alvero.alloc.PackageNode;
import com.alvero.reference.ClassRef;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.ak.arrayview.ResultComparator;
import com.alvero.ak.arrayview.SampleSortModel;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ae.tree.ElementFilter;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.support.CollectionUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClassDiffPanel extends JPanel {
    @NotNull
    private final AppComponent2 app;
    @NotNull
    private final DataView<ObjectSample> classTree;
    /**
     * Earlier snapshot, subtracted from after in every delta; its totals are the base for both
     * relative columns.
     */
    @NotNull
    private final ObjectStatistics before;
    @NotNull
    private final ObjectStatistics after;
    /**
     * Package hierarchy over the classes seen in either snapshot, built once in the constructor.
     */
    @NotNull
    private final ClassTree diffRoot;

    public ClassDiffPanel(@NotNull AppComponent2 app, @NotNull ObjectStatistics before, @NotNull ObjectStatistics after) {
        super(new BorderLayout());
        UsageStatistics.withClassName(this);
        this.app = app;
        this.before = before;
        this.after = after;
        // A class found in only one snapshot still gets a row, because the set is the union of
        // both key sets.
        HashSet<ClassName> classes = collectClasses(before, after);
        this.diffRoot = new ClassTree(classes);

        this.classTree = new ViewBuilder<ObjectSample>()
                .model(new DiffTreeModel())
                .title("Class tree")
                .settings(app.getRegistry(), "diff-class-tree")
                .build();

        add(new TableScrollPane(this.classTree), BorderLayout.CENTER);

        FileChooserHelper.installPopup(this.classTree, MenuFactory.createSelectionMenu(app, ExpandNodeAction.ExpandMode.EXPAND_SELECTED));
        ComponentContextFactory.bind(this.classTree, PropertyKeys.SELECTED_CLASS, this::getSelectedObject);
    }

    /**
     * Merges both key collections into one set, so a class present in both snapshots appears once.
     */
    static HashSet<ClassName> collectClasses(@NotNull ObjectStatistics before, @NotNull ObjectStatistics after) {
        HashSet<ClassName> result = new HashSet<>();
        CollectionUtils.addAllToSet(result, before.getKeys());
        CollectionUtils.addAllToSet(result, after.getKeys());
        return result;
    }

    // Hides rows whose object count and size did not change
    public static final class NonZeroFilter implements ElementFilter {
        /**
         * Accepts a row when depth is set and non-zero, or when size is set and non-zero;
         * Integer.MIN_VALUE and Long.MIN_VALUE count as unset. Because && binds tighter than ||, a
         * row with depth 0 and size 48 is kept, while depth MIN_VALUE with size 0 is dropped.
         */
        public boolean hasDifference(@NotNull ObjectSample obj) {
            return obj.depth != Integer.MIN_VALUE && obj.depth != 0 || obj.size != Long.MIN_VALUE && obj.size != 0;
        }

        @Override
        public boolean accept(@NotNull Object x) {
            return hasDifference((ObjectSample) x);
        }
    }

    /**
     * Builds ObjectSample rows on demand from diffRoot without caching them, so every expansion
     * recomputes deltas from the two snapshots. The count column is primary, and NonZeroFilter
     * hides unchanged rows.
     */
    private final class DiffTreeModel extends SampleSortModel {
        @NotNull
        private final ObjectCountColumn countColumn = new ObjectCountColumn();
        @NotNull
        private final SizeColumn sizeColumn = new SizeColumn();

        public DiffTreeModel() {
            super(new NonZeroFilter());
            register(new Column<ObjectSample>("Class", new ResultComparator(), new ClassNameRenderer(app.getThreadPool(), false, null)));
            registerPrimary(new Column<ObjectSample>("Objects (+/-)", new ObjectCountComparator(), countColumn, "Differences in number of objects"));
            register(new Column<ObjectSample>("Size (+/-)", new SizeComparator(), sizeColumn, "Differences in shallow size of objects (in bytes)"));
        }

        /**
         * Positive when the class grew: 10 objects before and 7 after gives -3.
         */
        private int countDiff(ClassName cls) {
            return after.getCount(cls) - before.getCount(cls);
        }

        private long sizeDiff(ClassName cls) {
            return after.getSize(cls) - before.getSize(cls);
        }

        /**
         * Recursively adds the class deltas of this package and all nested packages. A package
         * with class A at +5 and a subpackage holding B at -2 totals +3. Each call walks the whole
         * subtree again.
         */
        private int countDiffTotal(PackageNode t) {
            int result = 0;
            for (ClassName cls : t.getClasses()) {
                result += countDiff(cls);
            }
            for (PackageNode subPackage : t.getSubPackages()) {
                result += countDiffTotal(subPackage);
            }
            return result;
        }

        private long sizeDiffTotal(PackageNode t) {
            long result = 0;
            for (ClassName cls : t.getClasses()) {
                result += sizeDiff(cls);
            }
            for (PackageNode subPackage : t.getSubPackages()) {
                result += sizeDiffTotal(subPackage);
            }
            return result;
        }

        /**
         * Leaf row for one class; the deltas go in the last two constructor arguments, and the
         * three leading values stay 0.
         */
        private ObjectSample createObjectNode(ClassName cls) {
            int count = countDiff(cls);
            long size = sizeDiff(cls);
            return new ObjectSample(cls, 0, 0, 0, count, size);
        }

        private ObjectSample createClassNode(PackageNode t) {
            int count = countDiffTotal(t);
            long size = sizeDiffTotal(t);
            return new ObjectSample(t, 0, 0, 0, count, size);
        }

        @NotNull
        protected ObjectSample[] computeRootNodes() {
            // The single top-level row totals the whole tree, giving the net change across all
            // classes.
            ObjectSample root = createClassNode(diffRoot.getRoot());
            // Base totals come only from the earlier snapshot, so relative values in both columns
            // are measured against it.
            countColumn.setBaseCount(before.getTotalCount());
            sizeColumn.setBaseSize(before.getTotalSize());
            return new ObjectSample[]{root};
        }

        @NotNull
        protected ObjectSample[] childrenOf(@NotNull ObjectSample obj) {
            // Package rows list their subpackages first, then their classes, each rebuilt from the
            // snapshots.
            if (obj.conn instanceof PackageNode) {
                PackageNode pkg = (PackageNode) obj.conn;
                ArrayList<ObjectSample> children = new ArrayList<>();
                for (PackageNode subPackage : pkg.getSubPackages()) {
                    children.add(createClassNode(subPackage));
                }
                for (ClassName cls : pkg.getClasses()) {
                    children.add(createObjectNode(cls));
                }
                return ObjectSample.toArray(children);
            }

            if (obj.conn instanceof ClassName) {
                return ObjectSample.EMPTY;
            }

            // This model only ever creates rows for PackageNode and ClassName, so any other conn
            // value is rejected.
            throw new IllegalArgumentException("Unknown data.myData: " + obj.conn);
        }

        @NotNull
        @Override
        protected Object[] getDefaultChildren(@NotNull Object x) {
            return childrenOf((ObjectSample) x);
        }

        @NotNull
        @Override
        protected Object[] getRootElements() {
            return computeRootNodes();
        }
    }

    /**
     * Yields a ClassRef only for a class leaf; with no selection, or with a package row selected,
     * it returns null.
     */
    @Nullable
    private ClassRef getSelectedObject() {
        ObjectSample obj = classTree.getSelectedElement();
        if (obj == null) {
            return null;
        }

        if (obj.conn instanceof ClassName) {
            return ((ClassName) obj.conn).getName();
        }

        return null;
    }
}
