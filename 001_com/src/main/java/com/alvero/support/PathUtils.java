package com.alvero.support;

/** The file helpers of {@link FileUtils} under the name that the file chooser imports. */
public final class PathUtils extends FileUtils {
  /**
   * Private in a final class, so it can be neither instantiated nor subclassed.
   */
  private PathUtils() {
  }
}
