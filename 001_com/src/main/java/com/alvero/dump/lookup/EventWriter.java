/*
 * Collects per-object heap records into fixed-size column buffers and hands each full or flushed
 * batch to an abstract flush method, so subclasses receive arrays of keys and values instead of
 * single calls. Callers use addObject, addArray, addRef and the smaller add methods. Each routes
 * values into one or more buffers, drops ids at or above capacity, and bumps the public counters
 * for what it accepted. flush drains every buffer through getStats and logs the flush and add
 * counts of each buffer. Buffers reuse their arrays after each flush, so flush implementations
 * must use the data before returning.
 */
package com.alvero.dump.lookup;

import com.alvero.alloc.ClassInfo;
import com.alvero.util2.Checks;
import com.alvero.util2.log.Log;
import com.alvero.util2.UnsupportedOsException;
import app.hash.IntObjectMap;

import org.jetbrains.annotations.NotNull;

public abstract class EventWriter {
  public final OidBuffer oidBuffer = new OidBuffer();
  
  public final ArrayLenBuffer arrayLenBuffer = new ArrayLenBuffer();
  
  public final GenBuffer genBuffer = new GenBuffer();
  
  public final CrcBuffer crcBuffer = new CrcBuffer();
  
  public final PrimBuffer primBuffer = new PrimBuffer();
  
  public final RefTripleBuffer refBuffer = new RefTripleBuffer();
  
  public final SizeBuffer sizeBuffer = new SizeBuffer();
  
  public final AllocBuffer allocBuffer = new AllocBuffer();
  
  public final SameArrayBuffer sameArrayBuffer = new SameArrayBuffer();
  
  /**
   * Exclusive upper bound for object ids. Records whose object id is at or above it are dropped
   * without error by addObject, addObjectNoCount, addArray and addRef.
   */
  public final int capacity;
  
  public int arrayAllocCount;
  
  public int objectCount;
  
  public int refCount;
  
  public long totalSize;
  
  public static final int FLAG_PLAIN = 0;
  
  public static final int FLAG_ARRAY = 1;
  
  public final IntObjectMap<MemPartLoader.Part> pendingRefs = new IntObjectMap<>();
  
  protected EventWriter(int capacity) {
    this.capacity = capacity;
  }
  
  public final int getCapacity() {
    return this.capacity;
  }

  public final int getObjectCount() { return getCapacity(); }

  public final void addPrimitiveArray(int objectId, int classId, int gen, long size, int length) { addObjectNoCount(objectId, classId, gen, size, length); }

  public final void setAddress(int objectId, boolean is64, long oid) { addOid(objectId, is64, oid); }

  public final void setSize(int objectId, long size) { addSize(objectId, size); }
  
  /**
   * Writes the class, length, size and generation records for one object and counts it. The
   * counters change only when the id is in range.
   */
  public final void addObject(int objectId, int classId, int arrayLength, long oid, int gen) {
    if (objectId >= this.capacity) {
      return;
    }
    writeObject(objectId, classId, arrayLength, oid, gen);
    this.objectCount++;
    this.totalSize += gen;
  }
  
  public final void addObjectNoCount(int objectId, int classId, int arrayLength, long size, int flags) {
    if (objectId >= this.capacity) {
      return;
    }
    writeObjectNoCount(objectId, classId, arrayLength, size, flags);
    this.refCount++;
  }
  
  /**
   * Asks ensureRefs for arrayLength + 1 rows, so 3 elements give a count of 4, and then writes the
   * class as a field-0 reference. A negative oid is passed to Checks.fail before the capacity
   * check.
   */
  public final void addArray(int objectId, int classId, int flags, int oid, int arrayLength) {
    if (oid < 0) {
      Checks.fail();
    }
    if (objectId >= this.capacity) {
      return;
    }
    ensureRefs(objectId, arrayLength + 1);
    addRef(objectId, classId, 0);
    addArrayLen(objectId, flags);
    addSize(objectId, oid);
    this.arrayAllocCount++;
    this.totalSize += arrayLength;
  }
  
  private void writeObject(int objectId, int classId, int arrayLength, long oid, int gen) {
    // Unlike writeObjectNoCount, the count passed to ensureRefs depends on gen: it is gen + 1
    // here, but a fixed 1 there.
    ensureRefs(objectId, gen + 1);
    addRef(objectId, classId, 0);
    addArrayLen(objectId, arrayLength);
    addSize(objectId, oid);
    addGen(objectId, gen);
  }
  
