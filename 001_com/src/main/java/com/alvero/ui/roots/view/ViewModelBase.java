package com.alvero.ui.roots.view;

import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.annotations.NotNull;
import com.alvero.ae.inspect.AbstractNode;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.treetable.Palette;
import com.alvero.injection.ServiceComponent;
import com.alvero.roots.view.NodeComparator;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.ui.roots.Filter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A tree table of heap rows. The top-level rows are the ones in items that pass every filter; a
 * row's children are those of its node. Subclasses add the columns in populateColumns, fill items
 * and call model.refresh() to show them.
 */
public abstract class ViewModelBase implements TreeDataSource<HeapItem> {
  /** Flag: the tree offers expand-all. */
  public static final int EXPAND_ALL = 1;
  /** The flags the result views are built with. */
  protected static final int flags = EXPAND_ALL;

  @NotNull
  private final ServiceComponent project;
  @NotNull
  protected final Heap heap;
  /** The heap, under the name some column hooks read it by. */
  @NotNull
  protected final Heap nameProvider;
  /** The top-level rows; model.refresh() shows their current contents. */
  @NotNull
  protected final List<HeapItem> items = new ArrayList<>();
  @NotNull
  protected final ActionGroup<HeapItem> treeTable;
  /** The same tree as treeTable, under the name the result views refresh it by. */
  @NotNull
  protected final ActionGroup<HeapItem> model;
  @NotNull
  private final JComponent component;

  protected ViewModelBase(@NotNull ServiceComponent project, @NotNull Heap heap, @NotNull Filter[] filters,
                          @NotNull Palette palette, @NotNull String emptyText, int flags) {
    this.project = project;
    this.heap = heap;
    // The same object as heap, so both names always see the same data.
    this.nameProvider = heap;
    // populateColumns runs here, inside the base constructor, before any subclass field
    // initializer, so it must not rely on subclass fields.
    RowModel rows = new RowModel(filters);
    populateColumns(rows.getColumns());
    TreeTableBuilder<HeapItem> builder = TreeTableBuilder.<HeapItem>create().from(rows).setName(emptyText).setStyle(palette);
    // Only the EXPAND_ALL bit is read; other bits are ignored.
    if ((flags & EXPAND_ALL) != 0) {
      builder.enableExpandAll();
    }
    treeTable = builder.build();
    // model and treeTable are one object, so refreshing either updates the same view.
    model = treeTable;
    component = new TableScrollPane(treeTable);
  }

  /** Adds the view's columns. */
  protected abstract void populateColumns(@NotNull ColumnSet<HeapItem> columns);

  /** The name column of heap rows: sorted by node, painted with its icon and text. */
  @NotNull
  protected final TreeColumn<HeapItem> createNameColumn() {
    return new TreeColumn<HeapItem>("Name", new NodeComparator(heap), new ValueTextRenderer(project.getIcons(), heap));
  }

  /** createNameColumn under the name the class-grouped inspections use. */
  @NotNull
  protected final TreeColumn<HeapItem> createClassNameColumn() { return createNameColumn(); }

  @Override
  @NotNull
  public final ActionGroup<HeapItem> getTreeModel() {
    return treeTable;
  }

  @Override
  @NotNull
  public final JComponent getComponent() {
    return component;
  }

  private final class RowModel extends ElementTreeModel2<HeapItem> {
    RowModel(@NotNull Filter[] filters) {
      // With no filters the model gets null instead of a test. Otherwise a row must pass every
      // filter, and the first rejection ends the loop.
      super(HeapItem.EMPTY, filters.length == 0 ? null : item -> {
        for (Filter filter : filters) {
          if (!filter.accept(item)) return false;
        }
        return true;
      });
    }

    @Override
    @NotNull
    protected Object[] newElementArray() {
      // toArray copies, so changes to items appear only once the model asks for the array again.
      return items.toArray(HeapItem.EMPTY);
    }

    @Override
    @NotNull
    protected Object[] getChildren(@NotNull Object element) {
      // Elements that are not an AbstractNode have no children.
      if (!(element instanceof AbstractNode node)) return HeapItem.EMPTY;
      HeapItem[] children = new HeapItem[node.getChildCount()];
      for (int i = 0; i < children.length; i++) {
        children[i] = node.getChild(i);
      }
      return children;
    }
  }
}
