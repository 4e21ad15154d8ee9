/*
 * Read accessors shared by QueryCounterRequest and its Builder, so code can read a request's
 * fields from either without caring which one it holds.
 */
package com.alvero.protocol.generated;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface QueryCounterRequestOrBuilder extends MessageOrBuilder {
    String getGuid();

    ByteString getGuidBytes();

    boolean hasMaxPoints();

    int getMaxPoints();

    boolean hasMinTs();

    long getMinTs();

    boolean hasMaxTs();

    long getMaxTs();
}
