package com.alvero.jfr.events;

import com.alvero.annotations.NotNull;
import com.alvero.ag.log.Logger2;
import com.alvero.jfr.convert.JfrConverter;
import com.alvero.snapshot.InvalidSnapshotException;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.TimelineData;
import com.alvero.protocol.generated.ThreadFrameTableProto;
import com.alvero.ui.AnalysisProgress;
import com.alvero.util2.io.CountingInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.openjdk.jmc.common.item.IItem;
import org.openjdk.jmc.common.item.ItemCollectionToolkit;
import org.openjdk.jmc.common.unit.IQuantity;
import org.openjdk.jmc.flightrecorder.CouldNotLoadRecordingException;
import org.openjdk.jmc.flightrecorder.internal.EventArray;
import org.openjdk.jmc.flightrecorder.internal.EventArrays;
import org.openjdk.jmc.flightrecorder.internal.FlightRecordingLoader;
import org.openjdk.jmc.flightrecorder.jdk.JdkAggregators;

/**
 * Entry of the JFR reading that the snapshot model (SnapshotInfo, Database) calls.
 */
public final class JfrLoader {
  private JfrLoader() {
  }

  /**
   * A JFR recording starts with the magic "FLR".
   */
  public static boolean isJfrFile(@NotNull String signature) {
    return JfrConverter.isFlrFile(signature);
  }

  /**
   * Reads a recording into the session in phases: load the events by type with their category
   * paths, turn them into events (threads and stacks are added to the session's tables as they
   * are met), sort them by start time and keep them with their types on the session's timeline,
   * feed each event to every handler in list order, then let each handler finish.
   */
  public static void loadRecording(@NotNull File jfrFile, @NotNull ProfilingSession session) {
    AnalysisProgress progress = AnalysisProgress.getInstance();
    EventArrays arrays;
    // Loading the file takes progress 1..5%, building events 5..15%, per-event processing 15..95%
    // and the handlers' finish 95..100%.
    progress.pushRange(1, 5);
    try (ProgressFileInputStream input = new ProgressFileInputStream(jfrFile, progress)) {
      arrays = FlightRecordingLoader.loadStream(input, false, false);
    } catch (IOException | CouldNotLoadRecordingException e) {
      throw new InvalidSnapshotException(jfrFile, e);
    } catch (ClassCastException | InternalError e) {
      String message = "Failed to parse the JFR file";
      Logger2.error(message, e);
      throw new InvalidSnapshotException(jfrFile, message);
    } finally {
      // In finally, so the progress range stack stays balanced when loading fails.
      progress.popRange();
    }
    Logger2.info("JFR file version: " + arrays.getParserStats().getMajorVersion() + "." + arrays.getParserStats().getMinorVersion());

    EventProcessor processor = new EventProcessor(session);
    TimelineData timeline = session.getCounters();
    ArrayList<JfrEvent> events = new ArrayList<>();
    progress.pushRange(5, 15);
    try {
      // The total over all arrays lets one progress bar cover every type.
      long itemCount = Arrays.stream(arrays.getArrays()).mapToLong(array -> array.getEvents().length).sum();
      long item = 0;
      for (EventArray array : arrays.getArrays()) {
        EventType type = new EventType(array.getType(), array.getTypeCategory());
        // The parser gives several arrays for one type (one per chunk or layout): one marker a type.
        if (!timeline.getMarkers().contains(type)) timeline.getMarkers().add(type);
        for (IItem jfrItem : array.getEvents()) {
          progress.setProgress(item++, itemCount);
          JfrEvent event = processor.createEvent(type, jfrItem);
          // Items that createEvent turns down are left out of the timeline and never reach the
          // handlers.
          if (event != null) events.add(event);
        }
      }
    } finally {
      progress.popRange();
    }
    // The timeline start below reads events.get(0), so an empty recording must stop here.
    if (events.isEmpty()) {
      throw new InvalidSnapshotException(jfrFile, "The recording is empty");
    }
    // List.sort is stable, so events with equal start times keep their load order.
    events.sort(Comparator.comparing(JfrEvent::getStartTime));
    // The JVM start is aggregated over all loaded items, including those createEvent dropped.
    // Without it the earliest event's start is used.
    IQuantity jvmStartTime = ItemCollectionToolkit
      .build(Arrays.stream(arrays.getArrays()).flatMap(array -> Arrays.stream(array.getEvents())))
      .getAggregate(JdkAggregators.JVM_START_TIME);
    timeline.setStartTime(jvmStartTime != null ? jvmStartTime : events.get(0).getStartTime());
    timeline.getRecords().addAll(events);

    // Each event goes to the handlers in this order, and finish runs in the same order.
    ArrayList<EventHandler> handlers = new ArrayList<>();
    handlers.add(new MetricsRecorder(session));
    handlers.add(new MonitorEventCollector(session, processor));
    handlers.add(new PropertyCollector(session));
    handlers.add(new ExceptionRecorder(session, processor));
    // One mode table is shared by the allocation and CPU recorders.
    ProfilingModeTable modes = new ProfilingModeTable(processor);
    handlers.add(new AllocationRecorder(session, modes));
    handlers.add(new CpuRecorder(session, modes));
    handlers.add(new ThreadStateCollector(session, processor));
    progress.forEachWithProgress(15, 95, events, event -> {
      for (EventHandler handler : handlers) {
        handler.onEvent(event);
      }
    });
    progress.forEachWithProgress(95, 100, handlers, EventHandler::finish);
    // The thread frame table gets the capacity reached once every handler has finished.
    session.getThreadFrameTable().setMeta(ThreadFrameTableProto.newBuilder().setCapacity(session.getThreadFrameTable().capacity()).build());
    Logger2.info("JFR: threads: " + session.getThreadTable().size());
    Logger2.info("JFR: events: " + events.size());
  }

  private static final class ProgressFileInputStream extends CountingInputStream {
    @NotNull private final AnalysisProgress progress;
    private final long fileLength;

    ProgressFileInputStream(@NotNull File file, @NotNull AnalysisProgress progress) throws FileNotFoundException {
      super(new FileInputStream(file));
      this.progress = progress;
      // Read once when the stream opens; progress is measured against this length.
      this.fileLength = file.length();
    }

    /**
     * Progress is reported only for reads that returned bytes, as bytes read against the file
     * length.
     */
    @Override
    protected void afterRead(long count) {
      super.afterRead(count);
      // A read at end of stream reports a count of 0 or less and is skipped.
      if (count > 0) progress.setProgress(getCount(), fileLength);
    }
  }
}
