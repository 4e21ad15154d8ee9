/*
 * Base tree node for one connection entry in the applications panel. It holds the process list,
 * the error nodes and the loaded flag, which a nested Refresher fills in. A Refresher's load()
 * does not assign those fields itself: it passes a Runnable to postUpdate, and runPendingUpdate
 * later applies it, so apps, errorNodes and loaded change together. render shows the name and a
 * visible/total count, and getChildren turns the same state into error, status or process child
 * nodes. Subclasses supply the icon, name, refresher, connect and close, and the preset refreshers
 * feed fixed sample lists.
 */
package com.alvero.ui.apps;

import collections.maps.KeyMap;
import com.alvero.app.Session;
import com.alvero.attach.AttachTarget;
import com.alvero.attach.ProcessInfo;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.DesktopUtils;
import com.alvero.ui.HelpText;
import com.alvero.ui.MessageText;
import com.alvero.ui.Painter;
import com.alvero.ui.Scale;
import com.alvero.ui.TabStyle;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.menu.AbstractMenuItem;
import com.alvero.ui.menu.MenuBuilder;
import com.alvero.ui.tableheader.MatchState;
import com.alvero.util.Dialogs;
import com.alvero.util2.log.Log;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public abstract class AppNode extends Node {
  public final @NotNull ConnectionsPanel context;
  protected @NotNull List<ProcessInfo> apps = new ArrayList<>();
  /**
   * Error nodes are listed before all other children. While any exist, render hides the count and
   * the refresh interval is longer.
   */
  protected @NotNull List<? extends ErrorNode> errorNodes = List.of();
  /**
   * Stays false until the first posted update runs, and until then getChildren shows only a
   * connecting status.
   */
  protected boolean loaded = false;

  /**
   * Single slot written by Refresher.postUpdate, so a newer post replaces an older one that has
   * not run yet.
   */
  private @Nullable Runnable pendingUpdate;

  protected AppNode(@NotNull ConnectionsPanel context) {
    this.context = context;
  }

  public @NotNull Session getSession() {
    return context.profilerSession;
  }

  protected abstract @NotNull Icon getIcon();

  abstract @NotNull String getName();

  @Override
  public final int compareByName(@NotNull Node node) {
    // Names are compared ignoring case, so "alpha" sorts before "Beta". The other node is checked
    // to be an AppNode first.
    AppNode appNode = Checks.requireType(node, AppNode.class);
    return getName().compareToIgnoreCase(appNode.getName());
  }

  abstract @NotNull Refresher getRefresher();

  abstract void connect(@NotNull ProcessInfo process, @Nullable String userMessage);

  static void showAttachError(@NotNull String errorMessage, @NotNull HelpText helpPage) {
    // Deferred with invokeLater so the dialog is built on the Swing event thread, whichever thread
    // reports the failure.
    SwingUtilities.invokeLater(() -> {
      int n = Dialogs.showOptionDialog(
        new MessageText("This process has been started without the profiler agent,\n" +
                        "and the attempt to attach the agent to the process has failed" + errorMessage + "\n\n" +
                        "To profile this application, start it with the profiler. Press 'Help' for instruction."),
        "Acme .NET Profiler 2025.9-b193", new String[]{"Help", "Close"}, 0, Dialogs.getDialogParent(),
        null, true);
      // Index 0 is the first button, Help, which opens the given help page. Any other result does
      // nothing more.
      if (n == 0) DesktopUtils.openHelp(helpPage);
    });
  }

  protected @NotNull String getGuid2() {
    return context.profilerSession.getSessionInfo().getGuid();
  }

  /**
   * With 5 processes and none hidden this gives "(5)". With 2 of them hidden it gives "(3 out of
   * 5)".
   */
  private @NotNull String formatCount() {
    int total = apps.size();
    int hidden = countHidden();
    if (hidden == 0) {
      String res = "(" + total + ")";
      return res;
    }

    String res = "(" + (total - hidden) + " out of " + total + ")";
    return res;
  }

  /**
   * Uses the panel's dev-tools filter, not the one passed to getChildren. With dev tools enabled
   * nothing counts as hidden, so the result is 0.
   */
  int countHidden() {
    DevToolsFilter devToolsFilter = context.getConnectionModel().getDevToolsFilter();
    if (devToolsFilter.isDevToolsEnabled()) {
      return 0;
    }

    int hidden = 0;
    for (ProcessInfo app : apps) {
      if (!devToolsFilter.isProfilableProcess(app)) {
        hidden++;
      }
    }
    return hidden;
  }

  @Override
  void render(@NotNull MatchState<? extends Node> matchState, @NotNull Painter painter) {
    painter.appendIcon(getIcon());
    painter.appendSpace(Scale.SEPARATOR);
    painter.appendText(getName());
    painter.appendSpace(Scale.SEPARATOR);
    // The count appears only once loading has finished and no error nodes are shown.
    if (loaded && errorNodes.isEmpty()) {
      painter.appendStyledText(formatCount(), TabStyle.HOVER_STYLE);
    }
  }

  @Override
  @NotNull Node @NotNull [] getChildren(@NotNull FilterSource filterSource) {
    // Error nodes come first. After them comes a connecting status before the first load, or a
    // not-found status only when there are also no errors. Otherwise there is one ProcessNode per
    // process that passes the given filter, or a filtered-out status when none pass.
    List<Node> children = new ArrayList<>(errorNodes);
    if (!loaded) {
      children.add(new StatusNode("Connecting...", this));
    }
    else if (apps.isEmpty()) {
      if (errorNodes.isEmpty()) {
        children.add(new StatusNode("No applications found", this));
      }
    }
    else {
      Node[] nodes = apps.stream()
        .filter(filterSource.getDevToolsFilter()::isProfilableProcess)
        .map(process -> new ProcessNode(process, this))
        .toArray(Node[]::new);
      children.addAll(Arrays.asList(nodes));
      if (nodes.length == 0) {
        children.add(new StatusNode("All applications are filtered out", this));
      }
    }
    return children.toArray(new Node[0]);
  }

  @Override
  void addActions(@NotNull MenuBuilder builder) {
    builder.add(new EditAction());
    builder.add(new RemoveAction());
  }

  @Override
  @NotNull String getSubtitle() {
    return "";
  }

  abstract void close();

  @SuppressWarnings("resource")
  void runPendingUpdate() {
    // Runs the last posted update. The slot is not cleared here, so a second call applies the same
    // update again.
    if (pendingUpdate != null) pendingUpdate.run();
  }

  @Override
  public int compareTo(@NotNull Object o) {
    // Delegates to compareByName, so an argument that is not a Node fails on the cast.
    return compareByName((Node) o);
  }

  private class EditAction extends AbstractMenuItem {
    {
      setTitle("Edit...{E}");
      // The cast in actionPerformed depends on this action being disabled for nodes that are not
      // EditableNode.
      setEnabled(AppNode.this instanceof EditableNode);
      // Alt+Enter triggers edit.
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.ALT_DOWN_MASK));
    }

    @Override
    public void actionPerformed(@NotNull ActionContext context) {
      ((EditableNode) AppNode.this).edit();
    }
  }

  private class RemoveAction extends AbstractMenuItem {
    {
      setTitle("Remove...{R}");
      setEnabled(AppNode.this instanceof EditableNode);
      // The Delete key with no modifiers triggers removal.
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    @Override
    public void actionPerformed(@NotNull ActionContext context) {
      ((EditableNode) AppNode.this).remove();
    }
  }

  abstract class Refresher {
    /**
     * Previous sample for each process key, used as the baseline for the next CPU computation.
     */
    private @NotNull KeyMap<ProcessInfo> lastSamples = new KeyMap<>();
    /**
     * Wall-clock milliseconds after which isDue reports true. A value of 0 makes the next check
     * due.
     */
    private long nextRefreshMs;

    // Sets -1 when the CPU usage is unknown
    void computeCpu(@NotNull ProcessInfo process, @Nullable ProcessInfo previous) {
      // Gives -1 when either counter is missing. Gives 0 when there is no baseline yet or a
      // counter went backwards.
      if (process.getCpuTimeNs() < 0 || process.getTimeNs() <= 0) {
        process.setCpuUsage(-1);
      }
      else if (previous == null) {
        process.setCpuUsage(0);
      }
      else {
        long elapsedNs = process.getTimeNs() - previous.getTimeNs();
        long cpuTimeNs = process.getCpuTimeNs() - previous.getCpuTimeNs();
        if (elapsedNs < 0 || cpuTimeNs < 0) {
          process.setCpuUsage(0);
        }
        else {
          // CPU percent averaged over all cores. For example, 2e9 ns of CPU over 1e9 ns on 4 cores
          // gives 2e9*100/4/1e9 = 50.
          process.setCpuUsage((int) (cpuTimeNs * 100.0 / process.getCpuCount() / elapsedNs));
        }
      }
    }

    /**
     * Each process is computed against the previous sample under its key. Only processes with a
     * known CPU time are kept as baselines, so one without counters starts at 0 again once its
     * counters appear.
     */
    synchronized void updateSamples(@NotNull List<ProcessInfo> apps) {
      KeyMap<ProcessInfo> newSamples = new KeyMap<>();
      for (ProcessInfo app : apps) {
        ProcessInfo prevApp = lastSamples.get(app.key);
        computeCpu(app, prevApp);
        if (app.getCpuTimeNs() >= 0) newSamples.put(app.key, app);
      }
      lastSamples = newSamples;
    }

    void invalidate() {
      nextRefreshMs = 0;
    }

    boolean isDue() {
      // Strictly after nextRefreshMs. invalidate() sets that to 0, so the next check is due.
      return System.currentTimeMillis() > nextRefreshMs;
    }

    /**
     * Load failures are logged, not thrown, and the next refresh time is set either way. A failing
     * load is therefore retried only after the interval.
     */
    final synchronized void refresh() {
      try {
        load();
      }
      catch (Throwable e) {
        Log.error(e);
      }
      // For example, a 10 s interval gives the current time plus 10000 ms.
      nextRefreshMs = System.currentTimeMillis() + 1000L * getRefreshIntervalSec();
    }

    protected int getRefreshIntervalSec() {
      // 10 s normally and 20 s while errors are shown.
      return errorNodes.isEmpty() ? 10 : 20;
    }

    abstract void load();

    // The update is applied later by runPendingUpdate()
    final void postUpdate(@NotNull Runnable result) {
      // The Runnable is expected to assign apps, errorNodes and loaded. Nothing here runs it.
      pendingUpdate = result;
    }
  }

  // Fixed list of sample processes
  class PresetRefresher extends Refresher {
    private final @NotNull List<ProcessInfo> presetApps = new ArrayList<>();

    /**
     * Builds a ProcessInfo from the given values with a fixed CPU usage, passing isCloud as 1 or
     * 0.
     */
    final void addPreset(@NotNull String cmdLine, @NotNull String user, boolean isCloud, int pid, int cpuUsage) {
      AttachTarget target = new AttachTarget("", cmdLine);
      ProcessInfo app = new ProcessInfo(pid, "", target, user, "", "", isCloud ? 1 : 0);
      app.setCpuUsage(cpuUsage);
      presetApps.add(app);
    }

    @Override
    final void load() {
      // Every load posts the same preset list instance and clears any errors.
      postUpdate(() -> {
        errorNodes = List.of();
        loaded = true;
        apps = presetApps;
      });
    }
  }

  final class DemoAppPresets extends PresetRefresher {
    {
      addPreset("Demo", "username", true, 3978, 12);
    }
  }

  final class DemoAppsPresets extends PresetRefresher {
    {
      addPreset("Demo.dll", "username", true, 3978, 12);
      addPreset("iisexpress.exe", "username", true, 9425, 2);
    }
  }

  final class IisAppPoolPresets extends PresetRefresher {
    {
      addPreset("w3wp.exe", "DefaultAppPool", true, 3201, 5);
    }
  }
}
