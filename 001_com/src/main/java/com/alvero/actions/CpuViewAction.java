/*
 * Opens a CPU profiling view as a tab for the snapshot in the current context. performAction holds
 * the context's view source in sampleSettings only while the inherited performAction runs.
 * createCpuView reads that field, so the source's settings reach the view only when it is built
 * inside that call. The view is then set to the given profiling index, and the tracker's root node
 * is registered as its detail source. The action is enabled only when the context yields a
 * snapshot.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.VisitTracker;
import com.alvero.ui.CpuProfilingView;
import com.alvero.ak.action.ViewSettings;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.overview.ViewSource;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CpuViewAction extends ViewTabAction {
  @NotNull public static final String CPU_TITLE = "CPU";
  
  /**
   * Non-null only during performAction; at any other time views are built with null settings.
   */
  @Nullable private ViewSource sampleSettings;

  public CpuViewAction(@NotNull AppComponent2 appComponent) {
    super(appComponent, true);
    setText(CPU_TITLE + "{C}");
  }

  @Override
  public void performAction(@NotNull ActionContext context) {
    sampleSettings = context.find(PropertyKeys.VIEW_SOURCE);
    super.performAction(context);
    // Cleared so a view built outside a later performAction call cannot pick up a stale source.
    sampleSettings = null;
  }

  @NotNull
  protected CpuProfilingView createCpuView(@NotNull Database database, @Nullable ProfilingContext context, int profilingId) {
    ViewSettings viewSettings = sampleSettings != null ? sampleSettings.getSettings() : null;
    CpuProfilingView def = new CpuProfilingView(session, database, context, viewSettings);
    def.selectIndex(profilingId);
    bindDetailSource(def, context != null ? context.getTracker().getRootNode() : null);
    return def;
  }

  /**
   * With no profiling context there is no tracker, so nothing is registered and the component gets
   * no detail source.
   */
  private static void bindDetailSource(@NotNull JComponent component, @Nullable VisitTracker library) {
    if (library == null) return;
    ComponentContextFactory.register(component, PropertyKeys.DETAIL_SOURCE, () -> library);
  }

  
  @Override
  @NotNull
  protected String getTabTitle() {
    return CPU_TITLE;
  }

  @Override
  @NotNull
  public Icon getTabIcon() {
    return session.getThreadPool().cpuIcon;
  }

  @Override
  public void beforeAction(@NotNull ActionContext context) {
    setEnabled(getSnapshotOf(context) != null);
  }

  @NotNull
  @Override
  protected JComponent createComponent(@NotNull Database database, @Nullable ProfilingContext context, int profilingId) {
    return createCpuView(database, context, profilingId);
  }
}
