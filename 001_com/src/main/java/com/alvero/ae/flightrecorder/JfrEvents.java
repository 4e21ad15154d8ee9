package com.alvero.ae.flightrecorder;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.jfr.events.JfrEvent;
import com.alvero.ui.DpiScale;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.TabPanel;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.ae.threaddump.StackFrame;
import com.alvero.ae.threaddump.ThreadNodeMapper;
import com.alvero.ae.threaddump.ThreadStackBuilder;
import com.alvero.ae.threaddump.ThreadTreeModel;
import com.alvero.ae.threaddump.ThreadViews;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;

/**
 * Event-type tree beside a split view. The selection in the tree drives the event list, and the
 * event chosen in the list drives the stack trace below it.
 */
public final class JfrEvents extends JPanel {

    public JfrEvents(@NotNull ServiceComponent context, @NotNull Observable<ProfilingSession> recording) {
        super(new BorderLayout());
        var eventTree = new EventTree(context, recording);
        // Width fixed in cell units. A height of 0 leaves the height to the layout.
        eventTree.setPreferredSize(new Dimension(DpiScale.scaleToCellWidth(20.0), 0));

        var threadSplit = new SplitPanel(SplitPanel.SplitOrientation.TOP_AND_BOTTOM);
        // The event list gets 64% of the height and the stack trace the rest.
        threadSplit.setProportion(0.64);

        var layout = new TabPanel();
        // The event tree goes into the tab bar, and the split view becomes the main content.
        layout.getTabBar().setContent(eventTree);
        layout.getButtonCache().setComponent(threadSplit);
        layout.getTabBar().setVisible(true);
        layout.getTabPainter().setTitle("Flight recorder events");

        // The panels are built in chain order. Each one subscribes to the observe() of the
        // previous one, so eventTree must exist before selectPanel, and selectPanel before
        // treePanel.
        var selectPanel = new EventTypeFilterPanel(context, eventTree.observe());
        var treePanel = new StackTraceFilterPanel(context, selectPanel.observe());
        threadSplit.setFirstComponent(selectPanel);
        threadSplit.setSecondComponent(treePanel);
        add(layout, BorderLayout.CENTER);
    }

    @NotNull
    public static JfrEvents createView(@NotNull ServiceComponent context, @NotNull Database model) {
        // The lambda receives the recording stream derived from the model and builds the panel on
        // it.
        JfrEvents panel = ObservableUtils.createFromSource(model, rx -> new JfrEvents(context, rx));
        return panel;
    }

    private static class StackTraceFilterPanel extends ThreadTreeModel {

        @NotNull
        private final Disposable subscription;
        @NotNull
        private EventTypeFilterPanel.FilterMode selectedFilter;

        StackTraceFilterPanel(@NotNull ServiceComponent context,
                              @NotNull Observable<EventTypeFilterPanel.FilterMode> selectedFilter) {
            super(context);
            // Starts EMPTY so that toggling before any selection shows an empty tree instead of
            // failing.
            this.selectedFilter = EventTypeFilterPanel.FilterMode.EMPTY;
            model.configure(ThreadViews.threadTable(serviceComponent));
            hideHeader();
            // Re-applies the current selection so rows are rebuilt with the new toggle state.
            addToggle("jfr.stack_trace.apply_filters", checked -> applyFilter(this.selectedFilter));
            buildLayout();
            // Selections are delivered on the event-queue scheduler so the table model is only
            // touched there.
            subscription = selectedFilter
                    .observeOn(EventQueueScheduler.getInstance())
                    .subscribe(this::applyFilter);
        }

        void applyFilter(@NotNull EventTypeFilterPanel.FilterMode selectedFilter) {
            // The field is updated first, so a later toggle re-applies this selection.
            this.selectedFilter = selectedFilter;
            model.refresh(true)
                    .setSource(AsyncTreeTable.<StackFrame>create()
                            .setChildrenFunction(StackFrame::getChildren)
                            .setKeyExtractor(ThreadNodeMapper.MAPPER)
                            .setRowSupplier(() -> {
                                // No event selected, or its thread is unknown to the recording:
                                // show no rows.
                                if (selectedFilter.isEmpty()) {
                                    return List.of();
                                }
                                ProfilingSession recording = selectedFilter.getRecording();
                                JfrEvent event = selectedFilter.getEvent();
                                // The thread comes from the recording's own thread table. An
                                // unknown id gives null, which is handled below.
                                ThreadInfo thread = recording.getThreadTable().lookup(event.getThread());
                                if (thread == null) {
                                    return List.of();
                                }
                                // The stack is rebuilt from the position of the event's frame.
                                int eventIndex = recording.getEventStart(event.getFrame());
                                ThreadStackBuilder builder = ThreadStackBuilder.of(recording)
                                        .setIncludeInternal(isFilterEnabled());
                                List<StackFrame> root = builder.buildStackTrace(thread, eventIndex, null);
                                builder.addThread(thread).addChildren(root);
                                return builder.getFilteredNodes();
                            }));
        }

        @Override
        public void removeNotify() {
            ObservableUtils.disposeQuietly(subscription);
            super.removeNotify();
        }
    }
}
