package com.alvero.ui;

import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.allocation.GcRootType;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.filter.Filter;
import com.alvero.filter.TypeFilter;
import com.alvero.filter.XmlQuery;
import com.alvero.registry.PreferenceStore;
import com.alvero.support.SnapshotException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

/**
 * Chooses one set of objects: the valid predefined sets, then one set per GC root type and all GC
 * roots. OK needs a selected set; a double click confirms it.
 */
public final class SetChooserPanel extends PopupContent {
  @NotNull
  private final ArrayList<Filter> sets = new ArrayList<>();
  @NotNull
  private final ActionGroup<Filter> table;
  @Nullable
  private Filter selectedSet;

  public SetChooserPanel(@Nullable Filter initialSet, @NotNull PreferenceStore prefs, @NotNull PredefinedSets predefinedSets) {
    // Predefined sets that are not valid are left out of the list.
    for (XmlQuery query : predefinedSets.getSets()) {
      if (query.getValid()) sets.add(query);
    }
    // One set per GC root type comes next, and the all-roots set comes last. That same instance is
    // the fallback selection.
    for (GcRootType type : GcRootType.ALL_TYPES) {
      sets.add(new TypeFilter(type));
    }
    TypeFilter allRoots = new TypeFilter(GcRootType.ALL_GC_ROOTS);
    sets.add(allRoots);

    table = new TreeTableBuilder<Filter>()
        .from(new SetListModel())
        .setName("No sets")
        .setSelectionFilter(table -> {
          accept2();
          return true;
        })
        .setBundle(prefs, "set-chooser")
        .build();
    table.setRootHandlesVisible(false);
    TableScrollPane scrollPane = new TableScrollPane(table);
    scrollPane.setPreferredSize(new Dimension(400, 300));
    add(scrollPane, BorderLayout.CENTER);
    // The initial set is selected when listed (a predefined set by name), else all GC roots.
    table.selectValue(findListed(initialSet, allRoots));
    setFocusComponent(table);
  }

  @NotNull
  private Filter findListed(@Nullable Filter initialSet, @NotNull Filter fallback) {
    if (initialSet != null) {
      for (Filter set : sets) {
        // Matches by identity or by equal name, so a predefined set built elsewhere still selects
        // its listed entry. When names repeat, the first match wins.
        if (set == initialSet || set.getName().equals(initialSet.getName())) return set;
      }
    }
    return fallback;
  }

  @Nullable
  public Filter getSelectedSet() {
    return selectedSet;
  }

  @Override
  public void onOk() {
    Filter selected = table.getSelectedValue();
    // Without a selected row, OK fails with this message and selectedSet keeps its previous value.
    if (selected == null) throw new SnapshotException("Please select a set");
    // Set before super.onOk, so getSelectedSet already answers while that call runs.
    selectedSet = selected;
    super.onOk();
  }

  /** GC root sets read "GC roots: <type>", so they sort together. */
  @NotNull
  private static String describe(@NotNull Filter set) {
    return set instanceof TypeFilter ? "GC roots: " + set.getName() : set.getName();
  }

  private final class SetListModel extends ElementTreeModel2<Filter> {
    SetListModel() {
      // Starts empty; the rows come from newElementArray.
      super(new Filter[0]);
      register(TreeColumn.<Filter>ascending("Sets")
          .setComparator((a, b) -> describe(a).compareToIgnoreCase(describe(b)))
          .setLayout(new ElementBuilder<Filter>() {
            @Override
            protected void configure(@NotNull ActionContext<? extends Filter> data) {
              addText(describe(data.value), TextStyle.DEFAULT);
            }
          }));
    }

    @Override
    @NotNull
    protected Object[] newElementArray() {
      // Returns a new array on each call, so the model never holds the panel's list itself.
      return sets.toArray(new Filter[0]);
    }
  }
}
