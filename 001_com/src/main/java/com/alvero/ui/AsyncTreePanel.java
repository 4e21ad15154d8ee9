/*
 * Loads a model of type M for parameters P off the event thread and shows it in a tree table that
 * the panel holds. loadAsync runs fetchData on the application executor, then runs applyModel on
 * the event thread through EventDispatch. applyModel calls showModel and then hands the model to
 * the tree table. The LoadTracker counts the loads in flight for getLoadingState. bindSource turns
 * every value of an Observable into a loadAsync call, and removeNotify ends that subscription.
 * setTreeTable must run once, on the event thread, before the first load reaches applyModel,
 * because applyModel reads the table through getTreeModel.
 */
package com.alvero.ui;

import com.alvero.annotations.Asserted;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.ObservableUtils;
import com.alvero.support.EventDispatch;
import com.alvero.ae.al.loading.Busyable;
import com.alvero.ae.al.loading.LoadTracker;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tabs.TreeDataSource;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.BorderLayout;
import java.util.concurrent.CompletableFuture;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AsyncTreePanel<
  P,
  M extends AbstractListModel<E>,
  E
> extends JPanel implements TreeDataSource<E>, Busyable {

  @NotNull private final LoadTracker loadTracker = new LoadTracker();
  @NotNull protected final ServiceComponent context;
  @Nullable private ActionGroup<E> treeTable;
  @Nullable private Disposable subscription;

  public AsyncTreePanel(@NotNull ServiceComponent context) {
    super(new BorderLayout());
    this.context = context;
  }

  @Asserted
  @NotNull protected abstract M fetchData(@NotNull P params);

  @Guarded
  protected abstract void showModel(@NotNull M model);

  /** What showModel hands a loaded model on to, under the name some panels override; the default fails loudly. */
  @Guarded
  protected void updateFromResult(@NotNull M model) {
    // The message names the runtime subclass, so the failure points at the concrete panel that
    // lacks an override.
    throw new UnsupportedOperationException(getClass().getName() + " shows no model");
  }

  @Override
  public void removeNotify() {
    // Ends the bindSource subscription so that later values start no loads once the panel leaves
    // its container; loads already started are not cancelled here.
    ObservableUtils.disposeQuietly(subscription);
    super.removeNotify();
  }

  @Override
  @NotNull
  public final LoadTracker getLoadingState() {
    return loadTracker;
  }

  @NotNull
  public final CompletableFuture<?> loadAsync(@NotNull P params) {
    // Each start is paired with finish whether the load succeeds or fails; failures then reach the
    // exceptionally handler.
    loadTracker.startTask();
    // finishTask comes after the event-thread step, so the tracker stays busy until the model has
    // been shown or the chain has failed.
    return CompletableFuture
      .supplyAsync(() -> fetchData(params), context.getAppComponent().getExecutor())
      .thenAcceptAsync(this::applyModel, EventDispatch::runLater)
      .whenComplete((result, error) -> loadTracker.finishTask())
      .exceptionally(SwingUtils2.getUncaughtHandler());
  }

  public final void bindSource(@NotNull Observable<P> observable) {
    ObservableUtils.disposeQuietly(subscription);
    // Only one source drives the panel at a time; loads from values that arrive close together
    // overlap and are applied in the order they complete.
    subscription = observable.subscribe(this::loadAsync);
  }

  @Override
  @NotNull public final JComponent getComponent() {
    return this;
  }

  @Override
  @Guarded
  @NotNull
  public final ActionGroup<E> getTreeModel() {
    Preconditions2.assertOnEventThread();
    return Preconditions2.requireNonNull(treeTable);
  }

  @Guarded
  public final void setTreeTable(@NotNull ActionGroup<E> treeTable) {
    Preconditions2.assertOnEventThread();
    // A second call throws before another scroll pane is added, so the panel never holds two
    // tables.
    if (this.treeTable != null) {
      throw new IllegalStateException("setTreeTable can only be called once");
    }
    this.treeTable = treeTable;
    add(new TableScrollPane(this.treeTable), BorderLayout.CENTER);
  }

  @Guarded
  private void applyModel(@NotNull M model) {
    Preconditions2.assertOnEventThread();
    showModel(model);
    getTreeModel().setDataModel(model);
  }
}
