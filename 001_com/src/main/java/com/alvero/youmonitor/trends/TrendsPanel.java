/*
 * A Swing panel that shows a "Trends" header with a configure button and, below it, one row and
 * one chart for each trend in the session's trend registry. The configure button opens a popup
 * menu of candidate trends: names collected from every build of the session for Ant, Gradle and
 * Maven, plus a fixed "Build" group. A menu item adds its trend to the registry or removes it from
 * the registry. The panel listens to the registry only while it is displayed, and each change
 * rebuilds all rows. A shared TimelineSynchronizer links chart selection to the callback in both
 * directions: a selected row is reported as a build, and setSelectedTrend turns a build back into
 * a selected row.
 */
package com.alvero.youmonitor.trends;

import com.alvero.statistics.ActionDispatcher;
import com.alvero.util2.Checks;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.RemoveIcon;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ContextMenu;
import com.alvero.ae.action.PopupStyle;
import com.alvero.ae.action.ToolButton;
import com.alvero.ae.action.ToolStrip;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.aq.timeline.TimeInterval;
import com.alvero.ae.aq.timeline.SelectionModel;
import com.alvero.ae.aq.chart.TimelineSynchronizer;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.theme.button.color.ThemeColor;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipManager;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventdata.ProfilingSession;
import com.alvero.youmonitor.metrics.build.AntTarget;
import com.alvero.youmonitor.metrics.build.AntTargetDurationMetric;
import com.alvero.youmonitor.metrics.build.AntTargetSet;
import com.alvero.youmonitor.metrics.build.AntTaskDurationInfo;
import com.alvero.youmonitor.metrics.build.AntTaskDurationMetric;
import com.alvero.youmonitor.metrics.build.AntTaskSet;
import com.alvero.youmonitor.metrics.build.BuildAverageCpuMetric;
import com.alvero.youmonitor.metrics.build.BuildDurationMetric;
import com.alvero.youmonitor.metrics.build.BuildMaxMemoryMetric;
import com.alvero.youmonitor.metrics.build.FailedTestCountMetric;
import com.alvero.youmonitor.metrics.build.GradleBuildTrend;
import com.alvero.youmonitor.metrics.build.GradleBuildTrendTarget;
import com.alvero.youmonitor.metrics.build.GradleBuildVisitor;
import com.alvero.youmonitor.metrics.build.GradleTaskKey;
import com.alvero.youmonitor.metrics.build.GradleTaskTrend;
import com.alvero.youmonitor.metrics.build.GradleTaskVisitor;
import com.alvero.youmonitor.metrics.build.MavenGoalDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenGoalDurationSection;
import com.alvero.youmonitor.metrics.build.MavenGoalNamesCollector;
import com.alvero.youmonitor.metrics.build.MavenPhaseDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenPhaseDurationSection;
import com.alvero.youmonitor.metrics.build.MavenPhaseNamesCollector;
import com.alvero.youmonitor.metrics.build.MavenProjectDurationSection;
import com.alvero.youmonitor.metrics.build.MavenProjectInfo;
import com.alvero.youmonitor.metrics.build.MavenProjectNamesCollector;
import com.alvero.youmonitor.metrics.build.TotalTestCountMetric;
import com.alvero.youmonitor.metrics.build.TotalTestDurationMetric;
import com.alvero.youmonitor.trends2.ReportItem;
import com.alvero.youmonitor.trends2.TrendEditor;
import com.alvero.youmonitor.trends2.TrendRegistry;
import com.alvero.youmonitor.panels.ColumnSpec;
import com.alvero.youmonitor.panels.ReportContext;
import com.alvero.youmonitor.panels.TrendDataSource;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

final class TrendsPanel extends JPanel {

  /**
   * Each Ant, Gradle and Maven submenu shows at most this many trend items, followed by a disabled
   * "And More..." entry.
   */
  private static final int MAX_MENU_ITEMS = 32;

  @NotNull
  private final ProfilingSession session;
  @NotNull
  private final TrendDataSource trendDataSource;

