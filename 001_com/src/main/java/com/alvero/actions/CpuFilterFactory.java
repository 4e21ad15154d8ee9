/*
 * Builds tab descriptions for CPU profiling views and opens the plain view from the menu.
 * createCpuView makes a view with no profiling session. createWhatIfCpuView passes the session,
 * keeps the selection and binds MenuKeys.extra to the session's call-tree filter; create only
 * delegates to it. perform shows the plain view for the session panel's database in its tabs.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.ui.CpuProfilingView;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.welcome.SessionPanel;
import com.alvero.ae.welcome.TabBuilder;

public final class CpuFilterFactory extends AppAction {

  @NotNull
  private final ServiceComponent service;

  public CpuFilterFactory(@NotNull ServiceComponent service) {
    this.service = service;
    setName("CPU{C}");
    setSmallIcon(service.getTheme().cpuTabIcon);
  }

  @NotNull
  public static TabBuilder<CpuProfilingView> createCpuView(@NotNull ServiceComponent serviceContext, @NotNull Database source) {
    return TabBuilder.<CpuProfilingView>create()
        .withTitle("CPU")
        .withIcon(serviceContext.getTheme().cpuTabIcon)
        .withViewSupplier(() -> new CpuProfilingView(serviceContext, source, null));
  }

  @NotNull
  public static TabBuilder<CpuProfilingView> createWhatIfCpuView(
      @NotNull ServiceComponent serviceContext,
      @NotNull Database source,
      @NotNull ProfilingSession session) {
    return TabBuilder.<CpuProfilingView>create()
        .withTitle("CPU (What-If)")
        .withIcon(serviceContext.getTheme().cpuTabIcon)
        .withKeepSelection(true)
        .withViewSupplier(() -> {
          CpuProfilingView view = new CpuProfilingView(serviceContext, source, session);
          // A supplier is bound rather than a value, so each lookup reads the filter the session
          // holds at that moment.
          ActionContexts.bindSupplier(view, MenuKeys.extra, () -> session.getCallTreeTimes().getFilter());
          return view;
        });
  }

  @NotNull
  public static TabBuilder<CpuProfilingView> create(
      @NotNull ServiceComponent serviceContext,
      @NotNull Database source,
      @NotNull ProfilingSession session) {
    return createWhatIfCpuView(serviceContext, source, session);
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    setEnabled(context.has(MenuKeys.tabbedPane));
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    SessionPanel sessionPanel = context.require(MenuKeys.tabbedPane);
    createCpuView(service, sessionPanel.getInfo()).showIn(sessionPanel.getTabs());
  }
}
