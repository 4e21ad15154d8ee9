/*
 * Table UI that repaints the table on every focus gain and loss and handles mouse input itself. A
 * press selects the cell under the pointer and, when that starts an edit, forwards the event to
 * the deepest editor child under it; drags and the release go to that same child. The release
 * clears the target and ends the adjusting state of both selection models.
 */
package com.alvero.laf.metal;

import com.alvero.ui.ComponentUtils;
import com.alvero.ui.SwingUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;

import org.jetbrains.annotations.NotNull;

public final class TableUi extends BasicTableUI {
  /**
   * One instance, so uninstallListeners removes exactly the listener installListeners added.
   */
  private final @NotNull FocusRepainter focusRepainter = new FocusRepainter();

  public static ComponentUI createUI(JComponent c) {
    return new TableUi();
  }

  @Override
  protected void installListeners() {
    super.installListeners();
    table.addFocusListener(focusRepainter);
  }

  @Override
  protected void uninstallListeners() {
    super.uninstallListeners();
    table.removeFocusListener(focusRepainter);
  }

  private final class FocusRepainter extends FocusAdapter {
    @Override
    public void focusGained(FocusEvent event) {
      table.repaint();
    }

    @Override
    public void focusLost(FocusEvent event) {
      table.repaint();
    }
  }

  @Override
  protected MouseInputListener createMouseInputListener() {
    return new CellMouseHandler();
  }

  public final class CellMouseHandler implements MouseInputListener {
    // track target cell editor component, may be behind many other components
    private Component targetEditor;
    /**
     * False when the press arrived already consumed; mouseReleased then does the selecting instead
     * of finishing a press.
     */
    private boolean pressed;

    public CellMouseHandler() {
    }

    public final void mouseClicked(MouseEvent e) {
    }

    private void updateTargetEditor(MouseEvent event) {
      Component editor = table.getEditorComponent();
      Point point = event.getPoint();
      // Converts table coordinates into the editor's, so the deepest-component lookup finds the
      // child under the pointer.
      Point pointInEditor = SwingUtilities.convertPoint(table, point, editor);
      targetEditor = SwingUtilities.getDeepestComponentAt(editor, pointInEditor.x, pointInEditor.y);
    }

    private void forwardToTargetEditor(MouseEvent event) {
      // Events pass only while an edit is in progress and a target was found.
      if (targetEditor == null || !table.isEditing()) return;

      MouseEvent convertedEvent = SwingUtilities.convertMouseEvent(table, event, targetEditor);
      targetEditor.dispatchEvent(convertedEvent);
    }

    private void setValueIsAdjusting(boolean value) {
      table.getSelectionModel().setValueIsAdjusting(value);
      // Flags row and column selection together so listeners can treat the changes of one gesture
      // as a single adjustment.
      table.getColumnModel().getSelectionModel().setValueIsAdjusting(value);
    }

    private boolean shouldIgnore(MouseEvent e) {
      return e.isConsumed() || !table.isEnabled();
    }

    public final void mousePressed(MouseEvent event) {
      if (event.isConsumed()) {
        pressed = false;
        return;
      } else {
        pressed = true;
      }

      selectCellAt(event);
    }

    final void selectCellAt(MouseEvent event) {
      if (shouldIgnore(event)) return;

      Point point = event.getPoint();
      int row = table.rowAtPoint(point);
      int col = table.columnAtPoint(point);
      // -1 means the point lies outside every row or column, for example below the last row.
      if (col == -1 || row == -1) return;

      // When an editor was installed, the same press is forwarded so the editor child receives the
      // event that opened it.
      boolean startEdit = table.editCellAt(row, col, event);
      if (startEdit) {
        updateTargetEditor(event);
        forwardToTargetEditor(event);
      } else if (table.isRequestFocusEnabled()) {
        SwingUtils.requestFocusSafely(table);
      }

      CellEditor editor = table.getCellEditor();
      if (editor == null || editor.shouldSelectCell(event)) {
        // Adjusting is true only for a press; a release that reaches here after a consumed press
        // commits the selection as final.
        setValueIsAdjusting(event.getID() == MouseEvent.MOUSE_PRESSED);
        // The shortcut key toggles the cell, shift extends the selection from the anchor.
        table.changeSelection(row, col, ComponentUtils.isShortcutDown(event), event.isShiftDown());
      }
    }

    public final void mouseReleased(MouseEvent event) {
      // No recorded press, so this release is treated as the selecting event.
      if (!pressed) {
        selectCellAt(event);
        return;
      }
      if (shouldIgnore(event)) return;

      forwardToTargetEditor(event);
      // Cleared so later events are not forwarded to a stale editor child.
      targetEditor = null;
      setValueIsAdjusting(false);
    }

    public final void mouseEntered(MouseEvent e) {
    }

    public final void mouseExited(MouseEvent e) {
    }

    public final void mouseMoved(MouseEvent e) {
    }

    public final void mouseDragged(MouseEvent e) {
      if (shouldIgnore(e)) return;

      forwardToTargetEditor(e);

      CellEditor editor = table.getCellEditor();
      if (editor == null || editor.shouldSelectCell(e)) {
        Point point = e.getPoint();
        int row = table.rowAtPoint(point);
        int col = table.columnAtPoint(point);
        if (col == -1 || row == -1) return;
        // Dragging always extends from the anchor and never toggles.
        table.changeSelection(row, col, false, true);
      }
    }
  }
}