  /**
   * Holds the last build passed to setSelectedTrend, so that a repeated call with an equal value
   * does nothing.
   */
  @Nullable
  private BuildInfo selectedTrend;
  /**
   * This selection model is shared with trendEditor, so every chart it creates uses the same
   * selection. The start of a selection interval is treated as a row index of trendDataSource.
   */
  @NotNull
  private final TimelineSynchronizer<BuildInfo> selectionModel;
  @NotNull
  private final TrendEditor trendEditor;
  /**
   * Kept in a field so that removeNotify unregisters the same instance that addNotify registered.
   */
  @NotNull
  private final TrendRegistry.Listener refreshListener;
  @NotNull
  private final ColumnSpec settings;

  /**
   * Holds only the trend rows and charts; refreshTrends clears it and fills it again, and the
   * header above it stays in place.
   */
  @NotNull
  private final JPanel trendsContainer = new JPanel(new GridBagLayout());

  /**
   * The header row is a two-column grid: the "Trends" label, then the configure button with
   * weightX 1 so that it takes the extra width. That grid sits above trendsContainer, which fills
   * the rest of the panel.
   */
  public TrendsPanel(@NotNull final BuildSelectionListener callback, @NotNull ProfilingSession session, @NotNull TrendDataSource trendDataSource, @NotNull Function<BuildInfo, ReportContext> reportContextFunction, @NotNull ColumnSpec settings) {
    super(new GridBagLayout());
    this.session = session;
    this.trendDataSource = trendDataSource;
    selectionModel = new TimelineSynchronizer<>(trendDataSource);
    this.settings = settings;
    TrendEditor editor = new TrendEditor(trendDataSource, selectionModel);
    editor.setOpenBuildHandler(reportContextFunction);
    editor.setCompact(true);
    this.trendEditor = editor;
    this.refreshListener = new TrendRegistry.Listener() {
      @Override
      public void onChanged() {
        refreshTrends();
      }
    };
    // Maps the start of the new selection to a build through trendDataSource. A null selection,
    // such as a cleared one, is ignored, so the callback is never told about a deselection.
    selectionModel.getSelectionModel().addSelectionListener(new SelectionModel.SelectionListener() {
      @Override
      public void onSelectionEvent(@NotNull SelectionModel.SelectionEvent event) {
        TimeInterval selection = event.getNewSelection();
        if (selection != null) {
          callback.buildSelected(trendDataSource.getBuild((int) selection.start));
        }
      }
    });
    GridBuilder gb = new GridBuilder(2);
    gb.add(SwingUtils2.createHeaderLabel("Trends"));
    gb.add(createConfigureItem()).topInset(DpiScale.scale(0.5)).bottomInset(DpiScale.scale(0.5)).weightX(1);
    GridBuilder gb2 = new GridBuilder(1);
    gb2.add(gb.build()).anchor(Anchor.WEST);
    gb2.addFill(trendsContainer).topInset(DpiScale.scale(1.0));
    gb2.buildInto(this);
  }

  @Override
  public void addNotify() {
    super.addNotify();
    this.session.getTrendRegistry().addListener(refreshListener);
    refreshTrends();
  }

  @Override
  public void removeNotify() {
    // Unregistering here means refreshTrends no longer runs for a panel that has been taken off
    // screen.
    this.session.getTrendRegistry().removeListener(refreshListener);
    super.removeNotify();
  }

  /**
   * Passing null clears the stored value but leaves the current timeline selection as it is. A
   * non-null build is turned into its row index through rowOf(getId()) and becomes the new
   * selection.
   */
  public void setSelectedTrend(@Nullable BuildInfo buildInfo) {
    if (Objects.equals(selectedTrend, buildInfo)) {
      return;
    }
    this.selectedTrend = buildInfo;
    if (buildInfo != null) {
      this.selectionModel.getSelectionModel().setSelection(new TimeInterval(trendDataSource.rowOf(buildInfo.getId())));
    }
  }

