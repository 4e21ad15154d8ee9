/*
 * Defines a protobuf message with four int32 values: three optional frame references (parent,
 * first child, next sibling), each with a presence bit, and a code point that has no presence bit
 * and is treated as absent when 0. Messages are filled only through the nested Builder, which
 * records values and presence bits and copies them into a new message in buildPartial. Parsing
 * runs through the shared PARSER, which feeds a CodedInputStream into the builder's tag loop;
 * writeTo and getSerializedSize emit the fields in ascending field-number order, followed by any
 * unknown fields. The serialized size and the hash are cached on each message after their first
 * computation.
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
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.UninitializedMessageException;

public final class FrameRecordProto extends
    GeneratedMessage implements
    // @@protoc_insertion_point(message_implements:com.alvero.protocol.generated.FrameRecordProto)
    FrameRecordProtoOrBuilder {
private static final long serialVersionUID = 0L;
  // Use FrameRecordProto.newBuilder() to construct.
  private FrameRecordProto(GeneratedMessage.Builder<?> builder) {
    // The superclass takes the builder's unknown fields; field values and presence bits are copied
    // in afterwards by Builder.buildPartial0.
    super(builder);
  }
  /**
   * Used by the static initializer to create DEFAULT_INSTANCE, which has every field 0 and no
   * presence bit set.
   */
  private FrameRecordProto() {
  }

  public static final Descriptors.Descriptor getDescriptor() {
    // The same descriptor object also feeds hashCode, so the hash depends on the message type as
    // well as on its values.
    return Database.internal_static_com_alvero_protocol_FrameRecordProto_descriptor;
  }

  @Override
  public Descriptors.Descriptor getDescriptorForType() {
    return Database.internal_static_com_alvero_protocol_FrameRecordProto_descriptor;
  }

@Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the descriptor's field accessors to this class and Builder on first use; reflective
    // get and set through descriptors rely on that table.
    return Database.internal_static_com_alvero_protocol_FrameRecordProto_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            FrameRecordProto.class, Builder.class);
  }

  /**
   * Presence bits: 0x1 parent frame, 0x2 first child frame, 0x4 next sibling frame. The code point
   * has no bit here and counts as set only when nonzero.
   */
  private int bitField0_;
  public static final int PARENT_FRAME_FIELD_NUMBER = 1;
  private int parentFrame_ = 0;
  /**
   * <code>optional int32 parent_frame = 1;</code>
   * @return Whether the parentFrame field is set.
   */
  @Override
  public boolean hasParentFrame() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>optional int32 parent_frame = 1;</code>
   * @return The parentFrame.
   */
  @Override
  public int getParentFrame() {
    // Returns 0 when the field is unset, so only hasParentFrame can tell an unset field from an
    // explicit 0.
    return parentFrame_;
  }

  public static final int FIRST_CHILD_FRAME_FIELD_NUMBER = 2;
  private int firstChildFrame_ = 0;
  /**
   * <code>optional int32 first_child_frame = 2;</code>
   * @return Whether the firstChildFrame field is set.
   */
  @Override
  public boolean hasFirstChildFrame() {
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * <code>optional int32 first_child_frame = 2;</code>
   * @return The firstChildFrame.
   */
  @Override
  public int getFirstChildFrame() {
    return firstChildFrame_;
  }

  public static final int NEXT_SIBLING_FRAME_FIELD_NUMBER = 3;
  private int nextSiblingFrame_ = 0;
  /**
   * <code>optional int32 next_sibling_frame = 3;</code>
   * @return Whether the nextSiblingFrame field is set.
   */
  @Override
  public boolean hasNextSiblingFrame() {
    return ((bitField0_ & 0x00000004) != 0);
  }
  /**
   * <code>optional int32 next_sibling_frame = 3;</code>
   * @return The nextSiblingFrame.
   */
  @Override
  public int getNextSiblingFrame() {
    return nextSiblingFrame_;
  }

  public static final int CODE_POINT_FIELD_NUMBER = 4;
  /**
   * Without a presence bit, 0 means absent: it is neither written nor counted in the size.
   */
  private int codePoint_ = 0;
  /**
   * <code>int32 code_point = 4;</code>
   * @return The codePoint.
   */
  @Override
  public int getCodePoint() {
    return codePoint_;
  }

  /**
   * -1 means not yet checked, 1 means initialized.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // With no required fields the check cannot fail, so the first call caches true.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // Fields go out in ascending field-number order, each only when its presence bit is set.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeInt32(1, parentFrame_);
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      output.writeInt32(2, firstChildFrame_);
    }
    if (((bitField0_ & 0x00000004) != 0)) {
      output.writeInt32(3, nextSiblingFrame_);
    }
    // An explicit 0 code point is not written, so it reads back the same as an unset one.
    if (codePoint_ != 0) {
      output.writeInt32(4, codePoint_);
    }
    // Unknown fields kept from parsing are written back, so a parse and rewrite round trip keeps
    // data this message does not model.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    // memoizedSize stays -1 until the first computation, and nothing here clears it, so the cache
    // depends on the fields staying fixed after build.
    if (size != -1) return size;

    size = 0;
    if (((bitField0_ & 0x00000001) != 0)) {
      // Example: parentFrame 5 costs a 1-byte tag plus a 1-byte varint, 2 bytes in all; a negative
      // int32 is sign-extended and takes 10 value bytes.
      size += CodedOutputStream
        .computeInt32Size(1, parentFrame_);
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(2, firstChildFrame_);
    }
    if (((bitField0_ & 0x00000004) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(3, nextSiblingFrame_);
    }
    if (codePoint_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(4, codePoint_);
    }
    // Unknown fields are counted too, so the size matches exactly what writeTo emits.
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof FrameRecordProto)) {
      // Messages of other types go to the superclass's comparison instead of returning false
      // directly.
      return super.equals(obj);
    }
    FrameRecordProto other = (FrameRecordProto) obj;

    // Presence must match before values are compared, so a message with parentFrame explicitly 0
    // differs from one without it.
    if (hasParentFrame() != other.hasParentFrame()) return false;
    if (hasParentFrame()) {
      if (getParentFrame()
          != other.getParentFrame()) return false;
    }
    if (hasFirstChildFrame() != other.hasFirstChildFrame()) return false;
    if (hasFirstChildFrame()) {
      if (getFirstChildFrame()
          != other.getFirstChildFrame()) return false;
    }
    if (hasNextSiblingFrame() != other.hasNextSiblingFrame()) return false;
    if (hasNextSiblingFrame()) {
      if (getNextSiblingFrame()
          != other.getNextSiblingFrame()) return false;
    }
    // The code point is compared by value only, matching its serialization, where 0 and unset are
    // the same.
    if (getCodePoint()
        != other.getCodePoint()) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed; a hash that happens to be 0 is simply recomputed on each call,
    // with the same result.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 19;
    hash = (41 * hash) + getDescriptor().hashCode();
    if (hasParentFrame()) {
      // Each present field mixes in its field number before its value, so the same value under
      // field 1 or field 2 gives different hashes.
      hash = (37 * hash) + PARENT_FRAME_FIELD_NUMBER;
      hash = (53 * hash) + getParentFrame();
    }
    if (hasFirstChildFrame()) {
      hash = (37 * hash) + FIRST_CHILD_FRAME_FIELD_NUMBER;
      hash = (53 * hash) + getFirstChildFrame();
    }
    if (hasNextSiblingFrame()) {
      hash = (37 * hash) + NEXT_SIBLING_FRAME_FIELD_NUMBER;
      hash = (53 * hash) + getNextSiblingFrame();
    }
    // The code point is always mixed in, even when 0, in line with equals treating 0 and unset
    // alike.
    hash = (37 * hash) + CODE_POINT_FIELD_NUMBER;
    hash = (53 * hash) + getCodePoint();
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static FrameRecordProto parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Every byte-based overload delegates to PARSER and throws InvalidProtocolBufferException on
    // malformed input.
    return PARSER.parseFrom(data);
  }
  public static FrameRecordProto parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FrameRecordProto parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static FrameRecordProto parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FrameRecordProto parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static FrameRecordProto parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FrameRecordProto parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Stream overloads use parseWithIOException so that an I/O failure reaches the caller as its
    // own IOException rather than wrapped.
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static FrameRecordProto parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static FrameRecordProto parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads a varint length prefix and then exactly that many bytes, so several messages can be
    // read from one stream one after another.
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static FrameRecordProto parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static FrameRecordProto parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static FrameRecordProto parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // toBuilder on the default instance returns a fresh, empty builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(FrameRecordProto prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Any other message is copied through mergeFrom, which transfers only present fields and a
    // nonzero code point.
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
   * Protobuf type {@code com.alvero.protocol.generated.FrameRecordProto}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.alvero.protocol.generated.FrameRecordProto)
      FrameRecordProtoOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Database.internal_static_com_alvero_protocol_FrameRecordProto_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Database.internal_static_com_alvero_protocol_FrameRecordProto_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              FrameRecordProto.class, Builder.class);
    }

    // Construct using com.alvero.protocol.generated.FrameRecordProto.newBuilder()
    private Builder() {

    }

    private Builder(
        AbstractMessage.BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      // The superclass clears unknown fields; the lines after it reset all four values and every
      // presence bit.
      super.clear();
      bitField0_ = 0;
      parentFrame_ = 0;
      firstChildFrame_ = 0;
      nextSiblingFrame_ = 0;
      codePoint_ = 0;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Database.internal_static_com_alvero_protocol_FrameRecordProto_descriptor;
    }

    @Override
    public FrameRecordProto getDefaultInstanceForType() {
      return FrameRecordProto.getDefaultInstance();
    }

    @Override
    public FrameRecordProto build() {
      FrameRecordProto result = buildPartial();
      // isInitialized on this message is always true, so build never throws here and returns the
      // same result as buildPartial.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public FrameRecordProto buildPartial() {
      FrameRecordProto result = new FrameRecordProto(this);
      // When no bit is set, the copy is skipped because a new message already has all fields at 0.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(FrameRecordProto result) {
      int from_bitField0_ = bitField0_;
      // Collects only the presence bits the message keeps (0x1, 0x2, 0x4); the builder's 0x8 bit
      // is never carried over.
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.parentFrame_ = parentFrame_;
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.firstChildFrame_ = firstChildFrame_;
        to_bitField0_ |= 0x00000002;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.nextSiblingFrame_ = nextSiblingFrame_;
        to_bitField0_ |= 0x00000004;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        // The code point value is copied without a result bit. Example: a builder bitField0_ of
        // 0x9 (parent and code point) gives the message bitField0_ 0x1 plus the copied code point.
        result.codePoint_ = codePoint_;
      }
      result.bitField0_ |= to_bitField0_;
    }

    @Override
    public Builder mergeFrom(Message other) {
      // Instances of this type take the field-by-field path; any other Message is merged
      // reflectively by the superclass.
      if (other instanceof FrameRecordProto) {
        return mergeFrom((FrameRecordProto)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(FrameRecordProto other) {
      // Identity check against the default instance: it carries nothing, so the builder is
      // returned unchanged.
      if (other == FrameRecordProto.getDefaultInstance()) return this;
      if (other.hasParentFrame()) {
        setParentFrame(other.getParentFrame());
      }
      if (other.hasFirstChildFrame()) {
        setFirstChildFrame(other.getFirstChildFrame());
      }
      if (other.hasNextSiblingFrame()) {
        setNextSiblingFrame(other.getNextSiblingFrame());
      }
      // A zero code point in other never overwrites: with this builder at 65, merging 0 keeps 65,
      // while merging 66 gives 66.
      if (other.getCodePoint() != 0) {
        setCodePoint(other.getCodePoint());
      }
      // Unknown fields are merged as well, and onChanged notifies a parent builder once for the
      // whole merge.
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
        throws java.io.IOException {
      // A null registry is rejected up front even though this message declares no extensions.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // A tag is the field number shifted left 3 bits, ORed with the wire type: 8, 16, 24 and
          // 32 are fields 1 to 4 as varints. 0 marks the end of input.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 8: {
              // A field that appears again overwrites the earlier value, so the last occurrence
              // wins.
              parentFrame_ = input.readInt32();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            case 16: {
              firstChildFrame_ = input.readInt32();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            case 24: {
              nextSiblingFrame_ = input.readInt32();
              bitField0_ |= 0x00000004;
              break;
            } // case 24
            case 32: {
              // Unlike the message, the builder sets bit 0x8 even when the value read is 0.
              codePoint_ = input.readInt32();
              bitField0_ |= 0x00000008;
              break;
            } // case 32
            default: {
              // Any other tag, including a known field number with an unexpected wire type, is
              // stored as an unknown field; a false return means an end-group tag, which ends the
              // loop.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // Unwraps an IOException carried inside the protobuf exception so callers see the original
        // I/O error.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent learns of the values read before the failure,
        // which stay in this builder.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Same bits as the message plus 0x8, set whenever a code point is assigned, whether by a
     * setter or by parsing.
     */
    private int bitField0_;

    private int parentFrame_ ;
    /**
     * <code>optional int32 parent_frame = 1;</code>
     * @return Whether the parentFrame field is set.
     */
    @Override
    public boolean hasParentFrame() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>optional int32 parent_frame = 1;</code>
     * @return The parentFrame.
     */
    @Override
    public int getParentFrame() {
      return parentFrame_;
    }
    /**
     * <code>optional int32 parent_frame = 1;</code>
     * @param value The parentFrame to set.
     * @return This builder for chaining.
     */
    public Builder setParentFrame(int value) {

      // Any int is accepted, negatives included; the presence bit makes an explicit 0 present and
      // serialized.
      parentFrame_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>optional int32 parent_frame = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearParentFrame() {
      // Clearing both the bit and the value makes the built message omit the field and read back
      // 0.
      bitField0_ = (bitField0_ & ~0x00000001);
      parentFrame_ = 0;
      onChanged();
      return this;
    }

    private int firstChildFrame_ ;
    /**
     * <code>optional int32 first_child_frame = 2;</code>
     * @return Whether the firstChildFrame field is set.
     */
    @Override
    public boolean hasFirstChildFrame() {
      return ((bitField0_ & 0x00000002) != 0);
    }
    /**
     * <code>optional int32 first_child_frame = 2;</code>
     * @return The firstChildFrame.
     */
    @Override
    public int getFirstChildFrame() {
      return firstChildFrame_;
    }
    /**
     * <code>optional int32 first_child_frame = 2;</code>
     * @param value The firstChildFrame to set.
     * @return This builder for chaining.
     */
    public Builder setFirstChildFrame(int value) {

      // Setting the bit makes even 0 count as present.
      firstChildFrame_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>optional int32 first_child_frame = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearFirstChildFrame() {
      // The built message will no longer contain field 2.
      bitField0_ = (bitField0_ & ~0x00000002);
      firstChildFrame_ = 0;
      onChanged();
      return this;
    }

    private int nextSiblingFrame_ ;
    /**
     * <code>optional int32 next_sibling_frame = 3;</code>
     * @return Whether the nextSiblingFrame field is set.
     */
    @Override
    public boolean hasNextSiblingFrame() {
      return ((bitField0_ & 0x00000004) != 0);
    }
    /**
     * <code>optional int32 next_sibling_frame = 3;</code>
     * @return The nextSiblingFrame.
     */
    @Override
    public int getNextSiblingFrame() {
      return nextSiblingFrame_;
    }
    /**
     * <code>optional int32 next_sibling_frame = 3;</code>
     * @param value The nextSiblingFrame to set.
     * @return This builder for chaining.
     */
    public Builder setNextSiblingFrame(int value) {

      // Setting the bit makes even 0 count as present.
      nextSiblingFrame_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>optional int32 next_sibling_frame = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearNextSiblingFrame() {
      // The built message will no longer contain field 3.
      bitField0_ = (bitField0_ & ~0x00000004);
      nextSiblingFrame_ = 0;
      onChanged();
      return this;
    }

    private int codePoint_ ;
    /**
     * <code>int32 code_point = 4;</code>
     * @return The codePoint.
     */
    @Override
    public int getCodePoint() {
      return codePoint_;
    }
    /**
     * <code>int32 code_point = 4;</code>
     * @param value The codePoint to set.
     * @return This builder for chaining.
     */
    public Builder setCodePoint(int value) {

      codePoint_ = value;
      // Bit 0x8 is set even for 0, but buildPartial0 does not carry it over, so setCodePoint(0)
      // yields a message that omits field 4.
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>int32 code_point = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearCodePoint() {
      // Afterwards buildPartial0 skips the code point, leaving the message's default of 0.
      bitField0_ = (bitField0_ & ~0x00000008);
      codePoint_ = 0;
      onChanged();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:com.alvero.protocol.generated.FrameRecordProto)
  }

  // @@protoc_insertion_point(class_scope:com.alvero.protocol.generated.FrameRecordProto)
  private static final FrameRecordProto DEFAULT_INSTANCE;
  static {
    // Runs before DEFAULT_INSTANCE is created; if the protobuf runtime does not match the version
    // this class targets, class initialization fails.
    RuntimeVersion.validateProtobufGencodeVersion(
        RuntimeVersion.RuntimeDomain.PUBLIC,
        4,
        34,
        1,
        "",
        "FrameRecordProto");
    // The shared empty message returned by getDefaultInstance and used by newBuilder and
    // toBuilder.
    DEFAULT_INSTANCE = new FrameRecordProto();
  }

  public static FrameRecordProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<FrameRecordProto>
      PARSER = new AbstractParser<FrameRecordProto>() {
    @Override
    public FrameRecordProto parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Parsing goes through a fresh builder, so every decoding rule of Builder.mergeFrom applies.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The partly built message is attached so a caller can inspect the fields read before the
        // error.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        // Other I/O errors are wrapped into InvalidProtocolBufferException, which is the only
        // checked exception this method declares.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check, which cannot fail for this message anyway.
      return builder.buildPartial();
    }
  };

  public static Parser<FrameRecordProto> parser() {
    // A single parser instance is shared by every parse call and holds no per-parse state of its
    // own.
    return PARSER;
  }

  @Override
  public Parser<FrameRecordProto> getParserForType() {
    return PARSER;
  }

  @Override
  public FrameRecordProto getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
