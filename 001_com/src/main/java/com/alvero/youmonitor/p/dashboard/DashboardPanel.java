/*
 * Lays out the dashboard in three columns. On the left are repository details and the timeline, in
 * the middle is a hidden separator, and on the right is the detail panel for the selected build.
 * The builds come from the repository, sorted by number, into one BuildList that the timeline and
 * the detail panel share. setBuild is the single point where the selection changes, and it passes
 * the build to both of them. Synchronizing runs the repository's monitor in a background task and
 * then reloads the builds on the UI thread. After the panel leaves the hierarchy it stops
 * reloading. A custom layout manager widens the side margins when both columns fit in the window.
 */
package com.alvero.youmonitor.p.dashboard;

import com.alvero.theme.Theme;
import com.alvero.concurrent.UiThread;
import com.alvero.ak.action.ToolbarButton;
import com.alvero.ui.menu.AbstractMenuItem;
import com.alvero.ui.actions.MenuBuilder;
import com.alvero.ui.style.colors.Palette;
import com.alvero.ui.charts.Formats;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.events.Bindings;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.tooltips.Tips;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.Scale;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.MenuEntry;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.Tooltip;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Spacer;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.youmonitor.core.ProfilerContext;
import com.alvero.youmonitor.model.Build;
import com.alvero.youmonitor.model.Collector;
import com.alvero.youmonitor.model.Monitor;
import com.alvero.youmonitor.model.Repository;
import com.alvero.youmonitor.model.LocalRepository;
import com.alvero.youmonitor.ui.BuildList;
import com.alvero.youmonitor.ui.DetailsView;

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

public final class DashboardPanel extends JPanel {
    /**
     * One scaled padding, used both as the separator's side borders and as the side gap when the
     * window is too narrow for wide margins.
     */
    private final int padding = Scale.scaled(3);
    /**
     * Space above the header, timeline and detail column: one scaled unit in compact mode, three
     * otherwise, and also added to the preferred height.
     */
    private final int topGap;
    private final @NotNull JPanel leftPanel;
    private final @NotNull JPanel rightPanel;
    private final @NotNull JComponent centerPanel;
    private final @NotNull ProfilerContext settings;
    private final @NotNull Repository repository;
    /**
     * Shared with the timeline and detail panel; reloadBuilds refills it in place, so both see the
     * new list without being rebuilt.
     */
    private final @NotNull BuildList builds = new BuildList();
    private @Nullable Build selectedBuild;

    /**
     * Cleared by removeNotify; after that, reloadBuilds returns at once, so a sync that finishes
     * late does not update this panel.
     */
    private boolean active = true;

    private final @NotNull JPanel headerPanel;
    private final @NotNull Timeline timeline;
    private final @NotNull BuildDetailPanel detailsPanel;

