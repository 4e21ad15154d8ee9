/*
 * Wraps a ColumnGrid's viewport in a JLayer that owns scrolling, mouse handling and keyboard
 * navigation for the grid. The constructor wires the streams: model and layout changes call
 * refresh, the vertical ScrollBar's requested positions go to scrollTo, and each column's
 * LayerScrollBar positions go to scrollPanelTo; both move a viewport and then feed the value back
 * to the bar. Mouse events go first to the vertical bar, then to the column bars, and reach row
 * hover, selection and expansion only if none consumed them; each mouse and motion event is then
 * published to mouseEventStream.
 */
package com.alvero.grid;

import static com.alvero.support.Utils.clampInt;
import static com.alvero.support.Utils.roundToInt;

import com.alvero.annotations.NotNull;
import com.alvero.ui.MouseEvents;
import com.alvero.ui.SwingUtils;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.ContextMenu;
import com.alvero.ae.al.actions.CollapseOrSelectParent;
import com.alvero.ae.al.actions.ExpandOrSelectChild;
import com.alvero.ae.al.actions.RowCommandAction;
import com.alvero.ae.al.actions.SelectFirstRow;
import com.alvero.ae.al.actions.SelectLastRow;
import com.alvero.ae.al.actions.SelectNextRow;
import com.alvero.ae.al.actions.SelectPageDownRow;
import com.alvero.ae.al.actions.SelectPageUpRow;
import com.alvero.ae.al.actions.SelectPreviousRow;
import com.alvero.ae.al.actions.ToggleExpandAction;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

public final class ScrollLayer<ElementType> {
  private final @NotNull ColumnGrid<ElementType> model;

  private final @NotNull TableViewport viewport = new TableViewport();
  private final @NotNull JLayer<JComponent> view;
  private final @NotNull ScrollBar verticalBar;

  public @NotNull JComponent getComponent() { return getView(); }

  public @NotNull JComponent getView() {
    return view;
  }

  public int getHeight() {
    return view.getHeight();
  }

  public void repaint(@NotNull Rectangle rect) {
    view.repaint(rect);
  }

  public ScrollLayer(@NotNull ColumnGrid<ElementType> model) {
    this.model = model;
    this.model.setSorter(this);
    this.viewport.setTableView(model);

    // The layer must exist before the vertical bar, which reads the layer's size and repaints it.
    this.view = new JLayer<>(viewport, new InputLayerUI());
    verticalBar = new ScrollBar(view, model);

    model.getModelChanges().subscribe(__ -> refresh());

    model.getLayoutEvents().subscribe(__ -> {
      this.model.getColumns().forEach(c -> c.getViewport().revalidate());
      refresh();
    });

    verticalBar.positions().subscribe(this::scrollTo);

    // One horizontal handler per column present at construction; it is stored on the column, where
    // handleMouse, paint and refreshPanels look it up.
    for (var column : model.getColumns()) {
      LayerScrollBar scrollBar = new LayerScrollBar(view, column);
      scrollBar.observePosition().subscribe(v -> scrollPanelTo(column, v));
      column.setScrollHandler(scrollBar);
    }

    installKeyBindings();
  }

  private void installKeyBindings() {
    // Fresh maps without parents replace the view's bindings for these conditions; sharing one
    // InputMap for both makes the keys work whether the layer or a component inside it has focus.
    var vm = new InputMap();
    var am = new ActionMap();
    view.setInputMap(JComponent.WHEN_FOCUSED, vm);
    view.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, vm);
    view.setActionMap(am);

