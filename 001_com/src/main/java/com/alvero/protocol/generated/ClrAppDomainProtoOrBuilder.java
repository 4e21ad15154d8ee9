package com.alvero.protocol.generated;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read access shared by ClrAppDomainProto and its Builder, so code can read either one without
 * building.
 */
public interface ClrAppDomainProtoOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.alvero.protocol.generated.ClrAppDomainProto)
    MessageOrBuilder {

  /**
   * <code>int64 app_domain_id = 1;</code>
   * @return The appDomainId.
   */
  long getAppDomainId();

  /**
   * <code>string app_domain_name = 2;</code>
   * @return The appDomainName.
   */
  String getAppDomainName();
  /**
   * <code>string app_domain_name = 2;</code>
   * @return The bytes for appDomainName.
   */
  com.google.protobuf.ByteString
      getAppDomainNameBytes();

  /**
   * <code>repeated int64 module_id = 3;</code>
   * @return A list containing the moduleId.
   */
  List<Long> getModuleIdList();
  /**
   * <code>repeated int64 module_id = 3;</code>
   * @return The count of moduleId.
   */
  int getModuleIdCount();
  /**
   * <code>repeated int64 module_id = 3;</code>
   * @param index The index of the element to return.
   * @return The moduleId at the given index.
   */
  long getModuleId(int index);
}
