/*
 * Base for the report pages of one build. Subclasses queue titled section panels with the add
 * helpers, and buildContent later stacks them into one scrolling page. Table helpers turn event
 * lists into bar lists whose name cells link to the build timeline through parentView. All
 * sections must be added before buildContent runs, since it reads the list only then.
 */
package com.alvero.youmonitor.panels;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.ui.Anchor;
import com.alvero.ui.ClickableHoverPanel;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TextStyle;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.TestResultUtils;
import com.alvero.youmonitor.eventdata.BuildInfo;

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

public abstract class ReportSection {
    @NotNull
    protected final ReportContext parentView;
    
    @NotNull
    protected final ArrayList<JComponent> sections = new ArrayList<>();
    
    
    public ReportSection(@NotNull ReportContext parentView) {
        this.parentView = parentView;
    }
    
    
    @NotNull
    final JComponent buildContent() {
        JPanel panel = new JPanel(new GridBagLayout());
        // Registers the outer panel under the concrete subclass, not under ReportSection.
        ActionDispatcher.registerComponentClass(panel, getClass());
        {
            GridBuilder grid = new GridBuilder();
            for (int i = 0; i < sections.size(); i++) {
                // The first section gets a top inset of 1 scaled cell and later ones 2.5, so
                // sections sit farther from each other than from the page edge.
                grid.addStretchedRow(sections.get(i)).insets.top = DpiScale.scaleToCellWidth(i > 0 ? 2.5 : 1.0);
            }
            // A trailing vertical spacer takes the leftover height, so the sections pack toward
            // the top.
            grid.addVerticalSpacer().insets.bottom = DpiScale.scaleToCellWidth(1.0);
            TitledScrollPane scroll = new TitledScrollPane(grid.createPanel());
            scroll.setBorder(BorderFactory.createEmptyBorder());
            panel.add(scroll, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
        }
        return panel;
    }
    
    
    protected void addKeyValueSection(@NotNull String title, @NotNull String... values) {
        ComponentPairPanel pairs = new ComponentPairPanel();
        // Same pairing as in status sections: an even number of values, each label followed by its
        // text.
        for (int i = 0; i < values.length; i += 2) {
            pairs.addPair(new JLabel(values[i] + ":"), new JLabel(values[i + 1]));
        }
        addSection(title, pairs);
    }
    
    
    protected void addComponentSection(@NotNull String title, @Nullable2 BarListPanel panel, @NotNull String emptyText) {
        JComponent component;
        // A null panel comes from buildTable on an empty list and is shown as the given
        // placeholder text instead.
        if (panel != null) {
            ComponentPairPanel pairs = new ComponentPairPanel();
            pairs.addPairs(panel);
            component = pairs;
        } else {
            ClickableHoverPanel hover = new ClickableHoverPanel();
            hover.setFont(DefaultFonts.getLabelFont());
            hover.addText(emptyText, TextStyle.plainTab);
            component = hover;
        }
        addSection(title, component);
    }
    
    
    protected void addSection(@NotNull String title, @NotNull JComponent component) {
        GridBuilder grid = new GridBuilder();
        // The title spans both columns in row 0, and the content sits in row 1, stretched
        // horizontally with 1-cell insets on the left, right and bottom.
        grid
                .addRow(SwingUtils2.createTitleLabel(title))
                .gridWidth(2)
                .gridY(0)
                .anchor(Anchor.CENTER);
        grid
                .addComponent(component)
                .leftInset(DpiScale.scaleToCellWidth(1.0)).rightInset(DpiScale.scaleToCellWidth(1.0)).bottomInset(DpiScale.scaleToCellWidth(1.0))
                .gridY(1)
                .fill(Fill.HORIZONTAL)
                .anchor(Anchor.CENTER);
        sections.add(grid.createPanel());
    }
    
    
    @Nullable2
    protected <K extends Event> BarListPanel buildItemsSection(@NotNull BuildInfo build, @NotNull Class<K> type) {
        // Each event is named by createItemLabel and measured by its own duration.
        return buildTable(build.getEventsOfType(type), this::createItemLabel, Event::getDuration);
    }
    
    
    @Nullable2
    protected static <K> BarListPanel buildTable(@NotNull List<K> list, @NotNull ComponentFactory<K> nameFactory, @NotNull ToLongFunction<K> valueFactory) {
        // Returns null rather than an empty panel, and addComponentSection shows that as
        // placeholder text.
        if (list.isEmpty()) {
            return null;
        }
        // Rows are added in list order, so the caller's order is the display order, and each value
        // cell shows the duration in precise format.
        BarListPanel panel = new BarListPanel(5);
        for (K e : list) {
            long value = valueFactory.applyAsLong(e);
            ClickableHoverPanel hoverPanel = new ClickableHoverPanel();
            hoverPanel.addText(TimeLabels.formatDurationPrecise(value), TextStyle.plainTab);
            // stop as soon as the panel accepts no more rows
            if (!panel.addRow(nameFactory.create(e), ThemeColors.defaultColor, value, hoverPanel)) {
                break;
            }
        }
        return panel;
    }
    
    
    @NotNull
    private JComponent createItemLabel(@NotNull Event event) {
        ClickableHoverPanel label = new ClickableHoverPanel();
        Font font = DefaultFonts.getLabelFont();
        label.setFont(font);
        Event parent = TestResultUtils.resolveContainer(event);
        if (parent != null) {
            String parentName = TestResultUtils.getDisplayName(parent);
            FontMetrics fontMetrics = label.getFontMetrics(font);
            // The container name is cut in the middle to about 35 scaled cell widths, with its
            // full description as the tooltip, and an arrow separates it from the event's own
            // name.
            label.appendText(SwingUtils2.truncateMiddle(parentName, DpiScale.scaleToCellWidth(35.0), fontMetrics));
            label.setTooltip(parent.describe());
            label.appendText(" \u2192 ");
        }
        label.addText(TestResultUtils.getDisplayName(event), TextStyle.pinnedTab);
        addViewLink(event, label);
        return label;
    }
    
    
    protected void addViewLink(@NotNull Event event, @NotNull ClickableHoverPanel view) {
        // Every item label gets this tooltip and a click that opens the build timeline at the
        // event.
        view.setTooltip("View in Build Timeline");
        view.addClickAction(() -> parentView.showBuildTimeline(event));
    }
    
    
    /**
     * Builds the cell component for one item; it is used both for event names and for the labels
     * of duration rows.
     */
    @FunctionalInterface
    public interface ComponentFactory<T> {
        
        JComponent create(T x);
    }
}
