package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.ui.IconSet;
import com.alvero.ui.PageSwitcher;

import java.awt.event.ItemEvent;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The settings page of each CPU profiling mode, one card per mode: sampling and tracing have their
 * option panels, call counting has no options. A bound radio button switches to its mode's page.
 */
final class CpuOptionsEditor extends PageSwitcher {
  @NotNull final CpuProfilingPanel samplingOptions = new CpuProfilingPanel();
  @NotNull final CpuTracingOptionsPanel tracingOptions = new CpuTracingOptionsPanel();

  /**
   * Cards are keyed by mode, so showInstantly(mode) reaches the matching panel.
   */
  CpuOptionsEditor(@NotNull final IconSet icons) {
    addCardComponent(CpuProfilingMode.CPU_MODE_SAMPLING, samplingOptions);
    addCardComponent(CpuProfilingMode.CPU_MODE_TRACING, tracingOptions);
    // Call counting gets an empty card so that selecting it still replaces the previous page.
    addCardComponent(CpuProfilingMode.CPU_MODE_CALL_COUNTING, new JPanel());
  }

  /**
   * Only SELECTED events switch the page, so the deselect event of the previous button does not
   * flip it back.
   */
  void bindRadioButton(@NotNull final JRadioButton radioButton, @NotNull final CpuProfilingMode mode) {
    radioButton.addItemListener(event -> {
      if (event.getStateChange() == ItemEvent.SELECTED) {
        showInstantly(mode);
      }
    });
  }
}
