/*
 * Lists files by name, size and modification time for a SharingMessage, with Gson JSON key names.
 */
package com.alvero.youmonitor.sharing.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilesResponse implements SharingMessage {

  /**
   * Nullable although the constructor requires a list, because Gson leaves the field null when a
   * parsed message lacks the key.
   */
  @SerializedName("files")
  @Nullable
  public final ArrayList<FileEntry> files;

  public FilesResponse(@NotNull ArrayList<FileEntry> files) {
    this.files = files;
  }

  public static class FileEntry {
    @SerializedName("name")
    @Nullable
    public final String name;

    @SerializedName("size")
    public final long size;

    @SerializedName("modified")
    public final long modified;

    public FileEntry(@NotNull String name, long size, long modified) {
      this.name = name;
      this.size = size;
      this.modified = modified;
    }

    /**
     * Treats modified as seconds and scales it to milliseconds, e.g. 1700 becomes 1700000.
     */
    public long getModifiedMillis() {
      return modified * 1000L;
    }
  }
}
