/*
 * Runs the second scan over heap records, either storing each record on the calling thread or
 * copying record bodies into memory buffers that worker threads store in parallel. For each
 * record, process reads the header through the sub-tag sink into the current RecordHandler and
 * copies format data into it. It then stores the record directly, or appends the body bytes and
 * the handler to the current JobBuffer. When a buffer fills, swapBuffer trades it with an idle
 * worker for that worker's drained buffer, and the worker stores each queued record into its own
 * SubGraphWriter. startPass hands over the last buffer, stops the workers and rethrows a worker
 * error; endPass flushes every output and logs per-writer counts.
 */
package com.alvero.heapdump.phd;

import collections.primitive.AbstractTranslatableIdMap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ae.ae.comparison.ParallelExecutor;
import com.alvero.ae.ae.comparison.TaskGroup;
import com.alvero.allocation.HeapStorage;
import com.alvero.snapshot.TableStreamReader;
import com.alvero.heapdump.phd.HprofSnapshotLoader.BaseSubTagHandler;
import com.alvero.support.SystemProperties;
import com.alvero.support.WrappingException;
import com.alvero.ag.log.Logger2;

import java.util.ArrayList;

final class AsyncBufferedPass extends HeapRecordReader {
  /**
   * Set in megabytes, with a default of 8, giving 8 * 1024 * 1024 = 8,388,608 bytes; a record body
   * larger than this is never buffered.
   */
  static final int BUFFER_BYTES = SystemProperties.getInt("yk.snapshot.buffer_mb", 8) * 1024 * 1024;
  /**
   * Caps how many records one JobBuffer holds, and is also the initial capacity of each buffer's
   * handler list.
   */
  static final int MAX_BUFFER_COUNT = SystemProperties.getInt("yk.snapshot.buffer_max_count", 10_000);
  /**
   * The requested worker count; the constructor clamps it to at least 1 and at most
   * ParallelExecutor.POOL_SIZE.
   */
  static final int ASYNC_WORKERS = SystemProperties.getInt("yk.snapshot.async_workers", 6);

  private final ScanState context;
  private final AsyncWorker[] workers;
  private final TaskGroup workerQueue;

  /**
   * The handler that the next readHeader fills; after each buffered record it is replaced by a
   * spare from the buffer, so a queued record is never overwritten.
   */
  public RecordHandler handler;
  /**
   * Null means single-threaded mode, where every record is stored inline.
   */
  @Nullable JobBuffer currentBuffer;

  public AsyncBufferedPass(@NotNull FileDataReader reader, @NotNull HeapStorage result, @NotNull OidIndex map, @NotNull int[] extra,
                           @NotNull Runnable assignRoots, boolean allowParallelism, @NotNull TableStreamReader tableReader) {
    context = new ScanState(reader, result, map, extra, assignRoots, HeapFormatSupport.createFor(tableReader));
    handler = new RecordHandler();

    // For example, the default of 6 with a pool of 4 gives 4, a configured 0 gives 1, and disabled
    // parallelism always gives 1.
    int actualWorkers = allowParallelism ? Math.min(Math.max(1, ASYNC_WORKERS), ParallelExecutor.POOL_SIZE) : 1;
    Logger2.info("pass2: worker count: " + actualWorkers);

    if (actualWorkers == 1) {
      workerQueue = null;
      workers = null;
      currentBuffer = null;

    } else {
      currentBuffer = new JobBuffer();
      workerQueue = new TaskGroup();
      workers = new AsyncWorker[actualWorkers];

      for (int i = 0; i < workers.length; i++) {
        // Each worker gets its own output and its own spare buffer, so there are workers + 1
        // buffers in all, and the producer always holds exactly one of them.
        AsyncWorker worker = new AsyncWorker(new SubGraphWriter(result), map, extra, new JobBuffer());
        workers[i] = worker;
        // Workers start at once and spin until swapBuffer marks a job pending.
        workerQueue.submitTask(worker);
      }
    }
  }

