/*
 * Menu action that captures a memory snapshot through the agent, in either the AlveRo or the HPROF
 * format, and then opens or downloads it. The popup panel has two radio buttons in one group and a
 * file chooser. perform reads the selected button and the chooser path from that panel, builds a
 * bit mask of snapshot types, runs the capture as an agent task and passes the resulting path to a
 * SnapshotPrompt.
 */
package com.alvero.ae.agent;

import com.alvero.ui.Anchor;
import com.alvero.ui.DataFiles;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.Tooltip;
import com.alvero.ui.context.ActionContext;
import com.alvero.app.Session;
import com.alvero.annotations.NotNull;
import com.alvero.server.ServerInfo;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class MemorySnapshotAction extends ProfilingMenuAction {
    public MemorySnapshotAction(@NotNull ConfigContext controller) {
        super(controller);
        bindSetting(getSettings().memorySnapshot);
    }

    @Override
    public void perform(@NotNull ActionContext actionContext) {
        MemorySnapshotPanel panel = (MemorySnapshotPanel) getOrCreateComponent();
        // The mask always starts as 0x1. Selecting the HPROF button ORs in 0x10, giving 0x11,
        // while the default selection leaves 0x1.
        long snapshotTypes = 1L;
        if (panel.hprofButton.isSelected()) snapshotTypes |= 0x10L;
        String path = panel.fileChooser.getPath();
        ServerInfo serverInfo = context.getModel().getClassSet().getSource().getServerInfo();
        // Copied into a final local because the lambda below can only capture effectively final
        // variables, and snapshotTypes is reassigned above.
        final long snapshotOptions = snapshotTypes;
        final String remoteSnapshotPath =
            new AgentTaskRunner(agent).executeTask((session, reporter) -> {
                session.setTitle("Capturing Snapshot...");
                // When the host id does not match, an empty string is sent in place of the local
                // data directory.
                String dataDir = agent.isHostIdMatched() ? DataFiles.getDataDir().getAbsolutePath() : "";
                return agent.captureSnapshot(snapshotOptions, dataDir, path);
            });
        // A null result ends the action without opening or downloading anything.
        if (remoteSnapshotPath == null) return;

        SnapshotPrompt prompter = new SnapshotPrompt(context.getSession(), agent, serverInfo);
        // On a matching host the path is opened as a local file; otherwise it goes to
        // downloadSnapshot.
        if (agent.isHostIdMatched()) {
            prompter.openSnapshot(new File(remoteSnapshotPath));
        } else {
            prompter.downloadSnapshot(remoteSnapshotPath);
        }
    }

    @NotNull
    public MemorySnapshotPanel createMemorySnapshotPanel() {
        return new MemorySnapshotPanel(context);
    }

    @NotNull
    @Override
    public ActionItem createPopupComponent() {
        return createMemorySnapshotPanel();
    }

    static final class MemorySnapshotPanel extends ActionItem {
        @NotNull
        private final JRadioButton hprofButton;
        @NotNull
        private final FileChooser fileChooser;

        public MemorySnapshotPanel(@NotNull ConfigContext controller) {
            super(controller);

            final Tooltip tooltip = new Tooltip();
            ActionEntry entry = new ActionEntry(getOwner(), "Capture memory snapshot",
                    tooltip,
                    MenuIcons.memorySnapshot);
            tooltip.addText(
                    "Memory snapshot represents the state of all objects in the CLR heap.\n\n" +
                            "Capture the snapshot to find memory leaks or learn what objects retain the memory.");
            // Starts a new row so the options panel sits below the description text in the
            // tooltip.
            tooltip.nextRow();

            final JPanel optionsPanel = new JPanel(new GridBagLayout());
            tooltip.addComponent(optionsPanel);
            JRadioButton memorySnapshotButton = SwingUtils.createRadioButton(
                    "Capture snapshot in AlveRo format");
            hprofButton = SwingUtils.createRadioButton(
                    "Capture snapshot in HPROF format");
            // Grouping makes the two buttons mutually exclusive, so hprofButton alone tells
            // perform which format was chosen. The AlveRo button starts selected, so the default
            // mask is 0x1.
            ButtonGroup buttons = new ButtonGroup();
            buttons.add(memorySnapshotButton);
            buttons.add(hprofButton);
            memorySnapshotButton.setSelected(true);
            optionsPanel.add(memorySnapshotButton,
                    new GridConstraints(0, 0, 1, 1, 1.0, 0, Anchor.NORTHWEST, Fill.BOTH,
                            new Insets(0, 0, 0, 10)));
            optionsPanel.add(hprofButton,
                    new GridConstraints(0, 1, 1, 1, 1.0, 0, Anchor.NORTHWEST, Fill.BOTH,
                            new Insets(0, 0, 0, 10)));

            final Session session = context.getSession();
            fileChooser = new FileChooser(session, controller.getSnapshotDirectory());
            // The chooser goes into the same options panel as the buttons but with a 15 pixel top
            // inset, and its path is what perform sends to the agent.
            optionsPanel.add(fileChooser,
                    new GridConstraints(0, 6, 1, 1, 1.0, 0, Anchor.NORTHWEST, Fill.BOTH,
                            new Insets(15, 0, 0, 10)));

            add(entry);
        }

        @Override
        protected void updateState() {}
    }
}