  /**
   * A single TrendEditor is reused for all trends: setTrend has to come before createChart, and
   * each chart is built for the trend most recently set. The first row gets no top gap, and each
   * later row gets a scaled gap of 2.0, so rows are spaced apart without an empty band above the
   * first one.
   */
  private void refreshTrends() {
    trendsContainer.removeAll();
    GridBuilder gb = new GridBuilder(1);
    for (ReportItem reportItem : this.session.getTrendRegistry().getTrends()) {
      int gap = gb.rowCount() > 0 ? DpiScale.scale(2.0) : 0;
      gb.addRow(createTrendRow(reportItem)).weightX(1).anchor(Anchor.WEST).topInset(gap);
      this.trendEditor.setTrend(reportItem);
      gb.addFill(this.trendEditor.createChart()).topInset(DpiScale.scale(0.75));
    }
    gb.buildInto(trendsContainer);
    // revalidate and repaint are needed because components were removed and added after the
    // container had been laid out.
    this.trendsContainer.revalidate();
    this.trendsContainer.repaint();
  }

  @NotNull
  private Set<String> antTargetTrends() {
    HashSet<String> set = new HashSet<>();
    AntTargetSet antTargetSet = new AntTargetSet();
    for (BuildInfo buildInfo : this.session.getBuilds()) {
      set.addAll(buildInfo.getBuildData().collect(antTargetSet));
    }
    return set;
  }

  @NotNull
  private Set<String> antTaskTrends() {
    HashSet<String> set = new HashSet<>();
    AntTaskSet antTaskSet = new AntTaskSet();
    for (BuildInfo buildInfo : this.session.getBuilds()) {
      set.addAll(buildInfo.getBuildData().collect(antTaskSet));
    }
    return set;
  }

  @NotNull
  private Set<String> gradleBuildTrends() {
    HashSet<String> set = new HashSet<>();
    GradleBuildVisitor gradleBuildVisitor = new GradleBuildVisitor();
    for (BuildInfo buildInfo : this.session.getBuilds()) {
      set.addAll(buildInfo.getBuildData().collect(gradleBuildVisitor));
    }
    return set;
  }

  @NotNull
  private Set<GradleTaskKey> gradleTaskTrends() {
    HashSet<GradleTaskKey> set = new HashSet<>();
    GradleTaskVisitor GradleTaskVisitor = new GradleTaskVisitor();
    for (BuildInfo buildInfo : this.session.getBuilds()) {
      set.addAll(buildInfo.getBuildData().collect(GradleTaskVisitor));
    }
    return set;
  }

  @NotNull
  private Set<String> mavenGoalTrends() {
    HashSet<String> set = new HashSet<>();
    MavenGoalNamesCollector mavenGoalNamesCollector = new MavenGoalNamesCollector();
    for (BuildInfo buildInfo : this.session.getBuilds()) {
      set.addAll(buildInfo.getBuildData().collect(mavenGoalNamesCollector));
    }
    return set;
  }

  @NotNull
  private Set<String> mavenPhaseTrends() {
    HashSet<String> set = new HashSet<>();
    MavenPhaseNamesCollector mavenPhaseNamesCollector = new MavenPhaseNamesCollector();
    for (BuildInfo buildInfo : this.session.getBuilds()) {
      set.addAll(buildInfo.getBuildData().collect(mavenPhaseNamesCollector));
    }
    return set;
  }

  @NotNull
  private Set<String> mavenProjectTrends() {
    HashSet<String> set = new HashSet<>();
    MavenProjectNamesCollector mavenProjectNamesCollector = new MavenProjectNamesCollector();
    for (BuildInfo buildInfo : this.session.getBuilds()) {
      set.addAll(buildInfo.getBuildData().collect(mavenProjectNamesCollector));
    }
    return set;
  }

