/*
 * Acts as a local EventWriter in front of a shared DataWriter. Record batches from the inherited
 * buffers go straight to the target's flush methods, and object and array queries are answered by
 * the target. Array references are held in a private pair buffer instead of being forwarded one
 * call at a time. The inherited counters grow locally and are added into the target only when
 * flush runs, which then zeroes them; the array-reference buffer is drained last, after every
 * inherited buffer.
 */
package com.alvero.dump.lookup;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.DataWriter;

import org.jetbrains.annotations.NotNull;

public final class ByteBufferPool extends EventWriter {
  /**
   * Shared destination. Its capacity also becomes this writer's capacity in the constructor, so
   * both drop the same out-of-range ids.
   */
  final DataWriter target;
  
  private final ArrayBuffer arrayBuffer = new ArrayBuffer();
  
  public ByteBufferPool(@NotNull DataWriter target) {
    super(target.capacity);
    if (target == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.target = target;
  }
  
  @Override
  public void flush() {
    super.flush();
    // Counters are moved rather than copied. Adding and then zeroing lets flush run any number of
    // times without counting an object twice in the target.
    this.target.arrayAllocCount += this.arrayAllocCount;
    this.arrayAllocCount = 0;
    this.target.objectCount += this.objectCount;
    this.objectCount = 0;
    this.target.refCount += this.refCount;
    this.refCount = 0;
    this.target.totalSize += this.totalSize;
    this.totalSize = 0L;
    // This buffer is not part of the inherited stats list, so it must be flushed here or its pairs
    // would never reach the target.
    this.arrayBuffer.flush();
  }
  
  @Override
  public ClassInfo getObject(int objectId) {
    return this.target.getObject(objectId);
  }
  
  @Override
  public boolean isArray(int objectId) {
    return this.target.isArray(objectId);
  }
  
  @Override
  public void addArrayRef(int targetId, int arrayId) {
    // Pairs wait here until the batch fills or flush runs, and only then reach the target.
    this.arrayBuffer.add(targetId, arrayId);
  }
  
  @Override
  public void flushArrayLens(int[] keys, int[] values, int count) {
    this.target.flushArrayLens(keys, values, count);
  }
  
  @Override
  public void flushGens(int[] keys, int[] values, int count) {
    this.target.flushGens(keys, values, count);
  }
  
  @Override
  public void flushCrcs(int[] keys, int[] values, int count) {
    this.target.flushCrcs(keys, values, count);
  }
  
  @Override
  public void flushOids(int[] keys, long[] values, int count) {
    this.target.flushOids(keys, values, count);
  }
  
  @Override
  public void flushPrims(int[] keys, long[] values, int count) {
    this.target.flushPrims(keys, values, count);
  }
  
  @Override
  public void flushRefs(int[] targets, int[] values, int[] fields, int count) {
    this.target.flushRefs(targets, values, fields, count);
  }
  
  @Override
  public void flushSizes(int[] keys, long[] values, int count) {
    this.target.flushSizes(keys, values, count);
  }
  
  @Override
  public void flushAllocs(int[] keys, int[] values, int[] values2, long[] values3, int count) {
    this.target.flushAllocs(keys, values, values2, values3, count);
  }
  
  @Override
  public void flushSameArray(int[] values, int count) {
    this.target.flushSameArray(values, count);
  }
  
  private final class ArrayBuffer extends IntPairBuffer {
    private ArrayBuffer() {}
    
    @Override
    protected void flushPairs(int[] first, int[] second, int count) {
      // Replays each buffered pair as a single target.addArrayRef call, keeping the order in which
      // the pairs were added.
      for (int i = 0; i < count; i++)
        ByteBufferPool.this.target.addArrayRef(first[i], second[i]); 
    }
  }
}