  private void writeObjectNoCount(int objectId, int classId, int arrayLength, long oid, int gen) {
    ensureRefs(objectId, 1);
    addRef(objectId, classId, 0);
    addArrayLen(objectId, arrayLength);
    addSize(objectId, oid);
    addGen(objectId, gen);
  }
  
  /**
   * Writes a row with 0 in the first column straight into refBuffer. It does not go through
   * addRef, whose object-0 check would reject it. A count of zero or less is passed to
   * Checks.fail.
   */
  public final void ensureRefs(int objectId, int count) {
    if (count <= 0) {
      Checks.fail();
    }
    this.refBuffer.add(0, objectId, count);
  }
  
  /**
   * Filters an edge before buffering it. Out-of-range object or target ids are dropped silently,
   * and a negative target is logged and dropped. Object id 0 is dropped when the object count
   * limit property is set, but otherwise raises UnsupportedOsException. Field-0 edges are also
   * passed to addArrayRef, so subclasses see them twice.
   */
  public final void addRef(int objectId, int refId, int fieldId) {
    if (objectId >= this.capacity) {
      return;
    }
    if (refId >= this.capacity) {
      return;
    }
    if (refId < 0) {
      Log.warn("bad ref " + refId + " from " + objectId + " at " + fieldId);
      return;
    } 
    if (objectId == 0) {
      if (OidSpool.countLimitSet) {
        return;
      }
      throw new UnsupportedOsException(0L);
    } 
    if (fieldId < 0) {
      Checks.fail();
    }
    this.refBuffer.add(objectId, refId, fieldId);
    if (fieldId == 0)
      addArrayRef(objectId, refId); 
  }
  
  public abstract ClassInfo getObject(int classId);
  
  public abstract boolean isArray(int classId);
  
  public abstract void addArrayRef(int objectId, int classId);
  
  /**
   * Each flush method receives parallel arrays in which only the first count entries are valid.
   * The arrays are refilled once the call returns.
   */
  public abstract void flushSameArray(int[] ids, int count);
  
  public abstract void flushArrayLens(int[] ids, int[] values, int count);
  
  public abstract void flushGens(int[] ids, int[] values, int count);
  
  public abstract void flushCrcs(int[] ids, int[] values, int count);
  
  public abstract void flushOids(int[] ids, long[] values, int count);
  
  public abstract void flushPrims(int[] ids, long[] values, int count);
  
  public abstract void flushRefs(int[] ids, int[] indices, int[] refs, int count);
  
  public abstract void flushSizes(int[] ids, long[] values, int count);
  
  public abstract void flushAllocs(int[] ids, int[] threadIds, int[] stackIds, long[] times, int count);
  
  public final void addPrim(int objectId, long value) {
    this.primBuffer.add(objectId, value);
  }
  
  public final void addSize(int objectId, long size) {
    // Only positive sizes are buffered, so a zero or negative size leaves no row at all.
    if (size > 0L) {
      this.sizeBuffer.add(objectId, size);
      return;
    } 
  }
  
  public final void addArrayLen(int objectId, int arrayLength) {
    // Zero and negative lengths are skipped, so a caller passing 0 adds no row.
    if (arrayLength > 0) {
      this.genBuffer.add(objectId, arrayLength);
      return;
    } 
  }
  
  public final void addOid(int objectId, boolean is64, long oid) {
    // A 32-bit value is widened as unsigned: -1 becomes 0xFFFFFFFFL, which is 4294967295, instead
    // of sign-extending to -1L.
    this.oidBuffer.add(objectId, is64 ? oid : (oid & 0xFFFFFFFFL));
  }
  
  public final void addGen(int objectId, int gen) {
    this.arrayLenBuffer.add(objectId, gen);
  }
  
  public final void addCrc(int objectId, int crc) {
    this.crcBuffer.add(objectId, crc);
  }
  
  public final void addAllocRecord(int orderId, int classId, int addr, long size) {
    this.allocBuffer.add(orderId, classId, addr, size);
  }
  
  public final void addSameArray(int objectId) {
    this.sameArrayBuffer.add(objectId);
  }
  
