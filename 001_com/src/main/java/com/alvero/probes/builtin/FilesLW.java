/*
 * Counts file I/O from static probe hooks. FileInputStream, FileOutputStream and RandomAccessFile
 * each have a resource counter, updated by open and close probes, and read and/or write counters,
 * updated with byte counts by read and write probes. Channel traffic goes through a shared
 * weak-keyed map. GetChannel_Probe stores the telemetry that matches the holder's type, and the
 * channel read and write probes later look it up and forward their byte counts to it. Every access
 * to the map is synchronized on the map itself.
 */
package com.alvero.probes.builtin;

import com.alvero.probes.ReadCounter;
import com.alvero.probes.ResourceCounter;
import com.alvero.probes.WeakKeyMap;
import com.alvero.probes.WriteCounter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public final class FilesLW {
  public static final ResourceCounter<FileInputStream> ourFileInputStreams = new ResourceCounter<FileInputStream>("FileInputStream");
  public static final ReadCounter ourStreamReads = new ReadCounter("FileInputStream");

  public static final ResourceCounter<FileOutputStream> ourFileOutputStreams = new ResourceCounter<FileOutputStream>("FileOutputStream");
  public static final WriteCounter ourStreamWrites = new WriteCounter("FileOutputStream");

  public static final ResourceCounter<RandomAccessFile> ourResources = new ResourceCounter<RandomAccessFile>("RandomAccessFiles");
  public static final ReadCounter ourReads = new ReadCounter("RandomAccessFiles");
  public static final WriteCounter ourWrites = new WriteCounter("RandomAccessFiles");

  public static final class FileChannelsTelemetry {
    /**
     * Keys are channels. Values are one of three shared IOTelemetry instances, chosen in
     * GetChannel_Probe by the type of the channel's holder.
     */
    static final WeakKeyMap<FileChannel, IOTelemetry> ourFileChannel2Telemetry = new WeakKeyMap<FileChannel, IOTelemetry>();

    interface IOTelemetry {
      void onRead(long bytes);
      void onWrite(long bytes);
    }

    public static final class FileChannel_read_Probe {
      public static void onReturn(long count, FileChannel channel) {
        IOTelemetry telemetry;

        // Only the lookup runs under the map's monitor. The telemetry callback runs after the lock
        // is released, so counter updates never happen while the map is locked.
        synchronized(ourFileChannel2Telemetry) {
          telemetry = ourFileChannel2Telemetry.get(channel);
        }

        // A channel with no mapping, for example one never passed to GetChannel_Probe, yields
        // null, and its bytes are not counted.
        if (telemetry != null) {
          telemetry.onRead(count);
        }
      }
    }

    public static final class FileChannel_write_Probe {
      public static void onReturn(long count, FileChannel channel) {
        IOTelemetry telemetry;

        // Same lookup-then-release pattern as the read probe, so counter updates run outside the
        // lock.
        synchronized(ourFileChannel2Telemetry) {
          telemetry = ourFileChannel2Telemetry.get(channel);
        }

        if (telemetry != null) {
          telemetry.onWrite(count);
        }
      }
    }

    public static final class GetChannel_Probe {
      public static void onReturn(FileChannel channel, Object holder) {
        final IOTelemetry telemetry;

        // The holder's type, not the channel, decides the counters. A channel from a
        // FileInputStream later feeds only stream reads.
        if (holder instanceof FileInputStream) {
          telemetry = FileStreamsTelemetry.ourStreamReadsTelemetry;
        } else if (holder instanceof FileOutputStream) {
          telemetry = FileStreamsTelemetry.ourStreamWritesTelemetry;
        } else {
          // Any holder that is neither stream type lands here, so all its channel traffic counts
          // as RandomAccessFile reads and writes.
          telemetry = RandomAccessFilesTelemetry.ourTelemetry;
        }

        synchronized(ourFileChannel2Telemetry) {
          ourFileChannel2Telemetry.put(channel, telemetry);
        }
      }
    }
  }

  public static final class FileStreamsTelemetry {
    /**
     * Input-stream channels only report reads. onWrite does nothing, so writes on such a channel
     * are not counted anywhere.
     */
    static final FileChannelsTelemetry.IOTelemetry ourStreamReadsTelemetry = new FileChannelsTelemetry.IOTelemetry() {
      public void onRead(long bytes) {
        FilesLW.ourStreamReads.update(bytes);
      }

      public void onWrite(long bytes) {
      }
    };

    /**
     * Mirror of the read-only telemetry: a channel taken from an output stream counts only its
     * writes.
     */
    static final FileChannelsTelemetry.IOTelemetry ourStreamWritesTelemetry = new FileChannelsTelemetry.IOTelemetry() {
      public void onRead(long bytes) {
      }

      public void onWrite(long bytes) {
        FilesLW.ourStreamWrites.update(bytes);
      }
    };

    public static final class FileInputStream_close_Probe {
      public static void onExit(FileInputStream stream) {
        FilesLW.ourFileInputStreams.close(stream);
      }
    }

    public static final class FileInputStream_open_Probe {
      public static void onReturn(FileInputStream stream, String fileName) {
        FilesLW.ourFileInputStreams.open(stream, fileName);
      }
    }

    public static final class FileInputStream_readBytes_Probe {
      public static void onReturn(int bytesRead) {
        // The returned count goes straight into the read counter without any check on its sign.
        FilesLW.ourStreamReads.update(bytesRead);
      }
    }

    public static final class FileInputStream_read_Probe {
      public static void onReturn(int byteRead) {
        // read() returns a byte value from 0 to 255, or -1 at end of stream. A non-negative result
        // counts as one byte and -1 counts as zero: 65 gives 1, and -1 gives 0.
        FilesLW.ourStreamReads.update((byteRead >= 0) ? 1 : 0);
      }
    }

    public static final class FileOutputStream_close_Probe {
      public static void onExit(FileOutputStream stream) {
        FilesLW.ourFileOutputStreams.close(stream);
      }
    }

    public static final class FileOutputStream_open_Probe {
      public static void onReturn(FileOutputStream stream, String fileName) {
        FilesLW.ourFileOutputStreams.open(stream, fileName);
      }
    }

    public static final class FileOutputStream_writeBytes_Probe {
      public static void onReturn(int size) {
        FilesLW.ourStreamWrites.update(size);
      }
    }

    public static final class FileOutputStream_write_Probe {
      public static void onReturn() {
        // The single-byte write returns nothing, so each call counts exactly one byte.
        FilesLW.ourStreamWrites.update(1);
      }
    }
  }

  public static final class RandomAccessFilesTelemetry {
    /**
     * Unlike the stream telemetries, this one instance feeds both the read and the write counters,
     * because a RandomAccessFile channel does both.
     */
    static final FileChannelsTelemetry.IOTelemetry ourTelemetry = new FileChannelsTelemetry.IOTelemetry() {
      public void onRead(long bytes) {
        FilesLW.ourReads.update(bytes);
      }

      public void onWrite(long bytes) {
        FilesLW.ourWrites.update(bytes);
      }
    };

    public static final class RandomAccessFile_close_Probe {
      public static void onExit(RandomAccessFile file) {
        FilesLW.ourResources.close(file);
      }
    }

    public static final class RandomAccessFile_open_Probe {
      public static void onReturn(RandomAccessFile file, String fileName) {
        FilesLW.ourResources.open(file, fileName);
      }
    }

    public static final class RandomAccessFile_readBytes_Probe {
      public static void onReturn(int bytes) {
        FilesLW.ourReads.update(bytes);
      }
    }

    public static final class RandomAccessFile_read_Probe {
      public static void onReturn(int bytes) {
        // Same rule as the FileInputStream single-byte read: a result of 0 or more adds 1, and -1
        // adds 0.
        FilesLW.ourReads.update((bytes >= 0) ? 1 : 0);
      }
    }

    public static final class RandomAccessFile_writeBytes_Probe {
      public static void onReturn(int bytes) {
        FilesLW.ourWrites.update(bytes);
      }
    }

    public static final class RandomAccessFile_write_Probe {
      public static void onReturn() {
        // Like the output-stream single-byte write, each call adds one byte.
        FilesLW.ourWrites.update(1);
      }
    }
  }
}
