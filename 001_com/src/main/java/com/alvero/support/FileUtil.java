package com.alvero.support;

/**
 * The file helpers of {@link FileUtils} under the name that the settings files use.
 */
final class FileUtil extends FileUtils {
  /**
   * No instances: the class only carries the inherited static helpers under this name.
   */
  private FileUtil() {
  }
}
