/*
 * Shows the profiler's connection tree: the local machine first, then one node per entry in the
 * session's connection registry. RefreshScheduler is a one-shot Swing timer that rebuilds the root
 * list on the event thread. It runs each connection's update on a pool of daemon threads, and it
 * closes nodes that were dropped only after their last update has finished. Toolbar, context-menu
 * and key actions all work on the current tree selection. Expansion of the top-level nodes is
 * saved in removeNotify and restored in the constructor.
 */
package com.alvero.ui.apps;

import com.alvero.NamedThread;
import com.alvero.actions.RemoteAppAction;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.attach.VmDescriptor;
import com.alvero.remote.config.ConnectionConfig;
import com.alvero.app.Session;
import com.alvero.registry.BooleanPreference;
import com.alvero.stats.UsageStatistics;
import com.alvero.ui.Anchor;
import com.alvero.ui.ColorPair;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.ContextMenus;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.actions.ActionPopupMenu;
import com.alvero.ui.actions.MenuBuilder;
import com.alvero.ui.actions.MenuItem;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.laf.icons.CompositeIcon;
import com.alvero.ui.laf.paint.ArrowIcon;
import com.alvero.ui.laf.paint.Palette;
import com.alvero.ui.laf.paint.SideBorder;
import com.alvero.ui.tables.TableOptions;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.util2.ArrayUtils;
import com.alvero.util.IdeConnectionException;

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

public final class ConnectionsPanel extends JPanel {
  /**
   * Persisted under the session settings with a default of true; read once at construction and
   * written back in removeNotify for the local node only.
   */
  @NotNull private final BooleanPreference expandLocalSetting;
  @NotNull public final Session profilerSession;
  @NotNull private final ConnectionTreeModel connectionModel;
  @NotNull private final ActionGroup<AppsNode> connectionTable;

  /**
   * Runs ConnectionNode update and close work off the event thread; it is shut down in
   * removeNotify.
   */
  @NotNull private final ExecutorService updaterExecutor;
  @NotNull private final RefreshScheduler refreshScheduler;

  public ConnectionsPanel(@NotNull Session profilerSession) {
    super(new GridBagLayout());
    this.profilerSession = profilerSession;
    this.expandLocalSetting = new BooleanPreference(profilerSession.getSettings(), "apps.expand-local", true);

    // Built before connectionModel, so the local node exists before the model is created; it is
    // not started until the first refresh below.
    refreshScheduler = new RefreshScheduler();
    UsageStatistics.register(this);
    setOpaque(false);

    connectionModel = new ConnectionTreeModel(this);

    ConnectionCellRenderer listCellRenderer = new ConnectionCellRenderer();
    connectionTable =
        new ActionGroup<>(
            connectionModel,
            listCellRenderer,
            null,
            TableOptions.DEFAULT) {

          @Override
          protected void fillToolbar(@NotNull MenuBuilder menu) {
            menu.addAction(new ProfileRemoteAction());
            menu.addAction(new RemoveConnectionAction());
            menu.addAction(new EditConnectionAction());
            menu.addAction(new ShowFiltersAction());

            menu.installShortcuts(this);
          }
        };
    // Shared by double-click and Enter. It throws when nothing is selected. Connection and group
    // nodes toggle their expansion, and then every node, of any kind, is activated, so activation
    // also happens for leaf nodes.
    Function<ActionGroup<AppsNode>, Boolean> selectionHandler =
        table -> {
          AppsNode node = connectionTable.getSelectedNode();
          if (node == null) {
            throw new IdeConnectionException("Nothing is selected");
          }

          if (node instanceof ConnectionNode || node instanceof GroupNode) {
            if (connectionTable.isNodeExpanded(node)) {
              connectionTable.collapseNode(node);
            } else {
              connectionTable.expandNode(node);
            }
          }
          node.activate(null);

          return true;
        };
    connectionTable.setDoubleClickAction(selectionHandler);
    connectionTable.setEnterAction(selectionHandler);

    connectionTable.setPrimaryStyle(ProfilingSettings.primaryStyle);
    connectionTable.setSecondaryStyle(ProfilingSettings.secondaryStyle);
    connectionTable.setDecorated(false);
    connectionTable.installDefaults();
    connectionTable.setRowHeight(connectionTable.getRowHeight() + 4);
    connectionTable.getTree().setRowHeight(connectionTable.getRowHeight() + 6);
    connectionTable.setHighlightEnabled(false);

    TableScrollPane tableScrollPane =
        new TableScrollPane(connectionTable) {
          @Override
          public Dimension getPreferredSize() {
            // Height is the tree's preferred height plus room for three more rows (for example 200
            // + 3 * 24 = 272); width 0 leaves the width to the GridBag fill.
            int h =
                connectionTable.getTree().getPreferredSize().height
                    + 3 * connectionTable.getRowHeight();
            return new Dimension(0, h);
          }
        };
    add(
        tableScrollPane,
        new GridConstraints(
            0, 0,
            1, 1,
            1.0, 1.0,
            Anchor.CENTER, Fill.BOTH));
    // Draws only a one-pixel line on the top edge.
    tableScrollPane.setBorder(new SideBorder(Palette.borderColor, 1, 0, 0, 0));
    ContextMenus.install(
        connectionTable,
        new MenuBuilder() {
          @Override
          public void update(@NotNull ActionContext actionContext) {
            clearActions();
            AppsNode connection = connectionTable.getSelectedNode();
            if (connection != null) {
              addAction(new RefreshAction());
              addSeparator();

              connection.fillContextMenu(this);
            }

            setEnabled(true);
          }
        });

    // Both shortcuts go through createKeyAction, so they do nothing without a selection; F5 forces
    // an immediate update of every connection.
    MenuBuilder.create()
        .addAction(createKeyAction(KeyEvent.VK_F5, 0, connection -> refreshScheduler.updateConnections(true)))
        .addAction(createKeyAction(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK, connection -> connection.runDefaultAction(connectionTable)))
        .installShortcuts(connectionTable);

    // Threads are created on demand and marked daemon, so pending updates never keep the JVM
    // alive.
    updaterExecutor =
        Executors.newCachedThreadPool(
            runnable -> {
              NamedThread t =
                  new NamedThread("YJP-AppsUpdater") {
                    @Override
                    public void run() {
                      runnable.run();
                    }
                  };
              t.setDaemon(true);
              return t;
            });

    // Must run after updaterExecutor is assigned, because updateConnections submits work to it; it
    // also fills the root nodes read just below.
    refreshScheduler.refresh();

    // Three rules, applied in turn: the local node follows its saved setting, a lone root is
    // always expanded, and configured connections follow their own saved expanded flag.
    AppsNode[] initialConnections = connectionModel.getRootNodes();
    if (expandLocalSetting.get()
        && ArrayUtils.indexOf(initialConnections, refreshScheduler.localConnection) != -1) {
      connectionTable.expandNode(refreshScheduler.localConnection);
    }
    if (initialConnections.length == 1) {
      connectionTable.expandNode(initialConnections[0]);
    }
    for (AppsNode node : initialConnections) {
      if (node instanceof ConfiguredConnection configsConnection && configsConnection.getState().expanded) {
        connectionTable.expandNode(node);
      }
    }
  }

