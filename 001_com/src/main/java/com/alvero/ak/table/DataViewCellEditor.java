package com.alvero.ak.table;

import com.alvero.util2.Checks;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.NotNull;

/**
 * Cell editor of a DataView column whose component is always one viewport; subclasses pick the
 * width of the panel inside it.
 */
abstract class DataViewCellEditor<T> extends AbstractCellEditor implements TableCellEditor {
  @NotNull
  protected final DataView<T> table;
  @NotNull
  protected final CellComponentFactory<T> factory;
  @NotNull
  protected final JViewport viewport = new JViewport();

  DataViewCellEditor(@NotNull DataView<T> table, @NotNull CellComponentFactory<T> factory) {
    this.table = table;
    this.factory = factory;
  }

  /**
   * Called from EditorPanel.getPreferredSize on every layout, so the width may change between
   * calls.
   */
  protected abstract int getPreferredWidth(EditorPanel editor);

  /**
   * Scrolls the editor horizontally; y is kept.
   */
  final void setScrollX(int x) {
    Point p = viewport.getViewPosition();
    // An unchanged x leaves the viewport untouched.
    if (p.x == x) {
      return;
    }
    p.x = x;
    viewport.setViewPosition(p);
  }

  @Override
  public Object getCellEditorValue() {
    // The edited value is the factory's key, not the element.
    return factory.getKey();
  }

  @Override
  public final Component getTableCellEditorComponent(JTable jTable, Object value, boolean isSelected, int row, int column) {
    // The editor view is created anew on every call, from the unwrapped element of the row.
    if (value == null) {
      // A null value or one the tree model cannot unwrap is a programming error.
      Checks.fail();
    }
    T element = table.getTreeModel().unwrapElement(value);
    if (element == null) {
      Checks.fail();
    }
    viewport.setView(new EditorPanel(factory.createComponent(element)));
    // The row's own colour, so the editor matches its row.
    viewport.setBackground(table.getRowColor(row, isSelected));
    // The same viewport serves every edit; only its view and background change.
    return viewport;
  }

  /**
   * Holds the editor component; its preferred width is chosen by the enclosing editor.
   */
  protected final class EditorPanel extends JPanel {
    public EditorPanel(@NotNull JComponent c) {
      // No layout manager; doLayout sizes the single child.
      super(null);
      add(c);
      // Not opaque, so the row colour set on the viewport shows through.
      setOpaque(false);
    }

    @Override
    public Dimension getPreferredSize() {
      // Only the width matters.
      return new Dimension(getPreferredWidth(this), 0);
    }

    @Override
    public void doLayout() {
      // The child always gets the panel's full size, whatever its own preferred size.
      getComponent(0).setBounds(0, 0, getWidth(), getHeight());
    }
  }
}
