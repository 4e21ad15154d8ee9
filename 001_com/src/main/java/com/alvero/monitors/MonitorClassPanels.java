/*
 * Builds the table of monitor waits grouped by monitor class, with columns for average wait, total
 * wait and wait count. buildClassSummary is the panel's query builder and runs off the event
 * thread. It folds each monitor that passes its filters into one ObjectRow per class: the count
 * goes into minValue and timeNs into maxValue. The resulting ClassSummary carries the total count
 * and the total time in milliseconds. The state listener copies these into the count and wait-time
 * cells as their bar totals.
 */
package com.alvero.monitors;

import com.alvero.InstantUtils;
import com.alvero.actions.MenuFactory;
import com.alvero.annotations.Asserted;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.marker.PooledMarker;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Binding;
import com.alvero.ui.MessageItem;
import com.alvero.ui.SimpleRenderer;
import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.inspect.RowComparator;
import com.alvero.ae.ae.comparison.CountColumn;
import com.alvero.ae.ae.comparison.ShallowSizeComparator;
import com.alvero.ae.ae.comparison.SizeComparator;
import com.alvero.selection.ClassQuery;
import com.alvero.selection.ClassTablePanel;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.support.MutableLong;
import com.alvero.ag.log.Logger2;

import java.util.HashMap;
import java.util.List;

public final class MonitorClassPanels {

    @NotNull
    public static ClassTablePanel createClassPanel(@NotNull ServiceComponent component, boolean ownerView) {
        CountColumn countColumn = new CountColumn();
        WaitTimeCell waitTimeCell = new WaitTimeCell();
        ClassTablePanel panel = new ClassTablePanel(component, model -> buildClassSummary(model, ownerView),
                List.of(
                        TreeColumn.<ObjectRow>descending(CombinedSeries.waitTimeLabel())
                                .setHeader(CombinedSeries.monitorWaitTimeLabel())
                                .setComparator(RowComparator.comparingLong(MonitorClassPanels::averageWaitTime))
                                .setLayout(new AverageWaitTimeCell())
                                .setActive(true),

                        TreeColumn.<ObjectRow>descending(WaitTimeSeries.timeLabel())
                                .setHeader(WaitTimeSeries.monitorTimeLabel())
                                .setComparator(new ShallowSizeComparator())
                                .setLayout(waitTimeCell),

                        TreeColumn.<ObjectRow>descending(WaitCountSeries.countLabel())
                                .setHeader(WaitCountSeries.monitorCountLabel())
                                .setComparator(new SizeComparator())
                                .setLayout(countColumn)),
                "monitors-class-list",
                "Monitors by class",
                MenuFactory.buildFileToolsMenu(component),
                null).setStateListener(classQuery -> {
            // Runs after each query and turns the query's totals into bar totals, so each bar
            // shows a row's share of everything listed.
            countColumn.setCount(classQuery.getMinSize());
            // The cast holds because buildClassSummary only returns a ClassSummary.
            waitTimeCell.threshold = ((ClassSummary) classQuery).threshold;
        }).addBinding(new MessageItem(ActionResources.JavaProfilerTopics.monitorClass, "Monitor class"));
        if (panel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return panel;
    }

    @Asserted
    @NotNull
    private static ClassQuery buildClassSummary(@NotNull Binding binding, boolean buildPerOwner) {
        Preconditions2.assertNotOnEventThread();
        ProfilingSession session = binding.getModel();
        ProfileData context = session.getContext();
        ThreadInfo selectedThread = binding.getElement();
        PooledMarker marker = binding.getMark();
        int allMethods = context.getMethodCount();
        HashMap<ClassName, ObjectRow> rows = new HashMap<>();
        MutableLong totalCount = new MutableLong();
        MutableLong totalTime = new MutableLong();

        context.getMonitors().forEachEntry((id, monitor) -> {
            int frame = monitor.waiterFrame;
            long timeNs = monitor.timeNs;
            long count = monitor.count;

            // Dropping zero counts also means no row ever has a zero minValue for averageWaitTime
            // to divide by.
            if (count == 0) {
                return;
            }
            if (frame == 0) {
                return;
            }
            // Frames beyond the method table are logged and dropped; frame 0 above is dropped
            // without a log.
            if (frame >= allMethods) {
                Logger2.warn("monitors: frame " + frame + " of " + allMethods);
                return;
            }
            // With a marker active, only monitors whose waiter frame is marked are counted.
            if (marker != null && !marker.isMarked(frame)) {
                return;
            }
            if (selectedThread != null) {
                if (buildPerOwner) {
                    // monitors owned by the selected thread that other threads waited for
                    if (selectedThread.id != monitor.ownerThread || selectedThread.id == monitor.waiterThread) {
                        return;
                    }
                } else if (selectedThread.id != monitor.waiterThread) {
                    return;
                }
            }

            // Rows start at zero and accumulate. For example, two monitors of one class with
            // counts 2 and 3 and times 4,000,000 and 6,000,000 give minValue 5 and maxValue
            // 10,000,000.
            ObjectRow classRow = rows.computeIfAbsent(monitor.monitorClass, (name) -> new ObjectRow(name, 0L, 0L, 0L, 0L, 0L));
            classRow.minValue += count;
            classRow.maxValue += timeNs;
            // Totals cover only monitors that passed the filters, so the bar totals match the rows
            // shown.
            totalCount.addValue(count);
            totalTime.addValue(timeNs);
        });

        ClassQuery query = new ClassSummary(totalTime.getValue())
                .setSnapshot(session)
                .setMinSize(totalCount.getValue())
                .setClassList(rows.values());
        if (query == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return query;
    }

    /**
     * Integer division in the unit of the summed time: 10,000,000 over 5 gives 2,000,000. minValue
     * cannot be zero, since zero-count monitors never create or grow a row.
     */
    private static long averageWaitTime(@NotNull ObjectRow row) {
        return row.maxValue / row.minValue;
    }

    private static class ClassSummary extends ClassQuery {
        private final long threshold;

        /**
         * Converted to milliseconds once, so the wait-time cell can use it directly as a bar
         * total.
         */
        public ClassSummary(long totalTime) {
            this.threshold = InstantUtils.nanosToMillis(totalTime);
        }
    }

    private static final class WaitTimeCell extends SimpleRenderer<ObjectRow> {
        private long threshold;

        @Override
        protected void apply(@NotNull ObjectRow row) {
            // Integer division by 1,000,000 turns a row's summed timeNs into whole milliseconds,
            // so 10,000,000 becomes 10. This is measured against the total copied in by the state
            // listener.
            setValue(row.maxValue / 1_000_000L);
            setTotal(threshold);
        }
    }

    private static final class AverageWaitTimeCell extends SimpleRenderer<ObjectRow> {

        @Override
        protected void apply(@NotNull ObjectRow row) {
            setValue(InstantUtils.nanosToMillis(averageWaitTime(row)));
        }
    }
}
