/*
 * Holds one snapshot download: the session it arrived on, its header and the stream to read it
 * from, all fixed at construction. getFileLength reads the length from the header, not from the
 * stream.
 */
package com.alvero.control;

import com.alvero.f.websocket.WsSession;
import com.alvero.protocol.generated.DownloadSnapshotHeader;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public class SnapshotDownload {
    
    @NotNull
    public final WsSession connection;
    @NotNull
    public final DownloadSnapshotHeader header;
    @NotNull
    public final InputStream stream;
    
    public SnapshotDownload(@NotNull WsSession connection, @NotNull DownloadSnapshotHeader header, @NotNull InputStream stream) {
        if (connection == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (header == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (stream == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        
        this.connection = connection;
        this.header = header;
        this.stream = stream;
    }
    
    /**
     * Taken from the header, so it is the declared length and is not checked against the stream.
     */
    public long getFileLength() {
        return header.getFileLength();
    }
}
