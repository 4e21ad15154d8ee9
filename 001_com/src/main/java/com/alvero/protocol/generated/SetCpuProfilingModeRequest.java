package com.alvero.protocol.generated;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf message with an enum "mode" (field 1) and an optional string "settings" (field 2);
 * instances are immutable once built, and the Builder is the only way to set fields.
 */
public final class SetCpuProfilingModeRequest extends GeneratedMessage implements SetCpuProfilingModeRequestOrBuilder {
    private static final long serialVersionUID;
    /**
     * Only bit 0x01 is used here and it marks settings as present; mode has no presence bit in the
     * message, so zero and absent are the same.
     */
    private int bitField0_;
    public static final int MODE_FIELD_NUMBER = 1;
    private int mode_;
    public static final int SETTINGS_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a UTF-8 ByteString; the getters swap it to the form last asked for,
     * so it is volatile for other threads to see the cached form.
     */
    private volatile Object settings_;
    /**
     * Tri-state cache: -1 not yet computed, 0 false, 1 true.
     */
    private byte memoizedIsInitialized;
    private static final SetCpuProfilingModeRequest DEFAULT_INSTANCE;
    private static final Parser<SetCpuProfilingModeRequest> PARSER;

    private SetCpuProfilingModeRequest(GeneratedMessage.Builder<?> builder) {
        super(builder);
        this.mode_ = 0;
        this.settings_ = "";
        this.memoizedIsInitialized = -1;
    }