    new RowCommandAction<>(this, new SelectPreviousRow<>()).bindKey(KeyEvent.VK_UP, vm, am);
    new RowCommandAction<>(this, new SelectNextRow<>()).bindKey(KeyEvent.VK_DOWN, vm, am);
    new RowCommandAction<>(this, new SelectPageUpRow<>(model)).bindKey(KeyEvent.VK_PAGE_UP, vm, am);
    new RowCommandAction<>(this, new SelectPageDownRow<>(model)).bindKey(KeyEvent.VK_PAGE_DOWN, vm, am);
    new RowCommandAction<>(this, new SelectFirstRow<>()).bindKey(KeyEvent.VK_HOME, vm, am);
    new RowCommandAction<>(this, new SelectLastRow<>()).bindKey(KeyEvent.VK_END, vm, am);
    new RowCommandAction<>(this, new ToggleExpandAction<>(model)).bindKey(KeyEvent.VK_ENTER, vm, am);
    new RowCommandAction<>(this, new ExpandOrSelectChild<>(model)).bindKey(KeyEvent.VK_RIGHT, vm, am);
    new RowCommandAction<>(this, new CollapseOrSelectParent<>(model)).bindKey(KeyEvent.VK_LEFT, vm, am);
  }

  public @NotNull ColumnGrid<ElementType> getModel() { return getGrid(); }

  public @NotNull ColumnGrid<ElementType> getGrid() {
    return model;
  }

  private final @NotNull MouseWheelThrottle wheelFilter = new MouseWheelThrottle();
  private final @NotNull PublishSubject<MouseEvent> mouseEvents = PublishSubject.create();

  public @NotNull Observable<MouseEvent> mouseEventStream() {
    return mouseEvents;
  }

  private class InputLayerUI extends LayerUI<JComponent> {
    private int wheelDepth;

    @Override
    public void installUI(JComponent c) {
      // The event mask lets the layer receive mouse, motion and wheel events aimed at any
      // component inside it, which routes them to the process methods below.
      super.installUI(c);
      ((JLayer<?>) c).setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    }

    @Override
    public void uninstallUI(JComponent c) {
      super.uninstallUI(c);
      ((JLayer<?>) c).setLayerEventMask(0);
    }

    /**
     * The first bar to consume the event wins; later bars and the row logic are skipped.
     */
    private void handleMouse(MouseEvent e) {
      verticalBar.handleMouse(e);
      if (e.isConsumed()) {
        return;
      }
      for (var c : model.getColumns()) {
        var scrollBar = c.getScrollHandler();
        scrollBar.handleMouse(e);
        if (e.isConsumed()) {
          return;
        }
      }
      // The row comes from the grid's current mouse position, not the event point, and -1 is
      // passed when the pointer is outside the grid.
      var mousePosition = model.getMousePosition();
      int infoRow = mousePosition != null ? model.rowAt(mousePosition.y) : -1;
      model.setSelectedRow(infoRow);

      if (e.getID() == MouseEvent.MOUSE_PRESSED) {
        if (!SwingUtils.hasFocusWithin(view)) {
          view.requestFocusInWindow();
        }
        if (infoRow >= 0) {
          var treeTable = model.getModel();
          var node = treeTable.getRow(infoRow);
          var c = e.getComponent();
          // ScrollFlags on the clicked component decide whether a press selects the row and
          // whether double-clicks reach applyRowSort.
          if (ScrollFlags.isScrollAllowed(c)) {
            treeTable.setState(Selection.<ElementType>create().replaceWith(node));
          }
          if (!ScrollFlags.isScrollPinned(c)) {
            // Even click counts act as double-clicks, so clicks 2 and 4 of a rapid series trigger
            // and 3 does not; applyRowSort gets the inverse of the node's expanded flag unless the
            // row predicate accepts the node.
            if (e.getClickCount() % 2 == 0 && e.getButton() == MouseEvent.BUTTON1) {
              var rowPredicate = model.getRowPredicate();
              if (rowPredicate == null || !rowPredicate.apply(node)) {
                model.applyRowSort(node, !node.isExpanded());
              }
            }
          }
        }
      }
    }

    @Override
    protected void processMouseEvent(MouseEvent e, JLayer<? extends JComponent> l) {
      // Handling comes before publishing, so subscribers can see whether a bar consumed the event.
      handleMouse(e);
      mouseEvents.onNext(e);
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e, JLayer<? extends JComponent> l) {
      handleMouse(e);
      mouseEvents.onNext(e);
    }

    @Override
    protected void processMouseWheelEvent(MouseWheelEvent e, JLayer<? extends JComponent> l) {
      if (!wheelFilter.shouldAccept(e)) {
        return;
      }
      // If dispatching the event below brings it back into this method, the depth counter makes
      // that nested call return at once.
      if (wheelDepth > 0) {
        return;
      }

      // Wheel events that isPlainWheel rejects scroll a single column sideways; plain ones scroll
      // the whole grid vertically by row height.
      if (!MouseEvents.isPlainWheel(e)) {
        var c = e.getComponent();
        // A pinned component with the wheel enabled gets the event first and keeps it by consuming
        // it.
        if (ScrollFlags.isScrollPinned(c) && MouseEvents.isWheelEnabled(c)) {
          ++wheelDepth;
          try {
            c.dispatchEvent(e);
          } finally {
            --wheelDepth;
          }
          if (e.isConsumed()) {
            return;
          }
        }
        int absX = SwingUtilities.convertPoint(c, e.getPoint(), view).x;
        RowListView<?> column = null;
        // Picks the column whose viewport spans the pointer's x; if none does, the event is left
        // unconsumed.
        for (var c2 : model.getColumns()) {
          var v = c2.getViewport();
          if (v.getX() <= absX && absX < v.getX() + v.getWidth()) {
            column = c2;
            break;
          }
        }
        if (column == null) {
          return;
        }
        var delta = computeWheelStep(e, column.getScrollableUnitIncrement(null, SwingConstants.HORIZONTAL, e.getWheelRotation()));
        var scrollBar = column.getScrollHandler();
        // Kept between 0 and the handler's scroll range before the column moves.
        var nextValue = clampInt(scrollBar.getValue() + delta, 0, scrollBar.getScrollRange());
        scrollPanelTo(column, nextValue);
      } else {
        int delta = computeWheelStep(e, model.getRowHeight());
        var nextPos = clampInt(verticalBar.getPosition() + delta,
                               0, verticalBar.getMaxPosition());
        scrollTo(nextPos);
      }
      // Consumed in both branches so no later handler acts on the same wheel turn.
      e.consume();
    }

    /**
     * Scales the unit increment by the precise rotation and, for unit scrolling, by the scroll
     * amount too: row height 20, rotation 1.0 and amount 3 give 60, while block scrolling gives
     * 20. A negative rotation yields a negative step.
     */
    private static int computeWheelStep(MouseWheelEvent e, int unitIncrement) {
      int result = roundToInt(unitIncrement * e.getPreciseWheelRotation());
      if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
        result *= e.getScrollAmount();
      }
      return result;
    }

    @Override
    public void paint(final Graphics g, final JComponent c) {
      // The order sets the layering: content, then the vertical thumb, then the column bars, and
      // the model's painters last, on top of everything.
      super.paint(g, c);

      var g2 = (Graphics2D) g;

      verticalBar.paint(g);
      model.getColumns().forEach(column -> column.getScrollHandler().paint(g));

      model.getPainters().forEach(painter -> painter.paint(g2, model,
                                                                  model.getWidth(),
                                                                  model.getPreferredHeight()));
    }
  }

  /**
   * Clamped here because ScrollBar.setPosition stores its argument as given; the viewport moves
   * first, then the bar resizes its thumb and repaints.
   */
  public void scrollTo(int value) {
    value = clampInt(value, 0, verticalBar.getMaxPosition());
    viewport.setViewPosition(new Point(0, value));
    verticalBar.setPosition(value);
  }

  private void scrollPanelTo(@NotNull RowListView<?> which, int value) {
    which.getViewport().setViewPosition(new Point(value, 0));
    which.getScrollHandler().setValue(value);
  }

  /**
   * Re-applies the current positions so the bars recompute visibility and thumb size after content
   * or layout changed; the vertical viewport is not moved.
   */
  public void refresh() {
    refreshVerticalBar();
    refreshPanels();
  }

  private void refreshVerticalBar() {
    verticalBar.setPosition(verticalBar.getPosition());
  }

  private void refreshPanels() {
    var columns = model.getColumns();
    for (int i = 0, numColumns = columns.size(); i < numColumns; i++) {
      var c = columns.get(i);
      var scrollBar = c.getScrollHandler();
      scrollBar.setValue(scrollBar.getValue());
    }
  }

  /**
   * Each popup-trigger event builds a new context menu for the given actions and shows it on a
   * later event-queue turn; disposing the returned handle stops this.
   */
  public @NotNull Disposable subscribeActions(@NotNull ActionGroup actions) {
    return mouseEvents
        .filter(new PopupTriggerFilter())
        .subscribe(a -> {
          var contextMenu = ContextMenu.create()
              .setComponent(view)
              .setAction(actions);
          EventQueue.invokeLater(() -> contextMenu.showFromMouse(a));
        });
  }
}
