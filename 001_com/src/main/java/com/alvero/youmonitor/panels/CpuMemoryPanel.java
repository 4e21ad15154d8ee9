/*
 * Builds a details tab that shows CPU and memory timeline charts side by side for the event
 * selected in the action context. hasData checks for a build in the build channel and a selected
 * event, and buildContent relies on both: it hands them to a GraphBuilder whose data and range
 * come from the ReportContext, asks it for one chart per metric id, and wraps each chart it gets
 * under a title label.
 */
package com.alvero.youmonitor.panels;

import com.alvero.ui.SettingsPanel.DetailsTab;
import com.alvero.ui.Anchor;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.DpiScale;
import com.alvero.ui.IconSet;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.aq.chart.TimelinePanel;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.channels.ActionIds;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import static com.alvero.annotations.Assertions.requireNonNull;
import static java.util.Objects.nonNull;

final class CpuMemoryPanel extends DetailsTab {
    /**
     * Called back through method references by every GraphBuilder that buildContent creates, for
     * chart data and ranges.
     */
    @NotNull
    private final ReportContext dataSource;
    @NotNull
    private final IconSet theme;

    public CpuMemoryPanel(@NotNull final ReportContext dataSource, @NotNull final IconSet theme) {
        super("CPU and memory");

        this.dataSource = dataSource;
        this.theme = theme;
    }

    @Override
    @NotNull
    public final String getEmptyMessage() {
        return "No event selected in the upper table";
    }

    @Override
    @NotNull
    public final Icon getEmptyIcon() {
        return theme.cpuMemoryIcon;
    }

    @Override
    @Guarded
    public final boolean hasData(@NotNull final com.alvero.ui.context.ActionContext context) {
        // Both conditions must hold, because buildContent reads the build from the channel and
        // fails through requireNonNull if no event is selected.
        return(context.contains(ActionIds.buildChannel) && nonNull(EventDetailPanel.getSelectedEvent(context)));
    }

    @Override
    @Guarded
    @NotNull
    public final JComponent buildContent(@NotNull final com.alvero.ui.context.ActionContext context) {
        final BuildInfo build = context.get(ActionIds.buildChannel);
        final Event event = requireNonNull(EventDetailPanel.getSelectedEvent(context));
        final GraphBuilder factory = new GraphBuilder(build, event);
        factory.setDataProvider(dataSource::provideData);
        factory.setRangeProvider(dataSource::provideRange);
        /* CPU + memory */
        final JPanel panel = new JPanel(new GridLayout(1, 2, DpiScale.scale(1), 0));
        panel.setBorder(BorderFactory.createEmptyBorder(DpiScale.scale(0.5), DpiScale.scale(0.5), DpiScale.scale(0.5), DpiScale.scale(0.5)));
        {
            final TimelinePanel<?> cpuPanel = factory.createChart("com.alvero.cpu");
            // createChart may return null for a metric id; that metric is then left out instead of
            // being shown as an empty cell.
            if (nonNull(cpuPanel)) {
                final JComponent describedPanel = buildMetricPanel(cpuPanel, "CPU");
                panel.add(describedPanel);
            }
        } {
            final TimelinePanel<?> memoryPanel = factory.createChart("com.alvero.memory");
            if (nonNull(memoryPanel)) {
                final JComponent describedPanel = buildMetricPanel(memoryPanel, "Memory");
                panel.add(describedPanel);
            }
        }
        return panel;
    }

    @NotNull
    private JComponent buildMetricPanel(@NotNull final TimelinePanel<?> metricPanel, @NotNull final String metricName) {
        final GridBuilder builder = new GridBuilder(1);
        {
            final JLabel label = SwingUtils2.createMediumLabel(metricName);
            builder.add(label).anchor(Anchor.CENTER).insets.bottom = DpiScale.scale(0.25);
        }
        builder.addLast(metricPanel);
        return builder.buildPanel();
    }
}
