/*
 * Shows class rows in a tree table and rebuilds its data whenever a new saver or session arrives.
 * The constructor runs on the event thread. It puts a sorted Class column ahead of the caller's
 * columns and registers context providers for the snapshot, the selected class and, when a
 * supplier is given, a supplied result. A refresh builds a ClassQuery from the factory on the
 * common pool. Then applyState, on the event thread, hands that query to the listener, the table
 * and the state field. bindObservable turns each emitted session into a Saver and starts such a
 * refresh, and removeNotify disposes that subscription.
 */
package com.alvero.selection;

import com.alvero.annotations.Asserted;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.marker.PooledMarker;
import com.alvero.support.EventDispatch;
import com.alvero.support.Utils;
import com.alvero.ui.Anchor;
import com.alvero.ui.ContextResult;
import com.alvero.ui.ErrorHandling;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MessageItem;
import com.alvero.ui.Saver;
import com.alvero.ui.TableActions;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.inspect.ObjectOrderComparator;
import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ui.inspect.comparison.XmlConfigs;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeTableBuilder;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ClassTablePanel extends JPanel implements TreeDataSource<ObjectRow> {

  private final @NotNull com.alvero.ae.tree.ActionGroup<ObjectRow> table;

  /**
   * Null until the first applyState, so getState and the supplied-result provider fail before any
   * refresh has finished.
   */
  private @Nullable2 ClassQuery state;

  private final @NotNull Function<Saver, ClassQuery> stateFactory;
  /**
   * Defaults to a no-op so applyState can call it without a null check.
   */
  private @NotNull Consumer<ClassQuery> stateListener = Utils.noOpConsumer();
  private @Nullable2 Disposable subscription;

  @Guarded
  public ClassTablePanel(
      @NotNull ServiceComponent registry,
      @NotNull Function<Saver, ClassQuery> factory,
      @NotNull List<? extends TreeColumn<ObjectRow>> columns,
      @NotNull String tableId,
      @NotNull String tableName,
      @NotNull ActionGroup actionGroup,
      @Nullable2 DataSupplier supplier) {
    super(new GridBagLayout());
    Preconditions2.assertOnEventThread();

    stateFactory = factory;

    TreeTableBuilder<ObjectRow> builder = new TreeTableBuilder<>();
    builder.addColumn(
        TreeColumn.<ObjectRow>ascending("Class")
            .setComparator(new ObjectOrderComparator())
            .setLayout(
                new XmlConfigs<>(registry.getSettings(), true, null)
            )
            .setMinWidth(1)
    );
    // Caller columns are added after the Class column, so Class is always the first column.
    columns.forEach(builder::addColumn);
    table = builder
        .setElements(ObjectRow.EMPTY_ROWS)
        .setStyleName(tableName)
        .setName("No class matches the specified pattern")
        .setSelectable(false)
        .enableExpandAll()
        .setBundle(registry.getRegistry(), tableId)
        .build();

    add(
        new TableScrollPane(table),
        new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));

    TableActions.install(table, actionGroup);
    // The snapshot provider reads the table's root value, so it yields null until a ClassQuery has
    // been applied.
    ActionContexts.register(this, MenuKeys.SNAPSHOT, this::getSnapshot);
    ActionContexts.register(this, MenuKeys.SELECTED_CLASS, this::getSelectedObject);

    if (supplier != null) {
      // Evaluated each time the context is queried. It reads the current state's filter, which
      // createState sets to the saver given to refreshAsync, so after a refresh with a null saver
      // getNonNullFilter fails here.
      ActionContexts.register(this, MenuKeys.SUPPLIED_RESULT, () -> {
        Saver saver = getState().getNonNullFilter();
        ClassName object = getSelectedObject();
        return supplier.supply(object, saver.getThreadInfo(), saver.getMarker());
      });
    }
  }

  @Override
  public void removeNotify() {
    ObservableUtils.disposeQuietly(subscription);
    super.removeNotify();
  }

  private @Nullable2 ProfilingSession getSnapshot() {
    // Any root value that is not a ClassQuery gives null.
    return table.getRootValue() instanceof ClassQuery query
           ? query.getSnapshot()
           : null;
  }

  private @NotNull ClassQuery getState() {
    return Preconditions2.requireNonNull(state);
  }

  @Guarded
  private void applyState(@NotNull ClassQuery query) {
    Preconditions2.assertOnEventThread();

    // The listener sees the new query before the table shows it, and state is replaced last.
    // During the listener call, getState still returns the previous query, or fails on the first
    // refresh.
    stateListener.accept(query);
    table.setData(query);
    state = query;
  }

  @Asserted
  private ClassQuery createState(@Nullable2 Saver saver) {
    // Must run off the event thread; refreshAsync calls it on the common pool.
    Preconditions2.assertNotOnEventThread();

    // setFilter runs after the factory, so the saver passed here replaces any filter the factory
    // set, even when the saver is null.
    return stateFactory.apply(saver)
      .setFilter(saver);
  }

  public ClassTablePanel setStateListener(@NotNull Consumer<ClassQuery> listener) {
    stateListener = listener;
    return this;
  }

  public @NotNull ClassTablePanel addBinding(@NotNull MessageItem item) {
    ActionContexts.register(this, item);
    return this;
  }

  public @NotNull CompletableFuture<?> refreshAsync(@Nullable2 Saver saver) {
    // Builds the query on the common pool, then applies it on the event thread through
    // EventDispatch.runLater used as the executor; a failure in either stage goes to the uncaught
    // error handler.
    return CompletableFuture
        .supplyAsync(() -> createState(saver), ForkJoinPool.commonPool())
        .thenAcceptAsync(this::applyState, EventDispatch::runLater)
        .exceptionally(ErrorHandling.getUncaughtHandler());
  }

  /** Rebuilds the table for each session the source emits (see bindObservable). */
  public @NotNull ClassTablePanel refreshAsync(@NotNull Observable<ProfilingSession> source) {
    return bindObservable(source);
  }

  public @NotNull ClassTablePanel bindSource(@NotNull Database database) {
    ActionContexts.register(this, MenuKeys.SNAPSHOT, database::getState);
    return bindObservable(ObservableUtils.bindSource(database, this));
  }

  // Names under which the allocation and exception views bind the panel to their database.
  public @NotNull ClassTablePanel withDatabase(@NotNull Database database) {
    return bindSource(database);
  }

  public @NotNull ClassTablePanel bindTo(@NotNull Database database) {
    return bindSource(database);
  }

  public @NotNull ClassTablePanel bind(@NotNull Database database) {
    return bindSource(database);
  }

  public @NotNull ClassTablePanel bindObservable(@NotNull Observable<ProfilingSession> source) {
    // The method reference resolves to the Saver overload of refreshAsync, so each emitted session
    // starts its own background refresh.
    subscription = source
        .map(Saver::new)
        .subscribe(this::refreshAsync);
    return this;
  }

  @Override
  public @NotNull JComponent getComponent() {
    return this;
  }

  @Override
  public @NotNull com.alvero.ae.tree.ActionGroup<ObjectRow> getTable() {
    return table;
  }

  public @NotNull com.alvero.ae.tree.ActionGroup<ObjectRow> getModel() {
    return table;
  }

  private @Nullable2 ClassName getSelectedObject() {
    ObjectRow row = table.getSelectedValue();
    if (row == null) return null;

    // A row holds either a class entry or a plain class name
    if (row.key instanceof com.alvero.allocation.ClassName entry) {
      return entry.getName();
    }

    // Any other key type leaves the selected-class provider returning null, as does an empty
    // selection.
    if (row.key instanceof ClassName) {
      return (ClassName) row.key;
    }

    return null;
  }

  @FunctionalInterface
  public interface DataSupplier {
    @Nullable2 ContextResult supply(@Nullable2 ClassName object, @Nullable2 ThreadInfo thread, @Nullable2 PooledMarker marker);
  }
}
