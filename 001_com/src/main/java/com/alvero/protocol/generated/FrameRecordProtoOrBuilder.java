package com.alvero.protocol.generated;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read view shared by the immutable message and its builder. has* methods exist only for fields
 * with explicit presence, not for code_point.
 */
public interface FrameRecordProtoOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.alvero.protocol.generated.FrameRecordProto)
    MessageOrBuilder {

  /**
   * <code>optional int32 parent_frame = 1;</code>
   * @return Whether the parentFrame field is set.
   */
  boolean hasParentFrame();
  /**
   * <code>optional int32 parent_frame = 1;</code>
   * @return The parentFrame.
   */
  int getParentFrame();

  /**
   * <code>optional int32 first_child_frame = 2;</code>
   * @return Whether the firstChildFrame field is set.
   */
  boolean hasFirstChildFrame();
  /**
   * <code>optional int32 first_child_frame = 2;</code>
   * @return The firstChildFrame.
   */
  int getFirstChildFrame();

  /**
   * <code>optional int32 next_sibling_frame = 3;</code>
   * @return Whether the nextSiblingFrame field is set.
   */
  boolean hasNextSiblingFrame();
  /**
   * <code>optional int32 next_sibling_frame = 3;</code>
   * @return The nextSiblingFrame.
   */
  int getNextSiblingFrame();

  /**
   * <code>int32 code_point = 4;</code>
   * @return The codePoint.
   */
  int getCodePoint();
}
