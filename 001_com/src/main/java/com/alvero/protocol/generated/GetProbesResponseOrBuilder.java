package com.alvero.protocol.generated;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read-only view shared by GetProbesResponse and its Builder, so code can read the mode list from
 * either without building a message first.
 */
public interface GetProbesResponseOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.alvero.protocol.generated.GetProbesResponse)
    MessageOrBuilder {

  /**
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  List<ProtoProbeMode>
      getModeList();
  /**
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  ProtoProbeMode getMode(int index);
  /**
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  int getModeCount();
  /**
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  List<? extends ProtoProbeModeOrBuilder>
      getModeOrBuilderList();
  /**
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  ProtoProbeModeOrBuilder getModeOrBuilder(
      int index);
}
