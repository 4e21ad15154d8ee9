/*
 * Pairs a target file with a handler that receives byte chunks, each passed with an offset and a
 * length.
 */
package com.alvero.api;

import java.io.File;
import java.io.IOException;

public interface ControllerImpl$ChunkProcessor {
    File getTargetFile();

    void processNextChunk(long offset, byte[] buffer, int length) throws IOException;
}
