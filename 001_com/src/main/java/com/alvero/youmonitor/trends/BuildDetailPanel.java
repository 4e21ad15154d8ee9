/*
 * Shows the detail view for the selected build in the dashboard's right column. The view is a
 * small header above a content area whose single child is rebuilt on every selection change. With
 * a build, DetailsSection stacks a name, status and timing summary with Open, Previous and Next
 * buttons, then CPU and memory graphs when they can be created. Without a build, EmptyState shows
 * a placeholder. Previous and Next do not change the selection here directly: they ask the owning
 * DashboardPanel, which pushes the new build back through setSelectedBuild.
 */
package com.alvero.youmonitor.trends;

import com.alvero.ae.aq.chart.Plot;
import com.alvero.ae.aq.chart.TimelinePanel;
import com.alvero.ae.aq.timeline.TimeScale;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.ActionButton;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventdata.BuildStatus;
import com.alvero.youmonitor.eventdata.TestRunInfo;
import com.alvero.youmonitor.panels.GraphBuilder;
import com.alvero.youmonitor.panels.ReportContext;
import com.alvero.youmonitor.panels.StatusLabels;
import com.alvero.youmonitor.panels.TrendDataSource;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class BuildDetailPanel extends JPanel
{
    /**
     * Owning dashboard; navigation goes through it so that the table and this panel stay on the
     * same build.
     */
    @NotNull private final DashboardPanel selector;
    /**
     * Build list shared with the dashboard, used to find the neighbours of the selected build and
     * whether it is the first or last sample.
     */
    @NotNull private final TrendDataSource buildList;
    /**
     * Turns a build into a report context; it is called anew on each Open click or graph event,
     * and the returned context is not kept.
     */
    @NotNull private final Function<BuildInfo, ReportContext> detailFactory;
    @Nullable private BuildInfo selectedBuild;
    @NotNull private final JComponent contentPanel;
    /**
     * The child currently inside contentPanel, kept so it can be removed before the next one is
     * added.
     */
    @Nullable private JComponent currentView;

    public BuildDetailPanel(@NotNull DashboardPanel selector,
                            @NotNull TrendDataSource buildList,
                            @NotNull Function<BuildInfo, ReportContext> detailFactory) {
        super(new GridBagLayout());
        this.selector = selector;
        this.buildList = buildList;
        this.detailFactory = detailFactory;
        GridBuilder outer = new GridBuilder();

        GridBuilder header = new GridBuilder(Integer.MAX_VALUE);
        header.addComponent(SwingUtils2.createSmallLabel("Build summary"));
        outer.addComponent(header.createPanel());

        contentPanel = new JPanel(new BorderLayout());
        // The content row fills both directions so the swapped views get all the remaining space;
        // a one-cell top inset separates it from the header.
        outer.addFilledRow(contentPanel).fill(Fill.BOTH).insets.top = DpiScale.scaleToCellWidth(1.0);
        outer.addTo(this);
    }

    public void setSelectedBuild(@Nullable BuildInfo selectedBuild) {
        this.selectedBuild = selectedBuild;
        refreshContent();
    }

    /**
     * Rebuilds the whole view instead of updating it, so the graphs and button states always match
     * the current build and list.
     */
    private void refreshContent() {
        // BorderLayout keeps an old CENTER child in the container when another one is added, so
        // the previous view is removed explicitly first.
        if (currentView != null)
            contentPanel.remove(currentView);
        if (selectedBuild == null) {
            currentView = new EmptyState().build();
            contentPanel.add(currentView, BorderLayout.CENTER);
        } else {
            currentView = new DetailsSection(selectedBuild).build();
            contentPanel.add(currentView, BorderLayout.CENTER);
        }
        // The children changed, so the layout must be redone and the area repainted before the new
        // view appears.
        contentPanel.revalidate();
        contentPanel.repaint();
    }

    // Moves the selection by the given number of builds, staying within the list bounds
    private void navigate(int offset) {
        // With no selection there is no position to move from, so the arrow keys and buttons do
        // nothing.
        if (selectedBuild == null) return;
        // The position is found by log id and then shifted; with offset -1 and the build at index
        // 5, index 4 is requested.
        int index = buildList.indexOfName(selectedBuild.getLogId()) + offset;
        // The index is checked against 0 and capacity() before the dashboard is asked to select
        // that sample; the dashboard then calls setSelectedBuild here, which rebuilds the view.
        if (index >= 0 && index <= buildList.capacity())
            selector.setSelectedBuild(buildList.getSample(index));
    }

    /**
     * Collects sections in the order they are added and stacks them in build(); the constructor
     * adds the summary first, then up to two graphs.
     */
    private final class DetailsSection {
        @NotNull private final ArrayList<JComponent> sections = new ArrayList<>();

        public DetailsSection(@NotNull BuildInfo build) {
            // Its recorded and matched counts form the "Failed tests" value, so 2 and 40 give "2
            // out of 40" in formatCount's number format.
            TestRunInfo testInfo = build.getEventTree();
            addRow(build.getRootName(), build.getResult(),
                   "Start time",
                   TimeLabels.formatLongDateTime(build.getStartTime()),
                   "End time",
                   TimeLabels.formatLongDateTime(build.getEndTime()),
                   "Duration",
                   TimeLabels.formatDurationPrecise(build.getDuration()),
                   "Failed tests",
                   TimeLabels.formatCount(testInfo.getRecordedCount()) + " out of "
                   + TimeLabels.formatCount(testInfo.getMatchedCount()));
            // Graphs are fitted to the panel width without rescaling; clicking one opens the
            // build's events or timeline through a freshly created report context.
            GraphBuilder graphBuilder = new GraphBuilder(build, null);
            graphBuilder.setScaleGraphs(false);
            graphBuilder.setScale(TimeScale.FIT_TO_WIDTH);
            graphBuilder.setEventListener(event -> detailFactory.apply(build).showBuildEvents(event));
            graphBuilder.setTimelineListener(event -> detailFactory.apply(build).showBuildTimeline(event));
            graphBuilder.setBuildStyle(ThemeColors.buildColor);
            TimelinePanel cpuGraph = graphBuilder.createGraph("com.alvero.cpu");
            // createGraph can return null, and then that section is left out entirely.
            if (cpuGraph != null) {
                thickenLines(cpuGraph);
                addSection("CPU Load", cpuGraph);
            }
            TimelinePanel memoryGraph = graphBuilder.createGraph("com.alvero.memory");
            if (memoryGraph != null) {
                thickenLines(memoryGraph);
                addSection("Memory", memoryGraph);
            }
        }
        private void thickenLines(@NotNull TimelinePanel<?> graph) {
            for (Plot plot : graph.getCurves())
                plot.setLineWidth(3.0f);
        }
        private void addLabel(@NotNull RowPanel row, @NotNull String label) {
            row.addComponent(SwingUtils2.createTextLabel(label)).endRow();
        }
        // Adds the summary table; pairs holds alternating captions and values
        public void addRow(@NotNull String title,
                           @NotNull BuildStatus status,
                           @NotNull String... pairs) {
            // The Name and Status rows come first, each followed by a 0.75 gap, before the caption
            // and value pairs.
            RowPanel row = new RowPanel();
            addLabel(row, "Name");
            row.addTextLines(title).endRow();
            row.addVerticalGap(0.75);
            addLabel(row, "Status");
            row.addComponent(StatusLabels.createEventLabel(status)).endRow();
            row.addVerticalGap(0.75);
            // pairs must have even length because pairs[i + 1] is read for each caption; with
            // eight strings, i runs 0, 2, 4, 6 and a gap follows every pair except the last (i ==
            // 6).
            for (int i = 0; i < pairs.length; i += 2) {
                addLabel(row, pairs[i]);
                row.addComponent(SwingUtils.createLabel(pairs[i + 1])).endRow();
                if (i != pairs.length - 2) row.addVerticalGap(0.75);
            }
            GridBuilder buttons = new GridBuilder(Integer.MAX_VALUE);
            JButton button = new JButton("Open");
            buttons.addComponent(button);
            // Uses the outer selectedBuild at click time, not the build this section was created
            // for; the returned context is discarded.
            button.addActionListener(event -> detailFactory.apply(selectedBuild));
            ActionListener previousListener = event -> navigate(-1);
            ActionButton previousButton = new ActionButton("\u2190 Previous", previousListener);
            buttons.addComponent(previousButton).leftInset(DpiScale.scaleToCellWidth(2.0));
            // WHEN_IN_FOCUSED_WINDOW lets the Left arrow step back from anywhere in the window,
            // not only while the button has focus.
            previousButton.registerKeyboardAction(previousListener,
                                                  KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
                                                  WHEN_IN_FOCUSED_WINDOW);
            // Compared by reference with the list's first sample, so the button is disabled only
            // when the selected object is that very sample; Next below does the same with the last
            // sample.
            previousButton.setEnabled(selectedBuild != buildList.getFirstSample());
            ActionListener nextListener = event -> navigate(1);
            ActionButton nextButton = new ActionButton("Next \u2192", nextListener);
            buttons.addComponent(nextButton).leftInset(DpiScale.scaleToCellWidth(1.0));
            nextButton.registerKeyboardAction(nextListener,
                                              KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
                                              WHEN_IN_FOCUSED_WINDOW);
            nextButton.setEnabled(selectedBuild != buildList.getLastSample());
            row.addVerticalGap(1.5);
            row.addComponent(buttons.createPanel());
            // The summary has no title, so addSection adds only the component row.
            addSection(null, row);
        }
        /**
         * An optional title spans two grid columns above the component, which stretches
         * horizontally.
         */
        public void addSection(@Nullable String title, @NotNull JComponent component) {
            GridBuilder section = new GridBuilder();
            if (title != null)
                section.addRow(SwingUtils2.createMediumLabel(title))
                       .gridWidth(2)
                       .weightX(0)
                       .bottomInset(DpiScale.scaleToCellWidth(0.75));
            section.addComponent(component).weightX(1).fill(Fill.HORIZONTAL).anchor(Anchor.CENTER);
            sections.add(section.createPanel());
        }
        /**
         * Stacks the sections top to bottom with a three-cell gap below each; the trailing
         * vertical spacer keeps them pinned to the top when the panel is taller.
         */
        @NotNull
        JComponent build() {
            JPanel panel = new JPanel(new GridBagLayout());
            GridBuilder column = new GridBuilder();
            for (JComponent section : sections) {
                column.addStretchedRow(section).fill(Fill.HORIZONTAL).insets.bottom =
                    DpiScale.scaleToCellWidth(3.0);
            }
            column.addVerticalSpacer();
            panel.add(column.createPanel(),
                      new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
            return panel;
        }
    }
    /**
     * Placeholder used when no build is selected: a centred heading and a hint, with a spacer
     * below them.
     */
    private static final class EmptyState {
        @NotNull
        JComponent build() {
            JPanel panel = new JPanel(new GridBagLayout());
            GridBuilder column = new GridBuilder();
            column.addRow(SwingUtils2.createMediumLabel("No builds so far")).anchor(Anchor.CENTER);
            column.addRow(new JLabel("Follow the instructions to start build and inspect results."))
                  .anchor(Anchor.CENTER).insets.top = DpiScale.scaleToCellWidth(1.0);
            column.addVerticalSpacer().insets.bottom = DpiScale.scaleToCellWidth(1.5);
            panel.add(column.createPanel(),
                      new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
            return panel;
        }
    }
}
