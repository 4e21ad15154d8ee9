/*
 * Body of every sync-endpoint call: the repository guid plus one sub-request object, under the key
 * info, chunks, files or download. Each SharingClient method sets exactly one of these and leaves
 * the others null. The nested classes only hold the arguments of each kind of request.
 */
package com.alvero.youmonitor.sharing.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

@SuppressWarnings("WeakerAccess")
public class SyncRequest implements SharingMessage {

  /**
   * Has no fields and serializes as an empty object under the info key.
   */
  public static class InfoRequest {
  }

  public static class ChunksRequest {
    @Expose
    @SerializedName("ranges")
    @Nullable2
    public final long[] ranges;

    public ChunksRequest(@NotNull long[] ranges) {
      this.ranges = ranges;
    }
  }

  public static class RangeRequest {
    @Expose
    @SerializedName("start")
    public final long start;
    @Expose
    @SerializedName("end")
    public final long end;

    public RangeRequest(long start, long end) {
      this.start = start;
      this.end = end;
    }
  }

  public static class DownloadRequest {
    @Expose
    @SerializedName("file")
    @Nullable2
    public final String file;

    public DownloadRequest(@NotNull String file) {
      this.file = file;
    }
  }

  @Expose
  @SerializedName("repositoryGuid")
  @Nullable2
  public final String repositoryGuid;

  /**
   * The Java field is named ranges, but its JSON key is chunks and it holds a ChunksRequest.
   */
  @Expose
  @SerializedName("chunks")
  @Nullable2
  public ChunksRequest ranges;

  /**
   * The Java field is named range, but its JSON key is files, holding a start and end.
   */
  @Expose
  @SerializedName("files")
  @Nullable2
  public RangeRequest range;

  @Expose
  @SerializedName("download")
  @Nullable2
  public DownloadRequest download;

  @Expose
  @SerializedName("info")
  @Nullable2
  public InfoRequest info;

  public SyncRequest(@NotNull String repositoryGuid) {
    this.repositoryGuid = repositoryGuid;
  }
}
