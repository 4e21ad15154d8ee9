/*
 * Groups a snapshot download: the request context it arrived on, its header, and the stream to
 * read the data from. getFileLength takes the length from the header, not from the stream.
 */
package com.alvero.client;

import com.alvero.client.transport.RequestContext;
import com.alvero.protocol.generated.DownloadSnapshotHeader;

import java.io.InputStream;

import com.alvero.annotations.NotNull;

public class SnapshotDownload {
    @NotNull public final RequestContext connection;
    @NotNull public final DownloadSnapshotHeader header;
    @NotNull public final InputStream stream;

    public SnapshotDownload(@NotNull RequestContext connection, @NotNull DownloadSnapshotHeader header,
                            @NotNull InputStream stream) {
        this.connection = connection;
        this.header = header;
        this.stream = stream;
    }

    public long getFileLength() {
        return header.getFileLength();
    }
}
