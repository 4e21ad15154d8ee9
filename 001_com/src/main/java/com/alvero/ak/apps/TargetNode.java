/*
 * Base for a tree row per profiling target, such as a broker, whose children are that target's
 * processes. Subclasses supply the name, icon, subtitle and a Refresher. Refresher.refresh calls
 * load, which usually stages new state through setOnLoad. runOnLoad later applies that state to
 * processes, children and loaded, which visit and writeTo read to build child nodes and the count
 * label. Refresher also schedules the next refresh and can compute CPU percentages between
 * samples, and the Edit and Remove actions are enabled only on ConfigurableNode instances.
 */
package com.alvero.ak.apps;

import com.alvero.actions.HelpAction;
import com.alvero.attach.ProcessInfo;
import app.hash.IntMap;
import com.alvero.ui.Dimens;
import com.alvero.ui.HelpText;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.Row;
import com.alvero.ui.Style;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ak.table.CellState;
import com.alvero.util2.Checks;
import com.alvero.util2.Dialogs;
import com.alvero.util2.log.Log;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TargetNode extends Node {
    @NotNull
    protected List<ProcessInfo> processes = new ArrayList<>();
    @NotNull
    protected List<? extends ProcessEntry> children = List.of();
    /**
     * False until the first publish; until then visit shows "Connecting...".
     */
    protected boolean loaded = false;
    @Nullable
    private Runnable onLoad;
    @NotNull
    public final AppsPanel workspace;

    protected TargetNode(@NotNull AppsPanel workspace) {
        if (workspace == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.workspace = workspace;
    }

    @NotNull
    public com.alvero.di.AppComponent2 getProfiler() {
        com.alvero.di.AppComponent2 session = workspace.session;
        if (session == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return session;
    }

    @NotNull
    protected abstract Icon getIcon();

    @NotNull
    protected abstract String getSubtitle();

    @NotNull
    abstract String getName();

    @Override
    public final int compareByName(@NotNull Node other) {
        if (other == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (!(other instanceof TargetNode)) {
            Checks.fail();
        }
        // Names compare case-insensitively, so "alpha" sorts before "Beta".
        return getName().compareToIgnoreCase(((TargetNode) other).getName());
    }

    @NotNull
    abstract Refresher getRefresher();

    abstract void connect(@NotNull ProcessInfo process, @Nullable String hint);

    static void showAttachFailure(@NotNull String message, @NotNull HelpTopic topic) {
        if (message == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (topic == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // The dialog is shown later on the event thread. The message is appended right after "has
        // failed" with no separator, and choosing the first button, Help, opens the given topic.
        SwingUtilities.invokeLater(() -> {
            if (Dialogs.showComponentDialog(
                new HelpText("This process has been started without the profiler agent,\n" +
                    "and the attempt to attach the agent to the process has failed" + message + "\n\n" +
                    "To profile this application, start it with the profiler. Press 'Help' for instruction."),
                "Acme Java Profiler 2024.9-b159",
                new String[]{"Help", "Close"},
                0,
                Dialogs.informationIcon(),
                null,
                true
            ) == 0) {
                HelpAction.openHelpTopic(topic);
            }
        });
    }

    @NotNull
    protected String getGuid2() {
        // BrokerNode uses this GUID as the client and session id.
        String guid = workspace.session.getSnapshotStore().getGuid();
        if (guid == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return guid;
    }

    @NotNull
    private String getCountLabel() {
        // For example, 10 processes with countFilteredOut returning 3 give "(7 out of 10)"; a
        // return of 0 gives "(10)".
        int size = processes.size();
        int filtered = countFilteredOut();
        if (filtered == 0) {
            String s = "(" + size + ")";
            if (s != null) {
                return s;
            }
        } else {
            String s = "(" + (size - filtered) + " out of " + size + ")";
            if (s != null) {
                return s;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    int countFilteredOut() {
        DevToolsFilter d1 = workspace.getModel().getDevTools();
        // While dev tools are enabled, no process counts as filtered out.
        if (d1.isDevToolsEnabled()) {
            return 0;
        }

        int count = 0;
        for (ProcessInfo process : processes) {
            if (!d1.isExcludedProcess(process)) {
                count++;
            }
        }
        return count;
    }

    @Override
    void writeTo(@NotNull CellState<? extends Node> state, @NotNull Row row) {
        if (state == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (row == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        row.addIcon(getIcon());
        row.addGap(Dimens.GAP);
        row.addTitle(getName());
        row.addGap(Dimens.GAP);
        // The count appears only after loading, and only when there are no extra entries.
        if (loaded && children.isEmpty()) {
            row.addText(getCountLabel(), Style.MUTED_TEXT);
        }
        // The subtitle goes into the cell's editor value, not into the row.
        state.editorValue = getSubtitle();
    }

    @Override
    @NotNull
    Node[] visit(@NotNull ViewState viewState) {
        if (viewState == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Extra entries come first, followed by either a status message or process nodes.
        ArrayList list = new ArrayList<>(children);
        if (!loaded) {
            list.add(new MessageNode("Connecting...", this));
        } else {
            if (processes.isEmpty()) {
                if (children.isEmpty()) {
                    list.add(new MessageNode("No applications found", this));
                }
            } else {
                // Processes pass through the view state's dev-tools predicate; when none pass, a
                // message row is added in their place.
                Node[] cs = processes.stream()
                    .filter(viewState.getDevTools()::isExcludedProcess)
                    .map(process -> (Node)new ProcessNode(process, this))
                    .toArray(size -> new Node[size]);
                list.addAll(Arrays.asList(cs));
                if (cs.length == 0) {
                    list.add(new MessageNode("All applications are filtered out", this));
                }
            }
        }
        Node[] cs = (Node[])list.toArray(new Node[0]);
        if (cs == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return cs;
    }

    @Override
    void addActions(@NotNull ActionGroup group) {
        if (group == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        group.add(new EditAction());
        group.add(new RemoveAction());
    }

    @Override
    @NotNull
    String getId() {
        // An empty id unless a subclass overrides it.
        return "";
    }

    @Override
    void onFilterChanged(@Nullable String s) {
    }

    abstract void close();

    void runOnLoad() {
        // Does nothing before the first setOnLoad.
        if (onLoad != null) {
            onLoad.run();
        }
    }

    @Override
    public int compareTo(@NotNull Object o) {
        if (o == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Delegates to compareByName, so an argument that is not a Node fails the cast.
        return compareByName((Node)o);
    }

    /**
     * Drives refreshes for one node. processesById holds the previous sample per pid for CPU
     * deltas, and nextRefreshTime, in epoch milliseconds, gates isRefreshDue.
     */
    abstract class Refresher {
        @NotNull
        private IntMap<ProcessInfo> processesById = new IntMap<>();
        private long nextRefreshTime;

        void updateCpuUsage(@NotNull ProcessInfo newProcess, @Nullable ProcessInfo oldProcess) {
            if (newProcess == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // A negative CPU time or a non-positive timestamp means there is no sample, giving -1.
            // A process seen for the first time gets 0, and a clock or CPU counter that ran
            // backwards also gives 0.
            if (newProcess.getCpuTimeNs() < 0 || newProcess.getTimeNs() <= 0) {
                newProcess.setCpuUsage(-1);
                return;
            }
            if (oldProcess == null) {
                newProcess.setCpuUsage(0);
            } else {
                long totalTimeNs = newProcess.getTimeNs() - oldProcess.getTimeNs();
                long cpuTimeNs = newProcess.getCpuTimeNs() - oldProcess.getCpuTimeNs();
                if (totalTimeNs < 0 || cpuTimeNs < 0) {
                    newProcess.setCpuUsage(0);
                } else {
                    // CPU time over wall time per CPU, as a percentage: 1.5e9 ns of CPU over 1e9
                    // ns on 2 CPUs gives 1.5e9*100/2/1e9 = 75.
                    newProcess.setCpuUsage((int)(cpuTimeNs * 100.0 / newProcess.getCpuCount() / totalTimeNs));
                }
            }
        }

        synchronized void updateProcesses(@NotNull List<ProcessInfo> processes) {
            if (processes == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // A fresh map drops processes that disappeared. Processes without CPU time are not
            // stored, so they have no baseline on the next pass.
            IntMap newMap = new IntMap();
            for (ProcessInfo process : processes) {
                updateCpuUsage(process, processesById.get(process.pid));
                if (process.getCpuTimeNs() >= 0) {
                    newMap.put(process.pid, process);
                }
            }
            processesById = newMap;
        }

        void reset() {
            // Zero makes the next isRefreshDue check return true.
            nextRefreshTime = 0L;
        }

        boolean isRefreshDue() {
            return System.currentTimeMillis() > nextRefreshTime;
        }

        final synchronized void refresh() {
            // A failing load is only logged, so the next refresh time is still set after an error.
            try {
                load();
            } catch (Throwable error) {
                Log.error(error);
            }
            // For example, an interval of 20 schedules the next refresh at now + 20000 ms.
            nextRefreshTime = System.currentTimeMillis() + 1000L * getRefreshInterval();
        }

        abstract void load();

        protected int getRefreshInterval() {
            // In seconds: 10 while there are no extra entries, 20 otherwise.
            return children.isEmpty() ? (10) : (20);
        }

        final void setOnLoad(@NotNull Runnable onLoad) {
            if (onLoad == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // Writes the enclosing node's field; the runnable runs only when runOnLoad is called.
            TargetNode.this.onLoad = onLoad;
        }
    }

    /**
     * Enabled only on ConfigurableNode instances, so the cast in performAction holds whenever the
     * action is enabled.
     */
    private class EditAction extends MenuAction {
        @Override
        public void performAction(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            ((ConfigurableNode)TargetNode.this).edit();
        }

        public EditAction() {
            setText("Edit...{E}");
            setEnabled(TargetNode.this instanceof ConfigurableNode);
            setAccelerator(KeyStroke.getKeyStroke(10, InputEvent.ALT_DOWN_MASK));
        }
    }

    private class RemoveAction extends MenuAction {
        @Override
        public void performAction(@NotNull ActionContext context) {
            if (context == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            ((ConfigurableNode)TargetNode.this).remove();
        }

        public RemoveAction() {
            setText("Remove...{R}");
            setEnabled(TargetNode.this instanceof ConfigurableNode);
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        }
    }

     /**
      * These subclasses only preload fixed entries through addProcess.
      */
     final class IisWorkerTargetList extends StaticTargetList {
        public IisWorkerTargetList() {
            super();
            addProcess("w3wp.exe", "DefaultAppPool", true, 3201, 5);
        }
    }

     final class ExampleTargetList extends StaticTargetList {
        public ExampleTargetList() {
            super();
            addProcess("Demo.dll", "username", true, 3978, 12);
            addProcess("iisexpress.exe", "username", true, 9425, 2);
        }
    }

     final class DemoTargetList extends StaticTargetList {
        public DemoTargetList() {
            super();
            addProcess("Demo", "username", true, 3978, 12);
        }
    }

     /**
      * A Refresher over a fixed list built with addProcess; load publishes that same list as the
      * node's processes, with no extra entries.
      */
     class StaticTargetList extends Refresher {
        @NotNull
        private final List<ProcessInfo> processes;

         StaticTargetList() {
            super();
            this.processes = new ArrayList();
        }

        final void addProcess(@NotNull String applicationName, @NotNull String userName, boolean isDotNet, int pid, int cpuPercent) {
            if (applicationName == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            if (userName == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            }
            com.alvero.attach.AppDescriptor appDescriptor = new com.alvero.attach.AppDescriptor("", applicationName);
            // Only the pid, application name, user and CPU usage carry data; the other text fields
            // are empty.
            ProcessInfo process = new ProcessInfo(pid, "", appDescriptor, userName, "", "", isDotNet ? 1 : 0);
            process.setCpuUsage(cpuPercent);
            this.processes.add(process);
        }

        @Override
        final void load() {
            setOnLoad(() -> {
                children = List.of();
                loaded = true;
                // The node receives this list object itself, not a copy.
                TargetNode.this.processes = this.processes;
            });
        }
    }
}
