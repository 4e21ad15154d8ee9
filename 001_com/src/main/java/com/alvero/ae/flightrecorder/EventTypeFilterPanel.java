package com.alvero.ae.flightrecorder;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.jfr.events.EventType;
import com.alvero.jfr.events.JfrEvent;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.ui.TextStyle;
import com.alvero.ui.ElementBuilder;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.SelectionTracker;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.treetable.Palette;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.awt.BorderLayout;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.JPanel;

import org.openjdk.jmc.common.IDisplayable;

/**
 * The records of the event types selected in the event tree, one row each (type and start time).
 * The selected record is published through observe() as a FilterMode; the stack trace below the
 * list shows its stack.
 */
final class EventTypeFilterPanel extends JPanel {
    @NotNull
    private final EventList rows = new EventList();
    /**
     * Starts as EMPTY, so the stack trace panel has a value before any record is chosen.
     */
    @NotNull
    private final BehaviorSubject<FilterMode> selection = BehaviorSubject.createDefault(FilterMode.EMPTY);
    @NotNull
    private final Disposable subscription;
    /**
     * Written only in the subscription, on the event queue, and read by the selection tracker. It
     * is null while no type or category is selected.
     */
    @Nullable2
    private ProfilingSession recording;

    EventTypeFilterPanel(@NotNull ServiceComponent context, @NotNull Observable<Optional<EventNode>> selectedTypes) {
        super(new BorderLayout());
        // Each column sorts by the same value its cell shows: the type name and the start time.
        ActionGroup<JfrEvent> table = TreeTableBuilder.<JfrEvent>create()
                .setSource(rows)
                .addColumn(new TreeColumn<>("Event", Comparator.comparing(EventTypeFilterPanel::typeName),
                        new TextCell(EventTypeFilterPanel::typeName)))
                .addColumn(new TreeColumn<>("Start time", Comparator.comparing(JfrEvent::getStartTime),
                        new TextCell(event -> event.getStartTime().displayUsing(IDisplayable.AUTO))))
                .setStyle(new Palette("Events"))
                .build();
        add(new TableScrollPane(table), BorderLayout.CENTER);

        new SelectionTracker<JfrEvent>(table) {
            @Override
            protected void onSelectionChanged(@Nullable2 JfrEvent event) {
                // The field is copied once so that the null check and the use see the same value.
                ProfilingSession session = recording;
                // A record with no recording, or no record at all, publishes EMPTY. A FilterMode
                // therefore has either both values or neither.
                selection.onNext(event != null && session != null ? new FilterMode(session, event) : FilterMode.EMPTY);
            }
        };

        subscription = selectedTypes
                .observeOn(EventQueueScheduler.getInstance())
                .subscribe(node -> {
                    // A category lists the records of every type under it; no selection lists none.
                    HashSet<EventType> types = new HashSet<>();
                    // An empty Optional leaves the type set empty, and the recording becomes null
                    // below.
                    node.ifPresent(n -> n.collectEventTypes(types));
                    recording = node.map(EventNode::getRecording).orElse(null);
                    // The export names the table after the selected type or category.
                    table.setContext(new Palette(node.map(EventNode::getName).orElse("Events")));
                    // Each selection scans every record of the recording, in its stored order.
                    rows.setEvents(recording == null ? new JfrEvent[0] : recording.getCounters().getRecords().stream()
                            .filter(event -> types.contains(event.getEventType()))
                            .toArray(JfrEvent[]::new));
                    // The new rows make the old record selection meaningless, so the stack trace
                    // is cleared.
                    selection.onNext(FilterMode.EMPTY);
                });
    }

    @NotNull
    private static String typeName(@NotNull JfrEvent event) {
        return event.getEventType().getType().getName();
    }

    /** The selected record with its recording; EMPTY while no record is selected. */
    @NotNull
    Observable<FilterMode> observe() {
        return selection;
    }

    @Override
    public void removeNotify() {
        ObservableUtils.disposeQuietly(subscription);
        super.removeNotify();
    }

    /** The record chosen in the event list, or none. */
    static final class FilterMode {
        /**
         * EMPTY is the only FilterMode with a null event. The private constructor is otherwise
         * called with both values non-null.
         */
        @NotNull
        static final FilterMode EMPTY = new FilterMode(null, null);

        @Nullable2
        private final ProfilingSession recording;
        @Nullable2
        private final JfrEvent event;

        private FilterMode(@Nullable2 ProfilingSession recording, @Nullable2 JfrEvent event) {
            this.recording = recording;
            this.event = event;
        }

        boolean isEmpty() {
            return event == null;
        }

        @NotNull
        ProfilingSession getRecording() {
            // Throws on EMPTY; check isEmpty first.
            return Preconditions2.requireNonNull(recording);
        }

        @NotNull
        JfrEvent getEvent() {
            return Preconditions2.requireNonNull(event);
        }
    }

    /** A flat list of records. */
    private static final class EventList extends AbstractListModel<JfrEvent> {
        @NotNull
        private JfrEvent[] events = new JfrEvent[0];

        EventList() {
            super(new JfrEvent[0]);
        }

        void setEvents(@NotNull JfrEvent[] events) {
            this.events = events;
            reset();
        }

        @Override
        @NotNull
        protected Object[] getItems() {
            // Returns the stored array itself, not a copy.
            return events;
        }
    }

    /** An ElementBuilder, as the export and copy write its text. */
    private static final class TextCell extends ElementBuilder<JfrEvent> {
        @NotNull
        private final Function<JfrEvent, String> text;

        TextCell(@NotNull Function<JfrEvent, String> text) {
            this.text = text;
        }

        @Override
        protected void configure(@NotNull ActionContext<? extends JfrEvent> context) {
            addText(text.apply(context.value), TextStyle.PLAIN);
        }
    }
}
