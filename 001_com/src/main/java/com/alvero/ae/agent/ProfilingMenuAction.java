/*
 * Base class for the profiling menu actions. It keeps the agent client from the context, disables
 * the action while the agent is busy, and lazily builds one popup component per action. Subclasses
 * send agent requests through runAction, which wraps them in runInTransaction so each request is
 * followed by clearing collected profile data and refreshing the agent status.
 */
package com.alvero.ae.agent;

import com.alvero.client.AgentClient;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.menu.AbstractMenuItem;
import com.alvero.ui.menu.MenuItemSource;
import com.alvero.ui.profiling.data.ProfileCollector;
import com.alvero.ui.context.ActionContext;

import java.awt.Dimension;

import javax.swing.JComponent;

abstract class ProfilingMenuAction<PopupComponentType extends ActionItem> extends AbstractMenuItem implements MenuItemSource {
  @NotNull
  protected final AgentContext context;

  @NotNull
  protected final AgentClient agent;

  @Nullable
  private PopupComponentType cachedComponent;

  public ProfilingMenuAction(@NotNull AgentContext context) {
    this.context = context;
    this.agent = context.getAgent();
    setPreferredSize(new Dimension(40, 40));
  }

  @Override
  public void update(@NotNull ActionContext context) {
    // Subclasses call this first and then set their labels, so every action is disabled while the
    // agent reports busy.
    setEnabled(!agent.isBusy());
  }

  @NotNull
  protected final ProfilingSettings getSettings() {
    return context.getSettingsHolder().getSettings();
  }

  @NotNull
  public abstract PopupComponentType createPopupComponent();

  @Override
  @NotNull
  public final Alignment getAlignment() {
    return Alignment.LEFT;
  }

  @NotNull
  public final PopupComponentType getOrCreateComponent() {
    // The component is created once and reused, so perform reads user input from the same instance
    // the popup displays.
    if (cachedComponent == null) {
      cachedComponent = createPopupComponent();
    }
    return cachedComponent;
  }

  @NotNull
  public final PopupComponentType buildComponent() {
    PopupComponentType component = getOrCreateComponent();
    // Each request through getComponent refreshes the state and applies updateUI across the
    // component tree.
    component.updateState();

    ComponentUtils.applyToComponent(component, JComponent::updateUI);

    return component;
  }

  // Runs the task, then drops collected profile data and refreshes the agent status
  @Nullable
  protected final <ReturnType> ReturnType runInTransaction(@NotNull AgentTask<ReturnType> body) {
    return new AgentTaskRunner(agent).executeTask((ignored1, ignored2) -> {
                                          // The body's result is kept and returned at the end.
                                          // flush is called on ignored1 after the body and again
                                          // after the status refresh. Collected data is cleared
                                          // only when the collector is non-empty.
                                          ReturnType result = body.run(ignored1, ignored2);
                                          ignored1.flush();

                                          ProfileCollector collector = context.getProfileCollector();
                                          if (!collector.isEmpty()) {
                                            collector.clear();
                                          }

                                          agent.refreshStatus();
                                          ignored1.flush();
                                          return result;
                                        }
    );
  }

  protected final void runAction(@NotNull Runnable body) {
    runInTransaction((ignored1, ignored2) -> {
      body.run();
      return null;
    });
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return buildComponent();
  }
}