    public DashboardPanel(
            final @NotNull ProfilerContext settings,
            final @NotNull Repository repo,
            final @NotNull Function<Build, DetailsView> viewFactory
    ) {
        // Built with no layout, then given DashboardLayout once the fields that layout reads are
        // set.
        super(null);
        this.settings = settings;
        this.repository = repo;
        this.topGap = settings.getOptions().isCompact() ? Scale.scaled(1) : Scale.scaled(3);
        this.setLayout(new DashboardLayout());
        Theme.install(this);
        final @NotNull GridBuilder first = new GridBuilder(1);
        final @NotNull GridBuilder third = new GridBuilder(1);
        this.headerPanel = new JPanel(new BorderLayout());
        // A first header; reloadBuilds at the end of the constructor replaces it with one built
        // from the loaded builds.
        this.headerPanel.add(new RepositoryInfoPanel().createInfoPanel());
        first.addRow(this.headerPanel).insets.top = this.topGap;
        this.timeline = new Timeline(
                this, repo, this.builds, viewFactory, settings.getResources()
        );
        // The timeline gets all the spare weight of the left column and fills its width, anchored
        // to the top.
        first.add(this.timeline).rightInset(Scale.scaled(1)).weightX(1).weightY(1).withFill(Fill.HORIZONTAL).withAnchor(Anchor.NORTH).insets.top = this.topGap;
        final @NotNull GridBuilder second = new GridBuilder();
        this.detailsPanel = new BuildDetailPanel(
                this, this.builds, viewFactory
        );
        second.addWide(this.detailsPanel);
        third.addRow(second.build()).insets.top = this.topGap;
        third.addVerticalFiller().insets.bottom = Scale.scaled(1);
        this.leftPanel = first.buildPanel();
        this.rightPanel = third.buildPanel();
        this.add(this.leftPanel);

        this.centerPanel = Spacer.create().withColor(Palette.SEPARATOR);
        this.centerPanel.setBorder(BorderFactory.createEmptyBorder(0, this.padding, 0, this.padding));
        this.add(this.centerPanel);
        // The separator stays hidden, but the layout still gives it bounds and counts its
        // preferred width.
        this.centerPanel.setVisible(false);
        this.add(this.rightPanel);

        // Must come after timeline and detailsPanel exist, because it ends in setBuild, which
        // calls both.
        this.reloadBuilds();

        Bindings.bind(this, List.of(
                new MenuEntry(MenuIcons.Views.DASHBOARD, "Dashboard"),
                new MenuEntry(MenuIcons.Views.TELEMETRY, "CPU and memory telemetry"),
                new MenuEntry(MenuIcons.Views.TRENDS, "Trends")
        ));
    }

    /**
     * Every selection change comes through here, including navigation from the detail panel, so
     * the timeline and the details always show the same build.
     */
    public void setBuild(final @Nullable Build build) {
        this.selectedBuild = build;
        this.timeline.setBuild(build);
        this.detailsPanel.setBuild(build);
    }

    /**
     * Refills the shared list from the repository and rebuilds the header so its coverage text
     * matches. It then keeps the previous selection if that build is still present; otherwise it
     * selects the list's last build.
     */
    private void reloadBuilds() {
        if (!this.active) return;
        final @NotNull List<@NotNull Build> builds = new ArrayList<>(this.repository.getBuilds());
        // Sorted by build number, so "last" below means the highest-numbered build.
        builds.sort(Comparator.comparingInt(Build::getNumber));
        this.builds.setBuilds(builds);
        this.headerPanel.removeAll();
        final @NotNull JComponent panel = new RepositoryInfoPanel().createInfoPanel();
        this.headerPanel.add(panel);
        Build preferred = null;
        if (this.selectedBuild != null) {
            final @NotNull Build expected = this.selectedBuild;
            for (final @NotNull Build build : builds) {
                // Matched by id, not identity, because the repository may return different objects
                // for the same build.
                if (expected.getId().equals(build.getId())) {
                    preferred = build;
                    break;
                }
            }
        }
        if (preferred == null) {
            preferred = this.builds.last();
        }
        this.setBuild(preferred);
    }

    /**
     * Builds the repository header: a heading, a sync button for monitors that are not
     * LocalRepository, the repository name and a line on coverage.
     */
    private final class RepositoryInfoPanel {
        private void addLabelCell(
                final @NotNull Tooltip builder,
                final @NotNull String label
        ) {
            builder.add(ComponentUtils.createFieldLabel(label)).alignStart();
        }

