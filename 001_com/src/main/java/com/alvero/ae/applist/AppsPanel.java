/*
 * Builds the applications panel: a tree table whose top-level rows are one local-applications node
 * followed by one node per configured connection, each refreshed in the background. A single-shot
 * Swing timer drives `RefreshTimer.refreshNodes`, which rebuilds the child list, reuses nodes by
 * `Config`, submits refresh tasks to a daemon thread pool and closes dropped nodes once their
 * running refresh ends. Toolbar, popup and key actions act on the selected row, and a manual
 * refresh re-creates nodes that already have children. `removeNotify` stops the timer, shuts the
 * pool down and saves each top-level node's expansion state for the next panel.
 */
package com.alvero.ae.applist;

import com.alvero.NumberedThread;
import com.alvero.actions.RemoteAction;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.attach.ProcessInfo2;
import com.alvero.v.ssh.Config;
import com.alvero.injection.ServiceComponent;
import com.alvero.registry.BooleanPreference;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.support.ArrayUtil;
import com.alvero.ui.Anchor;
import com.alvero.ui.DualColor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ContextMenu;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.ai.button.ColorBorder;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.ai.button.TriangleIcon;
import com.alvero.ae.ai.svgicons.IconOverlays;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.treetable.Palette;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

public final class AppsPanel extends JPanel {

    /**
     * Stored under "apps.expand-local" with default true; read once after the first refresh and
     * written back in `removeNotify` from the local node's expansion state.
     */
    @NotNull
    private final BooleanPreference expandSettings;
    @NotNull
    public final ServiceComponent profilerContext;
    @NotNull
    private final NodeChildren treeModel;
    /**
     * The tree table of nodes; its children come from `treeModel`, which `refreshNodes` replaces
     * on every pass.
     */
    @NotNull
    private final com.alvero.ae.tree.ActionGroup<TreeNode> appTree;
    /**
     * Runs node refreshes and `close` calls so they stay off the thread that fires the timer;
     * created after the tree, and shut down in `removeNotify`.
     */
    @NotNull
    private final ExecutorService updateExecutor;
    @NotNull
    private final RefreshTimer refreshTimer;

