/*
 * Stores counter definitions as CounterDefinitionRecordProto records in a RecordTable, indexed by
 * counter id, and exposes them through the CounterDefinitionList view. Reads go through
 * getDefinition, which casts the stored record and throws IllegalStateException if the slot holds
 * null. Writes build the given builder and store the resulting message. The generic RecordTable
 * hooks findRecord and fillRecord route to these two methods, casting their arguments to the
 * counter definition types.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CounterDefinitionTableProto;

import org.jetbrains.annotations.NotNull;

public final class CounterDefinitionTable extends RecordTable implements com.alvero.counters.CounterDefinitionList {
    /**
     * Starts empty, with the default CounterDefinitionTableProto as the table message.
     */
    public CounterDefinitionTable() {
        super(CounterDefinitionTableProto.getDefaultInstance());
    }

    /**
     * Builds from another table through RecordTable's copy constructor.
     */
    public CounterDefinitionTable(@NotNull CounterDefinitionTable other) {
        super(other);
    }

    @Override
    public int getCount() {
        return this.getRecordCount();
    }

    @Override
    @NotNull
    public CounterDefinitionRecordProto getDefinition(int counterId) {
        // The cast throws ClassCastException if a record of another type sits at that id, before
        // the null check is reached.
        CounterDefinitionRecordProto definition = (CounterDefinitionRecordProto) this.getRecord(counterId);
        if (definition == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return definition;
        }
    }

    /**
     * Calls build on the builder and stores the resulting protobuf message, so later changes to
     * the builder do not reach the table.
     */
    public void setDefinition(int counterId, @NotNull CounterDefinitionRecordProto.Builder definition) {
        if (definition == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            this.setRecord(counterId, definition.build());
        }
    }

    @NotNull
    public CounterDefinitionRecordProto replaceDefinition(int counterId, @NotNull CounterDefinitionRecordProto.Builder newDefinition) {
        if (newDefinition == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            CounterDefinitionRecordProto definition = this.getDefinition(counterId);
            if (definition == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return definition;
            }
        }
    }

    @Override
    @NotNull
    public Object findRecord(int counterId) {
        CounterDefinitionRecordProto definition = this.getDefinition(counterId);
        if (definition == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return definition;
        }
    }

    @Override
    public void fillRecord(int index, @NotNull GeneratedMessage.Builder record) {
        if (record == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            // A builder of any other message type fails this cast with ClassCastException.
            this.setDefinition(index, (CounterDefinitionRecordProto.Builder) record);
        }
    }

    @Override
    @NotNull
    public Message toMessage(int index, @NotNull GeneratedMessage.Builder newRecord) {
        if (newRecord == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            CounterDefinitionRecordProto definition = this.replaceDefinition(index, (CounterDefinitionRecordProto.Builder) newRecord);
            if (definition == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return definition;
            }
        }
    }

    public CounterDefinitionRecordProto get(int counterId) { return getDefinition(counterId); }
}
