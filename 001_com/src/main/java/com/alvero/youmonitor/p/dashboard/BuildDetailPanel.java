/*
 * Shows the summary of the one build the dashboard has selected, or a placeholder when there is
 * none. DashboardPanel calls setBuild, and each call throws away the current view and builds a new
 * one inside the content holder. The summary's Previous and Next buttons, and the left and right
 * arrow keys, find a neighbouring build in the shared BuildList. That choice goes back through
 * DashboardPanel.setBuild, so the timeline and this panel change together. The Open button and the
 * chart range actions pass the build to the details factory.
 */
package com.alvero.youmonitor.p.dashboard;

import com.alvero.ui.style.colors.Palette;
import com.alvero.ui.charts.style.ChartStyle;
import com.alvero.ui.charts.model.Chart;
import com.alvero.ui.charts.model.Series;
import com.alvero.ui.charts.Formats;
import com.alvero.ui.ActionButton;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.Scale;
import com.alvero.ui.Anchor;
import com.alvero.ui.Tooltip;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.ComponentUtils;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.youmonitor.model.Build;
import com.alvero.youmonitor.model.BuildStatus;
import com.alvero.youmonitor.model.TestSummary;
import com.alvero.youmonitor.ui.ChartBuilder;
import com.alvero.youmonitor.ui.BuildList;
import com.alvero.youmonitor.ui.StatusIcons;
import com.alvero.youmonitor.ui.DetailsView;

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

public class BuildDetailPanel extends JPanel {
    /**
     * Owning dashboard; navigation hands the chosen build back to it instead of calling setBuild
     * here, so the timeline and this panel stay on the same build.
     */
    private final @NotNull DashboardPanel selection;
    private final @NotNull BuildList builds;
    /**
     * Turns a build into a details view; the Open button and each chart range action call it again
     * every time they fire.
     */
    private final @NotNull Function<Build, DetailsView> detailsFactory;
    private @Nullable Build selectedBuild;
    /**
     * Holds at most one view in its BorderLayout CENTER slot; updateView swaps that child on every
     * build change.
     */
    private final @NotNull JComponent content;
    /**
     * Null until the first updateView; after that it always points at the child currently inside
     * content.
     */
    private @Nullable JComponent currentView;

    public BuildDetailPanel(
            final @NotNull DashboardPanel selection,
            final @NotNull BuildList builds,
            final @NotNull Function<Build, DetailsView> detailsFactory
    ) {
        super(new GridBagLayout());
        this.selection = selection;
        this.builds = builds;
        this.detailsFactory = detailsFactory;
        final @NotNull GridBuilder builder = new GridBuilder();
        final @NotNull GridBuilder subBuilder = new GridBuilder(Integer.MAX_VALUE);
        final @NotNull JComponent title = ComponentUtils.createTitle("Build summary");
        subBuilder.add(title);
        builder.add(subBuilder.build());
        this.content = new JPanel(new BorderLayout());
        // The content holder takes the remaining space in both directions, a scaled unit below the
        // title row.
        builder.addFilled(this.content).withFill(Fill.BOTH).insets.top = Scale.scaled(1);
        builder.installInto(this);
    }

    /**
     * A null build shows the empty-state view; the same build passed again still rebuilds the
     * whole summary, charts included.
     */
    public void setBuild(final @Nullable Build build) {
        this.selectedBuild = build;
        this.updateView();
    }

    private void updateView() {
        // Removing first matters because adding a new CENTER component does not remove the old
        // one, and both would stay children of content.
        if (this.currentView != null) {
            this.content.remove(this.currentView);
        }
        if (this.selectedBuild == null) {
            this.currentView = new EmptyPanel().createPanel();
            this.content.add(this.currentView, BorderLayout.CENTER);
        } else {
            this.currentView = new SummaryPanel(this.selectedBuild).createPanel();
            this.content.add(this.currentView, BorderLayout.CENTER);
        }
        // The swap happens after the panel is on screen, so layout must be redone and the area
        // repainted, or the old view stays visible.
        this.content.revalidate();
        this.content.repaint();
    }