    public AppsPanel(@NotNull ServiceComponent profilerContext) {
        super(new GridBagLayout());
        this.profilerContext = profilerContext;
        expandSettings = new BooleanPreference(profilerContext.getRegistry(), "apps.expand-local", true);
        refreshTimer = new RefreshTimer();
        ActionDispatcher.registerComponentType(this);
        {
            setOpaque(false);
            treeModel = new NodeChildren(this);
            ProcessTableColumns columns = new ProcessTableColumns();
            // The toolbar gets its four actions here, and `registerAcceleratorAncestor(this)` ties
            // their key strokes to the tree component.
            appTree = new com.alvero.ae.tree.ActionGroup<>(treeModel, columns, null, Palette.EMPTY) {
                @Override
                protected void populateToolbar(@NotNull ActionGroup group) {
                    group.add(new ProfileRemoteAction());
                    group.add(new RemoveConnectionAction());
                    group.add(new EditConnectionAction());
                    group.add(new ShowFiltersAction());
                    group.registerAcceleratorAncestor(this);
                }
            };
            // Used for both expand and select. It toggles expansion only for AppNode and
            // FilteredApplicationsNode, calls attach(null) on any selected node, and is ignored
            // (returns false) when nothing is selected.
            Function toggleFilter = new Function() {

                public Boolean toggleExpansion(com.alvero.ae.tree.ActionGroup<TreeNode> tree) {
                    TreeNode node = appTree.getSelectedValue();
                    if (node == null) {
                        return false;
                    }
                    if (node instanceof AppNode || node instanceof FilteredApplicationsNode) {
                        if (appTree.isExpandedValue(node)) {
                            appTree.collapseValue(node);
                        } else {
                            appTree.expandValue(node);
                        }
                    }
                    node.attach(null);
                    return true;
                }

                @Override
                public Object apply(Object input) {
                    return toggleExpansion((com.alvero.ae.tree.ActionGroup) input);
                }
            };
            appTree.setExpandFilter(toggleFilter);
            appTree.setSelectFilter(toggleFilter);
            appTree.setOpenIcon(IconSet.rightArrowIcon);
            appTree.setClosedIcon(IconSet.bottomArrowIcon);
            appTree.setShowRootLines(false);
            appTree.applyGridStyle();
            // Rows grow by 4 px and the header by 6 px over the new row height; for example, a
            // base row of 20 gives rows of 24 and a header row of 30.
            appTree.setRowHeight(appTree.getRowHeight() + 4);
            appTree.getTreeHeader().setRowHeight(appTree.getRowHeight() + 6);
            appTree.setZebraEnabled(false);
            TableScrollPane appsScrollPane = new TableScrollPane(appTree) {
                @Override
                public Dimension getPreferredSize() {
                    // Asks for room for the header plus three rows and leaves the width to the
                    // layout; with a 30 px header and 24 px rows that is 30 + 72 = 102 px.
                    int headerHeight = appTree.getTreeHeader().getPreferredSize().height;
                    int rowHeight = appTree.getRowHeight();
                    int h = headerHeight + 3 * rowHeight;
                    return new Dimension(0, h);
                }
            };
            add(appsScrollPane, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
            appsScrollPane.setBorder(new ColorBorder(ThemeColors.separatorColor, 1, 0, 0, 0));
            // The popup holds no fixed items: `prepare` rebuilds it before each showing.
            PopupMenus.attach(appTree, new ActionGroup() {

                @Override
                public void prepare(@NotNull ActionContext ctx) {
                    // Clearing first stops items from earlier showings from piling up; with no
                    // selection the menu stays empty but enabled.
                    clear();
                    TreeNode node = appTree.getSelectedValue();
                    if (node != null) {
                        add(new RefreshAction());
                        addSeparator();
                        node.addActions(this);
                    }
                    setEnabled(true);
                }
            });
        }
        // Both keys go through `createAppAction`, so they do nothing unless a row is selected; F5
        // runs a manual refresh, which also re-creates nodes that have children.
        ActionGroup.create().add(createAppAction(KeyEvent.VK_F5, 0, node -> {
            refreshTimer.refreshNodes(true);
        })).add(createAppAction(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK, (TreeNode node) -> {
            node.addToolbarActions(appTree);
        })).registerAcceleratorAncestor(appTree);
        // A cached pool gives each concurrent refresh or close its own thread, and the threads are
        // daemons so they never keep the JVM alive.
        updateExecutor = Executors.newCachedThreadPool((Runnable r) -> {
            NumberedThread t = new NumberedThread("YJP-AppsUpdater") {
                @Override
                public void run() {
                    r.run();
                }
            };
            t.setDaemon(true);
            return t;
        });
        // The first refresh runs in the constructor so the children exist before expansion is
        // restored; it also starts the timer through `restart`.
        refreshTimer.refreshNow();
        TreeNode[] nodes = (TreeNode[]) treeModel.getChildren();
        if (expandSettings.getValue() && ArrayUtil.indexOfObject(nodes, refreshTimer.localNode) != -1) {
            appTree.expandValue(refreshTimer.localNode);
        }
        if (nodes.length == 1) {
            // there is only one item - expand it
            appTree.expandValue(nodes[0]);
        }
        // Restores the per-connection flags that `removeNotify` stored on each connection.
        for (TreeNode node : nodes) {
            if (node instanceof ConnectionListItem && ((ConnectionListItem) node).getConnection().expanded) {
                appTree.expandValue(node);
            }
        }
    }

    @NotNull
    NodeChildren getTreeModel() {
        return treeModel;
    }

    @NotNull
    public com.alvero.ae.tree.ActionGroup<TreeNode> getAppTree() {
        return appTree;
    }

    /**
     * Refreshes without re-creating nodes, then scrolls the lead selection back into view because
     * the rows may have moved.
     */
    void refresh() {
        refreshTimer.refreshNow();
        SwingUtils2.scrollToLeadSelection(appTree);
    }

    void reload() { refresh(); }

    /**
     * A non-repeating timer: each refresh re-arms it with a 1000 ms delay, and while the panel is
     * hidden it re-arms with 500 ms and skips the refresh. The maps below are plain `HashMap`s
     * read and replaced by `refreshNodes`.
     */
    final class RefreshTimer extends Timer {

        /**
         * Unfinished refresh futures keyed by current child; replaced as a whole at the end of
         * each pass.
         */
        @NotNull
        private HashMap<AppNode, Future<?>> pendingTasks = new HashMap<>();
        /**
         * Nodes that were dropped or replaced and whose refresh had not finished. They are closed
         * once it completes.
         */
        @NotNull
        private final HashMap<AppNode, Future<?>> finishingTasks = new HashMap<>();
        /**
         * Reused across refreshes so that nodes keep their state. After the loop below, the
         * entries left here belong to connections that no longer exist or to replaced nodes.
         */
        @NotNull
        private HashMap<Config, AppNode> nodesByConfig = new HashMap<>();
        @NotNull
        private final LocalApplicationsNode localNode = new AttachApiConnection(AppsPanel.this);

        public RefreshTimer() {
            super(500, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ev) {
                    // `isShowing` is the panel's; a hidden panel keeps polling every 500 ms until
                    // it shows again.
                    if (isShowing()) {
                        refreshTimer.refreshNow();
                    } else {
                        refreshTimer.setInitialDelay(500);
                        refreshTimer.restart();
                    }
                }
            });
            // Without this the 500 ms delay would fire repeatedly on top of the explicit `restart`
            // calls.
            setRepeats(false);
        }

