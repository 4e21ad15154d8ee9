package com.alvero.protocol.generated;

/**
 * Read-only view shared by the header message and its builder. Proto3 scalars without "optional"
 * have no has-method and read as zero or empty when unset; only platform, creation_time_ms,
 * agent_version and annotation track whether they were set. For each enum, the Value getter
 * returns the raw wire number, while the typed getter gives UNRECOGNIZED for numbers this build
 * does not know.
 */
public interface SnapshotHeaderProtoOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * <code>.com.alvero.protocol.SnapshotHeaderProto.Type type = 1;</code>
   * @return The enum numeric value on the wire for type.
   */
  int getTypeValue();
  /**
   * <code>.com.alvero.protocol.SnapshotHeaderProto.Type type = 1;</code>
   * @return The type.
   */
  SnapshotHeaderProto.Type getType();

  /**
   * <code>int32 snapshot_version = 2;</code>
   * @return The snapshotVersion.
   */
  int getSnapshotVersion();

  /**
   * <code>int64 snapshot_flags = 3;</code>
   * @return The snapshotFlags.
   */
  long getSnapshotFlags();

  /**
   * <code>optional string platform = 4;</code>
   * @return Whether the platform field is set.
   */
  boolean hasPlatform();
  /**
   * <code>optional string platform = 4;</code>
   * @return The platform.
   */
  String getPlatform();
  /**
   * <code>optional string platform = 4;</code>
   * @return The bytes for platform.
   */
  com.google.protobuf.ByteString
      getPlatformBytes();

  /**
   * <code>string guid = 5;</code>
   * @return The guid.
   */
  String getGuid();
  /**
   * <code>string guid = 5;</code>
   * @return The bytes for guid.
   */
  com.google.protobuf.ByteString
      getGuidBytes();

  /**
   * <code>string session_search_id = 6;</code>
   * @return The sessionSearchId.
   */
  String getSessionSearchId();
  /**
   * <code>string session_search_id = 6;</code>
   * @return The bytes for sessionSearchId.
   */
  com.google.protobuf.ByteString
      getSessionSearchIdBytes();

  /**
   * <code>optional int64 creation_time_ms = 7;</code>
   * @return Whether the creationTimeMs field is set.
   */
  boolean hasCreationTimeMs();
  /**
   * <code>optional int64 creation_time_ms = 7;</code>
   * @return The creationTimeMs.
   */
  long getCreationTimeMs();

  /**
   * <code>int32 sizeof_pointer = 8;</code>
   * @return The sizeofPointer.
   */
  int getSizeofPointer();

  /**
   * <code>int32 oid_count = 9;</code>
   * @return The oidCount.
   */
  int getOidCount();

  /**
   * <code>string app_name = 10;</code>
   * @return The appName.
   */
  String getAppName();
  /**
   * <code>string app_name = 10;</code>
   * @return The bytes for appName.
   */
  com.google.protobuf.ByteString
      getAppNameBytes();

  /**
   * <code>string created_by_version = 11;</code>
   * @return The createdByVersion.
   */
  String getCreatedByVersion();
  /**
   * <code>string created_by_version = 11;</code>
   * @return The bytes for createdByVersion.
   */
  com.google.protobuf.ByteString
      getCreatedByVersionBytes();

  /**
   * <code>optional string agent_version = 12;</code>
   * @return Whether the agentVersion field is set.
   */
  boolean hasAgentVersion();
  /**
   * <code>optional string agent_version = 12;</code>
   * @return The agentVersion.
   */
  String getAgentVersion();
  /**
   * <code>optional string agent_version = 12;</code>
   * @return The bytes for agentVersion.
   */
  com.google.protobuf.ByteString
      getAgentVersionBytes();

  /**
   * <code>optional string annotation = 13;</code>
   * @return Whether the annotation field is set.
   */
  boolean hasAnnotation();
  /**
   * <code>optional string annotation = 13;</code>
   * @return The annotation.
   */
  String getAnnotation();
  /**
   * <code>optional string annotation = 13;</code>
   * @return The bytes for annotation.
   */
  com.google.protobuf.ByteString
      getAnnotationBytes();

  /**
   * <code>.com.alvero.protocol.SnapshotCause cause = 14;</code>
   * @return The enum numeric value on the wire for cause.
   */
  int getCauseValue();
  /**
   * <code>.com.alvero.protocol.SnapshotCause cause = 14;</code>
   * @return The cause.
   */
  SnapshotCause getCause();
}