    /**
     * Moves the selection by offset positions in the shared list, looked up by id. For example,
     * with the selection at index 3, offset -1 picks index 2; at index 0 the target is -1 and
     * nothing happens. If the selection is null nothing happens either.
     */
    private void navigate(final int offset) {
        if (this.selectedBuild == null) return;
        final int index = this.builds.indexOf(this.selectedBuild.getId()) + offset;
        // Targets before the first or after lastIndex are ignored, so arrow keys at either end of
        // the list do nothing.
        if (index >= 0 && index <= this.builds.lastIndex()) {
            // Goes through the dashboard so the timeline moves as well; that call then comes back
            // into setBuild here.
            this.selection.setBuild(this.builds.get(index));
        }
    }

    /**
     * Placeholder shown while no build is selected; it needs no outer state, so it is a static
     * class.
     */
    private static final class EmptyPanel {
        @NotNull
        JComponent createPanel() {
            final @NotNull JPanel panel = new JPanel(new GridBagLayout());
            final @NotNull GridBuilder builder = new GridBuilder();
            builder.addLabel(
                    ComponentUtils.createSubtitle("No builds so far")
            ).withAnchor(Anchor.CENTER);
            final @NotNull JLabel instructions = new JLabel("Follow the instructions to start build and inspect results.");
            builder.addLabel(instructions).withAnchor(Anchor.CENTER).insets.top = Scale.scaled(1);
            builder.addVerticalFiller().insets.bottom = Scale.scaled(1.5);
            panel.add(builder.build(), new GridConstraints(0, 0, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));
            return panel;
        }
    }

    /**
     * Inner class because its buttons and chart actions read the outer panel's builds, factory and
     * selection. The constructor collects every section into rows, and createPanel must be called
     * afterwards to stack them.
     */
    private final class SummaryPanel {
        private final @NotNull ArrayList<JComponent> rows = new ArrayList<>();

        public SummaryPanel(final @NotNull Build build) {
            final @NotNull TestSummary testSummary = build.getTestSummary();
            // Everything after the status goes in as label and value pairs, so the argument count
            // after status must stay even.
            this.addStatusRow(
                    build.getName(), build.getStatus(),
                    "Start time", Formats.formatDateTime(build.getStartTime()),
                    "End time", Formats.formatDateTime(build.getEndTime()),
                    "Duration", Formats.formatDuration(build.getDuration()),
                    "Failed tests", Formats.formatNumber(testSummary.getFailedCount()) + " out of " + Formats.formatNumber(testSummary.getTotalCount())
            );
            final @NotNull ChartBuilder dataProvider = new ChartBuilder(
                    build, null
            );
            // A compact, non-interactive chart; range actions open or select the interval in a new
            // details view for this build.
            dataProvider.setInteractive(false);
            dataProvider.setStyle(ChartStyle.COMPACT);
            dataProvider.setRangeOpener((interval) -> BuildDetailPanel.this.detailsFactory.apply(build).openRange(interval));
            dataProvider.setRangeSelector((interval) -> BuildDetailPanel.this.detailsFactory.apply(build).selectRange(interval));
            dataProvider.setBackground(Palette.PANEL_BACKGROUND);
            // createChart can return null; that section is then left out, so a summary may have
            // zero, one or two charts.
            final @Nullable Chart<?> cpu = dataProvider.createChart("com.alvero.cpu");
            if (cpu != null) {
                this.thickenLines(cpu);
                this.addSection("CPU Load", cpu);
            }
            final @Nullable Chart<?> mem = dataProvider.createChart("com.alvero.memory");
            if (mem != null) {
                this.thickenLines(mem);
                this.addSection("Memory", mem);
            }
        }

        private void thickenLines(final @NotNull Chart<?> chart) {
            for (final @NotNull Series series : chart.getSeries()) {
                series.setLineWidth(3);
            }
        }

        private void addLabelCell(
                final @NotNull Tooltip builder,
                final @NotNull String label
        ) {
            builder.add(ComponentUtils.createFieldLabel(label)).alignStart();
        }

