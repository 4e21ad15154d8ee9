package com.alvero.protocol.generated;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.SingleFieldBuilder;

/**
 * Message with a oneof: at most one request kind is set at a time, tracked by requestCase_ and
 * stored in request_.
 */
public final class RequestEnvelope extends GeneratedMessage implements RequestEnvelopeOrBuilder {

    /**
     * Zero means no request kind is set. Any other value names the kind whose message sits in
     * request_.
     */
    private int requestCase_ = 0;
    private Object request_;

    public static final class Builder extends GeneratedMessage.Builder<RequestEnvelope.Builder>
            implements RequestEnvelopeOrBuilder {

        /**
         * Same pairing as in the message. requestCase_ says which kind is active, and request_
         * holds its value unless that kind's field builder has been created.
         */
        private int requestCase_ = 0;
        private Object request_;
        /**
         * Each field builder is created lazily by its internalGet...FieldBuilder method. Once
         * created, the builder, not request_, holds that kind's value. Nothing here sets it back
         * to null, so it stays around while other kinds are active.
         */
        private SingleFieldBuilder<GetUsageRequest, GetUsageRequest.Builder, GetUsageRequestOrBuilder> getUsageBuilder_;
        private SingleFieldBuilder<GetVmInfoRequest, GetVmInfoRequest.Builder, GetVmInfoRequestOrBuilder> getVmInfoBuilder_;
        private SingleFieldBuilder<MessageRequest, MessageRequest.Builder, MessageRequestOrBuilder> messageBuilder_;
        private SingleFieldBuilder<PingRequest, PingRequest.Builder, PingRequestOrBuilder> pingBuilder_;
        private SingleFieldBuilder<QueryCounterRequest, QueryCounterRequest.Builder, QueryCounterRequestOrBuilder> queryCounterBuilder_;
        private SingleFieldBuilder<QueryDatabaseRequest, QueryDatabaseRequest.Builder, QueryDatabaseRequestOrBuilder> queryDatabaseBuilder_;
        private SingleFieldBuilder<ResetAllocationProfilingRequest, ResetAllocationProfilingRequest.Builder, ResetAllocationProfilingRequestOrBuilder> resetAllocationProfilingBuilder_;

        @Override
        public GetUsageRequest getGetUsage() {
            // Without a field builder the value lives in request_. The cast is valid only because
            // the case check ensures request_ holds this kind.
            if (getUsageBuilder_ == null) {
                if (requestCase_ == 45) {
                    return (GetUsageRequest) request_;
                }
                return GetUsageRequest.getDefaultInstance();
            }
            // A field builder can exist while another kind is active, so the case is checked
            // before reading from it. Otherwise the default instance is returned, never null.
            if (requestCase_ == 45) {
                return getUsageBuilder_.getMessage();
            }
            return GetUsageRequest.getDefaultInstance();
        }

        public RequestEnvelope.Builder setGetUsage(GetUsageRequest value) {
            if (getUsageBuilder_ == null) {
                // Null is rejected here only on the builderless path. The other branch hands the
                // value to SingleFieldBuilder.setMessage.
                if (value == null) throw new NullPointerException();
                request_ = value;
                onChanged();
            } else {
                getUsageBuilder_.setMessage(value);
            }
            // Setting the case also switches away from whatever kind was active, and its value
            // leaves the oneof.
            requestCase_ = 45;
            return this;
        }

        public RequestEnvelope.Builder setGetUsage(GetUsageRequest.Builder builderForValue) {
            if (getUsageBuilder_ == null) {
                // build() takes a snapshot, so later edits to builderForValue do not reach this
                // envelope.
                request_ = builderForValue.build();
                onChanged();
            } else {
                getUsageBuilder_.setMessage(builderForValue.build());
            }
            requestCase_ = 45;
            return this;
        }

        public RequestEnvelope.Builder mergeGetUsage(GetUsageRequest value) {
            if (getUsageBuilder_ == null) {
                // This is an identity comparison with the default instance. Merging into a default
                // value is just a replacement, so no copy is built for it.
                if (requestCase_ == 45
                        && request_ != GetUsageRequest.getDefaultInstance()) {
                    // buildPartial() skips the required-field check, so the merged result is kept
                    // even if incomplete.
                    request_ = GetUsageRequest.newBuilder((GetUsageRequest) request_)
                            .mergeFrom(value).buildPartial();
                } else {
                    // Covers both a different active kind and a default current value. Another
                    // kind's value is replaced, not merged into.
                    request_ = value;
                }
                onChanged();
            } else {
                // The merge happens only when this kind is active. Otherwise the builder may still
                // hold content from an earlier activation, so it is overwritten instead.
                if (requestCase_ == 45) {
                    getUsageBuilder_.mergeFrom(value);
                } else {
                    getUsageBuilder_.setMessage(value);
                }
            }
            requestCase_ = 45;
            return this;
        }

        public RequestEnvelope.Builder clearGetUsage() {
            if (getUsageBuilder_ == null) {
                // The oneof is reset only when this kind is active. Clearing an inactive kind
                // leaves the other kind in place and fires no onChanged.
                if (requestCase_ == 45) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 45) {
                    requestCase_ = 0;
                    request_ = null;
                }
                // The builder is emptied regardless of the active case, so it carries no old
                // content into a later activation.
                getUsageBuilder_.clear();
            }
            return this;
        }

