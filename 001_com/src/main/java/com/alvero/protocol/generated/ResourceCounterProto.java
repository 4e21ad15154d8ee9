/*
 * Holds one immutable set of resource counters and converts it to and from the protobuf wire
 * format. The counters are open and close counts, an optional summed lifetime as a nested
 * Duration, and several nanosecond ages with int32 detail ids. Values are assembled in the nested
 * Builder, which records each assigned field in its own eight-bit mask. buildPartial then copies
 * only the flagged fields into a new message. Parsing goes through PARSER, which feeds a fresh
 * Builder from a CodedInputStream and returns its partial build. Serialization skips every zero
 * scalar and an unset Duration, and the message caches its size and hash code after the first
 * computation.
 */
package com.alvero.protocol.generated;

/**
 * <pre>
 * Counter values for a particular stats entry
 * </pre>
 *
 * Protobuf type {@code com.alvero.protocol.generated.ResourceCounterProto}
 */
public final class ResourceCounterProto extends
    com.google.protobuf.GeneratedMessage implements
    // @@protoc_insertion_point(message_implements:com.alvero.protocol.generated.ResourceCounterProto)
    ResourceCounterProtoOrBuilder {
  private static final long serialVersionUID = 0L;
  /**
   * Presence mask for the message itself. Only bit 0x1 is used, and it marks that
   * closedSumAgeDuration_ was set. The scalar fields have no presence bit and count as absent when
   * zero.
   */
  private int bitField0_;
  static {
    // Runs once when the class loads and checks the protobuf runtime on the classpath against
    // version 4.34.1 declared here. An incompatible runtime makes class initialization fail
    // instead of letting later calls misbehave.
    com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
      com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 34,
      /* patch= */ 1,
      /* suffix= */ "",
      "ResourceCounterProto");
  }
  // Use ResourceCounterProto.newBuilder() to construct.
  private ResourceCounterProto(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
    // The typed fields are not read here. Builder.buildPartial assigns them to the new instance
    // afterwards through buildPartial0.
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE. Every field keeps its zero default and bitField0_ stays 0, so
   * hasClosedSumAgeDuration reports false.
   */
  private ResourceCounterProto() {
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    // getDescriptor and getDescriptorForType return the same descriptor object held by Counters.
    // Reflection-based protobuf APIs use it to look up this message's fields.
    return Counters.internal_static_com_alvero_protocol_ResourceCounterProto_descriptor;
  }

  @java.lang.Override
  public com.google.protobuf.Descriptors.Descriptor
      getDescriptorForType() {
    return Counters.internal_static_com_alvero_protocol_ResourceCounterProto_descriptor;
  }

  @java.lang.Override
  @SuppressWarnings({"rawtypes"})
  protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds the shared accessor table to this class and its
    // Builder on first use. After that, reflective get and set calls resolve to the typed
    // accessors below.
    return Counters.internal_static_com_alvero_protocol_ResourceCounterProto_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            ResourceCounterProto.class, Builder.class);
  }

  public static final int OPEN_COUNT_FIELD_NUMBER = 1;
  /**
   * Zero is both the default and the absent value. writeTo omits the field when it is 0, so a
   * parsed message cannot tell an explicit zero from a missing field.
   */
  private long openCount_ = 0L;
  /**
   * <code>int64 open_count = 1;</code>
   * @return The openCount.
   */
  @java.lang.Override
  public long getOpenCount() {
    return openCount_;
  }

  public static final int CLOSE_COUNT_FIELD_NUMBER = 2;
  private long closeCount_ = 0L;
  /**
   * <code>int64 close_count = 2;</code>
   * @return The closeCount.
   */
  @java.lang.Override
  public long getCloseCount() {
    return closeCount_;
  }

  public static final int CLOSED_SUM_AGE_DURATION_FIELD_NUMBER = 3;
  /**
   * Stays null when the field was never set. The getters below substitute Duration's default
   * instance, so callers must use hasClosedSumAgeDuration to tell unset from an all-default value.
   */
  private com.alvero.protocol.generated.Duration closedSumAgeDuration_;
  /**
   * <pre>
   * What was resource lifetime on close.
   * </pre>
   *
   * <code>optional .com.alvero.protocol.Duration closed_sum_age_duration = 3;</code>
   * @return Whether the closedSumAgeDuration field is set.
   */
  @java.lang.Override
  public boolean hasClosedSumAgeDuration() {
    // Reads the presence bit instead of testing closedSumAgeDuration_ for null, because
    // buildPartial0 assigns the value and the bit together.
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <pre>
   * What was resource lifetime on close.
   * </pre>
   *
   * <code>optional .com.alvero.protocol.Duration closed_sum_age_duration = 3;</code>
   * @return The closedSumAgeDuration.
   */
  @java.lang.Override
  public com.alvero.protocol.generated.Duration getClosedSumAgeDuration() {
    return closedSumAgeDuration_ == null ? com.alvero.protocol.generated.Duration.getDefaultInstance() : closedSumAgeDuration_;
  }
  /**
   * <pre>
   * What was resource lifetime on close.
   * </pre>
   *
   * <code>optional .com.alvero.protocol.Duration closed_sum_age_duration = 3;</code>
   */
  @java.lang.Override
  public com.alvero.protocol.generated.DurationOrBuilder getClosedSumAgeDurationOrBuilder() {
    // Returns the same object as getClosedSumAgeDuration. The built message cannot be changed, so
    // there is no separate builder view here.
    return closedSumAgeDuration_ == null ? com.alvero.protocol.generated.Duration.getDefaultInstance() : closedSumAgeDuration_;
  }

  /**
   * The ages in this message are nanosecond counts stored as int64. Nothing limits their sign, and
   * a negative value takes ten bytes as a varint on the wire.
   */
  public static final int RECENT_CLOSED_MAX_AGE_NS_FIELD_NUMBER = 4;
  private long recentClosedMaxAgeNs_ = 0L;
  /**
   * <pre>
   * Max age of a resource closed recently.
   * </pre>
   *
   * <code>int64 recent_closed_max_age_ns = 4;</code>
   * @return The recentClosedMaxAgeNs.
   */
  @java.lang.Override
  public long getRecentClosedMaxAgeNs() {
    return recentClosedMaxAgeNs_;
  }

  public static final int RECENT_CLOSED_MAX_AGE_DETAIL_STR_ID_FIELD_NUMBER = 5;
  /**
   * The detail id is an int32 and is written only when non-zero. A negative id still costs ten
   * bytes on the wire, because int32 values are sign-extended to 64-bit varints.
   */
  private int recentClosedMaxAgeDetailStrId_ = 0;
  /**
   * <code>int32 recent_closed_max_age_detail_str_id = 5;</code>
   * @return The recentClosedMaxAgeDetailStrId.
   */
  @java.lang.Override
  public int getRecentClosedMaxAgeDetailStrId() {
    return recentClosedMaxAgeDetailStrId_;
  }

  public static final int REMAIN_OPENED_AVG_AGE_NS_FIELD_NUMBER = 6;
  private long remainOpenedAvgAgeNs_ = 0L;
  /**
   * <pre>
   * Average age of resources, that were not closed by the end of stats collection.
   * </pre>
   *
   * <code>int64 remain_opened_avg_age_ns = 6;</code>
   * @return The remainOpenedAvgAgeNs.
   */
  @java.lang.Override
  public long getRemainOpenedAvgAgeNs() {
    return remainOpenedAvgAgeNs_;
  }

  public static final int REMAIN_OPENED_MAX_AGE_NS_FIELD_NUMBER = 7;
  private long remainOpenedMaxAgeNs_ = 0L;
  /**
   * <pre>
   * Max age of a resource that was left opened by the end of stats collection.
   * </pre>
   *
   * <code>int64 remain_opened_max_age_ns = 7;</code>
   * @return The remainOpenedMaxAgeNs.
   */
  @java.lang.Override
  public long getRemainOpenedMaxAgeNs() {
    return remainOpenedMaxAgeNs_;
  }

  public static final int REMAIN_OPENED_MAX_AGE_DETAIL_STR_ID_FIELD_NUMBER = 8;
  private int remainOpenedMaxAgeDetailStrId_ = 0;
  /**
   * <code>int32 remain_opened_max_age_detail_str_id = 8;</code>
   * @return The remainOpenedMaxAgeDetailStrId.
   */
  @java.lang.Override
  public int getRemainOpenedMaxAgeDetailStrId() {
    return remainOpenedMaxAgeDetailStrId_;
  }

  /**
   * Caches the result of isInitialized. -1 means not yet computed, 1 means initialized and 0 means
   * not.
   */
  private byte memoizedIsInitialized = -1;
  @java.lang.Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field in this message is required, so the check succeeds and the cached value becomes 1
    // on the first call.
    memoizedIsInitialized = 1;
    return true;
  }

  @java.lang.Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // Fields are written in ascending field number, each guarded by the same condition
    // getSerializedSize uses, so the computed byte count matches what is written. For example,
    // openCount_ = 300 writes tag byte 0x08 followed by the two-byte varint for 300, three bytes
    // in total.
    if (openCount_ != 0L) {
      output.writeInt64(1, openCount_);
    }
    if (closeCount_ != 0L) {
      output.writeInt64(2, closeCount_);
    }
    // The Duration is written as a length-delimited nested message whenever its presence bit is
    // set, even if every field inside it is zero.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeMessage(3, getClosedSumAgeDuration());
    }
    if (recentClosedMaxAgeNs_ != 0L) {
      output.writeInt64(4, recentClosedMaxAgeNs_);
    }
    if (recentClosedMaxAgeDetailStrId_ != 0) {
      output.writeInt32(5, recentClosedMaxAgeDetailStrId_);
    }
    if (remainOpenedAvgAgeNs_ != 0L) {
      output.writeInt64(6, remainOpenedAvgAgeNs_);
    }
    if (remainOpenedMaxAgeNs_ != 0L) {
      output.writeInt64(7, remainOpenedMaxAgeNs_);
    }
    if (remainOpenedMaxAgeDetailStrId_ != 0) {
      output.writeInt32(8, remainOpenedMaxAgeDetailStrId_);
    }
    // Unknown fields kept from parsing are appended last. Data for fields this schema does not
    // list therefore survives a parse and re-serialize round trip.
    getUnknownFields().writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // memoizedSize starts at -1. Once computed, the size is stored and reused, which holds only
    // because a built message never changes.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (openCount_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(1, openCount_);
    }
    if (closeCount_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(2, closeCount_);
    }
    if (((bitField0_ & 0x00000001) != 0)) {
      // computeMessageSize counts the tag, the length prefix and the nested Duration's own
      // serialized size.
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(3, getClosedSumAgeDuration());
    }
    if (recentClosedMaxAgeNs_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(4, recentClosedMaxAgeNs_);
    }
    if (recentClosedMaxAgeDetailStrId_ != 0) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(5, recentClosedMaxAgeDetailStrId_);
    }
    if (remainOpenedAvgAgeNs_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(6, remainOpenedAvgAgeNs_);
    }
    if (remainOpenedMaxAgeNs_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(7, remainOpenedMaxAgeNs_);
    }
    if (remainOpenedMaxAgeDetailStrId_ != 0) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(8, remainOpenedMaxAgeDetailStrId_);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    if (obj == this) {
     return true;
    }
    // An argument of another type is handed to the superclass comparison instead of returning
    // false directly.
    if (!(obj instanceof com.alvero.protocol.generated.ResourceCounterProto)) {
      return super.equals(obj);
    }
    com.alvero.protocol.generated.ResourceCounterProto other = (com.alvero.protocol.generated.ResourceCounterProto) obj;

    if (getOpenCount()
        != other.getOpenCount()) return false;
    if (getCloseCount()
        != other.getCloseCount()) return false;
    // Presence is compared first, so an unset Duration never equals one explicitly set to its
    // defaults. This holds even though both getters would return equal values.
    if (hasClosedSumAgeDuration() != other.hasClosedSumAgeDuration()) return false;
    if (hasClosedSumAgeDuration()) {
      if (!getClosedSumAgeDuration()
          .equals(other.getClosedSumAgeDuration())) return false;
    }
    if (getRecentClosedMaxAgeNs()
        != other.getRecentClosedMaxAgeNs()) return false;
    if (getRecentClosedMaxAgeDetailStrId()
        != other.getRecentClosedMaxAgeDetailStrId()) return false;
    if (getRemainOpenedAvgAgeNs()
        != other.getRemainOpenedAvgAgeNs()) return false;
    if (getRemainOpenedMaxAgeNs()
        != other.getRemainOpenedMaxAgeNs()) return false;
    if (getRemainOpenedMaxAgeDetailStrId()
        != other.getRemainOpenedMaxAgeDetailStrId()) return false;
    // Unknown fields take part in equality. Two messages with the same known values but different
    // preserved extra data are unequal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @java.lang.Override
  public int hashCode() {
    // A stored hash of 0 counts as not yet computed, so a message whose hash happens to be 0
    // recomputes it on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Each field first mixes in its field number by 37 and then its value by 53, so the same value
    // in different fields contributes differently. hashLong folds a long to an int by XOR of its
    // high and low 32 bits; for openCount 5 it yields 5.
    int hash = 41;
    // Starting from the descriptor's hash keeps messages of different types with identical field
    // values apart.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + OPEN_COUNT_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getOpenCount());
    hash = (37 * hash) + CLOSE_COUNT_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getCloseCount());
    // The Duration contributes only when present, matching equals, which skips it when both sides
    // lack it.
    if (hasClosedSumAgeDuration()) {
      hash = (37 * hash) + CLOSED_SUM_AGE_DURATION_FIELD_NUMBER;
      hash = (53 * hash) + getClosedSumAgeDuration().hashCode();
    }
    hash = (37 * hash) + RECENT_CLOSED_MAX_AGE_NS_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getRecentClosedMaxAgeNs());
    hash = (37 * hash) + RECENT_CLOSED_MAX_AGE_DETAIL_STR_ID_FIELD_NUMBER;
    hash = (53 * hash) + getRecentClosedMaxAgeDetailStrId();
    hash = (37 * hash) + REMAIN_OPENED_AVG_AGE_NS_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getRemainOpenedAvgAgeNs());
    hash = (37 * hash) + REMAIN_OPENED_MAX_AGE_NS_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getRemainOpenedMaxAgeNs());
    hash = (37 * hash) + REMAIN_OPENED_MAX_AGE_DETAIL_STR_ID_FIELD_NUMBER;
    hash = (53 * hash) + getRemainOpenedMaxAgeDetailStrId();
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom and parseDelimitedFrom overload delegates to the shared PARSER. Malformed
   * bytes surface as InvalidProtocolBufferException.
   */
  public static com.alvero.protocol.generated.ResourceCounterProto parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.alvero.protocol.generated.ResourceCounterProto parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.alvero.protocol.generated.ResourceCounterProto parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.alvero.protocol.generated.ResourceCounterProto parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.alvero.protocol.generated.ResourceCounterProto parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.alvero.protocol.generated.ResourceCounterProto parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.alvero.protocol.generated.ResourceCounterProto parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // The stream variants go through parseWithIOException, so a read failure of the stream reaches
    // the caller as the original IOException instead of a wrapped protocol error.
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static com.alvero.protocol.generated.ResourceCounterProto parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static com.alvero.protocol.generated.ResourceCounterProto parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads a varint length prefix first and parses only that many bytes, so several messages can
    // sit back to back in one stream. At end of stream it returns null instead of throwing.
    return com.google.protobuf.GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static com.alvero.protocol.generated.ResourceCounterProto parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static com.alvero.protocol.generated.ResourceCounterProto parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static com.alvero.protocol.generated.ResourceCounterProto parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @java.lang.Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * Starts from the default instance, which toBuilder turns into an empty Builder without any
   * merge.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(com.alvero.protocol.generated.ResourceCounterProto prototype) {
    // Copies the prototype through the typed mergeFrom, which skips the prototype's zero scalars.
    // Those fields are already zero in the fresh builder, so the result still matches the
    // prototype.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @java.lang.Override
  public Builder toBuilder() {
    // The identity check against DEFAULT_INSTANCE avoids merging an all-default message into a new
    // builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @java.lang.Override
  protected Builder newBuilderForType(
      com.google.protobuf.AbstractMessage.BuilderParent parent) {
    // The parent lets this builder report changes to an enclosing builder when the message is
    // edited as a field of another message.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * Counter values for a particular stats entry
   * </pre>
   *
   * Protobuf type {@code com.alvero.protocol.generated.ResourceCounterProto}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.alvero.protocol.generated.ResourceCounterProto)
      com.alvero.protocol.generated.ResourceCounterProtoOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return Counters.internal_static_com_alvero_protocol_ResourceCounterProto_descriptor;
    }

    @java.lang.Override
    @SuppressWarnings({"rawtypes"})
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Counters.internal_static_com_alvero_protocol_ResourceCounterProto_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.alvero.protocol.generated.ResourceCounterProto.class, com.alvero.protocol.generated.ResourceCounterProto.Builder.class);
    }

    // Construct using com.alvero.protocol.generated.ResourceCounterProto.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        com.google.protobuf.AbstractMessage.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    /**
     * When the library's global alwaysUseFieldBuilders switch is on, the nested Duration builder
     * is created at construction. Otherwise it is made only on demand.
     */
    private void maybeForceBuilderInitialization() {
      if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        internalGetClosedSumAgeDurationFieldBuilder();
      }
    }
    @java.lang.Override
    public Builder clear() {
      // Resets every field and the whole presence mask. A cleared builder therefore builds a
      // message equal to the default instance.
      super.clear();
      bitField0_ = 0;
      openCount_ = 0L;
      closeCount_ = 0L;
      closedSumAgeDuration_ = null;
      // The nested builder is disposed and dropped, so it stops reporting to this builder and the
      // next access starts from a fresh default value.
      if (closedSumAgeDurationBuilder_ != null) {
        closedSumAgeDurationBuilder_.dispose();
        closedSumAgeDurationBuilder_ = null;
      }
      recentClosedMaxAgeNs_ = 0L;
      recentClosedMaxAgeDetailStrId_ = 0;
      remainOpenedAvgAgeNs_ = 0L;
      remainOpenedMaxAgeNs_ = 0L;
      remainOpenedMaxAgeDetailStrId_ = 0;
      return this;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return Counters.internal_static_com_alvero_protocol_ResourceCounterProto_descriptor;
    }

    @java.lang.Override
    public com.alvero.protocol.generated.ResourceCounterProto getDefaultInstanceForType() {
      return com.alvero.protocol.generated.ResourceCounterProto.getDefaultInstance();
    }

    @java.lang.Override
    public com.alvero.protocol.generated.ResourceCounterProto build() {
      // isInitialized is true for every instance of this type, so with the fields shown the
      // exception branch is not reached and build returns the same as buildPartial.
      com.alvero.protocol.generated.ResourceCounterProto result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @java.lang.Override
    public com.alvero.protocol.generated.ResourceCounterProto buildPartial() {
      com.alvero.protocol.generated.ResourceCounterProto result = new com.alvero.protocol.generated.ResourceCounterProto(this);
      // When no field has been assigned, buildPartial0 is skipped. The new message then keeps
      // every default and an empty presence mask.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(com.alvero.protocol.generated.ResourceCounterProto result) {
      // The builder tracks eight bits, one per field: 0x01 open count, 0x02 close count, 0x04
      // Duration, 0x08 recent closed max age and 0x10 its detail id. The rest are 0x20 remaining
      // average age, 0x40 remaining max age and 0x80 its detail id. Only fields with their bit set
      // are copied; the rest keep the message defaults.
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.openCount_ = openCount_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.closeCount_ = closeCount_;
      }
      // The message keeps a presence bit only for the Duration, so builder bit 0x04 maps to
      // message bit 0x01. For example, a builder mask of 0x05 copies openCount_ and the Duration
      // and leaves result.bitField0_ at 0x01.
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000004) != 0)) {
        // When a nested builder exists it owns the current value and closedSumAgeDuration_ is
        // null, so the value comes from that builder's build instead.
        result.closedSumAgeDuration_ = closedSumAgeDurationBuilder_ == null
            ? closedSumAgeDuration_
            : closedSumAgeDurationBuilder_.build();
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.recentClosedMaxAgeNs_ = recentClosedMaxAgeNs_;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.recentClosedMaxAgeDetailStrId_ = recentClosedMaxAgeDetailStrId_;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        result.remainOpenedAvgAgeNs_ = remainOpenedAvgAgeNs_;
      }
      if (((from_bitField0_ & 0x00000040) != 0)) {
        result.remainOpenedMaxAgeNs_ = remainOpenedMaxAgeNs_;
      }
      if (((from_bitField0_ & 0x00000080) != 0)) {
        result.remainOpenedMaxAgeDetailStrId_ = remainOpenedMaxAgeDetailStrId_;
      }
      // ORed in instead of assigned, so any bit the message already holds is kept.
      result.bitField0_ |= to_bitField0_;
    }

    @java.lang.Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // A message of this exact type takes the typed merge below. Any other Message goes through
      // the superclass's reflective merge.
      if (other instanceof com.alvero.protocol.generated.ResourceCounterProto) {
        return mergeFrom((com.alvero.protocol.generated.ResourceCounterProto)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(com.alvero.protocol.generated.ResourceCounterProto other) {
      // Merging the default instance changes nothing, so the method returns at once without even
      // calling onChanged.
      if (other == com.alvero.protocol.generated.ResourceCounterProto.getDefaultInstance()) return this;
      // Each scalar is copied only when non-zero in other, so a merge never resets a value here to
      // zero. For example, this openCount 7 merged with other openCount 0 stays 7, while other
      // openCount 3 replaces it with 3.
      if (other.getOpenCount() != 0L) {
        setOpenCount(other.getOpenCount());
      }
      if (other.getCloseCount() != 0L) {
        setCloseCount(other.getCloseCount());
      }
      // The Duration is merged field by field instead of replaced. Whether to merge depends on
      // other's presence bit, not on its value.
      if (other.hasClosedSumAgeDuration()) {
        mergeClosedSumAgeDuration(other.getClosedSumAgeDuration());
      }
      if (other.getRecentClosedMaxAgeNs() != 0L) {
        setRecentClosedMaxAgeNs(other.getRecentClosedMaxAgeNs());
      }
      if (other.getRecentClosedMaxAgeDetailStrId() != 0) {
        setRecentClosedMaxAgeDetailStrId(other.getRecentClosedMaxAgeDetailStrId());
      }
      if (other.getRemainOpenedAvgAgeNs() != 0L) {
        setRemainOpenedAvgAgeNs(other.getRemainOpenedAvgAgeNs());
      }
      if (other.getRemainOpenedMaxAgeNs() != 0L) {
        setRemainOpenedMaxAgeNs(other.getRemainOpenedMaxAgeNs());
      }
      if (other.getRemainOpenedMaxAgeDetailStrId() != 0) {
        setRemainOpenedMaxAgeDetailStrId(other.getRemainOpenedMaxAgeDetailStrId());
      }
      // Unknown fields from both messages are combined. onChanged then notifies a parent builder
      // once for the whole merge.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @java.lang.Override
    public final boolean isInitialized() {
      // No field is required, so any combination of set and unset fields can be built.
      return true;
    }

    @java.lang.Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // The registry is passed on to nested message parsing, so a null one is rejected here before
      // any input is read.
      if (extensionRegistry == null) {
        throw new java.lang.NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag packs the field number and wire type as (number << 3) | type. Tag 0 means the
          // input has ended, so the loop stops.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 8 is field 1 with wire type 0, a varint: 1 << 3 | 0. The same rule gives 16, 32,
            // 40, 48, 56 and 64 for fields 2 and 4 to 8. Each case also sets the field's bit, so
            // even an explicit zero on the wire is copied by buildPartial0.
            case 8: {
              openCount_ = input.readInt64();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            case 16: {
              closeCount_ = input.readInt64();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            // Tag 26 is field 3 with wire type 2, length-delimited. readMessage merges into the
            // nested builder, so if the field appears twice in the input the two Durations are
            // merged, not replaced.
            case 26: {
              input.readMessage(
                  internalGetClosedSumAgeDurationFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000004;
              break;
            } // case 26
            case 32: {
              recentClosedMaxAgeNs_ = input.readInt64();
              bitField0_ |= 0x00000008;
              break;
            } // case 32
            case 40: {
              recentClosedMaxAgeDetailStrId_ = input.readInt32();
              bitField0_ |= 0x00000010;
              break;
            } // case 40
            case 48: {
              remainOpenedAvgAgeNs_ = input.readInt64();
              bitField0_ |= 0x00000020;
              break;
            } // case 48
            case 56: {
              remainOpenedMaxAgeNs_ = input.readInt64();
              bitField0_ |= 0x00000040;
              break;
            } // case 56
            case 64: {
              remainOpenedMaxAgeDetailStrId_ = input.readInt32();
              bitField0_ |= 0x00000080;
              break;
            } // case 64
            // Unknown tags are kept as unknown fields. These include fields this schema does not
            // list and listed fields sent with another wire type, such as tag 10 for field 1 as
            // bytes. parseUnknownField returns false only for an end-group tag, which ends this
            // message.
            default: {
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // unwrapIOException rethrows the underlying IOException when the protocol error only
        // wrapped a stream failure, so callers see the original I/O error.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent builder learns of the fields already read
        // before the error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Builder-side presence mask with one bit per field, unlike the message's single bit.
     * buildPartial0 shows how the bits map.
     */
    private int bitField0_;

    private long openCount_ ;
    /**
     * <code>int64 open_count = 1;</code>
     * @return The openCount.
     */
    @java.lang.Override
    public long getOpenCount() {
      return openCount_;
    }
    /**
     * <code>int64 open_count = 1;</code>
     * @param value The openCount to set.
     * @return This builder for chaining.
     */
    public Builder setOpenCount(long value) {

      // Any value, zero included, marks the field as assigned for buildPartial0. The wire format
      // still omits the field when it is zero.
      openCount_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>int64 open_count = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearOpenCount() {
      // Clearing drops the bit and zeroes the value, so the built message holds the default 0 for
      // this field.
      bitField0_ = (bitField0_ & ~0x00000001);
      openCount_ = 0L;
      onChanged();
      return this;
    }

    private long closeCount_ ;
    /**
     * <code>int64 close_count = 2;</code>
     * @return The closeCount.
     */
    @java.lang.Override
    public long getCloseCount() {
      return closeCount_;
    }
    /**
     * <code>int64 close_count = 2;</code>
     * @param value The closeCount to set.
     * @return This builder for chaining.
     */
    public Builder setCloseCount(long value) {

      closeCount_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>int64 close_count = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearCloseCount() {
      bitField0_ = (bitField0_ & ~0x00000002);
      closeCount_ = 0L;
      onChanged();
      return this;
    }

    /**
     * Holds the value only while no nested builder exists. Once closedSumAgeDurationBuilder_ is
     * created it takes the value over and this field is set to null.
     */
    private com.alvero.protocol.generated.Duration closedSumAgeDuration_;
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.Duration, com.alvero.protocol.generated.Duration.Builder, com.alvero.protocol.generated.DurationOrBuilder> closedSumAgeDurationBuilder_;
    /**
     * <pre>
     * What was resource lifetime on close.
     * </pre>
     *
     * <code>optional .com.alvero.protocol.Duration closed_sum_age_duration = 3;</code>
     * @return Whether the closedSumAgeDuration field is set.
     */
    public boolean hasClosedSumAgeDuration() {
      // Reports the bit, not whether a value object exists. After getClosedSumAgeDurationBuilder
      // it is true even if nothing was set on the nested builder.
      return ((bitField0_ & 0x00000004) != 0);
    }
    /**
     * <pre>
     * What was resource lifetime on close.
     * </pre>
     *
     * <code>optional .com.alvero.protocol.Duration closed_sum_age_duration = 3;</code>
     * @return The closedSumAgeDuration.
     */
    public com.alvero.protocol.generated.Duration getClosedSumAgeDuration() {
      // Reads from whichever holder currently owns the value. With neither holding one, it returns
      // Duration's default instance, never null.
      if (closedSumAgeDurationBuilder_ == null) {
        return closedSumAgeDuration_ == null ? com.alvero.protocol.generated.Duration.getDefaultInstance() : closedSumAgeDuration_;
      } else {
        return closedSumAgeDurationBuilder_.getMessage();
      }
    }
    /**
     * <pre>
     * What was resource lifetime on close.
     * </pre>
     *
     * <code>optional .com.alvero.protocol.Duration closed_sum_age_duration = 3;</code>
     */
    public Builder setClosedSumAgeDuration(com.alvero.protocol.generated.Duration value) {
      if (closedSumAgeDurationBuilder_ == null) {
        // Null is rejected only on this path. When a nested builder is present, the value goes to
        // setMessage instead.
        if (value == null) {
          throw new NullPointerException();
        }
        closedSumAgeDuration_ = value;
      } else {
        closedSumAgeDurationBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * What was resource lifetime on close.
     * </pre>
     *
     * <code>optional .com.alvero.protocol.Duration closed_sum_age_duration = 3;</code>
     */
    public Builder setClosedSumAgeDuration(
        com.alvero.protocol.generated.Duration.Builder builderForValue) {
      if (closedSumAgeDurationBuilder_ == null) {
        // The passed builder is built at this moment, so later changes to it do not reach this
        // field.
        closedSumAgeDuration_ = builderForValue.build();
      } else {
        closedSumAgeDurationBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * What was resource lifetime on close.
     * </pre>
     *
     * <code>optional .com.alvero.protocol.Duration closed_sum_age_duration = 3;</code>
     */
    public Builder mergeClosedSumAgeDuration(com.alvero.protocol.generated.Duration value) {
      if (closedSumAgeDurationBuilder_ == null) {
        // An existing non-default value is combined with value field by field through the nested
        // builder. An unset or default value is simply replaced by value, without copying.
        if (((bitField0_ & 0x00000004) != 0) &&
          closedSumAgeDuration_ != null &&
          closedSumAgeDuration_ != com.alvero.protocol.generated.Duration.getDefaultInstance()) {
          getClosedSumAgeDurationBuilder().mergeFrom(value);
        } else {
          closedSumAgeDuration_ = value;
        }
      } else {
        closedSumAgeDurationBuilder_.mergeFrom(value);
      }
      // The bit is set only when closedSumAgeDuration_ holds a value afterwards. Once a nested
      // builder has taken over, that field is null and this step sets nothing.
      if (closedSumAgeDuration_ != null) {
        bitField0_ |= 0x00000004;
        onChanged();
      }
      return this;
    }
    /**
     * <pre>
     * What was resource lifetime on close.
     * </pre>
     *
     * <code>optional .com.alvero.protocol.Duration closed_sum_age_duration = 3;</code>
     */
    public Builder clearClosedSumAgeDuration() {
      // Clears the bit and both holders. The nested builder is disposed, so a later access starts
      // from the default value.
      bitField0_ = (bitField0_ & ~0x00000004);
      closedSumAgeDuration_ = null;
      if (closedSumAgeDurationBuilder_ != null) {
        closedSumAgeDurationBuilder_.dispose();
        closedSumAgeDurationBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <pre>
     * What was resource lifetime on close.
     * </pre>
     *
     * <code>optional .com.alvero.protocol.Duration closed_sum_age_duration = 3;</code>
     */
    public com.alvero.protocol.generated.Duration.Builder getClosedSumAgeDurationBuilder() {
      // Asking for the nested builder marks the field present and reports a change up front. Edits
      // made later through the returned builder would otherwise go unseen by buildPartial0.
      bitField0_ |= 0x00000004;
      onChanged();
      return internalGetClosedSumAgeDurationFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * What was resource lifetime on close.
     * </pre>
     *
     * <code>optional .com.alvero.protocol.Duration closed_sum_age_duration = 3;</code>
     */
    public com.alvero.protocol.generated.DurationOrBuilder getClosedSumAgeDurationOrBuilder() {
      // Returns a live view through the nested builder when one exists. Otherwise it returns the
      // stored value, or the default instance when none is stored.
      if (closedSumAgeDurationBuilder_ != null) {
        return closedSumAgeDurationBuilder_.getMessageOrBuilder();
      } else {
        return closedSumAgeDuration_ == null ?
            com.alvero.protocol.generated.Duration.getDefaultInstance() : closedSumAgeDuration_;
      }
    }
    /**
     * <pre>
     * What was resource lifetime on close.
     * </pre>
     *
     * <code>optional .com.alvero.protocol.Duration closed_sum_age_duration = 3;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.Duration, com.alvero.protocol.generated.Duration.Builder, com.alvero.protocol.generated.DurationOrBuilder> 
        internalGetClosedSumAgeDurationFieldBuilder() {
      // Creates the nested builder lazily, seeded with the current value, with this builder as its
      // parent and its isClean state passed along. closedSumAgeDuration_ is then nulled, so the
      // nested builder is the only holder of the value from here on.
      if (closedSumAgeDurationBuilder_ == null) {
        closedSumAgeDurationBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            com.alvero.protocol.generated.Duration, com.alvero.protocol.generated.Duration.Builder, com.alvero.protocol.generated.DurationOrBuilder>(
                getClosedSumAgeDuration(),
                getParentForChildren(),
                isClean());
        closedSumAgeDuration_ = null;
      }
      return closedSumAgeDurationBuilder_;
    }

    private long recentClosedMaxAgeNs_ ;
    /**
     * <pre>
     * Max age of a resource closed recently.
     * </pre>
     *
     * <code>int64 recent_closed_max_age_ns = 4;</code>
     * @return The recentClosedMaxAgeNs.
     */
    @java.lang.Override
    public long getRecentClosedMaxAgeNs() {
      return recentClosedMaxAgeNs_;
    }
    /**
     * <pre>
     * Max age of a resource closed recently.
     * </pre>
     *
     * <code>int64 recent_closed_max_age_ns = 4;</code>
     * @param value The recentClosedMaxAgeNs to set.
     * @return This builder for chaining.
     */
    public Builder setRecentClosedMaxAgeNs(long value) {

      // The nanosecond value is stored as given. There is no range check, so negative ages are
      // accepted and serialize as ten-byte varints.
      recentClosedMaxAgeNs_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Max age of a resource closed recently.
     * </pre>
     *
     * <code>int64 recent_closed_max_age_ns = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearRecentClosedMaxAgeNs() {
      bitField0_ = (bitField0_ & ~0x00000008);
      recentClosedMaxAgeNs_ = 0L;
      onChanged();
      return this;
    }

    private int recentClosedMaxAgeDetailStrId_ ;
    /**
     * <code>int32 recent_closed_max_age_detail_str_id = 5;</code>
     * @return The recentClosedMaxAgeDetailStrId.
     */
    @java.lang.Override
    public int getRecentClosedMaxAgeDetailStrId() {
      return recentClosedMaxAgeDetailStrId_;
    }
    /**
     * <code>int32 recent_closed_max_age_detail_str_id = 5;</code>
     * @param value The recentClosedMaxAgeDetailStrId to set.
     * @return This builder for chaining.
     */
    public Builder setRecentClosedMaxAgeDetailStrId(int value) {

      // Any int is accepted. Zero leaves the field off the wire even though the bit marks it as
      // assigned.
      recentClosedMaxAgeDetailStrId_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <code>int32 recent_closed_max_age_detail_str_id = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearRecentClosedMaxAgeDetailStrId() {
      bitField0_ = (bitField0_ & ~0x00000010);
      recentClosedMaxAgeDetailStrId_ = 0;
      onChanged();
      return this;
    }

    private long remainOpenedAvgAgeNs_ ;
    /**
     * <pre>
     * Average age of resources, that were not closed by the end of stats collection.
     * </pre>
     *
     * <code>int64 remain_opened_avg_age_ns = 6;</code>
     * @return The remainOpenedAvgAgeNs.
     */
    @java.lang.Override
    public long getRemainOpenedAvgAgeNs() {
      return remainOpenedAvgAgeNs_;
    }
    /**
     * <pre>
     * Average age of resources, that were not closed by the end of stats collection.
     * </pre>
     *
     * <code>int64 remain_opened_avg_age_ns = 6;</code>
     * @param value The remainOpenedAvgAgeNs to set.
     * @return This builder for chaining.
     */
    public Builder setRemainOpenedAvgAgeNs(long value) {

      // Set independently of remainOpenedMaxAgeNs_. Nothing here checks that the average stays at
      // or below the maximum.
      remainOpenedAvgAgeNs_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Average age of resources, that were not closed by the end of stats collection.
     * </pre>
     *
     * <code>int64 remain_opened_avg_age_ns = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearRemainOpenedAvgAgeNs() {
      bitField0_ = (bitField0_ & ~0x00000020);
      remainOpenedAvgAgeNs_ = 0L;
      onChanged();
      return this;
    }

    private long remainOpenedMaxAgeNs_ ;
    /**
     * <pre>
     * Max age of a resource that was left opened by the end of stats collection.
     * </pre>
     *
     * <code>int64 remain_opened_max_age_ns = 7;</code>
     * @return The remainOpenedMaxAgeNs.
     */
    @java.lang.Override
    public long getRemainOpenedMaxAgeNs() {
      return remainOpenedMaxAgeNs_;
    }
    /**
     * <pre>
     * Max age of a resource that was left opened by the end of stats collection.
     * </pre>
     *
     * <code>int64 remain_opened_max_age_ns = 7;</code>
     * @param value The remainOpenedMaxAgeNs to set.
     * @return This builder for chaining.
     */
    public Builder setRemainOpenedMaxAgeNs(long value) {

      // Like the other age setters, this marks bit 0x40 even for zero, and buildPartial0 then
      // copies the value.
      remainOpenedMaxAgeNs_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Max age of a resource that was left opened by the end of stats collection.
     * </pre>
     *
     * <code>int64 remain_opened_max_age_ns = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearRemainOpenedMaxAgeNs() {
      bitField0_ = (bitField0_ & ~0x00000040);
      remainOpenedMaxAgeNs_ = 0L;
      onChanged();
      return this;
    }

    private int remainOpenedMaxAgeDetailStrId_ ;
    /**
     * <code>int32 remain_opened_max_age_detail_str_id = 8;</code>
     * @return The remainOpenedMaxAgeDetailStrId.
     */
    @java.lang.Override
    public int getRemainOpenedMaxAgeDetailStrId() {
      return remainOpenedMaxAgeDetailStrId_;
    }
    /**
     * <code>int32 remain_opened_max_age_detail_str_id = 8;</code>
     * @param value The remainOpenedMaxAgeDetailStrId to set.
     * @return This builder for chaining.
     */
    public Builder setRemainOpenedMaxAgeDetailStrId(int value) {

      // Bit 0x80 records the assignment, so buildPartial0 copies this id to the built message.
      remainOpenedMaxAgeDetailStrId_ = value;
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }
    /**
     * <code>int32 remain_opened_max_age_detail_str_id = 8;</code>
     * @return This builder for chaining.
     */
    public Builder clearRemainOpenedMaxAgeDetailStrId() {
      bitField0_ = (bitField0_ & ~0x00000080);
      remainOpenedMaxAgeDetailStrId_ = 0;
      onChanged();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:com.alvero.protocol.generated.ResourceCounterProto)
  }

  // @@protoc_insertion_point(class_scope:com.alvero.protocol.generated.ResourceCounterProto)
  private static final com.alvero.protocol.generated.ResourceCounterProto DEFAULT_INSTANCE;
  static {
    // Created once in the static initializer with all defaults. newBuilder, toBuilder and the
    // typed mergeFrom compare against it by identity.
    DEFAULT_INSTANCE = new com.alvero.protocol.generated.ResourceCounterProto();
  }

  public static com.alvero.protocol.generated.ResourceCounterProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<ResourceCounterProto>
      PARSER = new com.google.protobuf.AbstractParser<ResourceCounterProto>() {
    @java.lang.Override
    public ResourceCounterProto parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Each parse starts from a new empty Builder, so no state is shared between parses.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // On failure the exception carries whatever was read so far as an unfinished message. It
        // is made with buildPartial, so no initialization check runs.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // An uninitialized-message error is turned into the same protocol exception type, so
        // callers handle one kind of failure.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        // Any other I/O failure is wrapped as well, again with the partial message attached.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // Returns without an initialization check. The parser base class's parseFrom entry points
      // run that check separately.
      return builder.buildPartial();
    }
  };

  /**
   * One shared parser holds no per-call state. The same instance is returned here and by
   * getParserForType.
   */
  public static com.google.protobuf.Parser<ResourceCounterProto> parser() {
    return PARSER;
  }

  @java.lang.Override
  public com.google.protobuf.Parser<ResourceCounterProto> getParserForType() {
    return PARSER;
  }

  @java.lang.Override
  public com.alvero.protocol.generated.ResourceCounterProto getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