        public final @NotNull JComponent createInfoPanel() {
            final @NotNull GridBuilder main = new GridBuilder(1);
            final @NotNull GridBuilder sb = new GridBuilder(3);
            sb.add(ComponentUtils.createHeading("Repository")).withAnchor(Anchor.BASELINE);
            if (!(DashboardPanel.this.repository.getMonitor() instanceof LocalRepository)) {
                sb.add(this.createSyncButton()).leftInset(Scale.scaled(0.5)).rightInset(Scale.scaled(0.5)).withAnchor(Anchor.BASELINE);
            }
            sb.addHorizontalFiller();
            main.add(sb.build()).bottomInset(Scale.scaled(1));
            final @NotNull Tooltip builder = new Tooltip();
            this.addLabelCell(builder, "Name");
            final @NotNull JLabel nameValue = SwingUtils.createLabel("");
            builder.addValue(nameValue);
            builder.addGap(0.75);
            final @NotNull String fullName = DashboardPanel.this.repository.getName();
            // The name is shortened against a limit of scaled(40) using the label's font metrics.
            // When shortening changed it, the full name is shown as a tooltip.
            final @NotNull String actualName = ComponentUtils.shorten(
                    fullName, Scale.scaled(40), nameValue.getFontMetrics(nameValue.getFont())
            );
            nameValue.setText(actualName);
            if (!fullName.equals(actualName)) Tips.getInstance().setTooltip(nameValue, fullName);
            this.addLabelCell(builder, "Monitoring coverage");
            final @NotNull List<@NotNull Build> list = new ArrayList<>(DashboardPanel.this.repository.getBuilds());
            // Sorted by number, so first and last give the earliest start and the latest end in
            // the text below.
            list.sort(Comparator.comparingInt(Build::getNumber));
            final int size = list.size();
            final @NotNull String description;
            // Three wordings: none, one build (its start time), or a range from the first build's
            // start to the last build's end, e.g. 5 builds from build 1's start to build 5's end.
            if (size == 0) {
                description = "There are no monitored builds.";
            } else if (size == 1) {
                final @NotNull Build b = list.getFirst();
                final long timestamp = b.getStartTime();
                description = "There is 1 monitored build at " + Formats.formatDateTime(timestamp) + ".";
            } else {
                final long since = list.getFirst().getStartTime();
                final long upto = list.getLast().getEndTime();
                description = "There are " + size + " monitored builds from " + Formats.formatDateTime(since) + "\nto " + Formats.formatDateTime(upto) + ".";
            }
            builder.addValue(SwingUtils.createLabel(description));
            main.add(builder);
            final @NotNull GridBuilder bt = new GridBuilder(2);
            bt.add(main.build());
            bt.addHorizontalFiller();
            return bt.build();
        }

        private @NotNull JComponent createSyncButton() {
            final @NotNull AbstractMenuItem item = new AbstractMenuItem() {
                {
                    setIcon(DashboardPanel.this.settings.getResources().getIcons().sync);
                    setText("Synchronize repository");
                    // F5 is set as the accelerator and also bound for the focused window below, so
                    // it works without opening any menu.
                    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
                }

                @Override
                public void execute(final @NotNull ActionContext ctx) {
                    // Runs with throwError true, so a failed sync fails the background task
                    // instead of being ignored.
                    new BackgroundTask("Synchronizing...", 2, (v) -> {
                        DashboardPanel.this.synchronize(true);
                    });
                }
            };
            final @NotNull ToolbarButton button = new ToolbarButton(new MenuBuilder(item), 0);
            button.registerKeyboardAction(item, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
            return button;
        }
    }

    /**
     * A Collector monitor collects; any other monitor refreshes. On failure it either rethrows or
     * returns quietly, and the builds are reloaded only after a success.
     */
    private void synchronize(final boolean throwError) {
        try {
            final @NotNull Monitor monitor = this.repository.getMonitor();
            if (monitor instanceof Collector t) {
                t.collect();
            } else {
                monitor.refresh();
            }
        } catch (final Throwable e) {
            if (throwError) {
                throw e;
            }
            return;
        }
        // The reload is posted to the UI thread because this method runs inside a background task.
        UiThread.runLater(this::reloadBuilds);
    }

    /**
     * Stops later reloads, including ones already queued by a sync, once the panel leaves the
     * hierarchy.
     */
    @Override
    public void removeNotify() {
        this.active = false;
        super.removeNotify();
    }

