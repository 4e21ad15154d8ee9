/*
 * Builds a Swing panel that shows the events of one BuildInfo in a tree table with Start, Duration
 * and Name columns. The constructor feeds an EventRows model, built for the chosen view mode, into
 * TreeTableBuilder together with the column set from createColumns, then wraps the resulting table
 * in a scroll pane. The view mode decides three things: whether the column helper treats time as
 * relative, which column is active first, and how ColumnHandler renders a nested event.
 * createColumns must run before setTreeColumn, because it is where defaultColumn gets its value.
 */
package com.alvero.youmonitor.panels;

import com.alvero.annotations.NotNull;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventColumn;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.injection.AppComponent;

import java.awt.BorderLayout;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class EventLogPanel extends JPanel implements TreeDataSource<Event> {
    private final @NotNull AppComponent session;
    private final @NotNull BuildInfo events;
    private final @NotNull EventRows.ViewMode viewMode;
    private final @NotNull ActionGroup<Event> table;

    /**
     * Read once from the BuildInfo's getDuration and handed to the Duration column's aggregator,
     * so it must be assigned before createColumns runs, as the constructor's order ensures.
     */
    private final long origin;

    /**
     * The anonymous subclass reads viewMode on each call rather than capturing it, so it sees the
     * value set in the constructor even though this field is initialised before the constructor
     * body runs.
     */
    private final @NotNull ModeAwareColumns<Event> columns = new ModeAwareColumns<Event>() {
        @Override
        public boolean isTimeRelative() {
            return viewMode == EventRows.ViewMode.PLAIN_LIST;
        }
    };

    /**
     * Written by createColumns with the Name column's position and then passed to setTreeColumn.
     */
    int defaultColumn;

    public EventLogPanel(@NotNull AppComponent session, final @NotNull BuildInfo events, final @NotNull EventRows.ViewMode viewMode) {
        super(new BorderLayout());
        this.session = session;
        this.events = events;
        this.viewMode = viewMode;
        origin = this.events.getDuration();

        final EventRows rows = new EventRows(viewMode, events);
        final ColumnSet<Event> columnSet = createColumns(rows);
        table = new TreeTableBuilder<Event>()
                .setSource(rows)
                .setColumns(columnSet)
                .setName("Nothing to show")
                .setStyleName("Event log")
                .enableExpandAll()
                .build();
        table.setTreeColumn(defaultColumn);

        add(new TableScrollPane(table), BorderLayout.CENTER);
    }

    @Override
    public @NotNull JComponent getComponent() {
        return this;
    }

    @Override
    public @NotNull ActionGroup<Event> getTreeModel() {
        return table;
    }

    private @NotNull ColumnSet<Event> createColumns(final @NotNull AbstractListModel<Event> model) {
        final ColumnSet<Event> result = new ColumnSet<>();
        final TreeColumn<Event> startColumn;
        final TreeColumn<Event> durationColumn;
        {
            startColumn = result.add(new TreeColumn<Event>("Start", columns.startComparator(model),
                    columns.createTimeline(events, model), "Event start time (time passed since the beginning of the very first event)")
                    .withSortOrder(SortOrder.ASC));
        }
        {
            durationColumn = result.add(new TreeColumn<Event>("Duration", columns.endComparator(TimeMode.INCLUSIVE, model),
                    columns.createAggregator(TimeMode.INCLUSIVE, model, origin), "Event duration")
                    .withSortOrder(SortOrder.DESC));
        }
        // index of the "Name" column added next
        defaultColumn = result.size();
        {
            result.add(new TreeColumn<>("Name", new NameComparator(), new ColumnHandler(session.getProcessMonitor())));
        }
        // TIMELINE starts on the Start column (ascending order); any other mode, such as
        // PLAIN_LIST, starts on Duration (descending order).
        result.setActiveColumn(viewMode == EventRows.ViewMode.TIMELINE ? startColumn : durationColumn);
        return result;
    }

    private static final class NameComparator implements Comparator<Event> {
        @Override
        public int compare(final @NotNull Event event1, final @NotNull Event event2) {
            return Utils.compareStringsIgnoreCase(event1.getName(), event2.getName());
        }
    }

    private final class ColumnHandler extends EventColumn<Event> {
        public ColumnHandler(final @NotNull ColumnSpec columnSpec) {
            super(columnSpec);
        }

        @Override
        protected void configure(final @NotNull ActionContext<? extends Event> ctx) {
            // currentSelection holds the parent returned by getParent, not another selection; null
            // means the event has no parent, so the switch is skipped and maximizeContent stays
            // true.
            final Event newSelection = ctx.value;
            final Event currentSelection = table.getDataModel().getParent(newSelection);

            boolean maximizeContent = true;

            if (currentSelection != null) {
                switch (viewMode) {
                case TIMELINE:
                    printEventStatus(newSelection);
                    break;
                case PLAIN_LIST:
                    // A nested event in PLAIN_LIST mode is printed without maximized content, and
                    // the footer is printed before it.
                    maximizeContent = false;
                    printFooter();
                    break;
                default: throw new UnexpectedValueException(viewMode);
                }
            }

            // Runs for every event, nested or not, so a top-level event is always printed with
            // maximizeContent true.
            printEvent(newSelection, currentSelection, maximizeContent);
        }
    }
}