  @Override public void process(FileDataReader reader, BaseSubTagHandler sink) {
    ScanState context = this.context;
    RecordHandler handler = this.handler;
    handler.sink = sink;

    // Returns the byte size of the record body that still follows in the reader.
    long size = sink.readHeader(reader, context, handler);
    handler.copyFrom(context.reader);

    JobBuffer buffer = currentBuffer;

    if (buffer == null) {
      sink.store(context, handler);

    } else if (size > BUFFER_BYTES) {
      sink.store(context, handler);

    } else {
      // A buffer is handed off when it holds MAX_BUFFER_COUNT records or when the body is larger
      // than what bufferedBytes reports.
      if (buffer.count >= MAX_BUFFER_COUNT || size > buffer.bufferedBytes()) {
        buffer = swapBuffer(buffer);
        currentBuffer = buffer;
      }
      buffer.storage.transferTo(reader, size);
      // The filled handler stays in the buffer's slot and the spare that comes back becomes the
      // handler for the next readHeader.
      this.handler = buffer.exchange(handler);
    }
  }

  @NotNull JobBuffer swapBuffer(JobBuffer old) {
    old.storage.reset();

    // Busy-waits, yielding the thread, until some worker is READY_FOR_JOB; a worker found in
    // STOPPED_WITH_ERROR ends the pass with its error instead.
    while (true) {
      for (AsyncWorker worker : workers) {
        if (worker.state == AsyncWorker.WorkerState.READY_FOR_JOB) {
          JobBuffer newBuf = worker.buffer;
          // The buffer is assigned before the volatile state write, so a worker that sees
          // JOB_IS_PENDING also sees the new buffer.
          worker.buffer = old;
          worker.state = AsyncWorker.WorkerState.JOB_IS_PENDING;

          // The returned buffer keeps its handler objects for reuse, but count, readIndex and
          // storage are reset for refilling.
          newBuf.clear();
          return newBuf;

        } else if (worker.state == AsyncWorker.WorkerState.STOPPED_WITH_ERROR) {
          throw new WrappingException(worker.error);
        }
      }
      yieldThread();
    }
  }

  @Override
  void setThreadObjects(@NotNull AbstractTranslatableIdMap threadObjects) {
    context.threadInfo = new ThreadInfo(threadObjects);
  }

  @Override public void startPass() {
    JobBuffer buffer = currentBuffer;
    if (buffer == null) return;

    Throwable first = null;

    // Hands over the last, possibly partly filled, buffer; a failure is held so that the workers
    // are still stopped before it is rethrown.
    try {
      swapBuffer(buffer);
    } catch (Throwable t) {
      first = t;
    }

    // Restarts whenever any worker still has a pending job; once none does, each worker is set to
    // FINISHED so its run loop exits, and a worker error replaces any error kept earlier.
    loop: while (true) {
      yieldThread();

      for (AsyncWorker worker: workers) {
        if (worker.state == AsyncWorker.WorkerState.JOB_IS_PENDING) {
          continue loop;
        }
        if (worker.state == AsyncWorker.WorkerState.STOPPED_WITH_ERROR) {
          first = worker.error;
        }
        worker.state = AsyncWorker.WorkerState.FINISHED;
      }
      break;
    }

    // Waits for every worker task to return before the error is reported.
    workerQueue.awaitAll();

    if (first != null) {
      throw new WrappingException(first);
    }
  }

  @Override public void endPass() {
    context.output.flush();

    // Logs one line of processed/pending/skipped counts for the inline writer, then one line per
    // worker numbered from 1.
    StringBuilder sb = new StringBuilder();
    sb.append("worker:inst/prim/obj\n");
    sb.append("sync:").append(context.processed).append("/").append(context.pending).append("/").append(context.skipped).append("\n");

    if (workers != null) {
      int counter = 1;
      for (StoreState worker: workers) {
        worker.output.flush();
        sb.append("async#").append(counter++).append(":").append(worker.processed).append("/").append(worker.pending).append("/").append(worker.skipped).append("\n");
      }
    }

    Logger2.info(sb.toString());
  }

  private static void yieldThread() {
    Thread.yield();
  }

  /**
   * Holds the copied bodies of a batch plus the handlers that describe them; count is the number
   * of filled slots and readIndex is the next slot a worker reads.
   */
  private static class JobBuffer {
    final ByteArrayReader storage = new ByteArrayReader();
    final ArrayList<RecordHandler> handles;

    int count;
    int readIndex;

    public JobBuffer() {
      this.handles = new ArrayList<RecordHandler>(AsyncBufferedPass.MAX_BUFFER_COUNT);
    }

    /**
     * Grows the list by one fresh handler only when every existing slot is in use; for example,
     * with an empty list and count 0 it adds one, stores handler at slot 0 and returns the fresh
     * one.
     */
    public @NotNull RecordHandler exchange(RecordHandler handler) {
      if (count == handles.size()) {
        handles.add(new RecordHandler());
      }
      return handles.set(count++, handler);
    }

