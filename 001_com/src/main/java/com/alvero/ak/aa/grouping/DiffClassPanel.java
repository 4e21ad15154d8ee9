/*
 * Shows a table of classes whose object count or shallow size differs between two heap statistics,
 * a baseline and a current one. The constructor stores both statistics, then builds a list view
 * fed by the inner DiffClassTable, which reads them to compute per-class deltas when it is asked
 * for its root rows. The view is wrapped in a scroll pane and given a selection popup menu. The
 * panel publishes the selected row's class reference as context under PropertyKeys.descriptor.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.ak.arrayview.ResultComparator;
import com.alvero.ak.arrayview.SampleSortModel;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.alloc.ClassName;
import com.alvero.di.AppComponent2;
import com.alvero.reference.ClassRef;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.Fill;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiffClassPanel extends JPanel {
    @NotNull private final AppComponent2 project;
    @NotNull private final ObjectStatistics baseline;
    @NotNull private final ObjectStatistics current;
    @NotNull private final DataView<ObjectSample> classList;

    public DiffClassPanel(@NotNull AppComponent2 ctx_, @NotNull ObjectStatistics base_, @NotNull ObjectStatistics new_) {
        super(new GridBagLayout());
        UsageStatistics.recordEvent(this);
        project = ctx_;
        baseline = base_;
        current = new_;

        // The three fields must be assigned before this builder runs, because the DiffClassTable
        // constructor reads the baseline totals and its rows read both statistics.
        classList = new ViewBuilder<ObjectSample>()
                .withSource(new DiffClassTable())
                .withName("No class matches the specified pattern")
                .withDisplayModeName("Classes")
                .withAutoHeight(false)
                .withBinding(ctx_.getRegistry(), "diff-class-list")
                .build();

        add(
            new TableScrollPane(classList),
            new GridConstraints(0, 2, 2, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH)
        );

        FileChooserHelper.setPopupActions(classList,
            MenuFactory.createSelectionMenu(ctx_, ExpandNodeAction.ExpandOption.NO_EXPAND_FOR_A_LIST)
        );

        // A method reference is registered, so the selection is read each time the context is
        // queried rather than once here.
        ComponentContextFactory.put(this, PropertyKeys.descriptor, this::getSelectedHierarchy);
    }

    /**
     * Returns null when nothing is selected. The cast holds for rows built by getRootElements,
     * which always wrap a ClassName.
     */
    private @Nullable ClassRef getSelectedHierarchy() {
        ObjectSample objectSample = classList.getSelectedItem();
        if (objectSample == null)
            return null;
        ClassName   name = (ClassName) objectSample.conn;
        return name.getName();
    }

    private final class DiffClassTable extends SampleSortModel {
        public DiffClassTable() {
            super(null);
            ObjectCountColumn objectCount = new ObjectCountColumn();
            objectCount.setBaseCount(baseline.getTotalCount());
            SizeColumn size = new SizeColumn();
            size.setBaseSize(baseline.getTotalSize());

            addColumn(new Column<>("Name", new ResultComparator(), new NameColumn<>(project.getThreadPool(), true, null)));
            addColumnWithDescription(new Column<>("Objects (+/-)", new ObjectCountComparator(), objectCount, "Differences in number of objects"));
            addColumn(new Column<>("Size (+/-)", new SizeComparator(), size, "Differences in shallow size of objects (in bytes)"));
        }

        @Override protected @NotNull ObjectSample[] getRootElements() {
            HashSet<ClassName>      filtered = ClassDiff.collectClasses(baseline, current);
            // The initial capacity is half the union size, e.g. 40 classes give 20 slots, and the
            // list grows if more classes changed.
            ArrayList<ObjectSample> result   = new ArrayList<>(filtered.size() / 2);

            for (ClassName it : filtered) {
                // Deltas are current minus baseline: 12 objects before and 9 now give dc = -3.
                int dc = current.getCount(it) - baseline.getCount(it);
                long ds = current.getSize(it) - baseline.getSize(it);

                // A class is kept if either its count or its size changed, so a class with an
                // equal count but a different size still appears. Only rows with both deltas zero
                // are dropped.
                if (dc != 0 || ds != 0L)
                    result.add(new ObjectSample(it, 0, 0L, 0L, dc, ds));
            }

            return ObjectSample.toArray(result);
        }
    }

}