        /**
         * Calling this switches the oneof to this kind and marks the envelope changed, even if the
         * returned builder is never edited.
         */
        public GetUsageRequest.Builder getGetUsageBuilder() {
            return internalGetGetUsageFieldBuilder().getBuilder();
        }

        @Override
        public GetUsageRequestOrBuilder getGetUsageOrBuilder() {
            // When a builder exists this returns its live view, which keeps changing as that
            // builder is edited.
            if ((requestCase_ == 45) && (getUsageBuilder_ != null)) {
                return getUsageBuilder_.getMessageOrBuilder();
            }
            if (requestCase_ == 45) {
                return (GetUsageRequest) request_;
            }
            return GetUsageRequest.getDefaultInstance();
        }

        private SingleFieldBuilder<GetUsageRequest, GetUsageRequest.Builder, GetUsageRequestOrBuilder>
                internalGetGetUsageFieldBuilder() {
            if (getUsageBuilder_ == null) {
                // When another kind is active, the builder is seeded with the default instance, so
                // the cast below never sees another kind's message.
                if (requestCase_ != 45) {
                    request_ = GetUsageRequest.getDefaultInstance();
                }
                // getParentForChildren() links the child so its edits mark this envelope changed.
                // isClean() passes on this builder's current clean state.
                getUsageBuilder_ = new SingleFieldBuilder<>(
                        (GetUsageRequest) request_,
                        getParentForChildren(),
                        isClean());
                // From here on the builder owns the value, and request_ stays null while this kind
                // is active.
                request_ = null;
            }
            // This runs even when the builder already existed, so every call activates this kind
            // and fires onChanged.
            requestCase_ = 45;
            onChanged();
            return getUsageBuilder_;
        }

