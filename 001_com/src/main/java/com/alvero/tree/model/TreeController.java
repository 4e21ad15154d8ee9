/*
 * Wires a NodeTree into a scrolling component that handles input. The tree sits in a
 * ScrollViewport wrapped by a JLayer, and the layer's LayerUI receives mouse, motion and wheel
 * events and paints overlays on top. Scrolling flows one way: thumbs publish requested values,
 * then scrollTo or scrollElementTo move the viewport and write the value back into the thumb.
 * Model changes and paint requests from the tree call refresh, which reapplies each thumb's
 * current value so thumb length and visibility follow new sizes. Arrow, page, Home/End and Enter
 * keys are bound to tree actions.
 */
package com.alvero.tree.model;

import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_END;
import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_HOME;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_PAGE_DOWN;
import static java.awt.event.KeyEvent.VK_PAGE_UP;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_UP;
import static java.awt.event.MouseEvent.BUTTON1;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;

import com.alvero.ak.ag.actions.SelectNextAction;
import com.alvero.ak.ag.actions.SelectLastAction;
import com.alvero.ak.ag.actions.ToggleNodeAction;
import com.alvero.ak.ag.actions.SelectFirstAction;
import com.alvero.ak.ag.actions.KeyBoundAction;
import com.alvero.ak.ag.actions.CollapseOrSelectParentAction;
import com.alvero.ak.ag.actions.PageDownAction;
import com.alvero.ak.ag.actions.PageUpAction;
import com.alvero.ak.ag.actions.ExpandOrSelectNextAction;
import com.alvero.ak.ag.actions.SelectPreviousAction;
import com.alvero.ui.WheelUtil;
import com.alvero.ui.ComponentUtils;
import com.alvero.util2.MathUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

import org.jetbrains.annotations.NotNull;

/**
 * Handlers and managers of the tree component.
 */
public final class TreeController<ElementType> {
    private final @NotNull NodeTree<ElementType> table;
    private final @NotNull ScrollViewport viewport = new ScrollViewport();
    private final @NotNull JLayer<JComponent> layer;
    private final @NotNull ScrollThumb scrollBar;
    private final @NotNull WheelEventThrottle wheelFilter = new WheelEventThrottle();
    private final @NotNull PublishSubject<MouseEvent> mouseEvents = PublishSubject.create();

    public TreeController(@NotNull NodeTree<ElementType> table) {
        this.table = table;
        table.setContextListener(this);
        viewport.setTableView(table);
        layer = new JLayer<>(viewport, new LayerEventHandler());
        scrollBar = new ScrollThumb(layer, table);

        table.getModelChanges().subscribe(x -> refresh());
        table.getPaintRequests().subscribe(
                x -> {
                    // Each column viewport is revalidated first, then both kinds of thumb are
                    // recomputed.
                    table.getColumns().forEach(builder -> builder.getViewport().revalidate());
                    refresh();
                });

        // Closes the loop: values from thumb clicks and drags reach scrollTo, which clamps them
        // and writes them back through setValue.
        scrollBar.valueObservable().subscribe(this::scrollTo);

        for (var treeBuilder : table.getColumns()) {
            var rowLayout = new HorizontalScrollThumb(layer, treeBuilder);
            // Each column gets its own horizontal thumb over the same layer, and its requests
            // scroll only that column's viewport.
            rowLayout.getValueObservable().subscribe(v -> scrollElementTo(treeBuilder, v));
            treeBuilder.setRowLayout(rowLayout);
        }
        installKeyBindings();
    }

    private void installKeyBindings() {
        // New maps with no parent replace the layer's own maps. The same InputMap serves both
        // focus conditions, so the keys work whether the layer or a descendant has focus.
        var im = new InputMap();
        var am = new ActionMap();
        layer.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, im);
        layer.setInputMap(JComponent.WHEN_FOCUSED, im);
        layer.setActionMap(am);

        new KeyBoundAction<>(this, new SelectPreviousAction<>())
                .bindKey(VK_UP, im, am);

        new KeyBoundAction<>(this, new SelectNextAction<>())
                .bindKey(VK_DOWN, im, am);

        new KeyBoundAction<>(this, new PageUpAction<>(table))
                .bindKey(VK_PAGE_UP, im, am);

