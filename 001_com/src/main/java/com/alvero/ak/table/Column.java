package com.alvero.ak.table;

import com.alvero.ae.tree.SortOrder;
import com.alvero.graph.Metric;

import java.util.Comparator;

import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column descriptor.
 * <p/>
 * Does the sort for one column, defines its name and also how it is rendered.
 */
public final class Column<T> {
    @NotNull
    public final String name;
    @Nullable
    private final Comparator<? super T> comparator;
    @NotNull
    public final ColumnDefinition<? super T> renderer;
    /** The renderer under the name the exporters use. */
    @NotNull
    public final ColumnDefinition<? super T> definition;
    @Nullable
    public CellComponentFactory<T> cellFactory;
    @Nullable
    final String tooltip;
    public int preferredWidth;

    public int sortPriority = -1;
    public boolean visible = true;
    public boolean sortable = true;
    @NotNull
    private SortOrder sortOrder;

    // Reference to the internal JTable column
    TableColumn tableColumn;
    @Nullable
    private Object userData;
    /**
     * -1 until TreeTableColumns.addColumn sets it to the column's list position.
     */
    private int index = -1;

    private Column(@NotNull String name,
                   @Nullable Comparator<? super T> comparator,
                   @NotNull ColumnDefinition<? super T> renderer,
                   @Nullable String tooltip,
                   @NotNull SortOrder sortOrder,
                   int preferredWidth) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (renderer == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (sortOrder == null) {
            throw new IllegalArgumentException("Parameter 5 must not be null");
        }
        this.name = name;
        this.comparator = comparator;
        this.renderer = renderer;
        this.definition = renderer;
        this.tooltip = tooltip;

        this.sortOrder = sortOrder;
        this.preferredWidth = preferredWidth;
    }

    /**
     * These helpers run the null checks while the arguments to this(...) are evaluated. Their
     * messages give parameter numbers of the private constructor, not of the caller.
     */
    @NotNull
    private static String requireName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return name;
    }

    @NotNull
    private static <T> ColumnDefinition<? super T> requireRenderer(ColumnDefinition<? super T> renderer) {
        if (renderer == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        return renderer;
    }

    @NotNull
    private static DisplayMode requireDisplayMode(DisplayMode displayMode) {
        if (displayMode == null) {
            throw new IllegalArgumentException("Parameter 5 must not be null");
        }
        return displayMode;
    }

    @NotNull
    private static Metric requireMetric(Metric metric) {
        if (metric == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return metric;
    }

    /**
     * Creates a column without tooltip.
     */
    public Column(@NotNull String name, @Nullable Comparator<? super T> comparator, @NotNull ColumnDefinition<? super T> renderer) {
        // Unlike the other constructors, this one defaults to ascending order and a preferred
        // width of 1.
        this(requireName(name), comparator, requireRenderer(renderer), null, SortOrder.ASC, 1);
    }

    /**
     * Creates a column.
     *
     * @param name      column label
     * @param renderer  renders elements on screen
     * @param tooltip   tooltip for the label
     * @param comparator sorts rows when the column is selected
     */
    public Column(@NotNull String name,
                  @Nullable Comparator<? super T> comparator,
                  @NotNull ColumnDefinition<? super T> renderer,
                  @Nullable String tooltip) {
        // Defaults to descending order and a preferred width of 0.
        this(requireName(name), comparator, requireRenderer(renderer), tooltip, SortOrder.DESC, 0);
    }

    /**
     * Creates a column for the given measured metric.
     *
     * @param metric offers a name for the column and a tooltip
     */
    public Column(@NotNull Metric metric,
                  @Nullable Comparator<? super T> comparator,
                  @NotNull ColumnDefinition<? super T> renderer) {
        // requireMetric is evaluated first, so metric is already known to be non-null when
        // getTooltipText is called.
        this(requireMetric(metric).getName(), comparator, requireRenderer(renderer), metric.getTooltipText(), SortOrder.DESC, 0);
    }

    /**
     * Creates a column displaying the specified data.
     *
     * @param name        column label
     * @param comparator  sorts rows when the column is selected
     * @param displayMode indicates how to render the values
     * @param renderer    renders elements on screen
     * @param tooltip     tooltip for the label
     */
    public Column(@NotNull String name,
                  @Nullable Comparator<? super T> comparator,
                  @NotNull ColumnDefinition<? super T> renderer,
                  @Nullable String tooltip,
                  @NotNull DisplayMode displayMode) {
        this(requireName(name),
                comparator,
                requireRenderer(renderer),
                tooltip,
                requireDisplayMode(displayMode) == DisplayMode.TEXT ? SortOrder.ASC : SortOrder.DESC,
                0);
    }

    @Nullable
    public Comparator<? super T> getComparator() {
        return comparator;
    }

    @NotNull
    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(@NotNull SortOrder order) {
        if (order == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.sortOrder = order;
    }

    @NotNull
    public Column<T> withSortOrder(@NotNull SortOrder sortOrder) {
        if (sortOrder == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setSortOrder(sortOrder);
        return this;
    }

    @Nullable
    public Object getUserData() {
        return userData;
    }

    public void setUserData(@Nullable Object userData) {
        this.userData = userData;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Public and unchecked. ViewStateRestorer uses the index to find a column after matching its
     * name.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
