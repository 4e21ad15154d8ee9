/*
 * Swing table look that repaints the table whenever its focus changes and replaces the basic mouse
 * handling with its own handler. A press starts cell editing where possible, forwards the event to
 * the deepest component inside the editor, and sets the selection, using
 * SwingUtils.isPrimaryModifierDown as the toggle key and Shift to extend it. A drag keeps
 * forwarding events and extends the selection, and a release forwards the event once more and ends
 * the selection models' adjusting state. The handler keeps its editor target and pressed flag
 * between these calls.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;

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

public final class ThemedTableUI extends BasicTableUI {

  private final @NotNull FocusRepaintListener focusRepaintListener = new FocusRepaintListener();

  public static ComponentUI createUI(JComponent jc) {
    return new ThemedTableUI();
  }

  @Override protected void installListeners() {
    super.installListeners();

    // The focus listener is added after the basic listeners and removed in uninstallListeners, so
    // swapping the UI leaves no stale listener on the table.
    table.addFocusListener(focusRepaintListener);
  }

  @Override protected void uninstallListeners() {
    super.uninstallListeners();

    table.removeFocusListener(focusRepaintListener);
  }

  /**
   * Repaints the table whenever it gains or loses focus.
   */
  private final class FocusRepaintListener extends FocusAdapter {
    @Override public void focusGained(FocusEvent focusEvent) {
      table.repaint();
    }

    @Override public void focusLost(FocusEvent focusEvent) {
      table.repaint();
    }
  }

  /**
   * Mouse handling that toggles selection with our custom modifier (see {@link SwingUtils#isPrimaryModifierDown})
   */
  @Override protected MouseInputListener createMouseInputListener() {
    return new MouseSelectionHandler();
  }

  public final class MouseSelectionHandler implements MouseInputListener {

    /**
     * Innermost editor component under the press; findEditorComponent sets it, drags and the
     * release use it, and the release clears it.
     */
    private Component editorComponent;
    private boolean pressed;

    @Override public final void mouseClicked(MouseEvent e) {
    }

    private void findEditorComponent(MouseEvent e) {
      Component c = table.getEditorComponent();
      Point p = e.getPoint();
      p = SwingUtilities.convertPoint(table, p, c);
      editorComponent = SwingUtilities.getDeepestComponentAt(c, p.x, p.y);
    }

    private void dispatchToEditor(MouseEvent e) {
      if (editorComponent != null && table.isEditing()) {
        MouseEvent newEvent = SwingUtilities.convertMouseEvent(table, e, editorComponent);
        editorComponent.dispatchEvent(newEvent);
      }
    }

    private void setValueIsAdjusting(boolean flag) {
      table.getSelectionModel().setValueIsAdjusting(flag);
      table.getColumnModel().getSelectionModel().setValueIsAdjusting(flag);
    }

    private boolean isIgnored(MouseEvent e) {
      return e.isConsumed() || !table.isEnabled();
    }

    @Override public final void mousePressed(MouseEvent e) {
      if (e.isConsumed()) {
        // A consumed press marks the gesture as not handled, so mouseReleased runs handlePress
        // instead; there the event ID is MOUSE_RELEASED, so setValueIsAdjusting receives false and
        // the selection change is reported as final.
        pressed = false;
        return;
      }
      pressed = true;
      handlePress(e);
    }

    final void handlePress(MouseEvent e) {
      if (isIgnored(e)) {
        return;
      }

      Point p = e.getPoint();
      int row = table.rowAtPoint(p);
      int col = table.columnAtPoint(p);

      if ((col == -1) || (row == -1)) {
        return;
      }

      // When editing starts, the same press is forwarded to the editor's inner component so that,
      // for example, a check box editor reacts to the first click; otherwise the table takes focus
      // if it allows focus requests.
      if (table.editCellAt(row, col, e)) {
        findEditorComponent(e);
        dispatchToEditor(e);
      } else if (table.isRequestFocusEnabled()) {
        SwingUtils2.focusComponent(table);
      }

      CellEditor ce = table.getCellEditor();
      if (ce == null || ce.shouldSelectCell(e)) {
        setValueIsAdjusting(e.getID() == MouseEvent.MOUSE_PRESSED);
        table.changeSelection(row, col, SwingUtils.isPrimaryModifierDown(e), e.isShiftDown());
      }
    }

    @Override public final void mouseReleased(MouseEvent e) {
      if (pressed) {
        if (isIgnored(e)) {
          return;
        }
        dispatchToEditor(e);
        editorComponent = null;
        setValueIsAdjusting(false);
      } else {
        handlePress(e);
      }
    }

    @Override public final void mouseEntered(MouseEvent e) {
    }

    @Override public final void mouseExited(MouseEvent e) {
    }

    @Override public final void mouseMoved(MouseEvent e) {
    }

    @Override public final void mouseDragged(MouseEvent e) {
      if (isIgnored(e)) {
        return;
      }

      dispatchToEditor(e);
      CellEditor ce = table.getCellEditor();
      if (ce == null || ce.shouldSelectCell(e)) {
        Point p = e.getPoint();
        int row = table.rowAtPoint(p);
        int col = table.columnAtPoint(p);
        if ((col == -1) || (row == -1)) {
          return;
        }
        // Drags never toggle and always extend from the anchor, so dragging selects the range
        // between the pressed cell and the cell under the pointer.
        table.changeSelection(row, col, false, true);
      }
    }

  }

}
