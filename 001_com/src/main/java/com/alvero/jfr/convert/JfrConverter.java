/*
 * Loads a JFR recording into a ProfilingContext in stages. It reads the header version for
 * logging, parses all events with JMC while reporting bytes read, wraps each item as a JfrEvent,
 * and sorts the events by start time. It then passes every event through a fixed list of sinks and
 * calls finish on each sink. Progress is split into the sub-ranges 1–5, 5–15, 15–95 and 95–100,
 * each popped in a finally block so that a failure still restores the range. Afterwards the object
 * table is loaded with a proto carrying only its current capacity, counts are logged, and the
 * context is reset.
 */
package com.alvero.jfr.convert;

import com.alvero.graph.InvalidSnapshotException;
import com.alvero.graph.ProfilingContext;
import com.alvero.protocol.generated.ThreadFrameTableProto;
import com.alvero.ui.ProgressModel;
import com.alvero.support.FileUtils;
import com.alvero.util2.io.CountingInputStream;
import com.alvero.util2.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.openjdk.jmc.common.item.IItem;
import org.openjdk.jmc.common.item.IItemCollection;
import org.openjdk.jmc.common.item.IItemIterable;
import org.openjdk.jmc.common.item.IType;
import org.openjdk.jmc.common.unit.IQuantity;
import org.openjdk.jmc.flightrecorder.CouldNotLoadRecordingException;
import org.openjdk.jmc.flightrecorder.JfrLoaderToolkit;
import org.openjdk.jmc.flightrecorder.jdk.JdkAggregators;

public class JfrConverter {

  /**
   * Parse and load failures surface as InvalidSnapshotException; a sink throwing during processing
   * propagates unchanged.
   */
  public static void convert(@NotNull File jfrFile, @NotNull ProfilingContext ctx) {
    ProgressModel progress = ProgressModel.getCurrent();
    try {
      // bytes 4..7 of the header hold the major and minor version
      byte[] buf = FileUtils.readPrefix(jfrFile, 8);
      int verMajor = ((buf[4] & 0xff) << 16) | (buf[5] & 0xff);
      int verMinor = ((buf[6] & 0xff) << 16) | (buf[7] & 0xff);
      log("JFR file version: " + verMajor + "." + verMinor);
    } catch (IOException e) {
      throw new InvalidSnapshotException(jfrFile, e);
    }
    IItemCollection allItems;
    progress.pushRange(1, 5);
    // The stream reports cumulative bytes read against the file length, so the 1–5 range tracks
    // loading.
    try (ProgressFileInputStream input = new ProgressFileInputStream(jfrFile, progress)) {
      allItems = JfrLoaderToolkit.loadEvents(input);
    } catch (IOException | CouldNotLoadRecordingException ioException) {
      throw new InvalidSnapshotException(jfrFile, ioException);
    } catch (ClassCastException | InternalError specificException) {
      String message = "Failed to parse the JFR file";
      Log.error(message, specificException);
      throw new InvalidSnapshotException(jfrFile, message);
    } finally {
      progress.popRange();
    }
    ArrayList<JfrEvent> items = new ArrayList<>();
    log("Creating events...");
    progress.pushRange(5, 15);
    try {
      // Counting first gives per-item progress a denominator; the collection is therefore iterated
      // twice.
      long itemCount = allItems.stream().mapToLong(IItemIterable::getItemCount).sum();
      long item = 0;
      for(IItemIterable itemGroup : allItems) {
        IType type = itemGroup.getType();
        Iterator<IItem> ii = itemGroup.iterator();
        while(ii.hasNext()) {
          IItem jfrItem = ii.next();
          progress.setProgress(item++, itemCount);
          // JfrEvent.create may return null, and such items are dropped.
          JfrEvent event = JfrEvent.create(type, jfrItem);
          if (event != null) items.add(event);
        }
      }
    } finally {
      progress.popRange();
    }
    // Checked after filtering, so a recording whose items all fail to convert is also rejected.
    if (items.isEmpty()) {
      throw new InvalidSnapshotException(jfrFile, "The recording is empty");
    }
    // Sinks rely on chronological order; MonitorHandler, for example, takes its first accepted
    // event's time as the window start.
    items.sort(Comparator.comparing(JfrEvent::getStartTime));
    IQuantity jvmStartTime = allItems.getAggregate(JdkAggregators.JVM_START_TIME);
    // Without a JVM start aggregate, the earliest event's start time becomes the session start.
    RecordingSession rs = new RecordingSession(ctx, jvmStartTime != null ? jvmStartTime : items.get(0).getStartTime());
    ArrayList<EventSink> steps = new ArrayList<>();
    steps.add(new ProtoEventWriter(ctx, rs));
    steps.add(new MetricsHandler(ctx, rs));
    steps.add(new MonitorHandler(ctx, rs));
    steps.add(new ExceptionCounter(ctx, rs));
    steps.add(new PropertyHandler(ctx, rs));
    steps.add(new AllocationHandler(ctx, rs));
    steps.add(new CpuSampleHandler(ctx, rs));
    log("Processing events...");
    progress.pushRange(15, 95);
    try {
      for (JfrEvent event : withProgress(items, progress)) {
        // Each event visits every sink in list order before the next event is taken.
        for (EventSink step : steps) {
          step.process(event);
        }
      }
    } finally {
      progress.popRange();
    }
    progress.pushRange(95, 100);
    try {
      // finish runs once per sink, in the same order as processing.
      for (EventSink step : withProgress(steps, progress)) {
        step.finish();
      }
    } finally {
      progress.popRange();
    }
    ctx.getObjects().load(ThreadFrameTableProto.newBuilder()
                                   .setCapacity(ctx.getObjects().capacity())
                                   .build());
    log("JFR: threads: " + ctx.getThreads().size());
    log("JFR: frames: " + ctx.getFrameCount());
    log("JFR: methods: " + ctx.getCallTree().size());
    log("JFR: TFI size: " + ctx.getObjects().capacity());
    ctx.reset();
  }

  /**
   * A case-sensitive prefix check on the bare file name.
   */
  public static boolean isFlrFile(@NotNull String fileName) {
    return fileName.startsWith("FLR");
  }

  private static void log(@NotNull String message) {
    Log.info(message);
  }

  /**
   * Builds a fresh counter for each iterator() call; each next() reports the count before
   * incrementing, so three elements report 0/3, 1/3 and 2/3.
   */
  private static <T> Iterable<T> withProgress(@NotNull Collection<T> list, @NotNull ProgressModel progress) {
    return () -> new Iterator<>() {

      final int total = list.size();

      private final Iterator<T> delegate = list.iterator();
      private int count;

      @Override
      public boolean hasNext() {
        return delegate.hasNext();
      }

      @Override
      public T next() {
        T value = delegate.next();
        progress.setProgress(count++, total);
        return value;
      }
    };
  }

  private static class ProgressFileInputStream extends CountingInputStream {

    @NotNull
    private final ProgressModel progress;
    private final long fileLength;

    public ProgressFileInputStream(@NotNull File file, @NotNull ProgressModel progress) throws FileNotFoundException {
      super(new FileInputStream(file));
      this.progress = progress;
      this.fileLength = file.length();
    }

    @Override
    protected void afterRead(long count) {
      super.afterRead(count);
      // Reads that return no bytes or end of stream do not report progress.
      if (count > 0) progress.setProgress(getCount(), fileLength);
    }
  }
}
