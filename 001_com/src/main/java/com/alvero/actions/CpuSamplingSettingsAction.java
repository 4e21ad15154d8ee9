/*
 * Menu action for CPU sampling settings that sets its menu label and tooltip text in the
 * constructor and, when run, builds a CpuSamplingDialog.
 */
package com.alvero.actions;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.CpuSamplingDialog;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

public final class CpuSamplingSettingsAction extends MenuAction {
  public CpuSamplingSettingsAction() {
    setText("CPU Sampling...{S}");
    setShortDescription("Configure time measurement settings for CPU sampling");
  }

  @Override
  public void performAction(@NotNull final ActionContext context) {
    // A new dialog is built on every invocation, so no state is carried between runs; the context
    // argument is not read.
    new CpuSamplingDialog().addButton("CPU Sampling Settings");
  }
}
