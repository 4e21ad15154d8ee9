/*
 * Collects settings for a tree table and builds an ActionGroup from them. Setters store values and
 * return the builder so calls can be chained. build creates the ActionGroup from the source,
 * columns, name and style, then applies filters, expansion and selectability, and finally expands
 * all rows or binds preferences if those were requested. A source must come from setSource,
 * setElements, from or withModel before build. Columns added earlier are dropped when setColumns,
 * from or withModel later swaps in another ColumnSet.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.ae.treetable.Palette;
import com.alvero.support.Strings;
import com.alvero.registry.PreferenceStore;

import java.util.Collection;
import java.util.function.Function;

public final class TreeTableBuilder<ElementType> {
  @NotNull
  private ColumnSet<ElementType> columns = new ColumnSet();
  @NotNull
  private Palette style = Palette.DEFAULT;
  private boolean expanded;
  private boolean selectable = true;
  private boolean expandAll;
  @Nullable
  private PreferenceStore bundle;
  @Nullable
  private String bundleKey;
  @Nullable
  private AbstractListModel<ElementType> source;
  @Nullable
  private String name;
  @Nullable
  private Function<ActionGroup<ElementType>, Boolean> selectionFilter;
  @Nullable
  private Function<ActionGroup<ElementType>, Boolean> visibilityFilter;

  @NotNull
  public static <T> TreeTableBuilder<T> create() {
    return new TreeTableBuilder();
  }

  @NotNull
  public ActionGroup<ElementType> build() {
    // The source is required; the current ColumnSet instance, name and style go straight to the
    // ActionGroup constructor.
    ActionGroup tableDmp = new ActionGroup(Preconditions2.requireNonNull(this.source), this.columns, this.name, this.style);
    tableDmp.setVisibilityFilter(this.visibilityFilter);
    tableDmp.setSelectionFilter(this.selectionFilter);
    tableDmp.setExpanded(this.expanded);
    tableDmp.setSelectable(this.selectable);
    // Runs after expansion and selectability are applied, so expandAll acts on a fully configured
    // table.
    if (this.expandAll) {
      tableDmp.expandAll();
    }

    // Preferences are bound last, and only when a store is set and Strings.isEmpty reports the key
    // as non-empty.
    if (this.bundle != null && !Strings.isEmpty(this.bundleKey)) {
      tableDmp.bindPreferences(this.bundle, this.bundleKey);
    }

    return tableDmp;
  }

  @NotNull
  public TreeTableBuilder<ElementType> setName(@NotNull String name) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.name = name;
    return this;
  }

  /** The text shown while the table has no rows (the table's name is its empty text). */
  @NotNull
  public TreeTableBuilder<ElementType> withEmptyText(@NotNull String text) {
    return setName(text);
  }

  @NotNull
  public TreeTableBuilder<ElementType> setStyle(@NotNull Palette style) {
    if (style == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.style = style;
    return this;
  }

  @NotNull
  public TreeTableBuilder<ElementType> withColor(@NotNull Palette style) {
    return setStyle(style);
  }

  @NotNull
  public TreeTableBuilder<ElementType> setStyleName(@NotNull String styleName) {
    if (styleName == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // A new Palette is created from the name on every call.
    return this.setStyle(new Palette(styleName));
  }

  @NotNull
  public TreeTableBuilder<ElementType> from(@NotNull ElementTreeModel2<ElementType> source) {
    if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // The model's own columns replace any added earlier, so columns added before this call are
    // lost.
    return this.setSource(source).setColumns(source.getColumns());
  }

  /** A tree model with its own columns, as from(ElementTreeModel2) takes it. */
  @NotNull
  public TreeTableBuilder<ElementType> withModel(@NotNull com.alvero.ui.tree.AbstractTreeModel<ElementType> model) {
    // Works like from: the model becomes the source and its columns replace the current set.
    return this.setSource(model).setColumns(model.getColumns());
  }

  @NotNull
  public TreeTableBuilder<ElementType> setElements(@NotNull ElementType[] elements) {
    if (elements == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // The array is wrapped in a RootNodeModel, replacing any source set earlier.
    this.source = new com.alvero.ui.tree.RootNodeModel<>(elements);
    return this;
  }

  @NotNull
  public TreeTableBuilder<ElementType> setSource(@NotNull AbstractListModel<ElementType> source) {
    if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.source = source;
    return this;
  }

  @NotNull
  public TreeTableBuilder<ElementType> setColumns(@NotNull ColumnSet<ElementType> columns) {
    if (columns == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.columns = columns;
    return this;
  }

  @NotNull
  public TreeTableBuilder<ElementType> addColumn(@NotNull TreeColumn<ElementType> column) {
    if (column == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // ColumnSet.add assigns the next sort position and rejects the same instance added twice.
    this.columns.add(column);
    return this;
  }

  @NotNull
  public TreeTableBuilder<ElementType> addColumns(@NotNull Collection<? extends TreeColumn<ElementType>> columns) {
    if (columns == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Columns are added in iteration order, each getting the next sort position; a duplicate fails
    // partway and leaves the earlier ones added.
    columns.forEach(this.columns::add);
    return this;
  }

  @NotNull
  public TreeTableBuilder<ElementType> setVisibilityFilter(@Nullable Function<ActionGroup<ElementType>, Boolean> filter) {
    this.visibilityFilter = filter;
    return this;
  }

  @NotNull
  public TreeTableBuilder<ElementType> setSelectionFilter(@Nullable Function<ActionGroup<ElementType>, Boolean> filter) {
    this.selectionFilter = filter;
    return this;
  }

  @NotNull
  public TreeTableBuilder<ElementType> setFilters(@Nullable Function<ActionGroup<ElementType>, Boolean> filter) {
    // The same function is used for both filters.
    return this.setVisibilityFilter(filter).setSelectionFilter(filter);
  }

  @NotNull
  public TreeTableBuilder<ElementType> expand() {
    this.expanded = true;
    return this;
  }

  @NotNull
  public TreeTableBuilder<ElementType> setSelectable(boolean value) {
    this.selectable = value;
    return this;
  }

  @NotNull
  public TreeTableBuilder<ElementType> enableExpandAll() {
    return this.setExpandAll(true);
  }

  @NotNull
  public TreeTableBuilder<ElementType> setExpandAll(boolean value) {
    this.expandAll = value;
    return this;
  }

  @NotNull
  public TreeTableBuilder<ElementType> setBundle(@NotNull PreferenceStore bundle, @NotNull String key) {
    if (bundle == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (key == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    this.bundle = bundle;
    this.bundleKey = key;
    return this;
  }
}
