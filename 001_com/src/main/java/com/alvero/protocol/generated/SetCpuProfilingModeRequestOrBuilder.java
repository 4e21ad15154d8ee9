package com.alvero.protocol.generated;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read access shared by the immutable message and its Builder.
 */
public interface SetCpuProfilingModeRequestOrBuilder extends MessageOrBuilder {
    /**
     * Raw enum number, including values unknown to this build.
     */
    int getModeValue();

    CpuProfilingMode getMode();

    boolean hasSettings();
    String getSettings();
    ByteString getSettingsBytes();
}
