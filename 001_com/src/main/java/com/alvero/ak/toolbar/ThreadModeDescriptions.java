/*
 * Shows a description of the selected thread profiling mode as a card panel. The constructor
 * builds one ModeDescription per mode (HTML text plus icon-tagged notes) and registers each as a
 * card under FULL_MODE or STATES_MODE. bindButton wires a radio button so that selecting it
 * switches to its mode's card. A ModeDescription renders its panel once and caches it.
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
import javax.swing.JTextPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Card panel describing the data collected in each thread profiling mode.
 */
class ThreadModeDescriptions extends CardPanel {
  /**
   * Supplies the note icons: stateIcon marks data that is collected, warningIcon marks data that
   * is not.
   */
  @NotNull private final IconSet settings;

  /**
   * Fixed, display-scaled width at which the description HTML wraps.
   */
  private static final int PANEL_WIDTH = Dimens.scale(30);

  /**
   * Card keys used both by registerMode and by callers of bindButton, so a button's mode string
   * must match one of these to show a card.
   */
  static final String FULL_MODE = "full";
  static final String STATES_MODE = "states";

  public ThreadModeDescriptions(@NotNull IconSet settings) {
    super();
    this.settings = settings;

    {
      ModeDescription m = new ModeDescription(
              "<html>The profiler periodically records the states and stacks of running threads. "
                      + "This information makes it possible to build a timeline of thread states, as well as "
                      + "to estimate CPU usage.</html>");

      // Notes appear in the order added. They must be added before registerMode, because
      // buildPanel reads the items then and caches the result.
      m.addStatesNote();
      m.addCallStackNote(true);

      registerMode(FULL_MODE, m);
    }

    {
      ModeDescription m =
          new ModeDescription(
              "<html>The profiler periodically records only the states of running threads. "
                      + "Thread stacks are not recorded. "
                      + "This information makes it possible to build a timeline of thread states.<br>"
                      + "<br>"
                      + "Since information about thread stacks is not collected, "
                      + "the CPU usage estimation will be unavailable.</html>");

      m.addStatesNote();
      m.addCallStackNote(false);

      registerMode(STATES_MODE, m);
    }
  }

  /**
   * buildPanel runs here, once per mode. Items added to a description after registration would not
   * appear, since the panel is cached.
   */
  private void registerMode(@NotNull String mode, @NotNull ModeDescription description) {
    addCard(mode, description.buildPanel());
  }

  public void bindButton(@NotNull JRadioButton button, @NotNull String mode) {
    button.addItemListener(
        e -> {
          // Only SELECTED events switch cards. The DESELECTED event fired for the previously
          // chosen button in the same group is ignored, so it cannot override the new choice.
          if (e.getStateChange() == ItemEvent.SELECTED) {
            showCard(mode);
          }
        });
  }

  private class ModeDescription {

    @NotNull private final String text;
    @NotNull private final ArrayList<DescriptionItem> items = new ArrayList<>();

    @Nullable private JPanel cachedPanel;

    public ModeDescription(@NotNull String text) {
      this.text = text;
    }

    @NotNull
    public JComponent buildPanel() {
      // After the first call, every call returns the same panel instance.
      if (cachedPanel != null) return cachedPanel;

      GridBuilder b = new GridBuilder();

      JTextPane pane =
          HtmlPaneBuilder.create()
              .setText(text)
              .createPane();

      // Sizing the pane to the fixed width first lets it compute the wrapped text height for that
      // width. The preferred size then keeps that width with the resulting height; the 10 is only
      // a placeholder height.
      pane.setSize(new Dimension(PANEL_WIDTH, 10));
      pane.setPreferredSize(new Dimension(PANEL_WIDTH, pane.getPreferredSize().height));
      b.add(pane);
      b.endRow();

      b.add(SwingUtils.createCaptionLabel("Collected data")).insets.top = Dimens.scale(2);

      ReportBuilder r = new ReportBuilder();

      // Each note becomes an icon, a Dimens.GAP space, then its text paragraph. For the
      // states-only mode this gives a state-icon line and a warning-icon line.
      for (DescriptionItem i : items) {
        r.addIcon(i.icon).withSpacing(Dimens.GAP);
        r.addParagraph(i.text);
      }

      b.add(r).insets.top = Dimens.scale(1);

      cachedPanel = new JPanel(new BorderLayout());

      JPanel p = b.build();

      // Adding the grid at WEST keeps it at its preferred width instead of stretching it across
      // the card.
      cachedPanel.add(p, BorderLayout.WEST);

      return cachedPanel;
    }

    public void addStateItem(@NotNull String text) {
      items.add(new DescriptionItem(settings.stateIcon, text));
    }

    public void addWarningItem(@NotNull String text) {
      items.add(new DescriptionItem(settings.warningIcon, text));
    }

    /**
     * Passing true adds a state-icon note that stacks are available. Passing false adds a
     * warning-icon note that they are not.
     */
    public void addCallStackNote(boolean available) {
      if (available) {
        addStateItem("Call stacks are available.");
      } else {
        addWarningItem("Call stacks are not available.");
      }
    }

    public void addStatesNote() {
      addStateItem("Thread states are available.");
    }
  }


  private static class DescriptionItem {
    @NotNull final Icon icon;
    @NotNull final String text;

    public DescriptionItem(@NotNull Icon icon, @NotNull String text) {
      this.icon = icon;
      this.text = text;
    }
  }
}
