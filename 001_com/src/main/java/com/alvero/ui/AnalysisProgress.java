/*
 * Tracks the percent, title, description and done state of a long task and notifies Swing change
 * listeners. Callers nest sub-ranges with pushRange and popRange: recalculate folds the range
 * stack into one offset and scale, so setPercent maps a local 0–100 value to an overall percent
 * that only ever rises. ProgressStep and SetBitIterator turn counted work into setProgress calls,
 * and setPercent polls the run's cancellation state before and after each report. current() gives
 * each NumberedThread its own context and every other thread one shared instance that drops ranges
 * and percents.
 */
package com.alvero.ui;

import com.alvero.NumberedThread;
import com.alvero.support.Utils;
import com.alvero.support.ExecutionState;
import com.alvero.support.WriteGuard;
import com.alvero.support.function.ValueConsumer;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.marker.BitIterator;
import com.alvero.marker.Marker;
import com.alvero.marker.MemPartMarker;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Stack;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnalysisProgress {
	@NotNull
	private final ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>(2);

	@NotNull
	private final Stack<Range> ranges = new Stack<Range>();
	/**
	 * Highest overall percent reached so far; setPercent ignores any value not above it, and only
	 * reset lowers it.
	 */
	private int lastPercent = 0;
	/**
	 * baseOffset and scale are derived from ranges by recalculate and must be rebuilt after every
	 * push or pop.
	 */
	private int baseOffset;
	private double scale = 1.0;

	@Nullable
	private String title;
	@Nullable
	private String myDescription = "";
	private boolean done;
	private boolean indeterminate;
	private long lastUpdateMillis = 0L;

	@NotNull
	private WriteGuard monitor = new WriteGuard();
	/** The run this progress reports for; once it is stopped, the next poll ends the task. */
	@Nullable
	private ExecutionState runner;

	@NotNull
	public static AnalysisProgress current() {
		final Thread t = Thread.currentThread();
		// Threads that are not a NumberedThread all share NO_OP, so title, done, runner and
		// monitor set through it are shared between them too.
		return t instanceof NumberedThread ? ((NumberedThread) t).getContext() : NO_OP;
	}

	/** The progress of the worker thread that calls it, as current (the inspection threads report through it). */
	@NotNull
	public static AnalysisProgress create() {
		return current();
	}

	@NotNull
	public static AnalysisProgress getInstance() {
		return current();
	}

	@NotNull
	public static AnalysisProgress instance() {
		return current();
	}

	@NotNull
	public static AnalysisProgress start() {
		return current();
	}

	/**
	 * Returns to 0 with no open ranges, so percents map one to one again; listeners hear nothing
	 * until the next rise.
	 */
	public void reset() {
		lastPercent = 0;
		ranges.clear();
		recalculate();
	}

	public void addListener(final ChangeListener l) {
		listeners.add(l);
	}

	public void removeListener(final ChangeListener l) {
		listeners.remove(l);
	}

	public void addChangeListener(final ChangeListener l) {
		addListener(l);
	}

	public void removeChangeListener(final ChangeListener l) {
		removeListener(l);
	}

	/**
	 * Volatile so a thread showing the dialog reads the flag a worker set; setCancellable notifies
	 * even when the value does not change.
	 */
	private volatile boolean cancellable;

	/** Whether the user may cancel the job from now on: the progress dialog then shows a Cancel button. */
	public void setCancellable(final boolean cancellable) {
		this.cancellable = cancellable;
		fireChanged();
	}

	public boolean isCancellable() {
		return cancellable;
	}

	/**
	 * Listeners run synchronously on the thread that changed the state, which may be a worker
	 * thread; the bound is read once, so a listener added during the loop is not called this
	 * round.
	 */
	private void fireChanged() {
		final ChangeEvent event = new ChangeEvent(this);
		for (int i = 0, n = listeners.size(); i < n; i++) {
			listeners.get(i).stateChanged(event);
		}
	}

	/**
	 * Percents are in the enclosing range's 0–100 scale. The start is reported first, in the outer
	 * mapping, before the push narrows it; e.g. with no ranges, pushRange(20, 60) reports 20, and
	 * afterwards local 50 maps to 20 + 0.4 × 50 = 40.
	 */
	public void pushRange(final int startPercent, final int endPercent) {
		if (startPercent < 0 || endPercent < 0 || endPercent > 100 || startPercent > endPercent) {
			throw new IllegalArgumentException("wrong range: [" + startPercent + ", " + endPercent + "]");
		}

		setPercent(startPercent);
		ranges.push(new Range(startPercent, endPercent));
		recalculate();
	}

	/**
	 * Pushes the range and returns a ProgressStep whose close pops it, so it belongs in a
	 * try-with-resources block as forEachWithProgress uses it.
	 */
	@NotNull
	public ProgressStep beginSteps(final int startPercent, final int endPercent, final int count) {
		pushRange(startPercent, endPercent);
		return new ProgressStep(this, startPercent, endPercent, count);
	}

	public <T> void forEachWithProgress(
			final int startPercent, final int endPercent, @NotNull final Collection<T> c, @NotNull final ValueConsumer<T> consumer) {
		// The try block pops the range even when the consumer throws; each element counts one
		// tick.
		try (final ProgressStep steps = beginSteps(startPercent, endPercent, c.size())) {
			for (final T elem : c) {
				consumer.accept(elem);
				steps.tick();
			}
		}
	}

	@NotNull
	public TrackedIterator track(@NotNull final MemPartMarker marker) {
		return new TrackedIterator(marker);
	}

	@NotNull public TrackedIterator iterate(@NotNull final MemPartMarker marker) { return track(marker); }

	/** SetBitIterator under the names the inspections use for what track and iterate return. */
	public class ProgressIterator extends SetBitIterator {
		private ProgressIterator(@NotNull final Marker<?> marker) {
			super(marker);
		}
	}

	public final class TrackedIterator extends ProgressIterator {
		private TrackedIterator(@NotNull final Marker<?> marker) {
			super(marker);
		}
	}

	public class SetBitIterator {
		@NotNull
		private final BitIterator source;
		@NotNull
		private final ProgressStep step;

		/**
		 * No range is pushed here: the step spans 0–100 of whatever ranges are open when it ticks,
		 * so there is nothing to close.
		 */
		private SetBitIterator(@NotNull final Marker<?> marker) {
			source = marker.iterator();
			step = new ProgressStep(AnalysisProgress.this, 0, 100, marker.cardinality());
		}

		/**
		 * Returns the BitIterator's current value, the same one current() and next() return; it is
		 * not a count.
		 */
		public int getTotal() {
			return source.current();
		}

		public int current() { return getTotal(); }

		public boolean advance() { return tryAdvance(); }

		/** Moves to the next set bit; call it once before each next(). */
		public boolean hasNext() { return tryAdvance(); }

		public int next() { return getTotal(); }

		/**
		 * Each successful advance counts one tick toward the marker's cardinality; a false result
		 * leaves the progress unchanged.
		 */
		public boolean tryAdvance() {
			final boolean result = source.advance();
			if (result) {
				step.tick();
			}
			return result;
		}
	}

	public static class ProgressStep implements Closeable {
		@NotNull
		final AnalysisProgress owner;
		int count;
		int total;

		/**
		 * increment is about how many ticks make one percent point of the range; nextThreshold is
		 * the count at which the next report goes out.
		 */
		int increment, nextThreshold;

		private ProgressStep(
				@NotNull final AnalysisProgress progress,
				final int startPercent,
				final int endPercent,
				final int count) {
			Preconditions.requireTrue(endPercent > startPercent);
			Preconditions.requirePositive(endPercent);

			owner = progress;
			total = count;
			this.count = 0;
			// Integer division: 1000 items over 20–60 give increment 25, so reports at counts 25,
			// 50, 75 and on. With fewer items than percent points it is 0, nextThreshold stays at
			// 0, and every tick reports.
			increment = Preconditions.requireNonNegative(total / (endPercent - startPercent));
			nextThreshold = increment;
		}

		public void advance() { tick(); }

		public void step() { tick(); }

		public void tick() {
			this.count++;
			// Ticks past the announced count are ignored, so extra calls cannot report beyond 100
			// of the range.
			if (this.count > total) {
				return;
			}

			if (this.count < nextThreshold) {
				return;
			}

			// count/total becomes 0–100 and is mapped through the range that beginSteps pushed.
			owner.setProgress(this.count, total);
			nextThreshold += increment;
		}

		@Override
		public void close() {
			owner.popRange();
		}
	}

	/**
	 * Pops the stack (EmptyStackException when no range is open), returns to the outer mapping and
	 * reports the popped end minus one in outer terms; e.g. popping 20–60 reports 59, so a
	 * following pushRange(60, …) still counts as a rise and notifies.
	 */
	public void popRange() {
		final Range range = ranges.pop();
		recalculate();

		setPercent(range.end - 1);
	}

	/**
	 * Folds ranges from the outermost in: each adds its start scaled by the ranges outside it,
	 * then narrows scale. With 20–60 then 50–100: offset 20 + 0.4 × 50 = 40, scale 0.4 × 0.5 =
	 * 0.2. The compound assignment truncates the double sum to int at each step.
	 */
	private void recalculate() {
		scale = 1.0;
		baseOffset = 0;

		for (int i = 0, n = ranges.size(); i < n; i++) {
			final Range r = ranges.get(i);

			baseOffset += scale * r.start;
			scale *= (r.end - r.start) / 100.0;
		}
	}

	public void setProgress(final long done, final long total) {
		final int percent = percentOf(done, total);
		setPercent(percent);
	}

	public void setProgress(final int percent) {
		setPercent(percent);
	}

	/**
	 * Starts the next step of a task: the point between steps where a cancelled task stops.
	 */
	public void nextStep() {
		pollMonitor();
	}

	public void update(final long done, final long total) {
		setProgress(done, total);
	}

	public void startRange(final int startPercent, final int endPercent) { pushRange(startPercent, endPercent); }

	public void startStage(final int startPercent, final int endPercent) { pushRange(startPercent, endPercent); }

	public void startPhase(final int startPercent, final int endPercent) { pushRange(startPercent, endPercent); }

	public void setStages(final int startPercent, final int endPercent) { pushRange(startPercent, endPercent); }

	public void beginStep(final int startPercent, final int endPercent) { pushRange(startPercent, endPercent); }

	public void setRange(final int startPercent, final int endPercent) { pushRange(startPercent, endPercent); }

	public void finishStep() { popRange(); }

	public void finishStage() { popRange(); }

	public void finishPhase() { popRange(); }

	public void endStep() { popRange(); }

	@NotNull
	public ProgressStep beginCountedStep(final int startPercent, final int endPercent, final int count) { return beginSteps(startPercent, endPercent, count); }

	@NotNull
	public ProgressStep startStep(final int startPercent, final int endPercent, final int count) { return beginSteps(startPercent, endPercent, count); }

	@NotNull
	public ProgressStep startSteps(final int startPercent, final int endPercent, final int count) { return beginSteps(startPercent, endPercent, count); }

	/** Throws if the task was cancelled, like nextStep. */
	public void checkCanceled() { pollMonitor(); }

	/** Closes the range that setStages/startStep opened, as popRange. */
	public void finish() { popRange(); }

	public void beginRange(final int startPercent, final int endPercent) {
		pushRange(startPercent, endPercent);
	}

	public void endRange() {
		popRange();
	}

	/**
	 * Truncates toward zero, e.g. 1 of 3 gives 33; total must be non-zero, since long division by
	 * zero throws ArithmeticException.
	 */
	public static int percentOf(final long done, final long total) {
		return (int) (100 * done / total);
	}

	/**
	 * Polls cancellation even when the value does not rise, so any call can end a cancelled task.
	 */
	public void setPercent(final int newPercent) {
		pollMonitor();

		// Local 0–100 mapped into the open ranges, e.g. 50 with offset 40 and scale 0.2 gives 40 +
		// 10 = 50.
		final int percent = baseOffset + (int) (scale * newPercent);

		if (percent <= lastPercent) {
			// do not change percents back and forth
			return;
		}
		lastPercent = percent;

		fireChanged();

		// At most about every 250 ms the worker sleeps 1 ms after notifying, letting other threads
		// run; the second poll then sees a cancellation made meanwhile.
		final long nowMillis = System.currentTimeMillis();

		if (nowMillis - lastUpdateMillis > 250) {
			lastUpdateMillis = nowMillis;
			Utils.sleep(1L);
		}

		pollMonitor();
	}

	public int getPercent() {
		return lastPercent;
	}

	@NotNull
	public final WriteGuard getMonitor() {
		return monitor;
	}

	public final void setMonitor(@NotNull final WriteGuard monitor) {
		this.monitor = monitor;
	}

	/** The cancellation state that pollMonitor checks. */
	@NotNull
	public final WriteGuard getStatus() {
		return monitor;
	}

	public final void setRunner(@Nullable final ExecutionState runner) {
		this.runner = runner;
	}

	/**
	 * The read-only flag is only ever set here, never cleared, so once a stopped runner has been
	 * seen, every later checkWritable meets a read-only monitor even if the runner is replaced.
	 */
	public final void pollMonitor() {
		if (runner != null && runner.isStopped()) {
			monitor.setReadOnly(true);
		}
		monitor.checkWritable();
	}

	@Nullable
	public String getTitle() {
		return title;
	}

	public void setTitle(@Nullable final String title) {
		// Listeners hear only real changes; two nulls or equal strings count as no change.
		if (Objects.equals(this.title, title)) {
			return;
		}
		this.title = title;
		fireChanged();
	}

	@Nullable
	public String getDescription() {
		return myDescription;
	}

	public void setDescription(@Nullable final String string) {
		if (Objects.equals(this.myDescription, string)) {
			return;
		}
		this.myDescription = string;
		fireChanged();
	}

	public void setText(@Nullable final String text) {
		setDescription(text);
	}

	public void setStatus(@Nullable final String text) {
		setDescription(text);
	}

	public void setStatusText(@Nullable final String text) { setDescription(text); }

	public final void setIndeterminate(final boolean indeterminate) {
		if (this.indeterminate == indeterminate) {
			return;
		}
		this.indeterminate = indeterminate;
		fireChanged();
	}

	public final boolean isDone() {
		return done;
	}

	public final void setDone(final boolean done) {
		if (this.done == done) {
			return;
		}
		this.done = done;
		fireChanged();
	}

	private static final class Range {
		public final int start, end;

		public Range(final int start, final int end) {
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * Ignores listeners, ranges and percents, so pushes and pops need no balance here; methods it
	 * does not override, such as setTitle, setDone and pollMonitor, still run the base code on
	 * this one shared instance.
	 */
	private static final class NullProgressTracker extends AnalysisProgress {
		@Override
		public void reset() {
		}

		@Override
		public void addListener(final ChangeListener l) {
		}

		@Override
		public void removeListener(final ChangeListener l) {
		}

		@Override
		public void pushRange(final int startPercent, final int endPercent) {
		}

		@Override
		public void popRange() {
		}

		@Override
		public void setProgress(final long done, final long total) {
		}

		@Override
		public void setPercent(final int newPercent) {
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
		public void setDescription(@Nullable final String string) {
		}
	}

	private static final AnalysisProgress NO_OP = new NullProgressTracker();
}
