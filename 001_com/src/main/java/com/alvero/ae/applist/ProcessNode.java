/*
 * A tree leaf for one process on a host, marked with a dot icon whose color shows whether the
 * profiler agent is loaded. populate writes the row text. When the context is active, it also
 * builds a RowPanel of details and stores it in context.userData. Attaching is handed to the
 * parent AppNode's connect with an optional loader string: ConnectAction passes null, while
 * CustomAttachAction and addToolbarActions open an AttachDialog first. The current-process check
 * pairs a pid match with a host-id check whose result is cached.
 */
package com.alvero.ae.applist;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.attach.ProcessInfo2;
import com.alvero.support.MutableFlag;
import com.alvero.support.Strings;
import com.alvero.ui.DotIcon;
import com.alvero.ui.DpiScale;
import com.alvero.ui.RowPanel;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextStyle;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.capture.AttachDialog;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.tree.TreeView;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public final class ProcessNode extends TreeNode {
  @NotNull
  private static final DotIcon loadedIcon = new DotIcon(ThemeColors.AGENT_LOADED);
  @NotNull
  private static final DotIcon notLoadedIcon = new DotIcon(ThemeColors.AGENT_NOT_LOADED);

  @NotNull
  private final ProcessInfo2 process;
  @NotNull
  public final AppNode parent;
  /**
   * Null until isOnSameHost first runs; after that it holds the result so the native host-id check
   * runs only once per node.
   */
  private @Nullable Boolean localCache;

  public ProcessNode(@NotNull ProcessInfo2 process, @NotNull AppNode parent) {
    this.process = process;
    this.parent = parent;
  }

  @Override
  String getPath() {
    return parent.getPath() + "/" + process.getDisplayName();
  }

  public @NotNull ProcessInfo2 getProcess() {
    return process;
  }

  @Override
  void attach(@Nullable String loader) {
    parent.connect(process, loader);
  }

  @Override
  @NotNull
  TreeNode[] getChildren(@NotNull NodeChildren nodeChildren) {
    return NO_CHILDREN;
  }

  @Override
  void populate(@NotNull com.alvero.ae.tree.ActionContext<? extends TreeNode> context, @NotNull StyledTextBuilder text) {
    Icon icon = iconFor(process);
    text.append(icon);
    text.append(DpiScale.ICON_TEXT_GAP);
    // This UI's own process is shown with the product label instead of its app path.
    if (isCurrentProcess()) {
      text.appendText("Northwind Analyzer");
      text.append(" this instance", TextStyle.GRAYED);
    } else {
      text.append(process.getAppPath(), TextStyle.REGULAR);
    }
    if (context.active) {
      RowPanel panel = new RowPanel();
      Color color = UIManager.getColor("ToolTip.foreground");
      TextStyle dialogNormal = new TextStyle(color, TextStyle.STYLE_DEFAULT);
      StyledTextBuilder agentStatus = new StyledTextBuilder();
      panel.addLine(agentStatus);
      boolean hasAgent = process.hasAgent();
      String status = hasAgent ? "Profiler agent loaded" : "Profiler agent not loaded. Click to attach.";
      agentStatus.append(icon).appendText(" ").append(status, dialogNormal);
      // The agent port line appears only when an agent is loaded and the parent is not a
      // BrokerNode.
      if (hasAgent && !(parent instanceof BrokerNode)) {
        StyledTextBuilder agentPort = new StyledTextBuilder();
        panel.addLine(agentPort);
        agentPort.append("Agent port: " + process.getAgentPort(), dialogNormal);
      }
      StyledTextBuilder commandLine = new StyledTextBuilder();
      panel.addLine(commandLine);
      commandLine.append("Command line: ", dialogNormal);
      // Newlines become spaces so the command line fits one row, empty text becomes "n/a", and the
      // result is shortened in the middle to a DPI-scaled width measured with the panel's font.
      String commandText = Strings.replace(process.getAppName(), "\n", " ");
      if (commandText.isEmpty()) {
        commandText = "n/a";
      }
      commandText = SwingUtils2.truncateMiddle(commandText, DpiScale.scale(50.0), panel.getFontMetrics(panel.getFont()));
      commandLine.append(commandText, dialogNormal);

      StyledTextBuilder architecture = new StyledTextBuilder();
      panel.addLine(architecture);
      architecture.append("Architecture: ", dialogNormal);
      architecture.append(process.architecture, dialogNormal);

      // The detail panel is returned to the caller through userData.
      context.userData = panel;
    }
  }

  @NotNull
  private static Icon iconFor(@NotNull ProcessInfo2 process) {
    return process.hasAgent() ? loadedIcon : notLoadedIcon;
  }

  @Override
  public int compareName(@NotNull TreeNode other) {
    // Orders by app path with case ignored; the other node must be a ProcessNode.
    return process.getAppPath().compareToIgnoreCase(Preconditions2.requireInstance(other, ProcessNode.class).process.getAppPath());
  }

  @Override
  void addActions(@NotNull ActionGroup group) {
    // Connect is always offered; custom attach is offered only while no agent is loaded.
    group.add(new ConnectAction());
    if (!process.hasAgent()) {
      group.add(new CustomAttachAction());
    }
  }

  @Override
  public void addToolbarActions(@NotNull TreeView<TreeNode> view) {
    attachWithDialog();
  }

  /**
   * Does nothing if an agent is already loaded or the dialog is not confirmed; otherwise attaches
   * with the dialog's agent options.
   */
  private void attachWithDialog() {
    if (process.hasAgent()) {
      return;
    }
    AttachDialog dialog = new AttachDialog();
    if (!dialog.open("Attach to Application").isConfirmed()) {
      return;
    }
    attach(dialog.getAgentOptions());
  }

  /**
   * Returns the raw attach state and, if a flag is given, sets it to whether that state is
   * non-negative. For example, -1 gives false and returns -1, while 0 gives true and returns 0.
   */
  public int getPort(@Nullable MutableFlag running) {
    if (running != null) {
      running.setValue(process.getAttachState() >= 0);
    }
    return process.getAttachState();
  }

  // True for the process running this UI on this machine
  private boolean isCurrentProcess() {
    // A pid alone can repeat across machines, so the host must match as well.
    return process.getPid() == LocalApplicationsNode.currentPid && isOnSameHost();
  }

  private boolean isOnSameHost() {
    if (localCache != null) {
      return localCache;
    }
    boolean value = Natives.matchHostId(process.getHostId(), true);
    localCache = value;
    return value;
  }

  private final class ConnectAction extends AppAction {
    public ConnectAction() {
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      attach(null);
    }

    /**
     * Always enabled; the label reflects whether attaching is still needed first.
     */
    @Override
    public void prepare(@NotNull ActionContext context) {
      ProcessInfo2 process = getProcess();

      setEnabled(true);
      if (process.hasAgent()) {
        setName("Connect");
      } else {
        setName("Attach and Connect");
      }
    }
  }

  private final class CustomAttachAction extends AppAction {
    public CustomAttachAction() {
      setName("Attach with Custom Options and Connect...");
      setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK));
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      attachWithDialog();
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      // Enabled only while no agent is loaded.
      setEnabled(!process.hasAgent());
    }
  }
}
