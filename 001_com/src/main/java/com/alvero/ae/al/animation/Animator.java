/*
 * Drives frame callbacks over a fixed duration. start spawns a daemon thread running a Ticker,
 * which turns elapsed time into a fraction of the duration and eases it. It hands the value to the
 * listeners through EventDispatch.runLater and sleeps out the rest of each frame interval. Only
 * one ticker is current: start cancels the previous one and stop cancels the current one, and the
 * ticker checks for that between frames.
 */
package com.alvero.ae.al.animation;

import com.alvero.annotations.NotNull;
import com.alvero.support.AppException;
import com.alvero.support.EventDispatch;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ag.concurrent.DaemonThreadFactory;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class Animator {
	private @NotNull Easing easing = Easings.identity();
	private long durationMillis = 190;
	private long frameIntervalNanos;
	private boolean looping;
	private final @NotNull ArrayList<FrameListener> listeners = new ArrayList<>();

	public static @NotNull Animator create() {
		return new Animator();
	}

	public Animator() {
		setFrameRate(60);
	}

	public @NotNull Animator setEasing(@NotNull Easing easing) {
		this.easing = easing;
		return this;
	}

	public @NotNull Animator setDuration(long millis) {
		if(millis<=0){
			throw new UnexpectedValueException(millis);
		}
		this.durationMillis = millis;
		return this;
	}

	public @NotNull Animator setFrameRate(int fps) {
		if(fps<=0){
			throw new UnexpectedValueException(fps);
		}
		// At the default 60 fps this is 1,000,000,000 / 60 = 16,666,666 ns per frame.
		this.frameIntervalNanos = TimeUnit.SECONDS.toNanos(1) / fps;
		return this;
	}

	public @NotNull Animator setLooping(boolean looping) {
		this.looping = looping;
		return this;
	}

	public @NotNull Animator addListener(@NotNull FrameListener listener) {
		listeners.add(listener);
		return this;
	}

	private final @NotNull AtomicReference<Ticker> currentTicker = new AtomicReference<>();

	public void start() {
		var ticker = new Ticker();
		// The swap runs here, before the new thread starts, so the earlier ticker is cancelled
		// before this one draws a frame and a stop() right after start() finds this one.
		var last = currentTicker.getAndSet(ticker);
		if (last != null) {
			// cancel(true) makes done report done, so the old ticker's next checkCancelled throws
			// and its thread ends.
			last.done.cancel(true);
		}
		var t = DaemonThreadFactory.INSTANCE.newThread(() -> {
			try {
				ticker.run();
			} catch (AppException ignored) {
				// canceled
			}
		});
		t.start();
	}

	public void stop() {
		var ticker = currentTicker.get();
		if (ticker != null) {
			ticker.done.cancel(true);
		}
	}

	private final class Ticker {
		private double time;
		private final @NotNull CompletableFuture<?> done = new CompletableFuture<>();

		public Ticker() {
		}

		public double getTime() {
			return time;
		}

		public double getEasedTime() {
			return easing.apply(getTime());
		}

		private double toNormalized(double millis) {
			return millis / durationMillis;
		}

		public void run() {
			// Each pass covers the duration once; looping repeats it with a fresh start time.
			while (true) {
				var startNanos = System.nanoTime();
				var endNanos = startNanos + TimeUnit.MILLISECONDS.toNanos(durationMillis);
				var lastNanos = startNanos;
				// Inside this loop the elapsed time is below the duration, so the normalized time
				// stays under 1; 95 ms into 190 ms gives 0.5.
				while (lastNanos < endNanos) {
					checkCancelled();
					waitFrame(TimeUnit.NANOSECONDS.toMillis(lastNanos - startNanos));
					lastNanos = System.nanoTime();
				}

				// A last frame at exactly the full duration makes the listeners end on time 1
				// before a loop restarts or the ticker finishes.
				checkCancelled();
				waitFrame(durationMillis);

				if (looping) {
					continue;
				}
				break;
			}

			done.complete(null);
		}

		private void waitFrame(long millis) {
			var lastNanos = System.nanoTime();
			time = toNormalized(millis);
			// join blocks this thread until the listeners have rendered, so frames do not pile up
			// behind each other.
			renderFrame(getEasedTime()).join();

			var elapsedNanos = System.nanoTime() - lastNanos;
			// Only the time left in the frame interval is slept; a frame that took longer starts
			// the next one at once.
			var waitNanos = frameIntervalNanos - elapsedNanos;
			if (waitNanos > 0) {
				// Thread.sleep takes millis plus a sub-millisecond nanos part: 10,500,000 ns
				// becomes 10 ms and 500,000 ns.
				var millis2 = waitNanos / 1_000_000;
				var nanos2 = (int) (waitNanos % 1_000_000);
				try {
					Thread.sleep(millis2, nanos2);
				} catch (InterruptedException ignored) {
				}
			}
		}

		private @NotNull CompletableFuture<?> renderFrame(double time) {
			var future = new CompletableFuture<Void>();
			EventDispatch.runLater(() -> {
				var n = listeners.size();
				for (int i = 0; i < n && !future.isDone(); i++) {
					listeners.get(i).render(time);
				}
				future.complete(null);
				Toolkit.getDefaultToolkit().sync();
			});
			return future;
		}

		private void checkCancelled() {
			if (done.isDone()) {
				throw new AppException();
			}
		}
	}
}
