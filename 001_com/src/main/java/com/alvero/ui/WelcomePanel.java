/*
 * Builds a two-column start screen. The left column holds the "get started" entries and the
 * monitored-apps view; the right column holds help links and a list of recent snapshots. A
 * vertical separator sits between the columns and is created hidden. `WelcomeLayout` sizes the
 * columns and the side margins from the enclosing window's width. While the panel is attached, it
 * listens to snapshot-history changes on the event thread and rebuilds the snapshots section. The
 * per-snapshot delete and annotate actions also trigger that rebuild.
 */
package com.alvero.ui;

import com.alvero.actions.DockerAction;
import com.alvero.actions.OpenSnapshotAction;
import com.alvero.actions.ProfileLocalAction;
import com.alvero.actions.RemoteAction;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.installer.IdePluginAction;
import com.alvero.license.ActivatedLicense;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.SnapshotAnnotations;
import com.alvero.snapshot.SnapshotHistory;
import com.alvero.snapshot.SnapshotInfo;
import com.alvero.allocation.PerformanceSnapshotExtractor;
import com.alvero.support.ArrayUtil;
import com.alvero.support.Dialogs;
import com.alvero.support.FileDeleter;
import com.alvero.support.FileUtils;
import com.alvero.support.Pair;
import com.alvero.support.Platform;
import com.alvero.support.SessionUtils;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.support.ToolProcess;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ContextMenu;
import com.alvero.ae.action.ToolStrip;
import com.alvero.ae.applist.AppsPanel;
import com.alvero.ui.context.ActionContext;
import com.alvero.label.CenteredLabel;
import com.alvero.ae.download.SnapshotsPanel;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.ai.button.TriangleIcon;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Welcome screen.
 */
public final class WelcomePanel extends JPanel {
  public static final @NotNull String MONITOR_TITLE = "Monitor applications";

  private final @NotNull ServiceComponent context;
  /**
   * Horizontal padding on each side of the separator, and the side margin `sideGap` falls back to
   * in narrow windows.
   */
  private final int gap = DpiScale.scaleToCellWidth(3.0);
  private final int sectionGap;
  private final int innerGap;

  private final @NotNull JPanel startedPanel;
  private final @NotNull JPanel helpPanel;
  private final @NotNull JComponent separator;
  private final @NotNull Section snapshotsSection;
  private final @Nullable AppsPanel monitorView;

  private @Nullable Disposable loadSubscription;

