/*
 * Builds the report page for a single build: a status table, a bar list of durations, and memory
 * and CPU graphs when they exist. The constructor adds sections in that order through the
 * ReportSection helpers. The inherited parentView supplies both the graph click targets and the
 * tool tabs reached from the durations list. Durations come from the build itself and from each
 * build or test tool whose metric reports itself available.
 */
package com.alvero.youmonitor.panels;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.aq.chart.TimelinePanel;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Utils;
import com.alvero.ui.ActionButton;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventdata.BuildStatus;
import com.alvero.youmonitor.eventdata.TestRunInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class BuildSummaryPanel extends ReportSection {
    public BuildSummaryPanel(@NotNull ReportContext context) {
        super(context);
        BuildInfo build = context.buildData;
        TestRunInfo testRun = build.getEventTree();
        // The variadic values alternate label and text; the last entry reads recorded count out of
        // matched count from the event tree, for example 3 out of 120.
        addStatusSection("Build Summary", build.getResult(),
                "Start time", TimeLabels.formatLongDateTime(build.getStartTime()),
                "End time", TimeLabels.formatLongDateTime(build.getEndTime()),
                "Duration", TimeLabels.formatDurationPrecise(build.getDuration()),
                "Failed tests", TimeLabels.formatCount(testRun.getRecordedCount()) + " out of " + TimeLabels.formatCount(testRun.getMatchedCount()));
        addComponentSection("Durations", createDurationsPanel(build), "There are no build tools");
        GraphBuilder graphs = new GraphBuilder(build, null);
        // Clicks on the graphs go to the parent view's events list or timeline.
        graphs.setEventListener(parentView::showBuildEvents);
        graphs.setTimelineListener(parentView::showBuildTimeline);
        graphs.setBuildStyle(ThemeColors.defaultColor);
        {
            // Each graph section appears only when createGraph returns a panel for that id.
            TimelinePanel memoryPanel = graphs.createGraph("com.alvero.memory");
            if (memoryPanel != null) {
                addSection("Memory", memoryPanel);
            }
        }
        {
            TimelinePanel cpuPanel = graphs.createGraph("com.alvero.cpu");
            if (cpuPanel != null) {
                addSection("CPU", cpuPanel);
            }
        }
    }
    
    protected void addStatusSection(@NotNull String title, @NotNull BuildStatus status, @NotNull String... values) {
        ComponentPairPanel pairs = new ComponentPairPanel();
        pairs.addPair(new JLabel("Status:"), StatusLabels.createEventLabel(status));
        // Steps by two over label and value pairs, so values must have an even length; an odd
        // count would read past the end of the array.
        for (int i = 0; i < values.length; i += 2) {
            pairs.addPair(new JLabel(values[i] + ":"), new JLabel(values[i + 1]));
        }
        addSection(title, pairs);
    }
    
    @NotNull
    private BarListPanel createDurationsPanel(@NotNull BuildInfo build) {
        long duration = build.getDuration();
        TestRunInfo testRun = build.getEventTree();
        ArrayList<DurationRow> sources = new ArrayList<>();
        // The Build row shows a plain label made from its name, with the fixed total duration.
        sources.add(new DurationRow("Build", JLabel::new, () -> duration));
        addToolRow(sources, "Ant", testRun.getAntMetric(), parentView::getAntPanel);
        addToolRow(sources, "Gradle", testRun.getGradleMetric(), parentView::getGradlePanel);
        addToolRow(sources, "Maven", testRun.getMavenMetric(), parentView::getMavenPanel);
        addToolRow(sources, "JUnit", testRun.getJUnitMetric(), parentView::getJUnitPanel);
        addToolRow(sources, "TestNG", testRun.getTestNgMetric(), parentView::getTestNGPanel);
        // Sorts longest first by negating the comparison; suppliers are read again on every
        // comparison. For example, Build 120 s, Gradle 90 s and JUnit 30 s give the order Build,
        // Gradle, JUnit.
        sources.sort((o1, o2) -> -Utils.compareLong(o1.valueSupplier.get(), o2.valueSupplier.get()));
        BarListPanel panel = buildTable(
                sources,
                x -> x.labelFactory.create(x.name),
                x -> x.valueSupplier.get()
        );
        return panel;
    }
    
    private void addToolRow(List<DurationRow> rows, @NotNull String tool, @NotNull TestRunInfo.Metric metric, @NotNull Supplier<JComponent> containerSupplier) {
        // Tools whose metric is unavailable get no row, so the list holds Build plus only the
        // available tools.
        if (!metric.isAvailable()) {
            return;
        }
        ActionButton button = new ActionButton(tool);
        button.addActionListener(e -> {
            // The tool's panel is fetched only on click and must be non-null; that panel is then
            // selected in the parent view's tabbed pane.
            JComponent component = Preconditions2.requireNonNull(containerSupplier.get());
            parentView.getTabbedPane().setSelectedComponent(component);
        });
        // The label factory ignores the name and returns the same button, and the duration is read
        // lazily from the metric.
        rows.add(new DurationRow(tool, x -> button, metric::getDuration));
    }
    
    /**
     * One row of the durations list: the row name, how to turn that name into its label component,
     * and a supplier of its duration.
     */
    private static final class DurationRow {
        @NotNull
        public final String name;
        
        @NotNull
        public final ComponentFactory<String> labelFactory;
        
        @NotNull
        public final Supplier<Long> valueSupplier;
        
        public DurationRow(@NotNull String name, @NotNull ComponentFactory<String> labelFactory, @NotNull Supplier<Long> valueSupplier) {
            this.name = name;
            this.labelFactory = labelFactory;
            this.valueSupplier = valueSupplier;
        }
    }
}
