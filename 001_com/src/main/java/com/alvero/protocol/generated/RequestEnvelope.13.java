package com.alvero.protocol.generated;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilder;

/**
 * An envelope that carries exactly one of several request messages as a oneof. requestCase_ tells
 * which one, and 0 means none.
 */
public final class RequestEnvelope extends GeneratedMessage implements RequestEnvelopeOrBuilder {

    /**
     * Which member of the request oneof is set; 0 means none. request_ is typed only by this case
     * value, so the two must always be written together.
     */
    private int requestCase_ = 0;
    private java.lang.Object request_;
    private static final RequestEnvelope DEFAULT_INSTANCE;
    private static final Parser<RequestEnvelope> PARSER;

    /**
     * The mutable counterpart. For each member, the set, merge, clear and builder accessors all
     * keep requestCase_, request_ and that member's field builder consistent with each other.
     */
    public static final class Builder extends GeneratedMessage.Builder<Builder>
            implements RequestEnvelopeOrBuilder {

        /**
         * These mirror the message fields. In the builder, request_ holds a member only while that
         * member has no field builder. Once a field builder exists, request_ is null and the field
         * builder holds the value.
         */
        private int requestCase_ = 0;
        private java.lang.Object request_;
        private SingleFieldBuilder<SetMonitorProfilingModeRequest, SetMonitorProfilingModeRequest.Builder, SetMonitorProfilingModeRequestOrBuilder> setMonitorProfilingModeBuilder_;
        private SingleFieldBuilder<SetProbesRequest, SetProbesRequest.Builder, SetProbesRequestOrBuilder> setProbesBuilder_;
        private SingleFieldBuilder<SetTelemetryModeRequest, SetTelemetryModeRequest.Builder, SetTelemetryModeRequestOrBuilder> setTelemetryModeBuilder_;
        private SingleFieldBuilder<SetThreadProfilingModeRequest, SetThreadProfilingModeRequest.Builder, SetThreadProfilingModeRequestOrBuilder> setThreadProfilingModeBuilder_;
        private SingleFieldBuilder<SetTriggersRequest, SetTriggersRequest.Builder, SetTriggersRequestOrBuilder> setTriggersBuilder_;
        private SingleFieldBuilder<SleepRequest, SleepRequest.Builder, SleepRequestOrBuilder> sleepBuilder_;

        public Builder mergeSetMonitorProfilingMode(SetMonitorProfilingModeRequest request_) {
            if (setMonitorProfilingModeBuilder_ == null) {
                // This is an identity check against the shared default instance. When the current
                // value is that instance, merging into it would just give the incoming message, so
                // that message is stored as is. buildPartial skips the required-field check and
                // leaves validation to the final build.
                if (requestCase_ == 30 && this.request_ != SetMonitorProfilingModeRequest.getDefaultInstance()) {
                    this.request_ = SetMonitorProfilingModeRequest.newBuilder((SetMonitorProfilingModeRequest) this.request_)
                            .mergeFrom(request_).buildPartial();
                } else {
                    this.request_ = request_;
                }
                onChanged();
            } else if (requestCase_ == 30) {
                setMonitorProfilingModeBuilder_.mergeFrom(request_);
            } else {
                // Another member is selected, so the field builder may still hold content from an
                // earlier selection of this one. Replacing instead of merging keeps that stale
                // content out.
                setMonitorProfilingModeBuilder_.setMessage(request_);
            }
            // This is set after the branches, so a merge also switches the oneof away from any
            // other member.
            requestCase_ = 30;
            return this;
        }

        /**
         * When another member is selected this does nothing, so it never wipes a member it does
         * not own.
         */
        public Builder clearSetMonitorProfilingMode() {
            if (setMonitorProfilingModeBuilder_ == null) {
                if (requestCase_ == 30) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 30) {
                    requestCase_ = 0;
                    request_ = null;
                }
                // The field builder is cleared even when another member is selected. A later
                // getSetMonitorProfilingModeBuilder then starts from an empty message, not from
                // leftover edits.
                setMonitorProfilingModeBuilder_.clear();
            }
            return this;
        }