        private void refreshNow() {
            refreshNodes(false);
        }

        /**
         * `calledFromUI` is true for a user-requested refresh: it forces a new refresh task for
         * every idle child and re-creates nodes that already have children.
         */
        private void refreshNodes(boolean calledFromUI) {
            // Updating children model
            List<AppNode> newChildren = new ArrayList<>();
            {
                newChildren.add(localNode);
                HashMap<Config, AppNode> newConfigToNode = new HashMap<>();
                for (Config id : profilerContext.getConnectionStore().getHosts()) {
                    // Removing rather than reading leaves only the stale and replaced nodes in the old map.
                    AppNode node = nodesByConfig.remove(id);
                    // For example, with old map {A: nA, B: nB}, hosts [A, C] and no manual
                    // refresh: A reuses nA, C gets a new node, and {B: nB} is left for closing. On
                    // a manual refresh where nA has children, nA goes back into the old map and A
                    // gets a new node.
                    if (node == null || (calledFromUI && !node.children.isEmpty())) {
                        if (node != null) {
                            // The replaced node is closed together with the stale ones
                            nodesByConfig.put(id, node);
                        }
                        // A manual refresh re-creates nodes that already have children
                        node = switch (id.getConnectionMode()) {
                            // The switch picks the node class from the connection mode, with SSH
                            // and tunnel modes sharing one class.
                            case DIRECT_CONNECT -> new RemoteApplicationsNode(id, AppsPanel.this);
                            case CONNECTION_BROKER -> new BrokerNode(id, AppsPanel.this);
                            case SSH_ACCESS, AWS_TUNNEL -> new AgentAttachNode(id, AppsPanel.this);
                        };
                    }
                    newConfigToNode.put(id, node);
                    newChildren.add(node);
                }
                // Whatever is still in the old map is dropped or replaced and must be closed.
                List<AppNode> pendingClosing = new ArrayList<>(nodesByConfig.values());
                nodesByConfig = newConfigToNode;
                // Land pending tasks on current children
                HashMap<AppNode, Future<?>> newPendingTasks = new HashMap<>();
                // An unfinished future is kept as is; otherwise a task is submitted only when
                // manual or due. A child with neither gets no entry and is checked again on the
                // next pass.
                for (AppNode node : newChildren) {
                    Future<?> f = pendingTasks.get(node);
                    if (f != null && !f.isDone()) {
                        // Task is pending - keeping it in the set
                        newPendingTasks.put(node, f);
                        continue;
                    }
                    AppNode.Refresher refresher = node.getRefresher();
                    if (calledFromUI || refresher.isDue()) {
                        // Task is not running - submit a new task to update processes
                        newPendingTasks.put(node, updateExecutor.submit(refresher::refresh));
                        continue;
                    }
                }
                // The stored future can be null when the node had no task, which lets the loop
                // below close it at once.
                for (AppNode node : pendingClosing) {
                    finishingTasks.put(node, pendingTasks.get(node));
                }
                // A node is closed only after its refresh finished; otherwise it stays in
                // `finishingTasks` and is checked again on every later pass until done.
                for (Iterator<Map.Entry<AppNode, Future<?>>> it = finishingTasks.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<AppNode, Future<?>> e = it.next();
                    Future<?> f = e.getValue();
                    if (f == null || f.isDone()) {
                        AppNode node = e.getKey();
                        updateExecutor.submit(node::close);
                        it.remove();
                    }
                }
                pendingTasks = newPendingTasks;
                for (AppNode node : newChildren) {
                    // Called on every current child, and only after the task bookkeeping above is
                    // done.
                    node.runPendingCallback();
                }
            }
            {
                int vmCount = 0;
                int vmWithAgentCount = 0;
                // For example, a local node with 3 processes (2 with an agent) and one connection
                // with 1 process and no agent record 2 configs, 4 VMs and 2 VMs with an agent.
                for (AppNode node : newChildren) {
                    vmCount += node.processes.size();
                    for (ProcessInfo2 process : node.processes) {
                        if (process.hasAgent()) {
                            vmWithAgentCount++;
                        }
                    }
                }
                ActionDispatcher dispatcher = ActionDispatcher.getInstance();
                dispatcher.recordMaxValue("apps", "maxConfigs", newChildren.size());
                dispatcher.recordMaxValue("apps", "maxVm", vmCount);
                dispatcher.recordMaxValue("apps", "maxVmWithAgent", vmWithAgentCount);
            }
            // The model is replaced first, then the tree rereads it.
            treeModel.setChildren(newChildren.toArray(new TreeNode[0]));
            appTree.refreshModel();
            // Every pass, manual ones too, pushes the next automatic refresh 1000 ms away.
            setInitialDelay(1000);
            restart();
        }
    }

    /**
     * Builds a key-bound action that passes the selected row to `consumer` and does nothing when
     * no row is selected.
     */
    @NotNull
    private AppAction createAppAction(int key, int modifiers, @NotNull Consumer<TreeNode> consumer) {
        return new AppAction() {

            {
                setAccelerator(KeyStroke.getKeyStroke(key, modifiers));
            }

            @Override
            public void perform(@NotNull ActionContext ctx) {
                TreeNode node = appTree.getSelectedValue();
                if (node != null) {
                    consumer.accept(node);
                }
            }
        };
    }

    /**
     * Popup-menu entry for the same manual refresh as the F5 binding.
     */
    private final class RefreshAction extends AppAction {
        public RefreshAction() {
            setName("Refresh Now");
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        }

        @Override
        public void perform(@NotNull ActionContext ctx) {
            refreshTimer.refreshNodes(true);
        }
    }

    private final class ShowFiltersAction extends AppAction {

        public ShowFiltersAction() {
            DualColor dualColor = new DualColor(Color.GRAY, Color.LIGHT_GRAY);
            TriangleIcon filterIcon = new TriangleIcon(dualColor, TriangleIcon.Direction.BOTTOM, 5, 3);
            // Overlays a small gray down-triangle on the filter icon, offset by 11 and 13.
            setSmallIcon(IconOverlays.overlay(profilerContext.getIcons().filterIconHighlighted, filterIcon, 11, 13));
            setName("Show filters...");
            putValue("toolbarButton.rolloverColor", ThemeColors.toolBarPalette.rolloverColor);
        }

        @Override
        public void perform(@NotNull ActionContext ctx) {
            // A fresh menu is built on each click and opened just below the toolbar button; the
            // button peer must exist.
            ActionGroup ctxMenuGroup = new ActionGroup();
            ctxMenuGroup.add(new ShowDevToolsAction());
            JComponent source = Preconditions2.requireNonNull(getPeer());
            ContextMenu popupMenu = new ContextMenu(ctxMenuGroup, source);
            popupMenu.show(source, 0, source.getHeight());
        }
    }

    @NotNull
    private AttachableProcessFilter getDevToolsFilter() {
        // The filter comes from the tree model, so toggling it changes what the model shows after
        // `refreshModel`.
        return treeModel.getNodeTree();
    }

    @Override
    public void removeNotify() {
        refreshTimer.stop();
        // Stops new tasks being accepted; tasks already running still finish.
        updateExecutor.shutdown();
        for (TreeNode node : (TreeNode[]) treeModel.getChildren()) {
            // The local node's state goes to the preference; every other `AppNode` child is cast
            // to `ConnectionListItem` so its connection keeps the flag.
            if (node instanceof AppNode) {
                boolean expanded = appTree.isExpandedValue(node);
                if (node instanceof LocalApplicationsNode) {
                    expandSettings.setValue(expanded);
                } else {
                    ((ConnectionListItem) node).getConnection().expanded = expanded;
                }
            }
        }
        super.removeNotify();
    }

    /**
     * Returns the selected row if it is an `AppNode`, otherwise its direct parent if that is one
     * (such as the connection above a process row), else null; only one level up is checked.
     */
    @Nullable2
    private AppNode getSelectedNode() {
        TreeNode node = appTree.getSelectedValue();
        if (node == null) {
            return null;
        }
        if (node instanceof AppNode) {
            return (AppNode) node;
        }
        node = (TreeNode) treeModel.getParent(node);
        if (node instanceof AppNode) {
            return (AppNode) node;
        }
        return null;
    }

    private final class ShowDevToolsAction extends AppAction {

        private ShowDevToolsAction() {
            super(AppAction.ActionType.CHECK);
            setName("Show development tools, e.g. IDEs");
        }

        @Override
        public void prepare(@NotNull ActionContext ctx) {
            AttachableProcessFilter filter = getDevToolsFilter();
            // Syncs the check mark with the stored preference before the menu shows.
            setChecked(filter.isShowDevTools());
        }

        @Override
        public void perform(@NotNull ActionContext ctx) {
            AttachableProcessFilter filter = getDevToolsFilter();
            // Writes the inverse of the current check state, then refreshes the model so the
            // filter is reapplied to the rows.
            filter.setShowDevTools(!isChecked());
            appTree.refreshModel();
        }
    }

    private final class EditConnectionAction extends AppAction {

        {
            setName("Edit selected connection...");
            setSmallIcon(profilerContext.getIcons().editAppsIcon);
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK));
            putValue("toolbarButton.rolloverColor", ThemeColors.toolBarPalette.rolloverColor);
        }

        @Override
        public void prepare(@NotNull ActionContext ctx) {
            // With no selection the enabled state is left as it was; otherwise it is enabled only
            // for a connection row or a row under one.
            TreeNode node = appTree.getSelectedValue();
            if (node == null) {
                return;
            }
            setEnabled(getSelectedNode() instanceof ConnectionListItem);
        }

        @Override
        public void perform(@NotNull ActionContext ctx) {
            AppNode node = getSelectedNode();
            if (node instanceof ConnectionListItem) {
                ((ConnectionListItem) node).editConnection();
            }
        }
    }

    /**
     * Behavior comes from `RemoteAction` built with the panel's context; this class only sets its
     * name, icon and rollover color.
     */
    private final class ProfileRemoteAction extends RemoteAction {

        {
            setName("Profile remote application...");
            setSmallIcon(profilerContext.getIcons().addIcon);
            putValue("toolbarButton.rolloverColor", ThemeColors.toolBarPalette.rolloverColor);
        }

        ProfileRemoteAction() {
            super(profilerContext);
        }
    }

    private final class RemoveConnectionAction extends AppAction {

        {
            setName("Remove selected connection...");
            setSmallIcon(profilerContext.getIcons().removeIcon);
            // Delete is bound here; `perform` acts only when the selection resolves to a
            // connection.
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            putValue("toolbarButton.rolloverColor", ThemeColors.toolBarPalette.rolloverColor);
        }

        @Override
        public void prepare(@NotNull ActionContext ctx) {
            TreeNode node = appTree.getSelectedValue();
            if (node == null) {
                return;
            }
            setEnabled(getSelectedNode() instanceof ConnectionListItem);
        }

        @Override
        public void perform(@NotNull ActionContext ctx) {
            AppNode node = getSelectedNode();
            if (node instanceof ConnectionListItem) {
                ((ConnectionListItem) node).removeConnection();
            }
        }
    }
}
