package com.alvero.protocol.generated;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read access shared by the message and its builder, so code can accept either one.
 */
public interface DatabaseMetaTableProtoOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.alvero.protocol.generated.DatabaseMetaTableProto)
    MessageOrBuilder
{

    /**
     * <code>int32 mod_count = 1;</code>
     *
     * @return The modCount.
     */
    int
        getModCount();

    /**
     * <code>uint64 uptime_ns = 28;</code>
     *
     * @return The uptimeNs.
     */
    long
        getUptimeNs();
}
