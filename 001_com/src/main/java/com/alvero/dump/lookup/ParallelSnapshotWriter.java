/*
 * Second-pass writer that decodes each event and writes it either on the calling thread or, when
 * several workers are configured, in batches run by worker threads. dispatch decodes into
 * currentEvent and applies the snapshot settings. It then handles the event inline, or copies its
 * bytes into currentBatch. Full batches go through swapBatch to whichever worker reports
 * READY_FOR_JOB, and the handoff is coordinated only by polling volatile worker state every
 * millisecond. flushAndJoin must come last: it submits the final batch, waits until no job is
 * pending, marks every worker FINISHED and waits for the pool.
 */
package com.alvero.dump.lookup;

import com.alvero.ak.aa.grouping.TaskQueue;
import com.alvero.core.threads.grouping.ThreadLimits;
import com.alvero.alloc.DataWriter;
import com.alvero.graph.TableReader;
import com.alvero.util2.log.Log;
import com.alvero.util2.MathUtils;
import com.alvero.support.SystemProperties;
import com.alvero.errors.WrappedException;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ParallelSnapshotWriter
extends SnapshotWriterBase
{
  /**
   * Used for inline handling. Its counters appear as the "sync" line in dumpStatistics.
   */
  private final WriterSharedState sharedState;
  /**
   * The record the next dispatch decodes into. After queuing, it is replaced by a spare from the
   * batch, so queued records are never overwritten.
   */
  public EventRecord currentEvent;
  private final TaskQueue workerPool;
  private final WorkerThread[] workers;
  /**
   * Null exactly when one worker was chosen, which makes every dispatch inline.
   */
  @Nullable
  EventBatch currentBatch;

  public ParallelSnapshotWriter(@NotNull SnapshotFileReader sink, @NotNull DataWriter writer, @NotNull SnapshotOptions options, @NotNull int[] words, @NotNull Runnable onFinish, boolean asyncWriting, @NotNull TableReader reader)
  {
    this.sharedState = new WriterSharedState(sink, writer, options, words, onFinish, SnapshotSettings.fromReader(reader));
    currentEvent = new EventRecord();
    // Example: with asyncWriting and WORKER_COUNT 6, n is min(6, MAX_THREADS). WORKER_COUNT 0
    // still yields 1, and asyncWriting false always yields 1.
    int n = asyncWriting? Math.min(Math.max(1, WORKER_COUNT), ThreadLimits.MAX_THREADS) : 1;
    Log.info("pass2: worker count: " + n);
    if(n == 1) {
      workerPool = null;
      workers = null;
      currentBatch = null;
    }
    else {
      currentBatch = new EventBatch();
      workerPool = new TaskQueue();
      workers = new WorkerThread[n];
      // Each worker gets its own ByteBufferPool over the shared writer, plus a spare batch that
      // swapBatch returns when it hands the worker work.
      for(int i = 0; i < n; ++i)
        workerPool.add(workers[i] = new WorkerThread(new ByteBufferPool(writer), options, words, new EventBatch()));
    }
  }

  // Handles a record right away, or queues it in the current batch for the async workers
  @Override
  public void dispatch(SnapshotFileReader source, MemPartLoader.EventHandler handler)
  {
    WriterSharedState state = sharedState;
    EventRecord record = this.currentEvent;
    record.handler = handler;
    // The first handle call decodes the record and returns its length in bytes.
    long byteLength = handler.handle(source, state, record);
    record.applySettings(state.settings);
    EventBatch batch = this.currentBatch;
    // Also taken for records longer than BUFFER_SIZE_BYTES. An inline record is not queued, so
    // currentEvent is simply reused.
    if(batch == null) handler.handle(state, record);
    else if(byteLength > BUFFER_SIZE_BYTES) handler.handle(state, record);
    else {
      // A swap happens when the batch already holds MAX_BUFFER_COUNT records, or when the record
      // needs more bytes than bufferedBytes reports.
      if(batch.writeIndex >= MAX_BUFFER_COUNT || byteLength > batch.bufferedBytes())
        this.currentBatch = batch = swapBatch(batch);
      // The worker reads these bytes back through readBytes while it handles the record.
      batch.buffer.append(source, byteLength);
      // add returns the object that used to be in that slot. Records therefore rotate between
      // batches instead of being allocated per event.
      this.currentEvent = batch.add(record);
    }
  }

  // Hands the batch to an idle worker and returns that worker's previous batch, emptied
  @NotNull
  EventBatch swapBatch(EventBatch batch)
  {
    batch.buffer.reset();
    // Polls until some worker is ready. A worker that stopped with an error makes the call throw
    // its failure instead.
    for(;;) {
      for(WorkerThread worker: workers) {
        if(worker.state == WorkerThread.WorkerState.READY_FOR_JOB) {
          EventBatch oldBatch = worker.batch;
          // batch is written before the volatile state, so a worker that sees JOB_IS_PENDING also
          // sees the new batch.
          worker.batch = batch;
          worker.state = WorkerThread.WorkerState.JOB_IS_PENDING;
          oldBatch.clear();
          return oldBatch;
        }
        if(worker.state == WorkerThread.WorkerState.STOPPED_WITH_ERROR)
          throw new WrappedException(worker.failure);
      }
      MathUtils.sleepMillis(1L);
    }
  }

  @Override
  public void flushAndJoin()
  {
    EventBatch batch;
    // Single-worker mode has nothing queued and no pool to join.
    if((batch = currentBatch) == null) return;
    Throwable failure = null;
    // The failure is kept instead of thrown so the workers are still shut down.
    try {swapBatch(batch);} catch(Throwable t) {failure = t;}
    // Restarts after a 1 ms sleep while any worker is still JOB_IS_PENDING. Once none is, every
    // worker is set FINISHED and its run loop exits. If several failed, the last failure seen is
    // kept.
    outer: for(;;) {
      MathUtils.sleepMillis(1L);
      for(WorkerThread worker: workers) {
        if(worker.state == WorkerThread.WorkerState.JOB_IS_PENDING)
          continue outer;
        if(worker.state == WorkerThread.WorkerState.STOPPED_WITH_ERROR)
          failure = worker.failure;
        worker.state = WorkerThread.WorkerState.FINISHED;
      }
      break;
    }
    workerPool.awaitCompletion();
    if(failure != null)
      throw new WrappedException(failure);
  }

  @Override
  public void dumpStatistics()
  {
    // Writers are flushed before the counters are logged as instances/primitives/objects, one
    // "sync" line followed by one "async#k" line per worker.
    sharedState.writer.flush();
    StringBuilder sb = new StringBuilder();
    sb.append("worker:inst/prim/obj\n");
    sb.append("sync:").append(sharedState.instances).append("/").append(sharedState.primitives).append("/").append(sharedState.objects).append("\n");
    if(workers != null) {
      int count = 1;
      for(WriterWorkerBase worker: workers) {
        worker.writer.flush();
        sb.append("async#").append(count++).append(":").append(worker.instances).append("/").append(worker.primitives).append("/").append(worker.objects).append("\n");
      }
    }
    Log.info(sb.toString());
  }





  /**
   * The size is given in megabytes. The default 8 gives 8 * 1024 * 1024 = 8388608 bytes.
   */
  static final int BUFFER_SIZE_BYTES = SystemProperties.getInt("yk.snapshot.buffer_mb", 8) * 1024 * 1024;
  static final int MAX_BUFFER_COUNT = SystemProperties.getInt("yk.snapshot.buffer_max_count", 10000);
  static final int WORKER_COUNT = SystemProperties.getInt("yk.snapshot.async_workers", 6);




  /**
   * state and batch are volatile because the dispatching thread and the worker exchange them
   * without locks. failure is written before state, so a reader that sees STOPPED_WITH_ERROR also
   * sees the failure.
   */
  private static class WorkerThread
  extends WriterWorkerBase
  implements Runnable
  {
    public volatile WorkerState state = WorkerState.READY_FOR_JOB;
    public  volatile EventBatch batch;
    public Throwable failure;

    public WorkerThread(@NotNull EventWriter writer, @NotNull SnapshotOptions options, @NotNull int[] words, @NotNull EventBatch batch)
    {
      super(writer, options, words);
      this.batch = batch;
    }

    @Override
    public void run()
    {
      // Sleeps 1 ms between checks while idle. It ends on FINISHED, or after an error.
      for(;;) {
        if(state == WorkerState.FINISHED)
          break;
        else if(state != WorkerState.JOB_IS_PENDING)
          MathUtils.sleepMillis(1L);
        else {
          try {
            EventBatch batch = this.batch;
            EventRecord record;
            // Each record is handled with this worker as the destination, so its output goes to
            // the worker's own writer.
            while((record = batch.next()) != null)
              record.handler.handle(this, record);
          }
          catch(Throwable t) {
            failure = t;
            state = WorkerState.STOPPED_WITH_ERROR;
            break;
          }
          // Lets swapBatch hand this worker the next batch and take back this one.
          state = WorkerState.READY_FOR_JOB;
        }
      }
    }

    @NotNull
    public EventBuffer currentBatch()
    {
      EventBuffer result;
      if((result = this.batch.buffer) == null) throw new IllegalStateException("Method must not return null");
      return result;
    }

    @Override
    @NotNull
    public byte[] readBytes(int count)
    {
      byte[] copy;
      if((copy = this.batch.buffer.takeBytes(count)) == null) throw new IllegalStateException("Method must not return null");
      return copy;
    }

    @Override
    public int size()
    {
      return (int)this.batch.buffer.byteCount();
    }

    @Override
    public Runnable pendingTask()
    {
      return null;
    }

    @Override
    @NotNull
    public SnapshotSink takeBuffer()
    {
      EventBuffer result;
      if((result = currentBatch()) == null) throw new IllegalStateException("Method must not return null");
      return result;
    }
    /**
     * swapBatch moves a worker from READY_FOR_JOB to JOB_IS_PENDING. The worker moves back to
     * READY_FOR_JOB, or to STOPPED_WITH_ERROR on failure. flushAndJoin sets FINISHED.
     */
    static enum WorkerState
    {
      READY_FOR_JOB,
      JOB_IS_PENDING,
      STOPPED_WITH_ERROR,
      FINISHED;

    }
  }
  /**
   * Records queued in order together with their bytes. writeIndex counts the queued records, and
   * readIndex is the next one to hand out.
   */
  private static class EventBatch
  {
    final ArrayList<EventRecord> records;
    final EventBuffer buffer;
    int writeIndex;
    int readIndex;

    public EventBatch()
    {
      this.buffer = new EventBuffer();
      this.records = new ArrayList(MAX_BUFFER_COUNT);
    }

    @NotNull
    public EventRecord add(EventRecord record)
    {
      // Adds a fresh record when the slot does not exist yet, so set always returns a non-null
      // previous element. Example: with an empty list, slot 0 gets a new record, and that new
      // record is returned.
      if(this.writeIndex == this.records.size())
        this.records.add(new EventRecord());
      EventRecord existingRecord;
      if((existingRecord = this.records.set(this.writeIndex++, record)) == null) throw new IllegalStateException("Method must not return null");
      return existingRecord;
    }

    @Nullable
    public EventRecord next()
    {
      // Returns null once every queued record has been handed out.
      if(this.readIndex == this.writeIndex) return null;
      return (EventRecord)this.records.get(this.readIndex++);
    }

    public void clear()
    {
      // Only the indices and the buffer are reset. Record objects stay in the list for reuse.
      this.writeIndex = 0;
      this.readIndex = 0;
      this.buffer.reset();
    }

    public long bufferedBytes()
    {
      return this.buffer.size();
    }
  }

  /**
   * Reusable event holder. Each layout setter fills a different subset of the inherited key and
   * value fields.
   */
  static class EventRecord
  extends EventSinkBase
  {
    public MemPartLoader.EventHandler handler;
    public int field1;
    public int field2;
    public long value;

    @Override
    public void setLayoutA(long key0, long key2, int field, long value)
    {
      this.key0 = key0;
      this.key2 = key2;
      this.intValue2 = field;
      this.value2 = value;
    }

    @Override
    public void setLayoutB(long key0, long key1, int field, long value)
    {
      this.key0 = key0;
      this.key1 = key1;
      this.intValue1 = field;
      this.value2 = value;
    }

    @Override
    public void setLayoutC(long key0, long key1, long key2)
    {
      this.key0 = key0;
      this.key1 = key1;
      this.key2 = key2;
    }

    @Override
    public void setLayoutD(long key0, long key1, int field, long value)
    {
      this.key0 = key0;
      this.key1 = key1;
      // The int field is widened and stored as key2.
      this.key2 = field;
      this.value2 = value;
    }

    void applySettings(@NotNull SnapshotSettings settings)
    {
      // Nothing is copied when the settings are disabled.
      if(!settings.isEnabled()) return;
      this.startTime = settings.startTime;
      this.endTime = settings.endTime;
      // The two fields are crossed, but writeTo passes field2 before field1. dest therefore
      // receives settings.field1 first and settings.field2 second.
      this.field2 = settings.field1;
      this.field1 = settings.field2;
      this.value = settings.value;
      this.timeOffset = (settings.offsetFlag != 0L)? settings.offsetValue : 0L;
    }

    @Override
    public void writeTo(EventWriter dest, int timestampDelta)
    {
      // Nothing is written when either field is zero.
      if((this.field2 == 0) || (this.field1 == 0)) return;
      dest.write(timestampDelta, this.field2, this.field1, this.value);
    }
  }
}
