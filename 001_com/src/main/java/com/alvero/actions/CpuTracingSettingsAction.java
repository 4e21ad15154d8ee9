/*
 * Menu action for CPU tracing settings that sets its label and description up front and, when run,
 * builds a CpuTracingPanel.
 */
package com.alvero.actions;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.CpuTracingPanel;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

public final class CpuTracingSettingsAction extends MenuAction {
  public CpuTracingSettingsAction() {
    setText("CPU Tracing...{T}");
    setShortDescription("Configure measurement settings for CPU tracing");
  }

  @Override
  public void performAction(@NotNull final ActionContext context) {
    // Each run creates a fresh panel and ignores the context.
    new CpuTracingPanel().addButton("CPU Tracing Settings");
  }
}
