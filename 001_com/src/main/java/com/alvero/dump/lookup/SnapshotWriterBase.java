/*
 * Defines the shape of the snapshot writing pass, with begin, process and end left to subclasses.
 * WriterWorkerBase holds the state each worker carries: the event writer that receives records,
 * the id index and an id array. WriterSharedState is the single-input variant: it reads all bytes
 * from one SnapshotFileReader into one reusable buffer and returns that same reader as every
 * chunk. EventSinkBase declares abstract callbacks and public totals.
 */
package com.alvero.dump.lookup;

import com.alvero.alloc.DataWriter;
import com.alvero.util2.ByteVisitor;
import com.alvero.util2.log.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class SnapshotWriterBase {
  abstract void begin();
  
  abstract void end();
  
  abstract void process(SnapshotFileReader paramSnapshotSink2, MemPartLoader.EventHandler paramEventHandler);
  
  abstract static class WriterWorkerBase {
    final ByteVisitor scratch = new ByteVisitor();
    
    final SnapshotOptions oidIndex;
    
    @NotNull
    final EventWriter source;
    
    @NotNull
    final int[] ids;
    
    public int arrayCount;
    
    public int chunkCount;
    
    public int bytesRead;
    
    public WriterWorkerBase(@NotNull EventWriter source, 
            @NotNull SnapshotOptions oidIndex, 
            @NotNull int[] ids) {
      if (source == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (oidIndex == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      if (ids == null) {
        throw new IllegalArgumentException("Parameter 3 must not be null");
      }
      this.oidIndex = oidIndex;
      this.source = source;
      this.ids = ids;
    }
    
    @NotNull
    public abstract SnapshotSink nextChunk();
    
    public abstract int getPriority();
    
    @Nullable
    public abstract Runnable getCompletion();
    
    @NotNull
    public abstract byte[] readBytes(int param1Int);
  }
  
  static class WriterSharedState extends WriterWorkerBase {
    /**
     * Starts at 1 MiB (1048576 bytes) and is replaced by a larger array only when a read asks for
     * more.
     */
    byte[] buffer = new byte[1048576];
    
    final Runnable onDone;
    
    final SnapshotFileReader input;
    
    final SnapshotSettings listener;
    
    public WriterSharedState(@NotNull SnapshotFileReader input, 
            @NotNull DataWriter source, 
            @NotNull SnapshotOptions oidIndex, 
            @NotNull int[] ids, 
            @NotNull Runnable onDone, 
            @NotNull SnapshotSettings listener) {
      // The base constructor runs first and checks source, oidIndex and ids with its own parameter
      // numbering before the checks below run.
      super(source, oidIndex, ids);
      if (input == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (source == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      if (oidIndex == null) {
        throw new IllegalArgumentException("Parameter 3 must not be null");
      }
      if (ids == null) {
        throw new IllegalArgumentException("Parameter 4 must not be null");
      }
      if (onDone == null) {
        throw new IllegalArgumentException("Parameter 5 must not be null");
      }
      if (listener == null) {
        throw new IllegalArgumentException("Parameter 6 must not be null");
      }
      this.listener = listener;
      this.input = input;
      this.onDone = onDone;
    }
    
    @NotNull
    public DataWriter getSource() {
      // The cast holds because this class's constructor only accepts a DataWriter.
      DataWriter result = (DataWriter)this.source;
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
    
    @NotNull
    public SnapshotFileReader getInput() {
      SnapshotFileReader result = this.input;
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
    
    @Override
    @NotNull
    public byte[] readBytes(int count) {
      // Returns the shared buffer itself, which the next call overwrites, so callers must use the
      // bytes first. The buffer grows to count when too small and never shrinks, so its length can
      // exceed count: after a 2 MiB read, every later 1 KiB read returns a 2 MiB array.
      byte[] buf = this.buffer;
      if (count > buf.length) {
        Log.warn("MainThreadWorker: resizing buffer from " + buf.length + " to " + count);
        // Clearing the field before allocating removes the field's hold on the old array while the
        // larger one is created.
        this.buffer = null;
        buf = new byte[count];
        this.buffer = buf;
      } 
      this.input.writeBytes(buf, count);
      byte[] result = buf;
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
    
    @Override
    public int getPriority() {
      return 0;
    }
    
    @Override
    public Runnable getCompletion() {
      return this.onDone;
    }
    
    @Override
    @NotNull
    public SnapshotSink nextChunk() {
      // Each call returns the same reader, so this worker takes every chunk from one input.
      SnapshotFileReader result = getInput();
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
  }
  
  /**
   * Declares public byte counts and totals for arrays, objects, references and primitives,
   * alongside the abstract callbacks that subclasses implement.
   */
  abstract static class EventSinkBase {
    public long arrayBytes;
    
    public long objectBytes;
    
    public long refBytes;
    
    public long primBytes;
    
    public int arrayCountTotal;
    
    public int objectCountTotal;
    
    public long oidTotal;
    
    public int genTotal;
    
    public long sizeTotal;
    
    abstract void addBatch(EventWriter param1EventWriter, int param1Int);
    
    abstract void addObjectRefs(long param1Long1, long param1Long2, int param1Int, long param1Long3);
    
    abstract void addArrayRefs(long param1Long1, long param1Long2, int param1Int, long param1Long3);
    
    abstract void addPairs(long param1Long1, long param1Long2, long param1Long3);
    
    abstract void addPrimRefs(long param1Long1, long param1Long2, int param1Int, long param1Long3);
  }
}
