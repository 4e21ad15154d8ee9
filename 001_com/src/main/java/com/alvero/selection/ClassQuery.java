/*
 * Holds the rows and query settings behind a class list model. Callers fill it through chained
 * setters that each return this. The list model then reads its rows through getItems, and each
 * row's shown value through getValueFor, which yields the row's key. The session, saver, class map
 * and size bounds are stored for callers to read back. getClassMap and getNonNullFilter pass their
 * field through requireNonNull, so the matching setter must have run with a non-null value first.
 */
package com.alvero.selection;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.ui.Saver;
import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.tree.AbstractListModel;

import java.util.Collection;
import java.util.HashMap;

public class ClassQuery extends AbstractListModel {

  /**
   * Starts as the shared empty row array so getItems has rows before any setClasses call;
   * setClasses keeps the caller's array reference, not a copy.
   */
  private @NotNull ObjectRow[] classes = ObjectRow.EMPTY_ROWS;
  private @Nullable2 ProfilingSession snapshot;
  private @Nullable2 Saver filter;
  /**
   * Both bounds stay 0 until set, as Java defaults a long field.
   */
  private long minSize;
  private long maxSize;
  private @Nullable2 HashMap<ClassName, ObjectRow> classMap;

  public ClassQuery() {
    super(ObjectRow.EMPTY_ROWS, null);
  }

  public @Nullable2 ProfilingSession getSnapshot() {
    return snapshot;
  }

  public @NotNull ClassQuery setSnapshot(@Nullable2 ProfilingSession snapshot) {
    this.snapshot = snapshot;
    return this;
  }

  public @NotNull ClassQuery setClassList(@NotNull Collection<? extends ObjectRow> list) {
    return setClasses(ObjectRow.toArray(list));
  }

  public @NotNull ClassQuery setClasses(@NotNull ObjectRow[] classes) {
    this.classes = classes;
    return this;
  }

  protected @NotNull ObjectRow[] getClasses() {
    return Preconditions2.requireNonNull(classes);
  }

  public long getMinSize() {
    return minSize;
  }

  public @NotNull ClassQuery setMinSize(long minSize) {
    this.minSize = minSize;
    return this;
  }

  public long getMaxSize() {
    return maxSize;
  }

  public @NotNull ClassQuery setMaxSize(long maxSize) {
    this.maxSize = maxSize;
    return this;
  }

  public @NotNull HashMap<ClassName, ObjectRow> getClassMap() {
    return Preconditions2.requireNonNull(classMap);
  }

  public @NotNull ClassQuery setClassMap(@Nullable2 HashMap<ClassName, ObjectRow> classMap) {
    this.classMap = classMap;
    return this;
  }

  // Not getFilter: the list model's own final getFilter() returns its row filter.
  public @Nullable2 Saver getSaver() {
    return filter;
  }

  public @NotNull Saver getNonNullFilter() {
    return Preconditions2.requireNonNull(filter);
  }

  public @NotNull ClassQuery setFilter(@Nullable2 Saver filter) {
    this.filter = filter;
    return this;
  }

  public @NotNull Object valueOf(@NotNull ObjectRow item) {
    return item.key;
  }

  @Override
  public @NotNull Object getValueFor(@NotNull Object item) {
    // An item that is not an ObjectRow fails the cast with ClassCastException.
    return valueOf((ObjectRow) item);
  }

  @Override
  protected @NotNull Object[] getItems() {
    return getClasses();
  }
}
