package com.alvero.protocol.generated;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by the message and its builder, so code can read the header fields from
 * either one without building.
 */
public interface DownloadSnapshotHeaderOrBuilder extends
                                              // @@protoc_insertion_point(interface_extends:com.alvero.protocol.generated.DownloadSnapshotHeader)
                                              MessageOrBuilder {

    /**
     * <code>uint64 file_length = 1;</code>
     *
     * @return The fileLength.
     */
    long getFileLength();

    /**
     * <code>.com.alvero.protocol.CompressionType compression_type = 2;</code>
     *
     * @return The enum numeric value on the wire for compressionType.
     */
    int getCompressionTypeValue();

    /**
     * <code>.com.alvero.protocol.CompressionType compression_type = 2;</code>
     *
     * @return The compressionType.
     */
    com.alvero.protocol.generated.CompressionType getCompressionType();
}
