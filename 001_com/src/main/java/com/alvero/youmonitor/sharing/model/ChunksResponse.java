/*
 * Carries a list of chunk descriptors, each covering a start to end range with min, max, count,
 * size and hash values, serialized by Gson under the given JSON names.
 */
package com.alvero.youmonitor.sharing.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ChunksResponse implements SharingMessage {

  @SerializedName("chunks")
  public final ArrayList<ChunkInfo> chunks;

  public ChunksResponse(@NotNull ArrayList<ChunkInfo> chunks) {
    this.chunks = chunks;
  }

  public static class ChunkInfo {

    @SerializedName("start")
    public final long start;

    @SerializedName("end")
    public final long end;

    @SerializedName("min")
    public long min;

    @SerializedName("max")
    public long max;

    @SerializedName("count")
    public long count;

    @SerializedName("size")
    public long size;

    @SerializedName("hash")
    public String hash;

    /**
     * Being transient, Gson neither writes nor reads this field, so it is local bookkeeping and is
     * 0 on a parsed instance.
     */
    public transient long transferred;

    public ChunkInfo(long start, long end) {
      this.start = start;
      this.end = end;
    }
  }
}