  @NotNull
  ConnectionTreeModel getConnectionModel() {
    return connectionModel;
  }

  @NotNull
  public ActionGroup<AppsNode> getConnectionTable() {
    return connectionTable;
  }

  /**
   * Runs a non-immediate pass, so only updates that report themselves due are started, then
   * repaints the table.
   */
  void refresh() {
    refreshScheduler.refresh();
    ComponentUtils.update(connectionTable);
  }

  @NotNull
  private MenuItem createKeyAction(
      int keyCode, int modifiers, @NotNull Consumer<AppsNode> action) {
    return new MenuItem() {
      {
        setShortcut(KeyStroke.getKeyStroke(keyCode, modifiers));
      }

      @Override
      public void perform(@NotNull ActionContext actionContext) {
        AppsNode selected = connectionTable.getSelectedNode();
        if (selected != null) {
          action.accept(selected);
        }
      }
    };
  }

  @NotNull
  private DevToolsFilter getDevToolsFilter() {
    return connectionModel.getDevToolsFilter();
  }

  @Override
  public void removeNotify() {
    refreshScheduler.stop();

    updaterExecutor.shutdown();

    // Only ConnectionNode roots carry saved state; the local node's state goes to the preference
    // and the others to their own state objects.
    for (AppsNode node : connectionModel.getRootNodes()) {
      if (!(node instanceof ConnectionNode)) {
        continue;
      }
      boolean selected = connectionTable.isNodeExpanded(node);
      if (node instanceof LocalConnection) {
        expandLocalSetting.set(selected);
      } else {
        ((ConfiguredConnection) node).getState().expanded = selected;
      }
    }
    super.removeNotify();
  }

  @Nullable
  private ConnectionNode getSelectedConnection() {
    AppsNode selected = connectionTable.getSelectedNode();
    if (selected == null) {
      return null;
    }

    if (selected instanceof ConnectionNode) {
      return (ConnectionNode) selected;
    }

    AppsNode parent = connectionModel.getParentNode(selected);
    if (parent instanceof ConnectionNode) {
      return (ConnectionNode) parent;
    }

    return null;
  }

