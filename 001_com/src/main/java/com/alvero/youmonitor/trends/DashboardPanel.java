/*
 * Lays out the build dashboard in two columns. The left column holds a repository header and the
 * build trends table; the right column holds the build detail panel; a separator sits between
 * them. All selection changes, whether from a table click through buildSelected or from the detail
 * panel's navigation, go through setSelectedBuild, which updates the table and then the detail
 * panel. refreshBuilds reloads builds from the monitor into the TrendDataSource shared with both,
 * rebuilds the header and restores the selection by log id. The sync action reloads the store on a
 * background task, then refreshes on the event thread.
 */
package com.alvero.youmonitor.trends;

import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ToolStrip;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.support.EventDispatch;
import com.alvero.tooltip.TooltipManager;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.MessageItem;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.VerticalSeparator;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventdata.LogStoreBase;
import com.alvero.youmonitor.eventdata.ProfilingSession;
import com.alvero.youmonitor.eventdata.SyncedLogDirectory;
import com.alvero.youmonitor.eventdata.ZipLogSource;
import com.alvero.youmonitor.injection.AppComponent;
import com.alvero.youmonitor.panels.ReportContext;
import com.alvero.youmonitor.panels.TrendDataSource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public final class DashboardPanel extends JPanel implements BuildSelectionListener
{
    /**
     * Horizontal padding on each side of the separator, and also the side margin used when the
     * window is too narrow for wide margins.
     */
    private final int padding = DpiScale.scaleToCellWidth(3.0);
    /**
     * Top inset of each column's rows; one cell in compact layout and three otherwise, and also
     * added to the preferred height.
     */
    private final int sectionGap;
    @NotNull private final JPanel leftPanel;
    @NotNull private final JPanel rightPanel;
    @NotNull private final JComponent separator;
    @NotNull private final AppComponent context;
    @NotNull private final ProfilingSession monitor;
    /**
     * Shared with the trends table and the detail panel; refreshBuilds replaces its samples, and
     * both of them read from it.
     */
    @NotNull private final TrendDataSource buildList = new TrendDataSource();
    @Nullable private BuildInfo selectedBuild;
    @NotNull private final TrendsPanel buildTable;
    @NotNull private final BuildDetailPanel detailPanel;
    /**
     * Holds the repository header, which is replaced on every refresh.
     */
    @NotNull private final JPanel summaryHolder;
    // Cleared once the panel is removed, so later refreshes are skipped
    private boolean attached = true;

    public DashboardPanel(@NotNull AppComponent context,
                          @NotNull ProfilingSession monitor,
                          @NotNull Function<BuildInfo, ReportContext> detailFactory) {
        super(null);
        this.context = context;
        this.monitor = monitor;
        sectionGap = context.getApp().isCompactLayout()
                         ? DpiScale.scaleToCellWidth(1.0)
                         : DpiScale.scaleToCellWidth(3.0);
        // DashboardLayout places the three children directly through this panel's fields rather
        // than through layout constraints.
        setLayout(new DashboardLayout());
        ActionDispatcher.registerComponentType(this);
        GridBuilder leftBuilder = new GridBuilder(1);
        GridBuilder rightBuilder = new GridBuilder(1);
        summaryHolder = new JPanel(new BorderLayout());
        // This initial header is replaced by refreshBuilds at the end of the constructor.
        summaryHolder.add(new HeaderSection().build());
        leftBuilder.addStretchedRow(summaryHolder).insets.top = sectionGap;
        // The table gets this panel as its selection listener, so clicks in the table come back
        // through buildSelected.
        buildTable = new TrendsPanel(this,
                                     monitor,
                                     buildList,
                                     detailFactory,
                                     context.getProcessMonitor());
        leftBuilder.addComponent(buildTable)
                   .rightInset(DpiScale.scaleToCellWidth(1.0))
                   .weightX(1)
                   .weightY(1)
                   .fill(Fill.HORIZONTAL)
                   .anchor(Anchor.NORTH).insets.top = sectionGap;
        GridBuilder detailBuilder = new GridBuilder();
        detailPanel = new BuildDetailPanel(this, buildList, detailFactory);
        detailBuilder.addStretched(detailPanel);
        rightBuilder.addStretchedRow(detailBuilder.createPanel()).insets.top = sectionGap;
        rightBuilder.addVerticalSpacer().insets.bottom = DpiScale.scaleToCellWidth(1.0);
        leftPanel = leftBuilder.createOpaquePanel();
        rightPanel = rightBuilder.createOpaquePanel();
        add(leftPanel);
        VerticalSeparator divider = VerticalSeparator.create().withColor(ThemeColors.gridColor);
        divider.setBorder(BorderFactory.createEmptyBorder(0, padding, 0, padding));
        add(divider);
        separator = divider;
        // The separator starts hidden, yet DashboardLayout still reserves its preferred width
        // between the columns.
        separator.setVisible(false);
        add(rightPanel);
        // Runs last because it selects a build, which requires buildTable and detailPanel to
        // exist.
        refreshBuilds();
        ActionContexts.setItems(this,
                                List.of(new MessageItem(ActionResources.YouMonitorTopics.dashboard,
                                                        "Dashboard"),
                                        new MessageItem(ActionResources.YouMonitorTopics.telemetry,
                                                        "CPU and memory telemetry"),
                                        new MessageItem(ActionResources.YouMonitorTopics.trends,
                                                        "Trends")));
    }

    @Override
    public void buildSelected(@NotNull BuildInfo build) { setSelectedBuild(build); }

    /**
     * The table is updated first, then the detail panel rebuilds its view for the same build,
     * which may be null.
     */
    public void setSelectedBuild(@Nullable BuildInfo selectedBuild) {
        this.selectedBuild = selectedBuild;
        buildTable.setSelectedTrend(selectedBuild);
        detailPanel.setSelectedBuild(selectedBuild);
    }

    // Reloads the build list and keeps the previous selection if it still exists
    private void refreshBuilds() {
        if (!attached) return;
        // Sorted by session depth in ascending order on a copy, so the last sample is the build
        // with the greatest depth.
        ArrayList<BuildInfo> builds = new ArrayList<>(monitor.getBuilds());
        builds.sort(Comparator.comparingInt(BuildInfo::getSessionDepth));
        buildList.setSamples(builds);
        // The header is rebuilt because the build count and time range may have changed.
        summaryHolder.removeAll();
        summaryHolder.add(new HeaderSection().build());
        BuildInfo match = null;
        // Matched by log id rather than by reference, since a reload can produce new BuildInfo
        // objects for the same build; the matching new object becomes the selection.
        if (selectedBuild != null)
            for (BuildInfo candidate : builds)
                if (selectedBuild.getLogId().equals(candidate.getLogId())) {
                    match = candidate;
                    break;
                }
        // If the old build is gone or nothing was selected, this falls back to the last sample;
        // setSelectedBuild accepts null, which makes the detail panel show its empty state.
        if (match == null) match = buildList.getLastSample();
        setSelectedBuild(match);
    }

    /**
     * Reloads the log store on the calling thread and, only on success, refreshes the lists.
     */
    private void syncRepository(boolean failOnError) {
        try {
            LogStoreBase store = monitor.getSource();
            // A synced directory is synchronized; any other store is loaded.
            if (store instanceof SyncedLogDirectory directory)
                directory.sync();
            else store.load();
        } catch (Throwable e) {
            // With failOnError set, the error goes back to the caller (here the background task);
            // otherwise it is swallowed and no refresh happens.
            if (failOnError) throw e;
            return;
        }
        // Called from a BackgroundTask, so the Swing update is handed to the event dispatch thread
        // when not already running there.
        EventDispatch.runOnEdtOrNow(DashboardPanel.this::refreshBuilds);
    }

    @Override
    public void removeNotify() {
        // Cleared before detaching, so a sync that finishes afterwards does not rebuild a removed
        // panel.
        attached = false;
        super.removeNotify();
    }

    /**
     * Builds the repository block: a heading with an optional sync button, the truncated session
     * name, and a sentence giving the build count and time span.
     */
    private final class HeaderSection {
        private void addLabel(@NotNull RowPanel row, @NotNull String label) {
            row.addComponent(SwingUtils2.createTextLabel(label)).endRow();
        }
        @NotNull
        public final JComponent build() {
            GridBuilder column = new GridBuilder(1);
            GridBuilder titleRow = new GridBuilder(3);
            titleRow.addComponent(SwingUtils2.createHeadingLabel("Repository"))
                    .anchor(Anchor.BASELINE);
            // Zip log sources get no sync button.
            if (!(monitor.getSource() instanceof ZipLogSource))
                titleRow.addComponent(createSyncButton())
                        .leftInset(DpiScale.scaleToCellWidth(0.5))
                        .rightInset(DpiScale.scaleToCellWidth(0.5))
                        .anchor(Anchor.BASELINE);
            titleRow.addFiller();
            column.addComponent(titleRow.createPanel()).bottomInset(DpiScale.scaleToCellWidth(1.0));
            RowPanel nameRow = new RowPanel();
            addLabel(nameRow, "Name");
            JLabel nameLabel = SwingUtils.createLabel("");
            nameRow.addComponentAndBreak(nameLabel);
            nameRow.addVerticalGap(0.75);
            String name = monitor.getName();
            // The name is cut to 40 cell widths as measured with the label's own font, so the
            // label has to exist before truncating.
            String shortName = SwingUtils2.truncateEnd(name,
                                                       DpiScale.scaleToCellWidth(40.0),
                                                       nameLabel.getFontMetrics(nameLabel.getFont()));
            nameLabel.setText(shortName);
            // Show the full name in a tooltip when it had to be shortened
            if (!name.equals(shortName))
                TooltipManager.getInstance().setText(nameLabel, name);
            addLabel(nameRow, "Monitoring coverage");
            List<? extends BuildInfo> builds = monitor.getBuilds();
            // List.sort reorders the returned list in place by session depth; the first and last
            // builds used below depend on that order.
            builds.sort(Comparator.comparingInt(BuildInfo::getSessionDepth));
            int size = builds.size();
            String coverage;
            // With three builds, the text names the start time of the first build and the end time
            // of the last after sorting, split over two lines by the newline.
            if (size == 0)
                coverage = "There are no monitored builds.";
            else if (size == 1) {
                coverage = "There is 1 monitored build at "
                           + TimeLabels.formatLongDateTime(builds.getFirst().getStartTime()) + '.';
            } else {
                long first = builds.getFirst().getStartTime();
                long last = builds.getLast().getEndTime();
                coverage = "There are " + size + " monitored builds from "
                           + TimeLabels.formatLongDateTime(first)
                           + '\n' + "to " + TimeLabels.formatLongDateTime(last) + '.';
            }
            nameRow.addComponentAndBreak(SwingUtils.createLabel(coverage));
            column.addComponent(nameRow);
            // The two-column wrapper with a filler keeps the block at its preferred width on the
            // left.
            GridBuilder wrapper = new GridBuilder(2);
            wrapper.addComponent(column.createPanel());
            wrapper.addFiller();
            return wrapper.createPanel();
        }
        @NotNull
        private JComponent createSyncButton() {
            // The action carries the sync icon and the F5 accelerator; performing it starts a
            // background task that syncs with failOnError set, so failures reach the task.
            AppAction syncAction = new AppAction() {
                {
                    setSmallIcon(context.getProcessMonitor().getIconSet().syncIcon);
                    setName("Synchronize repository");
                    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
                }
                @Override
                public void perform(@NotNull ActionContext context) {
                    new BackgroundTask("Synchronizing...", 2, progress -> syncRepository(true));
                }
            };
            // F5 is also bound on the toolbar with WHEN_IN_FOCUSED_WINDOW, so it starts the sync
            // from anywhere in the window.
            ToolStrip toolbar = new ToolStrip(new ActionGroup(syncAction), SwingConstants.HORIZONTAL);
            toolbar.registerKeyboardAction(syncAction,
                                           KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0),
                                           WHEN_IN_FOCUSED_WINDOW);
            return toolbar;
        }
    }

    /**
     * Places leftPanel, the separator and rightPanel side by side at full height; it ignores add
     * and remove notifications and works directly from the outer fields.
     */
    private final class DashboardLayout implements LayoutManager
    {
        @Override
        public void addLayoutComponent(String name, Component component) {}
        @Override
        public Dimension minimumLayoutSize(Container container) {
            // The minimum equals the preferred size, so the dashboard reports no smaller size to
            // shrink to.
            return getPreferredSize();
        }
        @Override
        public void removeLayoutComponent(Component component) {}

        /**
         * Width of the wider column; both columns get at least this width when equal widths fit.
         */
        private int maxSideWidth() {
            Dimension leftSize = leftPanel.getPreferredSize();
            Dimension rightSize = rightPanel.getPreferredSize();
            return Math.max(leftSize.width, rightSize.width);
        }
        // Wide side margins when both columns fit into the middle part of the window
        private int computeGap() {
            java.awt.Window window = SwingUtils.getAncestorOfClass(java.awt.Window.class, DashboardPanel.this);
            // Before the panel is inside a window there are no side margins.
            if (window == null) return 0;
            int width = window.getWidth();
            int maxSide = maxSideWidth();
            // For a 1200-wide window with a widest column of 300 and a separator of 20: 600 + 20 +
            // 200 = 820 ≤ 1000, so each margin is 200. At width 800: 620 + 133 = 753 > 666, so
            // padding is used instead.
            return maxSide * 2 + separator.getPreferredSize().width + width * 2 / 12 <= width * 10 / 12
                       ? width / 6
                       : padding;
        }

        @Override
        public Dimension preferredLayoutSize(Container container) {
            Dimension leftSize = leftPanel.getPreferredSize();
            Dimension rightSize = rightPanel.getPreferredSize();
            // The preferred width includes both margins and the separator even while it is hidden;
            // the height adds sectionGap to the taller column.
            return new Dimension(leftSize.width + separator.getPreferredSize().width + rightSize.width
                                     + 2 * computeGap(),
                                 sectionGap + Math.max(leftSize.height, rightSize.height));
        }

        @Override
        public void layoutContainer(Container container) {
            int width = container.getWidth();
            int height = container.getHeight();
            int gap = computeGap();
            // Space left between the two side margins.
            int available = width - gap * 2;
            int leftWidth;
            int rightWidth;
            int maxSide = maxSideWidth();
            int separatorWidth = separator.getPreferredSize().width;
            // Equal columns when there is room, otherwise the left column keeps its preferred width
            if (maxSide * 2 + separatorWidth <= available) {
                leftWidth = (available - separatorWidth) / 2;
                rightWidth = leftWidth;
            } else {
                // Otherwise the left column takes the widest column's width and the right column
                // gets the rest, never less than its preferred width, so it may extend past the
                // container's edge.
                leftWidth = maxSide;
                rightWidth = Math.max(rightPanel.getPreferredSize().width,
                                      available - leftWidth - separatorWidth);
            }
            int leftX = gap;
            int separatorX = leftX + leftWidth;
            int rightX = separatorX + separatorWidth;
            // All three children span the full height from y 0; vertical spacing comes from the
            // insets inside each column.
            leftPanel.setBounds(leftX, 0, leftWidth, height);
            separator.setBounds(separatorX, 0, separatorWidth, height);
            rightPanel.setBounds(rightX, 0, rightWidth, height);
        }
    }
}
