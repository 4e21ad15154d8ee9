package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.ui.IconSet;
import com.alvero.ui.PageSwitcher;

import java.awt.event.ItemEvent;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The settings page of each allocation profiling mode, one card per mode: heap sampling and
 * bytecode instrumentation each have an interval, object counting has no options. A bound radio
 * button switches to its mode's page.
 */
final class AllocationOptionsEditor extends PageSwitcher {
  @NotNull final HeapSamplingIntervalOption heapSamplingInterval = new HeapSamplingIntervalOption();
  @NotNull final AllocationIntervalOption bciInterval = new AllocationIntervalOption();

  AllocationOptionsEditor(@NotNull final IconSet icons) {
    // Cards are keyed by mode, so showInstantly(mode) reaches the page of that mode.
    addCardComponent(AllocationProfilingMode.ALLOC_MODE_HEAP_SAMPLING, heapSamplingInterval);
    addCardComponent(AllocationProfilingMode.ALLOC_MODE_BCI, bciInterval);
    // Object counting gets an empty card so that selecting it still switches away from the
    // previous mode's page.
    addCardComponent(AllocationProfilingMode.ALLOC_MODE_OBJECT_COUNTING, new JPanel());
  }

  /**
   * Only SELECTED events switch the page, so the deselect event of the previous button does not
   * flip it back.
   */
  void bindRadioButton(@NotNull final JRadioButton radioButton, @NotNull final AllocationProfilingMode mode) {
    radioButton.addItemListener(event -> {
      if (event.getStateChange() == ItemEvent.SELECTED) {
        showInstantly(mode);
      }
    });
  }
}
