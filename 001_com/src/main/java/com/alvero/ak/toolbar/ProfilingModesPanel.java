/*
 * Builds a card panel with one card per CPU profiling mode. Each card holds a description,
 * optional extra controls, a "Collected data" list of check or cross notes, and an optional
 * settings button. The constructor registers all four modes, and registering a mode builds and
 * caches its card at once. Callers switch cards by binding radio buttons to mode names through
 * bindModeButton. setPanesEnabled toggles only the settings buttons.
 */
package com.alvero.ak.toolbar;

import com.alvero.actions.CpuSamplingSettingsAction;
import com.alvero.actions.CpuTracingSettingsAction;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.ActionButton;
import com.alvero.ui.CardPanel;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ui.IconSet;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ProfilingModesPanel extends CardPanel {

  /**
   * Fixed width used to wrap description text so that its preferred height can be computed.
   */
  private static final int PANEL_WIDTH = 590;

  /**
   * Card keys; bindModeButton callers pass these to select a card.
   */
  static final String SAMPLING = "sampling";
  static final String ASYNC_SAMPLING = "asyncSampling";
  static final String TRACING = "tracing";
  static final String CALL_COUNTING = "callCounting";

  @NotNull
  private final IconSet settings;
  /**
   * These two radio buttons exist only on the asynchronous sampling card and choose between
   * CPU-only and periodic sampling.
   */
  @Nullable
  final JRadioButton samplingButton;
  @Nullable
  final JRadioButton tracingButton;

  /**
   * Maps each mode key to its ModeInfo so that setPanesEnabled can reach every settings button.
   */
  @NotNull
  private final HashMap<String, ModeInfo> modesByName = new HashMap<>();

  /**
   * Each block fills a ModeInfo fully before registerMode is called. Registration builds the
   * cached panel, so notes or settings added afterwards would not appear.
   */
  public ProfilingModesPanel(@NotNull IconSet settings) {
    this.settings = settings;

    {
      ModeInfo modeInfo = new ModeInfo("Sampling estimates times of methods by periodically probing stacks of running threads. Overhead is usually low and depends on sampling period and number of threads. In this mode method invocation counts are not available. Time accuracy is high for long methods and low for short.");
      modeInfo.setCallStacksAvailable(true);
      modeInfo.setPerThreadAvailable(true);
      modeInfo.setMethodTimeMeasured(true);
      modeInfo.setInvocationCountsAvailable(false);
      modeInfo.addSettingsAction("CPU sampling settings...", new CpuSamplingSettingsAction());
      registerMode(SAMPLING, modeInfo);
    }

    {
      GridBuilder gridBuilder = new GridBuilder();
      // The text gap is half the button gap. With integer division, a one-pixel scaled gap gives a
      // text gap of 0.
      final int buttonGap = Dimens.scaled(1);
      final int textGap = buttonGap / 2;

      samplingButton = ComponentUtils.createRadioButton("Asynchronous CPU sampling");
      // Indents the explanation lines by the radio button's text offset so they line up under the
      // label, not under the circle.
      int leftInset = ComponentUtils.getRadioButtonTextOffset(samplingButton);
      gridBuilder.add(samplingButton).setGap(buttonGap);
      gridBuilder.addText("Measures methods that consume CPU cycles. Wall time cannot be measured.\nMethods like sleep() or wait() will not be shown in the results.").setGap(textGap).setIndent(leftInset);

      tracingButton = ComponentUtils.createRadioButton("Asynchronous periodic sampling");
      gridBuilder.add(tracingButton).setGap(buttonGap);
      gridBuilder.addText("Samples all threads periodically regardless of thread status.\nMeasures wall or CPU time according to the settings.").setGap(textGap).setIndent(leftInset);

      gridBuilder.addVerticalSpacer();

      // Grouping makes the two sampling choices mutually exclusive; CPU-only sampling starts
      // selected.
      ButtonGroup samplingButtonGroup = new ButtonGroup();
      samplingButtonGroup.add(samplingButton);
      samplingButtonGroup.add(tracingButton);
      samplingButton.setSelected(true);

      // This card passes the radio-button grid as extra content, shown between the description and
      // the notes.
      ModeInfo modeInfo = new ModeInfo("Asynchronous sampling is a low overhead profiling mode that does not suffer from the Safepoint bias problem. Available on HotSpot JVM on a limited number of platforms.", gridBuilder.build());

      modeInfo.setCallStacksAvailable(true);
      modeInfo.setPerThreadAvailable(true);
      // A time note is added directly instead of calling setMethodTimeMeasured, so the text says
      // time depends on the mode as well as on the settings.
      modeInfo.addPositiveNote("Method CPU or wall time is measured according to the mode and settings.");
      modeInfo.setInvocationCountsAvailable(false);
      modeInfo.addSettingsAction("CPU sampling settings...", new CpuSamplingSettingsAction());
      registerMode(ASYNC_SAMPLING, modeInfo);
    }

    {
      ModeInfo modeInfo = new ModeInfo("In tracing mode profiler instruments application bytecode to measure time and invocation counts of each method. Trivial methods like getters and setters are skipped to achieve better performance. Overhead is usually high and depends on the settings.");
      modeInfo.setCallStacksAvailable(true);
      modeInfo.setPerThreadAvailable(true);
      modeInfo.setMethodTimeMeasured(true);
      modeInfo.setInvocationCountsAvailable(true);
      modeInfo.addSettingsAction("CPU tracing settings...", new CpuTracingSettingsAction());
      registerMode(TRACING, modeInfo);
    }

    {
      // Call counting adds no settings action, so its card shows a blank row where the button
      // would be.
      ModeInfo modeInfo = new ModeInfo("Call counting is designed to have minimal possible overhead. It provides a plain list of methods with invocation counts. Unlike other modes neither call stacks nor times are gathered. Trivial methods like getters and setters are skipped to achieve better performance.");
      modeInfo.setCallStacksAvailable(false);
      modeInfo.setPerThreadAvailable(false);
      modeInfo.setMethodTimeMeasured(false);
      modeInfo.setInvocationCountsAvailable(true);
      registerMode(CALL_COUNTING, modeInfo);
    }
  }

  /**
   * The same key is used for the map and the card, so the name given to bindModeButton also works
   * for show.
   */
  private void registerMode(@NotNull String modeName, @NotNull ModeInfo modeInfo) {
    modesByName.put(modeName, modeInfo);
    addCard(modeName, modeInfo.getPanel());
  }

  /**
   * Reacts only to SELECTED events; the DESELECTED event of the previously chosen button is
   * ignored, so the card does not flip twice.
   */
  public void bindModeButton(@NotNull JRadioButton button, @NotNull String modeName) {
    button.addItemListener(itemEvent -> {
      if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
        show(modeName);
      }
    });
  }

  /**
   * Only settings buttons are toggled; modes without one, such as call counting, are skipped.
   */
  public void setPanesEnabled(boolean enabled) {
    for (ModeInfo modeInfo : modesByName.values()) {
      if (modeInfo.settingsAction != null) {
        modeInfo.settingsAction.setEnabled(enabled);
      }
    }
  }

  /**
   * Inner (non-static) class so it can read the outer icon set for note icons.
   */
  private class ModeInfo {
    @NotNull
    private final String description;
    @NotNull
    private final ArrayList<ModeNote> notes = new ArrayList<>();
    @Nullable
    private final JPanel extraPanel;
    @Nullable
    private ActionButton settingsAction;
    @Nullable
    private JPanel cachedPanel;

    public ModeInfo(@NotNull String description) {
      this(description, null);
    }

    public ModeInfo(@NotNull String description, @Nullable JPanel extraPanel) {
      this.description = description;
      this.extraPanel = extraPanel;
    }

    @NotNull
    public JComponent getPanel() {
      // The panel is built once; later changes to notes or the settings action do not affect the
      // returned panel.
      if (cachedPanel != null) {
        return cachedPanel;
      }

      GridBuilder gridBuilder = new GridBuilder();
      JTextPane descriptionPane = HtmlPaneBuilder.create().setText(description).createPane();
      // fix the width first so that the preferred height is computed for wrapped text
      descriptionPane.setSize(new Dimension(PANEL_WIDTH, 10));
      descriptionPane.setPreferredSize(new Dimension(PANEL_WIDTH, descriptionPane.getPreferredSize().height));
      gridBuilder.add(descriptionPane);
      if (extraPanel != null) {
        gridBuilder.add(extraPanel);
      }
      gridBuilder.addVerticalSpacer();
      // The caption and the following rows get scaled top insets to separate the sections.
      gridBuilder.add(SwingUtils.createCaptionLabel("Collected data")).insets.top = Dimens.scaled(2);
      ReportBuilder reportBuilder = new ReportBuilder();
      // Notes appear in the order they were added, each as an icon, a small gap and its text.
      for (ModeNote note : notes) {
        reportBuilder.addIcon(note.icon).addSpacing(Dimens.SPACING_XS);
        reportBuilder.addTextLine(note.text);
      }
      gridBuilder.add(reportBuilder).insets.top = Dimens.scaled(1);
      if (settingsAction != null) {
        GridBuilder buttonGrid = new GridBuilder();
        buttonGrid.add(settingsAction);
        gridBuilder.add(buttonGrid.build()).insets.top = Dimens.scaled(2);
      } else {
        // The blank row keeps vertical spacing the same as on cards that have a settings button.
        gridBuilder.addBlankRow().insets.top = Dimens.scaled(2);
      }

      cachedPanel = new JPanel(new BorderLayout());
      // Placing the grid at WEST keeps it at its preferred width instead of stretching it across
      // the card.
      cachedPanel.add(gridBuilder.build(), BorderLayout.WEST);
      return cachedPanel;
    }

    /**
     * A second call replaces the earlier button; only one settings action is kept per mode.
     */
    public void addSettingsAction(@NotNull String title, @NotNull MenuAction action) {
      settingsAction = ActionButton.create(title, action);
    }

    public void addPositiveNote(@NotNull String text) {
      notes.add(new ModeNote(settings.markOkIcon, text));
    }

    public void addNegativeNote(@NotNull String text) {
      notes.add(new ModeNote(settings.markNotOkIcon, text));
    }

    /**
     * Each of these setters appends one positive or negative note; calling one twice adds two
     * notes.
     */
    public void setCallStacksAvailable(boolean callStacksAvailable) {
      if (callStacksAvailable) {
        addPositiveNote("Call stacks are available.");
      } else {
        addNegativeNote("Call stacks are not available.");
      }
    }

    public void setPerThreadAvailable(boolean perThreadAvailable) {
      if (perThreadAvailable) {
        addPositiveNote("Per-thread profiling results are available.");
      } else {
        addNegativeNote("Per-thread profiling results are not available.");
      }
    }

    public void setMethodTimeMeasured(boolean available) {
      if (available) {
        addPositiveNote("Method CPU or wall time is measured according to settings.");
      } else {
        addNegativeNote("Method time cannot be measured.");
      }
    }

    public void setInvocationCountsAvailable(boolean available) {
      if (available) {
        addPositiveNote("Method invocation counts are available.");
      } else {
        addNegativeNote("Method invocation counts are not available.");
      }
    }
  }

  /**
   * Immutable pair of icon and text for one line in the "Collected data" list.
   */
  private static class ModeNote {
    @NotNull
    final Icon icon;
    @NotNull
    final String text;

    public ModeNote(@NotNull Icon icon, @NotNull String text) {
      this.icon = icon;
      this.text = text;
    }
  }
}
