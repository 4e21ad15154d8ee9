/*
 * A column header that places a small label and a SortIndicator side by side by hand. After
 * setColumn binds it to a TreeBuilder, that column's alignment picks left or right layout, its
 * padding sets the margin, and its selection stream keeps the cursor current. getColumn() throws
 * while no column is set, so setColumn must come before the first layout.
 */
package com.alvero.tree.model;

import com.alvero.rx.Disposables;
import com.alvero.ui.MouseClickAdapter;
import com.alvero.ui.SwingUtils;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.tooltip.LabelPosition;
import com.alvero.util2.UnsupportedOsException;

import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Column header component with a title and a sort indicator.
 */
public final class ColumnHeading extends JComponent {

    @NotNull
    private final JLabel label = SwingUtils.createSmallLabel("");
    @NotNull
    private final SortIndicator actions = new SortIndicator();
    @Nullable
    private TreeBuilder<?> column;
    @Nullable
    private Disposable subscription;

    public static @NotNull ColumnHeading of(final @NotNull String text) {
        return new ColumnHeading().setTitle(text);
    }

    private ColumnHeading() {
        add(label);
        add(actions);
    }

    public @NotNull TreeBuilder<?> getColumn() {
        return Objects.requireNonNull(column);
    }

    public void setColumn(final @NotNull TreeBuilder<?> column) {
        this.column = column;
        // Disposing the old subscription first leaves only the new column's stream driving the
        // cursor. The field is assigned beforehand because updateCursor reads it.
        Disposables.disposeQuietly(subscription);
        subscription = column.getSelectionStream().subscribe(x -> updateCursor());
        updateCursor();
    }

    private void updateCursor() {
        // The hand cursor is shown only while the column has a selection. A null cursor makes
        // Swing use the parent's cursor.
        setCursor(Objects.requireNonNull(column).getSelection() == null ? null : Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public @NotNull ColumnHeading setTitle(final @NotNull String text) {
        label.setText(text);
        return this;
    }

    public @NotNull ColumnHeading setTooltip(final @NotNull String text) {
        ComponentDecorator.getInstance().setText(this, text).setAnchor(this, LabelPosition.TOP);
        return this;
    }

    public void setSortOrder(final @NotNull SortOrder order) { addAction(order); }

    public void addAction(final @NotNull SortOrder action) {
        actions.setOrder(action);
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(Spacing.DEFAULT.edge, 0);
    }

    @Override
    public Dimension getPreferredSize() {
        final Dimension size = label.getPreferredSize();
        final int w = actions.getIconSize();
        // For example, a 40 px label, 8 px icon, and gap and edge of 2 give a width of 52, with
        // the label's height.
        return new Dimension(size.width + Spacing.DEFAULT.gap + w + Spacing.DEFAULT.edge, size.height);
    }

    @Override
    public void doLayout() {
        switch (getColumn().getAlignment()) {
            case FILLED, LEFT, TREE -> layoutLeft();
            case RIGHT -> layoutRight();
            // Alignments other than the four listed throw UnsupportedOsException.
            default -> throw new UnsupportedOsException(getColumn().getAlignment());
        }
    }

    private void layoutLeft() {
        int x = getColumn().getPadding().getLeft();
        final int h = getHeight();
        final Dimension first = label.getPreferredSize();
        label.setBounds(x, 0, first.width, h);
        x += first.width + Spacing.DEFAULT.gap;
        actions.setBounds(x, 0, actions.getIconSize(), h);
    }

    private void layoutRight() {
        // The label sits flush with the right padding and the indicator to its left. For example,
        // width 100, padding 4, label 40, gap 2 and icon 8 give the label x=56 and the indicator
        // x=46.
        int after = getWidth() - getColumn().getPadding().getRight();
        final int h = getHeight();
        final Dimension labelSize = label.getPreferredSize();
        after -= labelSize.width;
        label.setBounds(after, 0, labelSize.width, h);
        after -= Spacing.DEFAULT.gap;
        after -= actions.getIconSize();
        actions.setBounds(after, 0, actions.getIconSize(), h);
    }

    public void setOnSortClick(final @NotNull Runnable onClick) { setOnClick(onClick); }

    /**
     * Each call adds another listener and none is removed, so every Runnable passed in runs on
     * each left click.
     */
    public void setOnClick(final @NotNull Runnable onClick) {
        addMouseListener(new MouseClickAdapter() {

            @Override
            public void onLeftClick(final @NotNull MouseEvent event) {
                onClick.run();
            }
        });
    }
}