  /**
   * The listener runs on the event thread. While the panel is hidden it only re-arms itself every
   * 500 ms; once shown it refreshes, and each pass re-arms with a 1000 ms delay, so the cycle
   * repeats while the panel is visible.
   */
  final class RefreshScheduler extends Timer {
    /**
     * Latest update future per live connection; replaced as a whole at the end of each pass.
     */
    @NotNull private HashMap<ConnectionNode, Future<?>> pendingFutures = new HashMap<>();

    /**
     * Connections dropped or replaced, held with their last future (possibly null) until that
     * update is done and close can be submitted.
     */
    @NotNull
    private final HashMap<ConnectionNode, Future<?>> removedFutures = new HashMap<>();

    /**
     * Relies on ConnectionConfig equals and hashCode to match a registry entry with the node built
     * for it earlier.
     */
    @NotNull private HashMap<ConnectionConfig, ConnectionNode> connectionsByConfig = new HashMap<>();

    @NotNull final LocalConnection localConnection;

    public RefreshScheduler() {
      super(
          500,
          new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              if (!ConnectionsPanel.this.isShowing()) {
                refreshScheduler.setInitialDelay(500);
                refreshScheduler.restart();
              } else {
                refreshScheduler.refresh();
              }
            }
          });

      localConnection = new LocalConnectionImpl(ConnectionsPanel.this);

