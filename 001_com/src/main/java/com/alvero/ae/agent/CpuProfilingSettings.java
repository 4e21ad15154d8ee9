/*
 * Card panel that shows, for each CPU profiling mode, a description of how the mode works, which
 * data it collects and a button for its settings. The constructor builds one CpuModeSection per
 * mode and fills in its notes. registerSection then stores the section under its mode key and adds
 * its built content as a card. bindRadioButton later switches to that card when a radio button
 * becomes selected, and setSectionsEnabled toggles the settings button of every registered
 * section.
 */
package com.alvero.ae.agent;

import com.alvero.actions.CpuSamplingAction;
import com.alvero.actions.CpuTracingAction;
import com.alvero.ui.CardPanel;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.DescriptionBuilder;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.Scale;
import com.alvero.ui.SettingsButton;
import com.alvero.ui.Tooltip;
import com.alvero.ui.menu.AbstractMenuItem;
import com.alvero.ui.widgets.ModeSelector;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.protocol.generated.CpuProfilingMode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;

class CpuProfilingSettings extends CardPanel {
  /**
   * Width in pixels given to each description pane, so its text wraps at this width before its
   * height is measured.
   */
  private static final int panelWidth = 590;

  static final String SAMPLING_MODE = "sampling";
  static final String ASYNC_SAMPLING_MODE = "asyncSampling";
  static final String TRACING_MODE = "tracing";
  static final String CALL_COUNTING_MODE = "callCounting";

  @NotNull
  final ModeSelector<CpuProfilingMode> modeSelector = new ModeSelector<>("");

  /**
   * Maps a mode key to its section. It is filled only through registerSection and read by
   * setSectionsEnabled.
   */
  @NotNull
  private final HashMap<String, CpuModeSection> sectionsByMode = new HashMap<>();

  @NotNull
  private final ProfilingSettings settings;

  public CpuProfilingSettings(@NotNull ProfilingSettings settings) {
    this.settings = settings;
    CpuModeSection section;

    section = new CpuModeSection(
      "Sampling estimates times of methods by periodically probing stacks of running threads. "
      + "Overhead is usually low and depends on sampling period and number of threads. "
      + "In this mode method invocation counts are not available. "
      + "Time accuracy is high for long methods and low for short.");
    // Notes must be added before registerSection, because buildContent reads the items list once
    // and caches the panel it builds, so notes added afterwards would never appear.
    section.describeCallStacks(true);
    section.describeTimeMeasurement(true);
    section.describeInvocationCounts(false);
    // The settings button is also read during buildContent, so it has to be set before the section
    // is registered.
    section.addSettingsButton("CPU sampling settings...", new CpuSamplingAction());
    registerSection(SAMPLING_MODE, section);

    section = new CpuModeSection(//<editor-fold defaultstate="collapsed" desc="Description">
        "In tracing mode profiler listens method enter and leave events to measure time "
            + "and invocation counts of each method. "
            + "Overhead is usually high and depends on the settings.");//</editor-fold>
    section.describeCallStacks(true);
    section.describeTimeMeasurement(true);
    section.describeInvocationCounts(true);
    section.addSettingsButton("CPU tracing settings...", new CpuTracingAction());
    registerSection(TRACING_MODE, section);
  }

  /**
   * Registering the same mode key twice replaces the map entry, so setSectionsEnabled would then
   * reach only the later section's button.
   */
  private void registerSection(@NotNull String mode, @NotNull CpuModeSection section) {
    sectionsByMode.put(mode, section);
    addCard3(mode, section.buildContent());
  }