    private SetCpuProfilingModeRequest() {
        this.mode_ = 0;
        this.settings_ = "";
        this.memoizedIsInitialized = -1;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return Agent.internal_static_com_alvero_protocol_SetCpuProfilingModeRequest_descriptor;
    }

    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return Agent.internal_static_com_alvero_protocol_SetCpuProfilingModeRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(SetCpuProfilingModeRequest.class, Builder.class);
    }

    public int getModeValue() {
        return this.mode_;
    }

    public CpuProfilingMode getMode() {
        // forNumber returns null for numbers this build does not know, such as a value sent by a
        // newer peer; the raw number stays available through getModeValue.
        CpuProfilingMode result = CpuProfilingMode.forNumber(this.mode_);
        return (result == null) ? CpuProfilingMode.UNRECOGNIZED : result;
    }

    public boolean hasSettings() {
        return (bitField0_ & 0x01) != 0;
    }
    public String getSettings() {
        // Decoding is cached by replacing the field; two threads racing here both produce equal
        // strings, so the race is harmless.
        final Object ref = this.settings_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            this.settings_ = s;
            return s;
        }
    }

    public ByteString getSettingsBytes() {
        final Object ref = this.settings_;
        if (ref instanceof String) {
            final ByteString b = ByteString.copyFromUtf8((String) ref);
            this.settings_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public final boolean isInitialized() {
        final byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }
        // With no required fields the check always ends in true, so the result is cached on first
        // call.
        this.memoizedIsInitialized = 1;
        return true;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Mode number 0 is the default and is never written, so a mode of CPU_MODE_OFF costs no
        // bytes on the wire.
        if (this.mode_ != CpuProfilingMode.CPU_MODE_OFF.getNumber()) {
            output.writeEnum(1, this.mode_);
        }
        // Settings is written whenever it was set, even to an empty string, because it has
        // explicit presence.
        if ((bitField0_ & 0x01) != 0) {
            GeneratedMessage.writeString(output, 2, this.settings_);
        }
        getUnknownFields().writeTo(output);
    }

    public int getSerializedSize() {
        // memoizedSize starts at -1; the message is immutable, so the first computed size is
        // reused.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (this.mode_ != CpuProfilingMode.CPU_MODE_OFF.getNumber()) {
            size += CodedOutputStream.computeEnumSize(1, this.mode_);
        }
        if ((bitField0_ & 0x01) != 0) {
            size += GeneratedMessage.computeStringSize(2, this.settings_);
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SetCpuProfilingModeRequest)) {
            // A different message type is handed to the generic descriptor-based comparison.
            return super.equals(obj);
        }
        final SetCpuProfilingModeRequest other = (SetCpuProfilingModeRequest) obj;

        if (mode_ != other.mode_) return false;
        // Presence is compared first, so an unset settings differs from one set to "".
        if (hasSettings() != other.hasSettings()) return false;
        if (hasSettings()) {
            if (!getSettings().equals(other.getSettings())) return false;
        }
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    public int hashCode() {
        // Zero means not yet computed; a hash that really comes out as 0 is simply recomputed each
        // call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + MODE_FIELD_NUMBER;
        hash = (53 * hash) + mode_;
        if (hasSettings()) {
            hash = (37 * hash) + SETTINGS_FIELD_NUMBER;
            hash = (53 * hash) + getSettings().hashCode();
        }
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static SetCpuProfilingModeRequest parseFrom(final ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SetCpuProfilingModeRequest parseFrom(final ByteBuffer data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SetCpuProfilingModeRequest parseFrom(final ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SetCpuProfilingModeRequest parseFrom(final ByteString data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SetCpuProfilingModeRequest parseFrom(final byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SetCpuProfilingModeRequest parseFrom(final byte[] data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SetCpuProfilingModeRequest parseFrom(final InputStream input) throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input);
    }

    public static SetCpuProfilingModeRequest parseFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static SetCpuProfilingModeRequest parseDelimitedFrom(final InputStream input) throws IOException {
        return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
    }

    public static SetCpuProfilingModeRequest parseDelimitedFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static SetCpuProfilingModeRequest parseFrom(final CodedInputStream input) throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input);
    }

    public static SetCpuProfilingModeRequest parseFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(final SetCpuProfilingModeRequest prototype) {
        // The prototype's set fields and unknown fields are copied into a fresh builder.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public Builder toBuilder() {
        // The default instance has nothing to copy, so a plain builder skips the merge.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    protected Builder newBuilderForType(final AbstractMessage.BuilderParent parent) {
        return new Builder(parent);
    }
    public static final class Builder extends GeneratedMessage.Builder<Builder> implements SetCpuProfilingModeRequestOrBuilder {
        /**
         * Builder bits differ from the message's: 0x01 means mode was set and 0x02 means settings
         * was set.
         */
        private int bitField0_;

        public static final Descriptors.Descriptor getDescriptor() {
            return Agent.internal_static_com_alvero_protocol_SetCpuProfilingModeRequest_descriptor;
        }

        protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
            return Agent.internal_static_com_alvero_protocol_SetCpuProfilingModeRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(SetCpuProfilingModeRequest.class, Builder.class);
        }

        private Builder() {
        }

        private Builder(final AbstractMessage.BuilderParent parent) {
            super(parent);
        }

        public Builder clear() {
            super.clear();
            this.bitField0_ = 0;
            this.mode_ = 0;
            this.settings_ = "";
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return Agent.internal_static_com_alvero_protocol_SetCpuProfilingModeRequest_descriptor;
        }

        public SetCpuProfilingModeRequest getDefaultInstanceForType() {
            return SetCpuProfilingModeRequest.getDefaultInstance();
        }

        public SetCpuProfilingModeRequest build() {
            final SetCpuProfilingModeRequest result = this.buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        public SetCpuProfilingModeRequest buildPartial() {
            final SetCpuProfilingModeRequest result = new SetCpuProfilingModeRequest(this);
            // When nothing was set, the message keeps its constructor defaults and buildPartial0
            // is skipped.
            if (this.bitField0_ != 0) {
                this.buildPartial0(result);
            }
            this.onBuilt();
            return result;
        }

        private void buildPartial0(final SetCpuProfilingModeRequest result) {
            int from_bitField0_ = this.bitField0_;
            if ((from_bitField0_ & 0x01) != 0) {
                result.mode_ = this.mode_;
            }
            // Builder bit 0x02 for settings becomes message bit 0x01; mode needs no message bit.
            int to_bitField0_ = 0;
            if ((from_bitField0_ & 0x02) != 0) {
                result.settings_ = this.settings_;
                to_bitField0_ |= 0x01;
            }
            result.bitField0_ |= to_bitField0_;
        }

        public Builder mergeFrom(final Message other) {
            if (other instanceof SetCpuProfilingModeRequest) {
                return this.mergeFrom((SetCpuProfilingModeRequest) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(final SetCpuProfilingModeRequest other) {
            // Merging the default instance changes nothing, so it returns early.
            if (other == SetCpuProfilingModeRequest.getDefaultInstance()) {
                return this;
            }
            // A zero mode in the source counts as unset and never overwrites the mode already
            // here.
            if (other.mode_ != 0) {
                this.setModeValue(other.getModeValue());
            }
            if (other.hasSettings()) {
                // The source's String or ByteString form is shared as is; both are immutable.
                this.settings_ = other.settings_;
                this.bitField0_ |= 0x02;
                this.onChanged();
            }
            this.mergeUnknownFields(other.getUnknownFields());
            this.onChanged();
            return this;
        }

        public final boolean isInitialized() {
            return true;
        }

        public Builder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException {
            // A null registry is rejected before any bytes are read.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }

            try {
                boolean done = false;
                while (!done) {
                    // Tag is (field number << 3) | wire type: 8 is field 1 as varint and 18 is
                    // field 2 as length-delimited; 0 means end of input.
                    final int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8: {
                            // The enum number is stored raw, unknown values included, so they
                            // survive a round trip.
                            this.mode_ = input.readEnum();
                            this.bitField0_ |= 0x01;
                            break;
                        }
                        case 18: {
                            // Invalid UTF-8 makes the parse fail instead of storing bad text.
                            this.settings_ = input.readStringRequireUtf8();
                            this.bitField0_ |= 0x02;
                            break;
                        }
                        default:
                            // Unknown tags are kept as unknown fields; parsing stops only at an
                            // end-group tag.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) done = true;
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // An I/O failure wrapped during parsing is rethrown as the underlying IOException.
                throw e.unwrapIOException();
            } finally {
                // Runs even on failure, so a parent builder is told of the fields already merged.
                this.onChanged();
            }

            return this;
        }

        /**
         * Builder-side fields are separate from the message's and only copied across in
         * buildPartial.
         */
        private int mode_ = 0;
        public int getModeValue() {
            return this.mode_;
        }
        public Builder setModeValue(final int value) {
            this.mode_ = value;
            this.bitField0_ |= 0x01;
            this.onChanged();
            return this;
        }
        public CpuProfilingMode getMode() {
            CpuProfilingMode result = CpuProfilingMode.forNumber(this.mode_);
            return (result == null) ? CpuProfilingMode.UNRECOGNIZED : result;
        }
        /**
         * Passing UNRECOGNIZED here would throw from getNumber; use setModeValue for raw numbers.
         */
        public Builder setMode(final CpuProfilingMode value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.bitField0_ |= 0x01;
            this.mode_ = value.getNumber();
            this.onChanged();
            return this;
        }

        public Builder clearMode() {
            this.bitField0_ &= ~0x01;
            this.mode_ = 0;
            this.onChanged();
            return this;
        }

        private Object settings_ = "";
        public boolean hasSettings() {
            return (this.bitField0_ & 0x02) != 0;
        }
        public String getSettings() {
            final Object ref = this.settings_;
            if (!(ref instanceof String)) {
                final ByteString bs = (ByteString) ref;
                final String s = bs.toStringUtf8();
                this.settings_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        public ByteString getSettingsBytes() {
            final Object ref = this.settings_;
            if (ref instanceof String) {
                final ByteString b = ByteString.copyFromUtf8((String) ref);
                this.settings_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        public Builder setSettings(final String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.settings_ = value;
            this.bitField0_ |= 0x02;
            this.onChanged();
            return this;
        }

        public Builder clearSettings() {
            // Resets to the default's value, the empty string, and clears the presence bit.
            this.settings_ = getDefaultInstance().getSettings();
            this.bitField0_ &= ~0x02;
            this.onChanged();
            return this;
        }

        public Builder setSettingsBytes(final ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects bytes that are not valid UTF-8 so getSettings can always decode them.
            SetCpuProfilingModeRequest.checkByteStringIsUtf8(value);
            this.settings_ = value;
            this.bitField0_ |= 0x02;
            this.onChanged();
            return this;
        }
    }

    public static SetCpuProfilingModeRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<SetCpuProfilingModeRequest> parser() {
        return PARSER;
    }

    public Parser<SetCpuProfilingModeRequest> getParserForType() {
        return PARSER;
    }

    public SetCpuProfilingModeRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    static {
        // Fails class loading when the protobuf runtime is older than this generated code needs.
        RuntimeVersion.validateProtobufGencodeVersion(RuntimeVersion.RuntimeDomain.PUBLIC, 4, 32, 1, "", SetCpuProfilingModeRequest.class.getName());
        serialVersionUID = 0L;
        // Built with the private constructor: mode 0, settings "" and not present.
        DEFAULT_INSTANCE = new SetCpuProfilingModeRequest();
        PARSER = new AbstractParser<SetCpuProfilingModeRequest>() {
            public SetCpuProfilingModeRequest parsePartialFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                Builder builder = SetCpuProfilingModeRequest.newBuilder();
                try {
                    builder.mergeFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // A partly read message is attached to the exception so callers can inspect
                    // what was decoded.
                    throw e.setUnfinishedMessage(builder.buildPartial());
                } catch (UninitializedMessageException e) {
                    throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
                } catch (IOException e) {
                    throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
                }
                // buildPartial skips the initialization check, which always passes for this
                // message anyway.
                return builder.buildPartial();
            }
        };
    }
}
