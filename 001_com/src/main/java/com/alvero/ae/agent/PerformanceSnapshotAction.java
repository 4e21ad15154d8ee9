/*
 * Menu action that writes the class set held by the client's model into a snapshot file and opens
 * it. It asks the agent only for its info, not for a capture. The file name comes from formatting
 * the chooser's path pattern with the agent's snapshot name format. A header built from the agent
 * info is written together with the class set and the agent's process id.
 */
package com.alvero.ae.agent;

import com.alvero.ui.GridBuilder;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.context.ActionContext;
import com.alvero.util.NumberParser;
import com.alvero.annotations.NotNull;
import com.alvero.snapshot.io.patch.SnapshotWriter;
import com.alvero.server.ServerInfo;
import com.alvero.protocol.generated.GetAgentInfoResponse;
import com.alvero.protocol.generated.SnapshotHeaderProto;
import com.alvero.snapshot.ClassSet;

import java.io.File;

final class PerformanceSnapshotAction extends ProfilingMenuAction {
    public PerformanceSnapshotAction(@NotNull ConfigContext controller) {
        super(controller);
        bindSetting(getSettings().performanceSnapshot);
    }

    @Override
    public void update(@NotNull ActionContext actionContext) {
        // Overrides the base update so the action is enabled on every update call.
        setEnabled(true);
    }

    @Override
    public void perform(@NotNull ActionContext actionContext) {
        PerformanceSnapshotPanel panel = (PerformanceSnapshotPanel) getOrCreateComponent();
        // The path is read from the same popup panel instance the user edited.
        saveSnapshot(context.getModel().getClassSet(), panel.fileChooser.getPath());
    }

    private void saveSnapshot(@NotNull ClassSet classSet, @NotNull String snapshotFilePattern) {
        final GetAgentInfoResponse agentInfo = agent.getAgentInfo();
        // The creation time comes from the local clock at save time, while the app name, platform,
        // guid and search id come from the agent.
        SnapshotHeaderProto header = SnapshotHeaderProto.newBuilder()
                .setAppName(agentInfo.getAppName())
                .setPlatform(agentInfo.getPlatform())
                .setCreationTimeMs(System.currentTimeMillis())
                .setGuid(agentInfo.getGuid())
                .setSessionSearchId(agentInfo.getSessionSearchId())
                .build();
        // The chooser path is treated as a pattern and formatted with the agent's snapshot name
        // format to produce the final file name.
        final String fileName = NumberParser.format(snapshotFilePattern, agentInfo.getSnapshotNameFormat());
        File snap = SnapshotWriter.write(classSet, fileName, header, agentInfo.getPid());
        ServerInfo serverInfo = classSet.getSource().getServerInfo();
        SnapshotPrompt prompter = new SnapshotPrompt(context.getSession(), agent, serverInfo);
        // The file is written on this machine, so it is always opened directly, with none of the
        // host check or download used by the capture actions.
        prompter.openSnapshot(snap);
    }

    @NotNull
    public PerformanceSnapshotPanel createPerformanceSnapshotPanel() {
        return new PerformanceSnapshotPanel(context);
    }

    @NotNull
    @Override
    public ActionItem createPopupComponent() {
        return createPerformanceSnapshotPanel();
    }

    static final class PerformanceSnapshotPanel extends ActionItem {
        @NotNull
        private final FileChooser fileChooser;

        public PerformanceSnapshotPanel(@NotNull ConfigContext controller) {
            super(controller);

            GridBuilder panelGrid = new GridBuilder();
            panelGrid.addRow(SwingUtils.createDescription(
                    "Save the profiling results to a file that can be opened in the future.\n\n" +
                            "The capture is also needed to comprehensively analyze CPU profiling results,\n" +
                            "because live views provide only basic information.", null)).spaceBelow(10);
            fileChooser = new FileChooser(context.getSession(), controller.getSnapshotDirectory());
            panelGrid.addFilledRow(fileChooser).indent(10).spaceBelow(10);

            ActionEntry capture = new ActionEntry(getOwner(), "Capture performance snapshot", panelGrid.build(),
                    MenuIcons.cpuProfiling);
            add(capture);
        }

        @Override
        protected void updateState() {}
    }
}
