/*
 * Holds the shared machinery for build detail tabs: subclasses fill the sections list, usually
 * from their constructors, and buildPanel later stacks every section into one scrolling column.
 * Each section pairs a caption with a content component, and the helpers produce key/value panels,
 * duration bar tables, or a plain message when a table has no data. buildTable turns any list into
 * a BarLegend of formatted durations, and createMetricsSection feeds it a build's records of one
 * type with labels that open the build timeline. Because buildPanel reads the list when called,
 * sections added afterwards do not appear in a panel already built.
 */
package com.alvero.youmonitor.build;

import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.ui.StateLabel;
import com.alvero.ui.Style;
import com.alvero.ui.SwingUtils;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.ResultUtils;
import com.alvero.youmonitor.index.Build;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToLongFunction;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tab within {@link BuildDetails}. This class is responsible for constructing a panel, holding build
 * information, from list of {@linkplain #addSection sections}, each of which has a <b>caption</b> and a <b>content</b>.
 */
public abstract class BuildTab {
    /**
     * Owning details page; used by subclasses for its tabs and data and by addTimelineLink to show
     * a record in the timeline.
     */
    protected final @NotNull BuildDetails buildPage;
    /**
     * Finished section components in display order, each the caption-plus-content grid made by
     * addSection.
     */
    protected final @NotNull ArrayList<JComponent> sections = new ArrayList<>();

    public BuildTab(final @NotNull BuildDetails buildPage) {
        this.buildPage = buildPage;
    }

    /**
     * Tags the panel for usage statistics with the runtime subclass, so a summary tab is counted
     * under its own class rather than under BuildTab.
     */
    final @NotNull JComponent buildPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        UsageStatistics.withClassName(panel, this.getClass());
        final GridBuilder root = new GridBuilder();
        for (int i = 0; i < sections.size(); i++) {
            // The first section gets a top inset of 1.0 scaled and every later one 2.5 scaled,
            // which spaces sections apart without a gap above the first.
            root.addWideRow(sections.get(i)).insets.top = Dimens.scaled(i > 0 ? 2.5 : 1.0);
        }
        // The trailing spacer absorbs leftover height so the sections stay packed at the top
        // instead of spreading out.
        root.addVerticalSpacer().insets.bottom = Dimens.scaled(1.0);
        final PanelWrapper content = new PanelWrapper(root.build());
        content.setBorder(BorderFactory.createEmptyBorder());
        // The scroll wrapper takes weight 1.0 in both directions with full fill, so it occupies
        // the whole panel.
        panel.add(content, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));
        return panel;
    }

    /**
     * Each even index is a key shown with a trailing colon and the next index is its value, so
     * pairs must have even length; for example "Duration", "5s" gives one row "Duration:" beside
     * "5s".
     */
    protected void addKeyValueSection(final @NotNull String title, final @NotNull String... pairs) {
        final PairedComponentPanel pairPanel = new PairedComponentPanel();
        for (int i = 0; i < pairs.length; i += 2) {
            pairPanel.addPair(new JLabel(pairs[i] + ":"), new JLabel(pairs[i + 1]));
        }
        addSection(title, pairPanel);
    }

    /**
     * Meant to take the nullable result of buildTable or createMetricsSection directly: a null
     * table becomes the message in the plain label font, otherwise the table's rows are copied
     * into a paired panel.
     */
    protected void addSectionOrMessage(
            final @NotNull String title,
            final @Nullable BarLegend sectionContent,
            final @NotNull String errorMessage) {
        final JComponent content;
        if (sectionContent != null) {
            final PairedComponentPanel pairPanel = new PairedComponentPanel();
            pairPanel.addPairsFrom(sectionContent);
            content = pairPanel;
        } else {
            final StateLabel label = new StateLabel();
            label.setFont(FontDerivation.getLabelFont());
            label.setStyledText(errorMessage, Style.PLAIN_TEXT);
            content = label;
        }
        addSection(title, content);
    }

    /**
     * The caption goes in column 0 and the content in column 1 with 1.0 scaled left, right and
     * bottom insets and horizontal fill, so the content widens with the tab.
     */
    protected void addSection(final @NotNull String title, final @NotNull JComponent component) {
        GridBuilder root = new GridBuilder();
        root.addRow(SwingUtils.createCaptionLabel(title)).setSpacing(2).setColumn(0).setAlign(Position.CENTER);
        root.add(component).setLeftInset(Dimens.scaled(1.0)).setRightInset(Dimens.scaled(1.0)).setBottomInset(Dimens.scaled(1.0)).setColumn(1).setFill(Fill.HORIZONTAL).setAlign(Position.CENTER);
        sections.add(root.build());
    }

    /**
     * Returns null when the build has no records of keyClass; rows keep the order getEventsOfType
     * returns, since nothing here sorts them.
     */
    protected <K extends MeasurableRecord> @Nullable BarLegend createMetricsSection(final @NotNull Build build, final @NotNull Class<K> keyClass) {
        return buildTable(build.getEventsOfType(keyClass), this::renderMetricLabel, MeasurableRecord::getDuration);
    }

    @FunctionalInterface
    public interface ComponentFactory<T> {
        JComponent create(T item);
    }

    /**
     * Returns null for an empty list so callers can show a message instead. Each element's value
     * is formatted as a long duration and added with a teal bar; the first time addRow returns
     * false, the loop stops and the remaining elements are never added, so callers that want the
     * largest values shown sort first.
     */
    protected static <K> @Nullable BarLegend buildTable(
            final @NotNull List<K> sampleSet,
            final @NotNull ComponentFactory<K> componentFactory,
            final @NotNull ToLongFunction<K> valueFunction) {
        if (sampleSet.isEmpty()) {
            return null;
        }
        final BarLegend table = new BarLegend(5);
        for (K element : sampleSet) {
            long value = valueFunction.applyAsLong(element);
            final StateLabel valueComponent = new StateLabel();
            valueComponent.setStyledText(ValueFormatter2.formatLongDuration(value), Style.PLAIN_TEXT);
            if (!table.addRow(componentFactory.create(element), Theme.tealPair, value, valueComponent)) {
                break;
            }
        }
        return table;
    }

    /**
     * Builds the name cell for a record: when ResultUtils finds an owner, the owner's description
     * is appended with its middle truncated to 35 scaled units in this font, followed by an arrow,
     * and the record's own description is set in accent style; the label then opens the timeline
     * on click.
     */
    private @NotNull JComponent renderMetricLabel(final @NotNull MeasurableRecord record) {
        final StateLabel label = new StateLabel();
        final Font font = FontDerivation.getLabelFont();
        label.setFont(font);
        final MeasurableRecord owner = ResultUtils.getOwnerItem(record);
        if (owner != null) {
            final String name = ResultUtils.describe(owner);
            final FontMetrics metrics = label.getFontMetrics(font);
            label.append(SwingUtils.truncateMiddle(name, Dimens.scaled(35.0), metrics));
            label.setTooltip(owner.describe());
            label.append(" \u2192 ");
        }
        label.setStyledText(ResultUtils.describe(record), Style.ACCENT_TEXT);
        addTimelineLink(record, label);
        return label;
    }

    /**
     * Protected so subclasses can make their own labels link to the timeline; the click passes
     * this record to buildPage.showBuildTimeline.
     */
    protected void addTimelineLink(final @NotNull MeasurableRecord record, final @NotNull StateLabel label) {
        label.setTooltip("View in Build Timeline");
        label.addClickAction(() -> buildPage.showBuildTimeline(record));
    }
}
