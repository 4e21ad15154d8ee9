/*
 * Menu action that has the agent capture a snapshot in JFR format, then either opens it or
 * downloads it. The popup panel holds a description and a file chooser. perform reads the
 * chooser's path from that same panel instance, runs the capture as an agent task under a progress
 * title, and hands the returned path to a SnapshotPrompt.
 */
package com.alvero.ae.agent;

import com.alvero.ui.DataFiles;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.server.ServerInfo;
import com.alvero.protocol.generated.SnapshotFormat;

import java.io.File;

final class FlightRecordingAction extends ProfilingMenuAction {
    public FlightRecordingAction(@NotNull ConfigContext controller) {
        super(controller);
        bindSetting(getSettings().flightRecording);
    }

    @Override
    public void perform(@NotNull ActionContext actionContext) {
        // The cast relies on createPopupComponent returning a FlightRecordingPanel, which it does
        // in this class.
        FlightRecordingPanel panel = (FlightRecordingPanel) getOrCreateComponent();
        String path = panel.fileChooser.getPath();
        ServerInfo serverInfo = context.getModel().getClassSet().getSource().getServerInfo();
        final String remoteSnapshotPath = new AgentTaskRunner(agent).executeTask((session, fractionWork) -> {
            session.setTitle("Capturing flight recording snapshot...");
            // A local data directory is sent only when the agent's host id matches; otherwise null
            // is passed.
            String dataDir = agent.isHostIdMatched() ? DataFiles.getDataDir().getAbsolutePath() : null;
            return agent.captureSnapshotV2(SnapshotFormat.SNAPSHOT_FORMAT_JFR, dataDir, path);
        });
        // A null path ends the action with no prompt.
        if (remoteSnapshotPath == null) return;

        SnapshotPrompt prompter = new SnapshotPrompt(context.getSession(), agent, serverInfo);
        // On a matching host the returned path is opened directly as a local file; otherwise it is
        // passed to downloadSnapshot.
        if (agent.isHostIdMatched()) {
            prompter.openSnapshot(new File(remoteSnapshotPath));
        } else {
            prompter.downloadSnapshot(remoteSnapshotPath);
        }
    }

    @NotNull
    public FlightRecordingPanel createFlightRecordingPanel() {
        return new FlightRecordingPanel(context);
    }


    @NotNull
    @Override
    public ActionItem createPopupComponent() {
        return createFlightRecordingPanel();
    }

    static final class FlightRecordingPanel extends ActionItem {
        @NotNull
        private final FileChooser fileChooser;

        public FlightRecordingPanel(@NotNull ConfigContext controller) {
            super(controller);

            GridBuilder panelGrid = new GridBuilder();
            panelGrid.addRow(SwingUtils.createDescription(
                    "Save the flight recording to a file that can be opened in the future.\n\n" +
                            "The capture is needed to view flight recording results,\n" +
                            "because live view does not provide them.",
                    null)).spaceBelow(10);

            // The chooser starts in the controller's snapshot directory, and its path is what
            // perform sends with the capture request.
            fileChooser = new FileChooser(context.getSession(), controller.getSnapshotDirectory());
            panelGrid.addFilledRow(fileChooser).indent(10).spaceBelow(10);

            ActionEntry capture = new ActionEntry(getOwner(), "Capture flight recording snapshot",
                    panelGrid.build(), MenuIcons.ProfilingIcons.jfrSnapshot);
            add(capture);
        }

        @Override
        protected void updateState() {}
    }
}
