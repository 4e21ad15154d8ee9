/*
 * Holds one message with three fields (an int64 app domain id, a UTF-8 string name and a repeated
 * int64 list of module ids) and converts it to and from the protobuf binary wire format. Messages
 * never change after construction: values are set on the nested Builder, whose bitField0_ marks
 * which fields were set, and buildPartial copies only those into a new message. Parsing goes
 * through the static PARSER, which feeds a CodedInputStream into Builder.mergeFrom and builds
 * whatever was read even on failure, so the thrown exception carries the partial message. writeTo
 * calls getSerializedSize first because that call stores the packed byte length of the module ids,
 * which writeTo then writes. A shared DEFAULT_INSTANCE with every field empty backs
 * getDefaultInstance and newBuilder.
 */
package com.alvero.protocol.generated;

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
 * Because fields are fixed once built, memoizedSize and memoizedHashCode from the base class can
 * cache results for the life of the instance.
 */
public final class ClrAppDomainProto extends
    GeneratedMessage implements
    // @@protoc_insertion_point(message_implements:com.alvero.protocol.generated.ClrAppDomainProto)
    ClrAppDomainProtoOrBuilder {
private static final long serialVersionUID = 0L;
  // Use ClrAppDomainProto.newBuilder() to construct.
  private ClrAppDomainProto(GeneratedMessage.Builder<?> builder) {
    // Field initializers still run after super, so any field that buildPartial0 doesn't copy in
    // keeps its default of 0, empty string or empty list.
    super(builder);
  }
  /**
   * Used only to create DEFAULT_INSTANCE in the static block.
   */
  private ClrAppDomainProto() {
    appDomainName_ = "";
    moduleId_ = emptyLongList();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    // hashCode mixes this descriptor in, and reflection-based access reads fields through it.
    return Snapshot.internal_static_com_alvero_protocol_ClrAppDomainProto_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the descriptor's fields to this class's and Builder's accessors on first use; later
    // calls get the already initialized table.
    return Snapshot.internal_static_com_alvero_protocol_ClrAppDomainProto_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            ClrAppDomainProto.class, Builder.class);
  }

  public static final int APP_DOMAIN_ID_FIELD_NUMBER = 1;
  /**
   * Zero is the proto3 default, so a zero id is never written and a missing id reads back as zero.
   */
  private long appDomainId_ = 0L;
  /**
   * <code>int64 app_domain_id = 1;</code>
   * @return The appDomainId.
   */
  @Override
  public long getAppDomainId() {
    return appDomainId_;
  }

  public static final int APP_DOMAIN_NAME_FIELD_NUMBER = 2;
  /**
   * Holds either a String or a UTF-8 ByteString; the two getters swap in whichever form was last
   * asked for, and volatile makes that swap visible to other threads.
   */
  @SuppressWarnings("serial")
  private volatile Object appDomainName_ = "";
  /**
   * <code>string app_domain_name = 2;</code>
   * @return The appDomainName.
   */
  @Override
  public String getAppDomainName() {
    // When the field holds a ByteString, decodes it once and caches the String so later calls skip
    // the decode.
    Object ref = appDomainName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      com.google.protobuf.ByteString bs = 
          (com.google.protobuf.ByteString) ref;
      String s = bs.toStringUtf8();
      appDomainName_ = s;
      return s;
    }
  }
  /**
   * <code>string app_domain_name = 2;</code>
   * @return The bytes for appDomainName.
   */
  @Override
  public com.google.protobuf.ByteString
      getAppDomainNameBytes() {
    // Mirror of getAppDomainName: encodes the String to UTF-8 once and caches the bytes in its
    // place.
    Object ref = appDomainName_;
    if (ref instanceof String) {
      com.google.protobuf.ByteString b = 
          com.google.protobuf.ByteString.copyFromUtf8(
              (String) ref);
      appDomainName_ = b;
      return b;
    } else {
      return (com.google.protobuf.ByteString) ref;
    }
  }

  public static final int MODULE_ID_FIELD_NUMBER = 3;
  /**
   * Returned directly by getModuleIdList; a list copied in by buildPartial0 is made immutable
   * before it is stored here.
   */
  @SuppressWarnings("serial")
  private Internal.LongList moduleId_ = emptyLongList();
  /**
   * <code>repeated int64 module_id = 3;</code>
   * @return A list containing the moduleId.
   */
  @Override
  public List<Long>
      getModuleIdList() {
    return moduleId_;
  }
  /**
   * <code>repeated int64 module_id = 3;</code>
   * @return The count of moduleId.
   */
  @Override
  public int getModuleIdCount() {
    return moduleId_.size();
  }
  /**
   * <code>repeated int64 module_id = 3;</code>
   * @param index The index of the element to return.
   * @return The moduleId at the given index.
   */
  @Override
  public long getModuleId(int index) {
    // Index must be in 0 to getModuleIdCount() - 1.
    return moduleId_.getLong(index);
  }
  /**
   * Byte length of the packed module id values without tag or length prefix; set by
   * getSerializedSize, read by writeTo, and -1 until the first size computation.
   */
  private int moduleIdMemoizedSerializedSize = -1;

  /**
   * Tri-state cache: -1 not yet checked, 0 false, 1 true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // There are no required fields to check, so the first call records true and every later call
    // returns it.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Called for its side effect of filling moduleIdMemoizedSerializedSize, which the packed
    // length prefix below needs.
    getSerializedSize();
    // Scalars equal to their default are skipped, as proto3 encoding allows.
    if (appDomainId_ != 0L) {
      output.writeInt64(1, appDomainId_);
    }
    if (!isStringEmpty(appDomainName_)) {
      GeneratedMessage.writeString(output, 2, appDomainName_);
    }
    if (getModuleIdList().size() > 0) {
      // 26 is the tag for field 3 with the length-delimited wire type, (3 << 3) | 2, marking the
      // packed form; the byte length follows, then each value as a varint with no tag of its own.
      output.writeUInt32NoTag(26);
      output.writeUInt32NoTag(moduleIdMemoizedSerializedSize);
    }
    // Runs zero times on an empty list, matching the skipped header above.
    for (int i = 0; i < moduleId_.size(); i++) {
      output.writeInt64NoTag(moduleId_.getLong(i));
    }
    // Unknown fields kept from parsing are written last, so fields from a sender with a larger
    // schema survive a parse and re-serialize.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until computed; since the message never changes, the cached total stays
    // valid.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (appDomainId_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(1, appDomainId_);
    }
    if (!isStringEmpty(appDomainName_)) {
      size += GeneratedMessage.computeStringSize(2, appDomainName_);
    }
    {
      // Example: module ids [1, 300] give dataSize 1 + 2 = 3, then 1 tag byte and 1 length byte,
      // adding 5 bytes in all.
      int dataSize = 0;
      for (int i = 0; i < moduleId_.size(); i++) {
        dataSize += CodedOutputStream
          .computeInt64SizeNoTag(moduleId_.getLong(i));
      }
      size += dataSize;
      // An empty list adds no tag or length, matching writeTo.
      if (!getModuleIdList().isEmpty()) {
        size += 1;
        size += CodedOutputStream
            .computeInt32SizeNoTag(dataSize);
      }
      // Stored on every full computation, so it is set before writeTo reads it for the length
      // prefix.
      moduleIdMemoizedSerializedSize = dataSize;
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
    // Objects of other types are passed to the base class comparison.
    if (!(obj instanceof ClrAppDomainProto)) {
      return super.equals(obj);
    }
    ClrAppDomainProto other = (ClrAppDomainProto) obj;

    // Compares the name in String form, so two messages holding it as String and as ByteString
    // still compare equal.
    if (getAppDomainId()
        != other.getAppDomainId()) return false;
    if (!getAppDomainName()
        .equals(other.getAppDomainName())) return false;
    if (!getModuleIdList()
        .equals(other.getModuleIdList())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 doubles as the not-yet-computed marker, so a hash that works out to 0 is recomputed on
    // each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + APP_DOMAIN_ID_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getAppDomainId());
    hash = (37 * hash) + APP_DOMAIN_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getAppDomainName().hashCode();
    // An empty list is left out of the hash.
    if (getModuleIdCount() > 0) {
      hash = (37 * hash) + MODULE_ID_FIELD_NUMBER;
      hash = (53 * hash) + getModuleIdList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER; the registry variants pass the registry on to
   * Builder.mergeFrom, which throws NullPointerException for a null one.
   */
  public static ClrAppDomainProto parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ClrAppDomainProto parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ClrAppDomainProto parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ClrAppDomainProto parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ClrAppDomainProto parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ClrAppDomainProto parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * Stream variants surface I/O failures as IOException instead of wrapping them in
   * InvalidProtocolBufferException.
   */
  public static ClrAppDomainProto parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static ClrAppDomainProto parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix and parses only that many bytes, so several messages can be read
   * one after another from one stream.
   */
  public static ClrAppDomainProto parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static ClrAppDomainProto parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static ClrAppDomainProto parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static ClrAppDomainProto parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starting from the default instance yields an empty Builder through toBuilder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(ClrAppDomainProto prototype) {
    // Copies the prototype's non-default values into a fresh builder through mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Skips the merge for the default instance, which has nothing to copy.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent is notified of edits through onChanged, for when this message is nested inside
    // another builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.alvero.protocol.generated.ClrAppDomainProto}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.alvero.protocol.generated.ClrAppDomainProto)
      ClrAppDomainProtoOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Snapshot.internal_static_com_alvero_protocol_ClrAppDomainProto_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Snapshot.internal_static_com_alvero_protocol_ClrAppDomainProto_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ClrAppDomainProto.class, Builder.class);
    }

    // Construct using ClrAppDomainProto.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      // Resets every field and the set-bits mask to the state of a new builder.
      super.clear();
      bitField0_ = 0;
      appDomainId_ = 0L;
      appDomainName_ = "";
      moduleId_ = emptyLongList();
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Snapshot.internal_static_com_alvero_protocol_ClrAppDomainProto_descriptor;
    }

    @Override
    public ClrAppDomainProto getDefaultInstanceForType() {
      return ClrAppDomainProto.getDefaultInstance();
    }

    @Override
    public ClrAppDomainProto build() {
      // isInitialized always returns true for this type, so build never throws here and returns
      // the same as buildPartial.
      ClrAppDomainProto result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public ClrAppDomainProto buildPartial() {
      ClrAppDomainProto result = new ClrAppDomainProto(this);
      // An untouched builder skips the copy, leaving the message's field defaults.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(ClrAppDomainProto result) {
      // Bits 0x1, 0x2 and 0x4 mark id, name and module list; only marked fields are copied.
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.appDomainId_ = appDomainId_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.appDomainName_ = appDomainName_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        // Freezes the list before sharing it with the message; the next builder edit goes through
        // ensureModuleIdIsMutable, which copies it rather than changing the built message.
        moduleId_.makeImmutable();
        result.moduleId_ = moduleId_;
      }
    }

    @Override
    public Builder mergeFrom(Message other) {
      // Messages of other types are merged field by field by the base class.
      if (other instanceof ClrAppDomainProto) {
        return mergeFrom((ClrAppDomainProto)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(ClrAppDomainProto other) {
      // Merging the default instance changes nothing.
      if (other == ClrAppDomainProto.getDefaultInstance()) return this;
      // As in encoding, only non-default scalars overwrite: a zero id or empty name in other
      // leaves this builder's value as it was.
      if (other.getAppDomainId() != 0L) {
        setAppDomainId(other.getAppDomainId());
      }
      if (!other.getAppDomainName().isEmpty()) {
        // Copies the raw field, so either the String or the ByteString form carries over without
        // conversion.
        appDomainName_ = other.appDomainName_;
        bitField0_ |= 0x00000002;
        onChanged();
      }
      // Repeated values append. Example: builder [1, 2] merged with other [3] gives [1, 2, 3].
      if (!other.moduleId_.isEmpty()) {
        if (moduleId_.isEmpty()) {
          // An empty builder list takes other's list itself after freezing it, avoiding a copy; a
          // later edit copies it first.
          moduleId_ = other.moduleId_;
          moduleId_.makeImmutable();
          bitField0_ |= 0x00000004;
        } else {
          ensureModuleIdIsMutable();
          moduleId_.addAll(other.moduleId_);
        }
        onChanged();
      }
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No required fields, so every builder state counts as complete.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at end of input, which ends the loop; each tag is (field << 3) |
          // wire type, so 8 is field 1 as a varint.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 8: {
              appDomainId_ = input.readInt64();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            // Field 2, length-delimited; bytes that aren't valid UTF-8 make the read throw.
            case 18: {
              appDomainName_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            // Field 3 unpacked: one varint per tag.
            case 24: {
              long v = input.readInt64();
              ensureModuleIdIsMutable();
              moduleId_.addLong(v);
              break;
            } // case 24
            // Field 3 packed: a byte length, then varints until that many bytes are used. Example:
            // bytes 26, 2, 5, 7 add 5 and 7. Both forms append to the same list.
            case 26: {
              int length = input.readRawVarint32();
              // pushLimit stops reads at the end of the packed run; popLimit restores the outer
              // limit afterwards.
              int limit = input.pushLimit(length);
              ensureModuleIdIsMutable();
              while (input.getBytesUntilLimit() > 0) {
                moduleId_.addLong(input.readInt64());
              }
              input.popLimit(limit);
              break;
            } // case 26
            default: {
              // Unrecognized fields are kept in the unknown field set; a false return means an
              // end-group tag, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // Rethrows the underlying IOException when the parse error wraps one.
        throw e.unwrapIOException();
      } finally {
        // Runs on failure too, so a parent builder hears about fields set before the error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Set-bits mask read by buildPartial0.
     */
    private int bitField0_;

    private long appDomainId_ ;
    /**
     * <code>int64 app_domain_id = 1;</code>
     * @return The appDomainId.
     */
    @Override
    public long getAppDomainId() {
      return appDomainId_;
    }
    /**
     * <code>int64 app_domain_id = 1;</code>
     * @param value The appDomainId to set.
     * @return This builder for chaining.
     */
    public Builder setAppDomainId(long value) {

      // Any value, including 0, marks the field set, though 0 is still not written when encoded.
      appDomainId_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>int64 app_domain_id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearAppDomainId() {
      // Clears the bit and the value, so buildPartial0 leaves the message default in place.
      bitField0_ = (bitField0_ & ~0x00000001);
      appDomainId_ = 0L;
      onChanged();
      return this;
    }

    /**
     * Same String-or-ByteString scheme as the message field, converted lazily by the getters
     * below.
     */
    private Object appDomainName_ = "";
    /**
     * <code>string app_domain_name = 2;</code>
     * @return The appDomainName.
     */
    @Override
    public String getAppDomainName() {
      Object ref = appDomainName_;
      if (!(ref instanceof String)) {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        appDomainName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string app_domain_name = 2;</code>
     * @return The bytes for appDomainName.
     */
    @Override
    public com.google.protobuf.ByteString
        getAppDomainNameBytes() {
      Object ref = appDomainName_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        appDomainName_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }
    /**
     * <code>string app_domain_name = 2;</code>
     * @param value The appDomainName to set.
     * @return This builder for chaining.
     */
    public Builder setAppDomainName(
        String value) {
      // Null is rejected; clearAppDomainName resets the field instead.
      if (value == null) { throw new NullPointerException(); }
      appDomainName_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>string app_domain_name = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearAppDomainName() {
      // Resets to the default instance's name, the empty string.
      appDomainName_ = getDefaultInstance().getAppDomainName();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <code>string app_domain_name = 2;</code>
     * @param value The bytes for appDomainName to set.
     * @return This builder for chaining.
     */
    public Builder setAppDomainNameBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Rejects bytes that aren't valid UTF-8 before storing them.
      checkByteStringIsUtf8(value);
      appDomainName_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    private Internal.LongList moduleId_ = emptyLongList();
    /**
     * Copies the list only when it is frozen, as after buildPartial0, getModuleIdList or a shared
     * merge; it also marks the field set.
     */
    private void ensureModuleIdIsMutable() {
      if (!moduleId_.isModifiable()) {
        moduleId_ = makeMutableCopy(moduleId_);
      }
      bitField0_ |= 0x00000004;
    }
    /**
     * <code>repeated int64 module_id = 3;</code>
     * @return A list containing the moduleId.
     */
    @Override
    public List<Long>
        getModuleIdList() {
      // Freezes the list before handing it out so callers can't change builder state through it;
      // the next edit copies it.
      moduleId_.makeImmutable();
      return moduleId_;
    }
    /**
     * <code>repeated int64 module_id = 3;</code>
     * @return The count of moduleId.
     */
    @Override
    public int getModuleIdCount() {
      return moduleId_.size();
    }
    /**
     * <code>repeated int64 module_id = 3;</code>
     * @param index The index of the element to return.
     * @return The moduleId at the given index.
     */
    @Override
    public long getModuleId(int index) {
      return moduleId_.getLong(index);
    }
    /**
     * <code>repeated int64 module_id = 3;</code>
     * @param index The index to set the value at.
     * @param value The moduleId to set.
     * @return This builder for chaining.
     */
    public Builder setModuleId(
        int index, long value) {

      // The index must already exist; setLong replaces a value and doesn't grow the list.
      ensureModuleIdIsMutable();
      moduleId_.setLong(index, value);
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>repeated int64 module_id = 3;</code>
     * @param value The moduleId to add.
     * @return This builder for chaining.
     */
    public Builder addModuleId(long value) {

      ensureModuleIdIsMutable();
      moduleId_.addLong(value);
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>repeated int64 module_id = 3;</code>
     * @param values The moduleId to add.
     * @return This builder for chaining.
     */
    public Builder addAllModuleId(
        Iterable<? extends Long> values) {
      // Appends each element of values in iteration order.
      ensureModuleIdIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, moduleId_);
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>repeated int64 module_id = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearModuleId() {
      // Replaces the list rather than emptying it, since the current one may be shared with a
      // built message.
      moduleId_ = emptyLongList();
      bitField0_ = (bitField0_ & ~0x00000004);
      onChanged();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:com.alvero.protocol.generated.ClrAppDomainProto)
  }

  // @@protoc_insertion_point(class_scope:com.alvero.protocol.generated.ClrAppDomainProto)
  private static final ClrAppDomainProto DEFAULT_INSTANCE;
  static {
    // Checks the protobuf runtime on the classpath against what this class expects before any
    // instance exists; a mismatch fails class initialization.
    RuntimeVersion.validateProtobufGencodeVersion(
        RuntimeVersion.RuntimeDomain.PUBLIC,
        4,
        34,
        1,
        "",
        "ClrAppDomainProto");
    // Shared empty message used by getDefaultInstance, newBuilder and the identity checks in
    // toBuilder and mergeFrom.
    DEFAULT_INSTANCE = new ClrAppDomainProto();
  }

  public static ClrAppDomainProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<ClrAppDomainProto>
      PARSER = new AbstractParser<ClrAppDomainProto>() {
    @Override
    public ClrAppDomainProto parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse gets its own builder.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // Every failure path builds what was read so far and attaches it to the thrown exception
        // as the unfinished message.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial is enough here since isInitialized is always true for this type.
      return builder.buildPartial();
    }
  };

  public static Parser<ClrAppDomainProto> parser() {
    return PARSER;
  }

  @Override
  public Parser<ClrAppDomainProto> getParserForType() {
    return PARSER;
  }

  @Override
  public ClrAppDomainProto getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
