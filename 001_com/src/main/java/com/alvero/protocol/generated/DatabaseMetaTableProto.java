/*
 * Holds a two-field protobuf message, a signed 32-bit mod_count (field 1) and an unsigned 64-bit
 * uptime_ns (field 28), together with its mutable Builder and a shared PARSER. Parsing runs from
 * the static parseFrom overloads into PARSER, which drives Builder.mergeFrom over a
 * CodedInputStream; buildPartial then copies only the fields whose presence bits are set into a
 * new instance. Writing goes back out through writeTo and getSerializedSize, which both skip zero
 * fields, so on the wire a zero value and an absent field are the same. Size, hash and
 * initialization results are cached per instance, since only buildPartial0 writes message fields
 * and only into a fresh result.
 */
package com.alvero.protocol.generated;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Parser;
import com.google.protobuf.RuntimeVersion;

public final class DatabaseMetaTableProto extends
    GeneratedMessage implements
    DatabaseMetaTableProtoOrBuilder
{
    /**
     * The class is Serializable through GeneratedMessage, and this pins the stream identifier.
     */
    private static final long serialVersionUID = 0L;

    static {
        // Runs at class load, before DEFAULT_INSTANCE is created below because static blocks run
        // in text order, and throws if the protobuf runtime on the classpath does not accept the
        // version numbers given here.
        RuntimeVersion.validateProtobufGencodeVersion(
            RuntimeVersion.RuntimeDomain.PUBLIC, 4, 34, 1, /* suffix= */ "",
            /* fileName= */ "DatabaseMetaTableProto");
    }

    /**
     * Takes the builder's unknown fields through super(builder); buildPartial fills the known
     * fields afterwards.
     */
    private DatabaseMetaTableProto(final GeneratedMessage.Builder<?> builder) {
        super(builder);
    }

    /**
     * Used only for DEFAULT_INSTANCE, so both fields keep their zero initializers.
     */
    private DatabaseMetaTableProto() {}

    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor()
    {
        // The descriptor lives in the Database class, and reflection-based calls such as getField
        // and toString read field names and numbers from it.
        return com.alvero.protocol.generated.Database.internal_static_com_alvero_protocol_DatabaseMetaTableProto_descriptor;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType()
    {
        return com.alvero.protocol.generated.Database.internal_static_com_alvero_protocol_DatabaseMetaTableProto_descriptor;
    }

    protected GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable()
    {
        // Binds reflective accessors to this class and its Builder on first use, so reflection can
        // reach getModCount and setUptimeNs by field name.
        return com.alvero.protocol.generated.Database.internal_static_com_alvero_protocol_DatabaseMetaTableProto_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.alvero.protocol.generated.DatabaseMetaTableProto.class,
                com.alvero.protocol.generated.DatabaseMetaTableProto.Builder.class);
    }

    public static final int MOD_COUNT_FIELD_NUMBER = 1;
    /**
     * Zero is both the default and the "not present" value, which is why writeTo,
     * getSerializedSize and Builder.mergeFrom all test against 0.
     */
    private int modCount_ = 0;

    /**
     * <code>int32 mod_count = 1;</code>
     *
     * @return The modCount.
     */
    @Override
    public int
        getModCount()
    {
        return modCount_;
    }

    public static final int UPTIME_NS_FIELD_NUMBER = 28;
    /**
     * A uint64 kept in a signed long: values of 2^63 and up read back as negative, so 2^64-1
     * arrives as -1, and callers must use Long unsigned helpers to compare or print it.
     */
    private long uptimeNs_ = 0L;

    /**
     * <code>uint64 uptime_ns = 28;</code>
     *
     * @return The uptimeNs.
     */
    @Override
    public long
        getUptimeNs()
    {
        return uptimeNs_;
    }

    /**
     * Tri-state cache: -1 means not yet computed, 0 false, 1 true.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean
        isInitialized()
    {
        var isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        // The message has no required fields, so the first check always caches and returns true.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void
        writeTo(final com.google.protobuf.CodedOutputStream output)
            throws java.io.IOException
    {
        // Proto3-style presence: with modCount_ 5 and uptimeNs_ 0 this writes only the two bytes
        // 0x08 0x05 (tag, then value).
        if (modCount_ != 0) {
            output.writeInt32(1, modCount_);
        }
        if (uptimeNs_ != 0L) {
            output.writeUInt64(28, uptimeNs_);
        }
        // Fields that mergeFrom had no case for are written back after the known ones, so parsing
        // and then re-serializing keeps them.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int
        getSerializedSize()
    {
        // memoizedSize is inherited and starts at -1, meaning not yet computed.
        var size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (modCount_ != 0) {
            // For modCount_ 5 this adds 2: one tag byte (8) plus one varint byte; a negative int32
            // is sign-extended to ten varint bytes, giving 11.
            size += com.google.protobuf.CodedOutputStream
                .computeInt32Size(1, modCount_);
        }
        if (uptimeNs_ != 0L) {
            // Field 28 has tag 224, which needs two varint bytes, so uptimeNs_ 1 adds 3 and any
            // value at or above 2^63 adds 12.
            size += com.google.protobuf.CodedOutputStream
                .computeUInt64Size(28, uptimeNs_);
        }
        size += getUnknownFields().getSerializedSize();
        // Cached safely because nothing writes the fields of a built instance.
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean
        equals(final java.lang.Object obj)
    {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof com.alvero.protocol.generated.DatabaseMetaTableProto)) {
            // Another message type falls back to the inherited descriptor-and-field comparison
            // rather than answering false here.
            return super.equals(obj);
        }
        var other = (com.alvero.protocol.generated.DatabaseMetaTableProto) obj;

        if (getModCount() != other.getModCount()) {
            return false;
        }
        if (getUptimeNs() != other.getUptimeNs()) {
            return false;
        }
        // Unknown fields count too, so two messages with equal known fields but different unknown
        // bytes are unequal.
        if (!getUnknownFields().equals(other.getUnknownFields())) {
            return false;
        }
        return true;
    }

    @Override
    public int
        hashCode()
    {
        // Zero marks "not computed", so a message whose hash really comes out as 0 is recomputed
        // on every call, with the same result.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        var hash = 41;
        // Mixing in the descriptor hash keeps messages of different types with equal field values
        // from colliding as easily.
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + MOD_COUNT_FIELD_NUMBER;
        hash = (53 * hash) + getModCount();
        hash = (37 * hash) + UPTIME_NS_FIELD_NUMBER;
        // hashLong folds the 64 bits into 32 by XOR-ing the high half onto the low half, so
        // uptimeNs_ 2^32 and 1 give the same term.
        hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
            getUptimeNs());
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static com.alvero.protocol.generated.DatabaseMetaTableProto
        parseFrom(
            final java.nio.ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException
    {
        // All byte-source overloads hand the whole input to PARSER and throw
        // InvalidProtocolBufferException on malformed data, carrying whatever was parsed so far.
        return PARSER.parseFrom(data);
    }

    public static com.alvero.protocol.generated.DatabaseMetaTableProto
        parseFrom(
            final java.nio.ByteBuffer data,
            final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException
    {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static com.alvero.protocol.generated.DatabaseMetaTableProto
        parseFrom(
            final com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException
    {
        return PARSER.parseFrom(data);
    }

    public static com.alvero.protocol.generated.DatabaseMetaTableProto
        parseFrom(
            final com.google.protobuf.ByteString data,
            final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException
    {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static com.alvero.protocol.generated.DatabaseMetaTableProto parseFrom(
        final byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException
    {
        return PARSER.parseFrom(data);
    }

    public static com.alvero.protocol.generated.DatabaseMetaTableProto
        parseFrom(
            final byte[] data,
            final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException
    {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static com.alvero.protocol.generated.DatabaseMetaTableProto
        parseFrom(
            final java.io.InputStream input)
                throws java.io.IOException
    {
        // Stream variants let plain IOExceptions from the stream pass through as IOException
        // instead of wrapping them as protocol errors.
        return GeneratedMessage
            .parseWithIOException(PARSER, input);
    }

    public static com.alvero.protocol.generated.DatabaseMetaTableProto
        parseFrom(
            final java.io.InputStream input,
            final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException
    {
        return GeneratedMessage
            .parseWithIOException(PARSER, input, extensionRegistry);
    }


    public static
        com.alvero.protocol.generated.DatabaseMetaTableProto
        parseDelimitedFrom(
            final java.io.InputStream input)
                throws java.io.IOException
    {
        // Reads a varint length prefix first and then exactly that many bytes, so several messages
        // can share one stream; a stream already at its end gives null.
        return GeneratedMessage
            .parseDelimitedWithIOException(PARSER, input);
    }


    public static
        com.alvero.protocol.generated.DatabaseMetaTableProto
        parseDelimitedFrom(
            final java.io.InputStream input,
            final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException
    {
        return GeneratedMessage
            .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static com.alvero.protocol.generated.DatabaseMetaTableProto
        parseFrom(
            final com.google.protobuf.CodedInputStream input)
                throws java.io.IOException
    {
        return GeneratedMessage
            .parseWithIOException(PARSER, input);
    }

    public static com.alvero.protocol.generated.DatabaseMetaTableProto
        parseFrom(
            final com.google.protobuf.CodedInputStream input,
            final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException
    {
        return GeneratedMessage
            .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder
        newBuilderForType()
    {
        return newBuilder();
    }

    public static Builder
        newBuilder()
    {
        // Starts from the default instance, which toBuilder turns into an empty Builder without a
        // merge.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder
        newBuilder(
            final com.alvero.protocol.generated.DatabaseMetaTableProto prototype)
    {
        // The prototype's zero fields are skipped by mergeFrom, so the new builder copies only its
        // non-zero values and unknown fields.
        return DEFAULT_INSTANCE.toBuilder()
            .mergeFrom(prototype);
    }

    @Override
    public Builder
        toBuilder()
    {
        // The default instance has nothing to copy, so merging it would only cost time.
        return this == DEFAULT_INSTANCE
            ? new Builder()
            : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder
        newBuilderForType(
            final com.google.protobuf.AbstractMessage.BuilderParent parent)
    {
        // A builder with a parent calls back to it on each change through onChanged, so an
        // enclosing builder can track edits made through this one.
        var builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code com.alvero.protocol.generated.DatabaseMetaTableProto}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:com.alvero.protocol.generated.DatabaseMetaTableProto)
        com.alvero.protocol.generated.DatabaseMetaTableProtoOrBuilder
    {
        public static final com.google.protobuf.Descriptors.Descriptor
            getDescriptor()
        {
            return com.alvero.protocol.generated.Database.internal_static_com_alvero_protocol_DatabaseMetaTableProto_descriptor;
        }

        @Override
        protected GeneratedMessage.FieldAccessorTable
            internalGetFieldAccessorTable()
        {
            return com.alvero.protocol.generated.Database.internal_static_com_alvero_protocol_DatabaseMetaTableProto_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                    com.alvero.protocol.generated.DatabaseMetaTableProto.class,
                    com.alvero.protocol.generated.DatabaseMetaTableProto.Builder.class);
        }

        // Construct using com.alvero.protocol.generated.DatabaseMetaTableProto.newBuilder()
        private Builder() {}

        private Builder(final BuilderParent parent) {
            super(parent);
        }


        @Override
        public Builder
            clear()
        {
            // super.clear drops unknown fields; the presence bits must be reset too, or
            // buildPartial would copy the zeroed values as if set.
            super.clear();
            bitField0_ = 0;
            modCount_ = 0;
            uptimeNs_ = 0L;
            return this;
        }

        @Override
        public com.google.protobuf.Descriptors.Descriptor
            getDescriptorForType()
        {
            return com.alvero.protocol.generated.Database.internal_static_com_alvero_protocol_DatabaseMetaTableProto_descriptor;
        }

        @Override
        public com.alvero.protocol.generated.DatabaseMetaTableProto
            getDefaultInstanceForType()
        {
            return com.alvero.protocol.generated.DatabaseMetaTableProto.getDefaultInstance();
        }

        @Override
        public com.alvero.protocol.generated.DatabaseMetaTableProto
            build()
        {
            // isInitialized is always true for this type, so build never throws here and returns
            // the same result as buildPartial.
            var result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public com.alvero.protocol.generated.DatabaseMetaTableProto
            buildPartial()
        {
            var result = new com.alvero.protocol.generated.DatabaseMetaTableProto(
                this);
            // With no bits set the result keeps its zero field initializers, so the copy step is
            // skipped.
            if (bitField0_ != 0) {
                buildPartial0(result);
            }
            onBuilt();
            return result;
        }

        private void
            buildPartial0(
                final com.alvero.protocol.generated.DatabaseMetaTableProto result)
        {
            var from_bitField0_ = bitField0_;
            // Bit 0x1 tracks mod_count and bit 0x2 tracks uptime_ns, as set by the setters and by
            // the parse loop.
            if ((from_bitField0_ & 0x00000001) != 0) {
                result.modCount_ = modCount_;
            }
            if ((from_bitField0_ & 0x00000002) != 0) {
                result.uptimeNs_ = uptimeNs_;
            }
        }

        @Override
        public Builder
            mergeFrom(
                final com.google.protobuf.Message other)
        {
            // Same-type messages take the direct field copy below; any other Message goes through
            // the inherited descriptor-driven merge.
            if (other instanceof com.alvero.protocol.generated.DatabaseMetaTableProto) {
                return mergeFrom((com.alvero.protocol.generated.DatabaseMetaTableProto) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder
            mergeFrom(
                final com.alvero.protocol.generated.DatabaseMetaTableProto other)
        {
            // Merging the shared default instance would change nothing, so it returns without
            // calling onChanged.
            if (other == com.alvero.protocol.generated.DatabaseMetaTableProto.getDefaultInstance()) {
                return this;
            }
            // Zero counts as absent, so merging can overwrite a field with a non-zero value but
            // can never reset it to 0; clearModCount does that.
            if (other.getModCount() != 0) {
                setModCount(other.getModCount());
            }
            if (other.getUptimeNs() != 0L) {
                setUptimeNs(other.getUptimeNs());
            }
            // Unknown fields from both sides are kept.
            mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean
            isInitialized()
        {
            return true;
        }

        @Override
        public Builder
            mergeFrom(
                final com.google.protobuf.CodedInputStream input,
                final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException
        {
            // The registry is required even though this message has no extensions.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // A tag is the field number shifted left three bits, OR-ed with the wire type;
                    // readTag returns 0 at the end of input.
                    var tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 8 is field 1 with wire type 0 (varint): 1 << 3 = 8. Field 1 sent
                        // with any other wire type falls to the default case as an unknown field.
                        case 8: {
                            // When the field appears more than once, each read overwrites the
                            // last, so the final occurrence wins.
                            modCount_ = input.readInt32();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 8
                        // Tag 224 is field 28 with wire type 0: 28 << 3 = 224.
                        case 224: {
                            uptimeNs_ = input.readUInt64();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 224
                        default: {
                            // Unknown tags are stored in the unknown-field set; a false return
                            // marks an end-group tag, which ends this message.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (final com.google.protobuf.InvalidProtocolBufferException e) {
                // If the failure wraps an IOException from the underlying source, that IOException
                // is rethrown instead.
                throw e.unwrapIOException();
            } finally {
                // Runs on failure as well, so a parent builder is notified about fields already
                // read before the error.
                onChanged();
            } // finally
            return this;
        }

        /**
         * Presence bits for the builder's fields; buildPartial0 copies only the fields whose bit
         * is set.
         */
        private int bitField0_;

        private int modCount_;

        /**
         * <code>int32 mod_count = 1;</code>
         *
         * @return The modCount.
         */
        @Override
        public int
            getModCount()
        {
            return modCount_;
        }

        /**
         * <code>int32 mod_count = 1;</code>
         *
         * @param value The modCount to set.
         * @return This builder for chaining.
         */
        public Builder
            setModCount(
                final int value)
        {
            modCount_ = value;
            // The bit is set even for 0, so buildPartial0 copies 0 into the result, which gives
            // the same value the default would.
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * <code>int32 mod_count = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder
            clearModCount()
        {
            // Clearing both the bit and the value keeps buildPartial0 from copying the field and
            // leaves getModCount at 0.
            bitField0_ = (bitField0_ & ~0x00000001);
            modCount_ = 0;
            onChanged();
            return this;
        }

        private long uptimeNs_;

        /**
         * <code>uint64 uptime_ns = 28;</code>
         *
         * @return The uptimeNs.
         */
        @Override
        public long
            getUptimeNs()
        {
            return uptimeNs_;
        }

        /**
         * <code>uint64 uptime_ns = 28;</code>
         *
         * @param value The uptimeNs to set.
         * @return This builder for chaining.
         */
        public Builder
            setUptimeNs(
                final long value)
        {
            uptimeNs_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * <code>uint64 uptime_ns = 28;</code>
         *
         * @return This builder for chaining.
         */
        public Builder
            clearUptimeNs()
        {
            // Mirrors clearModCount, using bit 0x2.
            bitField0_ = (bitField0_ & ~0x00000002);
            uptimeNs_ = 0L;
            onChanged();
            return this;
        }

        // @@protoc_insertion_point(builder_scope:com.alvero.protocol.generated.DatabaseMetaTableProto)
    }

    // @@protoc_insertion_point(class_scope:com.alvero.protocol.generated.DatabaseMetaTableProto)
    private static final com.alvero.protocol.generated.DatabaseMetaTableProto
        DEFAULT_INSTANCE;
    static {
        // Created after the version check above and before PARSER below; newBuilder and mergeFrom
        // compare against this exact object by identity.
        DEFAULT_INSTANCE = new com.alvero.protocol.generated.DatabaseMetaTableProto();
    }

    public static com.alvero.protocol.generated.DatabaseMetaTableProto
        getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shared by every parse entry point and by parser() and getParserForType.
     */
    private static final Parser<DatabaseMetaTableProto> PARSER =
        new AbstractParser<>() {
            @Override
            public DatabaseMetaTableProto
                parsePartialFrom(
                    final com.google.protobuf.CodedInputStream input,
                    final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                        throws com.google.protobuf.InvalidProtocolBufferException
            {
                // Parses into a fresh builder and returns buildPartial, skipping the
                // initialization check because no fields are required.
                var builder = newBuilder();
                try {
                    builder.mergeFrom(input, extensionRegistry);
                } catch (final com.google.protobuf.InvalidProtocolBufferException e) {
                    // Attaches the partly filled message so callers can inspect what was read
                    // before the error.
                    throw e.setUnfinishedMessage(builder.buildPartial());
                } catch (final com.google.protobuf.UninitializedMessageException e) {
                    throw e.asInvalidProtocolBufferException()
                        .setUnfinishedMessage(builder.buildPartial());
                } catch (final java.io.IOException e) {
                    // Other I/O failures are wrapped so that every failure leaves this method as
                    // InvalidProtocolBufferException.
                    throw new com.google.protobuf.InvalidProtocolBufferException(
                        e).setUnfinishedMessage(builder.buildPartial());
                }
                return builder.buildPartial();
            }
        };

    /**
     * Exposes the same PARSER for callers that parse through the Parser interface, for example in
     * delimited or streamed reads.
     */
    public static Parser<DatabaseMetaTableProto> parser() {
        return PARSER;
    }

    @Override
    public Parser<DatabaseMetaTableProto>
        getParserForType()
    {
        return PARSER;
    }

    @Override
    public com.alvero.protocol.generated.DatabaseMetaTableProto
        getDefaultInstanceForType()
    {
        return DEFAULT_INSTANCE;
    }
}
