/*
 * Builds the summary tab for one build: a status section with times, duration and failed-test
 * counts, a Durations table that ranks the whole build against each tool whose metric has a value,
 * and optional Memory and CPU timeline graphs. The constructor adds sections through BuildTab's
 * helpers in display order, so they appear top to bottom in that order when buildPanel is later
 * called. Each tool row's name cell is a button that, when clicked, asks the build page for that
 * tool's view and selects it in the page's tabs.
 */
package com.alvero.youmonitor.build;

import com.alvero.ui.ActionButton;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.chart.TimelineView;
import com.alvero.laf.metal.Theme;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.youmonitor.index.Build;
import com.alvero.youmonitor.index.BuildStatus;
import com.alvero.youmonitor.index.LogStats;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

public class BuildSummaryPanel extends BuildTab {
    public BuildSummaryPanel(final @NotNull BuildDetails buildPage) {
        super(buildPage);
        final Build build = buildPage.buildData;
        final LogStats stats = build.getTree();
        // Label and value strings alternate after the status; "Failed tests" reads as marked count
        // out of counted samples, for example "3 out of 120".
        addStatusSection("Build Summary",
                build.getResult(),
                "Start time", ValueFormatter2.formatDateTime(build.getStartTime()),
                "End time", ValueFormatter2.formatDateTime(build.getEndTime()),
                "Duration", ValueFormatter2.formatLongDuration(build.getDuration()),
                "Failed tests",
                ValueFormatter2.formatCount(stats.getMarkedCount()) + " out of "
                        + ValueFormatter2.formatCount(stats.getCountedSamples()));

        addSectionOrMessage("Durations",
                createDurationsPage(build),
                "There are no build tools");

        // One graph builder serves both graphs, so both share the same click routing: a build
        // click opens the build events view and a selection opens the build timeline.
        final EventGraphBuilder options = new EventGraphBuilder(build, null);
        options.setBuildHandler(buildPage::showBuildEvents);
        options.setSelectHandler(buildPage::showBuildTimeline);
        options.setBuildColor(Theme.tealPair);
        // createThreadGraph may return null for a key, and that graph's section is then left out,
        // so the tab can end with neither, one, or both of Memory and CPU.
        final TimelineView memoryGraph = options.createThreadGraph("com.alvero.memory");
        if (memoryGraph != null) {
            addSection("Memory", memoryGraph);
        }
        final TimelineView cpuGraph = options.createThreadGraph("com.alvero.cpu");
        if (cpuGraph != null) {
            addSection("CPU", cpuGraph);
        }
    }

    /**
     * Same layout as addKeyValueSection but with a leading Status row rendered by EventLabels;
     * pairs must have even length, since pairs[i + 1] is read for every even i.
     */
    protected void addStatusSection(
            final @NotNull String title,
            final @NotNull BuildStatus status,
            final @NotNull String... pairs) {
        final PairedComponentPanel pairsPanel = new PairedComponentPanel();
        pairsPanel.addPair(new JLabel("Status:"), EventLabels.createLabel(status));
        for (int i = 0; i < pairs.length; i += 2) {
            pairsPanel.addPair(new JLabel(pairs[i] + ":"), new JLabel(pairs[i + 1]));
        }
        addSection(title, pairsPanel);
    }

    /**
     * One line of the Durations table: the name, a factory that turns the name into the left-hand
     * component, and a supplier that yields the duration each time it is asked, during sorting and
     * again while the table is filled.
     */
    private static final class SummaryRow {
        public final @NotNull String name;
        public final @NotNull ComponentFactory<String> factory;
        public final @NotNull Supplier<Long> durationSupplier;

        public SummaryRow(
                final @NotNull String name,
                final @NotNull ComponentFactory<String> factory,
                final @NotNull Supplier<Long> durationSupplier) {
            this.name = name;
            this.factory = factory;
            this.durationSupplier = durationSupplier;
        }
    }

    /**
     * Collects the Build row plus one row per tool with a value, orders them longest first and
     * hands them to buildTable, which formats each duration and draws its bar.
     */
    private @NotNull BarLegend createDurationsPage(final @NotNull Build build) {
        final long duration = build.getDuration();
        final LogStats stats = build.getTree();
        final ArrayList<SummaryRow> rows = new ArrayList<>();
        // The Build row shows its name as a plain label and always reports the total build
        // duration captured above.
        rows.add(new SummaryRow("Build", JLabel::new, () -> duration));
        // Tool views are looked up only when a row's button is clicked
        addToolRow(rows, "Ant", stats.getThreadStats(), buildPage::getAntPanel);
        addToolRow(rows, "Gradle", stats.getMethodStats(), buildPage::getGradlePanel);
        addToolRow(rows, "Maven", stats.getClassStats(), buildPage::getMavenPanel);
        addToolRow(rows, "JUnit", stats.getMemoryStats(), buildPage::getJUnitPanel);
        addToolRow(rows, "TestNG", stats.getGcStats(), buildPage::getTestNGPanel);
        // Negating the comparison sorts in descending order, e.g. durations 500, 1200, 300 become
        // 1200, 500, 300, so if buildTable stops accepting rows the ones left out are the
        // shortest.
        rows.sort((left, right) -> -MathUtils.compare(
                left.durationSupplier.get().longValue(),
                right.durationSupplier.get().longValue()));
        final BarLegend result = buildTable(
                rows,
                row -> row.factory.create(row.name),
                row -> row.durationSupplier.get().longValue());
        return result;
    }

    /**
     * Adds nothing when the metric has no value, so the table lists only tools that have one.
     */
    private void addToolRow(
            final List<SummaryRow> rows,
            final @NotNull String toolName,
            final @NotNull LogStats.Metric metric,
            final @NotNull Supplier<JComponent> viewSupplier) {
        if (!metric.hasValue()) {
            return;
        }
        final ActionButton showDetailsButton = new ActionButton(toolName);
        // The view is fetched on each click rather than stored with the row; it must be one of the
        // page's tabs for setSelectedComponent to show it.
        showDetailsButton.addActionListener(event -> {
            final JComponent tab = viewSupplier.get();
            if (tab == null) {
                Checks.fail();
            }
            buildPage.getTabs().setSelectedComponent(tab);
        });
        // The factory ignores its argument and returns this same button, so the name cell carries
        // the listener above; the duration is re-read from the metric each time the supplier runs.
        rows.add(new SummaryRow(toolName, item -> showDetailsButton, metric::getValue));
    }
}