  WelcomePanel(@NotNull ServiceComponent context) {
    // No layout manager at first; `WelcomeLayout` is installed a few lines later.
    super(null);
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.context = context;
    // Compact environments use a one-cell gap between sections instead of three.
    sectionGap = context.getEnvQuirks().isCompact() ? DpiScale.scaleToCellWidth(1.0) : DpiScale.scaleToCellWidth(3.0);
    innerGap = DpiScale.scaleToCellWidth(1.0);
    setLayout(new WelcomeLayout());
    monitorView = new AppsPanel(context);
    IconSet iconSet = this.context.getIcons();
    // `gridBuilder` builds the left column and `gridBuilder1` the right column. `gridBuilder2` is
    // a two-column grid of icon/text entries for the "get started" section.
    GridBuilder gridBuilder = new GridBuilder(1);
    GridBuilder gridBuilder1 = new GridBuilder(1);
    GridBuilder gridBuilder2 = new GridBuilder(2);
    addRow(
      gridBuilder2,
      createEntry(
        new IdePluginAction(context),
        iconSet.idePlugin.tinted(iconSet.primaryTint),
        "Profile from within the IDE...",
        "Install plugin for your IDE to enable one-click profiling of Java servers and applications,",
        "as well as source code navigation from the profiling results."
      )
    );
    addRow(
      gridBuilder2,
      createEntry(
        new ProfileLocalAction(context),
        iconSet.localApp.tinted(iconSet.secondaryTint),
        "Profile local Java server or application...",
        "Integrate with a local Java server to let it start with Lumen Profiler agent",
        "or get instructions how to enable profiling in your Java application."
      )
    );
    addRow(
      gridBuilder2,
      createEntry(
        new RemoteAction(context),
        iconSet.remoteApp.tinted(iconSet.quaternaryTint),
        "Profile remote Java server or application...",
        "Profile remote Java server or a Java application started with Lumen Profiler agent",
        "or attach the agent to a remote Java process."
      )
    );
    addRow(
      gridBuilder2,
      createEntry(
        new DockerAction(),
        iconSet.docker.tinted(iconSet.tertiaryTint),
        "Profile inside Docker container",
        "Open instructions on how to profile inside Docker."
      )
    );
    gridBuilder.addStretched(new Section("Get started with profiler", gridBuilder2.createOpaquePanel())).insetTop(sectionGap);
    Section section = new Section(MONITOR_TITLE, monitorView);
    // Only the monitor section gets vertical weight, so it absorbs the left column's spare height.
    gridBuilder.addStretched(section).fill(Fill.BOTH).weightY(1).insetTop(sectionGap);
    GridBuilder gridBuilder3 = new GridBuilder(2);
    addRow(
      gridBuilder3,
      createEntry(
        event -> startDemo(),
        iconSet.demo.tinted(iconSet.primaryTint),
        "Profile demo",
        "Profile a demo application to get familiar with Lumen Java Profiler features."
      )
    );
    addRow(
      gridBuilder3,
      createEntry(
        event -> ActionManager.openHelpPage(ActionResources.startProfiling),
        iconSet.startProfiling.tinted(iconSet.secondaryTint),
        "How to start profiling",
        "Learn how to start profiling from command line, in Amazon EC2, etc."
      )
    );
    addRow(
      gridBuilder3,
      createEntry(
        event -> ActionManager.openDefaultHelp(),
        iconSet.connectionBroker.tinted(iconSet.tertiaryTint),
        "Connection Broker",
        "Get started with Connection Broker"
      )
    );
    addRow(
      gridBuilder3,
      createEntry(
        event -> ActionManager.openHelpPage(ActionResources.index),
        iconSet.help.tinted(iconSet.tertiaryTint),
        "Help",
        "Documentation, demos, knowledge base and forum."
      )
    );
    gridBuilder1.addStretched(new Section("Help and demo", gridBuilder3.createOpaquePanel())).insetTop(sectionGap);
    // Kept in a field so `refreshSnapshots` can swap in a rebuilt list.
    snapshotsSection = new Section("Snapshots", buildSnapshotsPanel());
    gridBuilder1.addStretched(snapshotsSection).fill(Fill.BOTH).weightY(1).insetTop(sectionGap);
    startedPanel = gridBuilder.createOpaquePanel();
    helpPanel = gridBuilder1.createOpaquePanel();
    add(startedPanel);
    // The separator stays invisible, but `WelcomeLayout` still reserves its preferred width
    // between the columns.
    VerticalSeparator verticalSeparator = VerticalSeparator.create().withColor(ThemeColors.gridColor);
    verticalSeparator.setBorder(BorderFactory.createEmptyBorder(0, gap, 0, gap));
    add(verticalSeparator);
    separator = verticalSeparator;
    separator.setVisible(false);
    add(helpPanel);
  }

