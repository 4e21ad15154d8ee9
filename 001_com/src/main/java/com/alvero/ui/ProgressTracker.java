/*
 * Turns progress of nested steps into one overall percent. Each pushRange narrows the active
 * window; recalculate folds the range stack into an offset and a scale, and setPercent maps a
 * local percent through them, raising reportedPercent and notifying listeners. ProgressStep, track
 * and iterate wrap the push, advance and pop cycle for loops, and popRange must match each
 * pushRange. current picks the running SessionThread's tracker or a shared one that ignores
 * progress.
 */
package com.alvero.ui;

import com.alvero.SessionThread;
import com.alvero.util.Beeper;
import com.alvero.util.function.ItemConsumer;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.collections.IdCollection;
import com.alvero.snapshot.collections.IdIterator;
import com.alvero.snapshot.collections.IdSet;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Stack;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// Tracks progress through nested percent ranges and notifies listeners.
public class ProgressTracker {
    @NotNull
    private final ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>(2);

    @NotNull
    private final Stack<PercentRange> ranges = new Stack<PercentRange>();

    /**
     * Last overall percent reported; it only grows until reset.
     */
    private int reportedPercent;
    /**
     * Scale and offset mapping a percent inside the innermost range to an overall percent.
     */
    private double remainingFraction;
    private int completedPercent;

    @Nullable
    private String title;
    @Nullable
    private String myDescription;

    private boolean indeterminate;

    // time of the last throttled pause, at most one per 250 ms
    private long lastNotifyTime;

    @NotNull
    private TimeSource timeSource = new TimeSource();

    public ProgressTracker() {
        myDescription = "";
        remainingFraction = 1.0;
        reportedPercent = 0;
        completedPercent = 0;
        lastNotifyTime = 0;
    }

    /**
     * Shared by every thread that is not a SessionThread.
     */
    static private final ProgressTracker NO_OP = new NoOpProgressTracker();

    @NotNull
    public static ProgressTracker current() {
        Thread thread = Thread.currentThread();
        ProgressTracker model = thread instanceof SessionThread ? ((SessionThread) thread).getProgressTracker() : NO_OP;
        return model;
    }

    private static final class PercentRange {
        public final int startPercent;
        public final int endPercent;

        public PercentRange(int startPercent, int endPercent) {
            this.startPercent = startPercent;
            this.endPercent = endPercent;
        }
    }

    private static final class NoOpProgressTracker extends ProgressTracker {
        @Override
        public void reset() {
        }

        @Override
        public void addListener(ChangeListener listener) {
        }

        @Override
        public void removeListener(ChangeListener listener) {
        }

        @Override
        public void pushRange(int from, int to) {
        }

        @Override
        public void popRange() {
        }

        @Override
        public void setProgress(long current, long total) {
        }

        @Override
        public void setPercent(int percent) {
        }

        @Override
        public int getPercent() {
            return 0;
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public void setDescription(@Nullable String s) {
        }
    }

    /**
     * Reports progress of a counted loop inside the range pushed by beginStep; close pops that
     * range, so it belongs in try-with-resources.
     */
    public static class ProgressStep implements Closeable {
        @NotNull
        final ProgressTracker owner;

        int done;
        int total;

        int stepSize;
        int nextThreshold;

        private ProgressStep(@NotNull ProgressTracker owner, int from, int to, int total) {
            Checks.check(to > from);
            Checks.checkPercent(to);
            this.owner = owner;
            this.total = total;


            done = 0;
            // Elements per overall percent of the range, e.g. total 400 over [20, 60) gives 10, so
            // setProgress runs every tenth element rather than on each.
            stepSize = Checks.atLeastOne(total / (to - from));
            nextThreshold = stepSize;
        }

        // call per element, in inner loop
        public void advance() {
            ++done;
            // Calls past total are ignored, which also keeps a total of 0 away from the division
            // in percentOf.
            if (done > total)
                return;
            if (done < nextThreshold)
                return;
            owner.setProgress(done, total);
            nextThreshold += stepSize;
        }

        @Override
        public void close() {
            owner.popRange();
        }
    }

    /**
     * Its step spans 0 to 100 of the range already on top and pushes none, so there is nothing to
     * pop.
     */
    public final class TrackedIterator{
        @NotNull
        private final IdIterator source;

        @NotNull
        private final ProgressStep step;

        private TrackedIterator(@NotNull IdCollection<?> set) {
            this.source =set.iterator();
            this.step = new ProgressStep(ProgressTracker.this, 0, 100, set.size());
        }

