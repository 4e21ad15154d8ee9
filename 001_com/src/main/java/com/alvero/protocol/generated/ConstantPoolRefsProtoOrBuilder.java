package com.alvero.protocol.generated;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read-only view shared by the message and its builder, so callers can read class id and refs from
 * either.
 */
public interface ConstantPoolRefsProtoOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.alvero.protocol.generated.ConstantPoolRefsProto)
    MessageOrBuilder {

  /**
   * <code>int64 class_id = 1;</code>
   * @return The classId.
   */
  long getClassId();

  /**
   * <code>repeated int64 ref = 2;</code>
   * @return A list containing the ref.
   */
  List<Long> getRefList();
  /**
   * <code>repeated int64 ref = 2;</code>
   * @return The count of ref.
   */
  int getRefCount();
  /**
   * <code>repeated int64 ref = 2;</code>
   * @param index The index of the element to return.
   * @return The ref at the given index.
   */
  long getRef(int index);
}
