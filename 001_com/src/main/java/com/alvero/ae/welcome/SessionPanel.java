/*
 * Builds the content of one profiling session as a panel of tabs, choosing the layout from the
 * Database type given at creation. A live database gets a DbUpdater on the application scheduler,
 * a connection notice, a ProfilingPanel and the full set of analysis tabs. A snapshot gets only
 * the tabs its file format supports, ending with Summary. The panel then serves as the ViewContext
 * for those views, handing out the database, the updater (null for snapshots) and the tab pane.
 */
package com.alvero.ae.welcome;

import com.alvero.actions.AllocationsAction;
import com.alvero.actions.CpuFilterFactory;
import com.alvero.actions.EventsAction;
import com.alvero.actions.ExceptionsAction;
import com.alvero.actions.InspectionsAction;
import com.alvero.actions.MemoryAction;
import com.alvero.actions.MonitorsAction;
import com.alvero.actions.SummaryAction;
import com.alvero.actions.TelemetryAction;
import com.alvero.actions.ThreadsAction;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.ActionManager;
import com.alvero.ui.ActionResources;
import com.alvero.ui.ClosableTabPane;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ui.LinkListener;
import com.alvero.ui.NoticeDialog;
import com.alvero.ui.capture.ProfilingPanel;
import com.alvero.ui.context.AncestorBinding;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.view.ViewContext;
import com.alvero.ae.ai.button.AnimatedButtonUI;
import com.alvero.ae.aq.c.updater.DbUpdater;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class SessionPanel extends JPanel implements ViewContext {
  @NotNull
  private final ClosableTabPane tabs = new ClosableTabPane();
  @NotNull
  private final ServiceComponent session;
  @NotNull
  private final Database info;

  /**
   * Non-null exactly when the database type is LIVE, and set once in the constructor before any
   * tab is built.
   */
  @Nullable
  final DbUpdater liveModel;

  @NotNull
  public static SessionPanel create(@NotNull ServiceComponent sessionService, @NotNull Database info) {
    return new SessionPanel(sessionService, info);
  }

  private SessionPanel(@NotNull ServiceComponent session, @NotNull Database info) {
    super(null);
    this.session = session;
    this.info = info;
    // Registers this panel under MenuKeys.tabbedPane through an AncestorBinding whose supplier
    // returns the panel itself.
    new AncestorBinding<>(this, MenuKeys.tabbedPane, () -> this);
    // Every branch either assigns the final liveModel or throws, which lets the field stay final.
    // A type other than LIVE or SNAPSHOT fails with UnexpectedValueException.
    switch (info.getType()) {
      case LIVE -> {
        // Created before buildLiveTabs, which requires it non-null for the ProfilingPanel and
        // hands it to the memory view.
        liveModel = new DbUpdater(this.info, this.session.getAppComponent().getScheduler());
        buildLiveTabs();
      }
      case SNAPSHOT -> {
        liveModel = null;
        buildSnapshotTabs();
      }
      default -> throw new UnexpectedValueException(info.getType());
    }
  }

  @NotNull
  public ServiceComponent getSession() {
    return session;
  }

  @NotNull
  public Database getInfo() {
    return info;
  }

  @Nullable
  public DbUpdater getLiveModel() {
    return liveModel;
  }

  private void buildLiveTabs() {
    // Single-column grid: the notice on top, then the profiling panel, then the tab pane filling
    // the remaining space.
    final var grid = new GridBuilder(1);
    grid.addStretched(buildConnectedNotice());
    grid.addComponent(new ProfilingPanel(session, info, Preconditions.requireNonNull(liveModel)));

    grid.addFilled(tabs);
    // replaceExisting is off for these built-in views; in TabBuilder that choice means addTab
    // instead of addClosableTab.
    CpuFilterFactory.createCpuView(session, info).withReplaceExisting(false).build(tabs);
    ThreadsAction.createThreadsTab(session, info).withReplaceExisting(false).build(tabs);
    MemoryAction.createView(session, info, liveModel).withReplaceExisting(false).build(tabs);
    AllocationsAction.createAllocationView(session, info).withReplaceExisting(false).build(tabs);
    MonitorsAction.createView(session, info).withReplaceExisting(false).build(tabs);
    ExceptionsAction.createView(session, info).withReplaceExisting(false).build(tabs);
    TelemetryAction.createTelemetryTab(session, info).withReplaceExisting(false).build(tabs);
    EventsAction.createView(session, info).withReplaceExisting(false).build(tabs);
    SummaryAction.createSummaryTab(session, info).withReplaceExisting(false).build(tabs);
    // Selects the first tab added, which is the CPU view.
    tabs.setSelectedIndex(0);

    // Replaces the null layout passed to super before the grid's cells are added to this panel.
    setLayout(new GridBagLayout());
    grid.addTo(this);
  }

  private void buildSnapshotTabs() {
      // Format checks run in this order and the first match wins, so a database reporting several
      // formats gets the tabs of the earliest one. A format matching none of the checks gets every
      // view, Inspections included.
      if (info.isPhd()) {
        // Snapshots pass null as the memory view's updater, since liveModel is null on this path.
        MemoryAction.createView(session, info, null).withReplaceExisting(false).build(tabs);
        InspectionsAction.createView(session, info).withReplaceExisting(false).build(tabs);
      } else if (info.isCompressed()) {
        CpuFilterFactory.createCpuView(session, info).withReplaceExisting(false).build(tabs);
      } else if (info.isHprof()) {
        MemoryAction.createView(session, info, null)
            .withReplaceExisting(false)
            .build(tabs);
        ThreadsAction.createThreadsTab(session, info)
            .withReplaceExisting(false)
            .build(tabs);
        InspectionsAction.createView(session, info)
            .withReplaceExisting(false)
            .build(tabs);
      } else if (info.isJfr()) {
        CpuFilterFactory.createCpuView(session, info).withReplaceExisting(false).build(tabs);
        ThreadsAction.createThreadsTab(session, info).withReplaceExisting(false).build(tabs);
        AllocationsAction.createAllocationView(session, info)
            .withReplaceExisting(false)
            .build(tabs);
        MonitorsAction.createView(session, info).withReplaceExisting(false).build(tabs);
        ExceptionsAction.createView(session, info).withReplaceExisting(false).build(tabs);
        TelemetryAction.createTelemetryTab(session, info).withReplaceExisting(false).build(tabs);
        EventsAction.createView(session, info).withReplaceExisting(false).build(tabs);
      } else {
        CpuFilterFactory.createCpuView(session, info).withReplaceExisting(false).build(tabs);
        ThreadsAction.createThreadsTab(session, info).withReplaceExisting(false).build(tabs);
        MemoryAction.createView(session, info, null).withReplaceExisting(false).build(tabs);
        AllocationsAction.createAllocationView(session, info)
            .withReplaceExisting(false)
            .build(tabs);
        MonitorsAction.createView(session, info).withReplaceExisting(false).build(tabs);
        ExceptionsAction.createView(session, info).withReplaceExisting(false).build(tabs);
        TelemetryAction.createTelemetryTab(session, info).withReplaceExisting(false).build(tabs);
        EventsAction.createView(session, info).withReplaceExisting(false).build(tabs);
        InspectionsAction.createView(session, info).withReplaceExisting(false).build(tabs);
      }
    // Summary is appended last for every snapshot format. Index 0 then selects Memory for PHD and
    // HPROF, and CPU for the rest.
    SummaryAction.createSummaryTab(session, info).withReplaceExisting(false).build(tabs);
    tabs.setSelectedIndex(0);

    // Snapshots have no notice or profiling panel, so the tab pane fills the whole panel.
    setLayout(new BorderLayout());
    add(tabs, BorderLayout.CENTER);
  }

  @NotNull
  private JComponent buildConnectedNotice() {
    final var noticeText = """
        <html>
        The profiler is now connected to the running application,
        and you see real-time data.
        Some analysis tools are unavailable in this
        <em>live</em> mode.
        To perform a detailed analysis, capture a
        <a href="action://%s">CPU or memory snapshot</a>.
        </html>""".formatted(ActionResources.snapshots.getId());
    final var aboutPanel = HtmlPaneBuilder.create().setText(noticeText).createPane();
    aboutPanel.addHyperlinkListener(new LinkListener() {
      @Override
      public void linkActivated(@NotNull String url) {
        // The clicked URL is not read, so any link in the notice opens the help page for the
        // snapshots action.
        ActionManager.openHelpPage(ActionResources.snapshots);
      }
    });
    final var notice = new NoticeDialog<>();
    // Clears the dialog's existing children before the custom body below is set.
    notice.removeAll();
    final var grid = new GridBuilder(2);
    // Min, preferred and max width are all one scaled cell width, so the text pane neither grows
    // nor shrinks horizontally.
    grid.addFilled(aboutPanel)
        .withFill(Fill.HORIZONTAL)
        .withMinWidth(DpiScale.scaleToCellWidth(1.0))
        .withPrefWidth(DpiScale.scaleToCellWidth(1.0))
        .withMaxWidth(DpiScale.scaleToCellWidth(1.0));
    final var gotIt = new JButton("Got it");
    // Marked as the default button through AnimatedButtonUI; clicking it closes the notice.
    AnimatedButtonUI.DEFAULT_BUTTON_CHECKER.markDefault(gotIt, true);
    gotIt.addActionListener((ignored) -> notice.close());
    grid.addComponent(gotIt).withPrefWidth(DpiScale.scaleToCellWidth(1.0));
    notice.setBody(grid.createOpaquePanel());
    return notice;
  }

  @Override
  @NotNull
  public Database getDatabase() {
    return getInfo();
  }

  @Override
  @Nullable
  public DbUpdater getUpdater() {
    return getLiveModel();
  }

  /**
   * Returns the same tab pane as getTabs.
   */
  @NotNull
  public ClosableTabPane getValue() {
    return getTabs();
  }

  @Override
  @NotNull
  public ClosableTabPane getTabs() {
    return tabs;
  }
}
