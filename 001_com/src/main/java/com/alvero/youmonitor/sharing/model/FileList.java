/*
 * Payload returned for a file-range sync request: a list of file entries, each with a name, size
 * and modification time.
 */
package com.alvero.youmonitor.sharing.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.util.ArrayList;

public final class FileList implements SharingMessage {

  public static class FileEntry {
    @Expose
    @SerializedName("name")
    @Nullable2
    public final String name;

    @Expose
    @SerializedName("size")
    public final long size;

    /**
     * getModifiedMillis multiplies this by 1000 in long arithmetic, so 90 becomes 90000.
     */
    @Expose
    @SerializedName("modified") // unix seconds
    public final long modified;

    public FileEntry(@NotNull String name, long size, long modified) {
      this.name = name;
      this.size = size;
      this.modified = modified;
    }

    public long getModifiedMillis() {
      return modified * 1000L;
    }

    /**
     * Same millisecond value as getModifiedMillis, on the scale that File.lastModified uses.
     */
    public long getLastModified() {
      return getModifiedMillis();
    }
  }

  /**
   * Can be null when the reply has no files key, because this class has no no-argument constructor
   * for Gson to run.
   */
  @Expose
  @SerializedName("files")
  @Nullable2
  public final ArrayList<FileEntry> files;

  public FileList(@NotNull ArrayList<FileEntry> files) {
    this.files = files;
  }
}
