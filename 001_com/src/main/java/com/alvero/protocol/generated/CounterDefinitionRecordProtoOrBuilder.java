package com.alvero.protocol.generated;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface CounterDefinitionRecordProtoOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.alvero.protocol.CounterDefinitionRecordProto)
    MessageOrBuilder {

  /**
   * @return The id.
   */
  int getId();

  /**
   * @return The guid.
   */
  String getGuid();
  /**
   * @return The bytes for guid.
   */
  ByteString
      getGuidBytes();

  /**
   * @return A list containing the path.
   */
  List<String>
      getPathList();
  /**
   * @return The count of path.
   */
  int getPathCount();
  /**
   * @param index The index of the element to return.
   * @return The path at the given index.
   */
  String getPath(int index);
  /**
   * @param index The index of the value to return.
   * @return The bytes of the path at the given index.
   */
  ByteString
      getPathBytes(int index);

  /**
   * @return A list containing the tag.
   */
  List<String>
      getTagList();
  /**
   * @return The count of tag.
   */
  int getTagCount();
  /**
   * @param index The index of the element to return.
   * @return The tag at the given index.
   */
  String getTag(int index);
  /**
   * @param index The index of the value to return.
   * @return The bytes of the tag at the given index.
   */
  ByteString
      getTagBytes(int index);

  /**
   * @return Whether the absolute field is set.
   */
  boolean hasAbsolute();
  /**
   * @return The absolute.
   */
  AbsoluteCounterDefinitionProto getAbsolute();
  /**
   * Gives read access to the absolute field without building it, whether backed by a message or a
   * nested builder.
   */
  AbsoluteCounterDefinitionProtoOrBuilder getAbsoluteOrBuilder();

  /**
   * @return Whether the memoryPool field is set.
   */
  boolean hasMemoryPool();
  /**
   * @return The memoryPool.
   */
  MemoryPoolDefinitionProto getMemoryPool();
  MemoryPoolDefinitionProtoOrBuilder getMemoryPoolOrBuilder();

  /**
   * @return Whether the call field is set.
   */
  boolean hasCall();
  /**
   * @return The call.
   */
  CallCounterDefinitionProto getCall();
  CallCounterDefinitionProtoOrBuilder getCallOrBuilder();

  /**
   * @return Whether the resource field is set.
   */
  boolean hasResource();
  /**
   * @return The resource.
   */
  ResourceCounterDefinitionProto getResource();
  ResourceCounterDefinitionProtoOrBuilder getResourceOrBuilder();

  /**
   * Reports which of absolute, memoryPool, call or resource is set; at most one of them is held at
   * a time.
   */
  public CounterDefinitionRecordProto.TypeCase getTypeCase();
}
