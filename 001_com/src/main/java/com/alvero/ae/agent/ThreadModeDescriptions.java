/*
 * Card panel with one description card per thread profiling mode, keyed by FULL_MODE and
 * STATES_MODE. Each card comes from a DescriptionSection. It holds an HTML paragraph fixed to
 * DESCRIPTION_WIDTH, a "Collected data" header, and a tooltip listing entries, each with the
 * available or unavailable icon from the ProfilingSettings. bindButton ties a radio button to a
 * card id, so selecting the button switches to that card at once. Entries must be added before
 * buildPanel runs, because the built panel is cached and later entries do not appear.
 */
package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.CardPanel;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.Scale;
import com.alvero.ui.Tooltip;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;

class ThreadModeDescriptions extends CardPanel {
    /**
     * Card ids; ThreadProfilingOption passes these to bindButton, so they must match the ids given
     * to addSection.
     */
    static final String FULL_MODE = "full";
    static final String STATES_MODE = "states";
    /**
     * Width in pixels of 30 scale units, used for every description paragraph.
     */
    private static final int DESCRIPTION_WIDTH = Scale.toPixels(30.0);

    @NotNull
    private final ProfilingSettings settings;

    public ThreadModeDescriptions(@NotNull ProfilingSettings settings) {
        this.settings = settings;

        {
            DescriptionSection fullSection = new DescriptionSection(
                "<html>The profiler periodically records the states and stacks of running threads. This information makes it possible"
                    + " to build a timeline of thread states, as well as to estimate CPU usage.</html>"
            );

            // Entries show in the order they are added, so the states line comes before the call
            // stacks line.
            fullSection.addStatesNote();
            fullSection.setCallStacks(true);

            addSection(FULL_MODE, fullSection);
        }

        {
            DescriptionSection statesSection = new DescriptionSection(
                "<html>The profiler periodically records only the states of running threads. Thread stacks are not recorded. This"
                    + " information makes it possible to build a timeline of thread states.<br><br>Since information about thread"
                    + " stacks is not collected, the CPU usage estimation will be unavailable.</html>"
            );

            statesSection.addStatesNote();
            statesSection.setCallStacks(false);

            addSection(STATES_MODE, statesSection);
        }
    }

    private void addSection(@NotNull String id, @NotNull DescriptionSection section) {
        // Builds the section's panel immediately and registers it under the given id.
        addCard3(id, section.buildPanel());
    }

    public void bindButton(@NotNull JRadioButton button, @NotNull String descriptionId) {
        // Show the matching description as soon as the button gets selected
        button.addItemListener(event -> {
            // Item listeners also fire on deselection. Only SELECTED switches the card, so the
            // button losing selection in the group does not override the new choice.
            if (event.getStateChange() == ItemEvent.SELECTED) {
                showCardInstantly(descriptionId);
            }
        });
    }

    private class DescriptionSection {
        @NotNull
        private final String text;

        @NotNull
        private final ArrayList<DescriptionEntry> entries;

        @Nullable
        private JPanel panel;

        public DescriptionSection(@NotNull String text) {
            this.entries = new ArrayList<>();
            this.text = text;
        }

        @NotNull
        public JComponent buildPanel() {
            // Returns the cached panel, so entries added after the first build are ignored.
            if (panel != null) {
                return panel;
            }

            GridBuilder builder = new GridBuilder();

            JTextPane descriptionText = HtmlPaneBuilder.builder().withText(text).createPane();
            // Sizing to the fixed width first lets the HTML pane compute its wrapped preferred
            // height. The preferred size then keeps that height with DESCRIPTION_WIDTH; the height
            // of 10 is only a placeholder for the first call.
            descriptionText.setSize(new Dimension(DESCRIPTION_WIDTH, 10));
            descriptionText.setPreferredSize(new Dimension(DESCRIPTION_WIDTH, descriptionText.getPreferredSize().height));
            builder.addCell(descriptionText);
            builder.addFiller();

            // The header gets a top inset of 2 scale units to separate it from the paragraph and
            // filler above.
            builder.addCell(ComponentUtils.createHeaderLabel("Collected data")).insets.top = Scale.toPixels(2.0);

            Tooltip collectedDataTooltip = new Tooltip();

            for (DescriptionEntry entry : this.entries) {
                // Each entry adds its icon, a standard icon gap, then its text, for example the
                // available icon followed by "Call stacks are available."
                collectedDataTooltip.addIcon(entry.icon).addGap(Scale.iconGap);
                collectedDataTooltip.addText(entry.text);
            }

            builder.addCell(collectedDataTooltip).insets.top = Scale.toPixels(1.0);

            panel = new JPanel(new BorderLayout());
            JPanel layout = builder.createPanel();

            // WEST keeps the layout at its preferred width instead of stretching it across the
            // card.
            panel.add(layout, BorderLayout.WEST);

            return panel;
        }

        public void addPositive(@NotNull String text) {
            entries.add(new DescriptionEntry(settings.availableIcon, text));
        }

        public void addNegative(@NotNull String text) {
            entries.add(new DescriptionEntry(settings.unavailableIcon, text));
        }

        /**
         * Adds a positive entry when true and a negative one when false, so each section lists
         * call stacks exactly once per call.
         */
        public void setCallStacks(boolean availability) {
            if (availability) {
                addPositive("Call stacks are available.");
            } else {
                addNegative("Call stacks are not available.");
            }
        }

        public void addStatesNote() {
            addPositive("Thread states are available.");
        }
    }

    /**
     * Icon and text pair shown as one line in a section's collected data tooltip.
     */
    private static class DescriptionEntry {
        @NotNull
        final Icon icon;

        @NotNull
        final String text;

        public DescriptionEntry(@NotNull Icon icon, @NotNull String text) {
            this.icon = icon;
            this.text = text;
        }
    }
}
