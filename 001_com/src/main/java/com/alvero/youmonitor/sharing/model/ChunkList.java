/*
 * Payload returned for a chunk sync request. It is a list of ChunkInfo entries, each describing
 * one start-to-end span with the min, max, count, size and hash values the service sends.
 */
package com.alvero.youmonitor.sharing.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class ChunkList implements SharingMessage {

  public static class ChunkInfo {
    @Expose
    @SerializedName("start")
    public final long start;
    @Expose
    @SerializedName("end")
    public final long end;
    @Expose
    @SerializedName("min")
    public long min;
    @Expose
    @SerializedName("max")
    public long max;
    @Expose
    @SerializedName("count")
    public long count;
    @Expose
    @SerializedName("size")
    public long size;
    @Expose
    @SerializedName("hash")
    public String hash;
    /**
     * Transient, so Gson neither writes nor reads it; it stays zero after parsing until a caller
     * sets it.
     */
    public transient long pendingBytes;

    public ChunkInfo(long start, long end) {
      this.start = start;
      this.end = end;
    }
  }

  @Expose
  @SerializedName("chunks")
  public final ArrayList<ChunkInfo> chunks;

  public ChunkList(@NotNull ArrayList<ChunkInfo> chunks) {
    this.chunks = chunks;
  }
}
