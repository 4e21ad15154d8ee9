/*
 * Builds a class table showing, per class, how object counts and shallow sizes changed between two
 * heap snapshots. createDiffView sets up two descending columns whose layouts are seeded with
 * totals from the earlier snapshot. It gives the panel a loader that calls computeDiffEntries,
 * then starts a refresh before returning the panel. computeDiffEntries walks the union of classes
 * from both snapshots and keeps only the classes that changed.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.actions.MenuFactory;
import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.allocation.ClassName;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.selection.ClassQuery;
import com.alvero.selection.ClassTablePanel;
import com.alvero.ui.Saver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class ClassDiffFactory {

    @NotNull
    public static ClassTablePanel createDiffView(
            @NotNull ServiceComponent injector, @NotNull HeapSnapshotStats before, @NotNull HeapSnapshotStats after) {
        // Object count
        ObjectCountAccumulator ba = new ObjectCountAccumulator();
        ba.setBaseCount(before.getObjectCount());

        // Shallow Size
        ShallowSizeAccumulator bs = new ShallowSizeAccumulator();
        bs.setBaseSize(before.getTotalSize());

        ClassTablePanel pane = new ClassTablePanel(injector, binding -> {
            // The loader ignores its argument and rebuilds the rows from the two snapshots each
            // time it runs.
            return computeDiffEntries(before, after);
        },
                List.of(TreeColumn.<ObjectRow>descending("Objects (+/-)")
                                .setHeader("Differences in number of objects")
                                .setComparator(new ObjectCountComparator())
                                .setLayout(ba).setActive(true),
                        TreeColumn.<ObjectRow>descending("Size (+/-)")
                                .setHeader("Differences in shallow size of objects (in bytes)")
                                .setComparator(new SizeDiffComparator())
                                .setLayout(bs)),
                "diff-class-list", "Classes",
                MenuFactory.buildFileToolsMenu(injector),
                null);

        // The refresh starts here, so the caller gets a panel that is already filling itself; no
        // saver is passed.
        pane.refreshAsync((Saver) null);
        return pane;
    }

    @NotNull
    private static ClassQuery computeDiffEntries(@NotNull HeapSnapshotStats before, @NotNull HeapSnapshotStats after) {
        HashSet<ClassName> set = ClassDiffPanel.unionClasses(before, after);

        // Half the union size is only a starting capacity; the list grows if more classes changed.
        List<ObjectRow> dst = new ArrayList<>(set.size() / 2);
        for (ClassName e : set) {
            // Deltas are after minus before, so 10 objects before and 7 after gives -3.
            int countDiff = after.countOf(e) - before.countOf(e);
            long sizeDiff = after.sizeOf(e) - before.sizeOf(e);
            // A class whose count and size are both unchanged gets no row.
            if (countDiff != 0 || sizeDiff != 0) {
                // The three leading long fields are zero; only the two deltas carry data in a diff
                // row.
                dst.add(new ObjectRow(e, 0L, 0L, 0L, countDiff, sizeDiff));
            }
        }

        return new ClassQuery().setClassList(dst);
    }
}