      // One shot per restart; the next pass is scheduled explicitly by updateConnections or by the
      // hidden-panel branch.
      setRepeats(false);
    }

    private void refresh() {
      updateConnections(false);
    }

    /**
     * With immediate false an existing node is always reused, even with errors; with immediate
     * true a node with errors is discarded and rebuilt, e.g. F5 on a failing tunnel creates a
     * fresh TunnelConnectionNode and queues the old one for closing.
     */
    private void updateConnections(boolean immediate) {
      List<ConnectionNode> configConnections = new ArrayList<>();
      configConnections.add(localConnection);

      HashMap<ConnectionConfig, ConnectionNode> newConfigs = new HashMap<>();

      for (ConnectionConfig config : profilerSession.getConnectionRegistry().getConfigs()) {
        // Removing from the old map means that whatever remains after the loop belongs to configs
        // no longer in the registry.
        ConnectionNode prevConnection = connectionsByConfig.remove(config);

        ConnectionNode connection;
        if (prevConnection != null && (immediate == false || prevConnection.errors.isEmpty())) {
          connection = prevConnection;
          newConfigs.put(config, connection);
        } else {
          if (prevConnection != null) {
            removedFutures.put(prevConnection, pendingFutures.get(prevConnection));
          }
          connection =
              switch (config.getType()) {
                case DIRECT_CONNECT -> new DirectConnectionNode(config, ConnectionsPanel.this);
                case SSH_ACCESS, AWS_TUNNEL -> new TunnelConnectionNode(config, ConnectionsPanel.this);
                case CONNECTION_BROKER -> new BrokerConnectionNode(config, ConnectionsPanel.this);
              };
          newConfigs.put(config, connection);
        }

        configConnections.add(connection);
      }

      // Copied before the map is replaced, because the leftovers are the removed connections.
      Iterable<ConnectionNode> removed = new ArrayList<>(connectionsByConfig.values());
      connectionsByConfig = newConfigs;

      HashMap<ConnectionNode, Future<?>> newFutures = new HashMap<>();
      for (ConnectionNode connection : configConnections) {
        // A connection whose previous update is still running keeps that future and gets no second
        // update, so each connection has at most one update in flight.
        Future<?> f = pendingFutures.get(connection);
        if (f != null && !f.isDone()) {
          newFutures.put(connection, f);
          continue;
        }

        ConnectionNode.Update r = connection.createUpdate();
        if (immediate || r.isDue()) {
          newFutures.put(connection, updaterExecutor.submit(r::execute));
        }
      }

      // remove connections
      for (ConnectionNode connection : removed) {
        // The future may be null when no update was ever submitted; the loop below treats that as
        // finished.
        removedFutures.put(connection, pendingFutures.get(connection));
      }
      for (Iterator<Map.Entry<ConnectionNode, Future<?>>> it = removedFutures.entrySet().iterator();
           it.hasNext(); ) {
        Map.Entry<ConnectionNode, Future<?>> entry = it.next();
        Future<?> f = entry.getValue();
        // Still running: kept for a later pass, so close never overlaps an update of the same
        // node.
        if (f != null && !f.isDone()) {
          continue;
        }

        // all running updates are over
        ConnectionNode connection = entry.getKey();
        updaterExecutor.submit(connection::close);
        it.remove();
      }

      pendingFutures = newFutures;

      for (ConnectionNode connection : configConnections) {
        // Applies on the event thread whatever results finished updates have left, including
        // updates from earlier passes.
        connection.applyResults();
      }

      // Counts every VM and those with an agent across all connections, and records maxima for the
      // usage statistics.
      int totalProcesses = 0;
      int profilableProcesses = 0;
      for (ConnectionNode connection : configConnections) {
        totalProcesses += connection.vms.size();
        for (VmDescriptor process : connection.vms) {
          if (process.hasAgent()) {
            ++profilableProcesses;
          }
        }
      }
      UsageStatistics stats = UsageStatistics.getInstance();
      stats.updateMax("apps", "maxConfigs", configConnections.size());
      stats.updateMax("apps", "maxVm", totalProcesses);
      stats.updateMax("apps", "maxVmWithAgent", profilableProcesses);

      // Roots are rebuilt on every pass, with the local node first and then the configured nodes
      // in registry order.
      connectionModel.setRootNodes(configConnections.toArray(new AppsNode[0]));
      connectionTable.refreshNodes();

      setInitialDelay(1000);
      restart();
    }
  }

  private final class RefreshAction extends MenuItem {
    public RefreshAction() {
      setTitle("Refresh Now");
      setShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
      refreshScheduler.updateConnections(true);
    }
  }

  private final class ProfileRemoteAction extends RemoteAppAction {

    public ProfileRemoteAction() {
      super(profilerSession);
      setTitle("Profile remote application...");
      setIcon(profilerSession.getIcons().profileRemoteIcon);
      putValue("toolbarButton.rolloverColor", Palette.toolbarButton.rolloverColor);
    }
  }

  private final class RemoveConnectionAction extends MenuItem {

    public RemoveConnectionAction() {
      setTitle("Remove selected connection...");
      setIcon(profilerSession.getIcons().removeIcon);
      setShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
      putValue("toolbarButton.rolloverColor", Palette.toolbarButton.rolloverColor);
    }

    /**
     * With no selection the enabled state is left as it was; otherwise only a configured
     * connection, selected directly or through a child, enables removal.
     */
    @Override
    public void update(@NotNull ActionContext ctx) {
      AppsNode c = connectionTable.getSelectedNode();
      if (c == null) {
        return;
      }

      setEnabled(getSelectedConnection() instanceof ConfiguredConnection);
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
      ConnectionNode c = getSelectedConnection();
      if (c instanceof ConfiguredConnection) {
        ((ConfiguredConnection) c).removeConnection();
      }
    }
  }

  private final class EditConnectionAction extends MenuItem {
    public EditConnectionAction() {
      setTitle("Edit selected connection...");
      setIcon(profilerSession.getIcons().editIcon);
      setShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK));
      putValue("toolbarButton.rolloverColor", Palette.toolbarButton.rolloverColor);
    }

    /**
     * Same rule as removal: editing is enabled only for a configured connection found through
     * getSelectedConnection.
     */
    @Override
    public void update(@NotNull ActionContext ctx) {
      AppsNode c = connectionTable.getSelectedNode();
      if (c == null) {
        return;
      }

      setEnabled(getSelectedConnection() instanceof ConfiguredConnection);
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
      ConnectionNode c = getSelectedConnection();
      if (c instanceof ConfiguredConnection) {
        ((ConfiguredConnection) c).editConnection();
      }
    }
  }

  private final class ShowFiltersAction extends MenuItem {
    public ShowFiltersAction() {
      // The toolbar icon is the filter icon with a small downward arrow overlaid at offset 11, 13,
      // which marks a drop-down.
      ColorPair lag = new ColorPair(Color.GRAY, Color.LIGHT_GRAY);
      ArrowIcon bodderlag = new ArrowIcon(lag, ArrowIcon.Direction.BOTTOM, 5, 3);

      setIcon(CompositeIcon.create(profilerSession.getIcons().filterIcon, bodderlag, 11, 13));
      setTitle("Show filters...");
      putValue("toolbarButton.rolloverColor", Palette.toolbarButton.rolloverColor);
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
      MenuBuilder menu = new MenuBuilder();

      menu.addAction(new DevToolsAction());

      JComponent button = Checks.notNull(getSourceComponent());
      // The popup opens just below the button that triggered the action.
      new ActionPopupMenu(menu, button).show(button, 0, button.getHeight());
    }
  }

  private final class DevToolsAction extends MenuItem {
    private DevToolsAction() {
      super(MenuItem.Kind.CHECK);
      setTitle("Show development tools, e.g. IDEs");
    }

    @Override
    public void update(@NotNull ActionContext ctx) {
      // Check state mirrors the stored preference each time the menu is updated.
      setChecked(getDevToolsFilter().isDevToolsEnabled());
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
      // Writes the inverse of the state shown at update time, then refreshes the nodes so the
      // filter is applied again at once.
      getDevToolsFilter().setDevToolsEnabled(isChecked() == false);
      connectionTable.refreshNodes();
    }
  }
}
