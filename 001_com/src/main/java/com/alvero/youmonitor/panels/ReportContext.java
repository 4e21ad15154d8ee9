/*
 * Builds the Swing panel that shows one recorded build as a tab pane of sections. The Build
 * section is added unconditionally, and the Ant, Gradle, Maven, JUnit and TestNG sections are
 * added only when the build's event tree reports that metric as available. Each section holds a
 * row of toggle buttons whose content comes from a supplier, and tree-backed tabs are wrapped in
 * analysis tabs that share one set of auxiliary views. Every button is recorded by its title in a
 * shared map, which revealEvent uses to select the section, its button and a matching tree node.
 * Construction must run on the event thread.
 */
package com.alvero.youmonitor.panels;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.support.TimerHolder;
import com.alvero.ui.Anchor;
import com.alvero.ui.ClosableTabPane;
import com.alvero.ui.CostCategory;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.ActionResources;
import com.alvero.ui.IconSet;
import com.alvero.ui.MessageItem;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TabPanel;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.PopupStyle;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.tabs.AnalysisTabs;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.tabs.ViewTab;
import com.alvero.ae.tree.TreeTraverser;
import com.alvero.ae.widget.ToggleButton;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ant.AntSummary;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventdata.ProfilingSession;
import com.alvero.youmonitor.eventdata.TestRunInfo;
import com.alvero.youmonitor.eventlogui.MavenSummary;
import com.alvero.youmonitor.gradle.GradleSummary;
import com.alvero.youmonitor.injection.AppComponent;
import com.alvero.youmonitor.junit.JUnitSummarySection;
import com.alvero.youmonitor.channels.ActionIds;
import com.alvero.youmonitor.testng.TestNgSummary;
import com.alvero.youmonitor.testng.TestNgTreePanel;
import com.alvero.youmonitor.trends2.ReportItem;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ReportContext extends JPanel {
  @NotNull private final AppComponent session;
  @NotNull public final BuildInfo buildData;
  @NotNull private final ProfilingSession trendStore;
  @NotNull private final ClosableTabPane tabbedPane;
  /**
   * Keyed by button title across all sections, so titles must be distinct; a later put with the
   * same title replaces the earlier entry and makes the earlier tab unreachable by revealEvent.
   */
  @NotNull private final HashMap<String, TabEntry> tabsByTitle = new HashMap<>();
  /**
   * Holds the Ant section's panel, or null when the build has no Ant metric; the other optional
   * section fields below follow the same rule.
   */
  @Nullable private final JComponent antPanel;
  @Nullable private final JComponent gradlePanel;
  @Nullable private final JComponent mavenPanel;
  @Nullable private final JComponent junitPanel;
  @Nullable private final JComponent testngPanel;

  @Guarded
  /* package */ ReportContext(@NotNull AppComponent session, @NotNull BuildInfo buildData, @NotNull ProfilingSession trendStore) {
    super(new GridBagLayout());

    // Construction must happen on the Swing event thread; this assertion fails otherwise.
    Preconditions2.assertOnEventThread();

    this.session = session;
    ActionDispatcher.registerComponentType(this);

    this.buildData = buildData;
    this.trendStore = trendStore;
    // Registers a supplier for the build channel so that actions invoked inside this panel can
    // obtain this build's data.
    ActionContexts.put(this, ActionIds.buildChannel, () -> buildData);

    ActionContexts.setItems(this, List.of(
      new MessageItem(ActionResources.YouMonitorTopics.buildInsights, "Build insights"),
      new MessageItem(ActionResources.YouMonitorTopics.timeline, "Timeline"),
      new MessageItem(ActionResources.YouMonitorTopics.telemetry, "CPU and memory telemetry"),
      new MessageItem(ActionResources.YouMonitorTopics.trends, "Trends")
    ));

    TestRunInfo data = buildData.getEventTree();

    TrendDataSource trendGraphSource = new TrendDataSource();

    // Sorting a new ArrayList leaves the trend store's own collection unchanged; builds with
    // session depths 3, 1, 2 end up in the order 1, 2, 3.
    List<BuildInfo> trendSamples = new ArrayList<>(trendStore.getBuilds());
    trendSamples.sort(Comparator.comparingInt(BuildInfo::getSessionDepth));

    trendGraphSource.setSamples(trendSamples);

    IconSet repository = session.getProcessMonitor().getRepository();

    // These three view instances are passed to every timeline tab below, so all sections share
    // them rather than getting their own copies.
    List<ViewTab> auxiliaryTabs = Arrays.asList(
      new CpuMemoryPanel(this, repository),
      new TrendsPanel(session, trendStore, trendGraphSource),
      new EventDetailPanel(repository)
    );

    tabbedPane = new ClosableTabPane() {
      @Override
      public boolean canCloseTab(int index) {
        // Returns false for every index, so the user can never close a section tab.
        return false;
      }
    };

    // The tab titles "Build timeline" and "Build events" are the keys that showBuildTimeline and
    // showBuildEvents look up. The timeline tab passes false so its menu jumps to Build events,
    // while the events tab passes true so its menu jumps to the timeline.
    addTabSection("Build", null, null,
      createSummaryTab("Build summary", new BuildSummaryPanel(this)),
      createTimelineTab("Build timeline", new EventLogPanel(session, buildData, EventRows.ViewMode.TIMELINE), auxiliaryTabs, false),
      createTimelineTab("Build events", new EventLogPanel(session, buildData, EventRows.ViewMode.PLAIN_LIST), auxiliaryTabs, true)
    );

    ColumnSpec monitor = session.getProcessMonitor();

    this.antPanel = data.getAntMetric().isAvailable() ? addTabSection("Ant", monitor.antTaskIcon, new MessageItem(ActionResources.YouMonitorTopics.ant, "Ant"),
        createSummaryTab("Ant summary", new AntSummary(this)),
        createTimelineTab("Ant timeline", new com.alvero.youmonitor.ant.EventLogPanel(session, buildData, com.alvero.youmonitor.ant.EventLogPanel.ViewMode.TIMELINE), auxiliaryTabs, true),
        createTimelineTab("Ant tasks", new com.alvero.youmonitor.ant.EventLogPanel(session, buildData, com.alvero.youmonitor.ant.EventLogPanel.ViewMode.GROUP_BY_TASK), auxiliaryTabs, true)
      )
      : null;

    this.gradlePanel = data.getGradleMetric().isAvailable() ? addTabSection("Gradle", monitor.gradleIcon, new MessageItem(ActionResources.YouMonitorTopics.gradle, "Gradle"),
        createSummaryTab("Gradle summary", new GradleSummary(this)),
        createTimelineTab("Gradle timeline", new com.alvero.youmonitor.gradle.EventLogPanel(session, buildData, com.alvero.youmonitor.gradle.EventLogPanel.ViewMode.TIMELINE), auxiliaryTabs, true),
        createTimelineTab("Gradle tasks", new com.alvero.youmonitor.gradle.EventLogPanel(session, buildData, com.alvero.youmonitor.gradle.EventLogPanel.ViewMode.TASK_LIST), auxiliaryTabs, true)
      )
      : null;

    this.mavenPanel = data.getMavenMetric().isAvailable() ? addTabSection("Maven", monitor.mavenIcon, new MessageItem(ActionResources.YouMonitorTopics.maven, "Maven"),
        createSummaryTab("Maven summary", new MavenSummary(this)),
        createTimelineTab("Maven timeline", new com.alvero.youmonitor.eventlogui.EventLogPanel(session, buildData, com.alvero.youmonitor.eventlogui.EventLogPanel.ViewMode.TIMELINE), auxiliaryTabs, true),
        createTimelineTab("Maven phases", new com.alvero.youmonitor.eventlogui.EventLogPanel(session, buildData, com.alvero.youmonitor.eventlogui.EventLogPanel.ViewMode.GROUP_BY_PHASE), auxiliaryTabs, true)
      )
      : null;

    this.junitPanel = data.getJUnitMetric().isAvailable() ? addTabSection("JUnit", monitor.junitIcon, new MessageItem(ActionResources.YouMonitorTopics.junit, "JUnit"),
        createSummaryTab("JUnit summary", new JUnitSummarySection(this)),
        createTimelineTab("Tests by class", new com.alvero.youmonitor.junit.EventLogPanel(session, buildData, com.alvero.youmonitor.junit.EventLogPanel.GroupMode.GROUP_BY_CLASS), auxiliaryTabs, true),
        createTimelineTab("Tests", new com.alvero.youmonitor.junit.EventLogPanel(session, buildData, com.alvero.youmonitor.junit.EventLogPanel.GroupMode.PLAIN_LIST), auxiliaryTabs, true)
      )
      : null;

    // TestNG is the only section that gets three tree tabs instead of two.
    this.testngPanel = data.getTestNgMetric().isAvailable() ? addTabSection("TestNG", monitor.testngIcon, new MessageItem(ActionResources.YouMonitorTopics.testng, "TestNG"),
        createSummaryTab("TestNG summary", new TestNgSummary(this)),
        createTimelineTab("Methods by class", new TestNgTreePanel(session, buildData, TestNgTreePanel.ViewMode.METHODS_BY_CLASS_ALL), auxiliaryTabs, true),
        createTimelineTab("Methods by class - @Test only", new TestNgTreePanel(session, buildData, TestNgTreePanel.ViewMode.METHODS_BY_CLASS_TEST_ONLY), auxiliaryTabs, true),
        createTimelineTab("Method list", new TestNgTreePanel(session, buildData, TestNgTreePanel.ViewMode.PLAIN_LIST), auxiliaryTabs, true)
      )
      : null;

    // Places the tab pane in the single grid cell with full weight in both directions, so it takes
    // all of the panel's space.
    add(tabbedPane, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 0, 0)));
  }

  @NotNull
  public ClosableTabPane getTabbedPane() {
    return tabbedPane;
  }

  @Nullable
  public JComponent getAntPanel() {
    return antPanel;
  }

  @Nullable
  public JComponent getGradlePanel() {
    return gradlePanel;
  }

  @Nullable
  public JComponent getMavenPanel() {
    return mavenPanel;
  }

  @Nullable
  public JComponent getJUnitPanel() {
    return junitPanel;
  }

  @Nullable
  public JComponent getTestNGPanel() {
    return testngPanel;
  }

  @NotNull
  private TabSpec createSummaryTab(@NotNull String title, @NotNull ReportSection section) {
    return new TabSpec(title, null, section::buildContent);
  }

  @NotNull
  private TabSpec createTimelineTab(@NotNull String title, @NotNull TreeDataSource<? extends Node2> dataSource,
                                    @NotNull List<? extends ViewTab> auxiliaryTabs, boolean allowShowInTimeline) {
    ActionGroup contextMenu = ExpandNodeAction.create(ExpandNodeAction.ExpandMode.EXPAND_COLLAPSE_ALL);
    // The flag chooses which of the two Build views the menu jumps to: true adds the timeline
    // jump, false adds the events jump.
    if (allowShowInTimeline) {
      contextMenu.add(new BuildTimelineAction());
    }
    else {
      contextMenu.add(new BuildEventsAction());
    }
    contextMenu.add(new AddTrendMenu(dataSource));
    contextMenu.addNamedSeparator("File");
    contextMenu.add(MenuFactory.createSessionMenu(session));
    PopupMenus.attach(dataSource.getTreeModel(), contextMenu);

    return new TabSpec(title, dataSource, () -> {
      AnalysisTabs analysisTabs = new AnalysisTabs(dataSource, auxiliaryTabs, session.getPrefStore());
      // The divider position is given as a proportion of the split: 0.65 places it at 65%.
      analysisTabs.setDividerLocation(0.65);
      return analysisTabs.getComponent();
    });
  }

  /**
   * provideData routes to the Build events tab and provideRange routes to the Build timeline tab.
   */
  public void provideData(@NotNull Node2 event) { showBuildEvents(event); }

  public void provideRange(@NotNull Node2 event) { showBuildTimeline(event); }

  public void showBuildTimeline(@NotNull Node2 event) {
    revealEvent("Build timeline", event);
  }

  public void showBuildEvents(@NotNull Node2 event) {
    revealEvent("Build events", event);
  }

  /**
   * Looks up the entry by button title, then finds the node in that tab's tree, either by identity
   * or by matching id. When a node is found, it selects the outer section, presses the inner
   * button, then selects, scrolls to and focuses the node; when none is found nothing changes. The
   * title must be one stored by addTabSection, because a title that is not in the map yields a
   * null entry.
   */
  public void revealEvent(@NotNull String tabTitle, @NotNull Node2 event) {
    TabEntry entry = tabsByTitle.get(tabTitle);
    TreeDataSource<Node2> dataSource = entry.tab.dataSource;
    // Summary tabs carry no data source, so there is no tree in which to reveal the event.
    if (dataSource == null) {
      return;
    }
    com.alvero.ae.tree.ActionGroup<Node2> tree = dataSource.getTreeModel();

    Node2 foundEvent;
    // An event selected in another section's tree can be a different instance that has the same
    // id, so an identity miss falls back to the id search below.
    if (tree.getDataModel().containsElement(event)) {
      foundEvent = event;
    }
    else {
      // The holder carries the match out of the anonymous traverser, because a local variable
      // cannot be assigned from inside it.
      TimerHolder<Node2> nodeHolder = new TimerHolder<>();

      // Stops at the first element with the same id as the requested event
      new TreeTraverser(tree.getDataModel()) {
        @Override
        protected boolean acceptElement(@NotNull Object element) {
          return matchesTarget((Node2) element);
        }

        protected boolean matchesTarget(@NotNull Node2 element) {
          if (element.getId() == event.getId()) {
            nodeHolder.set(element);
            return false;
          }
          return true;
        }
      }.traverse();

      foundEvent = nodeHolder.get();
    }

    if (foundEvent != null) {
      // entry.title holds the section name, such as "Build", not the button title, so this looks
      // up the outer tab. A result of -1 would mean no such tab exists, and the precondition
      // rejects it.
      int tabIndex = tabbedPane.indexOfTab(entry.title);
      Preconditions2.requireNonNegative(tabIndex);
      tabbedPane.setSelectedIndex(tabIndex);
      // Pressing the toggle button switches the section's inner view to this tab before the node
      // is selected in its tree.
      entry.treeView.setSelected(true);
      tree.selectValue(foundEvent);
      SwingUtils2.scrollToLeadSelection(tree);
      SwingUtils2.focusComponent(tree);
    }
  }

  @Nullable
  private static Object selectedValue(@NotNull ActionContext ctx) {
    com.alvero.ae.tree.ActionGroup<?> tree = SwingUtils2.findAncestorOfType(com.alvero.ae.tree.ActionGroup.class, ctx.getComponent());
    return (tree != null) ? tree.getSelectedValue() : null;
  }

  @NotNull
  private JComponent addTabSection(@NotNull String sectionName, @Nullable Icon icon, @Nullable MessageItem item, @NotNull TabSpec ... tabs) {
    TabPanel tabPanel = new TabPanel();
    tabPanel.bindValue(CostCategory.OTHER);
    for (TabSpec tab : tabs) {
      ToggleButton button = ToggleButton.create().setText(tab.title);
      tabPanel.addTab(button, tab.contentSupplier);
      tabsByTitle.put(tab.title, new TabEntry(sectionName, tab, button));
    }
    tabPanel.selectFirst();

    JPanel result = new JPanel(new BorderLayout());
    // The cell width is scaled for the screen's DPI rather than given in raw pixels.
    tabPanel.getTabBar().setCellWidth(DpiScale.scaleToCellWidth(20.0));
    result.add(tabPanel, BorderLayout.CENTER);
    // Only the optional sections pass an item; the Build section passes null and adds no context
    // item.
    if (item != null) {
      ActionContexts.addItem(result, item);
    }

    tabbedPane.addTab(sectionName, icon, result);
    return result;
  }

  /**
   * Describes one button before it is added: its title, the tree data source (null for summary
   * tabs) and the supplier of its content.
   */
  private static final class TabSpec {
    @NotNull private final String title;
    @Nullable /* package */ final TreeDataSource<Node2> dataSource;
    @NotNull private final Supplier<JComponent> contentSupplier;

    private TabSpec(@NotNull String title, @Nullable TreeDataSource<? extends Node2> dataSource, @NotNull Supplier<JComponent> contentSupplier) {
      this.title = title;
      this.contentSupplier = contentSupplier;
      this.dataSource = (TreeDataSource<Node2>)dataSource;
    }
  }

  /**
   * title is the enclosing section's name, used for the outer tab lookup; treeView is the button
   * that selects this tab inside its section.
   */
  private static class TabEntry {
    @NotNull public final String title;
    @NotNull public final TabSpec tab;
    @NotNull public final ToggleButton treeView;

    TabEntry(@NotNull String title, @NotNull TabSpec tab, @NotNull ToggleButton treeView) {
      this.title = title;
      this.tab = tab;
      this.treeView = treeView;
    }
  }

  /**
   * Jumps from the selected node in any tree to the same event in the Build timeline. It is
   * enabled only when the current selection is an Event.
   */
  private final class BuildTimelineAction extends AppAction {
    private BuildTimelineAction() {
      setName("View in Build Timeline");
      setDescription("View Event in Build Timeline");
    }

    @Override
    public void prepare(@NotNull ActionContext ctx) {
      setEnabled(selectedValue(ctx) instanceof Event);
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
      Object v = selectedValue(ctx);
      // The selection is read again here because it may have changed since prepare ran.
      if (v instanceof Event) {
        showBuildTimeline((Event) v);
      }
    }
  }

  /**
   * Jumps to the Build events tab; it follows the same enable and re-check rules as the timeline
   * action.
   */
  private final class BuildEventsAction extends AppAction {
    private BuildEventsAction() {
      setName("View in Build Events");
      setDescription("View Event in Build Events");
    }

    @Override
    public void prepare(@NotNull ActionContext ctx) {
      setEnabled(selectedValue(ctx) instanceof Event);
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
      Object v = selectedValue(ctx);
      if (v instanceof Event) {
        showBuildEvents((Event) v);
      }
    }
  }

  /**
   * Submenu whose items are rebuilt on every prepare from the selected node's child trend items.
   */
  private final class AddTrendMenu extends ActionGroup {
    @NotNull private final TreeDataSource<? extends Node2> dataSource;

    public AddTrendMenu(@NotNull TreeDataSource<? extends Node2> dataSource) {
      this.dataSource = dataSource;
      setDisplayMode(PopupStyle.POPUP);
      setName("Add Trend to Dashboard");
    }

    @Override
    public void prepare(@NotNull ActionContext ctx) {
      // Clearing first keeps items from earlier openings from piling up.
      clear();

      Node2 src = (Node2) dataSource.getTreeModel().getSelectedValue();
      if (src != null) {
        // A selected node with two trend children yields two items; no selection, or a node with
        // no children, leaves the group empty.
        for (ReportItem trend : src.getChildren()) {
          add(new TrendMenuItem(trend));
        }
      }
      // The disabled placeholder keeps the submenu from opening empty.
      if (getActions().isEmpty()) {
        add(new NoTrendsItem());
      }
    }
  }

  private final class TrendMenuItem extends AppAction {
    @NotNull private final ReportItem trend;

    public TrendMenuItem(@NotNull ReportItem trend) {
      this.trend = trend;
      setName(trend.getName());
    }

    @Override
    public void prepare(@NotNull ActionContext ctx) {
      // Disabled once the trend is already in the registry, so this menu cannot add it a second
      // time.
      setEnabled(!trendStore.getTrendRegistry().contains(trend));
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
      // Wraps the single trend in a list for addAll, then counts the addition under the key
      // "trendAddedFrom" with source "popup".
      trendStore.getTrendRegistry().addAll(Collections.singletonList(trend));
      ActionDispatcher.getInstance().incrementCount("trendAddedFrom", "popup");
    }
  }

  /**
   * Disabled placeholder shown when the selection has no trends; perform does nothing.
   */
  private static final class NoTrendsItem extends AppAction {
    public NoTrendsItem() {
      setEnabled(false);
      setName("There are no trends for selection");
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
    }
  }
}
