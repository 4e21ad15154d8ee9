package com.alvero.protocol.generated;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by the message and its Builder, so code can read fields from either
 * without building first.
 */
public interface CaptureSnapshotRequestV2OrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.alvero.protocol.generated.CaptureSnapshotRequestV2)
    MessageOrBuilder {

  /**
   * <code>.com.alvero.protocol.SnapshotFormat snapshot_format = 1;</code>
   * @return The enum numeric value on the wire for snapshotFormat.
   */
  int getSnapshotFormatValue();
  /**
   * <code>.com.alvero.protocol.SnapshotFormat snapshot_format = 1;</code>
   * @return The snapshotFormat.
   */
  SnapshotFormat getSnapshotFormat();

  /**
   * <code>string preferred_snapshot_dir = 2;</code>
   * @return The preferredSnapshotDir.
   */
  String getPreferredSnapshotDir();
  /**
   * <code>string preferred_snapshot_dir = 2;</code>
   * @return The bytes for preferredSnapshotDir.
   */
  ByteString
      getPreferredSnapshotDirBytes();

  /**
   * <code>string optional_file_name = 3;</code>
   * @return The optionalFileName.
   */
  String getOptionalFileName();
  /**
   * <code>string optional_file_name = 3;</code>
   * @return The bytes for optionalFileName.
   */
  ByteString
      getOptionalFileNameBytes();
}
