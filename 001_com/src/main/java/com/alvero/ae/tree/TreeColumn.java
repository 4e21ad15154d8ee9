/*
 * Describes one column of a tree table: its name, optional comparator and renderer, header text,
 * sort order, minimum width, visibility, an active flag and a sort position that ColumnSet.add
 * assigns. Setters return the column so calls can be chained. Each constructor picks a default
 * sort order. The renderer-only one sorts ascending with minimum width 1, the header one sorts
 * descending, the ColumnType one sorts ascending only for TEXT, and the Metric one takes the name
 * and header from the metric and sorts descending.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.Metric;

import java.util.Comparator;

import javax.swing.table.TableColumn;

public final class TreeColumn<T> {
  /**
   * Fixed at construction; ColumnSet.getId hashes it to identify the layout.
   */
  @NotNull
  public final String name;
  @Nullable
  private Comparator<? super T> comparator;
  @NotNull
  private SortOrder sortOrder;
  @Nullable
  private CellRenderer<? super T> layout;
  @Nullable
  private NodeView<T> cellFactory;
  @Nullable
  private String header;
  TableColumn tableColumn;
  private int minWidth;
  public int index;
  public boolean visible;
  public boolean resizable;
  @Nullable
  private Object userData;
  /**
   * Stays -1 until ColumnSet.add assigns the column's position within its set.
   */
  private int sortPosition;
  private boolean active;

  @NotNull
  public static <T> TreeColumn<T> ascending(@NotNull String name) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // No renderer is given, so getLayout rejects this column until setLayout supplies one; minimum
    // width is 0.
    return new TreeColumn(name, (Comparator)null, (CellRenderer)null, (String)null, SortOrder.ASC, 0);
  }

  @NotNull
  public static <T> TreeColumn<T> descending(@NotNull String name) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return new TreeColumn(name, (Comparator)null, (CellRenderer)null, (String)null, SortOrder.DESC, 0);
  }

  private TreeColumn(@NotNull String name, @Nullable Comparator<? super T> comparator, @Nullable CellRenderer<? super T> layout, @Nullable String header, @NotNull SortOrder sortOrder, int minWidth) {
    this.index = -1;
    this.visible = true;
    this.resizable = true;
    this.sortPosition = -1;
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (sortOrder == null) throw new IllegalArgumentException("Parameter 5 must not be null");
    this.name = name;
    this.comparator = comparator;
    this.layout = layout;
    this.header = header;
    this.sortOrder = sortOrder;
    this.minWidth = minWidth;
  }

  public TreeColumn(@NotNull String name, @Nullable Comparator<? super T> comparator, @NotNull CellRenderer<? super T> layout) {
    // checkParameter runs inside the this(...) arguments, because no statement may come before the
    // delegating call.
    this(checkParameter(name, "Parameter 1 must not be null"), comparator, checkParameter(layout, "Parameter 3 must not be null"), (String)null, SortOrder.ASC, 1);
  }

  public TreeColumn(@NotNull String name, @Nullable Comparator<? super T> comparator, @NotNull CellRenderer<? super T> layout, @Nullable String header) {
    this(checkParameter(name, "Parameter 1 must not be null"), comparator, checkParameter(layout, "Parameter 3 must not be null"), header, SortOrder.DESC, 0);
  }

  public TreeColumn(@NotNull String name, @Nullable Comparator<? super T> comparator, @NotNull CellRenderer<? super T> layout, @Nullable String header, @NotNull ColumnType metricType) {
    // Example: ColumnType.TEXT gives SortOrder.ASC, while any other type gives SortOrder.DESC.
    this(checkParameter(name, "Parameter 1 must not be null"), comparator, checkParameter(layout, "Parameter 3 must not be null"), header, checkParameter(metricType, "Parameter 5 must not be null") == ColumnType.TEXT ? SortOrder.ASC : SortOrder.DESC, 0);
  }

  public TreeColumn(@NotNull Metric metric, @Nullable Comparator<? super T> comparator, @NotNull CellRenderer<? super T> layout) {
    // Arguments are evaluated left to right, so the metric is null-checked in the first argument
    // before getDisplayName is called on it.
    this(checkParameter(metric, "Parameter 1 must not be null").getName(), comparator, checkParameter(layout, "Parameter 3 must not be null"), metric.getDisplayName(), SortOrder.DESC, 0);
  }

  /**
   * Returning the value lets the check sit inline inside a constructor argument.
   */
  private static <V> V checkParameter(V value, String message) {
    if (value == null) {
      throw new IllegalArgumentException(message);
    } else {
      return value;
    }
  }

  public boolean isActive() {
    return this.active;
  }

  /** The column's renderer (a value bar series shared by the view), as setLayout. */
  @NotNull
  public TreeColumn<T> withSeries(@NotNull CellRenderer<? super T> renderer) {
    return setLayout(renderer);
  }

  /** Marks the column shown or hidden (the visible field). */
  @NotNull
  public TreeColumn<T> setVisible(boolean visible) {
    this.visible = visible;
    return this;
  }

  @NotNull
  public TreeColumn<T> setActive(boolean active) {
    this.active = active;
    return this;
  }

  @Nullable
  public String getHeader() {
    return this.header;
  }

  @NotNull
  public TreeColumn<T> setHeader(@Nullable String header) {
    this.header = header;
    return this;
  }

  @Nullable
  public Comparator<? super T> getComparator() {
    return this.comparator;
  }

  @NotNull
  public TreeColumn<T> setComparator(@Nullable Comparator<? super T> comparator) {
    this.comparator = comparator;
    return this;
  }

  @NotNull
  public SortOrder getSortOrder() {
    SortOrder order = this.sortOrder;
    // The constructor and setSortOrder both reject null, so this throw is not expected to happen.
    if (order == null)
      throw new IllegalStateException("Method must not return null");
    else
      return order;
  }

  @NotNull
  public TreeColumn<T> setSortOrder(@NotNull SortOrder order) {
    if (order == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.sortOrder = order;
    return this;
  }

  @NotNull
  public TreeColumn<T> withSortOrder(@NotNull SortOrder order) {
    if (order == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.setSortOrder(order);
    return this;
  }

  @NotNull
  public CellRenderer<? super T> getLayout() {
    // Columns built by ascending or descending, or after setLayout(null), have no renderer, so
    // Preconditions2.requireNonNull checks it here.
    CellRenderer l = (CellRenderer)Preconditions2.requireNonNull(this.layout);
    if (l == null)
      throw new IllegalStateException("Method must not return null");
    else
      return l;
  }

  @NotNull
  public CellRenderer<? super T> getRenderer() {
    return getLayout();
  }

  @NotNull
  public TreeColumn<T> setLayout(@Nullable CellRenderer<? super T> layout) {
    // Null is accepted here, but getLayout and getRenderer then reject it.
    this.layout = layout;
    return this;
  }

  @Nullable
  public Object getUserData() {
    return this.userData;
  }

  public void setUserData(@Nullable Object userData) {
    this.userData = userData;
  }

  public int getSortPosition() {
    return this.sortPosition;
  }

  public int getIndex() {
    // Reports the sort position assigned by ColumnSet, not the public index field.
    return sortPosition;
  }

  /**
   * ColumnSet.add overwrites whatever value is set here before adding the column.
   */
  public void setSortPosition(int sortPosition) {
    this.sortPosition = sortPosition;
  }

  public int getMinWidth() {
    return this.minWidth;
  }

  @NotNull
  public TreeColumn<T> setMinWidth(int minWidth) {
    this.minWidth = minWidth;
    return this;
  }

  @Nullable
  public NodeView<T> getCellFactory() {
    return this.cellFactory;
  }

  @NotNull
  public TreeColumn<T> setCellFactory(@Nullable NodeView<T> cellFactory) {
    this.cellFactory = cellFactory;
    return this;
  }
}
