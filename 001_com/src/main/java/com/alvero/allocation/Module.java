/*
 * Represents a loaded module identified by a numeric id, with its path split into a file name and
 * a directory when it is constructed. Equality, hash code and ordering use only moduleId. When
 * mixed with domains, every Module sorts after any AppDomain, and any other argument is cast to
 * Module.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Utils;

/**
 * Module identified by its path and id
 */
public final class Module extends CachedNodeRef {

  public static final Module[] EMPTY_ARRAY = new Module[0];
  public static final Module UNKNOWN_MODULE = new Module("UNKNOWN", -1L);
  @NotNull
  private final String path;
  private final long moduleId;
  @NotNull
  private final String fileName;
  @Nullable2
  private final String directory;

  public Module(@NotNull String path, long moduleId) {
    this.path = path;
    // Backslashes become slashes only for finding the last separator; the substrings come from the
    // original path. Example: "C:\app\lib.dll" gives file name "lib.dll" and directory "C:\app". A
    // path with no separator gives the whole path as the file name and a null directory.
    final int i = this.path.replace('\\','/').lastIndexOf('/');
    fileName = (i != -1 ? this.path.substring(i + 1) : this.path);
    final int d = this.path.replace('\\','/').lastIndexOf('/');
    directory = (d != -1 ? this.path.substring(0, d) : null);
    this.moduleId = moduleId;
  }

  @Override
  public boolean isPendingFinalization() {
    return false;
  }

  public String getPath() {
    return path;
  }

  @NotNull
  public String getFileName() {
    return fileName;
  }

  @Nullable2
  public String getDirectory() {
    return directory;
  }

  public long getModuleId() {
    return moduleId;
  }

  public int compareTimestamps(@NotNull CachedNodeRef that) {
    if (that instanceof AppDomain) return 1;
    final Module thatModule = (Module) that;
    return Utils.compareLong(moduleId, thatModule.moduleId);
  }

  /**
   * Modules with equal ids are considered equal
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Module)) return false;
    Module module = (Module) o;
    return moduleId == module.moduleId;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(moduleId);
  }

  @Override
  public int compareTo(@NotNull CachedNodeRef that) {
    return compareTimestamps(that);
  }
}
