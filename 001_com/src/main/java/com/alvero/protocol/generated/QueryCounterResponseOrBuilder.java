/*
 * Read accessors for a counter query response: an optional definition whose presence hasDefinition
 * reports, and a repeated list of records that can be read whole, by index, or as OrBuilder views.
 */
package com.alvero.protocol.generated;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface QueryCounterResponseOrBuilder extends MessageOrBuilder {
    boolean hasDefinition();

    CounterDefinitionRecordProto getDefinition();

    CounterDefinitionRecordProtoOrBuilder getDefinitionOrBuilder();

    List<CounterRecordProto> getRecordList();

    CounterRecordProto getRecord(int index);

    int getRecordCount();

    List<? extends CounterRecordProtoOrBuilder> getRecordOrBuilderList();

    CounterRecordProtoOrBuilder getRecordOrBuilder(int index);
}