    /**
     * Returns null once every filled slot has been read.
     */
    public @Nullable RecordHandler nextRecord() {
      if (readIndex == count) return null;
      return handles.get(readIndex++);
    }

    public void clear() {
      count = 0;
      readIndex = 0;
      storage.reset();
    }

    public long bufferedBytes() {
      return storage.remaining();
    }
  }

  /**
   * State and buffer are volatile because the producer and the worker thread hand them back and
   * forth; error is written before the volatile state write that publishes it.
   */
  private static class AsyncWorker extends HeapRecordReader.StoreState implements Runnable {
    public volatile WorkerState state = WorkerState.READY_FOR_JOB;
    public volatile JobBuffer buffer;
    public Throwable error;

    public AsyncWorker(@NotNull HeapGraphBuffer output, @NotNull OidIndex mapping, @NotNull int[] extra, @NotNull JobBuffer bufferRef) {
      super(output, mapping, extra);
      this.buffer = bufferRef;
    }

    /**
     * Yields while no job is pending, then stores each queued record through its own sink into
     * this worker's output; after an error it returns for good.
     */
    @Override public void run() {
      while (state != WorkerState.FINISHED) {
        if (state != WorkerState.JOB_IS_PENDING) {
          yieldThread();
          continue;
        }
        try {
          RecordHandler handle;
          JobBuffer jobs = buffer;
          while ((handle = jobs.nextRecord()) != null) {
            handle.sink.store(this, handle);
          }
        } catch (Throwable t) {
          this.error = t;
          this.state = WorkerState.STOPPED_WITH_ERROR;
          return;
        }
        state = WorkerState.READY_FOR_JOB;
      }
    }

    public @NotNull ByteArrayReader currentStorage() {
      return buffer.storage;
    }

    /**
     * Record body bytes come from the current job buffer's storage rather than from the file
     * reader.
     */
    @Override public @NotNull byte[] getBuffer(int size) {
      return buffer.storage.advance(size);
    }

    @Override public int getParallelism() {
      return (int) buffer.storage.getFreeMemory();
    }

    @Override public Runnable getCompletion() {
      return null;
    }

    @Override public @NotNull SnapshotPlatform createResult() {
      return currentStorage();
    }

    enum WorkerState {
      READY_FOR_JOB,
      JOB_IS_PENDING,
      STOPPED_WITH_ERROR,
      FINISHED
    }
  }

  /**
   * The header fields from the add* callbacks, the format data from copyFrom, and the sink that
   * will later store this record.
   */
  static class RecordHandler extends HeapRecordReader.Record {
    public BaseSubTagHandler sink;
    public int typeId;
    public int fieldId;
    public long timestamp;

    @Override public void addObject(long oid, long size, int length, long refs) {
      this.oid = oid;
      this.length = size;
      this.elementType = length;
      this.value = refs;
    }

    @Override public void addArray(long oid, long size, int length, long refs) {
      this.oid = oid;
      this.classOid = size;
      this.dataLength = length;
      this.value = refs;
    }

    @Override public void addReference(long oid, long size, long refs) {
      this.oid = oid;
      this.classOid = size;
      this.length = refs;
    }

    @Override public void addPrimitiveArray(long oid, long size, int length, long refs) {
      this.oid = oid;
      this.classOid = size;
      this.length = length;
      this.value = refs;
    }

    void copyFrom(@NotNull HeapFormatSupport support) {
      // When the format has no such data the fields keep whatever values they already held.
      if (!support.supportsObjects()) return;
      this.size = support.totalSize;
      this.heapId = support.frameCount;
      this.typeId = support.stackTraceSerial;
      this.fieldId = support.threadSerial;
      this.timestamp = support.timestamp;
      // Uses lastTimestamp only when lastPosition is nonzero, and 0 otherwise.
      this.offset = (support.lastPosition != 0) ? support.lastTimestamp : 0;
    }

    @Override public void writeTo(HeapGraphBuffer output, int reducedAddress) {
      // An allocation is recorded only when both the thread serial and the stack trace serial
      // copied in copyFrom are nonzero.
      if (fieldId == 0 || typeId == 0) return;
      output.addAllocation(reducedAddress, fieldId, typeId, timestamp);
    }
  }
}
