/*
 * Holds one immutable record of seven scalar fields (thread_name, group_name, has_tfi, daemon,
 * native_id, start_uptime_ns and end_uptime_ns) and converts it to and from the protobuf wire
 * format. Values are assigned on the nested Builder, which records in a bit mask which fields were
 * set and copies just those into a new message in buildPartial. Every parseFrom overload goes
 * through the shared PARSER, which runs a fresh Builder's tag loop and returns its buildPartial
 * result. Serialization skips any field equal to zero or false, and size and hash are cached after
 * first use because a built message's fields are never reassigned.
 */
package com.alvero.protocol.generated;

// Protobuf Java Version: 4.34.1
public final class ThreadRecordProto extends
    com.google.protobuf.GeneratedMessage
    implements ThreadRecordProtoOrBuilder {
private static final long serialVersionUID = 0L;
  static {
    // Runs once when the class loads and checks that the protobuf runtime on the classpath is
    // compatible with the version this code targets, so a mismatch fails at class load rather than
    // later during parsing.
    com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
      com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
      4,
      34,
      1,
      "",
      "ThreadRecordProto");
  }
  // Use ThreadRecordProto.newBuilder() to construct.
  private ThreadRecordProto(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
    // Reached only from Builder.buildPartial; the field values are copied in afterwards by
    // buildPartial0, not by this constructor.
    super(builder);
  }
  /**
   * Used once for DEFAULT_INSTANCE, so every field keeps its declared zero or false default.
   */
  private ThreadRecordProto() {
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    // The descriptor lives in Database; hashCode mixes it in, and reflection-based access relies
    // on it.
    return Database.internal_static_com_alvero_protocol_ThreadRecordProto_descriptor;
  }

  @java.lang.Override
  protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The accessor table is initialized lazily on first reflective access and binds this message
    // and its Builder to the descriptor's fields.
    return Database.internal_static_com_alvero_protocol_ThreadRecordProto_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            ThreadRecordProto.class, Builder.class);
  }

  /**
   * Field numbers run 1, 2, 3, 5, 6, 7, 8; no field uses 4, so a field-4 entry read from the wire
   * ends up among the unknown fields.
   */
  public static final int THREAD_NAME_FIELD_NUMBER = 1;
  private int threadName_ = 0;
  /**
   * <code>int32 thread_name = 1;</code>
   * @return The threadName.
   */
  @java.lang.Override
  public int getThreadName() {
    return threadName_;
  }

  public static final int GROUP_NAME_FIELD_NUMBER = 2;
  private int groupName_ = 0;
  /**
   * <code>int32 group_name = 2;</code>
   * @return The groupName.
   */
  @java.lang.Override
  public int getGroupName() {
    return groupName_;
  }

  public static final int HAS_TFI_FIELD_NUMBER = 3;
  private boolean hasTfi_ = false;
  /**
   * <code>bool has_tfi = 3;</code>
   * @return The hasTfi.
   */
  @java.lang.Override
  public boolean getHasTfi() {
    return hasTfi_;
  }

  public static final int DAEMON_FIELD_NUMBER = 5;
  private boolean daemon_ = false;
  /**
   * <code>bool daemon = 5;</code>
   * @return The daemon.
   */
  @java.lang.Override
  public boolean getDaemon() {
    return daemon_;
  }

  public static final int NATIVE_ID_FIELD_NUMBER = 6;
  private long nativeId_ = 0L;
  /**
   * <code>int64 native_id = 6;</code>
   * @return The nativeId.
   */
  @java.lang.Override
  public long getNativeId() {
    return nativeId_;
  }

  public static final int START_UPTIME_NS_FIELD_NUMBER = 7;
  private long startUptimeNs_ = 0L;
  /**
   * <code>int64 start_uptime_ns = 7;</code>
   * @return The startUptimeNs.
   */
  @java.lang.Override
  public long getStartUptimeNs() {
    return startUptimeNs_;
  }

  public static final int END_UPTIME_NS_FIELD_NUMBER = 8;
  private long endUptimeNs_ = 0L;
  /**
   * <code>int64 end_uptime_ns = 8;</code>
   * @return The endUptimeNs.
   */
  @java.lang.Override
  public long getEndUptimeNs() {
    return endUptimeNs_;
  }

  /**
   * Cache for isInitialized: -1 means not yet computed, 1 means true, 0 means false.
   */
  private byte memoizedIsInitialized = -1;
  @java.lang.Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // The message has no required fields, so the check always settles on true.
    memoizedIsInitialized = 1;
    return true;
  }

  @java.lang.Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // Only non-default values are written, so a zero or false field costs no bytes and reads back
    // as the default. Each tag is (field number << 3) | wire type 0, so field 1 is written with
    // tag byte 8.
    if (threadName_ != 0) {
      output.writeInt32(1, threadName_);
    }
    if (groupName_ != 0) {
      output.writeInt32(2, groupName_);
    }
    if (hasTfi_ != false) {
      output.writeBool(3, hasTfi_);
    }
    if (daemon_ != false) {
      // Field 5 gets tag 40 ((5 << 3) | 0); the fields are written in ascending field-number
      // order.
      output.writeBool(5, daemon_);
    }
    if (nativeId_ != 0L) {
      // A negative int64 is encoded as a ten-byte varint, so nativeId = -1 takes 11 bytes
      // including the tag.
      output.writeInt64(6, nativeId_);
    }
    if (startUptimeNs_ != 0L) {
      output.writeInt64(7, startUptimeNs_);
    }
    if (endUptimeNs_ != 0L) {
      output.writeInt64(8, endUptimeNs_);
    }
    // Unrecognized fields kept from parsing are written after the known ones, so they survive a
    // parse-and-write round trip.
    getUnknownFields().writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // -1 marks the size as not yet computed; caching is sound because a built message does not
    // change.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // These conditions must match writeTo exactly, or the reported size would disagree with the
    // bytes written. For example, threadName = 300 adds 1 tag byte plus a 2-byte varint, giving 3;
    // threadName = -1 is sign-extended to a ten-byte varint, giving 11.
    if (threadName_ != 0) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(1, threadName_);
    }
    if (groupName_ != 0) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(2, groupName_);
    }
    if (hasTfi_ != false) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(3, hasTfi_);
    }
    if (daemon_ != false) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(5, daemon_);
    }
    if (nativeId_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(6, nativeId_);
    }
    if (startUptimeNs_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(7, startUptimeNs_);
    }
    if (endUptimeNs_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(8, endUptimeNs_);
    }
    // Unknown fields count toward the size, just as writeTo emits them.
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects of any other type are passed to the superclass equality.
    if (!(obj instanceof ThreadRecordProto)) {
      return super.equals(obj);
    }
    ThreadRecordProto other = (ThreadRecordProto) obj;

    if (getThreadName()
        != other.getThreadName()) return false;
    if (getGroupName()
        != other.getGroupName()) return false;
    if (getHasTfi()
        != other.getHasTfi()) return false;
    if (getDaemon()
        != other.getDaemon()) return false;
    if (getNativeId()
        != other.getNativeId()) return false;
    if (getStartUptimeNs()
        != other.getStartUptimeNs()) return false;
    if (getEndUptimeNs()
        != other.getEndUptimeNs()) return false;
    // Unknown fields take part in equality, so two messages with equal known values but different
    // unrecognized bytes are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @java.lang.Override
  public int hashCode() {
    // 0 serves as the not-yet-computed marker, so a hash that happens to come out as 0 is
    // recomputed on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixing in the descriptor keeps messages of different types with the same field values from
    // hashing alike.
    hash = (19 * hash) + getDescriptor().hashCode();
    // Each field adds its field number and then its value, with different multipliers, so the same
    // value in a different field changes the hash.
    hash = (37 * hash) + THREAD_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getThreadName();
    hash = (37 * hash) + GROUP_NAME_FIELD_NUMBER;
    hash = (53 * hash) + getGroupName();
    hash = (37 * hash) + HAS_TFI_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getHasTfi());
    hash = (37 * hash) + DAEMON_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getDaemon());
    hash = (37 * hash) + NATIVE_ID_FIELD_NUMBER;
    // hashLong folds the 64-bit value into 32 bits so the high half still affects the hash.
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getNativeId());
    hash = (37 * hash) + START_UPTIME_NS_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getStartUptimeNs());
    hash = (37 * hash) + END_UPTIME_NS_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getEndUptimeNs());
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER, which fills a Builder and returns its partial
   * build. Malformed input raises InvalidProtocolBufferException.
   */
  public static ThreadRecordProto parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ThreadRecordProto parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ThreadRecordProto parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ThreadRecordProto parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ThreadRecordProto parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ThreadRecordProto parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ThreadRecordProto parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // The stream-based overloads go through parseWithIOException, so an IOException from the
    // stream reaches the caller as an IOException rather than as a parse error.
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static ThreadRecordProto parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static ThreadRecordProto parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads a varint length prefix first and then exactly that many bytes, so several messages can
    // follow each other on one stream; it returns null if the stream is already at its end.
    return com.google.protobuf.GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static ThreadRecordProto parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static ThreadRecordProto parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static ThreadRecordProto parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @java.lang.Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Builders start from the default instance, with every field zero or false and no bits set.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(ThreadRecordProto prototype) {
    // Merging copies only the prototype's non-default fields, which is enough because the new
    // builder already holds defaults everywhere else.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @java.lang.Override
  public Builder toBuilder() {
    // The default instance gets an empty builder without a merge, since merging it would copy
    // nothing.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @java.lang.Override
  protected Builder newBuilderForType(
      com.google.protobuf.AbstractMessage.BuilderParent parent) {
    // The parent is notified of changes through onChanged when this builder is nested inside
    // another builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.alvero.protocol.generated.ThreadRecordProto}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.alvero.protocol.generated.ThreadRecordProto)
      ThreadRecordProtoOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return Database.internal_static_com_alvero_protocol_ThreadRecordProto_descriptor;
    }

    @java.lang.Override
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Database.internal_static_com_alvero_protocol_ThreadRecordProto_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ThreadRecordProto.class, Builder.class);
    }

    // Construct using com.alvero.protocol.generated.ThreadRecordProto.newBuilder()
    private Builder() {

    }

    private Builder(
        com.google.protobuf.AbstractMessage.BuilderParent parent) {
      super(parent);

    }
    @java.lang.Override
    public Builder clear() {
      // Clears the bit mask along with the values, so a following buildPartial copies nothing and
      // yields all defaults.
      super.clear();
      bitField0_ = 0;
      threadName_ = 0;
      groupName_ = 0;
      hasTfi_ = false;
      daemon_ = false;
      nativeId_ = 0L;
      startUptimeNs_ = 0L;
      endUptimeNs_ = 0L;
      return this;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return Database.internal_static_com_alvero_protocol_ThreadRecordProto_descriptor;
    }

    @java.lang.Override
    public ThreadRecordProto getDefaultInstanceForType() {
      return ThreadRecordProto.getDefaultInstance();
    }

    @java.lang.Override
    public ThreadRecordProto build() {
      // isInitialized always returns true for this type, so this never throws here.
      ThreadRecordProto result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @java.lang.Override
    public ThreadRecordProto buildPartial() {
      ThreadRecordProto result = new ThreadRecordProto(this);
      // With no bits set, the result keeps its defaults and the per-field copy is skipped.
      if (bitField0_ != 0) { buildPartial0(result); }
      // onBuilt tells the base builder a message was produced from it.
      onBuilt();
      return result;
    }

    private void buildPartial0(ThreadRecordProto result) {
      // Each bit from 0x01 to 0x40 guards one field, in field order; unset fields stay at their
      // default in the result.
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.threadName_ = threadName_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.groupName_ = groupName_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.hasTfi_ = hasTfi_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.daemon_ = daemon_;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.nativeId_ = nativeId_;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        result.startUptimeNs_ = startUptimeNs_;
      }
      if (((from_bitField0_ & 0x00000040) != 0)) {
        result.endUptimeNs_ = endUptimeNs_;
      }
    }

    @java.lang.Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // Messages of this exact type take the typed merge path; any other message goes through the
      // generic, descriptor-driven merge.
      if (other instanceof ThreadRecordProto) {
        return mergeFrom((ThreadRecordProto)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(ThreadRecordProto other) {
      // Merging the default instance would change nothing, so it returns at once.
      if (other == ThreadRecordProto.getDefaultInstance()) return this;
      // Zero and false values in the source are not copied, so a merge can never reset a field
      // that is already set here back to its default.
      if (other.getThreadName() != 0) {
        setThreadName(other.getThreadName());
      }
      if (other.getGroupName() != 0) {
        setGroupName(other.getGroupName());
      }
      if (other.getHasTfi() != false) {
        setHasTfi(other.getHasTfi());
      }
      if (other.getDaemon() != false) {
        setDaemon(other.getDaemon());
      }
      if (other.getNativeId() != 0L) {
        setNativeId(other.getNativeId());
      }
      if (other.getStartUptimeNs() != 0L) {
        setStartUptimeNs(other.getStartUptimeNs());
      }
      if (other.getEndUptimeNs() != 0L) {
        setEndUptimeNs(other.getEndUptimeNs());
      }
      // Unknown fields from the source are appended, and onChanged notifies any parent builder.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @java.lang.Override
    public final boolean isInitialized() {
      return true;
    }

    @java.lang.Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // A registry is required even though this type declares no extensions.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of input, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tags are (field << 3) | 0, since every field here is a varint: 8, 16, 24, then 40,
            // 48, 56, 64.
            case 8: {
              threadName_ = input.readInt32();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            case 16: {
              groupName_ = input.readInt32();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            case 24: {
              hasTfi_ = input.readBool();
              bitField0_ |= 0x00000004;
              break;
            } // case 24
            // The tag is 40, not 32, because field number 4 is not used.
            case 40: {
              daemon_ = input.readBool();
              bitField0_ |= 0x00000008;
              break;
            } // case 40
            case 48: {
              // If a field appears more than once in the input, each read overwrites the last, so
              // the last value wins.
              nativeId_ = input.readInt64();
              bitField0_ |= 0x00000010;
              break;
            } // case 48
            case 56: {
              startUptimeNs_ = input.readInt64();
              bitField0_ |= 0x00000020;
              break;
            } // case 56
            case 64: {
              endUptimeNs_ = input.readInt64();
              bitField0_ |= 0x00000040;
              break;
            } // case 64
            default: {
              // Any unrecognized tag is stored as an unknown field; a false return means an
              // end-group tag was read, which stops the loop.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // unwrapIOException rethrows an underlying IOException that is wrapped in the parse
        // exception.
        throw e.unwrapIOException();
      } finally {
        // Runs even on failure, so a parent builder is notified of the fields read before the
        // error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * One bit per field: 0x01 threadName, 0x02 groupName, 0x04 hasTfi, 0x08 daemon, 0x10 nativeId,
     * 0x20 startUptimeNs, 0x40 endUptimeNs.
     */
    private int bitField0_;

    private int threadName_ ;
    /**
     * <code>int32 thread_name = 1;</code>
     * @return The threadName.
     */
    @java.lang.Override
    public int getThreadName() {
      return threadName_;
    }
    /**
     * <code>int32 thread_name = 1;</code>
     * @param value The threadName to set.
     * @return This builder for chaining.
     */
    public Builder setThreadName(int value) {

      // The bit is set even when the value is 0; buildPartial then copies 0, which equals the
      // default anyway.
      threadName_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>int32 thread_name = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearThreadName() {
      // Clears the bit so buildPartial leaves the result's field at its default.
      bitField0_ = (bitField0_ & ~0x00000001);
      threadName_ = 0;
      onChanged();
      return this;
    }

    private int groupName_ ;
    /**
     * <code>int32 group_name = 2;</code>
     * @return The groupName.
     */
    @java.lang.Override
    public int getGroupName() {
      return groupName_;
    }
    /**
     * <code>int32 group_name = 2;</code>
     * @param value The groupName to set.
     * @return This builder for chaining.
     */
    public Builder setGroupName(int value) {

      groupName_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>int32 group_name = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearGroupName() {
      bitField0_ = (bitField0_ & ~0x00000002);
      groupName_ = 0;
      onChanged();
      return this;
    }

    private boolean hasTfi_ ;
    /**
     * <code>bool has_tfi = 3;</code>
     * @return The hasTfi.
     */
    @java.lang.Override
    public boolean getHasTfi() {
      return hasTfi_;
    }
    /**
     * <code>bool has_tfi = 3;</code>
     * @param value The hasTfi to set.
     * @return This builder for chaining.
     */
    public Builder setHasTfi(boolean value) {

      hasTfi_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>bool has_tfi = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearHasTfi() {
      bitField0_ = (bitField0_ & ~0x00000004);
      hasTfi_ = false;
      onChanged();
      return this;
    }

    private boolean daemon_ ;
    /**
     * <code>bool daemon = 5;</code>
     * @return The daemon.
     */
    @java.lang.Override
    public boolean getDaemon() {
      return daemon_;
    }
    /**
     * <code>bool daemon = 5;</code>
     * @param value The daemon to set.
     * @return This builder for chaining.
     */
    public Builder setDaemon(boolean value) {

      daemon_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>bool daemon = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearDaemon() {
      bitField0_ = (bitField0_ & ~0x00000008);
      daemon_ = false;
      onChanged();
      return this;
    }

    private long nativeId_ ;
    /**
     * <code>int64 native_id = 6;</code>
     * @return The nativeId.
     */
    @java.lang.Override
    public long getNativeId() {
      return nativeId_;
    }
    /**
     * <code>int64 native_id = 6;</code>
     * @param value The nativeId to set.
     * @return This builder for chaining.
     */
    public Builder setNativeId(long value) {

      nativeId_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <code>int64 native_id = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearNativeId() {
      bitField0_ = (bitField0_ & ~0x00000010);
      nativeId_ = 0L;
      onChanged();
      return this;
    }

    private long startUptimeNs_ ;
    /**
     * <code>int64 start_uptime_ns = 7;</code>
     * @return The startUptimeNs.
     */
    @java.lang.Override
    public long getStartUptimeNs() {
      return startUptimeNs_;
    }
    /**
     * <code>int64 start_uptime_ns = 7;</code>
     * @param value The startUptimeNs to set.
     * @return This builder for chaining.
     */
    public Builder setStartUptimeNs(long value) {

      startUptimeNs_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <code>int64 start_uptime_ns = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearStartUptimeNs() {
      bitField0_ = (bitField0_ & ~0x00000020);
      startUptimeNs_ = 0L;
      onChanged();
      return this;
    }

    private long endUptimeNs_ ;
    /**
     * <code>int64 end_uptime_ns = 8;</code>
     * @return The endUptimeNs.
     */
    @java.lang.Override
    public long getEndUptimeNs() {
      return endUptimeNs_;
    }
    /**
     * <code>int64 end_uptime_ns = 8;</code>
     * @param value The endUptimeNs to set.
     * @return This builder for chaining.
     */
    public Builder setEndUptimeNs(long value) {

      endUptimeNs_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }
    /**
     * <code>int64 end_uptime_ns = 8;</code>
     * @return This builder for chaining.
     */
    public Builder clearEndUptimeNs() {
      bitField0_ = (bitField0_ & ~0x00000040);
      endUptimeNs_ = 0L;
      onChanged();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:com.alvero.protocol.generated.ThreadRecordProto)
  }

  // @@protoc_insertion_point(class_scope:com.alvero.protocol.generated.ThreadRecordProto)
  private static final ThreadRecordProto DEFAULT_INSTANCE;
  static {
    // Created after the class's other static state is set up; newBuilder, toBuilder and the typed
    // mergeFrom all compare against this instance.
    DEFAULT_INSTANCE = new ThreadRecordProto();
  }

  /**
   * The shared all-defaults message, which is also what parsing empty input yields.
   */
  public static ThreadRecordProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<ThreadRecordProto>
      PARSER = new com.google.protobuf.AbstractParser<ThreadRecordProto>() {
    @java.lang.Override
    public ThreadRecordProto parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Parsing always starts from a new, empty builder, so no state is shared between parses.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // The fields read before the error are attached to the exception as an unfinished message.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // This type cannot trigger this path, since it has no required fields, but any such
        // exception would be converted into a parse exception.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        // Other I/O failures are wrapped so that callers of the parser see only
        // InvalidProtocolBufferException.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check, which build would repeat to no effect here.
      return builder.buildPartial();
    }
  };

  /**
   * The same parser instance returned by getParserForType.
   */
  public static com.google.protobuf.Parser<ThreadRecordProto> parser() {
    return PARSER;
  }

  @java.lang.Override
  public com.google.protobuf.Parser<ThreadRecordProto> getParserForType() {
    return PARSER;
  }

  @java.lang.Override
  public ThreadRecordProto getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
