/*
 * Lays out cells in columns, each cell being a header above a sample view, and pushes an outside
 * width into the headers of the first column. The width stream is subscribed to in the constructor
 * and disposed of in removeNotify, and negative or repeated widths are dropped before they reach
 * applySelection. doLayout gives the whole inner area to the first column, while the preferred
 * width adds up every column. Each column stacks its visible cells top to bottom with a gap of
 * DpiScale.scale(1), and each cell reports a height of at least DpiScale.scale(8).
 */
package com.alvero.ae.columns;

import com.alvero.annotations.NotNull;
import com.alvero.rx.ObservableUtils;
import com.alvero.ui.DpiScale;
import com.alvero.ae.chart.SampleView;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JPanel;

public final class ColumnsPanel extends JPanel {
    @NotNull
    private final ArrayList<Column> columns = new ArrayList<>();

    @NotNull
    private final Disposable subscription;

    public ColumnsPanel(@NotNull Observable<Integer> ownerWidth) {
        // A null layout manager means the doLayout overrides below place every child by hand.
        super(null);
        subscription = ownerWidth
            .filter(w -> w >= 0)
            .distinctUntilChanged()
            .subscribe(this::applySelection)
        ;
    }

    @Override
    public void removeNotify() {
        ObservableUtils.disposeQuietly(subscription);
        super.removeNotify();
    }

    private void applySelection(int width) {
        // Requires addColumn to have run, since getFirst on an empty ArrayList throws
        // NoSuchElementException.
        for (CellPanel cell : columns.getFirst().cells) {
            cell.header.setWidth(width);
        }
    }

    public @NotNull Column addColumn() {
        Column c = new Column();
        columns.add(c);
        add(c);
        return c;
    }

    @Override
    public void doLayout() {
        Insets ins = getInsets();
        // Only the first column is given bounds, and it gets the full area inside the insets, so
        // this too needs a column to exist.
        columns.getFirst().setBounds(ins.left, ins.top, getWidth() - ins.left - ins.right, getHeight() - ins.top - ins.bottom);
    }

    @Override
    public Dimension getPreferredSize() {
        // Width is the sum and height the maximum, so columns of 100x40 and 80x60 give 180x60.
        Dimension d = new Dimension();
        for (Column c : columns) {
            Dimension next = c.getPreferredSize();
            d.width += next.width;
            d.height = Math.max(d.height, next.height);
        }
        return d;
    }

    public static final class Column extends JPanel {
        @NotNull
        private final ArrayList<CellPanel> cells = new ArrayList<>();
        private final int gap = DpiScale.scale(1);

        public Column() {
            super(null);
        }

        public @NotNull CellPanel addCell(@NotNull HeaderPanel header, @NotNull SampleView<?> component) {
            CellPanel cell = new CellPanel(header, component);
            cells.add(cell);
            add(cell);
            return cell;
        }

        @Override
        public void doLayout() {
            Insets ins = getInsets();

            // Hidden cells take neither space nor gap. With a top inset of 0, gap 2 and visible
            // heights 20 and 30, the cells land at y 0 and y 22.
            int y = ins.top;
            for (CellPanel c : cells) {
                if (!c.isVisible()) {
                    continue;
                }

                int height = c.computeHeight();
                c.setBounds(ins.left, y, getWidth() - ins.left - ins.right, height);
                y += height + gap;
            }
        }

        @Override
        public Dimension getPreferredSize() {
            // Only the height is replaced, and the width comes from the inherited calculation.
            Dimension d = super.getPreferredSize();
            d.height = computeHeight();
            return d;
        }

        /**
         * Has to agree with doLayout: insets plus the visible heights plus one gap between each
         * pair. Three visible cells of 20 with gap 2 give 64 plus insets, and with no visible cell
         * c is 0, so one gap is subtracted.
         */
        private int computeHeight() {
            Insets ins = getInsets();
            int size = ins.top + ins.bottom;
            int c = 0;
            for (CellPanel cell :cells) {
                if (!cell.isVisible()) {
                    continue;
                }
                ++c;
                size += cell.computeHeight();
            }
            return size + (c - 1) * gap;
        }
    }

    public static final class CellPanel extends JPanel {
        @NotNull
        private final HeaderPanel header;

        public CellPanel(@NotNull HeaderPanel header, @NotNull SampleView<?> body) {
            super(new GridBagLayout());

            this.header = header;
            // Row 0 holds the header, which stretches across and takes no extra height because its
            // weighty is 0.
            add(header, new GridBagConstraints(
                0, 0,
                1, 1,
                1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
            // Row 1 holds the body, which gets all spare space in both directions and sits below a
            // small scaled top inset.
            add(body, new GridBagConstraints(
                0, 1,
                1, 1,
                1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(DpiScale.scale(0.25), 0, 0, 0), 0, 0));
        }

        private int computeHeight() {
            // The floor keeps an empty or very short cell at least DpiScale.scale(8) tall.
            return Math.max(getPreferredSize().height, DpiScale.scale(8));
        }
    }
}
