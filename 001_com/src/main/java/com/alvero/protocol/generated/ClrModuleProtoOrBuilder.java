package com.alvero.protocol.generated;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * This is the read-only view shared by ClrModuleProto and its Builder, so code can accept either
 * one.
 */
public interface ClrModuleProtoOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.alvero.protocol.generated.ClrModuleProto)
    MessageOrBuilder {

  /**
   * <pre>
   * ID that was assigned to the CLR module
   * </pre>
   *
   * <code>int64 module_id = 1;</code>
   * @return The moduleId.
   */
  long getModuleId();

  /**
   * <pre>
   * Name of the module
   * </pre>
   *
   * <code>string module_name = 2;</code>
   * @return The moduleName.
   */
  String getModuleName();
  /**
   * <pre>
   * Name of the module
   * </pre>
   *
   * <code>string module_name = 2;</code>
   * @return The bytes for moduleName.
   */
  ByteString
      getModuleNameBytes();

  /**
   * <pre>
   * IDs that were assigned to the classes in the module
   * </pre>
   *
   * <code>repeated int64 class_id = 3;</code>
   * @return A list containing the classId.
   */
  List<Long> getClassIdList();
  /**
   * <pre>
   * IDs that were assigned to the classes in the module
   * </pre>
   *
   * <code>repeated int64 class_id = 3;</code>
   * @return The count of classId.
   */
  int getClassIdCount();
  /**
   * <pre>
   * IDs that were assigned to the classes in the module
   * </pre>
   *
   * <code>repeated int64 class_id = 3;</code>
   * @param index The index of the element to return.
   * @return The classId at the given index.
   */
  long getClassId(int index);
}
