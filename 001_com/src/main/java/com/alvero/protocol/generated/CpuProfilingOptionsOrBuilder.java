package com.alvero.protocol.generated;

import com.google.protobuf.MessageOrBuilder;

/**
 * Implemented by both the message and its builder, so read-only code can accept either one.
 */
public interface CpuProfilingOptionsOrBuilder extends
    MessageOrBuilder {

  /**
   * @return Whether the samplingOptions field is set.
   */
  boolean hasSamplingOptions();
  /**
   * @return The samplingOptions.
   */
  SamplingOptions getSamplingOptions();
  /**
   * On a builder, this can return the live nested builder instead of a built message.
   */
  SamplingOptionsOrBuilder getSamplingOptionsOrBuilder();

  /**
   * @return Whether the tracingOptions field is set.
   */
  boolean hasTracingOptions();
  /**
   * @return The tracingOptions.
   */
  TracingOptions getTracingOptions();
  TracingOptionsOrBuilder getTracingOptionsOrBuilder();
}
