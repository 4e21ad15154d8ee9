/*
 * Holds one signed 64-bit class id and a repeated list of 64-bit refs, and converts them to and
 * from the protobuf binary wire format. Built messages never change. The nested Builder collects
 * values and presence bits, and buildPartial copies only the fields whose bit is set into a new
 * message. Parsing goes through PARSER, which creates a Builder, runs its tag loop and returns the
 * partial result, attaching it to any exception. getSerializedSize must run before writeTo emits
 * refs, because it fills in the packed length that writeTo writes.
 */
package com.alvero.protocol.generated;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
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

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Protobuf type {@code com.alvero.protocol.generated.ConstantPoolRefsProto}
 */
public final class ConstantPoolRefsProto extends
    GeneratedMessage implements
    // @@protoc_insertion_point(message_implements:com.alvero.protocol.generated.ConstantPoolRefsProto)
    ConstantPoolRefsProtoOrBuilder {
private static final long serialVersionUID = 0L;
  static {
    // Runs once at class load and checks the protobuf runtime against the declared gencode
    // version; if they don't match, class initialization fails.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 34,
      /* patch= */ 1,
      /* suffix= */ "",
      "ConstantPoolRefsProto");
  }
  // Use ConstantPoolRefsProto.newBuilder() to construct.
  private ConstantPoolRefsProto(GeneratedMessage.Builder<?> builder) {
    // The superclass takes the builder's unknown fields; the field values are copied afterwards by
    // buildPartial0.
    super(builder);
  }
  private ConstantPoolRefsProto() {
    // Used only to create DEFAULT_INSTANCE, so the default message has classId 0 and an empty ref
    // list.
    ref_ = emptyLongList();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return Snapshot.internal_static_com_alvero_protocol_ConstantPoolRefsProto_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the reflective field accessors the first time they are used.
    return Snapshot.internal_static_com_alvero_protocol_ConstantPoolRefsProto_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            ConstantPoolRefsProto.class, Builder.class);
  }

  public static final int CLASS_ID_FIELD_NUMBER = 1;
  /**
   * Zero means unset under proto3 rules, so a zero value is never written.
   */
  private long classId_ = 0L;
  /**
   * <code>int64 class_id = 1;</code>
   * @return The classId.
   */
  @Override
  public long getClassId() {
    return classId_;
  }

  public static final int REF_FIELD_NUMBER = 2;
  @SuppressWarnings("protobuf-annotation-scan-finding:RepeatedFieldMustHaveLeadingUnderscore")
  private Internal.LongList ref_ = emptyLongList();
  /**
   * <code>repeated int64 ref = 2;</code>
   * @return A list containing the ref.
   */
  @Override
  public List<Long>
      getRefList() {
    return ref_;
  }
  /**
   * <code>repeated int64 ref = 2;</code>
   * @return The count of ref.
   */
  public int getRefCount() {
    return ref_.size();
  }
  /**
   * <code>repeated int64 ref = 2;</code>
   * @param index The index of the element to return.
   * @return The ref at the given index.
   */
  public long getRef(int index) {
    return ref_.getLong(index);
  }
  /**
   * Byte length of the packed ref payload. getSerializedSize writes it and writeTo reads it as the
   * length prefix; it is -1 until the first size computation.
   */
  private int refMemoizedSerializedSize = -1;

  /**
   * Cached result: -1 means not computed, 0 false, 1 true. With no required fields the check
   * always ends true.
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
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Called for its side effect. It fills refMemoizedSerializedSize, which the packed prefix
    // below needs; without it a fresh message would write -1 as the length.
    getSerializedSize();
    if (classId_ != 0L) {
      output.writeInt64(1, classId_);
    }
    if (getRefList().size() > 0) {
      // 18 is the key for field 2 with the length-delimited wire type ((2 << 3) | 2). Refs are
      // written packed: one key, the byte length, then untagged varints.
      output.writeUInt32NoTag(18);
      output.writeUInt32NoTag(refMemoizedSerializedSize);
    }
    for (int i = 0; i < ref_.size(); i++) {
      output.writeInt64NoTag(ref_.getLong(i));
    }
    // Unknown fields kept from parsing are written again after the known fields.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means not yet computed. The cache stays valid because a built message's fields never
    // change.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (classId_ != 0L) {
      size += CodedOutputStream.computeInt64Size(1, classId_);
    }
    {
      int dataSize = 0;
      // Each int64 is a varint: 1 byte for 0..127, 2 bytes for 300, and 10 bytes for any negative
      // value, because negatives are sign-extended. Refs [1, 300] give dataSize 3.
      for (int i = 0; i < ref_.size(); i++) {
        dataSize += CodedOutputStream
          .computeInt64SizeNoTag(ref_.getLong(i));
      }
      size += dataSize;
      // Adds 1 byte for key 18 plus the varint length. For [1, 300]: 3 + 1 + 1 = 5 bytes; an empty
      // list adds nothing.
      if (!getRefList().isEmpty()) {  size += 1;
        size += CodedOutputStream
            .computeInt32SizeNoTag(dataSize);
      }
      // Stored even when the list is empty, so writeTo never sees a stale length.
      refMemoizedSerializedSize = dataSize;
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
    if (!(obj instanceof ConstantPoolRefsProto)) {
      // Objects of any other type are left to the superclass comparison.
      return super.equals(obj);
    }
    ConstantPoolRefsProto other = (ConstantPoolRefsProto) obj;

    if (getClassId()
        != other.getClassId()) return false;
    if (!getRefList()
        .equals(other.getRefList())) return false;
    // Unknown fields also count, so two messages with the same classId and refs but different
    // unknown fields are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero doubles as "not computed", so a hash that really is 0 is recomputed on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + CLASS_ID_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getClassId());
    // refs add to the hash only when the list is non-empty, which matches an empty repeated field
    // being absent on the wire.
    if (getRefCount() > 0) {
      hash = (37 * hash) + REF_FIELD_NUMBER;
      hash = (53 * hash) + getRefList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static ConstantPoolRefsProto parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Each byte-based overload hands the input straight to PARSER; any parse failure surfaces as
    // InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }
  public static ConstantPoolRefsProto parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ConstantPoolRefsProto parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ConstantPoolRefsProto parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ConstantPoolRefsProto parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ConstantPoolRefsProto parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ConstantPoolRefsProto parseFrom(InputStream input)
      throws IOException {
    // parseWithIOException lets an IOException from the stream itself propagate instead of
    // wrapping it as a parse error.
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static ConstantPoolRefsProto parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static ConstantPoolRefsProto parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix first and then exactly that many bytes, so several messages can
    // be read one after another from one stream.
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static ConstantPoolRefsProto parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static ConstantPoolRefsProto parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static ConstantPoolRefsProto parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // For the default instance toBuilder returns a fresh empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(ConstantPoolRefsProto prototype) {
    // mergeFrom skips a zero classId and an empty ref list, so default-valued fields of the
    // prototype are not marked as set.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it skips mergeFrom.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      AbstractMessage.BuilderParent parent) {
    // A builder with a parent reports its changes to that parent through onChanged.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.alvero.protocol.generated.ConstantPoolRefsProto}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.alvero.protocol.generated.ConstantPoolRefsProto)
      ConstantPoolRefsProtoOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Snapshot.internal_static_com_alvero_protocol_ConstantPoolRefsProto_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Snapshot.internal_static_com_alvero_protocol_ConstantPoolRefsProto_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ConstantPoolRefsProto.class, Builder.class);
    }

    // Construct using com.alvero.protocol.generated.ConstantPoolRefsProto.newBuilder()
    private Builder() {

    }

    private Builder(
        AbstractMessage.BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      super.clear();
      // Clearing the presence bits makes buildPartial copy nothing, so the result keeps its
      // default values.
      bitField0_ = 0;
      classId_ = 0L;
      ref_ = emptyLongList();
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Snapshot.internal_static_com_alvero_protocol_ConstantPoolRefsProto_descriptor;
    }

    @Override
    public ConstantPoolRefsProto getDefaultInstanceForType() {
      return ConstantPoolRefsProto.getDefaultInstance();
    }

    @Override
    public ConstantPoolRefsProto build() {
      ConstantPoolRefsProto result = buildPartial();
      // isInitialized always returns true here, so build never throws for this type.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public ConstantPoolRefsProto buildPartial() {
      ConstantPoolRefsProto result = new ConstantPoolRefsProto(this);
      // With no bits set, the result keeps its field initializers: classId 0 and the shared empty
      // list.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(ConstantPoolRefsProto result) {
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.classId_ = classId_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        // Freezes the builder's list and shares it with the message instead of copying it. The
        // builder's next change goes through ensureRefIsMutable, which copies the list because it
        // is now frozen.
        ref_.makeImmutable();
        result.ref_ = ref_;
      }
    }

    @Override
    public Builder mergeFrom(Message other) {
      // The same type takes the field-by-field path; any other Message goes through the
      // superclass's reflective merge.
      if (other instanceof ConstantPoolRefsProto) {
        return mergeFrom((ConstantPoolRefsProto)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(ConstantPoolRefsProto other) {
      if (other == ConstantPoolRefsProto.getDefaultInstance()) return this;
      // A zero classId never overwrites, so merging a message whose classId is 0 keeps the
      // builder's value.
      if (other.getClassId() != 0L) {
        setClassId(other.getClassId());
      }
      if (!other.ref_.isEmpty()) {
        // If the builder has no refs, it adopts the other list by reference after freezing it.
        // Otherwise the refs are appended in order: [1, 2] merged with [3] gives [1, 2, 3].
        if (ref_.isEmpty()) {
          ref_ = other.ref_;
          ref_.makeImmutable();
          bitField0_ |= 0x00000002;
        } else {
          ensureRefIsMutable();
          ref_.addAll(other.ref_);
        }
        onChanged();
      }
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is rejected up front.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of the input, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // 8 is field 1 with the varint wire type.
            case 8: {
              classId_ = input.readInt64();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            // 16 is an unpacked ref; it is accepted alongside packed 18, so both encodings fill
            // the same list in arrival order.
            case 16: {
              long v = input.readInt64();
              ensureRefIsMutable();
              ref_.addLong(v);
              break;
            } // case 16
            case 18: {
              int length = input.readRawVarint32();
              // pushLimit keeps the reads inside the declared length, and popLimit restores the
              // outer limit afterwards.
              int limit = input.pushLimit(length);
              ensureRefIsMutable();
              while (input.getBytesUntilLimit() > 0) {
                ref_.addLong(input.readInt64());
              }
              input.popLimit(limit);
              break;
            } // case 18
            default: {
              // Unknown tags are kept as unknown fields. A false return means an end-group tag,
              // which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If the parse exception wraps an underlying IOException, that IOException is rethrown
        // instead.
        throw e.unwrapIOException();
      } finally {
        // Runs even on failure, so a parent builder also sees partially parsed content.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Presence bits read by buildPartial0: 0x1 marks classId, 0x2 marks ref.
     */
    private int bitField0_;

    private long classId_ ;
    /**
     * <code>int64 class_id = 1;</code>
     * @return The classId.
     */
    @Override
    public long getClassId() {
      return classId_;
    }
    /**
     * <code>int64 class_id = 1;</code>
     * @param value The classId to set.
     * @return This builder for chaining.
     */
    public Builder setClassId(long value) {

      classId_ = value;
      // Setting 0 still sets the bit, so buildPartial0 copies it, although serialization skips the
      // zero.
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>int64 class_id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearClassId() {
      bitField0_ = (bitField0_ & ~0x00000001);
      classId_ = 0L;
      onChanged();
      return this;
    }

    @SuppressWarnings("protobuf-annotation-scan-finding:RepeatedFieldMustHaveLeadingUnderscore")
    private Internal.LongList ref_ = emptyLongList();
    /**
     * Copies on write: the list is duplicated only when it is frozen, that is the shared empty
     * list, one handed to a message, or one returned by getRefList.
     */
    private void ensureRefIsMutable() {
      if (!ref_.isModifiable()) {
        ref_ = makeMutableCopy(ref_);
      }
      bitField0_ |= 0x00000002;
    }
    /**
     * <code>repeated int64 ref = 2;</code>
     * @return A list containing the ref.
     */
    public List<Long>
        getRefList() {
      // Freezes the list so the caller's view can't be changed. The next change on this builder
      // copies the whole list first.
      ref_.makeImmutable();
      return ref_;
    }
    /**
     * <code>repeated int64 ref = 2;</code>
     * @return The count of ref.
     */
    public int getRefCount() {
      return ref_.size();
    }
    /**
     * <code>repeated int64 ref = 2;</code>
     * @param index The index of the element to return.
     * @return The ref at the given index.
     */
    public long getRef(int index) {
      return ref_.getLong(index);
    }
    /**
     * <code>repeated int64 ref = 2;</code>
     * @param index The index to set the value at.
     * @param value The ref to set.
     * @return This builder for chaining.
     */
    public Builder setRef(
        int index, long value) {

      ensureRefIsMutable();
      // The index must lie within 0 to getRefCount() - 1.
      ref_.setLong(index, value);
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>repeated int64 ref = 2;</code>
     * @param value The ref to add.
     * @return This builder for chaining.
     */
    public Builder addRef(long value) {

      ensureRefIsMutable();
      ref_.addLong(value);
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>repeated int64 ref = 2;</code>
     * @param values The ref to add.
     * @return This builder for chaining.
     */
    public Builder addAllRef(
        Iterable<? extends Long> values) {
      ensureRefIsMutable();
      // Values are appended in iteration order after any existing refs.
      AbstractMessageLite.Builder.addAll(
          values, ref_);
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>repeated int64 ref = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearRef() {
      // Goes back to the shared empty list and clears the bit, so buildPartial leaves the
      // message's default list in place.
      ref_ = emptyLongList();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:com.alvero.protocol.generated.ConstantPoolRefsProto)
  }

  // @@protoc_insertion_point(class_scope:com.alvero.protocol.generated.ConstantPoolRefsProto)
  private static final ConstantPoolRefsProto DEFAULT_INSTANCE;
  static {
    // Built in a static initializer, so getDefaultInstance and newBuilder can use it from the
    // first call.
    DEFAULT_INSTANCE = new ConstantPoolRefsProto();
  }

  public static ConstantPoolRefsProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<ConstantPoolRefsProto>
      PARSER = new AbstractParser<ConstantPoolRefsProto>() {
    @Override
    public ConstantPoolRefsProto parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The partly read message is attached to the exception so callers can see how far parsing
        // got.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check; it can never fail for this type anyway.
      return builder.buildPartial();
    }
  };

  public static Parser<ConstantPoolRefsProto> parser() {
    return PARSER;
  }

  @Override
  public Parser<ConstantPoolRefsProto> getParserForType() {
    return PARSER;
  }

  @Override
  public ConstantPoolRefsProto getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
