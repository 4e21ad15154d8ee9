/*
 * Shows one legend cell for each counter leaf node in a single-column LegendGrid and keeps the
 * cells in step with a shared list of leaves. When the view is added to a hierarchy it applies the
 * current list and then subscribes for later lists, and on removal it disposes that subscription.
 * Cells are created the first time a leaf is seen and after that are only shown or hidden.
 * scrollToItem records the selection and scrolls so that the leaf and its neighbours are in view.
 */
package com.alvero.ak.counters;

import com.alvero.rx.Disposables;
import com.alvero.rx.ValueSubject;
import com.alvero.ui.Dimens;
import com.alvero.ui.SwingUtils;
import com.alvero.util2.ThreadAsserts;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows a legend cell for each {@link CounterLeafNode}.
 */
public final class LegendView extends JPanel {
    @NotNull private final ValueSubject<List<CounterLeafNode>> source;
    @NotNull private final LegendGrid.Column legend;
    @Nullable private Disposable subscription;
    @NotNull private final ValueSubject<Optional<CounterLeafNode>> selection = ValueSubject.of(Optional.empty());
    /**
     * Keyed by the node's equals/hashCode. Entries are never removed, and cells keep the order in
     * which their leaves were first seen, not the current list order.
     */
    @NotNull private final HashMap<CounterLeafNode, LegendGrid.Cell> rows = new HashMap<>();

    public LegendView(@NotNull ValueSubject<List<CounterLeafNode>> source, @NotNull Observable<Integer> markerSize) {
        super(new BorderLayout());
        if (source == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (markerSize == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.source = source;
        LegendGrid grid = new LegendGrid(markerSize);
        this.legend = grid.addColumn();
        add(grid, "Center");
        setBorder(BorderFactory.createEmptyBorder(Dimens.scaled(0.25d), Dimens.scaled(0.25d), Dimens.scaled(0.25d), Dimens.scaled(0.25d)));
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The current list is applied at once, so the cells exist before any later list arrives
        // through the subscription.
        refreshRows(this.source.get());
        this.subscription = this.source.subscribe(this::refreshRows);
    }

    @Override
    public void removeNotify() {
        Disposables.disposeQuietly(this.subscription);
        super.removeNotify();
    }

    /**
     * Selected node or empty
     */
    @NotNull
    public ValueSubject<Optional<CounterLeafNode>> getSelection() {
        ValueSubject<Optional<CounterLeafNode>> valueSubject = this.selection;
        if (valueSubject == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return valueSubject;
    }

    private void refreshRows(@NotNull List<CounterLeafNode> leaves) {
        if (leaves == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        ThreadAsserts.assertOnEdt();
        for (CounterLeafNode leaf : leaves) {
            LegendGrid.Cell cell = this.rows.get(leaf);
            if (cell == null) {
                cell = this.legend.addCell(leaf.getCategory(), leaf.getCounterRecords());
                this.rows.put(leaf, cell);
            }
            cell.setVisible(leaf.isVisible());
        }
        // Goes over every cell ever created: a cell shows only if its leaf is visible and is still
        // in the new list. A leaf that drops out of the list keeps its cell, hidden.
        for (Map.Entry<CounterLeafNode, LegendGrid.Cell> entry : this.rows.entrySet()) {
            CounterLeafNode node = entry.getKey();
            entry.getValue().setVisible(node.isVisible() && leaves.contains(node));
        }
        SwingUtils.refresh(this);
    }

    /**
     * Updates {@link #selection} and scrolls vertically so that the item and its neighbours are visible.
     */
    public void scrollToItem(@NotNull CounterLeafNode leaf) {
        if (leaf == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        List<CounterLeafNode> leaves = this.source.get();
        int index = leaves.indexOf(leaf);
        if (index < 0) {
            this.selection.set(Optional.empty());
            return;
        }
        this.selection.set(Optional.of(leaf));
        // The target spans from the previous leaf's category panel to the next leaf's records
        // pane, clamped at the ends. For index 0 it starts at leaf 0's own category, and for the
        // last index it ends at that leaf's records. A single-element list uses only that one
        // leaf.
        JComponent labelComponent = leaves.get(Math.max(0, index - 1)).getCategory();
        Rectangle labelBounds = SwingUtilities.convertRectangle(labelComponent, new Rectangle(0, 0, labelComponent.getWidth(), labelComponent.getHeight()), this);
        JComponent componentToShow = leaves.get(Math.min(index + 1, leaves.size() - 1)).getCounterRecords();
        Rectangle targetBounds = labelBounds.union(SwingUtilities.convertRectangle(componentToShow, new Rectangle(0, 0, componentToShow.getWidth(), componentToShow.getHeight()), this));
        Rectangle viewport = getVisibleRect();
        // Only the vertical extent is compared. If the whole target already lies inside the
        // visible rectangle, no scroll happens. Otherwise scrollRectToVisible passes the request
        // up to the enclosing scrollable ancestor.
        if (viewport.y <= targetBounds.y && targetBounds.y + targetBounds.height <= viewport.y + viewport.height) {
            return;
        }
        scrollRectToVisible(targetBounds);
    }
}
