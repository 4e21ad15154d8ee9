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
 * Protobuf type {@code com.alvero.protocol.generated.ClrModuleProto}
 */
public final class ClrModuleProto extends
    GeneratedMessage implements
    // @@protoc_insertion_point(message_implements:com.alvero.protocol.generated.ClrModuleProto)
    ClrModuleProtoOrBuilder {
/**
 * Instances are immutable once built, so every mutation goes through Builder and buildPartial
 * copies only the fields whose presence bits are set.
 */
private static final long serialVersionUID = 0L;
  // Use ClrModuleProto.newBuilder() to construct.
  private ClrModuleProto(GeneratedMessage.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used only for DEFAULT_INSTANCE. Fields start at the proto3 defaults so an unset message
   * serializes to zero bytes.
   */
  private ClrModuleProto() {
    moduleName_ = "";
    classId_ = emptyLongList();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return Snapshot.internal_static_com_alvero_protocol_ClrModuleProto_descriptor;
  }

  @Override
  public Descriptors.Descriptor
      getDescriptorForType() {
    return Snapshot.internal_static_com_alvero_protocol_ClrModuleProto_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return Snapshot.internal_static_com_alvero_protocol_ClrModuleProto_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            ClrModuleProto.class, ClrModuleProto.Builder.class);
  }

  public static final int MODULE_ID_FIELD_NUMBER = 1;
  private long moduleId_ = 0L;
  /**
   * <pre>
   * ID that was assigned to the CLR module
   * </pre>
   *
   * <code>int64 module_id = 1;</code>
   * @return The moduleId.
   */
  @Override
  public long getModuleId() {
    return moduleId_;
  }

  public static final int MODULE_NAME_FIELD_NUMBER = 2;
  /**
   * Holds either a String or a UTF-8 ByteString. Each getter converts on first use and caches the
   * result here, so repeated calls in the same form cost nothing. The field is volatile so a
   * cached value written by one thread is seen whole by others.
   */
  private volatile Object moduleName_ = "";
  /**
   * <pre>
   * Name of the module
   * </pre>
   *
   * <code>string module_name = 2;</code>
   * @return The moduleName.
   */
  @Override
  public String getModuleName() {
    // Bytes read off the wire are decoded only when asked for. The parser has already checked them
    // as UTF-8 through readStringRequireUtf8, so this decode cannot fail.
    Object ref = moduleName_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      moduleName_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * Name of the module
   * </pre>
   *
   * <code>string module_name = 2;</code>
   * @return The bytes for moduleName.
   */
  @Override
  public ByteString
      getModuleNameBytes() {
    // The UTF-8 bytes are cached in place of the String, so writeTo and getSerializedSize stop
    // re-encoding. A later getModuleName call swaps the field back.
    Object ref = moduleName_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      moduleName_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int CLASS_ID_FIELD_NUMBER = 3;
  @SuppressWarnings("protobuf-annotation-should-use-enum-type")
  private Internal.LongList classId_ = emptyLongList();
  /**
   * <pre>
   * IDs that were assigned to the classes in the module
   * </pre>
   *
   * <code>repeated int64 class_id = 3;</code>
   * @return A list containing the classId.
   */
  @Override
  public List<Long>
      getClassIdList() {
    return classId_;
  }
  /**
   * <pre>
   * IDs that were assigned to the classes in the module
   * </pre>
   *
   * <code>repeated int64 class_id = 3;</code>
   * @return The count of classId.
   */
  @Override
  public int getClassIdCount() {
    return classId_.size();
  }
  /**
   * <pre>
   * IDs that were assigned to the classes in the module
   * </pre>
   *
   * <code>repeated int64 class_id = 3;</code>
   * @param index The index of the element to return.
   * @return The classId at the given index.
   */
  @Override
  public long getClassId(int index) {
    return classId_.getLong(index);
  }
  /**
   * This is the byte length of the packed class_id payload, without the tag or length prefix.
   * getSerializedSize sets it, and writeTo reads it to write the length prefix.
   */
  private int classIdMemoizedSerializedSize = -1;

  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    // This message has no required fields, so the check always ends up true. The byte caches that
    // answer: -1 means not yet computed.
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // This call must come first because it fills classIdMemoizedSerializedSize. Without it, the
    // packed length prefix below could be stale or still -1.
    getSerializedSize();
    if (moduleId_ != 0L) {
      output.writeInt64(1, moduleId_);
    }
    if (!GeneratedMessage.isStringEmpty(moduleName_)) {
      GeneratedMessage.writeString(output, 2, moduleName_);
    }
    if (getClassIdList().size() > 0) {
      // Tag 26 is field 3 shifted left by three bits, OR wire type 2 (length-delimited): (3 << 3)
      // | 2 = 26. class_id is therefore written packed.
      output.writeUInt32NoTag(26);
      output.writeUInt32NoTag(classIdMemoizedSerializedSize);
    }
    // When the list is empty this loop writes nothing, which matches the skipped tag above.
    for (int i = 0; i < classId_.size(); i++) {
      output.writeInt64NoTag(classId_.getLong(i));
    }
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // The size is memoized on the assumption that the message never changes after it is built.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (moduleId_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(1, moduleId_);
    }
    if (!GeneratedMessage.isStringEmpty(moduleName_)) {
      size += GeneratedMessage.computeStringSize(2, moduleName_);
    }
    {
      // Each int64 varint takes 1 to 10 bytes, and negative values always take 10. For example,
      // class IDs {1, 300} take 1 + 2 = 3 data bytes.
      int dataSize = 0;
      for (int i = 0; i < classId_.size(); i++) {
        dataSize += CodedOutputStream
          .computeInt64SizeNoTag(classId_.getLong(i));
      }
      size += dataSize;
      // The single byte here is tag 26. It is followed by the varint length of the data, so {1,
      // 300} gives 1 + 1 + 3 = 5 bytes for the field.
      if (!getClassIdList().isEmpty()) {  size += 1;
        size += CodedOutputStream
          .computeInt32SizeNoTag(dataSize);
      }
      classIdMemoizedSerializedSize = dataSize;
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
    if (!(obj instanceof ClrModuleProto)) {
      // A non-ClrModuleProto is passed to the superclass comparison rather than refused outright.
      return super.equals(obj);
    }
    ClrModuleProto other = (ClrModuleProto) obj;

    if (getModuleId()
        != other.getModuleId()) return false;
    if (!getModuleName()
        .equals(other.getModuleName())) return false;
    if (!getClassIdList()
        .equals(other.getClassIdList())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A hash of 0 means not yet computed. A real hash that happens to be 0 is recomputed on every
    // call, which is still correct.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + MODULE_ID_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getModuleId());
    hash = (37 * hash) + MODULE_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getModuleName().hashCode();
    // An empty list adds nothing to the hash, so messages that differ only by an absent versus an
    // empty list hash the same. This agrees with equals.
    if (getClassIdCount() > 0) {
      hash = (37 * hash) + CLASS_ID_FIELD_NUMBER;
      hash = (53 * hash) + getClassIdList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static ClrModuleProto parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ClrModuleProto parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ClrModuleProto parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ClrModuleProto parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ClrModuleProto parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ClrModuleProto parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ClrModuleProto parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static ClrModuleProto parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static ClrModuleProto parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static ClrModuleProto parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static ClrModuleProto parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static ClrModuleProto parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Every new builder starts from the default instance's values.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(ClrModuleProto prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it skips the merge.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      AbstractMessage.BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.alvero.protocol.generated.ClrModuleProto}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.alvero.protocol.generated.ClrModuleProto)
      ClrModuleProtoOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Snapshot.internal_static_com_alvero_protocol_ClrModuleProto_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Snapshot.internal_static_com_alvero_protocol_ClrModuleProto_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ClrModuleProto.class, ClrModuleProto.Builder.class);
    }

    // Construct using ClrModuleProto.newBuilder()
    private Builder() {

    }

    private Builder(
        AbstractMessage.BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      moduleId_ = 0L;
      moduleName_ = "";
      classId_ = emptyLongList();
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Snapshot.internal_static_com_alvero_protocol_ClrModuleProto_descriptor;
    }

    @Override
    public ClrModuleProto getDefaultInstanceForType() {
      return ClrModuleProto.getDefaultInstance();
    }

    @Override
    public ClrModuleProto build() {
      ClrModuleProto result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public ClrModuleProto buildPartial() {
      ClrModuleProto result = new ClrModuleProto(this);
      // With no presence bits set, nothing is copied and the result keeps its constructor
      // defaults.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(ClrModuleProto result) {
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.moduleId_ = moduleId_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.moduleName_ = moduleName_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        // The list is frozen before it is shared with the result. Any later builder edit goes
        // through ensureClassIdIsMutable, which copies first, so the built message never changes.
        classId_.makeImmutable();
        result.classId_ = classId_;
      }
    }

    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof ClrModuleProto) {
        return mergeFrom((ClrModuleProto)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(ClrModuleProto other) {
      // Merging the default instance changes nothing, so it returns early.
      if (other == ClrModuleProto.getDefaultInstance()) return this;
      // Under proto3 rules, zero or empty values in other count as unset and never overwrite this
      // builder's values.
      if (other.getModuleId() != 0L) {
        setModuleId(other.getModuleId());
      }
      if (!other.getModuleName().isEmpty()) {
        moduleName_ = other.moduleName_;
        bitField0_ |= 0x00000002;
        onChanged();
      }
      if (!other.classId_.isEmpty()) {
        if (classId_.isEmpty()) {
          // When this list is empty, other's list is shared instead of copied. It is frozen first
          // so that neither side can change the other's view.
          classId_ = other.classId_;
          classId_.makeImmutable();
          bitField0_ |= 0x00000004;
        } else {
          ensureClassIdIsMutable();
          classId_.addAll(other.classId_);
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
      // A null registry is rejected up front, even though this message has no extensions.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 8 is field 1 with wire type 0 (varint). A later occurrence overwrites an earlier
            // one, so the last value wins.
            case 8: {
              moduleId_ = input.readInt64();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            case 18: {
              moduleName_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            // Tag 24 is class_id sent unpacked, one value per tag. Tag 26 is the packed form. Both
            // must be accepted because either encoding may appear on the wire.
            case 24: {
              long v = input.readInt64();
              ensureClassIdIsMutable();
              classId_.addLong(v);
              break;
            } // case 24
            case 26: {
              int length = input.readRawVarint32();
              // The length limit keeps the packed loop inside its own bytes. popLimit restores the
              // outer limit so that the fields after it are still read.
              int limit = input.pushLimit(length);
              ensureClassIdIsMutable();
              while (input.getBytesUntilLimit() > 0) {
                classId_.addLong(input.readInt64());
              }
              input.popLimit(limit);
              break;
            } // case 26
            default: {
              // Unknown fields are kept and written back out by writeTo. A false return means an
              // end-group tag was hit, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // Underlying I/O failures are rethrown as IOException rather than staying wrapped.
        throw e.unwrapIOException();
      } finally {
        onChanged();
      } // finally
      return this;
    }
    /**
     * Presence bits for the builder: 0x1 is module_id, 0x2 is module_name, 0x4 is class_id.
     * buildPartial0 copies only the fields whose bit is set.
     */
    private int bitField0_;

    private long moduleId_ ;
    /**
     * <pre>
     * ID that was assigned to the CLR module
     * </pre>
     *
     * <code>int64 module_id = 1;</code>
     * @return The moduleId.
     */
    @Override
    public long getModuleId() {
      return moduleId_;
    }
    /**
     * <pre>
     * ID that was assigned to the CLR module
     * </pre>
     *
     * <code>int64 module_id = 1;</code>
     * @param value The moduleId to set.
     * @return This builder for chaining.
     */
    public Builder setModuleId(long value) {

      moduleId_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * ID that was assigned to the CLR module
     * </pre>
     *
     * <code>int64 module_id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearModuleId() {
      bitField0_ = (bitField0_ & ~0x00000001);
      moduleId_ = 0L;
      onChanged();
      return this;
    }

    private Object moduleName_ = "";
    /**
     * <pre>
     * Name of the module
     * </pre>
     *
     * <code>string module_name = 2;</code>
     * @return The moduleName.
     */
    @Override
    public String getModuleName() {
      Object ref = moduleName_;
      if (!(ref instanceof String)) {
        String s = ((ByteString) ref).toStringUtf8();
        moduleName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * Name of the module
     * </pre>
     *
     * <code>string module_name = 2;</code>
     * @return The bytes for moduleName.
     */
    @Override
    public ByteString
        getModuleNameBytes() {
      Object ref = moduleName_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        moduleName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * Name of the module
     * </pre>
     *
     * <code>string module_name = 2;</code>
     * @param value The moduleName to set.
     * @return This builder for chaining.
     */
    public Builder setModuleName(
        String value) {
      // Null is rejected. To unset the field, use clearModuleName.
      if (value == null) { throw new NullPointerException(); }
      moduleName_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Name of the module
     * </pre>
     *
     * <code>string module_name = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearModuleName() {
      moduleName_ = getDefaultInstance().getModuleName();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Name of the module
     * </pre>
     *
     * <code>string module_name = 2;</code>
     * @param value The bytes for moduleName to set.
     * @return This builder for chaining.
     */
    public Builder setModuleNameBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes that are not valid UTF-8 are rejected here, so the stored value always decodes.
      checkByteStringIsUtf8(value);
      moduleName_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    @SuppressWarnings("protobuf-annotation-should-use-enum-type") private Internal.LongList classId_ = emptyLongList();
    private void ensureClassIdIsMutable() {
      // The list may be shared with a built message or with another builder's list, so it is
      // copied before any write.
      if (!classId_.isModifiable()) {
        classId_ = makeMutableCopy(classId_);
      }
      bitField0_ |= 0x00000004;
    }
    /**
     * <pre>
     * IDs that were assigned to the classes in the module
     * </pre>
     *
     * <code>repeated int64 class_id = 3;</code>
     * @return A list containing the classId.
     */
    @Override
    public List<Long>
        getClassIdList() {
      // The list returned is frozen so that callers cannot change the builder behind its back. The
      // next mutation then makes a fresh copy.
      classId_.makeImmutable();
      return classId_;
    }
    /**
     * <pre>
     * IDs that were assigned to the classes in the module
     * </pre>
     *
     * <code>repeated int64 class_id = 3;</code>
     * @return The count of classId.
     */
    @Override
    public int getClassIdCount() {
      return classId_.size();
    }
    /**
     * <pre>
     * IDs that were assigned to the classes in the module
     * </pre>
     *
     * <code>repeated int64 class_id = 3;</code>
     * @param index The index of the element to return.
     * @return The classId at the given index.
     */
    @Override
    public long getClassId(int index) {
      return classId_.getLong(index);
    }
    /**
     * <pre>
     * IDs that were assigned to the classes in the module
     * </pre>
     *
     * <code>repeated int64 class_id = 3;</code>
     * @param index The index to set the value at.
     * @param value The classId to set.
     * @return This builder for chaining.
     */
    public Builder setClassId(
        int index, long value) {

      ensureClassIdIsMutable();
      classId_.setLong(index, value);
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * IDs that were assigned to the classes in the module
     * </pre>
     *
     * <code>repeated int64 class_id = 3;</code>
     * @param value The classId to add.
     * @return This builder for chaining.
     */
    public Builder addClassId(long value) {

      ensureClassIdIsMutable();
      classId_.addLong(value);
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * IDs that were assigned to the classes in the module
     * </pre>
     *
     * <code>repeated int64 class_id = 3;</code>
     * @param values The classId to add.
     * @return This builder for chaining.
     */
    public Builder addAllClassId(
        Iterable<? extends Long> values) {
      ensureClassIdIsMutable();
      AbstractMessageLite.Builder.addAll(
          values, classId_);
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * IDs that were assigned to the classes in the module
     * </pre>
     *
     * <code>repeated int64 class_id = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearClassId() {
      classId_ = emptyLongList();
      bitField0_ = (bitField0_ & ~0x00000004);
      onChanged();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:com.alvero.protocol.generated.ClrModuleProto)
  }

  // @@protoc_insertion_point(class_scope:com.alvero.protocol.generated.ClrModuleProto)
  private static final ClrModuleProto DEFAULT_INSTANCE;
  static {
    // Fails class initialization if the protobuf runtime is older than the version this code
    // targets (4.34.1).
    RuntimeVersion.validateProtobufGencodeVersion(
        RuntimeVersion.RuntimeDomain.PUBLIC,
        4,
        34,
        1,
        "",
        "ClrModuleProto");
    DEFAULT_INSTANCE = new ClrModuleProto();
  }

  public static ClrModuleProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<ClrModuleProto>
      PARSER = new AbstractParser<ClrModuleProto>() {
    @Override
    public ClrModuleProto parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The partly read message is attached to the exception so that callers can inspect
        // whatever was parsed before the failure.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  public static Parser<ClrModuleProto> parser() {
    return PARSER;
  }

  @Override
  public Parser<ClrModuleProto> getParserForType() {
    return PARSER;
  }

  @Override
  public ClrModuleProto getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
