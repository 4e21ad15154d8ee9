/*
 * Table model that lists traceable methods with invocation count columns. Rows are collected again
 * from the current state each time root elements are requested. Without a CountDiff it adds one
 * column with the current count; with one it adds the signed difference and the old and new
 * counts, each sorted by the same value it shows.
 */
package com.alvero.ak.alloc;

import com.alvero.ak.table.Column;
import com.alvero.ui.table.ColumnKind;
import com.alvero.ak.table.ObservedTree;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.Method;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.TraceMode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.ToLongFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MethodListTree extends ObservedTree {
  @NotNull
  private final Database dataSource;

  public MethodListTree(
      @NotNull AppComponent2 session, @NotNull Database dataSource,
      @NotNull TraceMode traceMode, @Nullable CountDiff previous) {
    super(Method.EMPTY_ARRAY);
    if (session == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (dataSource == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (traceMode == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    this.dataSource = dataSource;

    register(new Column<>(
        "Name",
        new NameColumn(dataSource),
        new CallTreeSource(session, dataSource, CallTreeSource.Mode.METHOD_LIST_CALL_COUNTING, traceMode)));

    // Without an earlier table only the current count is shown, read from the state at the moment
    // a cell is drawn or sorted.
    if (previous == null) {
      subscribe(new Column<>(
          "Invocation Count",
          Comparator.comparingLong(method -> this.dataSource.getState().getInvocationCount(method)),
          new ValueColumn(method -> this.dataSource.getState().getInvocationCount(method)),
          "Method invocation count",
          ColumnKind.VALUE));
    }
    else {
      // The difference column is signed, so a drop such as 8 to 5 shows as -3.
      subscribe(new Column<>(
          "Inv. Count Diff",
          Comparator.comparingLong(previous::getDiff),
          new ValueColumn(previous::getDiff, true),
          "Invocation count difference",
          ColumnKind.VALUE));
      register(new Column<>(
          "Old Inv. Count",
          Comparator.comparingLong(previous::getOldCount),
          new ValueColumn(previous::getOldCount),
          "Old invocation count",
          ColumnKind.VALUE));
      register(new Column<>(
          "New Inv. Count",
          Comparator.comparingLong(previous::getNewCount),
          new ValueColumn(previous::getNewCount),
          "New invocation count",
          ColumnKind.VALUE));
    }
  }

  @NotNull
  protected Method[] collectMethods() {
    var methods = new ArrayList<Method>();
    final var data = dataSource.getState();
    // Each entry of the heap table gives a method index; methods that are not traceable are left
    // out.
    data.getHeapTable().forEachEntry((methodIndex, calls) -> {
      Method method = data.lookupMethod(methodIndex);
      if (method.isTraceable()) {
        methods.add(method);
      }
    });
    var output = methods.toArray(Method.EMPTY_ARRAY);
    if (output == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return output;
  }

  @Override
  @NotNull
  protected Object[] getRootElements() {
    // No cache is kept, so each call reflects the data source's current state.
    Method[] roots = collectMethods();
    if (roots == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return roots;
  }

  private static final class ValueColumn extends FormattedValue {
    @NotNull
    private final ToLongFunction<Method> valueFunction;

    public ValueColumn(@NotNull ToLongFunction<Method> valueFunction, boolean signed) {
      // The signed flag goes to the base formatter; only the difference column sets it.
      super(signed);
      if (valueFunction == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      this.valueFunction = valueFunction;
    }

    public ValueColumn(@NotNull ToLongFunction<Method> valueFunction) {
      this(valueFunction, false);
    }

    protected void accumulate(@NotNull Method method) {
      if (method == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // Each method's long value from the supplied function is added to the running value of the
      // formatter.
      accumulateValue(valueFunction.applyAsLong(method));
    }

    @Override
    protected void accumulateObject(@NotNull Object o) {
      if (o == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      accumulate(((Method) o));
    }
  }
}
