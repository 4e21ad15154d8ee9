/*
 * Builds the detail panel for one build: a fixed Build tab, plus one tab for each tool (Ant,
 * Gradle, Maven, JUnit, TestNG) whose statistics collection in the build's tree has a value. Each
 * top-level tab wraps a ToolbarPanel whose buttons switch between named views. Each view is
 * described by a TabSpec and indexed by name in tabEntries, together with its top-level tab id.
 * Event views get a popup with a cross-navigation action and a trend menu. The navigation actions
 * call showEventTab, which uses tabEntries to select the tab, the view button and the matching
 * tree row. Trend actions read and add to the loader of the shared LogSession.
 */
package com.alvero.youmonitor.build;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ClosableTabbedPane;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.ToolbarPanel;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.GroupMode;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ak.overview.TreeWrapperView;
import com.alvero.ak.overview.ViewProvider;
import com.alvero.ak.overview.ViewSource;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.TreeWalker;
import com.alvero.ak.toggle.TabBuilder;
import com.alvero.util2.Checks;
import com.alvero.util2.FileFilterSelection;
import com.alvero.util2.ThreadAsserts;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.ant.AntEventPanel;
import com.alvero.youmonitor.ant.AntSummary;
import com.alvero.youmonitor.build.data.BuildEvents;
import com.alvero.youmonitor.di.AppComponent;
import com.alvero.youmonitor.gradle.GradleSummary;
import com.alvero.youmonitor.index.Build;
import com.alvero.youmonitor.index.LogSession;
import com.alvero.youmonitor.index.LogStats;
import com.alvero.youmonitor.junit.JUnitSummary;
import com.alvero.youmonitor.maven.MavenEventsPanel;
import com.alvero.youmonitor.maven.MavenSummary;
import com.alvero.youmonitor.testng.TestngSummary;
import com.alvero.youmonitor.testng.TestngView;
import com.alvero.youmonitor.trend.Trend;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BuildDetails extends JPanel {

   /**
    * The build shown by every tab; it is also served to other components through the context
    * supplier registered in the constructor.
    */
   public final @NotNull Build buildData;
   /**
    * Session whose entries become the trend points and whose loader holds the trends added to the
    * dashboard from the popup menu.
    */
   private final @NotNull LogSession trendStore;

   /**
    * Top-level tabs; this must be assigned before the first addTab call, because addTab appends to
    * it.
    */
   private final @NotNull ClosableTabbedPane tabs;
   /**
    * Maps each view name to its top-level tab and spec. showEventTab looks entries up by these
    * names, and a repeated name replaces the earlier entry.
    */
   private final @NotNull HashMap<String, TabEntry> tabEntries = new HashMap<>();

   /**
    * Wrapper panel returned by addTab for this tool, or null when the stats tree has no data for
    * that tool.
    */
   private final @Nullable JComponent antPanel;
   private final @Nullable JComponent gradlePanel;
   private final @Nullable JComponent mavenPanel;
   private final @Nullable JComponent junitPanel;
   private final @Nullable JComponent testngPanel;
   private final @NotNull AppComponent context;

   BuildDetails(@NotNull AppComponent context, @NotNull Build buildData, @NotNull LogSession trendStore) {
      super(new GridBagLayout());
      this.context = context;
      // The constructor must run on the event dispatch thread unless ThreadAsserts allows
      // otherwise.
      ThreadAsserts.assertOnEdtUnlessAllowed();

      UsageStatistics.withClassName(this);
      this.buildData = buildData;
      this.trendStore = trendStore;

      // Registers a supplier of this build under BuildEvents.INSTANCE for this component, plus a
      // list of four integration-topic entries.
      ComponentContextFactory.put(this, BuildEvents.INSTANCE, () -> buildData);
      ComponentContextFactory.putList(
         this, List.of(
            new ActionInfo(ActionKind.IntegrationTopics.BUILD_INSIGHTS, "Build insights"),
            new ActionInfo(ActionKind.IntegrationTopics.TIMELINE, "Timeline"),
            new ActionInfo(ActionKind.IntegrationTopics.TELEMETRY, "CPU and memory telemetry"),
            new ActionInfo(ActionKind.IntegrationTopics.TRENDS, "Trends")
         )
      );

      // The collections in this tree decide which tool tabs are created below.
      LogStats tree = buildData.getTree();

      BuildList trendPoints = new BuildList();
      // Trend points are all builds in the session, sorted ascending by format version; sorting
      // the new ArrayList leaves the session's own list in its order.
      ArrayList<Build> mutableList = new ArrayList<>(trendStore.getEntries());
      mutableList.sort(Comparator.comparingInt(Build::getFormatVersion));
      trendPoints.setPoints(mutableList);

      IconSet globalIcons = context.getLauncher().getContext();
      // The same three trend views are passed to every event view built below.
      List<ViewProvider> trendViews = Arrays.asList(
         new CpuMemoryTab(this, globalIcons),
         new TrendsTab(context, trendStore, trendPoints),
         new DetailTab(globalIcons)
      );

      // create tabs
      tabs = new ClosableTabbedPane() {
         // No top-level tab can be closed.
         @Override
         public boolean isTabClosable(int index) {
            return false;
         }
      };
      // The Build tab passes no icon and no ActionInfo, so addTab attaches no context item to it.
      // Its timeline view passes false, so it offers "View in Build Events" instead of linking to
      // itself.
      addTab(
         "Build", null, null,
         newTabSpec("Build summary", new BuildSummaryPanel(this)),
         buildTabSpec("Build timeline", new EventListPanel(context, buildData, EventListView.ViewType.TIMELINE), trendViews, false),
         buildTabSpec("Build events", new EventListPanel(context, buildData, EventListView.ViewType.PLAIN_LIST), trendViews, true)
      );

      // A tool tab is added only when the matching collection in the stats tree is not empty;
      // otherwise its field stays null.
      Launcher icons = context.getLauncher();
      if (tree.getThreadStats().hasValue()) {
         antPanel = addTab(
            "Ant", icons.antTaskIcon, new ActionInfo(ActionKind.IntegrationTopics.ANT, "Ant"),
            newTabSpec("Ant summary", new AntSummary(this)),
            buildTabSpec("Ant timeline", new AntEventPanel(context, buildData, AntEventPanel.ViewMode.TIMELINE), trendViews, true),
            buildTabSpec("Ant tasks", new AntEventPanel(context, buildData, AntEventPanel.ViewMode.GROUP_BY_TASK), trendViews, true)
         );
      } else {
         antPanel = null;
      }
      if (tree.getMethodStats().hasValue()) {
         gradlePanel = addTab(
            "Gradle", icons.gradleIcon, new ActionInfo(ActionKind.IntegrationTopics.GRADLE, "Gradle"),
            newTabSpec("Gradle summary", new GradleSummary(this)),
            buildTabSpec("Gradle timeline", new com.alvero.youmonitor.gradle.EventLogPanel(context, buildData, com.alvero.youmonitor.gradle.EventLogPanel.ViewMode.TIMELINE), trendViews, true),
            buildTabSpec("Gradle tasks", new com.alvero.youmonitor.gradle.EventLogPanel(context, buildData, com.alvero.youmonitor.gradle.EventLogPanel.ViewMode.TASK_LIST), trendViews, true)
         );
      } else {
         gradlePanel = null;
      }
      if (tree.getClassStats().hasValue()) {
         mavenPanel = addTab(
            "Maven", icons.mavenIcon, new ActionInfo(ActionKind.IntegrationTopics.MAVEN, "Maven"),
            newTabSpec("Maven summary", new MavenSummary(this)),
            buildTabSpec("Maven timeline", new MavenEventsPanel(context, buildData, MavenEventsPanel.ViewMode.TIMELINE), trendViews, true),
            buildTabSpec("Maven phases", new MavenEventsPanel(context, buildData, MavenEventsPanel.ViewMode.GROUP_BY_PHASE), trendViews, true)
         );
      } else {
         mavenPanel = null;
      }
      if (tree.getMemoryStats().hasValue()) {
         junitPanel = addTab(
            "JUnit", icons.junitIcon, new ActionInfo(ActionKind.IntegrationTopics.JUNIT, "JUnit"),
            newTabSpec("JUnit summary", new JUnitSummary(this)),
            buildTabSpec("Tests by class", new com.alvero.youmonitor.junit.EventLogPanel(context, buildData, com.alvero.youmonitor.junit.EventLogPanel.ViewMode.GROUP_BY_CLASS), trendViews, true),
            buildTabSpec("Tests", new com.alvero.youmonitor.junit.EventLogPanel(context, buildData, com.alvero.youmonitor.junit.EventLogPanel.ViewMode.PLAIN_LIST), trendViews, true)
         );
      } else {
         junitPanel = null;
      }
      if (tree.getGcStats().hasValue()) {
         testngPanel = addTab("TestNG", icons.testngIcon, new ActionInfo(ActionKind.IntegrationTopics.TESTNG, "TestNG"),
            newTabSpec("TestNG summary", new TestngSummary(this)),
            buildTabSpec("Methods by class", new TestngView(context, buildData, TestngView.ViewMode.METHODS_BY_CLASS_ALL), trendViews, true),
            buildTabSpec("Methods by class - @Test only", new TestngView(context, buildData, TestngView.ViewMode.METHODS_BY_CLASS_TEST_ONLY), trendViews, true),
            buildTabSpec("Method list", new TestngView(context, buildData, TestngView.ViewMode.PLAIN_LIST), trendViews, true)
         );
      } else {
         testngPanel = null;
      }
      // The tabbed pane fills the whole panel: cell 0,0 with full weight in both directions.
      add(tabs, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH, new Insets(0, 0, 0, 0)));
   }

   public @NotNull ClosableTabbedPane getTabs() {
      return tabs;
   }

   public @Nullable JComponent getAntPanel() {
      return antPanel;
   }

   public @Nullable JComponent getGradlePanel() {
      return gradlePanel;
   }

   public @Nullable JComponent getMavenPanel() {
      return mavenPanel;
   }

   public @Nullable JComponent getJUnitPanel() {
      return junitPanel;
   }

   public @Nullable JComponent getTestNGPanel() {
      return testngPanel;
   }

   /**
    * Creates one top-level tab named id, with one ToolbarPanel button per spec in argument order,
    * and selects the first button right away. Each spec is stored in tabEntries under its name,
    * with id as the title; showEventTab uses that title to find the tab later. The returned
    * BorderLayout wrapper is the component added to tabs and the one the tool panel fields hold.
    */
   private @NotNull JComponent addTab(@NotNull String id, @Nullable Icon icon,
                                      @Nullable ActionInfo context, @NotNull TabSpec... viewFactories) {
      ToolbarPanel panel = new ToolbarPanel();
      panel.showContent(MeasureKind.OTHER);
      for (TabSpec spec : viewFactories) {
         TabBuilder viewSpec = TabBuilder.create()
            .withName(spec.name);
         panel.registerButton(viewSpec, spec.contentSupplier);
         tabEntries.put(spec.name, new TabEntry(id, spec, viewSpec));
      }
      panel.selectFirst();
      JPanel tabPanel = new JPanel(new BorderLayout());
      panel.getSplitPane().setDividerSize(Dimens.scaled(20.0));
      tabPanel.add(panel, BorderLayout.CENTER);
      // Here context is the ActionInfo parameter, not the AppComponent field.
      if (context != null) {
         ComponentContextFactory.putItem(tabPanel, context);
      }
      tabs.addTab(id, icon, tabPanel);
      return tabPanel;
   }

   /**
    * Summary views have no ViewSource, so showEventTab returns early for them.
    */
   private @NotNull TabSpec newTabSpec(@NotNull String name, @NotNull BuildTab buildTab) {
      return new TabSpec(name, null, buildTab::buildPanel);
   }

   /**
    * Assembles the popup for an event view and installs it on the source's DataView. It holds
    * expand/collapse-all, one navigation action chosen by supportTimeline, the trend menu, and a
    * File section with the tools menu. The returned supplier creates a new TreeWrapperView each
    * time it is called, with the divider at 65%.
    */
   private @NotNull TabSpec buildTabSpec(@NotNull String name,
                                                                   @NotNull ViewSource<? extends EventBase> tabSource,
                                                                   @NotNull List<? extends ViewProvider> trendViews,
                                                                   boolean supportTimeline) {
      ActionGroup expandCollapse = ExpandNodeAction.create(ExpandNodeAction.ExpandOption.EXPAND_COLLAPSE_ALL);

      // true adds "View in Build Timeline"; false, which only the Build timeline view passes, adds
      // "View in Build Events".
      if (supportTimeline) {
         expandCollapse.add(new TimelineAction());
         expandCollapse.add(new TrendMenu(tabSource));
      } else {
         expandCollapse.add(new EventsAction());
         expandCollapse.add(new TrendMenu(tabSource));
      }

      expandCollapse.addTitledSeparator("File");
      expandCollapse.add(MenuFactory.createToolsMenu(context));
      FileChooserHelper.setPopupActions(tabSource.getBinding(), expandCollapse);

      return new TabSpec(name, tabSource, () -> {
         TreeWrapperView view = new TreeWrapperView(tabSource, trendViews, context.getPreferences());
         view.setDividerLocation(0.65);
         return view.getSplitPane();
      });
   }

   public void showBuildTimeline(@NotNull EventBase item) {
      showEventTab("Build timeline", item);
   }

   public void showBuildEvents(@NotNull EventBase item) {
      showEventTab("Build events", item);
   }

   /**
    * Example: showBuildEvents(e) reads the "Build events" entry, whose title is "Build". If e, or
    * a node with the same id, is in that view's tree, the Build tab and the "Build events" button
    * are selected. The row is then selected, scrolled into view and focused. When no matching node
    * is found, nothing changes.
    */
   public void showEventTab(@NotNull String title, @NotNull EventBase item) {
      TabEntry entry = tabEntries.get(title);
      ViewSource<EventBase> source = entry.spec.source;
      if (source == null) {
         return;
      }

      DataView tree = source.getBinding();
      // if the item itself is not in this view, look up a node with the same id
      EventBase model = tree.getTreeModel().contains(item) ? item : findNode(tree, item);
      if (model != null) {
         int tabIndex = tabs.indexOfTab(entry.title);
         // The title was registered by addTab when the tab was added, so the index is expected to
         // be found.
         if (tabIndex < 0) {
            Checks.shouldNotReachHere();
         }
         tabs.setSelectedIndex(tabIndex);
         entry.tabView.setSelected(true);
         tree.selectItem(model);
         SwingUtils.ensureLeadRowVisible(tree);
         SwingUtils.requestFocusSafely(tree);
      }
   }

   /**
    * Finds the nearest DataView above the action's component and returns its selected item, or
    * null when there is no such view.
    */
   private static @Nullable Object selectedItemOf(@NotNull ActionContext context) {
      DataView tree = SwingUtils.findAncestorOfType(DataView.class, context.getComponent());
      return tree == null ? null : tree.getSelectedItem();
   }

   /**
    * Walks the whole model and records in anyImpl each node whose id equals the item's id. matches
    * returns false for such a node and true for the rest. The result is whatever anyImpl holds
    * after the walk.
    */
   private EventBase findNode(@NotNull DataView tree, @NotNull EventBase item) {
      FileFilterSelection<EventBase> anyImpl = new FileFilterSelection<>();
      new TreeWalker<EventBase>(tree.getTreeModel()) {
         @Override
         protected boolean matches(@NotNull EventBase node) {
            if (node.getId() == item.getId()) {
               anyImpl.set(node);
               return false;
            }
            else {
               return true;
            }
         }
      }.walkAll();
      return anyImpl.get();
   }

   /**
    * title is the id of the top-level tab that holds the view; tabView is the button builder that
    * showEventTab marks as selected.
    */
   private static class TabEntry {
      public final @NotNull String title;
      public final @NotNull TabSpec spec;
      public final @NotNull TabBuilder tabView;

      TabEntry(@NotNull String title, @NotNull TabSpec spec, @NotNull TabBuilder tabView) {
         this.title = title;
         this.spec = spec;
         this.tabView = tabView;
      }
   }

   /**
    * Enabled only when the selected row of the surrounding DataView is a MeasurableRecord;
    * performAction checks the type again before casting.
    */
   private final class TimelineAction extends MenuAction {
      private TimelineAction() {
         setText("View in Build Timeline");
         setShortDescription("View Event in Build Timeline");
      }

      @Override
      public void beforeAction(@NotNull ActionContext context) {
         setEnabled(selectedItemOf(context) instanceof MeasurableRecord);
      }

      @Override
      public void performAction(@NotNull ActionContext context) {
         Object item = selectedItemOf(context);
         if (item instanceof MeasurableRecord) {
            showBuildTimeline((MeasurableRecord)item);
         }
      }
   }

   /**
    * Counterpart of TimelineAction that navigates to the Build events view instead.
    */
   private final class EventsAction extends MenuAction {
      private EventsAction() {
         setText("View in Build Events");
         setShortDescription("View Event in Build Events");
      }

      @Override
      public void beforeAction(@NotNull ActionContext context) {
         setEnabled(selectedItemOf(context) instanceof MeasurableRecord);
      }

      @Override
      public void performAction(@NotNull ActionContext context) {
         Object item = selectedItemOf(context);
         if (item instanceof MeasurableRecord) {
            showBuildEvents((MeasurableRecord)item);
         }
      }
   }

   /**
    * source is stored as ViewSource<EventBase> so showEventTab can read its binding; it is null
    * for summary views.
    */
   private static final class TabSpec {
      private final @NotNull String name;
      private final @NotNull Supplier<JComponent> contentSupplier;
      final @Nullable ViewSource<EventBase> source;

      private TabSpec(@NotNull String name,
                      @Nullable ViewSource<? extends EventBase> source,
                      @NotNull Supplier<JComponent> contentSupplier) {
         this.name = name;
         this.contentSupplier = contentSupplier;
         this.source = (ViewSource<EventBase>)source;
      }
   }

   private final class TrendMenu extends ActionGroup {
      private final @NotNull ViewSource<? extends EventBase> source;

      public TrendMenu(@NotNull ViewSource<? extends EventBase> source) {
         super();
         this.source = source;
         this.setMode(GroupMode.POPUP);
         setText("Add Trend to Dashboard");
      }

      /**
       * Rebuilds the children each time the menu opens: one TrendAction for each trend of the
       * selected event. When nothing is selected or the event has no trends, it adds a single
       * disabled EmptyTrendAction instead.
       */
      @Override
      public void beforeAction(@NotNull ActionContext event) {
         clear();

         EventBase item = (EventBase)source.getBinding().getSelectedItem();
         if (item != null) {
            for (Trend trend : item.getTrends()) {
               add(new TrendAction(trend));
            }
         }

         if (getActions().isEmpty()) {
            add(new EmptyTrendAction());
         }
      }
   }

   private final class TrendAction extends MenuAction {
      private final @NotNull Trend trend;

      public TrendAction(@NotNull Trend trend) {
         super();
         this.trend = trend;
         setText(trend.getTitle());
      }

      @Override
      public void beforeAction(@NotNull ActionContext event) {
         // Disabled when the session loader already contains the trend, so this menu does not add
         // the same trend twice.
         setEnabled(!trendStore.getLoader().contains(trend));
      }

      @Override
      public void performAction(@NotNull ActionContext context) {
         // Adds the trend to the session loader and counts the addition under "trendAddedFrom" /
         // "popup".
         trendStore.getLoader().addAll(Collections.singletonList(trend));
         UsageStatistics.getInstance().incrementCount("trendAddedFrom", "popup");
      }
   }

   /**
    * Disabled placeholder that keeps the popup from being empty; performing it does nothing.
    */
   private static final class EmptyTrendAction extends MenuAction {
      public EmptyTrendAction() {
         setEnabled(false);
         setText("There are no trends for selection");
      }

      @Override
      public void performAction(@NotNull ActionContext event) {
      }
   }
}