        /**
         * Asking for this builder selects the member. Calling it while another member is set
         * discards that member's value.
         */
        public SetMonitorProfilingModeRequest.Builder getSetMonitorProfilingModeBuilder() {
            return (SetMonitorProfilingModeRequest.Builder) internalGetSetMonitorProfilingModeFieldBuilder()
                    .getBuilder();
        }

        @Override
        public SetMonitorProfilingModeRequestOrBuilder getSetMonitorProfilingModeOrBuilder() {
            // A field builder can exist while another member is selected, so the case is checked
            // first. Otherwise a detached builder's content would be returned.
            if (requestCase_ == 30 && setMonitorProfilingModeBuilder_ != null) {
                // This is the live view, so callers see in-progress edits without forcing a build.
                return setMonitorProfilingModeBuilder_.getMessageOrBuilder();
            }
            if (requestCase_ == 30) {
                return (SetMonitorProfilingModeRequest) request_;
            }
            // The result is never null: an unselected member reads as the default instance,
            // matching hasX returning false.
            return SetMonitorProfilingModeRequest.getDefaultInstance();
        }

        /**
         * Moves the monitor-profiling member into a SingleFieldBuilder. From then on the field
         * builder owns the value and request_ stays null, which is why every other accessor checks
         * the field builder before reading request_. If another member was selected, its value is
         * dropped and the new field builder starts from the default instance. Either way the case
         * becomes 30.
         */
        private SingleFieldBuilder<SetMonitorProfilingModeRequest, SetMonitorProfilingModeRequest.Builder, SetMonitorProfilingModeRequestOrBuilder> internalGetSetMonitorProfilingModeFieldBuilder() {
            if (setMonitorProfilingModeBuilder_ == null) {
                if (requestCase_ != 30) {
                    request_ = SetMonitorProfilingModeRequest.getDefaultInstance();
                }
                setMonitorProfilingModeBuilder_ = new SingleFieldBuilder<>((SetMonitorProfilingModeRequest) request_,
                        getParentForChildren(), isClean());
                // The field builder now holds the only copy. Keeping the message in request_ as
                // well would leave two views of one member that could drift apart.
                request_ = null;
            }
            requestCase_ = 30;
            // This runs even when the field builder already existed, because handing it out may
            // switch the oneof to this member.
            onChanged();
            return setMonitorProfilingModeBuilder_;
        }

        @Override
        public boolean hasSetProbes() {
            // Case 25 marks setProbes. Each member has its own case number, and every accessor for
            // a member must test the same one.
            return requestCase_ == 25;
        }

        /**
         * The lookup order matches the OrBuilder view, but this always returns a built message. An
         * unselected member gives the default instance, never null.
         */
        @Override
        public SetProbesRequest getSetProbes() {
            if (setProbesBuilder_ == null) {
                if (requestCase_ == 25) {
                    return (SetProbesRequest) request_;
                }
                return SetProbesRequest.getDefaultInstance();
            }
            if (requestCase_ == 25) {
                return setProbesBuilder_.getMessage();
            }
            return SetProbesRequest.getDefaultInstance();
        }

        public Builder setSetProbes(SetProbesRequest request_) {
            if (setProbesBuilder_ == null) {
                // Null is rejected before it can be stored; the field-builder branch passes the
                // value straight to setMessage.
                if (request_ == null) {
                    throw new NullPointerException();
                }
                this.request_ = request_;
                onChanged();
            } else {
                setProbesBuilder_.setMessage(request_);
            }
            // Setting any member replaces whichever member was selected before, because request_
            // and requestCase_ are shared by all of them.
            requestCase_ = 25;
            return this;
        }

        /**
         * This stores a snapshot taken by build(), so later edits to builder are not seen here.
         * Unlike the merge path, build() also enforces required fields.
         */
        public Builder setSetProbes(SetProbesRequest.Builder builder) {
            if (setProbesBuilder_ == null) {
                request_ = builder.build();
                onChanged();
            } else {
                setProbesBuilder_.setMessage(builder.build());
            }
            requestCase_ = 25;
            return this;
        }

