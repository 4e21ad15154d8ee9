/*
 * Base for the top-level nodes of the application list tree, each of which gathers processes from
 * some source and shows them as child nodes. A subclass supplies a Refresher, whose refresh()
 * calls fetch() and then schedules the next refresh. fetch() hands its outcome to postResult(),
 * which only stores a callback. runPendingCallback() later applies that callback to the node's
 * state: children, processes and loaded. getChildren() and populate() render that state, placing
 * extra or placeholder nodes ahead of process nodes and filtering processes through the tree's
 * AttachableProcessFilter.
 */
package com.alvero.ae.applist;

import app.hash.IntObjectMap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.attach.ProcessInfo;
import com.alvero.attach.ProcessInfo2;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.Dialogs;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.ActionManager;
import com.alvero.ui.DpiScale;
import com.alvero.ui.HelpText;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.TextStyle;
import com.alvero.ui.WrappedText;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public abstract class AppNode extends TreeNode {
  /**
   * Processes from the last applied result; posted results replace the whole list, and nothing
   * here edits it in place.
   */
  @NotNull
  protected List<ProcessInfo2> processes =
      new ArrayList<>();
  /**
   * Extra nodes, such as connection problems, listed before the processes; while non-empty, the
   * count label is hidden and the refresh interval is longer.
   */
  @NotNull
  protected List<? extends TreeNode> children =
      List.of();
  /**
   * False until the first result is applied; until then getChildren shows a single 'Connecting...'
   * entry.
   */
  protected boolean loaded = false;
  @NotNull
  public final AppsPanel host;
  /**
   * Last result posted by the Refresher; set by postResult and run by runPendingCallback.
   */
  @Nullable2
  private Runnable pendingCallback;

  protected AppNode(@NotNull AppsPanel host) {
    this.host = host;
  }

  @NotNull
  public ServiceComponent getSession() {
    return host.profilerContext;
  }

  @NotNull
  protected abstract Icon getIcon();

  @NotNull
  abstract String getName();

  /**
   * Orders nodes by name, ignoring case; requireInstance makes sure the other node is an AppNode.
   */
  @Override
  public final int compareName(@NotNull TreeNode other) {
    return getName().compareToIgnoreCase(Preconditions2.requireInstance(other, AppNode.class).getName());
  }

  @NotNull
  abstract Refresher getRefresher();

  abstract void connect(@NotNull final ProcessInfo2 process, @Nullable2 @SuppressWarnings("unused") String serviceNameFilter);

  /** showAttachError under the name the remote attach node reports a failed attach with. */
  static void showError(@NotNull final String processDescr, @NotNull final HelpText help) {
    showAttachError(processDescr, help);
  }

  /**
   * Shows the dialog later on the Swing event thread, so a background fetch can call it. The
   * description is appended straight after the word 'failed' with no separator. Index 0 is the
   * Help button, which opens the given help text.
   */
  static void showAttachError(@NotNull final String processDescr, @NotNull final HelpText help) {
    SwingUtilities.invokeLater(() -> {
      final int selectedIndex = Dialogs.showComponentDialog(
        new WrappedText(
          "This process has been started without the profiler agent,\n" +
            "and the attempt to attach the agent to the process has failed" +
            processDescr +
            "\n\n" +
            "To profile this application, start it with the profiler. Press 'Help' for instruction."
        ),
        "Acme Java Profiler 2026.3.171",
        new String[]{"Help", "Close"},
        0, Dialogs.informationIcon(), null, true);
      if (selectedIndex == 0) {
        ActionManager.showHelp(help);
      }
    });
  }

  @NotNull
  protected String getAgentGuid() {
    return host.profilerContext.getInstallation().getGuid();
  }

  /**
   * With 5 processes of which 2 are rejected by the filter this gives '(3 out of 5)'; with none
   * rejected it gives '(5)'.
   */
  @NotNull
  private String getCountLabel() {
    final int allCount = processes.size();
    int filterCount = countFiltered();

    if (filterCount == 0) {
      return "(" + allCount + ")";
    } else {
      int leftCount = allCount - filterCount;
      return "(" + leftCount + " out of " + allCount + ")";
    }
  }

  /**
   * Counts the processes the tree filter rejects; returns 0 without scanning when the filter
   * accepts everything.
   */
  int countFiltered() {
    final AttachableProcessFilter filter = host.getTreeModel().getNodeTree();
    int count = 0;
    if (!filter.acceptsAll()) {
      for (ProcessInfo2 p : processes) {
        if (!filter.accepts(p)) {
          count++;
        }
      }
    }
    return count;
  }

  /**
   * Fetches processes for the enclosing node and tracks when the next refresh is due; each
   * subclass returns one from getRefresher.
   */
  abstract class Refresher {

    /**
     * Only stores the callback, so nothing reaches the node until runPendingCallback, and a later
     * post replaces one not yet run.
     */
    final void postResult(@NotNull Runnable r) {
      AppNode.this.pendingCallback = r;
    }

    /**
     * Last usable sample per pid, kept as the baseline for the next CPU usage computation.
     */
    @NotNull
    private IntObjectMap<ProcessInfo2> cpuSamples = new IntObjectMap<>();

    // CPU usage in percent of all cores since the previous sample, -1 if unknown
    void computeCpuUsage(@NotNull ProcessInfo2 p, @Nullable2 ProcessInfo2 oldSample) {
      // A negative CPU time or a non-positive wall time marks the sample unusable, which gives -1.
      if (p.getCpuTimeNs() < 0 || p.getTimeNs() <= 0) {
        p.setAttachState(-1);
        return;
      }

      // A first sample has no baseline, so usage is reported as 0.
      if (oldSample == null) {
        p.setAttachState(0);
        return;
      }
      long dt = p.getTimeNs() - oldSample.getTimeNs();
      long dproc = p.getCpuTimeNs() - oldSample.getCpuTimeNs();
      // A negative delta in either counter gives 0 instead of a negative percentage.
      if (dt < 0 || dproc < 0) {
        p.setAttachState(0);
        return;
      }

      // Example: 2e9 ns of CPU time over 1e9 ns of wall time on 4 cores gives 100 * 2e9 / 4 / 1e9
      // = 50.
      int usage = (int) (100d * dproc / p.getCpuCount() / dt);
      p.setAttachState(usage);
    }

    /**
     * The baseline map is replaced by this batch alone: pids missing from samples are dropped, and
     * samples without CPU time are not kept, so their next sample gets 0 again.
     */
    synchronized void updateSamples(@NotNull List<ProcessInfo2> samples) {
      final IntObjectMap<ProcessInfo2> newSamples = new IntObjectMap<>();
      samples.forEach(p -> {
        ProcessInfo2 old = cpuSamples.get(p.pid);
        computeCpuUsage(p, old);
        if (p.getCpuTimeNs() >= 0) {
          newSamples.put(p.pid, p);
        }
      });
      cpuSamples = newSamples;
    }

    private long nextRefreshAt;

    /**
     * Zeroing the deadline makes isDue true on the next check, which forces an early refresh.
     */
    void expire() {
      nextRefreshAt = 0;
    }

    /**
     * Seconds between refreshes: 20 while extra child nodes are shown, otherwise 10.
     */
    protected int getRefreshInterval() {
      return !children.isEmpty() ? 20 : 10;
    }

    boolean isDue() {
      final long now = System.currentTimeMillis();

      return now > nextRefreshAt;
    }

    /**
     * Errors from fetch are logged rather than rethrown, and the next deadline is set either way,
     * so a failing source is retried after the usual interval.
     */
    final synchronized void refresh() {
      try {
        fetch();
      } catch (Throwable e) {
        Logger2.error(e);
      }
      // The interval is in seconds; 10 gives a deadline 10000 ms from now.
      nextRefreshAt = System.currentTimeMillis() + getRefreshInterval() * 1000L;
    }

    abstract void fetch();
  }

  @Override
  @NotNull
  TreeNode[] getChildren(@NotNull NodeChildren queryChildren) {
    // Extra children come first. Then comes one of these: a 'Connecting...' placeholder before the
    // first result; the process nodes that pass the filter, with a note if all are filtered out;
    // or a note that none exist, when there are no extra children either.
    final ArrayList<TreeNode> result = new ArrayList<>(this.children);
    if (!loaded) {
      result.add(new NamedNode("Connecting...", this));
    } else if (!processes.isEmpty()) {
      final TreeNode[] plist = processes.stream().filter(queryChildren.getNodeTree()::accepts).map(p -> new ProcessNode(p, this)).toArray(TreeNode[]::new);
      result.addAll(Arrays.asList(plist));
      if (plist.length == 0) {
        result.add(new NamedNode("All applications are filtered out", this));
      }
    } else if (children.isEmpty()) {
      result.add(new NamedNode("No applications found", this));
    }
    return result.toArray(new TreeNode[0]);
  }

  @Override
  void populate(@NotNull final com.alvero.ae.tree.ActionContext<? extends TreeNode> context, @NotNull StyledTextBuilder text) {
    text.append(getIcon());
    text.append(DpiScale.GAP);
    text.appendText(getName());
    text.append(DpiScale.GAP);
    // The count appears only once loaded and only when no extra children, such as problems, are
    // shown.
    if (loaded && children.isEmpty()) {
      text.append(getCountLabel(), TextStyle.SECONDARY);
    }
  }

  @Override
  void addActions(@NotNull ActionGroup g) {
    g.add(new EditAction());
    g.add(new RemoveAction());
  }

  private class EditAction extends AppAction {
    public EditAction() {
      setName("Edit...{E}");
      // Enabled only for ConnectionListItem nodes, because perform casts to that type.
      setEnabled(AppNode.this instanceof ConnectionListItem);
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK));
    }

    @Override
    public void perform(@NotNull final ActionContext c) {
      ((ConnectionListItem) AppNode.this).editConnection();
    }
  }

  private class RemoveAction extends AppAction {
    public RemoveAction() {
      setName("Remove...{R}");
      // Same enabling rule as EditAction; bound to Delete with no modifier.
      setEnabled(AppNode.this instanceof ConnectionListItem);
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    @Override
    public void perform(@NotNull final ActionContext c) {
      ((ConnectionListItem) AppNode.this).removeConnection();
    }
  }

  @Override
  @NotNull
  String getPath() {
    return "";
  }

  abstract void close();

  /**
   * Supplies the fixed list built by addProcess. Each fetch posts a result that clears extra
   * children, marks the node loaded and points the node's processes field at this same list
   * object.
   */
  class StaticSource extends Refresher {
    @NotNull
    private final List<ProcessInfo2> processes = new ArrayList<>();

    /**
     * The rate is stored as the attach state, the field computeCpuUsage fills with the CPU
     * percent; dotNet maps to 1, otherwise 0.
     */
    final void addProcess(@NotNull String appName, @NotNull String user, boolean dotNet, int pid, int rate) {
      ProcessInfo info = new ProcessInfo("", appName);
      final ProcessInfo2 p = new ProcessInfo2(pid, "", info, user, "", "", dotNet ? 1 : 0);
      p.setAttachState(rate);
      processes.add(p);
    }

    @Override
    final void fetch() {
      postResult(() -> {
        children = List.of();
        loaded = true;
        AppNode.this.processes = processes;
      });
    }
  }

  final class DemoSource extends StaticSource {
    public DemoSource() {
      addProcess("Demo", "username", true, 3978, 12);
    }
  }

  /**
   * Runs the last posted result, or does nothing if none has been posted; the stored callback is
   * not cleared here.
   */
  void runPendingCallback() {
    if (pendingCallback != null)
      pendingCallback.run();
  }

  final class DemoProcessesSource extends StaticSource {
    public DemoProcessesSource() {
      addProcess("Demo.dll", "username", true, 3978, 12);
      addProcess("iisexpress.exe", "username", true, 9425, 2);
    }
  }

  final class WebAppPoolSource extends StaticSource {
    public WebAppPoolSource() {
      addProcess("w3wp.exe", "DefaultAppPool", true, 3201, 5);
    }
  }

  @Override
  public int compareTo(@NotNull Object other) {
    // Casts other to TreeNode; compareName then requires it to be an AppNode.
    return compareName((TreeNode) other);
  }
}
