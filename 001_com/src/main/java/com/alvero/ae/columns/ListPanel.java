/*
 * Shows a list of counter nodes as cells in one column, keeps those cells in step with an
 * observable list and tracks one selected node. A cell is created the first time its node appears
 * and is cached in a map. Nodes that leave the list only have their cells hidden, and the cells
 * are never removed. The list is read and subscribed to in addNotify and the subscription is
 * disposed in removeNotify, so updates flow only while the panel is attached. scrollToItem sets
 * the selection and scrolls the item and its neighbours into view.
 */
package com.alvero.ae.columns;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.rx.ObservableUtils;
import com.alvero.rx.ObservableValue;
import com.alvero.ui.DpiScale;
import com.alvero.ui.SwingUtils2;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class ListPanel extends JPanel {
    @NotNull
    private final ObservableValue<List<CounterNode>> items;

    @NotNull
    private final ColumnsPanel.Column column;

    @Nullable
    private Disposable subscription;
    @NotNull
    private final ObservableValue<Optional<CounterNode>> selection = ObservableValue.of(Optional.empty());

    @NotNull
    private final HashMap<CounterNode, ColumnsPanel.CellPanel> cells = new HashMap<>();

    public ListPanel(@NotNull ObservableValue<List<CounterNode>> items, @NotNull Observable<Integer> ownerWidth) {
        super(new BorderLayout());
        this.items = items;

        // The owner width stream goes to ColumnsPanel, which pushes it into every header spacer of
        // this column.
        ColumnsPanel columns = new ColumnsPanel(ownerWidth);
        column = columns.addColumn();

        add(columns, BorderLayout.CENTER);

        setBorder(BorderFactory.createEmptyBorder(
            DpiScale.scale(0.25),
            DpiScale.scale(0.25),
            DpiScale.scale(0.25),
            DpiScale.scale(0.25)
        ));
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Refreshes once with the current list before subscribing, so cells exist as soon as the
        // panel is attached.
        refresh(items.get());
        subscription = items.subscribe(this::refresh);
    }

    @Override
    public void removeNotify() {
        ObservableUtils.disposeQuietly(subscription);
        super.removeNotify();
    }


    public @NotNull ObservableValue<Optional<CounterNode>> getSelection() {
        return selection;
    }

    /**
     * Returns the same object as getSelection, so a change through one is seen through the other.
     */
    public @NotNull ObservableValue<Optional<CounterNode>> getHighlightedNode() { return getSelection(); }

    @Guarded
    private void refresh(@NotNull List<CounterNode> items) {
        // The shown code asserts it is on the event thread, as it changes Swing
        // components.
        Preconditions2.assertOnEventThread();
        // Cells are keyed by node, so CounterNode's equals and hashCode decide reuse, and a node
        // that comes back gets its old cell again.
        for (CounterNode node :items) {
            ColumnsPanel.CellPanel cell = cells.get(node);
            if (cell == null) {
                cell = column.addCell(node.getCounter(), node.getRecordSource());
                cells.put(node, cell);
            }
            cell.setVisible(node.isVisible());
        }

        // Hide cells of nodes that are no longer in the list
        for (Map.Entry<CounterNode, ColumnsPanel.CellPanel> e :cells.entrySet()) {
            CounterNode k = e.getKey();
            ColumnsPanel.CellPanel v = e.getValue();
            // Covers every cached cell, including those of nodes missing from the new list, which
            // end up hidden whatever their own visibility.
            v.setVisible(k.isVisible() && items.contains(k));
        }

        SwingUtils2.validateIfInvalid(this);
    }

    public void scrollToItem(@NotNull CounterNode item) {
        List<CounterNode> l = items.get();
        int index = l.indexOf(item);
        // An item that isn't in the list clears the selection and causes no scrolling.
        if (index < 0) {
            selection.set(Optional.empty());
            return;
        }

        selection.set(Optional.of(item));

        // Neighbour indexes are clamped, so the first item acts as its own previous and the last
        // as its own next; index 0 in a 5-item list uses nodes 0 and 1.
        CounterNode prev = l.get(Math.max(0, index - 1));
        // The target runs from the previous node's header to the next node's record source, both
        // converted into this panel's coordinates and then joined.
        JComponent pRecSrc = prev.getCounter();
        Rectangle pRect = SwingUtilities.convertRectangle(pRecSrc, new Rectangle(0, 0, pRecSrc.getWidth(), pRecSrc.getHeight()), this);

        CounterNode next = l.get(Math.min(index + 1, l.size() - 1));
        JComponent nRecSrc = next.getRecordSource();
        Rectangle nRect = SwingUtilities.convertRectangle(nRecSrc, new Rectangle(0, 0, nRecSrc.getWidth(), nRecSrc.getHeight()), this);

        Rectangle togo = pRect.union(nRect);
        Rectangle visible = getVisibleRect();
        // Only vertical fit is checked. With the visible area at y 0..300 and the span at 50..120
        // the method returns without scrolling.
        if (visible.y <= togo.y && togo.y + togo.height <= visible.y + visible.height) return;

        scrollRectToVisible(togo);
    }
}
