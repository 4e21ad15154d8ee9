/*
 * Spools object ids to a little-endian temporary file as they are reported, then turns them into a
 * sorted in-memory array at the end. addOid appends each nonzero id and counts it until the object
 * count limit is reached, reporting the partial load once through the shared flag. finish closes
 * the file, reads back exactly the counted ids, deletes the file and sorts the ids with
 * Natives.sort. finish may run only once, and addOid must not follow it.
 */
package com.alvero.dump.lookup;

import com.alvero.Natives;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.alloc.DominatorTreeFiles;
import com.alvero.util2.BooleanFlag;
import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.util2.log.Log;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;
import com.alvero.graph.InvalidSnapshotException;
import com.alvero.graph.LoadResult;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;

final class OidSpool {
  @NotNull private static final String OBJECT_COUNT_LIMIT_PROPERTY = "yk.object.count.limit";
  
  /**
   * True when the limit property is non-empty. EventWriter.addRef reads it to drop references from
   * object 0 instead of throwing.
   */
  public static final boolean countLimitSet;
  
  private static final int objectCountLimit;
  
  @NotNull
  private final File snapshotFile;
  
  @NotNull
  private final LoadResult reporter;
  
  /**
   * Shared flag, set once the limit message has been added, so that the message is reported a
   * single time.
   */
  @NotNull
  private final BooleanFlag loader;
  
  @NotNull
  private final String oidFilePath;
  
  private int oidCount;
  
  @NotNull
  private final AsyncFileWriter oidWriter;
  
  private boolean converted;
  
  static {
    // An absent property reads as the empty string, which leaves countLimitSet false. 0x7ffffff0
    // is the fallback handed to StringUtils.parseInt.
    String countLimitArg = SystemProperties.getString(OBJECT_COUNT_LIMIT_PROPERTY, "");
    countLimitSet = !countLimitArg.isEmpty();
    objectCountLimit = StringUtils.parseInt(countLimitArg, 0x7ffffff0);
  }
  
  OidSpool(@NotNull File snapshotFile, 
          @NotNull LoadResult reporter, 
          @NotNull BooleanFlag loader) {
    if (snapshotFile == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (reporter == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (loader == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    this.snapshotFile = snapshotFile;
    this.reporter = reporter;
    this.loader = loader;
    oidFilePath = DominatorTreeFiles.createTempName(".oids");
    Log.info("OidStorage1: will write " + oidFilePath);
    try {
      oidWriter = new AsyncFileWriter(new File(oidFilePath), ByteOrder.LITTLE_ENDIAN);
    } catch (IOException e) {
      throw new FileAccessException("Cannot open snapshot: error writing temporary file " + oidFilePath, (Throwable)e);
    }
  }
  
  @NotNull
  SnapshotOptions finish() {
    // A second call is handed to Checks.fail.
    if (converted) {
      Checks.fail();
    }
    Log.info("OID_converting: 1");
    try {
      // The writer must be closed before reading back, so that every queued long has reached the
      // file.
      oidWriter.close();
    } catch (IOException e) {
      throw new FileAccessException("Cannot open snapshot: error writing temporary file " + oidFilePath, (Throwable)e);
    }
    // Only oidCount longs are read. Ids written after the limit was reached stay unread in the
    // file and are discarded when it is deleted.
    long[] oids = new long[oidCount];
    int i = 0;
    try (AsyncFileReader is = new AsyncFileReader(new File(oidFilePath), ByteOrder.LITTLE_ENDIAN, 256 * 1024)) {
      int m = oids.length;
      while (i < m) {
        oids[i] = is.readLong();
        i++;
      } 
    } catch (IOException e) {
      throw new FileAccessException("Cannot open snapshot: error reading temporary file " + oidFilePath, (Throwable)e);
    } 
    FileUtils.delete(new File(oidFilePath));
    Log.info("OID_converting: 2");
    // Sorting is what lets SnapshotOptions find an id by binary search and use its position as the
    // object index.
    Natives.sort(oids);
    Log.info("OID_converting: done");
    converted = true;
    return new SnapshotOptions(oidCount, oids);
  }
  
  void addOid(long oid) {
    // Zero is rejected here because SnapshotOptions.indexOf treats oid 0 as the null id and maps
    // it to index 0.
    if (oid == 0L) {
      throw new InvalidSnapshotException(snapshotFile, "oid is 0");
    }
    if (converted) {
      Checks.fail();
    }
    try {
      oidWriter.writeLong(oid);
    } catch (IOException e) {
      throw new FileAccessException("Cannot open snapshot: error writing temporary file " + oidFilePath, (Throwable)e);
    } 
    // Once the limit is reached, further oids are still written but no longer counted
    if (oidCount == objectCountLimit) {
      if (!this.loader.isSet()) {
        this.reporter.addMessage("Snapshot loaded partially: object count limit " + ValueFormatter2.formatCount(objectCountLimit) + (countLimitSet ? " specified with -Dyk.object.count.limit" : "") + "\nhas been reached, further objects were skipped");
        this.loader.set(true);
      } 
      return;
    } 
    oidCount++;
  }
}