  public @NotNull AppsPanel getMonitorView() {
    Preconditions2.requireFalse(false);
    AppsPanel returnMonitorView =
      Preconditions2.requireNonNull(monitorView);
    if (returnMonitorView == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return returnMonitorView;
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // A new subscription is made each time the panel is attached, and `removeNotify` disposes it.
    // `observeOn` moves delivery to the event queue, which `refreshSnapshots` asserts.
    Observable<ArrayList<SnapshotHistory.Entry>> changes = context.getSnapshotHistory().changes();
    Scheduler scheduler = EventQueueScheduler.getInstance();
    loadSubscription = 
      changes
        .observeOn(scheduler)
        .subscribe(
          value -> refreshSnapshots()
        );
  }

  @Override
  public void removeNotify() {
    // Disposing first means no history change can rebuild the panel after it is detached.
    ObservableUtils.disposeQuietly(loadSubscription);
    super.removeNotify();
  }

  /**
   * Adds one entry as a grid row. The optional first element (an icon) is anchored to the top. The
   * second element gets all horizontal weight, a one-cell left inset and a 1.75-cell bottom gap.
   * The builder then advances to the next row.
   */
  public static void addRow(
    @NotNull GridBuilder builder,
    @NotNull Pair<JComponent, JComponent> pair
  ) {
    if (builder == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (pair == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    JComponent component = pair.getFirstNullable();
    if (component != null) {
      builder.addComponent(component).anchor(Anchor.NORTH);
    }
    builder
      .addComponent(pair.getSecond())
      .gridWidth(1)
      .weightX(1)
      .insetLeft(DpiScale.scaleToCellWidth(1.0))
      .insetBottom(DpiScale.scaleToCellWidth(1.75));
    builder.nextRow();
  }

  /**
   * Returns the icon label, or null when there is no icon, paired with a panel that stacks a
   * clickable title button above the description lines. Callers pass the pair to `addRow`.
   */
  public static @NotNull Pair<JComponent, JComponent> createEntry(
    @NotNull ActionListener action,
    @Nullable Icon icon,
    @NotNull String label,
    @NotNull String... description)
  {
    if (action == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (label == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (description == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    JLabel label1 = (icon != null) ? new JLabel(icon) : null;
    GridBuilder gridBuilder = new GridBuilder(1);
    RowPanel rowPanel = new RowPanel();
    ActionButton actionButton = new ActionButton(label, action) {
      @Override
      protected @NotNull FilterMode getFontOverride() {
        @NotNull 
        FilterMode returnAdd =
          new FilterMode().add(3);
        if (returnAdd == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return returnAdd;
      }
    };
    // Tooltips of entry buttons appear to the right of the button.
    TooltipManager.getInstance().setAnchor(
      actionButton,
      LabelPosition.RIGHT
    );
    rowPanel.addComponent(actionButton);
    gridBuilder
      .addComponent(rowPanel)
      .insetTop(DpiScale.scaleToCellWidth(0.2));
    SwingUtils2.addCheckGroup(
      gridBuilder, null, description
    );
    JPanel panel = gridBuilder.createPanel();
    return new Pair<JComponent, JComponent>(label1, panel);
  }

  /**
   * Rebuilt from scratch on every refresh. The first row is always the "Open snapshot" entry. If
   * the history has entries, the next row holds a nested grid with one row per snapshot, holding
   * at most 12 that open successfully.
   */
  private @NotNull JPanel buildSnapshotsPanel() {
    GridBuilder gridBuilder = new GridBuilder(2);
    ArrayList<SnapshotHistory.Entry> recentSnapshots = context.getSnapshotHistory().getRecent(false);
    IconSet iconSet = context.getIcons();
    addRow(
      gridBuilder,
      createEntry(
        new OpenSnapshotAction(context),
        iconSet.openSnapshot.tinted(iconSet.quaternaryTint),
        "Open snapshot...",
        "Open and manage Lumen performance and memory snapshots,",
        "as well as snapshots in HPROF, PHD, Java Flight Recorder formats."
      )
    );
    if (!recentSnapshots.isEmpty()) {
      JPanel panel = SwingUtils.createPanel(new GridBagLayout());
      addRow(
        gridBuilder,
        new Pair<JComponent, JComponent>(
          null,
          panel
        )
      );
      int index = 0;
      int i = 0;
      // `index` counts snapshots taken toward the limit `j`, and `i` is the next row in the nested
      // panel.
      int j = 12;
      // Newest first; snapshots that cannot be opened do not count towards the limit
      for (int size = recentSnapshots.size() - 1; size >= 0; size--) {
        SnapshotHistory.Entry recentSnapshot = recentSnapshots.get(size);
        // The counter is raised before the file is opened and lowered again on failure. For
        // example, with 14 entries where the newest two fail to open, the 12 after them are shown
        // and the loop stops on the next candidate.
        if (++index > j) {
          break;
        }
        File file = recentSnapshot.getFile();
        SnapshotInfo snapshotInfo;
        try {
          snapshotInfo = SnapshotInfo.open(file);
        }
        catch (Exception e) {
          index--;
          continue;
        }
        // The button label is the file name without its snapshot extension, cut to 48 characters;
        // clicking it opens the file.
        ActionButton actionButton = new ActionButton(
          Strings.truncate(
            FileUtils.stripSnapshotExtension(file.getName()),
            48
          ),
          SnapshotInfo.getIcon(
            file,
            iconSet
          ),
          null,
          event -> OpenSnapshotAction.openSnapshot(
            context,
            file
          )
        );
        // The tooltip shows the path, size and creation date, and is anchored to the left of the
        // button.
        TooltipManager.getInstance()
          .setText(
            actionButton,
            FileUtils.getDisplayPath(file) +
            "\nSize: " + TimeLabels.formatBytes(
              file.length()
            ) + "\n" + "Created: " + TimeLabels.formatRecentDate(
              SnapshotInfo.getCreationTime(
                file, snapshotInfo
              )
            )
          )
          .setAnchor(
            actionButton,
            LabelPosition.LEFT
          );
        // Each row has a small toolbar to the right of the button with delete, annotate and "more"
        // actions.
        ToolStrip toolStrip = new ToolStrip(
          new ActionGroup(
            new DeleteFileAction(file), new EditAnnotationAction(file), new MoreActionsAction(file)
          ),
          SwingConstants.HORIZONTAL
        );
        JPanel panel1 = SwingUtils.createPanel(
          new BorderLayout(3, 0)
        );
        panel1.add(
          actionButton, "Center"
        );
        panel1.add(
          toolStrip, "East"
        );
        GridBuilder gridBuilder1 = new GridBuilder(1);
        gridBuilder1.addComponent(panel1);
        // The indent equals the icon width plus the icon-text gap, so the annotation line starts
        // under the button's text rather than under its icon.
        int intValue = actionButton.getIconTextGap() + actionButton.getIcon().getIconWidth();
        String annotationSafe = SnapshotAnnotations.readAnnotation(file);
        if (annotationSafe != null) {
          // The annotation is cut to 50 characters and newlines become spaces, so it stays on one
          // line.
          String concat = Strings.truncate(annotationSafe, 50
            )
            .replace('\n', ' ');
          SwingUtils2.addButtonsWithGap(gridBuilder1, intValue, 0, new String[]{concat});
        }
        // Rows go down one column, incremented only for snapshots that opened, so failed files
        // leave no empty rows; each row has a 0.4-cell bottom gap.
        panel.add(
          gridBuilder1.createPanel(),
          new GridConstraints(
            0, i++, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, DpiScale.scaleToCellWidth(0.4), 0)
          )
        );
      }
    }
    // The spacer takes the leftover height, so entries stay at the top.
    gridBuilder.addVerticalSpacer();
    JPanel returnOpaquePanel =
      gridBuilder.createOpaquePanel();
    if (returnOpaquePanel == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return returnOpaquePanel;
  }

  /**
   * Runs in a background task: it launches the bundled demo with the profiling agent, then waits
   * until a session with the same random search id appears.
   */
  private void startDemo() {
    new BackgroundTask(
      "Starting Demo...",
      1, task -> {
        task.setIndeterminate(true);
        task.setStatus("Launching Demo");
        String randomId = SessionUtils.randomId();
        // On platforms other than Mac the Metal flag slot is null, and `removeNulls` drops it from
        // the command. On Mac the flag repeats the current property value, or true if it is unset.
        String[] strings = ArrayUtil.removeNulls(
          new String[]{
            FileUtils.getJavaLauncher(true), CommandBuilder.buildAgentOption(CommandBuilder.getAgentPath(), "cpu=tracing,alloc=heap_sampling,monitors=on,session_search_id=" + randomId), Platform.getCurrent().isMac()
            ? ("-Dsun.java2d.metal=" +
              SystemProperties.getBooleanProperty("sun.java2d.metal", true)) : null, "-cp", ".", "DemoApp"
          }
        );
        // The working directory is the demo's classes folder, which is what the "." classpath
        // resolves against.
        new ToolProcess(
          strings
        )
          .setDirectory(
            CommandBuilder.resolveInstallationFile(
              "samples/demo/classes"
            )
          )
          .executeAsync();
        task.setStatus(
          "Connecting to the Demo application"
        );
        // The random id passed to the agent lets this wait find the demo's session among others.
        SessionUtils.waitForSession(context, task, randomId);
      }
    );
  }
  @Guarded
  private void refreshSnapshots() {
    Preconditions2.assertEventThread();
    snapshotsSection.setContent(buildSnapshotsPanel());
    snapshotsSection.revalidate();
    repaint();
  }
  private final class DeleteFileAction
    extends AppAction {
    private final @NotNull File file;

    public DeleteFileAction(@NotNull File file) {
      if (file == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      setName(
        "Delete file from disk or from recents only..."
      );
      this.file = file;
      setSmallIcon(
        new CrossIcon(
          8,
          ThemeColors.closeButtonPalette.getDefaultColors()
        )
      );
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // `WelcomePanel.this.context` is needed because the `perform` parameter named `context`
      // shadows the outer field.
      FileDeleter.confirmAndDelete(
        WelcomePanel.this.context.getSnapshotHistory(),
        true,
        List.of(
          file
        )
      );
      // The list is rebuilt even if the user cancels the deletion.
      refreshSnapshots();
    }
  }
  private final class EditAnnotationAction
    extends AppAction {
    private final @NotNull File file;

    public EditAnnotationAction(@NotNull File file) {
      if (file == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      setSmallIcon(
        context.getIcons().edit
      );
      setName("Edit snapshot annotation");
      this.file = file;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // Files that cannot be annotated get an explanatory message instead of the editor.
      if (!SnapshotAnnotations.isAnnotatable(file)) {
        Dialogs.showInformationMessage(
          SnapshotAnnotations.unsupportedMessage(
            file
          )
        );
        return;
      }
      new SnapshotAnnotationPanel(
        WelcomePanel.this.context.getFileAnnotations(),
        file
      )
        .annotate();
      // Rebuilding shows the edited annotation line under the snapshot.
      refreshSnapshots();
    }
  }
  private final class MoreActionsAction
    extends AppAction {
    private final @NotNull File file;

    public MoreActionsAction(@NotNull File file) {
      if (file == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      setName("More actions...");
      this.file = file;
      setSmallIcon(
        new TriangleIcon(
          ThemeColors.tableHeaderPalette.foreground,
          TriangleIcon.Direction.BOTTOM, 7, 4
        )
      );
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      ActionGroup actionGroup = new ActionGroup();
      actionGroup.addAction(
        new RenameFileAction(file)
      );
      actionGroup.addAction(
        new ShowFileAction(file)
      );
      actionGroup.addAction(
        new CopyPathAction(file)
      );
      actionGroup.addAction(
        new ExtractSnapshotAction(
          WelcomePanel.this.context,
          file
        )
      );
      // The popup opens just below the toolbar button that triggered it, so the action must have a
      // peer component at this point.
      JComponent component = Preconditions2.requireNonNull(getPeer());
      new ContextMenu(actionGroup, component)
        .show(
          component, 0,
          component.getHeight()
        );
    }
  }

  public static final class ShowFileAction
    extends AppAction {
    private final @NotNull File file;

    public ShowFileAction(@NotNull File file) {
      if (file == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      setName(ActionManager.SHOW_FILE_LABEL);
      this.file = file;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      ActionManager.revealInFileManager(file);
    }
  }
  private final class RenameFileAction
    extends AppAction {
    private final @NotNull File file;

    private RenameFileAction(@NotNull File file) {
      if (file == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      setName("Rename");
      this.file = file;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      SnapshotsPanel.renameSnapshotFile(
        WelcomePanel.this.context.getSnapshotHistory(),
        file
      );
    }
  }

  public static final class CopyPathAction
    extends AppAction {
    private final @NotNull File file;

    public CopyPathAction(@NotNull File file) {
      if (file == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      setName("Copy File Path");
      this.file = file;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      SwingUtils2.copyToClipboard(
        file.getAbsolutePath()
      );
    }
  }

  /**
   * Unlike the other row actions, this one opens the snapshot when it is constructed. It is
   * enabled only when `checkExtractable` reports no problem, meaning it returns null.
   */
  public static final class ExtractSnapshotAction extends AppAction {
    private final @NotNull ServiceComponent context;
    private final @NotNull File file;
    private final @NotNull SnapshotInfo snapshot;

    public ExtractSnapshotAction(@NotNull ServiceComponent context, @NotNull File file) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (file == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      super();
      setName("Extract Performance Snapshot{E}");
      setDescription("Extract performance snapshot from selected memory snapshot");
      setFocusable(false);
      this.context = context;
      this.file = file;
      snapshot = SnapshotInfo.open(this.file);
      setEnabled(PerformanceSnapshotExtractor.checkExtractable(snapshot) == null);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // `this.context` is the service component; the parameter `context` is the UI action context
      // and is only null-checked.
      FilterManager filterManager = this.context.getFilterManager();
      ActivatedLicense license = this.context.getLicenseManager().getActivatedLicense();
      new PerformanceSnapshotExtractor(
        filterManager,
        file,
        snapshot,
        license)
      {
        @Override
        protected void openSnapshot(@NotNull File file) {
          if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          // The extracted snapshot is opened only if the user agrees.
          if (askOpenSnapshot()) {
            OpenSnapshotAction.openSnapshot(ExtractSnapshotAction.this.context, file);
          }
        }
      };
    }
  }

  /**
   * A titled block whose body can be replaced after construction.
   */
  private final class Section extends JPanel {
    private @Nullable JComponent content;

    public Section(@NotNull String title, @NotNull JComponent content) {
      super();
      if (title == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (content == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      setLayout(new GridBagLayout());
      add(
        new CenteredLabel(title),
        new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL)
      );
      setContent(content);
    }

    public void setContent(@NotNull JComponent content) {
      if (content == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // Removing the old body first keeps exactly one content component under the title.
      if (this.content != null) {
        remove(this.content);
      }
      this.content = content;
      // The body fills the remaining area and sits `innerGap` below the title.
      add(this.content, new GridConstraints(0, 2, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.BOTH, new Insets(innerGap, 0, 0, 0)));
    }
  }

  private final class WelcomeLayout implements LayoutManager {
    private WelcomeLayout() {
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
      // The minimum size equals the preferred size, so the panel does not ask to shrink below its
      // natural width.
      return WelcomePanel.this.getPreferredSize();
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    /**
     * Both columns are treated as needing the wider of the two preferred widths.
     */
    private int maxPanelWidth() {
      Dimension startedSize = startedPanel.getPreferredSize();
      Dimension helpSize = helpPanel.getPreferredSize();
      return Math.max(startedSize.width, helpSize.width);
    }

    // Wide windows get a side margin of a sixth of their width
    private int sideGap() {
      Window window = SwingUtils.getAncestorOfClass(Window.class, WelcomePanel.this);
      if (window == null) {
        return 0;
      }
      int width = window.getWidth();
      // For example, with panel width 400 and separator width 10: a 1500-wide window needs
      // 800+10+250=1060, which is at most 1250, so the margin is 250. A 1200-wide window needs
      // 1010, which exceeds 1000, so the margin falls back to `gap`. With no window ancestor the
      // margin is 0.
      int required = maxPanelWidth() * 2 + separator.getPreferredSize().width + width * 2 / 12;
      return required <= width * 10 / 12
        ? width / 6
        : gap;
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
      Dimension startedSize = startedPanel.getPreferredSize();
      Dimension helpSize = helpPanel.getPreferredSize();
      int side = sideGap();
      // The preferred width is both columns, the separator and the two side margins; the height is
      // the taller column plus `sectionGap`.
      return new Dimension(
        startedSize.width
          + separator.getPreferredSize().width
          + helpSize.width
          + 2 * side,
        sectionGap
          + Math.max(startedSize.height, helpSize.height));
    }

    @Override
    public void layoutContainer(Container parent) {
      int width = parent.getWidth();
      int height = parent.getHeight();
      int sideGap = sideGap();
      // `sideGap` measures the window, while this available width comes from the panel itself.
      int available = width - 2 * sideGap;
      int panelWidth = maxPanelWidth();
      int sepWidth = separator.getPreferredSize().width;
      int leftWidth;
      int rightWidth;
      // When both columns fit at the wider preferred width, the space is split evenly. For
      // example, with 1000 available, separator 10 and panel width 400, each column gets 495.
      if (panelWidth * 2 + sepWidth <= available) {
        leftWidth = (available - sepWidth) / 2;
        rightWidth = leftWidth;
      } else {
        // Otherwise the left column keeps the wider preferred width and the right column takes the
        // rest. The right column never goes below its own preferred width, so it may extend past
        // the panel's edge.
        leftWidth = panelWidth;
        rightWidth = Math.max(
          helpPanel.getPreferredSize().width,
          available - leftWidth - sepWidth
        );
      }
      int leftX = sideGap;
      int sepX = leftX + leftWidth;
      int rightX = sepX + sepWidth;
      startedPanel.setBounds(leftX, 0, leftWidth, height);
      separator.setBounds(sepX, 0, sepWidth, height);
      helpPanel.setBounds(rightX, 0, rightWidth, height);
    }
  }
}
