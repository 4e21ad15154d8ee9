/*
 * Checked I/O error for malformed snapshot data, raised unchecked via sneakyThrow.
 */
package com.alvero.heapgraph;

import java.io.IOException;

final class SnapshotException extends IOException {
    public SnapshotException(String message) {
        super(message);
    }
}