  /**
   * getStats flushes each buffer before reading its counts, so this method is what drains all
   * pending rows. The order of the lines below is also the order in which the subclass flush
   * methods get called.
   */
  public void flush() {
    StringBuilder b = new StringBuilder();
    b.append("flush_all:");
    appendStats(b, "  arr_ls: ", (BatchBuffer)this.arrayLenBuffer);
    appendStats(b, "  arr_same: ", (BatchBuffer)this.sameArrayBuffer);
    appendStats(b, "  alloc: ", (BatchBuffer)this.allocBuffer);
    appendStats(b, "  gens: ", (BatchBuffer)this.genBuffer);
    appendStats(b, "  oids: ", (BatchBuffer)this.oidBuffer);
    appendStats(b, "  crc:  ", (BatchBuffer)this.crcBuffer);
    appendStats(b, "  prim: ", (BatchBuffer)this.primBuffer);
    appendStats(b, "  refs: ", (BatchBuffer)this.refBuffer);
    appendStats(b, "  size: ", (BatchBuffer)this.sizeBuffer);
    Log.info(b.toString());
  }
  
  private void appendStats(@NotNull StringBuilder builder, 
          @NotNull String prefix, 
          @NotNull BatchBuffer b) {
    if (builder == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (prefix == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (b == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // The builder always starts with the header, so each buffer's stats end up on their own line.
    if (builder.length() > 0) {
      builder.append("\n");
    }
    builder.append(prefix);
    builder.append(b.getStats());
  }
  
  /**
   * Holds four parallel columns of up to 65536 rows, half the row count of the other buffers.
   */
  public class AllocBuffer extends BatchBuffer {
    private static final int BATCH_SIZE = 65536;
    
    final int[] objectIds;
    
    final int[] classIds;
    
    final int[] arrayIds;
    
    final long[] sizes;
    
    public AllocBuffer() {
      this.objectIds = new int[BATCH_SIZE];
      this.classIds = new int[BATCH_SIZE];
      this.arrayIds = new int[BATCH_SIZE];
      this.sizes = new long[BATCH_SIZE];
    }
    
    /**
     * The full check comes before the write. When rowCount reaches BATCH_SIZE the batch is sent
     * and rowCount is reset to 0, so the new row always fits.
     */
    public void add(int objectId, int classId, int arrayId, long size) {
      this.addCount++;
      if (this.rowCount == BATCH_SIZE) {
        flush();
      }
      this.objectIds[this.rowCount] = objectId;
      this.classIds[this.rowCount] = classId;
      this.arrayIds[this.rowCount] = arrayId;
      this.sizes[this.rowCount] = size;
      this.rowCount++;
    }
    
    @Override
    public void flush() {
      // An empty buffer makes no call and leaves flushCount unchanged, so flush is cheap to
      // repeat.
      if (this.rowCount > 0) {
        this.flushCount++;
        EventWriter.this.flushAllocs(this.objectIds, this.classIds, this.arrayIds, this.sizes, this.rowCount);
        this.rowCount = 0;
      } 
    }
  }
  
  public class RefTripleBuffer extends BatchBuffer {
    private static final int BATCH_SIZE = 131072;
    
    final int[] firstValues;
    
    final int[] secondValues;
    
    final int[] thirdValues;
    
    public RefTripleBuffer() {
      this.firstValues = new int[BATCH_SIZE];
      this.secondValues = new int[BATCH_SIZE];
      this.thirdValues = new int[BATCH_SIZE];
    }
    
    /**
     * Rows are either an edge (object, target, field) from addRef or a row (0, object, count) from
     * ensureRefs.
     */
    public void add(int first, int second, int third) {
      this.addCount++;
      if (this.rowCount == BATCH_SIZE) {
        flush();
      }
      this.firstValues[this.rowCount] = first;
      this.secondValues[this.rowCount] = second;
      this.thirdValues[this.rowCount] = third;
      this.rowCount++;
    }
    
    @Override
    public void flush() {
      if (this.rowCount > 0) {
        this.flushCount++;
        EventWriter.this.flushRefs(this.firstValues, this.secondValues, this.thirdValues, this.rowCount);
        this.rowCount = 0;
      } 
    }
  }
  
  private final class SizeBuffer extends LongPairBuffer {
    @Override
    protected void flushLongs(int[] keys, long[] values, int count) {
      EventWriter.this.flushSizes(keys, values, count);
    }
  }
  
  public final class PrimBuffer extends LongPairBuffer {
    @Override
    protected void flushLongs(int[] keys, long[] values, int count) {
      EventWriter.this.flushPrims(keys, values, count);
    }
  }
  
  public final class OidBuffer extends LongPairBuffer {
    @Override
    protected void flushLongs(int[] keys, long[] values, int count) {
      EventWriter.this.flushOids(keys, values, count);
    }
  }
  
  public final class SameArrayBuffer extends IntBuffer {
    @Override
    protected void flushInts(int[] values, int count) {
      EventWriter.this.flushSameArray(values, count);
    }
  }
  
  public final class CrcBuffer extends IntPairBuffer {
    @Override
    protected void flushPairs(int[] first, int[] second, int count) {
      EventWriter.this.flushCrcs(first, second, count);
    }
  }
  
  public final class GenBuffer extends IntPairBuffer {
    @Override
    protected void flushPairs(int[] first, int[] second, int count) {
      EventWriter.this.flushGens(first, second, count);
    }
  }
  
  public final class ArrayLenBuffer extends IntPairBuffer {
    @Override
    protected void flushPairs(int[] first, int[] second, int count) {
      EventWriter.this.flushArrayLens(first, second, count);
    }
  }
  
  /**
   * Shared base for the key-plus-long buffers. Subclasses only choose which flush method of the
   * outer writer receives the batch.
   */
  static abstract class LongPairBuffer extends BatchBuffer {
    private static final int BATCH_SIZE = 131072;
    
    final int[] keys;
    
    final long[] longValues;
    
    public LongPairBuffer() {
      this.keys = new int[BATCH_SIZE];
      this.longValues = new long[BATCH_SIZE];
    }
    
    @Override
    final void flush() {
      if (this.rowCount > 0) {
        this.flushCount++;
        flushLongs(this.keys, this.longValues, this.rowCount);
        this.rowCount = 0;
      } 
    }
    
    protected abstract void flushLongs(int[] keys, long[] values, int count);
    
    public final void add(int key, long value) {
      this.addCount++;
      if (this.rowCount == BATCH_SIZE) {
        flush();
      }
      this.keys[this.rowCount] = key;
      this.longValues[this.rowCount] = value;
      this.rowCount++;
    }
  }
  
  /**
   * Shared base for the int-pair buffers, also used by ByteBufferPool's array-reference buffer.
   * The add and flush rules match those of LongPairBuffer.
   */
  static abstract class IntPairBuffer extends BatchBuffer {
    private static final int BATCH_SIZE = 131072;
    
    final int[] firstValues;
    
    final int[] secondValues;
    
    public IntPairBuffer() {
      this.firstValues = new int[BATCH_SIZE];
      this.secondValues = new int[BATCH_SIZE];
    }
    
    public final void add(int first, int second) {
      this.addCount++;
      if (this.rowCount == BATCH_SIZE) {
        flush();
      }
      this.firstValues[this.rowCount] = first;
      this.secondValues[this.rowCount] = second;
      this.rowCount++;
    }
    
    @Override
    public final void flush() {
      if (this.rowCount > 0) {
        this.flushCount++;
        flushPairs(this.firstValues, this.secondValues, this.rowCount);
        this.rowCount = 0;
      } 
    }
    
    protected abstract void flushPairs(int[] first, int[] second, int count);
  }
  
  static abstract class IntBuffer extends BatchBuffer {
    private static final int BATCH_SIZE = 131072;
    
    final int[] values;
    
    public IntBuffer() {
      this.values = new int[BATCH_SIZE];
    }
    
    public final void add(int value) {
      this.addCount++;
      if (this.rowCount == BATCH_SIZE) {
        flush();
      }
      this.values[this.rowCount] = value;
      this.rowCount++;
    }
    
    @Override
    public final void flush() {
      if (this.rowCount > 0) {
        this.flushCount++;
        flushInts(this.values, this.rowCount);
        this.rowCount = 0;
      } 
    }
    
    protected abstract void flushInts(int[] values, int count);
  }
  
  /**
   * rowCount is the number of filled rows awaiting flush. addCount counts the adds and flushCount
   * the non-empty flushes since the last getStats.
   */
  public static abstract class BatchBuffer {
    int rowCount;
    
    int addCount;
    
    int flushCount;
    
    @NotNull
    public final String getStats() {
      // Reports and then resets the counts. With 150000 adds at the 131072 batch size the result
      // is f=2 a=150000: one flush happens when add finds the buffer full, and one happens here. A
      // buffer that saw nothing reports 0.
      flush();
      if (this.flushCount == 0 && this.addCount == 0) {
        return "0";
      }
      String result = "f=" + this.flushCount + " " + "a" + "=" + this.addCount;
      this.flushCount = 0;
      this.addCount = 0;
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
    
    abstract void flush();
  }
}
