/*
 * Bundles one snapshot download: the agent connection, the header and a stream of the data. The
 * file length is read from the header.
 */
package com.alvero.agent.session;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.DownloadSnapshotHeader;
import com.alvero.websocket.AgentConnection;

import java.io.InputStream;

public class SnapshotDownload {

  public final @NotNull AgentConnection connection;
  public final @NotNull DownloadSnapshotHeader header;

  /**
   * Reading consumes the stream; the final field fixes the reference, not the read position.
   */
  public final @NotNull InputStream stream;

  public SnapshotDownload(
      final @NotNull AgentConnection connection,
      final @NotNull DownloadSnapshotHeader header,
      final @NotNull InputStream stream
  ) {
    this.connection = connection;
    this.header = header;
    this.stream = stream;
  }

  public long getFileLength() {
    return header.getFileLength();
  }
}
