package com.alvero.ae.flightrecorder;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.ServiceComponent;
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
import com.alvero.ae.widget.Activatable;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.awt.BorderLayout;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import javax.swing.JPanel;

/**
 * The event types of a recording as a tree of categories (EventNode), each row with its record
 * count. The selected row is published through observe(); the event list of the view shows the
 * records of its types.
 */
final class EventTree extends JPanel implements Activatable {
    @NotNull
    private final EventRows rows = new EventRows();
    @NotNull
    private final ActionGroup<EventNode> table;
    /**
     * A BehaviorSubject replays the latest value, so a subscriber that joins after construction
     * still gets the current selection. It gets empty if no row has been picked.
     */
    @NotNull
    private final BehaviorSubject<Optional<EventNode>> selection = BehaviorSubject.createDefault(Optional.empty());
    @NotNull
    private final Disposable subscription;

    EventTree(@NotNull ServiceComponent context, @NotNull Observable<ProfilingSession> recording) {
        super(new BorderLayout());
        TreeColumn<EventNode> column = new TreeColumn<>("Event type",
                Comparator.comparing(EventNode::getName), new NodeCell());
        // A palette (the export's name) makes the tree exportable (File > Export to...).
        table = TreeTableBuilder.<EventNode>create().setSource(rows).addColumn(column).setStyleName("Event types").build();
        // The header is hidden because there is only one column.
        table.getHeader().setVisible(false);
        add(new TableScrollPane(table), BorderLayout.CENTER);

        // The tracker is not stored in a field; nothing refers to it after this point.
        new SelectionTracker<EventNode>(table) {
            @Override
            protected void onSelectionChanged(@Nullable2 EventNode node) {
                selection.onNext(Optional.ofNullable(node));
            }
        };

        // Each recording state rebuilds the tree on the event queue; the old selection no longer
        // applies, so nothing is selected until the user picks a row.
        subscription = recording
                .observeOn(EventQueueScheduler.getInstance())
                .subscribe(session -> {
                    rows.setRoots(EventNode.buildTree(session, false));
                    selection.onNext(Optional.empty());
                });
    }

    /** The selected event type or category; empty while nothing is selected. */
    @NotNull
    Observable<Optional<EventNode>> observe() {
        return selection;
    }

    /** Active is the tab bar's collapsed state (as the other tab bar contents): the tree hides. */
    @Override
    public void setActive(boolean active) {
        // Hiding the table, not the whole panel.
        table.setVisible(!active);
    }

    @Override
    public void removeNotify() {
        // Disposed before super.removeNotify, so no later recording rebuilds the rows of a removed
        // tree.
        ObservableUtils.disposeQuietly(subscription);
        super.removeNotify();
    }

    /** The category tree: the roots from EventNode.buildTree, children from each group. */
    private static final class EventRows extends AbstractListModel<EventNode> {
        @NotNull
        private List<EventNode> roots = List.of();

        EventRows() {
            // The array passed here is empty; the rows come from getItems and children.
            super(new EventNode[0]);
        }

        void setRoots(@NotNull List<EventNode> roots) {
            this.roots = roots;
            // reset() must follow the swap so that the model rereads the new roots.
            reset();
        }

        @Override
        @NotNull
        protected Object[] getItems() {
            // A new array is built on each call.
            return roots.toArray(new EventNode[0]);
        }

        @Override
        @NotNull
        protected Object[] children(@NotNull Object element) {
            return ((EventNode) element).getChildren().toArray(new EventNode[0]);
        }
    }

    /** "Name (count)", the count dimmed; an ElementBuilder, as the export and copy write the first column's text. */
    private static final class NodeCell extends ElementBuilder<EventNode> {
        @Override
        protected void configure(@NotNull ActionContext<? extends EventNode> context) {
            addText(context.value.getName(), TextStyle.PLAIN);
            // The count comes from the node itself, so a category row shows the total of its own
            // subtree only if eventCount gives it.
            addText(" (" + context.value.eventCount() + ")", TextStyle.DIMMED);
        }
    }
}
