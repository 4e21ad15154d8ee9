package com.alvero.protocol.generated;

/**
 * Both the built message and its Builder implement this read view. Each getter can be called on
 * either, and an index outside 0 to getModeCount() - 1 goes to the backing list's get.
 */
public interface SetProbesRequestOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.alvero.protocol.generated.SetProbesRequest)
    com.google.protobuf.MessageOrBuilder {

  /**
   * <pre>
   * Zero or more change modes for probes.
   * </pre>
   *
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  java.util.List<com.alvero.protocol.generated.ProtoProbeMode> 
      getModeList();
  /**
   * <pre>
   * Zero or more change modes for probes.
   * </pre>
   *
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  com.alvero.protocol.generated.ProtoProbeMode getMode(int index);
  /**
   * <pre>
   * Zero or more change modes for probes.
   * </pre>
   *
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  int getModeCount();
  /**
   * <pre>
   * Zero or more change modes for probes.
   * </pre>
   *
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  java.util.List<? extends com.alvero.protocol.generated.ProtoProbeModeOrBuilder> 
      getModeOrBuilderList();
  /**
   * <pre>
   * Zero or more change modes for probes.
   * </pre>
   *
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  com.alvero.protocol.generated.ProtoProbeModeOrBuilder getModeOrBuilder(
      int index);
}
