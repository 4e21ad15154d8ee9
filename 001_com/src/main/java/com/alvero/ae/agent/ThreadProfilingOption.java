/*
 * Menu action for thread profiling with a choice between two modes. Its popup item is a button
 * whose tooltip holds two grouped radio buttons, "States and stacks" and "States", beside a
 * ThreadModeDescriptions card panel that switches to the matching card when a button is selected.
 * apply stops profiling if it is running. Otherwise it starts profiling in the mode of the
 * selected radio button, read from the component returned by getOrCreateComponent. updateTitle
 * follows the mode the agent reports. While profiling runs, the radios are disabled and show the
 * active mode; when it is off, they are enabled again.
 */
package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.ThreadProfilingMode;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.Scale;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.Spacer;
import com.alvero.ui.Tooltip;
import com.alvero.ui.context.ActionContext;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class ThreadProfilingOption extends ProfilingMenuAction {
    public ThreadProfilingOption(@NotNull ConfigContext context) {
        super(context);
    }

    @Override
    public void refresh(@NotNull ActionContext ctx) {
        super.refresh(ctx);

        final ProfilingSettings settings = getSettings();

        // The icon follows the same running check that apply uses to choose between stopping and
        // starting.
        if (context.getProfilingStatus().isThreadProfiling()) {
            setActionIcon(settings.threadProfilingOnIcon);
        } else {
            setActionIcon(settings.threadProfilingOffIcon);
        }
    }

    @Override
    public void apply(@NotNull ActionContext ctx) {
        final ThreadProfilingMode newMode;

        // While profiling runs, the radio choice is ignored and the request is always
        // THREAD_MODE_OFF.
        if (context.getProfilingStatus().isThreadProfiling()) {
            newMode = com.alvero.protocol.generated.ThreadProfilingMode.THREAD_MODE_OFF;
        } else {
            // Reads the radio choice from the popup item; the cast assumes the component is the
            // ThreadProfilingItem this class creates.
            ThreadProfilingItem item = (ThreadProfilingItem) getOrCreateComponent();

            // Any selection other than the full radio, meaning "States", gives THREAD_MODE_STATES.
            if (item.fullRadio.isSelected()) {
                newMode = com.alvero.protocol.generated.ThreadProfilingMode.THREAD_MODE_FULL;
            } else {
                newMode = com.alvero.protocol.generated.ThreadProfilingMode.THREAD_MODE_STATES;
            }
        }

        runAction(() -> agent.setThreadProfilingMode(newMode));
    }

    @NotNull
    public ThreadProfilingItem createThreadItem() {
        return new ThreadProfilingItem(context);
    }

    @Override
    @NotNull
    public ActionItem createPopupComponent() {
        return createThreadItem();
    }

    static final class ThreadProfilingItem extends ActionItem {
        @NotNull
        private final JRadioButton fullRadio;
        @NotNull
        private final JRadioButton statesRadio;

        @NotNull
        private final ActionButton settingItem;

        @NotNull
        private final ThreadModeDescriptions descriptionPanel;

        public ThreadProfilingItem(@NotNull ConfigContext context) {
            super(context);

            // Must be assigned before the radio buttons are created, because addRadioButton binds
            // each button to this panel.
            descriptionPanel = new ThreadModeDescriptions(context.getWorkspace().getProfilingSettings());

            ButtonGroup radioGroup = new ButtonGroup();

            fullRadio = addRadioButton("States and stacks", ThreadModeDescriptions.FULL_MODE, radioGroup);
            statesRadio = addRadioButton("States", ThreadModeDescriptions.STATES_MODE, radioGroup);

            // Selected after binding, so the item listener fires and the full-mode card is shown
            // from the start.
            fullRadio.setSelected(true);

            GridBuilder panelBuilder = new GridBuilder();
            final int bMargin = Scale.toPixels(1.0);

            panelBuilder.addRow(fullRadio).gap(bMargin);
            panelBuilder.addRow(statesRadio).gap(bMargin);
            panelBuilder.addFiller();

            JPanel modePanel = new JPanel(new GridBagLayout());
            // Column 0 holds the radios with a right inset of one scale unit, column 1 a spacer,
            // and column 2 the description cards with a left inset of one unit.
            modePanel.add(panelBuilder.createPanel(), new GridConstraints(
                0, 0,
                1, 1,
                0.0, 0.0,
                Anchor.CENTER, Fill.VERTICAL,
                new Insets(0, 0, 0, Scale.toPixels(1.0))
            ));

            modePanel.add(new Spacer(), new GridConstraints(
                1, 0,
                1, 1,
                0.0, 0.0,
                Anchor.CENTER, Fill.VERTICAL
            ));

            modePanel.add(descriptionPanel, new GridConstraints(
                2, 0,
                1, 1,
                0.0, 0.0,
                Anchor.CENTER, Fill.VERTICAL,
                new Insets(0, Scale.toPixels(1.0), 0, 0)
            ));

            Tooltip tooltip = new Tooltip();
            // Starts with an empty title; updateTitle sets the Start or Stop text.
            settingItem = new ActionButton(getSettings(), "", tooltip, MenuIcons.threadProfiling);

            // The mode choice and its descriptions live inside the button's tooltip rather than in
            // the menu row.
            tooltip.addComponent(modePanel);
            add(settingItem);
        }

        @NotNull
        JRadioButton addRadioButton(@NotNull String title, @NotNull String threadMode, @NotNull ButtonGroup group) {
            JRadioButton button = SwingUtils.createRadioButton(title);
            // The description binding is added before the button joins the group, so the card
            // switch is in place for its first selection.
            descriptionPanel.bindButton(button, threadMode);

            group.add(button);

            return button;
        }

        @Override
        protected void updateTitle() {
            final ThreadProfilingMode currentMode = context.getProfilingStatus().getThreadProfilingMode();

            // Any mode other than OFF counts as running; for example, THREAD_MODE_STATES still
            // shows "Stop thread profiling".
            if (currentMode != ThreadProfilingMode.THREAD_MODE_OFF) {
                this.settingItem.setTitle("Stop thread profiling");
                // Disabling keeps the radio choice fixed while a run is active.
                this.fullRadio.setEnabled(false);
                this.statesRadio.setEnabled(false);

                // Selecting the radio for the active mode also fires its listener, so the matching
                // description card is shown.
                if (currentMode == ThreadProfilingMode.THREAD_MODE_FULL) {
                    this.fullRadio.setSelected(true);
                } else {
                    this.statesRadio.setSelected(true);
                }
            } else {
                // When off, the radios are enabled again, and the last selection is kept for the
                // next start.
                this.settingItem.setTitle("Start thread profiling");
                this.fullRadio.setEnabled(true);
                this.statesRadio.setEnabled(true);
            }
        }
    }
}
