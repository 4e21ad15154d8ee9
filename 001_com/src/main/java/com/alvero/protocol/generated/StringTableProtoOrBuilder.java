/*
 * Read-only view that StringTableProto and its Builder share; it adds nothing to MessageOrBuilder.
 */
package com.alvero.protocol.generated;

import com.google.protobuf.MessageOrBuilder;

public interface StringTableProtoOrBuilder extends
		// @@protoc_insertion_point(interface_extends:com.alvero.protocol.generated.StringTableProto)
		MessageOrBuilder {
}