  /**
   * The whole menu is rebuilt on every call, so the names always come from the builds the session
   * holds at that moment. Gradle tasks are sorted by projectName followed by taskName with no
   * separator, and shown as "project:task". For example, project "app" with task "build" sorts as
   * "appbuild" and is labeled "app:build".
   */
  private void showTrendMenu(@NotNull JComponent jComponent) {
    ActionGroup actionGroup = new ActionGroup();
    actionGroup.add(createTrendMenu("Ant Target Duration",
        antTargetTrends(),
        String::compareToIgnoreCase,
        string -> new AntTargetDurationMetric(new AntTarget(string)),
        string -> string));
    actionGroup.add(createTrendMenu("Ant Task Duration",
        antTaskTrends(),
        String::compareToIgnoreCase,
        string -> new AntTaskDurationMetric(new AntTaskDurationInfo(string)),
        string -> string));
    actionGroup.addSeparator();
    actionGroup.add(createTrendMenu("Gradle Build Duration",
        gradleBuildTrends(),
        String::compareToIgnoreCase,
        string -> new GradleBuildTrend(new GradleBuildTrendTarget(string)),
        string -> string));
    actionGroup.add(createTrendMenu("Gradle Task Duration",
        gradleTaskTrends(),
        (task, task2) -> (task.projectName + task.taskName).compareToIgnoreCase(task2.projectName + task2.taskName),
        GradleTaskTrend::new,
        task -> task.projectName + ":" + task.taskName));
    actionGroup.addSeparator();
    actionGroup.add(createTrendMenu("Maven Goals Duration",
        mavenGoalTrends(),
        String::compareToIgnoreCase,
        string -> new MavenGoalDurationSection(new MavenGoalDurationInfo(string)),
        string -> string));
    actionGroup.add(createTrendMenu("Maven Phases Duration",
        mavenPhaseTrends(),
        String::compareToIgnoreCase,
        string -> new MavenPhaseDurationSection(new MavenPhaseDurationInfo(string)),
        string -> string));
    actionGroup.add(createTrendMenu("Maven Project Duration",
        mavenProjectTrends(),
        String::compareToIgnoreCase,
        string -> new MavenProjectDurationSection(new MavenProjectInfo(string)),
        string -> string));
    actionGroup.addSeparator();
    // The "Build" submenu holds a fixed set of build-level metrics that do not depend on the
    // collected names.
    ActionGroup actionGroup2 = new ActionGroup();
    actionGroup.add(actionGroup2);
    actionGroup2.setDisplayMode(PopupStyle.POPUP);
    actionGroup2.setName("Build");
    actionGroup2.add(new TrendMenuItem("Duration") {
      @Override
      @NotNull
      protected ReportItem createTrend() {
        return new BuildDurationMetric();
      }
    });
    actionGroup2.addSeparator();
    actionGroup2.add(new TrendMenuItem("Average CPU Usage") {
      @Override
      @NotNull
      protected ReportItem createTrend() {
        return new BuildAverageCpuMetric();
      }
    });
    actionGroup2.add(new TrendMenuItem("Max. Memory Usage") {
      @Override
      @NotNull
      protected ReportItem createTrend() {
        return new BuildMaxMemoryMetric();
      }
    });
    actionGroup2.addSeparator();
    actionGroup2.add(new TrendMenuItem("Failed Test Count") {
      @Override
      @NotNull
      protected ReportItem createTrend() {
        return new FailedTestCountMetric();
      }
    });
    actionGroup2.add(new TrendMenuItem("Total Test Count") {
      @Override
      @NotNull
      protected ReportItem createTrend() {
        return new TotalTestCountMetric();
      }
    });
    actionGroup2.add(new TrendMenuItem("Total Test Duration") {
      @Override
      @NotNull
      protected ReportItem createTrend() {
        return new TotalTestDurationMetric();
      }
    });
    // Opens the popup with its top-left corner at the bottom-left of the component that was
    // clicked, so the menu drops down below it.
    new ContextMenu(actionGroup, jComponent).show(jComponent, 0, jComponent.getHeight());
  }

  @NotNull
  private JComponent createConfigureItem() {
    return new ToolStrip(new ActionGroup(new AppAction() {
      {
        setSmallIcon(TrendsPanel.this.settings.configureTrendsIcon);
        setName("Configure trends");
      }

      @Override
      public void perform(@NotNull ActionContext actionContext) {
        TrendsPanel.this.showTrendMenu(Checks.requireNonNull(this.getPeer()));
      }
    }), SwingConstants.HORIZONTAL);
  }

