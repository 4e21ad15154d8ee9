/*
 * Serves as the base for the toolbar actions of the profiling panel, each of which owns a popup
 * built lazily from a subclass-supplied factory. A subclass must call setComponentFactory in its
 * constructor. Later, createComponent wraps the lazily made component in a titled section, and
 * perform runs the subclass's updater on that same instance. prepare forwards through onRefresh to
 * refreshState, which by default enables the action only while the controller is connected.
 * runWithStatus runs agent work under a progress runner and then refreshes both the activity
 * tracker and the controller status.
 */
package com.alvero.ui.capture;

import com.alvero.agent.session.AgentSession;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.function.Task;
import com.alvero.ui.HelpText;
import com.alvero.ui.IconSet;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.PopupAnchored;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.aq.c.updater.DbUpdater;

import java.awt.Dimension;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;

abstract class PanelAction extends AppAction implements PopupAnchored {
  @NotNull protected static final String CLEAR_DATA_TOOLTIP = "Clear data and continue profiling.";

  @NotNull protected final ProfilingPanel panel;
  @NotNull protected final AgentSession controller;
  @NotNull private final String title;
  @Nullable protected final HelpText helpText;
  @Nullable private VerticalStackPanel component;
  @Nullable private LazyComponent<? extends JComponent> lazyComponent;

  /**
   * The panel's controller must already be assigned when this runs, because it is read here and
   * cached for the action's lifetime.
   */
  PanelAction(@NotNull ProfilingPanel panel, @NotNull String title, @Nullable HelpText helpText) {
    this.panel = panel;
    this.controller = panel.getController();
    this.title = title;
    this.helpText = helpText;
    setIconSize(new Dimension(40, 40));
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    // Subclasses may override onRefresh or refreshState; either way, the call chain ends in the
    // default enablement check unless it is replaced.
    onRefresh(context);
  }

  /** The refresh hook under the names the actions override: onRefresh, else refreshState. */
  public void onRefresh(@NotNull ActionContext context) {
    refreshState(context);
  }

  public void refreshState(@NotNull ActionContext context) {
    setEnabled(!controller.isDisconnected());
  }

  @NotNull
  protected final IconSet getSettings() {
    IconSet result = panel.getContext().getIconSet();
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  /** The toolbar icon, under the names the actions use: bind (fixed icon), setLabelText (by state). */
  protected final void bind(@NotNull javax.swing.Icon icon) { setSmallIcon(icon); }
  protected final void setLabelText(@NotNull javax.swing.Icon icon) { setSmallIcon(icon); }
  protected final void setSetting(@NotNull javax.swing.Icon icon) { setSmallIcon(icon); }

  @NotNull
  public AgentSession getController() {
    AgentSession result = controller;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public final void perform(@NotNull ActionContext context) {
    // Invoking the action does not run agent work directly; it passes the cached popup component
    // to the updater registered through setComponentFactory.
    getHolder().applyUpdate();
  }

  @NotNull
  @Override
  public final Alignment getAlignment() {
    Alignment result = Alignment.LEFT;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @NotNull
  public VerticalStackPanel createComponent() {
    // The titled wrapper is built only once and reused on every later call.
    if (component == null) {
      JComponent content = new RowPanel().addComponent(getHolder().getOrCreate());
      TitledSection header = new TitledSection(getSettings(), title, content, helpText);
      component = new VerticalStackPanel(header);
    }
    // updateUI is reapplied on every call so that a cached popup picks up the current look and
    // feel before it is shown again.
    SwingUtils2.forEachComponent(component, JComponent::updateUI);
    VerticalStackPanel result = component;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Nullable
  protected final <ReturnType> ReturnType runWithStatus(@NotNull ProfilerTask<ReturnType> task) {
    // The task runs first. If cancellation was requested, the next step ends the run before any
    // refresh happens.
    return new AgentCommandRunner(controller).executeWithProgress((progress, runner) -> {
      ReturnType result = task.run(progress, runner);
      progress.checkCanceled();
      DbUpdater activityTracker = panel.getActivityTracker();
      // A suspended tracker is skipped, so no update request is queued while it is paused.
      if (!activityTracker.isSuspended())
        activityTracker.requestUpdate();

      // The status is refreshed after the task and checked for cancellation again, so a cancel
      // during the refresh still stops the result from being returned normally.
      controller.refreshStatus();
      progress.checkCanceled();
      return result;
    });
  }

  protected final void tryRunAction(@NotNull Runnable task) { runAction(task); }

  /**
   * Adapts a plain Runnable to the status runner by returning null as its result.
   */
  protected final void runAction(@NotNull Runnable task) {
    runWithStatus((progress, runner) -> {
      task.run();
      return null;
    });
  }

  protected <T extends JComponent> void setComponentFactory(
      @NotNull Supplier<T> factory, @NotNull Consumer<T> updater) {

    // Replaces any earlier factory, and a component already created by the earlier holder is
    // dropped with it.
    lazyComponent = new LazyComponent<>(factory, updater);
  }

  protected <T extends JComponent> void setComponentFactory(
      @NotNull Supplier<T> factory, @NotNull Task task) {

    // This variant ignores the component passed to the updater and simply executes the task each
    // time the action is performed.
    lazyComponent = new LazyComponent<>(factory, component -> task.execute());
  }

  @NotNull
  private LazyComponent<? extends JComponent> getHolder() {
    // Fails if the subclass never called setComponentFactory.
    LazyComponent<? extends JComponent> result = Preconditions2.requireNonNull(lazyComponent);
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @NotNull
  @Override
  public JComponent getPopupComponent() {
    VerticalStackPanel result = createComponent();
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  /**
   * Holds a component that is created on first use and then kept, together with the updater
   * applied to it on each perform.
   */
  private static class LazyComponent<T extends JComponent> {
    @NotNull private final Supplier<T> factory;
    @NotNull private final Consumer<T> updater;
    @Nullable private T instance;

    public LazyComponent(@NotNull Supplier<T> factory, @NotNull Consumer<T> updater) {
      this.factory = factory;
      this.updater = updater;
    }

    @NotNull
    private T getOrCreate() {
      // The factory runs at most once per holder, and every later call returns the same instance.
      if (instance == null) {
        instance = factory.get();
      }

      T result = instance;
      if (result == null) throw new IllegalStateException("Method must not return null");
      return result;
    }

    private void applyUpdate() {
      updater.accept(getOrCreate());
    }
  }
}