        public int currentIndex() {
            return source.currentIndex();
        }

        public boolean hasNext(){
            // Each true result counts as one element, so hasNext should be called once per
            // element.
            boolean hasNext = source.hasNext();
            if (hasNext)
                step.advance();

            return hasNext;
        }

    }

    public void reset() {
        // Clears ranges and the reported percent but keeps title, description and indeterminate
        // state.
        reportedPercent = 0;
        ranges.clear();

        recalculate();
    }

    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    private void fireChanged() {
        ChangeEvent e = new ChangeEvent(this);
        // Size is read once, so a listener added during notification waits for the next change.
        for (int i = 0, size = listeners.size(); i < size; ++i) {
            listeners.get(i).stateChanged(e);
        }
    }

    // [start, end)
    public void pushRange(int start, int end) {
        if (start < 0 || end < 0 || end > 100 || start > end)
            throw new IllegalArgumentException("wrong range: [" + start + ", " + end + "]");

        // Moves to start within the enclosing range first, so the reported percent sits at the new
        // range's beginning.
        setPercent(start);

        ranges.push(new PercentRange(start, end));

        recalculate();
    }

    @NotNull
    public ProgressStep beginStep(int start, int end, int total) {
        pushRange(start, end);
        return new ProgressStep(this, start, end, total);
    }

    public <T> void track(int start, int end, @NotNull Collection<T> values, @NotNull ItemConsumer<T> consumer) {
        try (ProgressStep step = beginStep(start, end, values.size())) {
            for (T val : values) {
                consumer.accept(val);
                step.advance();
            }
        }
    }

    public TrackedIterator iterate(@NotNull IdSet set){
        return new TrackedIterator(set);
    }

    private void recalculate() {
        remainingFraction = 1;
        completedPercent = 0;

        for (int i = 0, size = ranges.size(); i < size; i++) {
            PercentRange range = ranges.get(i);

            // Each range adds its start scaled by what outer ranges leave, then shrinks that scale
            // by its width: [20, 60) then [50, 100) gives 20 + 50*0.4 = 40 and scale 0.2. The
            // compound assignment truncates to int at every step.
            completedPercent += range.startPercent * remainingFraction;

            remainingFraction *= (range.endPercent - range.startPercent) / 100.0;
        }
    }

    public void popRange() {
        // Stack.pop throws EmptyStackException with no range pushed. After recalculating for the
        // parent, endPercent - 1 is a parent-local percent, so [20, 60) alone lifts the total to
        // 59.
        PercentRange range = ranges.pop();

        recalculate();

        // if there is some remaining percent into this range, eat it
        setPercent(range.endPercent - 1);
    }

    public void setProgress(long progress, long total) {
        setPercent(percentOf(progress, total));
    }

    public static int percentOf(long progress, long total) {
        // A total of 0 throws ArithmeticException; 250 of 1000 gives 25.
        return (int) ((100 * progress) / total);
    }

    public void setPercent(int percent) {
        pollTimeSource();
        // With offset 40 and scale 0.2, local 50 becomes 40 + 10 = 50; values at or below the
        // reported one are dropped, so listeners hear only rises.
        int newPercent = completedPercent + (int) (remainingFraction * percent);

        if (newPercent <= reportedPercent) {
            return;
        }


        reportedPercent = newPercent;

        fireChanged();

        // The pause comes after listeners have been notified.
        long now = System.currentTimeMillis();
        if (now - lastNotifyTime > 250) {
            lastNotifyTime = now;
            Beeper.sleep(1);
        }

        pollTimeSource();
    }

    public int getPercent() {
        return reportedPercent;
    }

    @NotNull
    public final TimeSource getTimeSource() {
        return timeSource;
    }

    public final void setTimeSource(@NotNull TimeSource timeSource) {
        this.timeSource = timeSource;
    }

    public final void pollTimeSource() {
        timeSource.poll();
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public void setTitle(@Nullable String title) {
        // Title, description and indeterminate setters fire only on a real change.
        if (Objects.equals(this.title, title))
            return;

        this.title = title;
        fireChanged();
    }

    @Nullable
    public String getDescription() {
        return myDescription;
    }

    public void setDescription(@Nullable String description) {
        if (Objects.equals(this.myDescription, description))
            return;

        this.myDescription = description;
        fireChanged();
    }

    public final boolean isIndeterminate() {
        return indeterminate;
    }

    public final void setIndeterminate(boolean indeterminate) {
        if (this.indeterminate == indeterminate)
            return;

        this.indeterminate = indeterminate;
        fireChanged();
    }
}
