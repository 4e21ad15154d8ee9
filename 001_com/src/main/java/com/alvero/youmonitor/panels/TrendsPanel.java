/*
 * Builds a details tab with one trend chart per child of the Node2 selected in the context's
 * ActionGroup, laid out side by side. hasData accepts only a selected Node2 with at least one
 * child. buildContent then charts each trend through one shared TimelineSynchronizer, whose time
 * axis is fixed to the build's range. Each chart sits under a header whose toggle button adds the
 * trend to, or removes it from, the dashboard's TrendRegistry and shows a toast. While a header is
 * displayed it listens to that registry, so changes made elsewhere also update its icon and
 * tooltip.
 */
package com.alvero.youmonitor.panels;

import com.alvero.ui.SettingsPanel.DetailsTab;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ui.Anchor;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.DpiScale;
import com.alvero.ui.ActionButton;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.aq.chart.TimelineSynchronizer;
import com.alvero.ae.aq.chart.TimelinePanel;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipManager;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.channels.ActionIds;
import com.alvero.youmonitor.trends2.ReportItem;
import com.alvero.youmonitor.trends2.TrendEditor;
import com.alvero.youmonitor.trends2.TrendRegistry;

import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import static com.alvero.annotations.Assertions.requireNonNull;
import static com.alvero.annotations.Assertions.requirePositive;
import static java.util.Objects.nonNull;

final class TrendsPanel extends DetailsTab {
    @NotNull
    private final com.alvero.youmonitor.injection.AppComponent session;
    @NotNull
    private final com.alvero.youmonitor.eventdata.ProfilingSession dashboard;
    @NotNull
    private final TrendDataSource trendModel;

    public TrendsPanel(@NotNull final com.alvero.youmonitor.injection.AppComponent session,
                       @NotNull final com.alvero.youmonitor.eventdata.ProfilingSession dashboard,
                       @NotNull final TrendDataSource trendModel)
    {
        super("Trends");
        setDescription("Trends for event selected in the upper table");

        this.session = session;
        this.dashboard = dashboard;
        this.trendModel = trendModel;
    }

    @Override
    @NotNull
    public final String getEmptyMessage() {
        return "There are no trends for selected event";
    }

    @Override
    @NotNull
    public final Icon getEmptyIcon() {
        return session.getProcessMonitor().getIconSet().trendsIcon;
    }

    @Override
    @Guarded
    public final boolean hasData(@NotNull final com.alvero.ui.context.ActionContext context) {
        final Node2 node = selectedEventOf(context);
        // Returning true only for a non-empty child list keeps the requirePositive check in
        // buildContent from failing.
        return nonNull(node) && !node.getChildren().isEmpty();
    }

    @Override
    @Guarded
    @NotNull
    public final JComponent buildContent(@NotNull final com.alvero.ui.context.ActionContext context) {
        final Node2 node = requireNonNull(selectedEventOf(context));
        final BuildInfo buildInfo = context.get(ActionIds.buildChannel);
        // A single synchronizer is handed to the TrendEditor below, so every chart built in this
        // call works against it.
        final TimelineSynchronizer<BuildInfo> function = new TimelineSynchronizer<>(trendModel);
        {
            // The axis gets a fixed range taken from trendModel for this build's id.
            function.getTimeAxis().setRange(new com.alvero.ui.statistics.range.FixedRange(trendModel.getRange(buildInfo.getId())));
        }
        final List<? extends ReportItem> trends = node.getChildren();
        final int numTrends = requirePositive(trends.size());
        // One row with numTrends equal columns; for example, 3 trends give three cells, each a
        // third of the width less two scaled gaps.
        final JPanel panel = new JPanel(new GridLayout(1, numTrends, DpiScale.scale(1), 0));
        panel.setBorder(BorderFactory.createEmptyBorder(DpiScale.scale(0.5), DpiScale.scale(0.5), DpiScale.scale(0.5), DpiScale.scale(0.5)));
        // One editor is reused for all trends, so setTrend must come before each createChart for
        // that chart to show that trend.
        final TrendEditor trendEditor = new TrendEditor(trendModel, function);
        for(ReportItem trend : trends) {
            trendEditor.setTrend(trend);
            final TimelinePanel<?> trendContent = trendEditor.createChart();
            {
                final JComponent cell = buildTrendCell(trendContent, trend);
                panel.add(cell);
            }
        }
        return panel;
    }