        public Builder mergeSetProbes(SetProbesRequest request_) {
            if (setProbesBuilder_ == null) {
                if (requestCase_ == 25 && this.request_ != SetProbesRequest.getDefaultInstance()) {
                    this.request_ = SetProbesRequest.newBuilder((SetProbesRequest) this.request_).mergeFrom(request_)
                            .buildPartial();
                } else {
                    this.request_ = request_;
                }
                onChanged();
            } else if (requestCase_ == 25) {
                // The member is already selected and owned by the field builder, so the incoming
                // fields are merged there in place.
                setProbesBuilder_.mergeFrom(request_);
            } else {
                setProbesBuilder_.setMessage(request_);
            }
            requestCase_ = 25;
            return this;
        }

        public Builder clearSetProbes() {
            if (setProbesBuilder_ == null) {
                if (requestCase_ == 25) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 25) {
                    requestCase_ = 0;
                    request_ = null;
                }
                setProbesBuilder_.clear();
            }
            return this;
        }

        public SetProbesRequest.Builder getSetProbesBuilder() {
            return (SetProbesRequest.Builder) internalGetSetProbesFieldBuilder().getBuilder();
        }

        @Override
        public SetProbesRequestOrBuilder getSetProbesOrBuilder() {
            if (requestCase_ == 25 && setProbesBuilder_ != null) {
                return setProbesBuilder_.getMessageOrBuilder();
            }
            if (requestCase_ == 25) {
                return (SetProbesRequest) request_;
            }
            return SetProbesRequest.getDefaultInstance();
        }

        private SingleFieldBuilder<SetProbesRequest, SetProbesRequest.Builder, SetProbesRequestOrBuilder> internalGetSetProbesFieldBuilder() {
            if (setProbesBuilder_ == null) {
                if (requestCase_ != 25) {
                    // Another member was selected, so its value is discarded and this field
                    // builder starts from the default instance.
                    request_ = SetProbesRequest.getDefaultInstance();
                }
                setProbesBuilder_ = new SingleFieldBuilder<>((SetProbesRequest) request_, getParentForChildren(),
                        isClean());
                request_ = null;
            }
            requestCase_ = 25;
            onChanged();
            return setProbesBuilder_;
        }

        @Override
        public boolean hasSetTelemetryMode() {
            return requestCase_ == 47;
        }

        @Override
        public SetTelemetryModeRequest getSetTelemetryMode() {
            if (setTelemetryModeBuilder_ == null) {
                if (requestCase_ == 47) {
                    return (SetTelemetryModeRequest) request_;
                }
                return SetTelemetryModeRequest.getDefaultInstance();
            }
            if (requestCase_ == 47) {
                return setTelemetryModeBuilder_.getMessage();
            }
            return SetTelemetryModeRequest.getDefaultInstance();
        }

        public Builder setSetTelemetryMode(SetTelemetryModeRequest request_) {
            if (setTelemetryModeBuilder_ == null) {
                if (request_ == null) {
                    throw new NullPointerException();
                }
                this.request_ = request_;
                onChanged();
            } else {
                setTelemetryModeBuilder_.setMessage(request_);
            }
            requestCase_ = 47;
            return this;
        }

        public Builder setSetTelemetryMode(SetTelemetryModeRequest.Builder builder) {
            if (setTelemetryModeBuilder_ == null) {
                request_ = builder.build();
                onChanged();
            } else {
                setTelemetryModeBuilder_.setMessage(builder.build());
            }
            requestCase_ = 47;
            return this;
        }

        public Builder mergeSetTelemetryMode(SetTelemetryModeRequest request_) {
            if (setTelemetryModeBuilder_ == null) {
                if (requestCase_ == 47 && this.request_ != SetTelemetryModeRequest.getDefaultInstance()) {
                    this.request_ = SetTelemetryModeRequest.newBuilder((SetTelemetryModeRequest) this.request_)
                            .mergeFrom(request_).buildPartial();
                } else {
                    this.request_ = request_;
                }
                onChanged();
            } else if (requestCase_ == 47) {
                setTelemetryModeBuilder_.mergeFrom(request_);
            } else {
                setTelemetryModeBuilder_.setMessage(request_);
            }
            requestCase_ = 47;
            return this;
        }

        public Builder clearSetTelemetryMode() {
            if (setTelemetryModeBuilder_ == null) {
                if (requestCase_ == 47) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 47) {
                    requestCase_ = 0;
                    request_ = null;
                }
                setTelemetryModeBuilder_.clear();
            }
            return this;
        }

        public SetTelemetryModeRequest.Builder getSetTelemetryModeBuilder() {
            return (SetTelemetryModeRequest.Builder) internalGetSetTelemetryModeFieldBuilder().getBuilder();
        }

        @Override
        public SetTelemetryModeRequestOrBuilder getSetTelemetryModeOrBuilder() {
            if (requestCase_ == 47 && setTelemetryModeBuilder_ != null) {
                return setTelemetryModeBuilder_.getMessageOrBuilder();
            }
            if (requestCase_ == 47) {
                return (SetTelemetryModeRequest) request_;
            }
            return SetTelemetryModeRequest.getDefaultInstance();
        }

        private SingleFieldBuilder<SetTelemetryModeRequest, SetTelemetryModeRequest.Builder, SetTelemetryModeRequestOrBuilder> internalGetSetTelemetryModeFieldBuilder() {
            if (setTelemetryModeBuilder_ == null) {
                if (requestCase_ != 47) {
                    request_ = SetTelemetryModeRequest.getDefaultInstance();
                }
                setTelemetryModeBuilder_ = new SingleFieldBuilder<>((SetTelemetryModeRequest) request_,
                        getParentForChildren(), isClean());
                request_ = null;
            }
            requestCase_ = 47;
            onChanged();
            return setTelemetryModeBuilder_;
        }

        @Override
        public boolean hasSetThreadProfilingMode() {
            return requestCase_ == 31;
        }

        @Override
        public SetThreadProfilingModeRequest getSetThreadProfilingMode() {
            if (setThreadProfilingModeBuilder_ == null) {
                if (requestCase_ == 31) {
                    return (SetThreadProfilingModeRequest) request_;
                }
                return SetThreadProfilingModeRequest.getDefaultInstance();
            }
            if (requestCase_ == 31) {
                return setThreadProfilingModeBuilder_.getMessage();
            }
            return SetThreadProfilingModeRequest.getDefaultInstance();
        }

        public Builder setSetThreadProfilingMode(SetThreadProfilingModeRequest request_) {
            if (setThreadProfilingModeBuilder_ == null) {
                if (request_ == null) {
                    throw new NullPointerException();
                }
                this.request_ = request_;
                onChanged();
            } else {
                setThreadProfilingModeBuilder_.setMessage(request_);
            }
            requestCase_ = 31;
            return this;
        }

        public Builder setSetThreadProfilingMode(SetThreadProfilingModeRequest.Builder builder) {
            if (setThreadProfilingModeBuilder_ == null) {
                request_ = builder.build();
                onChanged();
            } else {
                setThreadProfilingModeBuilder_.setMessage(builder.build());
            }
            requestCase_ = 31;
            return this;
        }

        public Builder mergeSetThreadProfilingMode(SetThreadProfilingModeRequest request_) {
            if (setThreadProfilingModeBuilder_ == null) {
                if (requestCase_ == 31 && this.request_ != SetThreadProfilingModeRequest.getDefaultInstance()) {
                    this.request_ = SetThreadProfilingModeRequest.newBuilder((SetThreadProfilingModeRequest) this.request_)
                            .mergeFrom(request_).buildPartial();
                } else {
                    this.request_ = request_;
                }
                onChanged();
            } else if (requestCase_ == 31) {
                setThreadProfilingModeBuilder_.mergeFrom(request_);
            } else {
                setThreadProfilingModeBuilder_.setMessage(request_);
            }
            requestCase_ = 31;
            return this;
        }

        public Builder clearSetThreadProfilingMode() {
            if (setThreadProfilingModeBuilder_ == null) {
                if (requestCase_ == 31) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 31) {
                    requestCase_ = 0;
                    request_ = null;
                }
                setThreadProfilingModeBuilder_.clear();
            }
            return this;
        }

        public SetThreadProfilingModeRequest.Builder getSetThreadProfilingModeBuilder() {
            return (SetThreadProfilingModeRequest.Builder) internalGetSetThreadProfilingModeFieldBuilder().getBuilder();
        }

        @Override
        public SetThreadProfilingModeRequestOrBuilder getSetThreadProfilingModeOrBuilder() {
            if (requestCase_ == 31 && setThreadProfilingModeBuilder_ != null) {
                return setThreadProfilingModeBuilder_.getMessageOrBuilder();
            }
            if (requestCase_ == 31) {
                return (SetThreadProfilingModeRequest) request_;
            }
            return SetThreadProfilingModeRequest.getDefaultInstance();
        }

        private SingleFieldBuilder<SetThreadProfilingModeRequest, SetThreadProfilingModeRequest.Builder, SetThreadProfilingModeRequestOrBuilder> internalGetSetThreadProfilingModeFieldBuilder() {
            if (setThreadProfilingModeBuilder_ == null) {
                if (requestCase_ != 31) {
                    request_ = SetThreadProfilingModeRequest.getDefaultInstance();
                }
                setThreadProfilingModeBuilder_ = new SingleFieldBuilder<>((SetThreadProfilingModeRequest) request_,
                        getParentForChildren(), isClean());
                request_ = null;
            }
            requestCase_ = 31;
            onChanged();
            return setThreadProfilingModeBuilder_;
        }

        @Override
        public boolean hasSetTriggers() {
            return requestCase_ == 26;
        }

        @Override
        public SetTriggersRequest getSetTriggers() {
            if (setTriggersBuilder_ == null) {
                if (requestCase_ == 26) {
                    return (SetTriggersRequest) request_;
                }
                return SetTriggersRequest.getDefaultInstance();
            }
            if (requestCase_ == 26) {
                return setTriggersBuilder_.getMessage();
            }
            return SetTriggersRequest.getDefaultInstance();
        }

        public Builder setSetTriggers(SetTriggersRequest request_) {
            if (setTriggersBuilder_ == null) {
                if (request_ == null) {
                    throw new NullPointerException();
                }
                this.request_ = request_;
                onChanged();
            } else {
                setTriggersBuilder_.setMessage(request_);
            }
            requestCase_ = 26;
            return this;
        }

        public Builder setSetTriggers(SetTriggersRequest.Builder builder) {
            if (setTriggersBuilder_ == null) {
                request_ = builder.build();
                onChanged();
            } else {
                setTriggersBuilder_.setMessage(builder.build());
            }
            requestCase_ = 26;
            return this;
        }

        public Builder mergeSetTriggers(SetTriggersRequest request_) {
            if (setTriggersBuilder_ == null) {
                if (requestCase_ == 26 && this.request_ != SetTriggersRequest.getDefaultInstance()) {
                    this.request_ = SetTriggersRequest.newBuilder((SetTriggersRequest) this.request_)
                            .mergeFrom(request_).buildPartial();
                } else {
                    this.request_ = request_;
                }
                onChanged();
            } else if (requestCase_ == 26) {
                setTriggersBuilder_.mergeFrom(request_);
            } else {
                setTriggersBuilder_.setMessage(request_);
            }
            requestCase_ = 26;
            return this;
        }

        public Builder clearSetTriggers() {
            if (setTriggersBuilder_ == null) {
                if (requestCase_ == 26) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 26) {
                    requestCase_ = 0;
                    request_ = null;
                }
                setTriggersBuilder_.clear();
            }
            return this;
        }

        public SetTriggersRequest.Builder getSetTriggersBuilder() {
            return (SetTriggersRequest.Builder) internalGetSetTriggersFieldBuilder().getBuilder();
        }

        @Override
        public SetTriggersRequestOrBuilder getSetTriggersOrBuilder() {
            if (requestCase_ == 26 && setTriggersBuilder_ != null) {
                return setTriggersBuilder_.getMessageOrBuilder();
            }
            if (requestCase_ == 26) {
                return (SetTriggersRequest) request_;
            }
            return SetTriggersRequest.getDefaultInstance();
        }

        private SingleFieldBuilder<SetTriggersRequest, SetTriggersRequest.Builder, SetTriggersRequestOrBuilder> internalGetSetTriggersFieldBuilder() {
            if (setTriggersBuilder_ == null) {
                if (requestCase_ != 26) {
                    request_ = SetTriggersRequest.getDefaultInstance();
                }
                setTriggersBuilder_ = new SingleFieldBuilder<>((SetTriggersRequest) request_, getParentForChildren(),
                        isClean());
                request_ = null;
            }
            requestCase_ = 26;
            onChanged();
            return setTriggersBuilder_;
        }

        @Override
        public boolean hasSleep() {
            return requestCase_ == 42;
        }

        @Override
        public SleepRequest getSleep() {
            if (sleepBuilder_ == null) {
                if (requestCase_ == 42) {
                    return (SleepRequest) request_;
                }
                return SleepRequest.getDefaultInstance();
            }
            if (requestCase_ == 42) {
                return sleepBuilder_.getMessage();
            }
            return SleepRequest.getDefaultInstance();
        }

        public Builder setSleep(SleepRequest request_) {
            if (sleepBuilder_ == null) {
                if (request_ == null) {
                    throw new NullPointerException();
                }
                this.request_ = request_;
                onChanged();
            } else {
                sleepBuilder_.setMessage(request_);
            }
            requestCase_ = 42;
            return this;
        }

        public Builder setSleep(SleepRequest.Builder builder) {
            if (sleepBuilder_ == null) {
                request_ = builder.build();
                onChanged();
            } else {
                sleepBuilder_.setMessage(builder.build());
            }
            requestCase_ = 42;
            return this;
        }

        public Builder mergeSleep(SleepRequest request_) {
            if (sleepBuilder_ == null) {
                if (requestCase_ == 42 && this.request_ != SleepRequest.getDefaultInstance()) {
                    this.request_ = SleepRequest.newBuilder((SleepRequest) this.request_).mergeFrom(request_)
                            .buildPartial();
                } else {
                    this.request_ = request_;
                }
                onChanged();
            } else if (requestCase_ == 42) {
                sleepBuilder_.mergeFrom(request_);
            } else {
                sleepBuilder_.setMessage(request_);
            }
            requestCase_ = 42;
            return this;
        }

        public Builder clearSleep() {
            if (sleepBuilder_ == null) {
                if (requestCase_ == 42) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 42) {
                    requestCase_ = 0;
                    request_ = null;
                }
                sleepBuilder_.clear();
            }
            return this;
        }

        public SleepRequest.Builder getSleepBuilder() {
            return (SleepRequest.Builder) internalGetSleepFieldBuilder().getBuilder();
        }

        @Override
        public SleepRequestOrBuilder getSleepOrBuilder() {
            if (requestCase_ == 42 && sleepBuilder_ != null) {
                return sleepBuilder_.getMessageOrBuilder();
            }
            if (requestCase_ == 42) {
                return (SleepRequest) request_;
            }
            return SleepRequest.getDefaultInstance();
        }

        private SingleFieldBuilder<SleepRequest, SleepRequest.Builder, SleepRequestOrBuilder> internalGetSleepFieldBuilder() {
            if (sleepBuilder_ == null) {
                if (requestCase_ != 42) {
                    request_ = SleepRequest.getDefaultInstance();
                }
                sleepBuilder_ = new SingleFieldBuilder<>((SleepRequest) request_, getParentForChildren(), isClean());
                request_ = null;
            }
            requestCase_ = 42;
            onChanged();
            return sleepBuilder_;
        }

        /**
         * Throws any Throwable without declaring it. T is inferred as an unchecked type at the
         * call site and the cast is erased at run time, so checked exceptions get past the
         * checked-exception rule. The return type lets callers write "throw rethrow$(e)" so the
         * path ends there.
         */
        private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * There is one shared instance. Its identity matters, because callers may compare against it
     * with ==, as the merge methods do for the member types.
     */
    public static RequestEnvelope getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * This is the same static parser that getParserForType returns, so both paths parse
     * identically.
     */
    public static Parser<RequestEnvelope> parser() {
        return PARSER;
    }

    @Override
    public Parser<RequestEnvelope> getParserForType() {
        return PARSER;
    }

    @Override
    public RequestEnvelope getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