    private final class DashboardLayout implements LayoutManager {
        @Override
        public void addLayoutComponent(final String name, final Component comp) {
        }

        @Override
        public @NotNull Dimension minimumLayoutSize(final @NotNull Container parent) {
            // Minimum equals preferred, so a parent asking for the minimum gets the full width
            // with the margins.
            return DashboardPanel.this.getPreferredSize();
        }

        @Override
        public void removeLayoutComponent(final @NotNull Component comp) {
        }

        /**
         * The wider of the two columns' preferred widths; both columns are sized from it when
         * there is room.
         */
        private int maxPanelWidth() {
            final @NotNull Dimension left = DashboardPanel.this.leftPanel.getPreferredSize();
            final @NotNull Dimension right = DashboardPanel.this.rightPanel.getPreferredSize();
            return Math.max(left.width, right.width);
        }

        // Wide margins of a sixth of the window when both columns still fit, otherwise the normal padding.
        private int sideGap() {
            // With no window ancestor the gap is zero, as happens before the panel is shown.
            final @Nullable Container parent = SwingUtils.getAncestor(Window.class, DashboardPanel.this);
            if (parent == null) return 0;
            final int width = parent.getWidth();
            final int maximumSideWidth = this.maxPanelWidth() * 2;
            final int centerWidth = DashboardPanel.this.centerPanel.getPreferredSize().width;
            final int sideGapSpace = width * 2 / 12;
            // Example: a 1200 px window gives 200 px of margin space and a limit of 1000. Columns
            // of 350 px and a 10 px separator give 700 + 10 + 200 = 910, so the gap is 200.
            // Columns of 400 px give 1010, so the gap falls back to padding.
            final boolean shouldBalance = maximumSideWidth + centerWidth + sideGapSpace <= width * 10 / 12;
            return shouldBalance ? width / 6 : DashboardPanel.this.padding;
        }

        @Override
        public @NotNull Dimension preferredLayoutSize(final @NotNull Container parent) {
            final @NotNull Dimension left = DashboardPanel.this.leftPanel.getPreferredSize();
            final @NotNull Dimension right = DashboardPanel.this.rightPanel.getPreferredSize();
            return new Dimension(
                    left.width + DashboardPanel.this.centerPanel.getPreferredSize().width + right.width + 2 * this.sideGap(),
                    DashboardPanel.this.topGap + Math.max(left.height, right.height)
            );
        }

        @Override
        public void layoutContainer(final @NotNull Container parent) {
            final int width = parent.getWidth();
            final int height = parent.getHeight();
            final int sideGap = this.sideGap();
            final int sideSpace = width - sideSpace(sideGap);
            final int sidePanelWidth = this.maxPanelWidth();
            final int centerWidth = DashboardPanel.this.centerPanel.getPreferredSize().width;
            final int leftWidth;
            final int rightWidth;
            if (sidePanelWidth * 2 + centerWidth <= sideSpace) {
                leftWidth = (sideSpace - centerWidth) / 2;
                rightWidth = leftWidth;
            } else {
                leftWidth = sidePanelWidth;
                // When both columns do not fit, the left keeps the widest preferred width. The
                // right takes whatever is left, but never less than its own preferred width, so it
                // may run past the edge.
                rightWidth = Math.max(DashboardPanel.this.rightPanel.getPreferredSize().width, sideSpace - leftWidth - centerWidth);
            }
            final int x1 = sideGap;
            final int x2 = x1 + leftWidth;
            final int x3 = x2 + centerWidth;
            DashboardPanel.this.leftPanel.setBounds(x1, 0, leftWidth, height);
            DashboardPanel.this.centerPanel.setBounds(x2, 0, centerWidth, height);
            DashboardPanel.this.rightPanel.setBounds(x3, 0, rightWidth, height);
        }

        /**
         * Total width taken by the two equal side gaps.
         */
        private static int sideSpace(final int gap) {
            return 2 * gap;
        }
    }
}
