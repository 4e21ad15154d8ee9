/*
 * Keeps a component placed over a table column inside the table's OverlayPane, adding, moving or
 * removing it as conditions change. The listeners built in the constructor cover visibility,
 * column add, remove, move and margin changes, and the component's own children and visibility,
 * and they all funnel into update. update removes the component when the table is not showing, the
 * component is hidden or shouldShow returns false. Otherwise the subclass supplies pane-relative
 * bounds through layoutBounds.
 */
package com.alvero.ak.table;

import com.alvero.ui.SwingUtils;
import com.alvero.ui.VisibilityListener;
import com.alvero.ui.frame.OverlayPane;
import com.alvero.util2.Checks;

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
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.NotNull;

/**
 * A component which will be overlaid onto the table it is attached to, however the overlaying is aware of any scrolling within the table.
 * <p/>
 * As such the overlaid component will *only* be visible when the <code>table</code> itself is visible, and will automatically disappear when
 * scrolled out of view.
 */
public abstract class TableColumnOverlay<T extends JComponent> {
   /**
    * Header whose getTable result decides visibility and whose column model drives repositioning.
    */
   @NotNull protected final Header<?> table;
   @NotNull protected final T component;
   /**
    * Compared against column model indices when deciding whether a column move concerns this
    * overlay.
    */
   private int columnIndex;

   protected TableColumnOverlay(@NotNull final Header<?> table, @NotNull T component, int columnIndex) {
      this.table = table;
      this.component = component;
      this.columnIndex = columnIndex;

      final TableChangeListener listener = new TableChangeListener();

      // ColumnChangeListeners attaches its listeners to the header, the column model and the
      // component while it is being constructed.
      final ColumnChangeListeners listeners = new ColumnChangeListeners();
   }

   public final int getColumnIndex() {
      return columnIndex;
   }

   public final void setColumnIndex(int columnIndex) {
      // An unchanged index returns early and skips the relayout.
      if (this.columnIndex == columnIndex) {
         return;
      }

      this.columnIndex = columnIndex;

      update();
   }


   protected abstract boolean shouldShow();

   @NotNull protected abstract Rectangle layoutBounds(@NotNull OverlayPane pane);

   public void update() {
      // Is the table even visible?
      if (!table.getTable().isShowing()) {
         hide();
         return;
      }

      // Is the thing being overlaid even visible?  Is it in the correct location?
      boolean show = component.isVisible() && shouldShow();
      if (!show) {
         hide();
         return;
      }

      // Okay - update the root pane
      final OverlayPane pane = OverlayPane.of(table);

      // Right - figure out where we want to put this thing.
      Rectangle bounds = layoutBounds(pane);

      // The bounds are set before the first add, so the component already has its position when it
      // joins the pane.
      component.setBounds(bounds);

      if (component.getParent() == null) {
         // updateUI runs over the whole subtree before each add, so UI delegates match the current
         // look and feel.
         SwingUtils.forEachJComponent(component, JComponent::updateUI);

         pane.addModal(component);
      }

      pane.repaint(bounds);
   }

   private void hide() {
      // This assumes that any parent is an OverlayPane; a different parent would fail this cast.
      OverlayPane pane = (OverlayPane)component.getParent();

      if (pane != null) {
         pane.remove(component);

         // Repainting the old bounds clears the area the component covered.
         pane.repaint(component.getBounds());
      }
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

   private final class ColumnChangeListeners {
      public ColumnChangeListeners() {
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

         final TableColumnModel columnModel = table.getColumnModel();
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
               // If this event isn't *our* column, we can ignore it.
               int index = e.getFromIndex();
               // Ignores moves where neither the source nor the destination column has this
               // overlay's index. For index 2, moving between view columns holding model indices 0
               // and 1 returns early.
               TableColumn column = columnModel.getColumn(index);

               if (column.getModelIndex() != columnIndex
                   && columnModel.getColumn(e.getToIndex()).getModelIndex() != columnIndex) {
                  return;
               }

               update();
            }

            @Override
            public void columnMarginChanged(ChangeEvent e) {
               update();
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {}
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

   @NotNull protected Rectangle computeColumnBounds(@NotNull OverlayPane pane, int columnIndex) {
      if (columnIndex < 0) {
         // A negative index is reported through Checks.assertionFailed.
         Checks.assertionFailed();
      }

      // The column rectangle is converted from the header's coordinate space into the pane's.
      Rectangle bounds = table.getColumnRect(columnIndex);

      return pane.convertBounds(table, bounds);
   }
}
