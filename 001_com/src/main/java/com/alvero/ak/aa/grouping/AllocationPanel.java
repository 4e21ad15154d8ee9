/*
 * Shows a sortable table of allocated objects grouped by class, for the thread record and class
 * marker given at construction. The inner table model refills two per-class maps, counts and
 * sizes, through HeapStats each time its root rows are requested, and every column reads those
 * maps; the average column divides one by the other. The panel is its own view and exposes the
 * table as its binding. It also adds a selection popup menu and publishes the selected ClassRef as
 * the component's descriptor property.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.SelectionMenus;
import com.alvero.collect.KeyedMultiMap;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.RatioMetric;
import com.alvero.graph.ThreadRecord;
import com.alvero.alloc.HeapStats;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.reference.ClassRef;
import com.alvero.ui.Fill;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.PopupSupport;
import com.alvero.ui.Position;
import com.alvero.ui.ValueFormat;
import com.alvero.ak.arrayview.ResultComparator;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.overview.ViewSource;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AllocationPanel extends JPanel implements ViewSource<ClassRef> {

  private final @NotNull AppComponent2 session;
  private final @NotNull Database options;
  private final @NotNull DataView<ClassRef> table;

  /**
   * Both may be null; they are only handed on to HeapStats.fillAllocatedByClass on each refresh of
   * the rows.
   */
  private final @Nullable ThreadRecord selection;
  private final @Nullable PooledBitMarker classSelection;

  public AllocationPanel(final @NotNull AppComponent2 session,
                         final @NotNull Database options,
                         final @Nullable ThreadRecord selection,
                         final @Nullable PooledBitMarker classSelection) {
    super(new GridBagLayout());
    this.session = session;
    this.options = options;
    this.selection = selection;
    this.classSelection = classSelection;

    // The text given to withName depends on whether allocation profiling was on, and the table is
    // bound in the session registry under the key "garbage-class-list".
    table = new ViewBuilder<ClassRef>().withSource(new ClassTableModel())
      .withName(options.isAllocationProfiling()
                ? "No class matches the specified pattern"
                : "No per-class garbage statistics was recorded in this snapshot")
      .withDisplayModeName("Allocated objects by class")
      .withAutoHeight(false)
      .withBinding(session.getRegistry(), "garbage-class-list")
      .build();

    // A single grid cell at 0,0 with weights 1,1 and Fill.BOTH lets the scroll pane take all of
    // the panel's space.
    add(new TableScrollPane(table),
        new GridConstraints(0, 0, 1, 1, 1d, 1d, Position.CENTER, Fill.BOTH));

    PopupSupport.setPopupActions(table, SelectionMenus.createSelectionMenu(session, ExpandNodeAction.Mode.NO_EXPAND_FOR_A_LIST));

    // The method reference is evaluated at lookup time, so the property gives the row selected
    // then, not at construction.
    ComponentContextFactory.put(this, PropertyKeys.descriptor, this::getSelectedObject);
  }

  @Override public @NotNull JComponent createView() {
    return this;
  }

  @Override public @NotNull DataView<ClassRef> getBinding() {
    return table;
  }

  /**
   * Rows are ClassRef keys under the root ClassRef.EMPTY, and the columns read counts and sizes,
   * which getRootElements fills.
   */
  private final class ClassTableModel extends ObservedTree {

    /**
     * Both maps are keyed by ClassRef and filled in getRootElements. Rows are the keys of counts.
     */
    private final KeyedMultiMap<ClassRef> counts = new KeyedMultiMap<>();
    private final KeyedMultiMap<ClassRef> sizes = new KeyedMultiMap<>();

    // average size scaled by 10, shown with one decimal place
    private long getAverageSize(final @NotNull ClassRef classRef) {
      // The size is multiplied by 10 before dividing, so one decimal survives the integer
      // division: 250 bytes over 4 objects gives 2500 / 4 = 625, which DIVIDE_BY_10_0 shows as
      // 62.5.
      return RatioMetric.safeDivide(sizes.get(classRef) * 10L, counts.get(classRef));
    }

    public ClassTableModel() {
      super(ClassRef.EMPTY);
      // The Class column sorts with ResultComparator and draws names with NameColumn. The primary
      // column that follows sorts and shows the raw counts entry.
      register(new Column<>("Class", new ResultComparator(), new NameColumn(session.getThreadPool()
                                                                               , true, options.getMemPart())));
      // The title and tooltip switch between samples and recorded objects depending on
      // isJfr().
      registerPrimary(new Column<>(options.isJfr() ? "Samples" : "Recorded Objects",
                              Comparator.comparingLong(counts::get),
                              new FormattedValue<ClassRef>() {
                                @Override
                                protected void updateValue(@NotNull final ClassRef object) {
                                  setValue(counts.get(object));
                                }
                              }, options.isJfr()
                                 ? "Number of object allocation samples selected in the upper table"
                                 : "Number of recorded object allocations in the selection in the upper table"));
      // The column sorts and shows the raw sizes entry, so a row's order matches its displayed
      // value.
      register(new Column<>("Size", Comparator.comparingLong(sizes::get),
                            new FormattedValue<ClassRef>() {
                              @Override
                              protected void updateValue(@NotNull final ClassRef object) {
                                setValue(sizes.get(object));
                              }
                            }, "Recorded allocation size in the selection in the upper table"));
      // The column sorts on the same scaled value it displays, so the order follows the average
      // shown, not the total size.
      register(new Column<>("Avg. Size", Comparator.comparingLong(this::getAverageSize),
                            new FormattedValue<ClassRef>(ValueFormat.DIVIDE_BY_10_0) {
                              @Override
                              protected void updateValue(@NotNull final ClassRef object) {
                                setValue(getAverageSize(object));
                              }
                            }, options.isJfr()
                               ? "Average per-sample allocation size in the selection in the upper table"
                               : "Average recorded allocation size in the selection in the upper table"));
    }

    @Override
    protected @NotNull ClassRef[] getRootElements() {
      // The maps are refilled on every call, so the rows follow the current options and
      // selections. Only keys of counts become rows.
      HeapStats.fillAllocatedByClass(options, selection, classSelection, counts, sizes);
      // The list is presized to counts.size(), the number of rows that follow.
      final ArrayList<ClassRef> classes = new ArrayList<>(counts.size());
      // The lambda returns true for every key, and each key it visits is added as a row.
      counts.forEachKey((classRef, value) -> {
        classes.add(classRef);
        return true;
      });
      // Passing the zero-length EMPTY array makes toArray return a ClassRef[] of the right size;
      // with no rows it returns EMPTY itself.
      return classes.toArray(ClassRef.EMPTY);
    }
  }

  /**
   * Gives null when no row is selected.
   */
  private @Nullable ClassRef getSelectedObject() {
    return table.getSelectedItem();
  }
}