        @Override
        public boolean hasGetVmInfo() {
            // True only while this kind is the active member. A field builder existing for it does
            // not count.
            return requestCase_ == 21;
        }
        @Override
        public GetVmInfoRequest getGetVmInfo() {
            // Same rules as getGetUsage: the cast and the builder read are both guarded by the
            // case check.
            if (getVmInfoBuilder_ == null) {
                if (requestCase_ == 21) {
                    return (GetVmInfoRequest) request_;
                }
                return GetVmInfoRequest.getDefaultInstance();
            } else {
                if (requestCase_ == 21) {
                    return getVmInfoBuilder_.getMessage();
                }
                return GetVmInfoRequest.getDefaultInstance();
            }
        }
        /**
         * Replaces whatever kind was active, as setGetUsage does.
         */
        public RequestEnvelope.Builder setGetVmInfo(GetVmInfoRequest value) {
            if (getVmInfoBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                request_ = value;
                onChanged();
            } else {
                getVmInfoBuilder_.setMessage(value);
            }
            requestCase_ = 21;
            return this;
        }
        public RequestEnvelope.Builder setGetVmInfo(
                GetVmInfoRequest.Builder builderForValue) {
            if (getVmInfoBuilder_ == null) {
                request_ = builderForValue.build();
                onChanged();
            } else {
                getVmInfoBuilder_.setMessage(builderForValue.build());
            }
            requestCase_ = 21;
            return this;
        }
        public RequestEnvelope.Builder mergeGetVmInfo(GetVmInfoRequest value) {
            if (getVmInfoBuilder_ == null) {
                // Same identity check against the default instance as in mergeGetUsage.
                if (requestCase_ == 21 &&
                        request_ != GetVmInfoRequest.getDefaultInstance()) {
                    request_ = GetVmInfoRequest.newBuilder((GetVmInfoRequest) request_)
                            .mergeFrom(value).buildPartial();
                } else {
                    request_ = value;
                }
                onChanged();
            } else {
                if (requestCase_ == 21) {
                    getVmInfoBuilder_.mergeFrom(value);
                } else {
                    getVmInfoBuilder_.setMessage(value);
                }
            }
            requestCase_ = 21;
            return this;
        }
        /**
         * Leaves the oneof alone unless this kind is active, but always empties an existing
         * builder.
         */
        public RequestEnvelope.Builder clearGetVmInfo() {
            if (getVmInfoBuilder_ == null) {
                if (requestCase_ == 21) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 21) {
                    requestCase_ = 0;
                    request_ = null;
                }
                getVmInfoBuilder_.clear();
            }
            return this;
        }
        /**
         * Activates this kind as a side effect, dropping any other active kind.
         */
        public GetVmInfoRequest.Builder getGetVmInfoBuilder() {
            return internalGetGetVmInfoFieldBuilder().getBuilder();
        }
        @Override
        public GetVmInfoRequestOrBuilder getGetVmInfoOrBuilder() {
            if ((requestCase_ == 21) && (getVmInfoBuilder_ != null)) {
                return getVmInfoBuilder_.getMessageOrBuilder();
            } else {
                if (requestCase_ == 21) {
                    return (GetVmInfoRequest) request_;
                }
                return GetVmInfoRequest.getDefaultInstance();
            }
        }
        private com.google.protobuf.SingleFieldBuilder<
                GetVmInfoRequest, GetVmInfoRequest.Builder, GetVmInfoRequestOrBuilder>
                internalGetGetVmInfoFieldBuilder() {
            if (getVmInfoBuilder_ == null) {
                // Seed with the default instance when another kind is active, so the cast below is
                // valid.
                if (!(requestCase_ == 21)) {
                    request_ = GetVmInfoRequest.getDefaultInstance();
                }
                getVmInfoBuilder_ = new com.google.protobuf.SingleFieldBuilder<
                        GetVmInfoRequest, GetVmInfoRequest.Builder, GetVmInfoRequestOrBuilder>(
                        (GetVmInfoRequest) request_,
                        getParentForChildren(),
                        isClean());
                // The builder now owns the value. request_ must stay null while this kind is
                // active through the builder.
                request_ = null;
            }
            requestCase_ = 21;
            onChanged();;
            return getVmInfoBuilder_;
        }

        @Override
        public boolean hasMessage() {
            // Case 22 belongs to the message kind. Both the getter and hasMessage compare against
            // it, so the two must agree.
            return requestCase_ == 22;
        }
        @Override
        public MessageRequest getMessage() {
            if (messageBuilder_ == null) {
                if (requestCase_ == 22) {
                    return (MessageRequest) request_;
                }
                return MessageRequest.getDefaultInstance();
            } else {
                if (requestCase_ == 22) {
                    return messageBuilder_.getMessage();
                }
                return MessageRequest.getDefaultInstance();
            }
        }
        /**
         * Same replacement semantics as the other setters: the previous kind is dropped.
         */
        public RequestEnvelope.Builder setMessage(MessageRequest value) {
            if (messageBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                request_ = value;
                onChanged();
            } else {
                messageBuilder_.setMessage(value);
            }
            requestCase_ = 22;
            return this;
        }
        public RequestEnvelope.Builder setMessage(
                MessageRequest.Builder builderForValue) {
            if (messageBuilder_ == null) {
                request_ = builderForValue.build();
                onChanged();
            } else {
                messageBuilder_.setMessage(builderForValue.build());
            }
            requestCase_ = 22;
            return this;
        }
        /**
         * Merges only into an active, non-default value. Any other state is a plain replacement.
         */
        public RequestEnvelope.Builder mergeMessage(MessageRequest value) {
            if (messageBuilder_ == null) {
                if (requestCase_ == 22 &&
                        request_ != MessageRequest.getDefaultInstance()) {
                    request_ = MessageRequest.newBuilder((MessageRequest) request_)
                            .mergeFrom(value).buildPartial();
                } else {
                    request_ = value;
                }
                onChanged();
            } else {
                if (requestCase_ == 22) {
                    messageBuilder_.mergeFrom(value);
                } else {
                    messageBuilder_.setMessage(value);
                }
            }
            requestCase_ = 22;
            return this;
        }
        /**
         * Clearing an inactive kind does not touch the active one.
         */
        public RequestEnvelope.Builder clearMessage() {
            if (messageBuilder_ == null) {
                if (requestCase_ == 22) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 22) {
                    requestCase_ = 0;
                    request_ = null;
                }
                messageBuilder_.clear();
            }
            return this;
        }
        /**
         * Even a read through the returned builder leaves this kind active and the envelope marked
         * changed.
         */
        public MessageRequest.Builder getMessageBuilder() {
            return internalGetMessageFieldBuilder().getBuilder();
        }
        @Override
        public MessageRequestOrBuilder getMessageOrBuilder() {
            if ((requestCase_ == 22) && (messageBuilder_ != null)) {
                return messageBuilder_.getMessageOrBuilder();
            } else {
                if (requestCase_ == 22) {
                    return (MessageRequest) request_;
                }
                return MessageRequest.getDefaultInstance();
            }
        }
        private com.google.protobuf.SingleFieldBuilder<
                MessageRequest, MessageRequest.Builder, MessageRequestOrBuilder>
                internalGetMessageFieldBuilder() {
            if (messageBuilder_ == null) {
                // Never casts another kind's message into the new builder.
                if (!(requestCase_ == 22)) {
                    request_ = MessageRequest.getDefaultInstance();
                }
                messageBuilder_ = new com.google.protobuf.SingleFieldBuilder<
                        MessageRequest, MessageRequest.Builder, MessageRequestOrBuilder>(
                        (MessageRequest) request_,
                        getParentForChildren(),
                        isClean());
                request_ = null;
            }
            requestCase_ = 22;
            onChanged();;
            return messageBuilder_;
        }

        @Override
        public boolean hasPing() {
            // Case 23 marks the ping kind. Every ping accessor below checks the same value.
            return requestCase_ == 23;
        }
        @Override
        public PingRequest getPing() {
            if (pingBuilder_ == null) {
                if (requestCase_ == 23) {
                    return (PingRequest) request_;
                }
                return PingRequest.getDefaultInstance();
            } else {
                if (requestCase_ == 23) {
                    return pingBuilder_.getMessage();
                }
                return PingRequest.getDefaultInstance();
            }
        }
        /**
         * The null check guards only the builderless path.
         */
        public RequestEnvelope.Builder setPing(PingRequest value) {
            if (pingBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                request_ = value;
                onChanged();
            } else {
                pingBuilder_.setMessage(value);
            }
            requestCase_ = 23;
            return this;
        }
        public RequestEnvelope.Builder setPing(
                PingRequest.Builder builderForValue) {
            if (pingBuilder_ == null) {
                request_ = builderForValue.build();
                onChanged();
            } else {
                pingBuilder_.setMessage(builderForValue.build());
            }
            requestCase_ = 23;
            return this;
        }
        /**
         * Identity comparison: a default current value is replaced, not copied and merged.
         */
        public RequestEnvelope.Builder mergePing(PingRequest value) {
            if (pingBuilder_ == null) {
                if (requestCase_ == 23 &&
                        request_ != PingRequest.getDefaultInstance()) {
                    request_ = PingRequest.newBuilder((PingRequest) request_)
                            .mergeFrom(value).buildPartial();
                } else {
                    request_ = value;
                }
                onChanged();
            } else {
                if (requestCase_ == 23) {
                    pingBuilder_.mergeFrom(value);
                } else {
                    pingBuilder_.setMessage(value);
                }
            }
            requestCase_ = 23;
            return this;
        }
        /**
         * The oneof is reset only when ping is active. The builder is emptied either way.
         */
        public RequestEnvelope.Builder clearPing() {
            if (pingBuilder_ == null) {
                if (requestCase_ == 23) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 23) {
                    requestCase_ = 0;
                    request_ = null;
                }
                pingBuilder_.clear();
            }
            return this;
        }
        /**
         * Switches the oneof to ping even if the builder is never edited.
         */
        public PingRequest.Builder getPingBuilder() {
            return internalGetPingFieldBuilder().getBuilder();
        }
        @Override
        public PingRequestOrBuilder getPingOrBuilder() {
            if ((requestCase_ == 23) && (pingBuilder_ != null)) {
                return pingBuilder_.getMessageOrBuilder();
            } else {
                if (requestCase_ == 23) {
                    return (PingRequest) request_;
                }
                return PingRequest.getDefaultInstance();
            }
        }
        private com.google.protobuf.SingleFieldBuilder<
                PingRequest, PingRequest.Builder, PingRequestOrBuilder>
                internalGetPingFieldBuilder() {
            if (pingBuilder_ == null) {
                // Seeds with the default instance unless ping is the active kind.
                if (!(requestCase_ == 23)) {
                    request_ = PingRequest.getDefaultInstance();
                }
                pingBuilder_ = new com.google.protobuf.SingleFieldBuilder<
                        PingRequest, PingRequest.Builder, PingRequestOrBuilder>(
                        (PingRequest) request_,
                        getParentForChildren(),
                        isClean());
                request_ = null;
            }
            requestCase_ = 23;
            onChanged();;
            return pingBuilder_;
        }

        @Override
        public boolean hasQueryCounter() {
            // Case 49 marks the query-counter kind. All its accessors check the same value.
            return requestCase_ == 49;
        }
        @Override
        public QueryCounterRequest getQueryCounter() {
            if (queryCounterBuilder_ == null) {
                if (requestCase_ == 49) {
                    return (QueryCounterRequest) request_;
                }
                return QueryCounterRequest.getDefaultInstance();
            } else {
                if (requestCase_ == 49) {
                    return queryCounterBuilder_.getMessage();
                }
                return QueryCounterRequest.getDefaultInstance();
            }
        }
        /**
         * Replaces any active kind.
         */
        public RequestEnvelope.Builder setQueryCounter(QueryCounterRequest value) {
            if (queryCounterBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                request_ = value;
                onChanged();
            } else {
                queryCounterBuilder_.setMessage(value);
            }
            requestCase_ = 49;
            return this;
        }
        public RequestEnvelope.Builder setQueryCounter(
                QueryCounterRequest.Builder builderForValue) {
            if (queryCounterBuilder_ == null) {
                request_ = builderForValue.build();
                onChanged();
            } else {
                queryCounterBuilder_.setMessage(builderForValue.build());
            }
            requestCase_ = 49;
            return this;
        }
        /**
         * Another active kind is replaced, not merged into.
         */
        public RequestEnvelope.Builder mergeQueryCounter(QueryCounterRequest value) {
            if (queryCounterBuilder_ == null) {
                if (requestCase_ == 49 &&
                        request_ != QueryCounterRequest.getDefaultInstance()) {
                    request_ = QueryCounterRequest.newBuilder((QueryCounterRequest) request_)
                            .mergeFrom(value).buildPartial();
                } else {
                    request_ = value;
                }
                onChanged();
            } else {
                if (requestCase_ == 49) {
                    queryCounterBuilder_.mergeFrom(value);
                } else {
                    queryCounterBuilder_.setMessage(value);
                }
            }
            requestCase_ = 49;
            return this;
        }
        /**
         * No effect on the oneof unless query-counter is active.
         */
        public RequestEnvelope.Builder clearQueryCounter() {
            if (queryCounterBuilder_ == null) {
                if (requestCase_ == 49) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 49) {
                    requestCase_ = 0;
                    request_ = null;
                }
                queryCounterBuilder_.clear();
            }
            return this;
        }
        /**
         * Activates query-counter as a side effect.
         */
        public QueryCounterRequest.Builder getQueryCounterBuilder() {
            return internalGetQueryCounterFieldBuilder().getBuilder();
        }
        @Override
        public QueryCounterRequestOrBuilder getQueryCounterOrBuilder() {
            if ((requestCase_ == 49) && (queryCounterBuilder_ != null)) {
                return queryCounterBuilder_.getMessageOrBuilder();
            } else {
                if (requestCase_ == 49) {
                    return (QueryCounterRequest) request_;
                }
                return QueryCounterRequest.getDefaultInstance();
            }
        }
        private com.google.protobuf.SingleFieldBuilder<
                QueryCounterRequest, QueryCounterRequest.Builder, QueryCounterRequestOrBuilder>
                internalGetQueryCounterFieldBuilder() {
            if (queryCounterBuilder_ == null) {
                // The cast below is safe only because request_ is reset to the default for any
                // other kind.
                if (!(requestCase_ == 49)) {
                    request_ = QueryCounterRequest.getDefaultInstance();
                }
                queryCounterBuilder_ = new com.google.protobuf.SingleFieldBuilder<
                        QueryCounterRequest, QueryCounterRequest.Builder, QueryCounterRequestOrBuilder>(
                        (QueryCounterRequest) request_,
                        getParentForChildren(),
                        isClean());
                request_ = null;
            }
            requestCase_ = 49;
            onChanged();;
            return queryCounterBuilder_;
        }

        @Override
        public boolean hasQueryDatabase() {
            // Case 39 marks the query-database kind. All its accessors check the same value.
            return requestCase_ == 39;
        }
        @Override
        public QueryDatabaseRequest getQueryDatabase() {
            if (queryDatabaseBuilder_ == null) {
                if (requestCase_ == 39) {
                    return (QueryDatabaseRequest) request_;
                }
                return QueryDatabaseRequest.getDefaultInstance();
            } else {
                if (requestCase_ == 39) {
                    return queryDatabaseBuilder_.getMessage();
                }
                return QueryDatabaseRequest.getDefaultInstance();
            }
        }
        /**
         * Replaces any active kind. Null is rejected only without a field builder.
         */
        public RequestEnvelope.Builder setQueryDatabase(QueryDatabaseRequest value) {
            if (queryDatabaseBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                request_ = value;
                onChanged();
            } else {
                queryDatabaseBuilder_.setMessage(value);
            }
            requestCase_ = 39;
            return this;
        }
        public RequestEnvelope.Builder setQueryDatabase(
                QueryDatabaseRequest.Builder builderForValue) {
            if (queryDatabaseBuilder_ == null) {
                request_ = builderForValue.build();
                onChanged();
            } else {
                queryDatabaseBuilder_.setMessage(builderForValue.build());
            }
            requestCase_ = 39;
            return this;
        }
        /**
         * A merge happens only into an active, non-default value.
         */
        public RequestEnvelope.Builder mergeQueryDatabase(QueryDatabaseRequest value) {
            if (queryDatabaseBuilder_ == null) {
                if (requestCase_ == 39 &&
                        request_ != QueryDatabaseRequest.getDefaultInstance()) {
                    request_ = QueryDatabaseRequest.newBuilder((QueryDatabaseRequest) request_)
                            .mergeFrom(value).buildPartial();
                } else {
                    request_ = value;
                }
                onChanged();
            } else {
                if (requestCase_ == 39) {
                    queryDatabaseBuilder_.mergeFrom(value);
                } else {
                    queryDatabaseBuilder_.setMessage(value);
                }
            }
            requestCase_ = 39;
            return this;
        }
        /**
         * The builder is emptied even when another kind is active.
         */
        public RequestEnvelope.Builder clearQueryDatabase() {
            if (queryDatabaseBuilder_ == null) {
                if (requestCase_ == 39) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 39) {
                    requestCase_ = 0;
                    request_ = null;
                }
                queryDatabaseBuilder_.clear();
            }
            return this;
        }
        /**
         * Activates query-database and marks the envelope changed.
         */
        public QueryDatabaseRequest.Builder getQueryDatabaseBuilder() {
            return internalGetQueryDatabaseFieldBuilder().getBuilder();
        }
        @Override
        public QueryDatabaseRequestOrBuilder getQueryDatabaseOrBuilder() {
            if ((requestCase_ == 39) && (queryDatabaseBuilder_ != null)) {
                return queryDatabaseBuilder_.getMessageOrBuilder();
            } else {
                if (requestCase_ == 39) {
                    return (QueryDatabaseRequest) request_;
                }
                return QueryDatabaseRequest.getDefaultInstance();
            }
        }
        private com.google.protobuf.SingleFieldBuilder<
                QueryDatabaseRequest, QueryDatabaseRequest.Builder, QueryDatabaseRequestOrBuilder>
                internalGetQueryDatabaseFieldBuilder() {
            if (queryDatabaseBuilder_ == null) {
                // Never hands another kind's message to the new builder.
                if (!(requestCase_ == 39)) {
                    request_ = QueryDatabaseRequest.getDefaultInstance();
                }
                queryDatabaseBuilder_ = new com.google.protobuf.SingleFieldBuilder<
                        QueryDatabaseRequest, QueryDatabaseRequest.Builder, QueryDatabaseRequestOrBuilder>(
                        (QueryDatabaseRequest) request_,
                        getParentForChildren(),
                        isClean());
                request_ = null;
            }
            requestCase_ = 39;
            onChanged();;
            return queryDatabaseBuilder_;
        }

        @Override
        public boolean hasResetAllocationProfiling() {
            // Case 3 marks the reset-allocation-profiling kind. All its accessors check the same
            // value.
            return requestCase_ == 3;
        }
        @Override
        public ResetAllocationProfilingRequest getResetAllocationProfiling() {
            // Returns the default instance, never null, when this kind is inactive.
            if (resetAllocationProfilingBuilder_ == null) {
                if (requestCase_ == 3) {
                    return (ResetAllocationProfilingRequest) request_;
                }
                return ResetAllocationProfilingRequest.getDefaultInstance();
            } else {
                if (requestCase_ == 3) {
                    return resetAllocationProfilingBuilder_.getMessage();
                }
                return ResetAllocationProfilingRequest.getDefaultInstance();
            }
        }
        /**
         * Replaces any active kind. The null check covers only the builderless path.
         */
        public RequestEnvelope.Builder setResetAllocationProfiling(ResetAllocationProfilingRequest value) {
            if (resetAllocationProfilingBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                request_ = value;
                onChanged();
            } else {
                resetAllocationProfilingBuilder_.setMessage(value);
            }
            requestCase_ = 3;
            return this;
        }
        /**
         * build() snapshots builderForValue, so later edits to it are not seen here.
         */
        public RequestEnvelope.Builder setResetAllocationProfiling(
                ResetAllocationProfilingRequest.Builder builderForValue) {
            if (resetAllocationProfilingBuilder_ == null) {
                request_ = builderForValue.build();
                onChanged();
            } else {
                resetAllocationProfilingBuilder_.setMessage(builderForValue.build());
            }
            requestCase_ = 3;
            return this;
        }
    }
}
