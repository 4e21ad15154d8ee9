/*
 * Shows a tree of attach targets: a root for local applications, then one root per connection
 * profile from the session's job queue, each holding processes. A non-repeating Swing timer drives
 * refreshItems. Each pass rebuilds the root list, reuses nodes per profile, and submits each due
 * node's refresher to a daemon thread pool. Dropped nodes are closed only after their last update
 * finishes, and then the roots go into the ViewState and the view repaints. The constructor runs
 * the first pass and restores expansion from saved flags; removeNotify stops the timer and
 * executor and writes those flags back.
 */
package com.alvero.ak.apps;

import com.alvero.NamedThread;
import com.alvero.actions.ProfileAction;
import com.alvero.attach.ProcessInfo;
import com.alvero.di.AppComponent2;
import com.alvero.remote.ConnectionProfile;
import com.alvero.prefs.ConfigFlag;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.Fill;
import com.alvero.ui.Gradient;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ContextMenu;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.export.ExportSection;
import com.alvero.ui.laf.icons.IconBadges;
import com.alvero.laf.metal.ColoredBorder;
import com.alvero.ui.laf.metal.ConstantPool;
import com.alvero.laf.metal.Theme;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppsPanel extends JPanel {
    /**
     * Remembers whether the local applications root is expanded, kept under "apps.expand-local"
     * with a default of true; read once in the constructor and written in removeNotify.
     */
    @NotNull
    private final ConfigFlag localSettings;
    @NotNull
    public final AppComponent2 session;
    /**
     * Tree model whose roots are replaced as a whole on every refresh pass; it also supplies the
     * dev tools filter.
     */
    @NotNull
    private final ViewState model;
    @NotNull
    private final DataView<Node> tree;
    /**
     * Cached pool that runs node refreshes and closes on daemon threads; shut down in
     * removeNotify.
     */
    @NotNull
    private final ExecutorService updateExecutor;
    /**
     * Built before the executor, so it must not run a pass until updateExecutor is assigned,
     * because refreshItems submits work to it; the constructor calls refreshNow only after that.
     */
    @NotNull
    private final AppsRefreshTimer refreshTimer;

    public AppsPanel(@NotNull AppComponent2 session) {
        super(new GridBagLayout());
        this.session = session;
        this.localSettings = new ConfigFlag(session.getRegistry(), "apps.expand-local", true);
        this.refreshTimer = new AppsRefreshTimer();
        UsageStatistics.withClassName(this);
        this.setOpaque(false);
        this.model = new ViewState(this);
        ProcessColumns processColumns1 = new ProcessColumns();
        // The toolbar actions added here have their keystrokes registered on the view through
        // registerAccelerator, so Delete and Alt+Enter reach them from the tree.
        this.tree = new DataView<Node>(this.model, processColumns1, null, ExportSection.APPLICATIONS) {
            @Override
            protected void populateActions(@NotNull ActionGroup group) {
                group.addSeparator();
                group.add(new ProfileRemoteAction());
                group.add(new RemoveConnectionAction());
                group.add(new EditConnectionAction());
                group.addSeparator();
                group.add(new ShowFiltersAction());
                group.registerAccelerator(this);
            }
        };
        // Shared by double-click and Enter: target and filtered nodes switch between expanded and
        // collapsed, and then the selected node, whatever its type, is activated with a null
        // argument; returning true reports the trigger as handled.
        Function toggleHandler = new Function() {
            public Boolean toggleSelected(DataView tree) {
                Node selected = AppsPanel.this.tree.getSelectedNode();
                if (selected == null) {
                    // Both triggers act on the selection, so firing them with nothing selected is
                    // ignored.
                    return false;
                }

                if (selected instanceof TargetNode || selected instanceof FilteredNode) {
                    if (AppsPanel.this.tree.isExpanded(selected)) {
                        AppsPanel.this.tree.collapse(selected);
                    } else {
                        AppsPanel.this.tree.expand(selected);
                    }
                }

                selected.activate(null);
                return true;
            }

            @Override
            public Object apply(Object dataView) {
                return this.toggleSelected((DataView) dataView);
            }
        };

        this.tree.setDoubleClickHandler(toggleHandler);
        this.tree.setEnterHandler(toggleHandler);
        this.tree.setExpandedIcon(IconSet.TREE_EXPANDED);
        this.tree.setCollapsedIcon(IconSet.TREE_COLLAPSED);
        this.tree.setRootVisible(false);
        this.tree.installColumns();
        // The inner table's height is read after the tree's own increase, so a base of 16 gives
        // the tree 20 and the inner table 26.
        this.tree.setRowHeight(this.tree.getRowHeight() + 4);
        this.tree.getInnerTable().setRowHeight(this.tree.getRowHeight() + 6);
        this.tree.setHeaderVisible(false);
        TableScrollPane scrollPanel = new TableScrollPane(this.tree) {
            @Override
            public Dimension getPreferredSize() {
                // Width 0 leaves the width to the layout; the height is the table content plus
                // three spare rows, so 100 pixels of rows at 20 each asks for 160.
                return new Dimension(0, (AppsPanel.this.tree.getInnerTable().getPreferredSize().height + AppsPanel.this.tree.getRowHeight() * 3));
            }
        };

        this.add(scrollPanel, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));
        // Only the top edge gets a 1-pixel line.
        scrollPanel.setBorder(new ColoredBorder(Theme.BORDER_COLOR, 1, 0, 0, 0));
        // The context menu is rebuilt each time it opens: it is cleared first so entries from an
        // earlier selection never linger, then gets Refresh Now and the node's own entries only
        // when something is selected.
        FileChooserHelper.install(this.tree, new ActionGroup() {
            @Override
            public void beforeAction(@NotNull ActionContext actionContext) {
                this.clear();
                Node selected = AppsPanel.this.tree.getSelectedNode();
                if (selected != null) {
                    this.add(new RefreshNowAction());
                    this.addSeparator();
                    selected.fillContextMenu(this);
                }

                this.setEnabled(true);
            }
        });
        ActionGroup keyActions = ActionGroup.create();
        // Key code 116 without modifiers is F5, which forces a full refresh; key code 10 with mask
        // 64 is Shift+Enter, which opens the selected node. Both do nothing without a selection,
        // as createKeyAction checks.
        keyActions.add(this.createKeyAction(116, 0, node -> AppsPanel.this.refreshTimer.refreshItems(true)));
        keyActions.add(this.createKeyAction(10, 64, node -> node.open(AppsPanel.this.tree)));
        keyActions.registerAccelerator(this.tree);
        // Each thread just runs the task it was given; being a daemon, it never holds the JVM open
        // at exit.
        this.updateExecutor = Executors.newCachedThreadPool(task -> {
            NamedThread thread = new NamedThread("YJP-AppsUpdater") {
                @Override
                public void run() {
                    task.run();
                }
            };

            thread.setDaemon(true);
            return thread;
        });
        // This first pass fills the model's roots synchronously so that expansion can be restored
        // below, and it also arms the timer for the next pass.
        this.refreshTimer.refreshNow();
        Node[] roots = (Node[]) this.model.getRoots();
        if (this.localSettings.get()) {
            // The index check avoids expanding the local node when it is not among the current
            // roots.
            if (ArrayUtils.indexOf(roots, this.refreshTimer.localItem) != -1) {
                this.tree.expand(this.refreshTimer.localItem);
            }
        }

        // A lone root is expanded whatever the saved flags say.
        if (roots.length == 1) {
            this.tree.expand(roots[0]);
        }

        // Connection roots get back the expanded flag that removeNotify saved in their settings.
        for (Node root : roots) {
            if (root instanceof ConfigurableNode && ((ConfigurableNode) root).getSettings().expanded) {
                this.tree.expand(root);
            }
        }

    }

    @NotNull
    ViewState getModel() {
        return this.model;
    }


    @NotNull
    public DataView<Node> getTree() {
        return this.tree;
    }

    /**
     * Runs a pass at once, outside the timer schedule, then scrolls so the lead row stays visible
     * after the roots have changed.
     */
    void refresh() {
        this.refreshTimer.refreshNow();
        SwingUtils.ensureLeadRowVisible(this.tree);
    }

    /**
     * Builds an action bound to the given key code and modifier mask that hands the selected node
     * to the consumer, and does nothing when no node is selected.
     */
    @NotNull
    private MenuAction createKeyAction(final int keyCode, final int modifiers, @NotNull final Consumer<Node> action) {
        return new MenuAction() {
            {
                this.setAccelerator(KeyStroke.getKeyStroke(keyCode, modifiers));
            }

            @Override
            public void performAction(@NotNull ActionContext actionContext) {
                Node selected = AppsPanel.this.tree.getSelectedNode();
                if (selected != null) {
                    action.accept(selected);
                }

            }
        };
    }

    /**
     * Single-shot Swing timer that re-arms itself: each pass ends by restarting with a 1000 ms
     * delay, while a tick that finds the panel hidden skips the work and only re-arms with 500 ms.
     */
    final class AppsRefreshTimer extends Timer {
        /**
         * Refresh future per node from the latest pass; a fresh map replaces it at the end of each
         * pass, so a node neither submitted nor still running drops out.
         */
        @NotNull
        private HashMap<TargetNode, Future<?>> pendingFutures;
        /**
         * Dropped nodes waiting for a running refresh to end before they are closed; entries
         * survive across passes until their future is done.
         */
        @NotNull
        private final HashMap<TargetNode, Future<?>> removedFutures;
        /**
         * Node per connection profile from the previous pass; entries are removed as profiles are
         * met, so whatever is left afterwards belongs to vanished connections.
         */
        @NotNull
        private HashMap<ConnectionProfile, TargetNode> appsByDescriptor;
        /**
         * The first root on every pass, created once and reused.
         */
        @NotNull
        private final LocalApplications localItem;

        public AppsRefreshTimer() {
            // Fires once after 500 ms; with setRepeats(false) below, later ticks only come from an
            // explicit restart.
            super(500, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    if (!AppsPanel.this.isShowing()) {
                        AppsPanel.this.refreshTimer.setInitialDelay(500);
                        AppsPanel.this.refreshTimer.restart();
                    } else {
                        AppsPanel.this.refreshTimer.refreshNow();
                    }
                }
            });
            this.pendingFutures = new HashMap<>();
            this.removedFutures = new HashMap<>();
            this.appsByDescriptor = new HashMap<>();
            this.localItem = new LocalApplicationsNode(AppsPanel.this);
            this.setRepeats(false);
        }

        private void refreshNow() {
            this.refreshItems(false);
        }

        /**
         * With forceRefresh false, nodes are reused and refreshed only when their refresher
         * reports a refresh is due. With true, populated nodes are swapped for new ones and every
         * node without a running update is refreshed.
         */
        private void refreshItems(boolean forceRefresh) {
            ArrayList<TargetNode> items = new ArrayList<>();
            items.add(this.localItem);

            HashMap<ConnectionProfile, TargetNode> itemsByProfile = new HashMap<>();
            Collection<TargetNode> replacedItems = new ArrayList<>();

            // The node type follows the profile: remote is checked first, then broker, and
            // anything else becomes an attach node.
            Iterator connections = AppsPanel.this.session.getJobQueue().getConnections().iterator();
            for (; connections.hasNext(); ) {
                ConnectionProfile connection = (ConnectionProfile) connections.next();
                TargetNode remoteItem;

                // An existing item is reused unless a forced refresh finds it already populated
                if ((remoteItem = this.appsByDescriptor.remove(connection)) == null || forceRefresh && !remoteItem.children.isEmpty()) {
                    // A populated node replaced by a forced pass is closed like a vanished one,
                    // once its pending update is done.
                    if (remoteItem != null) {
                        replacedItems.add(remoteItem);
                    }
                    if (connection.isRemote()) {
                        remoteItem = new RemoteApplications(connection, AppsPanel.this);
                    }
                    else if (connection.isBroker()) {
                        remoteItem = new BrokerNode(connection, AppsPanel.this);
                    } else {
                        remoteItem = new AttachApplications(connection, AppsPanel.this);
                    }
                    itemsByProfile.put(connection, remoteItem);
                } else {
                    itemsByProfile.put(connection, remoteItem);
                }
                items.add(remoteItem);
            }


            // Nodes still in the old map had no matching connection this pass; they and the
            // replaced nodes are the ones to close.
            Collection<TargetNode> removedItems = new ArrayList<>(this.appsByDescriptor.values());
            removedItems.addAll(replacedItems);
            this.appsByDescriptor = itemsByProfile;
            HashMap<TargetNode, Future<?>> futures = new HashMap<>();

            // A node whose previous update is still running keeps that future and gets no new
            // task, so at most one refresh runs per node at a time. A node with no running update
            // is submitted only when forced or due; otherwise it is left out of the new map.
            for (TargetNode item : items) {
                Future<?> trackedFuture = this.pendingFutures.get(item);
                if (trackedFuture == null || trackedFuture.isDone()) {
                    TargetNode.Refresher receiver = item.getRefresher();
                    if (forceRefresh || receiver.isRefreshDue()) {
                        futures.put(item, AppsPanel.this.updateExecutor.submit(receiver::refresh));
                    }
                }
                else {
                    futures.put(item, trackedFuture);
                }
            }


            Future<?> trackedFuture;
            // Each dropped node records its pending future, or null when it had none.
            for (TargetNode item : removedItems) {
                this.removedFutures.put(item, this.pendingFutures.get(item));
            }

            // Removed items are closed once their pending update has finished
            Iterator futureIterator = this.removedFutures.entrySet().iterator();
            while (futureIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) futureIterator.next();
                trackedFuture = (Future<?>) entry.getValue();
                // A null or finished future lets the node be closed now on the pool; otherwise the
                // entry stays and is checked again on the next pass.
                if (trackedFuture == null || trackedFuture.isDone()) {
                    Runnable termTask = ((TargetNode) entry.getKey())::close;
                    AppsPanel.this.updateExecutor.submit(termTask);

                    futureIterator.remove();
                }
            }


            // Swapped only after the removal step, which had to read the old map for the dropped
            // nodes.
            this.pendingFutures = futures;
            TargetNode item;
            for (TargetNode node : items) {
                // runOnLoad is called on every current node on each pass, on the thread running
                // refreshItems.
                node.runOnLoad();
            }

            // appItems totals processes over all roots, and agentId counts those reporting an
            // agent.
            int appItems = 0;
            int agentId = 0;


            Iterator i = items.iterator();
            while (i.hasNext()) {
                item = (TargetNode) i.next();

                appItems += item.processes.size();
                Iterator processInfos = item.processes.iterator();
                while (processInfos.hasNext()) {
                    ProcessInfo processInfo = (ProcessInfo) processInfos.next();
                    if (processInfo.hasAgent()) {
                        ++agentId;
                    }
                }
            }

            // Only maxima are recorded: the local root plus two connections holding 3, 1 and 0
            // processes, one of them with an agent, report 3 configs, 4 VMs and 1 with agent.
            UsageStatistics statistics = UsageStatistics.getInstance();
            statistics.recordMaxValue("apps", "maxConfigs", items.size());
            statistics.recordMaxValue("apps", "maxVm", appItems);
            statistics.recordMaxValue("apps", "maxVmWithAgent", agentId);

            Node[] targetNodes = items.toArray(new Node[0]);

            // The whole root array is replaced before the view refreshes, and then the timer is
            // re-armed for the next pass in 1000 ms.
            AppsPanel.this.model.setRoots(targetNodes);
            AppsPanel.this.tree.refresh();
            this.setInitialDelay(1000);
            this.restart();
        }

    }

    @NotNull
    private DevToolsFilter getDevTools() {
        return model.getDevTools();
    }


    @Override
    public void removeNotify() {
        this.refreshTimer.stop();
        this.updateExecutor.shutdown();

        Node[] nodes = (Node[]) this.model.getRoots();

        boolean ConnectionSelected;
        for (Node node : nodes) {
            if (node instanceof TargetNode) {
                ConnectionSelected = this.tree.isExpanded(node);
                if (node instanceof LocalApplications) {
                    this.localSettings.set(ConnectionSelected);
                } else {
                    ((ConfigurableNode) node).getSettings().expanded = ConnectionSelected;
                }
            }
        }
        super.removeNotify();
    }

    /**
     * Resolves the selection to a target: the selected node itself when it is one, otherwise its
     * direct parent when that is one; deeper nodes and an empty selection give null.
     */
    @Nullable
    private TargetNode getSelectedApp() {
        Node selected = this.tree.getSelectedNode();
        if (selected == null) {
            return null;
        }

        if (selected instanceof TargetNode) {
            return (TargetNode) selected;
        }

        Node parent = (Node) this.model.getParent(selected);
        if ((parent instanceof TargetNode)) {
            return (TargetNode) parent;
        }
        return null;
    }

    /**
     * The same forced pass as F5, offered in the context menu.
     */
    private final class RefreshNowAction extends MenuAction {
        public RefreshNowAction() {
            this.setText("Refresh Now");
            this.setAccelerator(KeyStroke.getKeyStroke(116, 0));
        }

        @Override
        public void performAction(@NotNull ActionContext actionContext) {
            refreshTimer.refreshItems(true);
        }
    }

    private final class ProfileRemoteAction extends ProfileAction {
        public ProfileRemoteAction() {
            super(session);
            this.setText("Profile remote application...");
            this.setSmallIcon(session.getThreadPool().profileRemoteIcon);
            this.putValue("toolbarButton.rolloverColor", Theme.TOOLBAR.rolloverColor);
        }
    }

    private final class RemoveConnectionAction extends MenuAction {
        public RemoveConnectionAction() {
            this.setText("Remove selected connection...");
            this.setSmallIcon(session.getThreadPool().removeIcon);
            // Key code 127 is Delete.
            this.setAccelerator(KeyStroke.getKeyStroke(127, 0));
            this.putValue("toolbarButton.rolloverColor", Theme.TOOLBAR.rolloverColor);
        }

        /**
         * Enabled only when the selection resolves to a configurable target; with nothing selected
         * it returns early, so the enabled state from the last check stays.
         */
        @Override
        public void beforeAction(@NotNull ActionContext actionContext) {
            Node selected = tree.getSelectedNode();
            if (selected == null) {
                return;
            }

            TargetNode app = getSelectedApp();

            this.setEnabled(app instanceof ConfigurableNode);
        }

        /**
         * The target is resolved again here, and a target that is not configurable is left alone.
         */
        @Override
        public void performAction(@NotNull ActionContext actionContext) {
            TargetNode app = getSelectedApp();
            if ((app instanceof ConfigurableNode)) {
                ((ConfigurableNode) app).remove();
            }

        }
    }

    private final class EditConnectionAction extends MenuAction {
        public EditConnectionAction() {
            this.setText("Edit selected connection...");
            this.setSmallIcon(session.getThreadPool().editIcon);
            // Key code 10 with mask 512 is Alt+Enter.
            this.setAccelerator(KeyStroke.getKeyStroke(10, 512));
            this.putValue("toolbarButton.rolloverColor", Theme.TOOLBAR.rolloverColor);
        }

        /**
         * Same enabling rule as the remove action: only a configurable target turns it on, and an
         * empty selection leaves it unchanged.
         */
        @Override
        public void beforeAction(@NotNull ActionContext actionContext) {
            Node selected = tree.getSelectedNode();
            if (selected == null) {
                return;
            }

            TargetNode app = getSelectedApp();

            this.setEnabled(app instanceof ConfigurableNode);
        }

        @Override
        public void performAction(@NotNull ActionContext actionContext) {
            TargetNode app = getSelectedApp();

            if ((app instanceof ConfigurableNode)) {
                ((ConfigurableNode) app).edit();
            }

        }
    }

    private final class ShowFiltersAction extends MenuAction {
        public ShowFiltersAction() {
            Gradient badge1 = new Gradient(Color.GRAY, Color.LIGHT_GRAY);
            ConstantPool badge2 = new ConstantPool(badge1, ConstantPool.Edge.BOTTOM, 5, 3);
            Icon overlayIcon = IconBadges.overlay(AppsPanel.this.session.getThreadPool().filterIcon, badge2, 11, 13);
            this.setSmallIcon(overlayIcon);
            this.setText("Show filters...");
            this.putValue("toolbarButton.rolloverColor", Theme.TOOLBAR.rolloverColor);
        }

        /**
         * Opens a popup holding the dev tools toggle right below the toolbar button; without a
         * button the check fails before any menu is built.
         */
        @Override
        public void performAction(@NotNull ActionContext actionContext) {
            ActionGroup group = new ActionGroup();
            group.add(new DevToolsToggleAction());
            JComponent peer = this.getPeer();
            if (peer == null) {
                Checks.fail();
            }

            ContextMenu menu = new ContextMenu(group, peer);
            menu.show(peer, 0, peer.getHeight());
        }
    }

    private final class DevToolsToggleAction extends MenuAction {
        private DevToolsToggleAction() {
            super(MenuAction.Kind.CHECK);
            this.setText("Show development tools, e.g. IDEs");
        }

        /**
         * The check mark is reread from the filter each time the menu opens.
         */
        @Override
        public void beforeAction(@NotNull ActionContext actionContext) {
            this.setChecked(AppsPanel.this.getDevTools().isDevToolsEnabled());
        }

        /**
         * Stores the opposite of the current check state, then refreshes the tree so its rows are
         * filtered again with the new flag.
         */
        @Override
        public void performAction(@NotNull ActionContext actionContext) {
            AppsPanel.this.getDevTools().setDevToolsEnabled(!this.isChecked());
            AppsPanel.this.tree.refresh();
        }
    }
}
