/*
 * A checked IOException raised when snapshot content breaks the expected array lengths or type
 * codes.
 */
package com.alvero.heapsnapshot;

import java.io.IOException;

final class SnapshotFormatException extends IOException {
  public SnapshotFormatException(String message) {
    super(message);
  }
}