        new KeyBoundAction<>(this, new PageDownAction<>(table))
                .bindKey(VK_PAGE_DOWN, im, am);

        new KeyBoundAction<>(this, new SelectFirstAction<>())
                .bindKey(VK_HOME, im, am);

        new KeyBoundAction<>(this, new SelectLastAction<>())
                .bindKey(VK_END, im, am);

        new KeyBoundAction<>(this, new ToggleNodeAction<>(table))
                .bindKey(VK_ENTER, im, am);

        new KeyBoundAction<>(this, new ExpandOrSelectNextAction<>(table))
                .bindKey(VK_RIGHT, im, am);

        new KeyBoundAction<>(this, new CollapseOrSelectParentAction<>(table))
                .bindKey(VK_LEFT, im, am);
    }

    public @NotNull NodeTree<ElementType> getTree() { return getTable(); }

    public @NotNull NodeTree<ElementType> getTable() {
        return table;
    }

    public @NotNull JComponent getLayer() {
        return layer;
    }

    public int getHeight() {
        return layer.getHeight();
    }

    public void repaint(@NotNull Rectangle r) {
        layer.repaint(r);
    }

    public @NotNull Observable<MouseEvent> getMouseEvents() {
        return mouseEvents;
    }

    public void scrollTo(int offset) {
        // Clamped to 0..getMaxValue(), so requests from wheel, keys or thumb stop at the last full
        // page. The viewport moves first, then the thumb records the same offset.
        offset = MathUtils.clamp(offset, 0, scrollBar.getMaxValue());
        viewport.setViewPosition(new Point(0, offset));
        scrollBar.setValue(offset);
    }

    private void scrollElementTo(@NotNull TreeBuilder<?> column, int offset) {
        column.getViewport().setViewPosition(new Point(offset, 0));
        column.getRowLayout().setValue(offset);
    }

    public void refresh() {
        updateScrollBar();
        updateColumns();
    }

    private void updateScrollBar() {
        // Reapplying the current value makes setValue recompute visibility, thumb length and ratio
        // after content or layer size changes.
        scrollBar.setValue(scrollBar.getValue());
    }

    private void updateColumns() {
        var builders = table.getColumns();
        for (int i = 0, size = builders.size(); i < size; i++) {
            //noinspection DataFlowIssue
            var layout = builders.get(i).getRowLayout();
            layout.setValue(layout.getValue());
        }
    }

    private class LayerEventHandler extends LayerUI<JComponent> {
        /**
         * Counts re-dispatches of a wheel event to a child. When the layer sees that event again
         * on its way back, it ignores it instead of scrolling twice.
         */
        private int dispatchDepth;

        @Override
        public void installUI(@NotNull JComponent c) {
            // Without this mask the layer's process hooks receive no mouse events; uninstallUI
            // resets the mask to 0.
            super.installUI(c);
            ((JLayer<?>) c).setLayerEventMask(
                    AWTEvent.MOUSE_EVENT_MASK |
                            AWTEvent.MOUSE_MOTION_EVENT_MASK |
                            AWTEvent.MOUSE_WHEEL_EVENT_MASK);
        }

        @Override
        public void uninstallUI(@NotNull JComponent c) {
            super.uninstallUI(c);
            ((JLayer<?>) c).setLayerEventMask(0);
        }

        private void handleMouse(@NotNull MouseEvent e) {
            scrollBar.handleMouse(e);
            // The vertical thumb handles the event first, then each column thumb. A consumed event
            // stops there, so presses and drags on thumbs never reach row handling.
            if (e.isConsumed()) return;
            for (var builder : table.getColumns()) {
                builder.getRowLayout().handleMouse(e);
                if (e.isConsumed()) return;
            }
            var mousePos = table.getMousePosition();
            // The row under the pointer, or -1 outside the tree. selectRow is called on every
            // unconsumed mouse and motion event, including with -1.
            var rowIndex = mousePos == null ? -1 : table.rowAt(mousePos.y);
            table.selectRow(rowIndex);

            if (e.getID() == MOUSE_PRESSED) {
                // Any press pulls focus into the layer, even on empty space, so the key bindings
                // apply.
                if (!ComponentUtils.hasFocusWithin(layer)) layer.requestFocusInWindow();
                if (rowIndex < 0) return;
                var model = table.getModel();
                var row = model.getRow(rowIndex);
                var component = e.getComponent();
                // A press on a component marked no-interaction keeps the current selection; any
                // other press selects only the pressed row.
                if (TreeUtil.isInteractive(component)) model.setState(EntryList.<ElementType>create().replace(row));
                // Even click counts catch double clicks (2, 4, ...). A row the row filter accepts
                // is not activated; otherwise the row is passed with the opposite of its current
                // expansion state.
                if (!TreeUtil.isPassThrough(component) && e.getClickCount() % 2 == 0 && e.getButton() == BUTTON1) {
                    var filter = table.getRowFilter();
                    if (filter == null || !filter.apply(row)) {
                        table.activateRowAsync(row, !row.isExpanded());
                    }
                }
            }
        }

        @Override
        protected void processMouseEvent(MouseEvent e, @NotNull JLayer<? extends JComponent> l) {
            handleMouse(e);
            // Published after handling, so subscribers can see whether a thumb or row handler
            // consumed the event.
            mouseEvents.onNext(e);
        }

        @Override
        protected void processMouseMotionEvent(MouseEvent e, @NotNull JLayer<? extends JComponent> l) {
            handleMouse(e);
            mouseEvents.onNext(e);
        }

        @Override
        protected void processMouseWheelEvent(MouseWheelEvent e, @NotNull JLayer<? extends JComponent> l) {
            if (!wheelFilter.accept(e)) return;
            if (dispatchDepth > 0) return;
            // Non-plain wheel events scroll a column horizontally; plain ones scroll the tree
            // vertically.
            if (!WheelUtil.isPlainScroll(e)) {
                var component = e.getComponent();
                // A pass-through child with wheel scrolling enabled gets the event first. The
                // column scrolls only if that child leaves the event unconsumed.
                if (TreeUtil.isPassThrough(component) && WheelUtil.isMouseWheelEnabled(component)) {
                    dispatchDepth++;
                    try {
                        component.dispatchEvent(e);
                    } finally {
                        dispatchDepth--;
                    }
                    if (e.isConsumed()) return;
                }
                var layerPoint = SwingUtilities.convertPoint(component, e.getPoint(), layer);
                TreeBuilder<?> columnAtPos = null;
                for (var builder : table.getColumns()) {
                    var viewport = builder.getViewport();
                    // The pointer's layer x is compared with each column viewport's x span. The
                    // first match wins, and a point outside every span scrolls nothing.
                    if (viewport.getX() <= layerPoint.x && layerPoint.x < viewport.getX() + viewport.getWidth()) {
                        columnAtPos = builder;
                        break;
                    }
                }
                if (columnAtPos == null) return;
                var unitIncrement = columnAtPos.getScrollableUnitIncrement(null, SwingConstants.HORIZONTAL, e.getWheelRotation());
                var delta = wheelDelta(e, unitIncrement);
                var rowLayout = columnAtPos.getRowLayout();
                var xxx = MathUtils.clamp(rowLayout.getValue() + delta, 0, rowLayout.getMaxValue());
                scrollElementTo(columnAtPos, xxx);
            } else {
                // Vertical steps are in rows: with 20 px rows and a unit scroll amount of 3, one
                // notch moves 20 * 1.0 * 3 = 60 px.
                var delta = wheelDelta(e, table.getRowHeight());
                var xxx = MathUtils.clamp(scrollBar.getValue() + delta, 0, scrollBar.getMaxValue());
                scrollTo(xxx);
            }
            e.consume();
        }

        private static int wheelDelta(@NotNull MouseWheelEvent e, int unitIncrement) {
            // Precise rotation keeps fractional notches. For unit scrolls the scroll amount
            // multiplies the step; block scrolls use the increment as it is.
            var delta = MathUtils.roundToInt(unitIncrement * e.getPreciseWheelRotation());
            if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                delta *= e.getScrollAmount();
            }
            return delta;
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            super.paint(g, c);
            var g2 = (Graphics2D) g;
            // Painted after the layer's children, in this order, so both kinds of thumb and the
            // tree's painters appear above the rows.
            scrollBar.paint(g);
            table.getColumns().forEach(builder -> builder.getRowLayout().paint(g));
            table.getPainters().forEach(p -> p.paint(g2, table, table.getWidth(), table.contentHeight()));
        }
    }
}
