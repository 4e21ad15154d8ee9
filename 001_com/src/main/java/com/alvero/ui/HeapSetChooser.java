/*
 * Dialog for picking one object set from the project's valid set-type XML queries, plus one
 * GC-roots query per root type and one for all GC roots. The entries are shown in a single-column,
 * headerless table that is sorted by display text and keeps its state under a settings key.
 * Double-click or OK stores the chosen entry, and getSelectedSet returns it afterwards.
 */
package com.alvero.ui;

import com.alvero.alloc.GcRootType;
import com.alvero.graph.heap.query.GcRootsQuery;
import com.alvero.query.xml.Query;
import com.alvero.query.xml.XmlQuery;
import com.alvero.registry.PreferenceStore;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.util2.FileAccessException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HeapSetChooser extends SimpleDialog {

  private final @NotNull DataView<Query> chooser;

  /**
   * Assigned only by a successful doOkAction, so it stays null if the dialog is cancelled.
   */
  private @Nullable Query selectedSet;

  public HeapSetChooser(
      @Nullable Query initialSet,
      @NotNull PreferenceStore settings,
      @NotNull ProjectOperations projectOperations) {
    List<Query> sets = new ArrayList<>();
    for (XmlQuery xmlQuery : projectOperations.getQueries()) {
      // Queries that are not sets, or not valid, are left out of the list.
      if (xmlQuery.isSet() && xmlQuery.isValid()) {
        sets.add(xmlQuery);
      }
    }
    // Kept in a variable so that this same instance can be preselected below when initialSet is
    // null.
    GcRootsQuery allGcRootsSet = new GcRootsQuery(GcRootType.ALL_GC_ROOTS);
    for (GcRootType rootType : GcRootType.ROOT_TYPES) {
      sets.add(new GcRootsQuery(rootType));
    }
    // List order here does not matter for display, because applyDefaultSort below reorders the
    // rows.
    sets.add(allGcRootsSet);

    chooser =
        new ViewBuilder<Query>()
            .setModel(new SetListModel(sets.toArray(new Query[0])))
            .onDoubleClick(
                tableComponent -> {
                  doOkAction();
                  return true;
                })
            .setMultipleSelection(false)
            .persistState(settings, "xml-set-chooser")
            .build();
    TableScrollPane chooserPanel = new TableScrollPane(chooser);
    chooserPanel.setPreferredSize(new Dimension(400, 300));
    // With one column and a flat list, the header and the tree handles add nothing, so both are
    // hidden.
    chooser.getHeader().setVisible(false);
    chooser.setRootHandlesVisible(false);
    // Sorts with the column comparator, case-insensitively by describeSet text, so all GC-roots
    // entries sort together under their shared prefix.
    chooser.applyDefaultSort();
    chooser.select(initialSet != null ? initialSet : allGcRootsSet);

    setInitialFocus(chooser);
    add(chooserPanel, BorderLayout.CENTER);
    setButtons(ActionKind.Buttons.OK_CANCEL);
  }

  public @Nullable Query getSelectedSet() {
    return selectedSet;
  }

  @Override
  public void doOkAction() {
    Query selected = chooser.getSelected();
    // With nothing selected this throws instead of closing, and selectedSet keeps its previous
    // value.
    if (selected == null) throw new FileAccessException("Please select a set");
    selectedSet = selected;
    super.doOkAction();
  }

  /**
   * Display and sort text: a GC-roots query named X shows as "GC roots: X", and any other query
   * shows its name unchanged.
   */
  private static @NotNull String describeSet(@NotNull Query querySet) {
    return querySet instanceof GcRootsQuery
        ? "GC roots: " + querySet.getName()
        : querySet.getName();
  }

  private static final class SetListModel extends ObservedTree {

    private final @NotNull Query[] sets;

    public SetListModel(@NotNull Query[] sets) {
      // The superclass gets an empty array; the rows come from getItems, which returns the sets
      // field instead.
      super(new Query[0]);
      this.sets = sets;
      register(
          new Column<>(
              "Sets",
              (a, b) ->
                  describeSet(a).compareToIgnoreCase(describeSet(b)),
              new ColumnHtmlRenderer<Query>() {
                @Override
                protected void renderCell(@NotNull CellState<? extends Query> state) {
                  appendText(describeSet(state.value));
                }
              }));
    }

    protected @NotNull Query[] getSets() {
      return this.sets;
    }

    @Override
    protected @NotNull Object[] getItems() {
      return getSets();
    }
  }
}
