/*
 * Opens a deadlock panel as a tab for the snapshot in the current context. The context's view
 * source is held in sampleSettings only while the inherited performAction runs.
 * createDeadlocksView takes its view host from that source, or null when there is none. The panel
 * is built from the database and its thread states; the profiling context and id passed in are not
 * read. The action is enabled only when the context yields a snapshot.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.ProfilingContext;
import com.alvero.ak.action.ViewHost;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.deadlock.DeadlockPanel;
import com.alvero.ak.overview.ViewSource;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeadlocksViewAction extends ViewTabAction {
  @Nullable private ViewSource sampleSettings;

  public DeadlocksViewAction(@NotNull AppComponent2 appComponent) {
    super(appComponent, true);
    setText("Deadlocks{D}");
  }

  @Override
  public void performAction(@NotNull ActionContext context) {
    sampleSettings = context.find(PropertyKeys.VIEW_SOURCE);
    super.performAction(context);
    // Reset after the call so the source never outlives one action run.
    sampleSettings = null;
  }

  @NotNull
  protected DeadlockPanel createDeadlocksView(@NotNull Database database, @Nullable ProfilingContext context, int profilingId) {
    ViewHost host = sampleSettings != null ? sampleSettings.getViewHost() : null;
    return new DeadlockPanel(session, database, host,
                             database.getStates());
  }

  @Override
  @NotNull
  protected String getTabTitle() {
    return "Deadlocks";
  }

  @Override
  @NotNull
  public Icon getTabIcon() {
    return session.getThreadPool().deadlocksIcon;
  }

  @Override
  public void beforeAction(@NotNull ActionContext context) {
    setEnabled(getSnapshotOf(context) != null);
  }

  @NotNull
  @Override
  protected JComponent createComponent(@NotNull Database database, @Nullable ProfilingContext context, int profilingId) {
    return createDeadlocksView(database, context, profilingId);
  }
}
