package com.alvero.support;

/** The file helpers of {@link FileUtils} under the name that the snapshot comparison imports. */
public final class FileUtils2Holder extends FileUtils {
  /**
   * No instances: the class only carries the inherited static helpers under this name.
   */
  private FileUtils2Holder() {
  }
}