  /**
   * Only the SELECTED transition switches cards and any DESELECTED event is ignored, so the
   * visible card follows whichever bound button becomes selected.
   */
  public void bindRadioButton(@NotNull JRadioButton radioButton, @NotNull final String mode) {
    radioButton.addItemListener(e -> {
      if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
        showCardInstantly(mode);
      }
    });
  }

  /**
   * A non-static inner class, so its note methods can read the outer settings for the available
   * and unavailable icons.
   */
  private class CpuModeSection {
    @NotNull
    private final String description;
    @Nullable
    private final JPanel extraPanel;
    @NotNull
    private final ArrayList<NoteItem> items = new ArrayList<>();
    /**
     * When null, buildContent puts a filler in the bottom row instead of a button.
     */
    @Nullable
    private SettingsButton settingsButton;
    /**
     * Caches the result of buildContent, and stays null until the first build.
     */
    @Nullable
    private JPanel contentPanel;

    public CpuModeSection(@NotNull String description) {
      this(description, null);
    }

    public CpuModeSection(@NotNull String description, @Nullable JPanel extraPanel) {
      this.description = description;
      this.extraPanel = extraPanel;
    }

    @NotNull
    public JComponent buildContent() {
      // Repeat calls return the cached panel, so later changes to items or the settings button are
      // not reflected.
      if (contentPanel != null) return contentPanel;
      GridBuilder builder = new GridBuilder();
      JTextPane descriptionPane = DescriptionBuilder.create().withText(description).build();
      // Giving the pane a width first lets it lay out its text at that width, so the preferred
      // height read on the next line matches the wrapped text; the pane is then pinned to that
      // width and height.
      descriptionPane.setSize(new Dimension(panelWidth, 10));
      descriptionPane.setPreferredSize(new Dimension(panelWidth, descriptionPane.getPreferredSize().height));
      builder.add(descriptionPane);

      if (extraPanel != null) {
        builder.add(extraPanel);
      }

      builder.addSeparator();

      builder.add(ComponentUtils.createHeader("Collected data")).insets.top = Scale.scale(2.0);
      final Tooltip panel = new Tooltip();
      // Each note is drawn as its icon, a gap, then its text. Available and unavailable notes
      // differ only in the icon taken from the settings.
      for (NoteItem item : items) {
        panel.addIcon(item.icon).addGap(Scale.iconGap);
        panel.addText(item.text);
      }
      builder.add(panel).insets.top = Scale.scale(1.0);
      // With no button a filler takes the last row; otherwise the button is wrapped in its own
      // grid panel and added with the same top inset.
      if (settingsButton == null) {
        builder.addFiller().insets.top = Scale.scale(2.0);
      } else {
        GridBuilder buttonPanel = new GridBuilder();
        buttonPanel.add(settingsButton);
        builder.add(buttonPanel.build()).insets.top = Scale.scale(2.0);
      }

      contentPanel = new JPanel(new BorderLayout());
      JPanel panelv = builder.build();
      // The West region of a BorderLayout keeps the grid at its preferred width on the left
      // instead of stretching it across the card.
      contentPanel.add(panelv, "West");
      return contentPanel;
    }

    public void addSettingsButton(@NotNull String text, @NotNull AbstractMenuItem action) {
      this.settingsButton = SettingsButton.create(text, action);
    }

    public void addAvailableNote(@NotNull String note) {
      items.add(new NoteItem(settings.availableIcon, note));
    }

    public void addUnavailableNote(@NotNull String note) {
      items.add(new NoteItem(settings.unavailableIcon, note));
    }

    /**
     * Each describe method adds exactly one note, choosing positive wording with the available
     * icon or negative wording with the unavailable icon from the flag. For example, the sampling
     * section passes false for invocation counts and so gets the unavailable icon for that note.
     */
    public void describeCallStacks(boolean supported) {
      if (supported) {
        addAvailableNote("Call stacks are available.");
      } else {
        addUnavailableNote("Call stacks are not available.");
      }
    }

    public void describeTimeMeasurement(boolean supported) {
      if (supported) {
        addAvailableNote("Method CPU or wall time is measured according to settings.");
      } else {
        addUnavailableNote("Method time cannot be measured.");
      }
    }

    public void describeInvocationCounts(boolean supported) {
      if (supported) {
        addAvailableNote("Method invocation counts are available.");
      } else {
        addUnavailableNote("Method invocation counts are not available.");
      }
    }
  }

  private static class NoteItem {
    @NotNull
    final Icon icon;
    @NotNull
    final String text;

    public NoteItem(@NotNull Icon icon, @NotNull String text) {
      this.icon = icon;
      this.text = text;
    }
  }

  /**
   * Only sections that have a settings button are affected; their descriptions and notes stay
   * unchanged.
   */
  public void setSectionsEnabled(final boolean enabled) {
    for (CpuModeSection section : sectionsByMode.values()) {
      if (section.settingsButton != null) {
        section.settingsButton.setEnabled(enabled);
      }
    }
  }
}