    @NotNull
    private JComponent buildTrendCell(@NotNull final TimelinePanel<?> trendContent, @NotNull final ReportItem trend) {
        final GridBuilder builder = new GridBuilder(1);
        {
            final TrendToggle helper = new TrendToggle(trend);
            // The toggle header is centred above the chart with a scaled bottom gap of 0.5.
            builder.add(helper).anchor(Anchor.CENTER).insets.bottom = DpiScale.scale(0.5);
        }
        builder.addLast(trendContent);
        return builder.buildPanel();
    }

    @com.alvero.annotations.Nullable2
    private static Node2 selectedEventOf(@NotNull final com.alvero.ui.context.ActionContext context) {
        final JComponent component = context.getComponent();
        if(component instanceof ActionGroup<?>) {
            final ActionGroup<?> actionGroup = (ActionGroup<?>) component;
            final Object node = actionGroup.getSelectedValue();
            if (node instanceof Node2) {
                return (Node2) node;
            }
        }
        return null;
    }

    /**
     * Header for one trend cell: a toggle button that pins or unpins the trend on the dashboard,
     * followed by the trend's title.
     */
    private final class TrendToggle extends JPanel implements TrendRegistry.Listener {
        @NotNull
        private final ReportItem trend;
        @NotNull
        public final ActionButton toggleButton;

        public TrendToggle(@NotNull final ReportItem trend) {
            super(new GridBagLayout());

            this.trend = trend;
            this.toggleButton = new ActionButton();
            {
                final com.alvero.toast.ToastManager toastManager = session.getSession();
                final TooltipManager tooltipManager = TooltipManager.getInstance();
                {
                    // The tooltip shows at once and is anchored to the left of the button.
                    tooltipManager.setInitialDelay(toggleButton, 0);
                    tooltipManager.setAnchor(toggleButton, LabelPosition.LEFT);
                }
                // On click the trend is removed if the registry holds it and added as a
                // one-element list if not; a usage event is reported only when a trend is added.
                // The toast shows for 1000 ms on removal and 1500 ms on addition.
                toggleButton.onClick(event -> {
                    final TrendRegistry model = dashboard.getTrendRegistry();
                    if (model.contains(trend)) {
                        model.remove(trend);
                        final com.alvero.toast.ToastModel toast = new com.alvero.toast.ToastModel(com.alvero.toast.Severity.INFO);
                        toast.setDuration(1000);
                        toast.setHtmlMessage("Trend has been removed from dashboard.");
                        toastManager.show(toast);
                    } else {
                        model.addAll(Collections.singletonList(trend));
                        final com.alvero.toast.ToastModel toast = new com.alvero.toast.ToastModel(com.alvero.toast.Severity.INFO);
                        toast.setDuration(1500);
                        toast.setHtmlMessage("Trend has been added to dashboard.");
                        toastManager.show(toast);
                        ActionDispatcher.getInstance().report("trendAddedFrom", "slave");
                    }
                    // The icon is updated right away, without waiting for a registry notification.
                    refreshToggle();
                });
            }
            // With the column limit at Integer.MAX_VALUE the button and the title go into one row.
            final GridBuilder builder = new GridBuilder(Integer.MAX_VALUE);
            builder.add(toggleButton);
            {
                final JLabel label = SwingUtils2.createMediumLabel(trend.getTitle());
                builder.add(label);
            }
            builder.buildInto(this);
            // The initial icon and tooltip are set here, because the registry listener is only
            // attached once the header is displayed.
            refreshToggle();
        }

        @Override
        public final void addNotify() {
            super.addNotify();
            // Registration happens in addNotify and removal in removeNotify, so only headers that
            // are on screen get registry notifications.
            dashboard.getTrendRegistry().addListener(this);
        }

        @Override
        public final void removeNotify() {
            dashboard.getTrendRegistry().removeListener(this);
            super.removeNotify();
        }

        @Override
        public final void onChanged() {
            // Any change to the registry, wherever it was made, refreshes this toggle.
            refreshToggle();
        }

        private void refreshToggle() {
            final TrendRegistry model = dashboard.getTrendRegistry();
            final TooltipManager tooltipManager = TooltipManager.getInstance();
            final ColumnSpec spec = session.getProcessMonitor();
            // Icon and tooltip follow registry membership, and the tooltip names the action the
            // next click will perform.
            if (model.contains(trend)) {
                toggleButton.setIcon(spec.favoriteOnIcon);
                tooltipManager.setText(toggleButton, "Remote trend from dashboard");
            } else {
                toggleButton.setIcon(spec.favoriteOffIcon);
                tooltipManager.setText(toggleButton, "Add trend to dashboard");
            }
        }
    }
}
