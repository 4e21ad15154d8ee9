/*
 * UI section that lists callees of a chosen method in a grid. createComponent builds the model
 * from the services, the database and the selected method, then binds the grid's selection to a
 * BehaviorSubject and calls update. update pushes a new CalleeModel.Selection built from the
 * action context's session, saver, stack source and focused class. Both methods must run on the
 * event thread.
 */
package com.alvero.ae.callgraph;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.Saver;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.grid.view.GridView;
import com.alvero.ui.methodlist.StackSource;
import com.alvero.ui.panels.Section;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import javax.swing.JComponent;

public final class CalleeView extends Section {
  private final @NotNull ServiceComponent services;
  private final @NotNull Database database;
  /**
   * Read only when createComponent builds the model, so withSelectedMethod must be called before
   * it to take effect.
   */
  private @Nullable2 MemPartMarker selectedMethod;
  /**
   * Holds the latest selection and replays it to any subscriber that attaches later.
   */
  private final @NotNull BehaviorSubject<CalleeModel.Selection> selectionSubject =
    BehaviorSubject.create();

  public CalleeView(@NotNull ServiceComponent services,
      @NotNull Database database) {
    super("Callee list");
    setHint("Methods that are directly or indirectly called " +
        "from the method selected above");
    this.services = services;
    this.database = database;
  }

  public @NotNull CalleeView withSelectedMethod(@Nullable2 MemPartMarker selectedMethod) {
    this.selectedMethod = selectedMethod;
    return this;
  }

  @Override
  public @NotNull String getEmptyMessage() {
    return "No method is selected";
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @Override
  public boolean isApplicable(@NotNull ActionContext context) {
    // Offered only when the context carries a session, which update then requires.
    return context.has(MenuKeys.SESSION);
  }

  @Override
  @Guarded
  public @NotNull JComponent createComponent(@NotNull ActionContext context) {
    // Building the model and the grid must stay on the event thread.
    Preconditions2.assertOnEventThread();
    CalleeModel model = CalleeModel.create(services, database)
      .setSelectedMethod(selectedMethod);
    GridView grid = GridView.create(model);
    model.attach(ObservableUtils.bindSelection(selectionSubject, grid));
    // Called after the binding, so the first selection reaches the model.
    update(context);
    return grid;
  }

  @Override
  @Guarded
  public void update(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();
    ProfilingSession session = context.require(MenuKeys.SESSION);
    JComponent component = context.getComponent();
    var stackSource = StackSource.REGISTRY.find(component);
    ClassName focusedClass = context.get(MenuKeys.CLASS_NAME);
    selectionSubject.onNext(new CalleeModel.Selection(session,
      Saver.of(context),
      stackSource, focusedClass));
  }
}