  @NotNull
  private <TargetType> ActionGroup createTrendMenu(@NotNull String string, @NotNull Collection<TargetType> collection, @NotNull Comparator<TargetType> comparator, @NotNull Function<TargetType, ReportItem> function, @NotNull Function<TargetType, String> function2) {
    ActionGroup actionGroup = new ActionGroup();
    actionGroup.setDisplayMode(PopupStyle.POPUP);
    actionGroup.setName(string);
    ArrayList<TargetType> targets = new ArrayList<>(targets0(collection));
    targets.sort(comparator);
    for (int i = 0; i < targets.size(); i++) {
      // Long lists are cut off with a disabled placeholder item
      if (i == MAX_MENU_ITEMS) {
        actionGroup.add(new MoreTrendsItem());
        break;
      }
      Object target = targets.get(i);
      // The item's ReportItem is built by function at the moment the item is constructed, once for
      // each menu build. Both prepare and perform then use that same instance.
      actionGroup.add(new TrendMenuItem(function2.apply((TargetType) target)) {
        @Override
        @NotNull
        protected ReportItem createTrend() {
          ReportItem reportItem = function.apply((TargetType) target);
          return reportItem;
        }
      });
    }
    actionGroup.setEnabled(actionGroup.size() > 0);
    return actionGroup;
  }

  /**
   * Returns its argument unchanged. The caller sorts its own ArrayList copy, so the source set is
   * never reordered.
   */
  private static <TargetType> Collection<TargetType> targets0(Collection<TargetType> collection) {
    return collection;
  }

  /**
   * Integer.MAX_VALUE columns keep the remove button and the label on a single grid row.
   */
  private JComponent createTrendRow(@NotNull ReportItem reportItem) {
    GridBuilder gb = new GridBuilder(Integer.MAX_VALUE);

    AppAction appAction = new AppAction() {
      {
        ThemeColor color = ThemeColors.CLOSE_BUTTON;
        setSmallIcon(new RemoveIcon(8, color.getColor()));
        setName("Remove trend");
      }

      @Override
      public void perform(@NotNull ActionContext actionContext) {
        // This only removes the trend from the registry; the row itself goes away when
        // refreshTrends rebuilds the container.
        session.getTrendRegistry().remove(reportItem);
      }
    };

    TooltipManager tooltips = TooltipManager.getInstance();
    ToolButton toolButton = new ToolButton(appAction);
    tooltips.setAnchor(toolButton, LabelPosition.LEFT);
    gb.add(toolButton).rightInset(DpiScale.scale(0.5));

    JLabel label = SwingUtils2.createMediumLabel("");
    String title = reportItem.getTitle();
    // The title is cut in the middle to a scaled width of 40, measured with the label's font. The
    // full title becomes a tooltip only when it was actually shortened.
    int titleLimit = DpiScale.scale(40.0);
    String niceTitle = SwingUtils2.truncateMiddle(title, titleLimit, getFontMetrics(label.getFont()));
    label.setText(niceTitle);
    if (!title.equals(niceTitle)) {
      tooltips.setText(label, title);
    }
    gb.add(label);

    return gb.build();
  }

  /**
   * A check-style menu action for one trend. Its checked state mirrors whether the registry
   * contains the trend, and performing it switches that membership.
   */
  private abstract class TrendMenuItem extends AppAction {
    @NotNull
    private final ReportItem trend;

    public TrendMenuItem(@NotNull String string) {
      super(ActionType.CHECK);
      setName(string);
      this.trend = createTrend();
    }

    @Override
    public void prepare(@NotNull ActionContext actionContext) {
      // Runs before the item is shown, so the check mark follows the current registry contents and
      // not a value stored on the item.
      setChecked(TrendsPanel.this.session.getTrendRegistry().contains(trend));
    }

    @NotNull
    protected abstract ReportItem createTrend();

    @Override
    public void perform(@NotNull ActionContext actionContext) {
      TrendRegistry trendRegistry = TrendsPanel.this.session.getTrendRegistry();
      if (isChecked()) {
        trendRegistry.remove(trend);
        ActionDispatcher.getInstance().track("trendRemovedFrom", "dashboard");
      } else {
        trendRegistry.addAll(Collections.singletonList(trend));
        ActionDispatcher.getInstance().track("trendAddedFrom", "dashboard");
      }
    }
  }

  /**
   * A placeholder that is disabled and does nothing; it only shows that the list was cut off at
   * MAX_MENU_ITEMS.
   */
  private static class MoreTrendsItem extends AppAction {
    MoreTrendsItem() {
      setName("And More...");
      setEnabled(false);
    }

    @Override
    public void perform(@NotNull ActionContext actionContext) {
    }
  }
}
