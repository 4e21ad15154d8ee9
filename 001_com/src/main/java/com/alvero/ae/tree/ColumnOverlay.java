/*
 * Keeps a component floating over one table header column, on a layer of the ContainerHost above
 * the table. The table being shown or hidden, the header's visibility, a column being added,
 * removed, resized or moved, children being added to or removed from the component, and the
 * component being shown or hidden all call update. update either detaches the component or
 * recomputes its bounds and attaches it. Subclasses decide whether it shows through shouldShow and
 * where it goes through computeBounds.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ae.popup.ContainerHost;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.VisibilityListener;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumnModel;

public abstract class ColumnOverlay<T extends JComponent> {
  @NotNull protected final SortableTableHeader<?> table;
  @NotNull protected final T component;
  /**
   * Compared with TableColumn model indices in columnMoved, so it holds a model index, not a view
   * position.
   */
  private int columnIndex;

  protected ColumnOverlay(@NotNull SortableTableHeader<?> table, @NotNull T component, int columnIndex) {
    this.table = table;
    this.component = component;
    this.columnIndex = columnIndex;

    // Constructed only for the listeners they register; the objects themselves are not stored.
    new TableChangeListener();
    new ColumnListeners();
  }

  public final int getColumnIndex() {
    return columnIndex;
  }

  public final void setColumnIndex(int columnIndex) {
    // The same index does nothing, which avoids a needless re-layout and repaint.
    if (this.columnIndex == columnIndex) return;
    this.columnIndex = columnIndex;
    update();
  }

  protected abstract boolean shouldShow();

  @NotNull
  protected abstract Rectangle computeBounds(@NotNull ContainerHost parent);

  public void update() {
    // When the table is off screen the overlay is removed from its host rather than left at stale
    // coordinates.
    if (!table.getTable().isShowing()) {
      detach();
      return;
    }

    // Hiding the component itself also detaches it, since componentHidden calls back into update.
    boolean show = component.isVisible() && shouldShow();
    if (!show) {
      detach();
      return;
    }

    ContainerHost parent = ContainerHost.findFor(table);
    Rectangle bounds = computeBounds(parent);
    component.setBounds(bounds);
    // On first attach only, updateUI is run over the whole subtree and the component is added at
    // the next layer; later calls just move it and repaint.
    if (component.getParent() == null) {
      SwingUtils2.forEachComponent(component, JComponent::updateUI);
      parent.addAtNextLayer(component);
    }
    parent.repaint(bounds);
  }

  private void detach() {
    // The cast relies on the parent, when set, being the host that update added the component to.
    ContainerHost parent = (ContainerHost) component.getParent();
    if (parent != null) {
      parent.remove(component);
      // Repaints the vacated area using the bounds the component had before removal.
      parent.repaint(component.getBounds());
    }
  }

  @NotNull
  protected Rectangle getColumnBounds(@NotNull ContainerHost parent, int viewIndex) {
    // A negative view index is rejected, so callers must convert a model index and handle the
    // hidden-column result of -1 first.
    Rectangle r = table.getColumnHeaderRect(Preconditions2.requireNonNegative(viewIndex));
    return parent.convertRect(table, r);
  }

  private final class TableChangeListener extends VisibilityListener {
    public TableChangeListener() {
      super(table.getTable());
    }

    @Override
    protected void onHidden() {
      update();
    }

    @Override
    protected void onVisible() {
      update();
    }
  }

  private final class ColumnListeners {
    public ColumnListeners() {
      new VisibilityListener(table) {
        @Override
        protected void onShown() {
          update();
        }

        @Override
        protected void onHidden() {
          update();
        }

        @Override
        protected void onVisible() {
          update();
        }
      };

      TableColumnModel columnModel = table.getColumnModel();

      columnModel.addColumnModelListener(new TableColumnModelListener() {
        @Override
        public void columnAdded(TableColumnModelEvent e) {
          update();
        }

        @Override
        public void columnRemoved(TableColumnModelEvent e) {
          update();
        }

        @Override
        public void columnMoved(@NotNull TableColumnModelEvent e) {
          int from = e.getFromIndex();
          int to = e.getToIndex();
          // A move is ignored unless the column now at the from or the to position has this
          // overlay's model index; with columnIndex 5, moving the columns holding model indices 2
          // and 3 does nothing.
          if (columnModel.getColumn(from).getModelIndex() != columnIndex
              && columnModel.getColumn(to).getModelIndex() != columnIndex) return;

          update();
        }

        @Override
        public void columnMarginChanged(ChangeEvent e) {
          update();
        }

        @Override
        public void columnSelectionChanged(ListSelectionEvent e) {
          // Ignore
        }
      });

      component.addContainerListener(new ContainerListener() {
        @Override
        public void componentAdded(@NotNull ContainerEvent e) {
          update();
        }

        @Override
        public void componentRemoved(@NotNull ContainerEvent e) {
          update();
        }
      });
      component.addComponentListener(new ComponentAdapter() {
        @Override
        public void componentHidden(ComponentEvent e) {
          update();
        }

        @Override
        public void componentShown(ComponentEvent e) {
          update();
        }
      });
    }
  }
}
