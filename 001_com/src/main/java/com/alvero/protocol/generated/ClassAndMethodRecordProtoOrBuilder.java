/*
 * Read-only getters for the two int fields, shared by the message and its Builder.
 */
package com.alvero.protocol.generated;

import com.google.protobuf.MessageOrBuilder;

public interface ClassAndMethodRecordProtoOrBuilder extends MessageOrBuilder {

  public abstract int getClassName();

  public abstract int getMethodIndex();
}
