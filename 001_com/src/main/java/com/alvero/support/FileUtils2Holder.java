package com.alvero.support;

/** The file helpers of {@link FileUtils2} under the name that the snapshot comparison imports. */
public final class FileUtils2Holder extends FileUtils2 {
  private FileUtils2Holder() {
  }
}
