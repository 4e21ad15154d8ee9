package com.alvero.support;

public final class WriteGuard {

  private boolean readOnly;

  public boolean isReadOnly() {
    return readOnly;
  }

  /** The task that polls this guard was cancelled (= isReadOnly). */
  public boolean isCancelled() { return readOnly; }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  /**
   * Throws AppException only while read-only is set.
   */
  public void checkWritable() {
    if (readOnly) {
      throw new AppException();
    }
  }
}
