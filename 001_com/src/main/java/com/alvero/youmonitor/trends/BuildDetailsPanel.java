/*
 * Shows a summary for one selected build: a "Build summary" caption above a content area that is
 * rebuilt on every setBuild call. With no build, the content is a centered empty-state message.
 * Otherwise a BuildDetailsSection collects stacked sections: a name, status and properties report
 * with Open, Previous and Next buttons, then CPU and memory timeline graphs when the build has
 * them. Previous and Next find the current build's position in the BuildList and ask the
 * DashboardPanel to select the neighbour instead of changing the selection here. The linkFactory
 * turns a build into a BuildDetails, which the graph handlers use to show events or the timeline.
 */
package com.alvero.youmonitor.trends;

import com.alvero.laf.metal.Theme;
import com.alvero.ak.al.timeline.TimeScalePreset;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.chart.Series;
import com.alvero.ak.chart.TimelineView;
import com.alvero.ui.ActionButton;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.Style;
import com.alvero.ui.StateLabel;
import com.alvero.ui.SwingUtils;
import com.alvero.youmonitor.build.BuildDetails;
import com.alvero.youmonitor.build.BuildList;
import com.alvero.youmonitor.build.EventGraphBuilder;
import com.alvero.youmonitor.build.EventLabels;
import com.alvero.youmonitor.index.Build;
import com.alvero.youmonitor.index.BuildStatus;
import com.alvero.youmonitor.index.LogStats;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildDetailsPanel extends JPanel {

    /**
     * Receives the neighbouring build when the user navigates with Previous or Next.
     */
    @NotNull
    private final DashboardPanel dashboard;

    @NotNull
    private final JComponent contentPanel;

    /**
     * Applied once per click or graph event, so each handler works on a BuildDetails produced for
     * that call.
     */
    @NotNull
    private final Function<Build, BuildDetails> linkFactory;

    @NotNull
    private final BuildList buildList;

    /**
     * Null selects the empty-state view instead of the details view.
     */
    @Nullable
    private Build selectedBuild;

    /**
     * Kept so the old view can be removed before a new one is added; adding to CENTER alone would
     * leave the old component as a child of contentPanel.
     */
    @Nullable
    private JComponent currentContent;

    public BuildDetailsPanel(@NotNull DashboardPanel dashboard,
                             @NotNull BuildList buildList,
                             @NotNull Function<Build, BuildDetails> linkFactory) {
        super(new GridBagLayout());
        this.dashboard = dashboard;
        this.buildList = buildList;
        this.linkFactory = linkFactory;

        GridBuilder builder = new GridBuilder();
        GridBuilder r1 = new GridBuilder(Integer.MAX_VALUE);
        r1.add(SwingUtils.createSubLabel("Build summary"));
        builder.add(r1.build());

        contentPanel = new JPanel(new BorderLayout());
        // The content row fills in both directions, with a small scaled gap below the caption.
        builder.addNarrowRow(contentPanel).setFill(Fill.BOTH).insets.top = Dimens.scaled(1);

        builder.layoutInto(this);
    }

    /**
     * Always rebuilds the whole view, even when the same build is passed again; null is allowed.
     */
    public void setBuild(@Nullable Build build) {
        selectedBuild = build;
        refreshContent();
    }

    private void refreshContent() {
        if (currentContent != null) {
            contentPanel.remove(currentContent);
        }

        if (selectedBuild == null) {
            currentContent = new EmptyBuildsView().buildView();
            contentPanel.add(currentContent, BorderLayout.CENTER);
        } else {
            currentContent = new BuildDetailsSection(selectedBuild).buildView();
            contentPanel.add(currentContent, BorderLayout.CENTER);
        }

        // The children changed while the panel may already be visible, so layout and painting must
        // be requested explicitly.
        contentPanel.revalidate();
        contentPanel.repaint();
    }

    /**
     * The offset is -1 for Previous and +1 for Next; for example, a build at index 3 with offset
     * -1 gives index 2. The dashboard is called only when the shifted index passes the range
     * check.
     */
    private void navigate(int offset) {
        if (selectedBuild == null) {
            return;
        }

        int index = buildList.indexOfName(selectedBuild.getName()) + offset;
        if (index >= 0 && index <= buildList.getSize()) {
            dashboard.setBuild(buildList.getPoint(index));
        }
    }

    private static final class EmptyBuildsView {

        @NotNull
        JComponent buildView() {
            JPanel outer = new JPanel(new GridBagLayout());
            GridBuilder b = new GridBuilder();
            b.addRow(SwingUtils.createCaptionLabel("No builds so far")).setAnchor(Position.CENTER);
            b.addRow(new JLabel("Follow the instructions to start build and inspect results."))
                    .setAnchor(Position.CENTER).insets.top = Dimens.scaled(1);
            b.addVerticalSpacer().insets.bottom = Dimens.scaled(1.5);
            outer.add(b.build(), new GridConstraints(0, 0, 1, 1, 1, 1, Position.CENTER, Fill.BOTH));
            return outer;
        }
    }

    /**
     * This is an inner class rather than a static one because it reads linkFactory, selectedBuild
     * and buildList and calls navigate. The constructor adds sections in order, and buildView
     * stacks them.
     */
    private final class BuildDetailsSection {

        @NotNull
        private final ArrayList<JComponent> sections = new ArrayList<>();

        public BuildDetailsSection(@NotNull Build build) {
            // The tree root supplies the failed-test line; for example, a marked count of 2 and 10
            // counted samples gives "2 out of 10".
            LogStats root = build.getTree();
            // After the name and status, the properties are passed as alternating label and value
            // strings.
            addRow(build.getRootName(),
                    build.getResult(),
                    "Start time", ValueFormatter2.formatDateTime(build.getStartTime()),
                    "End time", ValueFormatter2.formatDateTime(build.getEndTime()),
                    "Duration", ValueFormatter2.formatLongDuration(build.getDuration()),
                    "Failed tests", ValueFormatter2.formatCount(root.getMarkedCount()) + " out of " + ValueFormatter2
                            .formatCount(root.getCountedSamples())
            );

            EventGraphBuilder builder = new EventGraphBuilder(build, null);
            builder.setMenuEnabled(false);
            builder.setScale(TimeScalePreset.FIT_TO_WIDTH);
            // Clicking a build opens its events and selecting opens its timeline; both use the
            // build captured here.
            builder.setBuildHandler(event -> linkFactory.apply(build).showBuildEvents(event));
            builder.setSelectHandler(event -> linkFactory.apply(build).showBuildTimeline(event));
            builder.setBuildColor(Theme.tealPair);

            // A null graph means the build has no data for that key, so the section is left out
            // and the view can have one, two or three sections.
            TimelineView<?> view = builder.createThreadGraph("com.alvero.cpu");
            if (view != null) {
                thickenLines(view);
                addSection("CPU Load", view);
            }

            view = builder.createThreadGraph("com.alvero.memory");
            if (view != null) {
                thickenLines(view);
                addSection("Memory", view);
            }
        }

        private void thickenLines(@NotNull TimelineView<?> view) {
            for (Series series : view.getCurves()) {
                series.setLineWidth(3f);
            }
        }

        private void addLabel(@NotNull ReportBuilder report, @NotNull String name) {
            StateLabel label = new StateLabel();
            label.setFont(FontDerivation.getDefaultFont());
            label.setTextWithStyle(name, Style.MUTED_TEXT);
            report.addComponent(label).newRow();
        }

        /**
         * The properties array must hold label and value pairs: an odd length makes properties[i +
         * 1] throw ArrayIndexOutOfBoundsException on the last label.
         */
        public void addRow(@NotNull String name, @NotNull BuildStatus status, @NotNull String... properties) {
            ReportBuilder report1 = new ReportBuilder();
            addLabel(report1, "Name");
            report1.addLines(name).newRow();
            report1.addVerticalSpace(0.75);
            addLabel(report1, "Status");
            report1.addComponent(EventLabels.createLabel(status)).newRow();
            report1.addVerticalSpace(0.75);
            for (int i = 0; i < properties.length; i += 2) {
                addLabel(report1, properties[i]);
                report1.addComponent(ComponentUtils.createLabel(properties[i + 1])).newRow();
                // Adds a gap only between pairs. With 8 entries, i takes 0, 2, 4 and 6, and no gap
                // follows i = 6.
                if (i != properties.length - 2) {
                    report1.addVerticalSpace(0.75);
                }
            }

            GridBuilder r2 = new GridBuilder(Integer.MAX_VALUE);
            JButton b1 = new JButton("Open");
            r2.add(b1);
            // Reads selectedBuild when clicked, not when the button is built.
            b1.addActionListener(event -> linkFactory.apply(selectedBuild));
            // The same listener serves the button and the left-arrow key. WHEN_IN_FOCUSED_WINDOW
            // lets the key work anywhere in the window. These buttons are recreated on each
            // refresh and removed with the old content.
            ActionListener action = event -> navigate(-1);
            ActionButton b2 = new ActionButton("\u2190 Previous", action);
            r2.add(b2).setTopInset(Dimens.scaled(2));
            b2.registerKeyboardAction(action, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), WHEN_IN_FOCUSED_WINDOW);
            // Compares by identity, so Previous is disabled only when the selected object is the
            // list's first point itself.
            b2.setEnabled(selectedBuild != buildList.getFirstPoint());

            // Reuses the variables for the Next button, bound to the right-arrow key.
            action = event -> navigate(+1);
            b2 = new ActionButton("Next \u2192", action);
            r2.add(b2).setTopInset(Dimens.scaled(1));
            b2.registerKeyboardAction(action, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), WHEN_IN_FOCUSED_WINDOW);
            b2.setEnabled(selectedBuild != buildList.getLastPoint());

            report1.addVerticalSpace(1.5);
            report1.addComponent(r2.build());

            addSection(null, report1);
        }

        public void addSection(@Nullable String caption, @NotNull JComponent component) {
            GridBuilder builder = new GridBuilder();
            if (caption != null) {
                // The caption spans both columns from column 0, while the component sits in column
                // 1, horizontally filled and centered.
                builder.addRow(SwingUtils.createCaptionLabel(caption)).setColumnSpan(2)
                        .setColumn(0).setBottomInset(Dimens.scaled(0.75));
            }
            builder.add(component).setColumn(1).setFill(Fill.HORIZONTAL).setAnchor(Position.CENTER);
            sections.add(builder.build());
        }

        @NotNull
        JComponent buildView() {
            JPanel outer = new JPanel(new GridBagLayout());
            GridBuilder builder = new GridBuilder();
            // Each section gets its own full-width row with a scaled bottom gap, and a vertical
            // spacer follows the last section.
            for (JComponent section : sections) {
                builder.addWideRow(section).setFill(Fill.HORIZONTAL).insets.bottom = Dimens.scaled(3);
            }
            builder.addVerticalSpacer();
            outer.add(builder.build(), new GridConstraints(0, 0, 1, 1, 1, 1, Position.CENTER, Fill.BOTH));
            return outer;
        }
    }
}
