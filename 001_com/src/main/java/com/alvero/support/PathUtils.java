package com.alvero.support;

/** The file helpers of {@link FileUtils2} under the name that the file chooser imports. */
public final class PathUtils extends FileUtils2 {
  private PathUtils() {
  }
}
