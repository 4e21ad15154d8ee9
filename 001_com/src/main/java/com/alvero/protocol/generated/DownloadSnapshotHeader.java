/*
 * Holds a two-field protobuf message, an unsigned 64-bit file_length and a compression_type enum,
 * as an immutable object with a mutable Builder that produces it. Callers set values on the
 * Builder, which records each set field in a bit mask, and buildPartial copies only the marked
 * fields into a new message. Parsing follows the same route: the shared PARSER reads tags into a
 * fresh Builder and builds from it. Serialization omits fields at their zero value and carries
 * unknown fields along so they round-trip. The message caches its serialized size and hash code,
 * which holds because its fields change only inside buildPartial0.
 */
package com.alvero.protocol.generated;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.UninitializedMessageException;

import lombok.SneakyThrows;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class DownloadSnapshotHeader extends GeneratedMessage implements DownloadSnapshotHeaderOrBuilder {
    private static final long serialVersionUID = 0L;

    /**
     * Called only from Builder.buildPartial; the two field values are copied in afterwards by
     * buildPartial0.
     */
    private DownloadSnapshotHeader(GeneratedMessage.Builder<?> builder) {
        super(builder);
    }

    /**
     * Called only to create DEFAULT_INSTANCE, whose fields stay at zero.
     */
    private DownloadSnapshotHeader() {
        compressionType_ = 0;
    }

    /**
     * This static accessor and the instance override below return the same descriptor held in
     * Agent, which supplies field names, numbers and types for reflective access.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return Agent.internal_static_com_alvero_protocol_DownloadSnapshotHeader_descriptor;
    }

    @Override
    public Descriptors.Descriptor getDescriptorForType() {
        return Agent.internal_static_com_alvero_protocol_DownloadSnapshotHeader_descriptor;
    }

    /**
     * ensureFieldAccessorsInitialized binds the table to this class and its Builder so reflective
     * get and set calls reach the accessors here.
     */
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return Agent.internal_static_com_alvero_protocol_DownloadSnapshotHeader_fieldAccessorTable.ensureFieldAccessorsInitialized(DownloadSnapshotHeader.class, DownloadSnapshotHeader.Builder.class);
    }

    public static final int FILE_LENGTH_FIELD_NUMBER = 1;

    /**
     * Holds the unsigned wire value in a signed long, so lengths at or above 2^63 read back as
     * negative numbers in Java.
     */
    private long fileLength_ = 0;

    /**
     * <code>uint64 file_length = 1;</code>
     *
     * @return The fileLength.
     */
    public long getFileLength() {
        return fileLength_;
    }

    public static final int COMPRESSION_TYPE_FIELD_NUMBER = 2;

    /**
     * Raw wire number of the enum, kept as an int so numbers that CompressionType does not define
     * survive parsing and re-serialization.
     */
    private int compressionType_ = 0;

    /**
     * <code>.com.alvero.protocol.CompressionType compression_type = 2;</code>
     *
     * @return The enum numeric value on the wire for compressionType.
     */
    public int getCompressionTypeValue() {
        return compressionType_;
    }

    /**
     * <code>.com.alvero.protocol.CompressionType compression_type = 2;</code>
     *
     * @return The compressionType.
     */
    public com.alvero.protocol.generated.CompressionType getCompressionType() {
        // forNumber yields null for a number with no constant; that case maps to UNRECOGNIZED,
        // while getCompressionTypeValue still returns the raw number.
        com.alvero.protocol.generated.CompressionType result = com.alvero.protocol.generated.CompressionType.forNumber(
                compressionType_);
        return result == null ? com.alvero.protocol.generated.CompressionType.UNRECOGNIZED : result;
    }

    /**
     * -1 means not yet checked; the first check stores 1 because the message has no required
     * fields, and later calls return at the first test.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    @SneakyThrows
    public void writeTo(CodedOutputStream output) {
        // Zero is not written, so a length of 0 and an absent length read back the same. Example:
        // fileLength_ 300 is written as tag byte 8 followed by the two-byte varint of 300, three
        // bytes in all.
        if (fileLength_ != 0L) {
            output.writeUInt64(1, fileLength_);
        }
        // The enum is skipped when it equals UNCOMPRESSED's number, so that value costs no bytes
        // on the wire.
        if (compressionType_ != com.alvero.protocol.generated.CompressionType.UNCOMPRESSED.getNumber()) {
            output.writeEnum(2, compressionType_);
        }
        // Unknown fields collected during parsing are written after the known ones, so data under
        // other field numbers is passed on intact.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until first computed. The checks below must mirror writeTo, or the
        // size reported ahead of writing would not match the bytes written. Example: fileLength_
        // 300, compression at UNCOMPRESSED's number and no unknown fields give 3.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (fileLength_ != 0L) {
            size += CodedOutputStream.computeUInt64Size(1, fileLength_);
        }
        if (compressionType_ != com.alvero.protocol.generated.CompressionType.UNCOMPRESSED.getNumber()) {
            size += CodedOutputStream.computeEnumSize(2, compressionType_);
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DownloadSnapshotHeader)) {
            // Objects of any other type go to the base class's comparison.
            return super.equals(obj);
        }
        DownloadSnapshotHeader other = (DownloadSnapshotHeader) obj;

        if (getFileLength() != other.getFileLength()) return false;
        // Compares raw enum numbers, so two different undefined numbers are unequal even though
        // both getters report UNRECOGNIZED.
        if (compressionType_ != other.compressionType_) return false;
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 marks an uncomputed hash; a hash that itself works out to 0 is recomputed on each call
        // and gives the same result.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // Mixes in the descriptor, each field number with its value, and the unknown fields, the
        // same parts that equals compares.
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + FILE_LENGTH_FIELD_NUMBER;
        // hashLong folds the 64-bit length into an int by combining its high and low halves.
        hash = (53 * hash) + Internal.hashLong(
                getFileLength());
        hash = (37 * hash) + COMPRESSION_TYPE_FIELD_NUMBER;
        hash = (53 * hash) + compressionType_;
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * SneakyThrows lets the checked InvalidProtocolBufferException leave these methods without a
     * throws clause; each overload hands its input straight to PARSER.
     */
    @SneakyThrows
    public static com.alvero.protocol.generated.DownloadSnapshotHeader parseFrom(ByteBuffer data) {
        return PARSER.parseFrom(data);
    }

    @SneakyThrows
    public static com.alvero.protocol.generated.DownloadSnapshotHeader parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry) {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    @SneakyThrows
    public static com.alvero.protocol.generated.DownloadSnapshotHeader parseFrom(ByteString data) {
        return PARSER.parseFrom(data);
    }

    @SneakyThrows
    public static com.alvero.protocol.generated.DownloadSnapshotHeader parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry) {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    @SneakyThrows
    public static com.alvero.protocol.generated.DownloadSnapshotHeader parseFrom(byte[] data) {
        return PARSER.parseFrom(data);
    }

    @SneakyThrows
    public static com.alvero.protocol.generated.DownloadSnapshotHeader parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry) {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    @SneakyThrows
    public static com.alvero.protocol.generated.DownloadSnapshotHeader parseFrom(InputStream input) {
        // parseWithIOException rethrows the IOException behind a parse failure, so stream errors
        // reach the caller as their own type.
        return GeneratedMessage.parseWithIOException(PARSER, input);
    }

    @SneakyThrows
    public static com.alvero.protocol.generated.DownloadSnapshotHeader parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry) {
        return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @SneakyThrows
    public static com.alvero.protocol.generated.DownloadSnapshotHeader parseDelimitedFrom(InputStream input) {
        // Reads a varint length prefix and then exactly that many bytes, so several messages can
        // be read one after another from one stream.
        return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
    }

    @SneakyThrows
    public static com.alvero.protocol.generated.DownloadSnapshotHeader parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry) {
        return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    @SneakyThrows
    public static com.alvero.protocol.generated.DownloadSnapshotHeader parseFrom(CodedInputStream input) {
        return GeneratedMessage.parseWithIOException(PARSER, input);
    }

    @SneakyThrows
    public static com.alvero.protocol.generated.DownloadSnapshotHeader parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry) {
        return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Starts from the default instance, which toBuilder turns into an empty Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(com.alvero.protocol.generated.DownloadSnapshotHeader prototype) {
        // Merging copies only the non-zero fields of prototype plus its unknown fields onto the
        // empty builder.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public Builder toBuilder() {
        // The default instance has nothing to merge, so a fresh Builder is returned directly.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(AbstractMessage.BuilderParent parent) {
        // The parent is passed to the base class so changes in this builder can be reported to it.
        Builder builder = new Builder(parent);
        return builder;
    }

    public static final class Builder extends GeneratedMessage.Builder<Builder> implements
                                                                                com.alvero.protocol.generated.DownloadSnapshotHeaderOrBuilder {
        public static final Descriptors.Descriptor getDescriptor() {
            return Agent.internal_static_com_alvero_protocol_DownloadSnapshotHeader_descriptor;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return Agent.internal_static_com_alvero_protocol_DownloadSnapshotHeader_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    com.alvero.protocol.generated.DownloadSnapshotHeader.class,
                    Builder.class);
        }

        // Construct using com.alvero.protocol.generated.DownloadSnapshotHeader.newBuilder()
        private Builder() {

        }

        private Builder(AbstractMessage.BuilderParent parent) {
            super(parent);
        }

        @Override
        public Builder clear() {
            super.clear();
            // Clearing the mask means buildPartial0 copies nothing, so a message built now has
            // zero fields.
            bitField0_ = 0;
            fileLength_ = 0L;
            compressionType_ = 0;
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return Agent.internal_static_com_alvero_protocol_DownloadSnapshotHeader_descriptor;
        }

        @Override
        public com.alvero.protocol.generated.DownloadSnapshotHeader getDefaultInstanceForType() {
            return com.alvero.protocol.generated.DownloadSnapshotHeader.getDefaultInstance();
        }

        @Override
        public com.alvero.protocol.generated.DownloadSnapshotHeader build() {
            // The message has no required fields, so this check passes and build returns the same
            // result as buildPartial.
            com.alvero.protocol.generated.DownloadSnapshotHeader result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public com.alvero.protocol.generated.DownloadSnapshotHeader buildPartial() {
            com.alvero.protocol.generated.DownloadSnapshotHeader result = new com.alvero.protocol.generated.DownloadSnapshotHeader(
                    this);
            // A zero mask means no setter or parse touched a field, so the copy step is skipped
            // and the message keeps its zero values.
            if (bitField0_ != 0) {
                buildPartial0(result);
            }
            onBuilt();
            return result;
        }

        private void buildPartial0(com.alvero.protocol.generated.DownloadSnapshotHeader result) {
            int from_bitField0_ = bitField0_;
            // Bit 0x1 marks file_length and 0x2 marks compression_type; a field set explicitly to
            // zero is copied too, which changes nothing because the message also starts at zero.
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.fileLength_ = fileLength_;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                result.compressionType_ = compressionType_;
            }
        }

        @Override
        public Builder mergeFrom(Message other) {
            // A message of this exact type takes the typed path; any other Message goes through
            // the base class's descriptor-driven merge.
            if (other instanceof com.alvero.protocol.generated.DownloadSnapshotHeader) {
                return mergeFrom((com.alvero.protocol.generated.DownloadSnapshotHeader) other);
            }
            else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(com.alvero.protocol.generated.DownloadSnapshotHeader other) {
            // Merging the default instance changes nothing, so it returns early without onChanged.
            if (other == com.alvero.protocol.generated.DownloadSnapshotHeader.getDefaultInstance()) return this;
            // Only non-zero values overwrite, so a merge cannot reset a field to zero;
            // clearFileLength and clearCompressionType do that. Example: merging fileLength 0 onto
            // a builder holding 500 keeps 500.
            if (other.getFileLength() != 0L) {
                setFileLength(other.getFileLength());
            }
            if (other.compressionType_ != 0) {
                setCompressionTypeValue(other.getCompressionTypeValue());
            }
            // Unknown fields are combined with those already held rather than replacing them.
            this.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // There are no required fields, so a builder is complete in every state.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // A null registry is rejected before any input is read.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // Each tag packs field number and wire type as (number << 3) | type: 8 is
                    // field 1 and 16 is field 2, both varints, while 0 means the input has ended.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8: {
                            // A repeated occurrence overwrites the earlier value, so the last one
                            // on the wire wins.
                            fileLength_ = input.readUInt64();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 8
                        case 16: {
                            // readEnum returns the number unchecked, so undefined values are kept
                            // as they are.
                            compressionType_ = input.readEnum();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 16
                        default: {
                            // Other tags, including known numbers with a different wire type, are
                            // stored as unknown fields; false comes back only for an end-group
                            // tag, which ends this message.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            }
            catch (InvalidProtocolBufferException e) {
                // unwrapIOException restores the original IOException when the parse error wrapped
                // one, so stream failures keep their type.
                throw e.unwrapIOException();
            }
            finally {
                // Runs on failure too, so fields read before an error still mark the builder as
                // changed.
                onChanged();
            } // finally
            return this;
        }

        /**
         * One bit per field set or parsed on this builder; buildPartial0 reads it to decide what
         * to copy.
         */
        private int bitField0_;

        private long fileLength_;

        /**
         * <code>uint64 file_length = 1;</code>
         *
         * @return The fileLength.
         */
        public long getFileLength() {
            return fileLength_;
        }

        /**
         * <code>uint64 file_length = 1;</code>
         *
         * @param value The fileLength to set.
         * @return This builder for chaining.
         */
        public Builder setFileLength(long value) {

            fileLength_ = value;
            // The bit is set even when value is zero.
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * <code>uint64 file_length = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearFileLength() {
            // Clearing the bit and the value together keeps buildPartial0 from copying a stale
            // value.
            bitField0_ = (bitField0_ & ~0x00000001);
            fileLength_ = 0L;
            onChanged();
            return this;
        }

        private int compressionType_ = 0;

        /**
         * <code>.com.alvero.protocol.CompressionType compression_type = 2;</code>
         *
         * @return The enum numeric value on the wire for compressionType.
         */
        public int getCompressionTypeValue() {
            return compressionType_;
        }

        /**
         * <code>.com.alvero.protocol.CompressionType compression_type = 2;</code>
         *
         * @param value The enum numeric value on the wire for compressionType to set.
         * @return This builder for chaining.
         */
        public Builder setCompressionTypeValue(int value) {
            // Any int is accepted, including numbers CompressionType does not define;
            // getCompressionType then reports UNRECOGNIZED for them.
            compressionType_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * <code>.com.alvero.protocol.CompressionType compression_type = 2;</code>
         *
         * @return The compressionType.
         */
        public com.alvero.protocol.generated.CompressionType getCompressionType() {
            com.alvero.protocol.generated.CompressionType result = com.alvero.protocol.generated.CompressionType.forNumber(
                    compressionType_);
            return result == null ? com.alvero.protocol.generated.CompressionType.UNRECOGNIZED : result;
        }

        /**
         * <code>.com.alvero.protocol.CompressionType compression_type = 2;</code>
         *
         * @param value The compressionType to set.
         * @return This builder for chaining.
         */
        public Builder setCompressionType(com.alvero.protocol.generated.CompressionType value) {
            // Null is rejected; the stored number comes from value.getNumber().
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000002;
            compressionType_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * <code>.com.alvero.protocol.CompressionType compression_type = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearCompressionType() {
            // Resets to number 0, the value a new builder starts with.
            bitField0_ = (bitField0_ & ~0x00000002);
            compressionType_ = 0;
            onChanged();
            return this;
        }
    }

    // @@protoc_insertion_point(builder_scope:com.alvero.protocol.generated.DownloadSnapshotHeader)
    private static final com.alvero.protocol.generated.DownloadSnapshotHeader DEFAULT_INSTANCE;

    static {
        // Checks that the protobuf runtime on the classpath is compatible with this class; it runs
        // before the default instance is built, so an incompatible runtime throws during class
        // initialization.
        RuntimeVersion.validateProtobufGencodeVersion(RuntimeVersion.RuntimeDomain.PUBLIC, 4, 34, 1, "",
                "DownloadSnapshotHeader");
        DEFAULT_INSTANCE = new com.alvero.protocol.generated.DownloadSnapshotHeader();
    }

    public static com.alvero.protocol.generated.DownloadSnapshotHeader getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final Parser<DownloadSnapshotHeader> PARSER = new AbstractParser<DownloadSnapshotHeader>() {
        @Override
        @SneakyThrows
        public DownloadSnapshotHeader parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry) {
            // Each call parses into its own new builder.
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            }
            catch (InvalidProtocolBufferException e) {
                // Every failure is reported as an InvalidProtocolBufferException carrying the
                // fields read so far from buildPartial, so callers can inspect the partial result.
                throw e.setUnfinishedMessage(builder.buildPartial());
            }
            catch (UninitializedMessageException e) {
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            }
            catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial skips the initialization check, which loses nothing here since there
            // are no required fields.
            return builder.buildPartial();
        }
    };

    public static Parser<DownloadSnapshotHeader> parser() {
        // The same instance that getParserForType returns.
        return PARSER;
    }

    @Override
    public Parser<DownloadSnapshotHeader> getParserForType() {
        return PARSER;
    }

    @Override
    public com.alvero.protocol.generated.DownloadSnapshotHeader getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }
}
