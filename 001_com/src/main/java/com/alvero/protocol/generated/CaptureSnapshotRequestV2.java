/*
 * Holds a three-field request message (a snapshot format enum and two text fields) and converts it
 * to and from the protobuf wire format, with an immutable message class and a mutable nested
 * Builder. Values enter through Builder setters or through Builder.mergeFrom(CodedInputStream),
 * which the static PARSER drives for every parseFrom overload; buildPartial then copies only the
 * fields whose bits are set in the builder's bitField0_. The message lazily swaps each text field
 * between String and ByteString and caches its serialized size, hash and initialization result.
 * The static DEFAULT_INSTANCE acts as the empty prototype that newBuilder starts from and that
 * merging short-circuits on.
 */
package com.alvero.protocol.generated;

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
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;

/**
 * Protobuf type {@code com.alvero.protocol.generated.CaptureSnapshotRequestV2}
 */
public final class CaptureSnapshotRequestV2 extends GeneratedMessage implements CaptureSnapshotRequestV2OrBuilder {
  private static final long serialVersionUID = 0L;
  static {
    // Runs once at class load and checks that the protobuf runtime on the classpath is compatible
    // with the version numbers passed here; an incompatible runtime fails here instead of
    // misbehaving during parsing.
    com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
      com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 32,
      /* patch= */ 1,
      /* suffix= */ "",
      CaptureSnapshotRequestV2.class.getName());
  }
  // Use CaptureSnapshotRequestV2.newBuilder() to construct.
  private CaptureSnapshotRequestV2(GeneratedMessage.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used only for DEFAULT_INSTANCE, so the shared empty message has enum number 0 and two empty
   * strings.
   */
  private CaptureSnapshotRequestV2() {
    snapshotFormat_ = 0;
    preferredSnapshotDir_ = "";
    optionalFileName_ = "";
  }

  /**
   * Returns the descriptor held by the Agent class; reflection-based operations such as the field
   * accessor table and hashCode depend on it.
   */
  public static final Descriptors.Descriptor
  getDescriptor() {
    return Agent.internal_static_com_alvero_protocol_CaptureSnapshotRequestV2_descriptor;
  }

  /**
   * ensureFieldAccessorsInitialized binds the descriptor fields to this class and its Builder on
   * first use, so reflective get and set calls work.
   */
  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return Agent.internal_static_com_alvero_protocol_CaptureSnapshotRequestV2_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            CaptureSnapshotRequestV2.class, CaptureSnapshotRequestV2.Builder.class);
  }

  public static final int SNAPSHOT_FORMAT_FIELD_NUMBER = 1;
  /**
   * Holds the raw enum number rather than the enum constant, so numbers this code does not know
   * survive a parse and re-serialization.
   */
  private int snapshotFormat_ = 0;
  /**
   * <code>.com.alvero.protocol.SnapshotFormat snapshot_format = 1;</code>
   * @return The enum numeric value on the wire for snapshotFormat.
   */
  @Override public int getSnapshotFormatValue() {
    return snapshotFormat_;
  }
  /**
   * <code>.com.alvero.protocol.SnapshotFormat snapshot_format = 1;</code>
   * @return The snapshotFormat.
   */
  @Override public SnapshotFormat getSnapshotFormat() {
    // forNumber returns null for a number with no constant; for example, a parsed value of 99 with
    // no matching constant gives UNRECOGNIZED here, while getSnapshotFormatValue still returns 99.
    SnapshotFormat result = SnapshotFormat.forNumber(snapshotFormat_);
    return result == null ? SnapshotFormat.UNRECOGNIZED : result;
  }

  public static final int PREFERRED_SNAPSHOT_DIR_FIELD_NUMBER = 2;
  /**
   * Holds either a String or a UTF-8 ByteString, whichever was last requested; volatile makes a
   * swapped-in cached form visible to other threads reading the same message.
   */
  @SuppressWarnings("serial")
  private volatile Object preferredSnapshotDir_ = "";
  /**
   * <code>string preferred_snapshot_dir = 2;</code>
   * @return The preferredSnapshotDir.
   */
  @Override
  public String getPreferredSnapshotDir() {
    Object ref = preferredSnapshotDir_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      // A parsed value arrives as a ByteString; decoding once and storing the String means later
      // calls skip the conversion.
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      preferredSnapshotDir_ = s;
      return s;
    }
  }
  /**
   * <code>string preferred_snapshot_dir = 2;</code>
   * @return The bytes for preferredSnapshotDir.
   */
  @Override
  public ByteString
      getPreferredSnapshotDirBytes() {
    Object ref = preferredSnapshotDir_;
    if (ref instanceof String) {
      // Encodes once and caches the bytes, so serialization and repeated byte getters reuse the
      // same ByteString.
      ByteString b = 
          ByteString.copyFromUtf8((String) ref);
      preferredSnapshotDir_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int OPTIONAL_FILE_NAME_FIELD_NUMBER = 3;
  @SuppressWarnings("serial")
  private volatile Object optionalFileName_ = "";
  /**
   * <code>string optional_file_name = 3;</code>
   * @return The optionalFileName.
   */
  @Override
  public String getOptionalFileName() {
    // Uses the same lazy String and ByteString swap as preferredSnapshotDir_.
    Object ref = optionalFileName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      optionalFileName_ = s;
      return s;
    }
  }
  /**
   * <code>string optional_file_name = 3;</code>
   * @return The bytes for optionalFileName.
   */
  @Override
  public ByteString
      getOptionalFileNameBytes() {
    // Caches the UTF-8 bytes in place of the String, as the preferred directory getter does.
    Object ref = optionalFileName_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8((String) ref);
      optionalFileName_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Uses -1 for not yet computed, 1 for true and 0 for false.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // The message has no required fields, so the check always succeeds, and the result is stored
    // to skip the work next time.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields equal to their default are not written, so the message with all defaults serializes
    // to zero bytes apart from unknown fields.
    if (snapshotFormat_ != SnapshotFormat.SNAPSHOT_FORMAT_PERFORMANCE.getNumber()) {
      output.writeEnum(1, snapshotFormat_);
    }
    // isStringEmpty accepts either the String or the ByteString form, so checking does not force a
    // conversion.
    if (!isStringEmpty(preferredSnapshotDir_)) {
      GeneratedMessage.writeString(output, 2, preferredSnapshotDir_);
    }
    if (!isStringEmpty(optionalFileName_)) {
      GeneratedMessage.writeString(output, 3, optionalFileName_);
    }
    // Fields read but not recognized during parsing are written back out, so a message passed
    // through unchanged keeps them.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until first computed; the message is immutable, so the cached size stays
    // valid.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // These conditions must mirror writeTo exactly, or the size reported for length-delimited
    // output will not match the bytes written.
    if (snapshotFormat_ != SnapshotFormat.SNAPSHOT_FORMAT_PERFORMANCE.getNumber()) {
      size += CodedOutputStream.computeEnumSize(1, snapshotFormat_);
    }
    if (!isStringEmpty(preferredSnapshotDir_)) {
      size += GeneratedMessage.computeStringSize(2, preferredSnapshotDir_);
    }
    if (!isStringEmpty(optionalFileName_)) {
      size += GeneratedMessage.computeStringSize(3, optionalFileName_);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // Identity check first as a fast path.
    if (obj == this) {
     return true;
    }
    // Another type is handed to the superclass comparison, which can still compare messages
    // reflectively by descriptor.
    if (!(obj instanceof CaptureSnapshotRequestV2)) {
      return super.equals(obj);
    }
    CaptureSnapshotRequestV2 other = (CaptureSnapshotRequestV2) obj;

    // Comparing raw numbers means two UNRECOGNIZED values with different numbers are not equal.
    if (snapshotFormat_ != other.snapshotFormat_) return false;
    // Comparing through the String getters makes equality independent of whether either side
    // currently caches a String or a ByteString.
    if (!getPreferredSnapshotDir()
        .equals(other.getPreferredSnapshotDir())) return false;
    if (!getOptionalFileName()
        .equals(other.getOptionalFileName())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero marks not yet computed; a hash that happens to come out as 0 is simply recomputed on
    // each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Each field contributes its field number and then its value, so equal values in different
    // fields still shift the hash differently.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + SNAPSHOT_FORMAT_FIELD_NUMBER;
    hash = (53 * hash) + snapshotFormat_;
    hash = (37 * hash) + PREFERRED_SNAPSHOT_DIR_FIELD_NUMBER;
    hash = (53 * hash) + getPreferredSnapshotDir().hashCode();
    hash = (37 * hash) + OPTIONAL_FILE_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getOptionalFileName().hashCode();
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * All overloads delegate to PARSER, which throws InvalidProtocolBufferException with whatever
   * was read so far attached as the unfinished message.
   */
  public static CaptureSnapshotRequestV2 parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static CaptureSnapshotRequestV2 parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static CaptureSnapshotRequestV2 parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static CaptureSnapshotRequestV2 parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static CaptureSnapshotRequestV2 parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static CaptureSnapshotRequestV2 parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * parseWithIOException lets a stream read failure surface as IOException instead of being
   * wrapped as a protocol error.
   */
  public static CaptureSnapshotRequestV2 parseFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static CaptureSnapshotRequestV2 parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix first and then exactly that many bytes, so several messages can
   * be read in sequence from one stream.
   */
  public static CaptureSnapshotRequestV2 parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static CaptureSnapshotRequestV2 parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static CaptureSnapshotRequestV2 parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static CaptureSnapshotRequestV2 parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starts from the default instance, which gives a builder with no bits set.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(CaptureSnapshotRequestV2 prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Skipping the merge for the default instance avoids copying fields that are all empty anyway.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent is notified through onChanged when this builder is edited as a nested builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.alvero.protocol.generated.CaptureSnapshotRequestV2}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.alvero.protocol.generated.CaptureSnapshotRequestV2)
      CaptureSnapshotRequestV2OrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Agent.internal_static_com_alvero_protocol_CaptureSnapshotRequestV2_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Agent.internal_static_com_alvero_protocol_CaptureSnapshotRequestV2_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              CaptureSnapshotRequestV2.class, CaptureSnapshotRequestV2.Builder.class);
    }

    // Construct using com.alvero.protocol.generated.CaptureSnapshotRequestV2.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);
    }

    @Override
    public Builder clear() {
      super.clear();
      // Resetting the bits means a later buildPartial copies nothing, leaving the result at its
      // defaults.
      bitField0_ = 0;
      snapshotFormat_ = 0;
      preferredSnapshotDir_ = "";
      optionalFileName_ = "";
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Agent.internal_static_com_alvero_protocol_CaptureSnapshotRequestV2_descriptor;
    }

    @Override
    public CaptureSnapshotRequestV2 getDefaultInstanceForType() {
      return CaptureSnapshotRequestV2.getDefaultInstance();
    }

    @Override
    public CaptureSnapshotRequestV2 build() {
      CaptureSnapshotRequestV2 result = buildPartial();
      // Cannot fail here, since isInitialized always returns true, but it keeps the standard
      // contract of build over buildPartial.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public CaptureSnapshotRequestV2 buildPartial() {
      // The new message's field initializers already give defaults, so only fields marked in
      // bitField0_ need copying.
      CaptureSnapshotRequestV2 result = new CaptureSnapshotRequestV2(this);
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    /**
     * Bit 0x1 marks snapshot_format, 0x2 preferred_snapshot_dir and 0x4 optional_file_name; for
     * example, bitField0_ = 0x5 copies the format and file name but leaves the directory as "".
     */
    private void buildPartial0(CaptureSnapshotRequestV2 result) {
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.snapshotFormat_ = snapshotFormat_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.preferredSnapshotDir_ = preferredSnapshotDir_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.optionalFileName_ = optionalFileName_;
      }
    }

    @Override
    public Builder mergeFrom(Message other) {
      // A message of the same class takes the typed path below; any other Message is merged by the
      // superclass through descriptors.
      if (other instanceof CaptureSnapshotRequestV2) {
        return mergeFrom((CaptureSnapshotRequestV2)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(CaptureSnapshotRequestV2 other) {
      // Merging the shared empty instance can change nothing, so it returns early without marking
      // the builder changed.
      if (other == CaptureSnapshotRequestV2.getDefaultInstance()) return this;
      // Only non-zero enum numbers and non-empty strings overwrite this builder, so merging keeps
      // existing values wherever the source field is at its default.
      if (other.snapshotFormat_ != 0) {
        setSnapshotFormatValue(other.getSnapshotFormatValue());
      }
      if (!other.getPreferredSnapshotDir().isEmpty()) {
        preferredSnapshotDir_ = other.preferredSnapshotDir_;
        bitField0_ |= 0x00000002;
        onChanged();
      }
      if (!other.getOptionalFileName().isEmpty()) {
        optionalFileName_ = other.optionalFileName_;
        bitField0_ |= 0x00000004;
        onChanged();
      }
      // Unknown fields from the source are combined with this builder's own instead of replacing
      // them.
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
      // The registry must be non-null even though this message declares no extensions, because
      // unknown-field parsing receives it.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag packs the field number shifted left by three with the wire type in the low
          // bits.
          int tag = input.readTag();
          switch (tag) {
            // Tag 0 means the input has ended.
            case 0:
              done = true;
              break;
            // 8 is field 1 with wire type 0 (varint): 1 << 3 | 0.
            case 8: {
              snapshotFormat_ = input.readEnum();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            // 18 is field 2 with wire type 2 (length-delimited): 2 << 3 | 2; readStringRequireUtf8
            // rejects invalid UTF-8 with an exception.
            case 18: {
              preferredSnapshotDir_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            case 26: {
              optionalFileName_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000004;
              break;
            } // case 26
            // Unrecognized fields are stored as unknown fields; a false result means an end-group
            // tag, which ends this message.
            default: {
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // Restores the underlying IOException when the protocol exception only wraps a read
        // failure.
        throw e.unwrapIOException();
      } finally {
        // Runs even on failure, so a parent builder learns of fields merged before the error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bit set of fields explicitly assigned on this builder; buildPartial0 consults it.
     */
    private int bitField0_;

    private int snapshotFormat_ = 0;
    /**
     * <code>.com.alvero.protocol.SnapshotFormat snapshot_format = 1;</code>
     * @return The enum numeric value on the wire for snapshotFormat.
     */
    @Override public int getSnapshotFormatValue() {
      return snapshotFormat_;
    }
    /**
     * <code>.com.alvero.protocol.SnapshotFormat snapshot_format = 1;</code>
     * @param value The enum numeric value on the wire for snapshotFormat to set.
     * @return This builder for chaining.
     */
    public Builder setSnapshotFormatValue(int value) {
      // Accepts any int, including numbers with no enum constant, and marks the field as set.
      snapshotFormat_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>.com.alvero.protocol.SnapshotFormat snapshot_format = 1;</code>
     * @return The snapshotFormat.
     */
    @Override
    public SnapshotFormat getSnapshotFormat() {
      SnapshotFormat result = SnapshotFormat.forNumber(snapshotFormat_);
      return result == null ? SnapshotFormat.UNRECOGNIZED : result;
    }
    /**
     * <code>.com.alvero.protocol.SnapshotFormat snapshot_format = 1;</code>
     * @param value The snapshotFormat to set.
     * @return This builder for chaining.
     */
    public Builder setSnapshotFormat(SnapshotFormat value) {
      // The enum setter rejects null, while the raw-number setter above can store any value.
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000001;
      snapshotFormat_ = value.getNumber();
      onChanged();
      return this;
    }
    /**
     * <code>.com.alvero.protocol.SnapshotFormat snapshot_format = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearSnapshotFormat() {
      // Clearing the bit as well as the value means buildPartial leaves the result at its default.
      bitField0_ = (bitField0_ & ~0x00000001);
      snapshotFormat_ = 0;
      onChanged();
      return this;
    }

    /**
     * The builder's copy of the directory, not volatile, since a builder is not shared like a
     * built message.
     */
    private Object preferredSnapshotDir_ = "";
    /**
     * <code>string preferred_snapshot_dir = 2;</code>
     * @return The preferredSnapshotDir.
     */
    public String getPreferredSnapshotDir() {
      Object ref = preferredSnapshotDir_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        preferredSnapshotDir_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string preferred_snapshot_dir = 2;</code>
     * @return The bytes for preferredSnapshotDir.
     */
    @Override
    public ByteString
        getPreferredSnapshotDirBytes() {
      Object ref = preferredSnapshotDir_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        preferredSnapshotDir_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string preferred_snapshot_dir = 2;</code>
     * @param value The preferredSnapshotDir to set.
     * @return This builder for chaining.
     */
    public Builder setPreferredSnapshotDir(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      preferredSnapshotDir_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>string preferred_snapshot_dir = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearPreferredSnapshotDir() {
      // Takes the empty value from the default instance and clears bit 0x2.
      preferredSnapshotDir_ = getDefaultInstance().getPreferredSnapshotDir();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <code>string preferred_snapshot_dir = 2;</code>
     * @param value The bytes for preferredSnapshotDir to set.
     * @return This builder for chaining.
     */
    public Builder setPreferredSnapshotDirBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Rejects bytes that are not valid UTF-8 before storing them, so the string getter can
      // always decode them.
      checkByteStringIsUtf8(value);
      preferredSnapshotDir_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    /**
     * The builder's file name, held as either a String or a ByteString.
     */
    private Object optionalFileName_ = "";
    /**
     * <code>string optional_file_name = 3;</code>
     * @return The optionalFileName.
     */
    public String getOptionalFileName() {
      Object ref = optionalFileName_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        optionalFileName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string optional_file_name = 3;</code>
     * @return The bytes for optionalFileName.
     */
    @Override
    public ByteString
        getOptionalFileNameBytes() {
      Object ref = optionalFileName_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        optionalFileName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string optional_file_name = 3;</code>
     * @param value The optionalFileName to set.
     * @return This builder for chaining.
     */
    public Builder setOptionalFileName(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      optionalFileName_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>string optional_file_name = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearOptionalFileName() {
      // Like clearPreferredSnapshotDir, it resets to the default instance's empty value and clears
      // bit 0x4.
      optionalFileName_ = getDefaultInstance().getOptionalFileName();
      bitField0_ = (bitField0_ & ~0x00000004);
      onChanged();
      return this;
    }
    /**
     * <code>string optional_file_name = 3;</code>
     * @param value The bytes for optionalFileName to set.
     * @return This builder for chaining.
     */
    public Builder setOptionalFileNameBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // The UTF-8 check happens before the assignment, so a rejected value leaves the field
      // unchanged.
      checkByteStringIsUtf8(value);
      optionalFileName_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:com.alvero.protocol.generated.CaptureSnapshotRequestV2)
  }

  // @@protoc_insertion_point(class_scope:com.alvero.protocol.generated.CaptureSnapshotRequestV2)
  private static final CaptureSnapshotRequestV2 DEFAULT_INSTANCE;
  static {
    // Built in a static block after PARSER and the other statics above it are set up.
    DEFAULT_INSTANCE = new CaptureSnapshotRequestV2();
  }

  public static CaptureSnapshotRequestV2 getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Every static parseFrom and parseDelimitedFrom overload routes through this single parser.
   */
  private static final Parser<CaptureSnapshotRequestV2>
      PARSER = new AbstractParser<CaptureSnapshotRequestV2>() {
    @Override
    public CaptureSnapshotRequestV2 parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // Whatever was read before the failure is attached as a partial message, so callers can
        // inspect it.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // Uses buildPartial instead of build, so no initialization check is applied to parsed input.
      return builder.buildPartial();
    }
  };

  /**
   * Exposes the same shared parser instance that getParserForType returns.
   */
  public static Parser<CaptureSnapshotRequestV2> parser() {
    return PARSER;
  }

  @Override
  public Parser<CaptureSnapshotRequestV2> getParserForType() {
    return PARSER;
  }

  @Override
  public CaptureSnapshotRequestV2 getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
