/*
 * Shows one card per allocation profiling mode. Each card describes the mode, holds any settings
 * panel for it, and lists which kinds of collected data it offers. The constructor builds three
 * cards (classic, heap sampling and counting) and keeps the classic and heap sampling settings
 * panels in fields so callers can read and enable them. A caller ties each mode's radio button to
 * its card with bindRadio, and setOptionsEnabled switches the settings inputs together.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.CardPanel;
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

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AllocationModesPanel extends CardPanel {

  private static final int PANEL_WIDTH = 590;

  /**
   * Card ids used by registerMode; bindRadio must be given one of these for its radio to reach a
   * registered card.
   */
  static final String MODE_CLASSIC = "classic";
  static final String MODE_HEAP_SAMPLING = "heapSampling";
  static final String MODE_COUNTING = "counting";

  
  /**
   * Supplies the available and unavailable icons used for each collected-data row.
   */
  private final @NotNull IconSet messages;
  
  final @NotNull MemoryOverheadPanel classicOptions;
  final @NotNull HeapSamplingPanel heapSamplingOptions;
  


  public AllocationModesPanel(final @NotNull IconSet messages) {
    this.messages = messages;
    {
      var tab = new ModeTab("Record thread and stack trace where objects are allocated.<br>"
        + "<br>Use to find code that produces excessive garbage (lots of temporary objects), "
        + "as well as to learn where particular objects are created."
        + "<br><br>This allocation profiling mode uses, depending on Java version and agent options, "
        + "bytecode instrumentation or JVM heap sampling event to "
        + "register each created object to update allocated object size and count telemetry, "
        + "and records thread and stack for some of the objects according to the profiling settings.");
      // Each set call appends one row in call order, so the classic card lists five rows, all
      // available.
      tab.setStacksAvailable(true);
      tab.setPerThreadAvailable(true);
      tab.setSizeTelemetryAvailable(true);
      tab.setCountTelemetryAvailable(true);
      tab.setSnapshotAllocationAvailable(true);

      classicOptions = new MemoryOverheadPanel(false);
      tab.setSettingsPanel(classicOptions);

      registerMode(MODE_CLASSIC, tab);
    }
    {
      var tab = new ModeTab("Record thread and stack trace where objects are allocated.<br>"
        + "<br>Use to find code that produces excessive garbage (lots of temporary objects), "
        + "as well as to learn where particular objects are created."
        + "<br><br>This allocation profiling mode uses the JVM heap sampling event available in Java 11+ to record objects "
        + "created after allocating each N bytes on average, where N is called the <i>heap sampling interval</i>. "
        + "There is no profiling overhead for creation of the objects not being sampled.");
      tab.setStacksAvailable(true);
      tab.setPerThreadAvailable(true);
      tab.setSizeTelemetryAvailable(true);
      // Heap sampling differs from classic only here, where the count row gets the unavailable
      // icon.
      tab.setCountTelemetryAvailable(false);
      tab.setSnapshotAllocationAvailable(true);

      heapSamplingOptions = new HeapSamplingPanel();
      tab.setSettingsPanel(heapSamplingOptions);

      registerMode(MODE_HEAP_SAMPLING, tab);
    }
    
    {
      final var tab = new ModeTab("Find out objects of which classes and how many are being created.<br>"
        + "<br>Profiling overhead is very low. Use as a lightweight tool to get basic facts about object allocation.\n");
      // The counting card gets this extra row first and then five more, six in all. It has no
      // settings panel, so its card has no settings section.
      tab.addAvailableItem("Created object count by class and by method.");
      tab.setStacksAvailable(false);
      tab.setPerThreadAvailable(false);
      tab.setSizeTelemetryAvailable(false);
      tab.setCountTelemetryAvailable(true);
      tab.setSnapshotAllocationAvailable(false);
      
      registerMode(MODE_COUNTING, tab);
    }
  }

  /**
   * createComponent runs right away and its result is cached, so rows or a settings panel added to
   * the tab after registration would not appear.
   */
  private void registerMode(@NotNull String id, @NotNull ModeTab tab) {
    addCard(id, tab.createComponent());
  }


  
  /**
   * Only the SELECTED event switches cards. The DESELECTED event from the radio that loses
   * selection is ignored, so one selection change shows one card.
   */
  public void bindRadio(final @NotNull JRadioButton r, final @NotNull String panelId) {
    r.addItemListener(ev -> {
      if (ev.getStateChange() == ItemEvent.SELECTED) {
        showCard(panelId);
      }
    });
  }



  /**
   * sampledStacks is guarded against null, while the other inputs are used directly.
   */
  public void setOptionsEnabled(boolean enabled) {
    classicOptions.sizeSpinner.setEnabled(enabled);
    classicOptions.sizeField.setEnabled(enabled);
    if (classicOptions.sampledStacks != null) classicOptions.sampledStacks.setEnabled(enabled);
    heapSamplingOptions.sampleIntervalField.setEnabled(enabled);
  }



  private static class CollectedItem {

    final @NotNull Icon icon;
    final @NotNull String text;

    public CollectedItem(@NotNull Icon icon, @NotNull String text) {
      this.icon = icon;
      this.text = text;
    }


  }



  /**
   * Collects a mode's description, optional settings panel and data rows, then builds the card
   * once. modeName holds the HTML description text shown at the top of the card.
   */
  private class ModeTab {

    private final @NotNull String modeName;
    private final @NotNull ArrayList<CollectedItem> items = new ArrayList<>();
    private @Nullable JPanel settingsPanel;
    private @Nullable JPanel panel;

    public ModeTab(@NotNull String modeName) {
      this.modeName = modeName;
    }

    public @NotNull JComponent createComponent() {
      // Returns the cached panel on later calls, so the card is built only once.
      if (panel != null)
        return panel;
      
      final var b = new GridBuilder();
      final var descriptionPane = HtmlPaneBuilder.create().setText(modeName).createPane();
      // Setting a width of 590 before asking for the preferred size makes the HTML pane wrap its
      // text at that width. The preferred height read back then fits the wrapped text, and the
      // width stays fixed at 590.
      descriptionPane.setSize(new Dimension(PANEL_WIDTH, 10));
      descriptionPane.setPreferredSize(new Dimension(PANEL_WIDTH, descriptionPane.getPreferredSize().height));
      b.addRow(descriptionPane);
      
      // Only modes with a settings panel get the Profiling settings caption and row; the counting
      // mode skips both.
      if (settingsPanel != null) {
        b.addRow(SwingUtils.createCaptionLabel("Profiling settings"))
         .insets.top = Dimens.scale(2);
        
        final var settingsBuilder = new GridBuilder();
        settingsBuilder.addFilled(settingsPanel);
        b.addRow(settingsBuilder.build())
         .insets.top = Dimens.scale(1);
      }
      b.addGap();
      
      b.addRow(SwingUtils.createCaptionLabel("Collected data"))
       .insets.top = Dimens.scale(2);
      
      final var itemBuilder = new ReportBuilder();
      // Each row is an icon, a fixed gap and then the text, in the order the rows were added.
      for (var item : items) {
        itemBuilder.addIcon(item.icon).gap(Dimens.ICON_GAP);
        itemBuilder.addText(item.text);
      }
      b.addRow(itemBuilder).insets.top = Dimens.scale(1);
      
      panel = new JPanel(new BorderLayout());
      JPanel descriptionAndSettings = b.build();
      // Placing the grid at WEST keeps it at its preferred width instead of stretching it across
      // the card.
      panel.add(descriptionAndSettings, BorderLayout.WEST);
      return panel;
    }

    public void setSettingsPanel(final @NotNull JPanel panel) {
      this.settingsPanel = panel;
    }
    
    public void addAvailableItem(@NotNull String text) {
      items.add(new CollectedItem(messages.availableIcon, text));
    }

    public void addUnavailableItem(@NotNull String text) {
      items.add(new CollectedItem(messages.unavailableIcon, text));
    }

    /**
     * Each set method appends exactly one row with the available or unavailable icon and matching
     * text. Calling one twice adds two rows.
     */
    public void setStacksAvailable(boolean available) {
      if (available)
        addAvailableItem("Allocation stacks are available.");
      else 
        addUnavailableItem("Allocation stacks are not available.");
    }
    
    public void setPerThreadAvailable(boolean available) {
      if (available) 
        addAvailableItem("Per-thread profiling results are available.");
      else
        addUnavailableItem("Per-thread profiling results are not available.");
    }

    public void setCountTelemetryAvailable(boolean available) {
      if (available)
        addAvailableItem("Allocated object count telemetry is available.");
      else
        addUnavailableItem("Allocated object count telemetry is not available, only the sample count.");
    }

    public void setSizeTelemetryAvailable(boolean available) {
      if (available)
        addAvailableItem("Allocated object size telemetry is available.");
      else
        addUnavailableItem("Allocated object size telemetry is not available.");
    }
    
    public void setSnapshotAllocationAvailable(boolean available) {
      if (available)
        addAvailableItem("Allocation information for individual objects is available in a memory snapshot.");
      else
        addUnavailableItem("Allocation information for individual objects is not available.");
    }

  }

}