        /**
         * Builds one label and value grid from Name, Status and the pairs in items, followed by
         * the button row. items[i + 1] is read for each even i, so an odd-length items array fails
         * with an index error.
         */
        public void addStatusRow(
                final @NotNull String name,
                final @NotNull BuildStatus status,
                final @NotNull String ... items
        ) {
            final @NotNull Tooltip builder = new Tooltip();
            this.addLabelCell(builder, "Name");
            builder.addText(name).alignStart();
            builder.addGap(0.75);
            this.addLabelCell(builder, "Status");
            builder.add(StatusIcons.createStatusComponent(status)).alignStart();
            builder.addGap(0.75);
            for (int i = 0; i < items.length; i += 2) {
                this.addLabelCell(builder, items[i]);
                builder.add(SwingUtils.createLabel(items[i + 1])).alignStart();
                // Example: with 8 items the pairs start at i = 0, 2, 4 and 6, and only i = 6
                // equals 8 - 2, so the last pair gets no trailing gap.
                final boolean lastPair = i == items.length - 2;
                if (!lastPair) {
                    builder.addGap(0.75);
                }
            }
            final @NotNull GridBuilder bt = new GridBuilder(Integer.MAX_VALUE);
            final @NotNull JButton button = new JButton("Open");
            bt.add(button);
            button.addActionListener((v) -> {
                // Uses the outer selectedBuild at click time, not the build this summary was built
                // from.
                BuildDetailPanel.this.detailsFactory.apply(BuildDetailPanel.this.selectedBuild);
            });
            final @NotNull ActionListener onPrevious = (e) -> {
                BuildDetailPanel.this.navigate(-1);
            };
            final @NotNull ActionButton prevButton = new ActionButton("← Previous", onPrevious);
            bt.add(prevButton).leftInset(Scale.scaled(2));
            // The arrow keys are bound for the whole focused window, so they work without focus on
            // the button.
            prevButton.registerKeyboardAction(onPrevious, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
            // Disabled when the selected build is the same object as the list's first one; Next
            // below uses the list's last one.
            prevButton.setEnabled(BuildDetailPanel.this.selectedBuild != BuildDetailPanel.this.builds.first());
            final @NotNull ActionListener onNext = (e) -> {
                BuildDetailPanel.this.navigate(+1);
            };
            final @NotNull ActionButton nextButton = new ActionButton("Next →", onNext);
            bt.add(nextButton).leftInset(Scale.scaled(1));
            nextButton.registerKeyboardAction(onNext, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
            nextButton.setEnabled(BuildDetailPanel.this.selectedBuild != BuildDetailPanel.this.builds.last());
            builder.addGap(1.5);
            builder.add(bt.build());
            this.addSection(
                    null, builder
            );
        }

        /**
         * Adds one row to the summary: an optional subtitle, then the content, which stretches
         * horizontally.
         */
        public void addSection(
                final @Nullable String label,
                final @NotNull JComponent content
        ) {
            final @NotNull GridBuilder builder = new GridBuilder();
            if (label != null) {
                // The subtitle spans two grid columns and keeps zero horizontal weight, so any
                // extra width goes to the content.
                builder.addLabel(ComponentUtils.createSubtitle(label)).gridWidth(
                        2
                ).weightX(0).bottomInset(Scale.scaled(0.75));
            }
            builder.add(content).weightX(1).withFill(Fill.HORIZONTAL).withAnchor(Anchor.CENTER);
            this.rows.add(builder.build());
        }

        /**
         * Stacks the collected rows in order, each filling the width with a bottom gap of three
         * scaled units.
         */
        @NotNull JComponent createPanel() {
            final @NotNull JPanel panel = new JPanel(new GridBagLayout());
            final @NotNull GridBuilder builder = new GridBuilder();
            for (final @NotNull JComponent row : this.rows) {
                builder.addRow(row).withFill(Fill.HORIZONTAL).insets.bottom = Scale.scaled(3);
            }
            // The vertical filler takes the spare height so the rows stay packed at the top.
            builder.addVerticalFiller();
            panel.add(builder.build(), new GridConstraints(0, 0, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));
            return panel;
        }
    }
}
