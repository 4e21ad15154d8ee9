/*
 * Lays out legend cells, each a LegendPanel stacked above a timeline pane, in columns. Only the
 * first column gets bounds, and it fills the grid, while the preferred size adds up the widths of
 * all columns. In the constructor the grid subscribes to a marker-size stream and pushes each
 * accepted size to the markers of the first column's cells. That subscription is disposed in
 * removeNotify. Columns are created through addColumn and cells through Column.addCell, which keep
 * the lists used for layout in step with the Swing children.
 */
package com.alvero.ak.counters;

import com.alvero.rx.Disposables;
import com.alvero.ui.Dimens;
import com.alvero.chart.SampleTimelinePane;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Grid of legend {@link Cell}s grouped into {@link Column}s; only the first column is laid out.
 */
public final class LegendGrid extends JPanel {
    @NotNull private final ArrayList<Column> columns = new ArrayList<>();
    @NotNull private final Disposable subscription;

    public LegendGrid(@NotNull Observable<Integer> markerObservable) {
        super(null);
        if (markerObservable == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Negative sizes are dropped, and a repeat of the last accepted value is skipped, so the
        // markers are only touched when the size really changes.
        this.subscription = markerObservable.filter(it -> it >= 0)
                .distinctUntilChanged()
                .subscribe(this::updateMarkers);
    }

    @Override
    public void removeNotify() {
        Disposables.disposeQuietly(subscription);
        super.removeNotify();
    }

    /**
     * NB: only updates cells that already exist in the first column.
     */
    private void updateMarkers(int newValue) {
        for (Cell cell : columns.get(0).cells) {
            cell.marker.setMarkerSize(newValue);
        }
    }

    /**
     * @return new {@link Column} that lays out multiple {@link Cell}s.
     */
    @NotNull
    public Column addColumn() {
        Column result = new Column();
        this.columns.add(result);
        add(result);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @Override
    public void doLayout() {
        Insets insets = getInsets();
        // Needs at least one column: with none, get(0) throws IndexOutOfBoundsException. Both this
        // method and updateMarkers rely on addColumn having been called first.
        this.columns.get(0).setBounds(insets.left, insets.top, (getWidth() - insets.left) - insets.right, (getHeight() - insets.top) - insets.bottom);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension result = new Dimension();
        for (Column column : this.columns) {
            Dimension size = column.getPreferredSize();
            result.width += size.width;
            // Columns sit side by side, so widths add up and height is the tallest column. For
            // example, columns of 50×20 and 30×40 give 80×40.
            result.height = Math.max(result.height, size.height);
        }
        return result;
    }

    public static final class Column extends JPanel {
        private final int gap = Dimens.scaled(1);
        @NotNull private final ArrayList<Cell> cells = new ArrayList<>();

        public Column() {
            super(null);
        }

        @NotNull
        public Cell addCell(@NotNull LegendPanel marker, @NotNull SampleTimelinePane<?> component) {
            if (marker == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (component == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            Cell result = new Cell(marker, component);
            this.cells.add(result);
            add(result);
            if (result == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return result;
        }

        @Override
        public void doLayout() {
            Insets insets = getInsets();
            int y = insets.top;
            for (Cell cell : this.cells) {
                if (!cell.isVisible()) {
                    continue;
                } else {
                    // Visible cells are stacked from the top inset, each spanning the inner width,
                    // with gap between them. Hidden cells take no space and add no gap.
                    int h = cell.computeHeight();
                    cell.setBounds(insets.left, y, (getWidth() - insets.left) - insets.right, h);
                    y += h + this.gap;
                }
            }
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension result = super.getPreferredSize();
            result.height = computeHeight();
            return result;
        }

        private int computeHeight() {
            Insets insets = getInsets();
            int result = insets.top + insets.bottom;
            int actualGaps = 0;
            for (Cell cell : this.cells) {
                if (!cell.isVisible()) {
                    continue;
                } else {
                    actualGaps++;
                    result += cell.computeHeight();
                }
            }
            // Adds a gap only between visible cells. Two visible cells of heights 20 and 30 with
            // zero insets give 20 + 30 + one gap.
            return result + ((actualGaps - 1) * this.gap);
        }
    }

    public static final class Cell extends JPanel {
        @NotNull private final LegendPanel marker;

        public Cell(@NotNull LegendPanel marker, @NotNull SampleTimelinePane<?> component) {
            super(new GridBagLayout());
            if (marker == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (component == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            this.marker = marker;
            // The marker row has weighty 0, so it keeps its natural height. The component row has
            // weighty 1.0 and takes all extra vertical space, below a small scaled top inset.
            add(marker, new GridBagConstraints(0, 0, 1, 1, 1.0d, 0.0d, 17, 2, new Insets(0, 0, 0, 0), 0, 0));
            add(component, new GridBagConstraints(0, 1, 1, 1, 1.0d, 1.0d, 10, 1, new Insets(Dimens.scaled(0.25d), 0, 0, 0), 0, 0));
        }

        private int computeHeight() {
            // Floors each cell's height at Dimens.scaled(8.0), so a cell with a tiny preferred
            // height still gets that much room in Column layout and height.
            return Math.max(getPreferredSize().height, Dimens.scaled(8.0d));
        }
    }
}
