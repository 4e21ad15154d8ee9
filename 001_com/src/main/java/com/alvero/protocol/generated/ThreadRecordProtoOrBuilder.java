package com.alvero.protocol.generated;

// Protobuf Java Version: 4.34.1
public interface ThreadRecordProtoOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.alvero.protocol.generated.ThreadRecordProto)
    com.google.protobuf.MessageOrBuilder {

  /**
   * <code>int32 thread_name = 1;</code>
   * @return The threadName.
   */
  int getThreadName();

  /**
   * <code>int32 group_name = 2;</code>
   * @return The groupName.
   */
  int getGroupName();

  /**
   * <code>bool has_tfi = 3;</code>
   * @return The hasTfi.
   */
  boolean getHasTfi();

  /**
   * <code>bool daemon = 5;</code>
   * @return The daemon.
   */
  boolean getDaemon();

  /**
   * <code>int64 native_id = 6;</code>
   * @return The nativeId.
   */
  long getNativeId();

  /**
   * <code>int64 start_uptime_ns = 7;</code>
   * @return The startUptimeNs.
   */
  long getStartUptimeNs();

  /**
   * <code>int64 end_uptime_ns = 8;</code>
   * @return The endUptimeNs.
   */
  long getEndUptimeNs();
}
