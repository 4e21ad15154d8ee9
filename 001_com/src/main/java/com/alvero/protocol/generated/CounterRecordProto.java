/*
 * Defines an immutable protobuf message that holds two int64 timestamps and a oneof named counter,
 * which carries at most one of four nested counter messages, plus a mutable Builder that assembles
 * it. Bytes come in through the static parseFrom and parseDelimitedFrom methods, which all hand
 * them to PARSER; PARSER fills a fresh Builder through its tag-reading mergeFrom and freezes it
 * with buildPartial. Output goes through writeTo and getSerializedSize, which skip zero timestamps
 * and write only the active oneof member. Both the message and the Builder track the oneof as a
 * case number plus one Object slot. The Builder may move that slot's value into a lazily created
 * per-field sub-builder, so its accessors check both places.
 */
package com.alvero.protocol.generated;

/**
 * Protobuf type {@code com.alvero.protocol.generated.CounterRecordProto}
 */
public final class CounterRecordProto extends
    com.google.protobuf.GeneratedMessage implements
    // @@protoc_insertion_point(message_implements:com.alvero.protocol.generated.CounterRecordProto)
    CounterRecordProtoOrBuilder {
/**
 * Fixed at zero; Java serialization of this class relies on the protobuf library's own serialized
 * form rather than on field layout.
 */
private static final long serialVersionUID = 0L;
  static {
    // Runs once, at class load, before any instance exists. It asks the protobuf runtime on the
    // classpath whether it accepts the gencode version listed here. If it does not, the check
    // throws and class initialization fails, rather than failing later at parse time.
    com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
      com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 34,
      /* patch= */ 1,
      /* suffix= */ "",
      "CounterRecordProto");
  }
  // Use CounterRecordProto.newBuilder() to construct.
  private CounterRecordProto(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
    // The base constructor only captures builder-level state such as unknown fields.
    // Builder.buildPartial copies the timestamps and the oneof into the new object after this
    // returns.
    super(builder);
  }
  /**
   * Used only to create DEFAULT_INSTANCE. Every field keeps its Java default: both timestamps are
   * 0, counterCase_ is 0 and counter_ is null.
   */
  private CounterRecordProto() {
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    // The descriptor comes from the shared Database holder, so the message and its Builder report
    // the same schema object.
    return Database.internal_static_com_alvero_protocol_CounterRecordProto_descriptor;
  }

  @Override
  public com.google.protobuf.Descriptors.Descriptor
      getDescriptorForType() {
    // The instance-level variant returns the same static descriptor as getDescriptor, so
    // reflection gives one answer whether it starts from the class or from an instance.
    return Database.internal_static_com_alvero_protocol_CounterRecordProto_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The accessor table backs reflective field access. ensureFieldAccessorsInitialized binds it
    // to this class and its Builder on first use, and later calls return the table already bound.
    return Database.internal_static_com_alvero_protocol_CounterRecordProto_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            CounterRecordProto.class, CounterRecordProto.Builder.class);
  }

  /**
   * Holds the field number of the active oneof member, or 0 when none is set. Every accessor
   * trusts that counter_ holds an instance of the type matching this number, so the two must
   * always change together.
   */
  private int counterCase_ = 0;
  @SuppressWarnings("serial")
  private java.lang.Object counter_;
  /**
   * Maps oneof member field numbers to constants. Number 3 and any number above 7 are not members,
   * which is why forNumber has a null default.
   */
  public enum CounterCase
      implements com.google.protobuf.Internal.EnumLite,
          com.google.protobuf.AbstractMessageLite.InternalOneOfEnum {
    ABSOLUTE_VALUE_COUNTER(4),
    MEMORY_POOL_COUNTER(5),
    CALL_COUNTER(6),
    RESOURCE_COUNTER(7),
    COUNTER_NOT_SET(0);
    private final int value;
    private CounterCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static CounterCase valueOf(int value) {
      // Kept only as a delegate, so both lookup names behave the same, including returning null
      // for unknown numbers.
      return forNumber(value);
    }

    /**
     * Returns null rather than throwing for a number that names no member. For example, 3 yields
     * null, while 0 yields COUNTER_NOT_SET.
     */
    public static CounterCase forNumber(int value) {
      switch (value) {
        case 4: return ABSOLUTE_VALUE_COUNTER;
        case 5: return MEMORY_POOL_COUNTER;
        case 6: return CALL_COUNTER;
        case 7: return RESOURCE_COUNTER;
        case 0: return COUNTER_NOT_SET;
        default: return null;
      }
    }
    /**
     * Returns the field number passed to the constructor, e.g. 6 for CALL_COUNTER. It matches the
     * values stored in counterCase_.
     */
    public int getNumber() {
      return this.value;
    }
  };

  public CounterCase
  getCounterCase() {
    // counterCase_ is only ever set to 0 or 4 through 7, so this never yields null for a built
    // message.
    return CounterCase.forNumber(
        counterCase_);
  }

  public static final int UPTIME_TS_FIELD_NUMBER = 1;
  /**
   * Stays 0 unless the Builder had bit 0x1 set when it built this object; 0 also means the field
   * is left off the wire.
   */
  private long uptimeTs_ = 0L;
  /**
   * <code>int64 uptime_ts = 1;</code>
   * @return The uptimeTs.
   */
  @java.lang.Override
  public long getUptimeTs() {
    // Returns 0 both when the field was never set and when it was set to 0. proto3 scalars carry
    // no presence, so the two cases look the same.
    return uptimeTs_;
  }

  public static final int ABS_TS_FIELD_NUMBER = 2;
  /**
   * Stays 0 unless the Builder had bit 0x2 set when it built this object; like uptimeTs_, a 0 is
   * not serialized.
   */
  private long absTs_ = 0L;
  /**
   * <code>int64 abs_ts = 2;</code>
   * @return The absTs.
   */
  @java.lang.Override
  public long getAbsTs() {
    // Returns the stored timestamp; as with getUptimeTs, a 0 result cannot tell an unset field
    // from an explicit 0.
    return absTs_;
  }

  /**
   * Also serves as the oneof case value and the wire field number; writeTo, getSerializedSize and
   * hashCode all key on 4 for this member.
   */
  public static final int ABSOLUTE_VALUE_COUNTER_FIELD_NUMBER = 4;
  /**
   * <code>.com.alvero.protocol.AbsoluteValueCounterProto absolute_value_counter = 4;</code>
   * @return Whether the absoluteValueCounter field is set.
   */
  @java.lang.Override
  public boolean hasAbsoluteValueCounter() {
    // Presence depends only on the case number, so a member explicitly set to an empty message
    // still reports true.
    return counterCase_ == 4;
  }
  /**
   * <code>.com.alvero.protocol.AbsoluteValueCounterProto absolute_value_counter = 4;</code>
   * @return The absoluteValueCounter.
   */
  @java.lang.Override
  public com.alvero.protocol.generated.AbsoluteValueCounterProto getAbsoluteValueCounter() {
    // The cast is valid because counterCase_ 4 is only ever paired with this type in counter_.
    if (counterCase_ == 4) {
       return (com.alvero.protocol.generated.AbsoluteValueCounterProto) counter_;
    }
    // When another member or none is active, the shared empty instance is returned instead of
    // null, so callers can chain getters without null checks.
    return com.alvero.protocol.generated.AbsoluteValueCounterProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.AbsoluteValueCounterProto absolute_value_counter = 4;</code>
   */
  @java.lang.Override
  public com.alvero.protocol.generated.AbsoluteValueCounterProtoOrBuilder getAbsoluteValueCounterOrBuilder() {
    // The message is immutable, so the OrBuilder view is just the stored message or the empty
    // default, the same object getAbsoluteValueCounter returns.
    if (counterCase_ == 4) {
       return (com.alvero.protocol.generated.AbsoluteValueCounterProto) counter_;
    }
    return com.alvero.protocol.generated.AbsoluteValueCounterProto.getDefaultInstance();
  }

  public static final int MEMORY_POOL_COUNTER_FIELD_NUMBER = 5;
  /**
   * <code>.com.alvero.protocol.MemoryPoolCounterProto memory_pool_counter = 5;</code>
   * @return Whether the memoryPoolCounter field is set.
   */
  @java.lang.Override
  public boolean hasMemoryPoolCounter() {
    // Same presence rule as member 4: true only while counterCase_ is 5.
    return counterCase_ == 5;
  }
  /**
   * <code>.com.alvero.protocol.MemoryPoolCounterProto memory_pool_counter = 5;</code>
   * @return The memoryPoolCounter.
   */
  @java.lang.Override
  public com.alvero.protocol.generated.MemoryPoolCounterProto getMemoryPoolCounter() {
    // Returns the stored value only when case 5 is active; any other case yields the empty
    // default, never null.
    if (counterCase_ == 5) {
       return (com.alvero.protocol.generated.MemoryPoolCounterProto) counter_;
    }
    return com.alvero.protocol.generated.MemoryPoolCounterProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.MemoryPoolCounterProto memory_pool_counter = 5;</code>
   */
  @java.lang.Override
  public com.alvero.protocol.generated.MemoryPoolCounterProtoOrBuilder getMemoryPoolCounterOrBuilder() {
    // Same object as getMemoryPoolCounter; an immutable message has no separate builder view.
    if (counterCase_ == 5) {
       return (com.alvero.protocol.generated.MemoryPoolCounterProto) counter_;
    }
    return com.alvero.protocol.generated.MemoryPoolCounterProto.getDefaultInstance();
  }

  public static final int CALL_COUNTER_FIELD_NUMBER = 6;
  /**
   * <code>.com.alvero.protocol.CallCounterProto call_counter = 6;</code>
   * @return Whether the callCounter field is set.
   */
  @java.lang.Override
  public boolean hasCallCounter() {
    // True only while counterCase_ is 6, even when the stored call counter is empty.
    return counterCase_ == 6;
  }
  /**
   * <code>.com.alvero.protocol.CallCounterProto call_counter = 6;</code>
   * @return The callCounter.
   */
  @java.lang.Override
  public com.alvero.protocol.generated.CallCounterProto getCallCounter() {
    // Returns the stored value for case 6, otherwise the shared empty instance.
    if (counterCase_ == 6) {
       return (com.alvero.protocol.generated.CallCounterProto) counter_;
    }
    return com.alvero.protocol.generated.CallCounterProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.CallCounterProto call_counter = 6;</code>
   */
  @java.lang.Override
  public com.alvero.protocol.generated.CallCounterProtoOrBuilder getCallCounterOrBuilder() {
    // Same object as getCallCounter; an immutable message has no separate builder view.
    if (counterCase_ == 6) {
       return (com.alvero.protocol.generated.CallCounterProto) counter_;
    }
    return com.alvero.protocol.generated.CallCounterProto.getDefaultInstance();
  }

  public static final int RESOURCE_COUNTER_FIELD_NUMBER = 7;
  /**
   * <code>.com.alvero.protocol.ResourceCounterProto resource_counter = 7;</code>
   * @return Whether the resourceCounter field is set.
   */
  @java.lang.Override
  public boolean hasResourceCounter() {
    // True only while counterCase_ is 7.
    return counterCase_ == 7;
  }
  /**
   * <code>.com.alvero.protocol.ResourceCounterProto resource_counter = 7;</code>
   * @return The resourceCounter.
   */
  @java.lang.Override
  public com.alvero.protocol.generated.ResourceCounterProto getResourceCounter() {
    // Returns the stored value for case 7, otherwise the shared empty instance.
    if (counterCase_ == 7) {
       return (com.alvero.protocol.generated.ResourceCounterProto) counter_;
    }
    return com.alvero.protocol.generated.ResourceCounterProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.ResourceCounterProto resource_counter = 7;</code>
   */
  @java.lang.Override
  public com.alvero.protocol.generated.ResourceCounterProtoOrBuilder getResourceCounterOrBuilder() {
    // Same object as getResourceCounter; an immutable message has no separate builder view.
    if (counterCase_ == 7) {
       return (com.alvero.protocol.generated.ResourceCounterProto) counter_;
    }
    return com.alvero.protocol.generated.ResourceCounterProto.getDefaultInstance();
  }

  /**
   * Tri-state cache: -1 not yet checked, 1 initialized, 0 not initialized. Only the value 1 is
   * ever stored.
   */
  private byte memoizedIsInitialized = -1;
  @java.lang.Override
  public final boolean isInitialized() {
    // The message has no required fields, so the first call stores 1 and returns true. The 0
    // branch can never be taken.
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @java.lang.Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // Tag 8 is field 1 with varint wire type, (1 << 3) | 0. A zero timestamp writes nothing, so
    // parsing the output yields 0 again.
    if (uptimeTs_ != 0L) {
      output.writeInt64(1, uptimeTs_);
    }
    if (absTs_ != 0L) {
      output.writeInt64(2, absTs_);
    }
    // At most one of these four checks can match, because counterCase_ holds a single number.
    // Members are written in ascending field order.
    if (counterCase_ == 4) {
      output.writeMessage(4, (com.alvero.protocol.generated.AbsoluteValueCounterProto) counter_);
    }
    if (counterCase_ == 5) {
      output.writeMessage(5, (com.alvero.protocol.generated.MemoryPoolCounterProto) counter_);
    }
    if (counterCase_ == 6) {
      output.writeMessage(6, (com.alvero.protocol.generated.CallCounterProto) counter_);
    }
    if (counterCase_ == 7) {
      output.writeMessage(7, (com.alvero.protocol.generated.ResourceCounterProto) counter_);
    }
    // Unknown fields kept from parsing are written last, so bytes from a newer schema survive a
    // parse-and-write round trip.
    getUnknownFields().writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // memoizedSize starts at -1. The message is immutable, so the size computed on the first call
    // stays valid for every later call.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // computeInt64Size counts the tag plus the varint. uptimeTs_ = 1 adds 2 bytes. A negative
    // value such as -1 adds 11, because negative int64 values are encoded as ten-byte varints.
    if (uptimeTs_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(1, uptimeTs_);
    }
    if (absTs_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(2, absTs_);
    }
    // computeMessageSize adds the tag, a varint length prefix and the nested message's own size.
    // Only the active member contributes.
    if (counterCase_ == 4) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(4, (com.alvero.protocol.generated.AbsoluteValueCounterProto) counter_);
    }
    if (counterCase_ == 5) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(5, (com.alvero.protocol.generated.MemoryPoolCounterProto) counter_);
    }
    if (counterCase_ == 6) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(6, (com.alvero.protocol.generated.CallCounterProto) counter_);
    }
    if (counterCase_ == 7) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(7, (com.alvero.protocol.generated.ResourceCounterProto) counter_);
    }
    // Unknown fields are counted last, matching the order in writeTo, so the total equals the
    // bytes writeTo emits.
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    // The identity shortcut avoids comparing the fields of an object with itself.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof com.alvero.protocol.generated.CounterRecordProto)) {
      // Objects that are not this class are handed to the base class comparison instead of simply
      // returning false.
      return super.equals(obj);
    }
    com.alvero.protocol.generated.CounterRecordProto other = (com.alvero.protocol.generated.CounterRecordProto) obj;

    // The timestamps are compared by value; an unset field and an explicit 0 compare equal.
    if (getUptimeTs()
        != other.getUptimeTs()) return false;
    if (getAbsTs()
        != other.getAbsTs()) return false;
    // Comparing cases first means the switch below only has to compare the member that is active
    // on both sides.
    if (!getCounterCase().equals(other.getCounterCase())) return false;
    switch (counterCase_) {
      case 4:
        if (!getAbsoluteValueCounter()
            .equals(other.getAbsoluteValueCounter())) return false;
        break;
      case 5:
        if (!getMemoryPoolCounter()
            .equals(other.getMemoryPoolCounter())) return false;
        break;
      case 6:
        if (!getCallCounter()
            .equals(other.getCallCounter())) return false;
        break;
      case 7:
        if (!getResourceCounter()
            .equals(other.getResourceCounter())) return false;
        break;
      // With no member set on either side, there is nothing more to compare in the oneof.
      case 0:
      default:
    }
    // Unknown fields take part in equality, so two records differing only in preserved unknown
    // data are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @java.lang.Override
  public int hashCode() {
    // Zero marks the cache as empty. A message whose computed hash happens to be 0 is rehashed on
    // every call, which gives the same result.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixing in the descriptor makes messages of different types with equal field values hash
    // differently. Each field number is folded in before its value.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + UPTIME_TS_FIELD_NUMBER;
    // hashLong folds the 64-bit value into an int, so timestamps differing only in their high 32
    // bits still change the hash.
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getUptimeTs());
    hash = (37 * hash) + ABS_TS_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getAbsTs());
    // Only the active member is folded in, keyed by its field number. The same nested message
    // under case 5 and under case 6 therefore gives different hashes.
    switch (counterCase_) {
      case 4:
        hash = (37 * hash) + ABSOLUTE_VALUE_COUNTER_FIELD_NUMBER;
        hash = (53 * hash) + getAbsoluteValueCounter().hashCode();
        break;
      case 5:
        hash = (37 * hash) + MEMORY_POOL_COUNTER_FIELD_NUMBER;
        hash = (53 * hash) + getMemoryPoolCounter().hashCode();
        break;
      case 6:
        hash = (37 * hash) + CALL_COUNTER_FIELD_NUMBER;
        hash = (53 * hash) + getCallCounter().hashCode();
        break;
      case 7:
        hash = (37 * hash) + RESOURCE_COUNTER_FIELD_NUMBER;
        hash = (53 * hash) + getResourceCounter().hashCode();
        break;
      case 0:
      default:
    }
    // Unknown fields join the hash, consistent with equals comparing them.
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static com.alvero.protocol.generated.CounterRecordProto parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Each parseFrom overload hands its input to PARSER. Malformed bytes raise
    // InvalidProtocolBufferException rather than yielding a partial object.
    return PARSER.parseFrom(data);
  }
  public static com.alvero.protocol.generated.CounterRecordProto parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // The registry is passed down for extensions in nested messages; the fields shown here use
    // none.
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.alvero.protocol.generated.CounterRecordProto parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // ByteString input follows the same PARSER path as the ByteBuffer overloads.
    return PARSER.parseFrom(data);
  }
  public static com.alvero.protocol.generated.CounterRecordProto parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Same as the ByteString overload, with the registry passed through to PARSER.
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.alvero.protocol.generated.CounterRecordProto parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // A byte array must hold exactly one message; trailing bytes would be read as more fields.
    return PARSER.parseFrom(data);
  }
  public static com.alvero.protocol.generated.CounterRecordProto parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Same as the byte array overload, with the registry passed through to PARSER.
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.alvero.protocol.generated.CounterRecordProto parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads until the stream ends, so the stream must hold exactly one message.
    // parseWithIOException rethrows the underlying IOException instead of wrapping it.
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static com.alvero.protocol.generated.CounterRecordProto parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    // Same stream handling as the single-argument InputStream overload, with the registry passed
    // through.
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static com.alvero.protocol.generated.CounterRecordProto parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads a varint length prefix first and then only that many bytes, so several records can be
    // read in sequence from one stream.
    return com.google.protobuf.GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static com.alvero.protocol.generated.CounterRecordProto parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    // Same length-prefixed read as the single-argument variant, with the registry passed through.
    return com.google.protobuf.GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static com.alvero.protocol.generated.CounterRecordProto parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    // Reads from an already open CodedInputStream until it signals the end of input.
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static com.alvero.protocol.generated.CounterRecordProto parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    // Same as the CodedInputStream overload, with the registry passed through.
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @java.lang.Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // toBuilder on the default instance takes the shortcut and returns an empty Builder without
    // merging.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(com.alvero.protocol.generated.CounterRecordProto prototype) {
    // Starts empty and merges prototype. Zero timestamps in prototype stay unset, and the active
    // oneof member, if any, is copied.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @java.lang.Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it skips the merge. Any other instance merges
    // itself into a fresh Builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @java.lang.Override
  protected Builder newBuilderForType(
      com.google.protobuf.AbstractMessage.BuilderParent parent) {
    // The parent is notified through onChanged when this Builder changes, so an enclosing builder
    // can drop its cached built value.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.alvero.protocol.generated.CounterRecordProto}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.alvero.protocol.generated.CounterRecordProto)
      com.alvero.protocol.generated.CounterRecordProtoOrBuilder {
    /**
     * The static descriptor lookup for the Builder; it returns the same object as the message
     * class.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return Database.internal_static_com_alvero_protocol_CounterRecordProto_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Binds the shared accessor table to the message and Builder classes on first use, the same
      // table the message class uses.
      return Database.internal_static_com_alvero_protocol_CounterRecordProto_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.alvero.protocol.generated.CounterRecordProto.class, com.alvero.protocol.generated.CounterRecordProto.Builder.class);
    }

    // Construct using com.alvero.protocol.generated.CounterRecordProto.newBuilder()
    private Builder() {

    }

    private Builder(
        com.google.protobuf.AbstractMessage.BuilderParent parent) {
      // Registers parent so that changes made here propagate to the enclosing builder.
      super(parent);

    }
    @java.lang.Override
    public Builder clear() {
      // The base class clears unknown fields. Existing sub-builders are emptied but kept, so a
      // later getXxxBuilder call reuses them instead of creating new ones.
      super.clear();
      bitField0_ = 0;
      uptimeTs_ = 0L;
      absTs_ = 0L;
      if (absoluteValueCounterBuilder_ != null) {
        absoluteValueCounterBuilder_.clear();
      }
      if (memoryPoolCounterBuilder_ != null) {
        memoryPoolCounterBuilder_.clear();
      }
      if (callCounterBuilder_ != null) {
        callCounterBuilder_.clear();
      }
      if (resourceCounterBuilder_ != null) {
        resourceCounterBuilder_.clear();
      }
      // The oneof must be reset after the sub-builders. Otherwise counter_ could stay paired with
      // a stale case number.
      counterCase_ = 0;
      counter_ = null;
      return this;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return Database.internal_static_com_alvero_protocol_CounterRecordProto_descriptor;
    }

    @java.lang.Override
    public com.alvero.protocol.generated.CounterRecordProto getDefaultInstanceForType() {
      return com.alvero.protocol.generated.CounterRecordProto.getDefaultInstance();
    }

    @java.lang.Override
    public com.alvero.protocol.generated.CounterRecordProto build() {
      // isInitialized on the result always returns true, so this never throws and build behaves
      // like buildPartial.
      com.alvero.protocol.generated.CounterRecordProto result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @java.lang.Override
    public com.alvero.protocol.generated.CounterRecordProto buildPartial() {
      // The new message starts from the defaults of its private constructor. The fields are then
      // copied in by the two helper calls below.
      com.alvero.protocol.generated.CounterRecordProto result = new com.alvero.protocol.generated.CounterRecordProto(this);
      // Skipping the copy when no bit is set leaves both timestamps at their 0 default.
      if (bitField0_ != 0) { buildPartial0(result); }
      buildPartialOneofs(result);
      // onBuilt marks the Builder as clean, so later edits notify the parent builder again.
      onBuilt();
      return result;
    }

    private void buildPartial0(com.alvero.protocol.generated.CounterRecordProto result) {
      // A timestamp is copied only when its bit is set. A field cleared with clearUptimeTs has bit
      // 0x1 off and stays 0 in the result.
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        // Bit 0x1 tracks uptime_ts, set by setUptimeTs or by parsing tag 8.
        result.uptimeTs_ = uptimeTs_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        // Bit 0x2 tracks abs_ts, set by setAbsTs or by parsing tag 16.
        result.absTs_ = absTs_;
      }
    }

    private void buildPartialOneofs(com.alvero.protocol.generated.CounterRecordProto result) {
      // The raw slot is copied first. While a sub-builder owns the active value, counter_ is null,
      // so the matching branch below must replace it with that builder's built message.
      result.counterCase_ = counterCase_;
      result.counter_ = this.counter_;
      if (counterCase_ == 4 &&
          absoluteValueCounterBuilder_ != null) {
        // Builds the nested message now; later edits through the sub-builder do not affect this
        // result.
        result.counter_ = absoluteValueCounterBuilder_.build();
      }
      if (counterCase_ == 5 &&
          memoryPoolCounterBuilder_ != null) {
        // Same as the case 4 branch, for a memory pool counter held in its sub-builder.
        result.counter_ = memoryPoolCounterBuilder_.build();
      }
      if (counterCase_ == 6 &&
          callCounterBuilder_ != null) {
        // Same as the case 4 branch, for a call counter held in its sub-builder.
        result.counter_ = callCounterBuilder_.build();
      }
      if (counterCase_ == 7 &&
          resourceCounterBuilder_ != null) {
        // Same as the case 4 branch, for a resource counter held in its sub-builder.
        result.counter_ = resourceCounterBuilder_.build();
      }
    }

    @java.lang.Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // Messages of this exact type take the typed path below. Any other message falls back to the
      // reflective base merge.
      if (other instanceof com.alvero.protocol.generated.CounterRecordProto) {
        return mergeFrom((com.alvero.protocol.generated.CounterRecordProto)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(com.alvero.protocol.generated.CounterRecordProto other) {
      // Merging the shared empty instance would change nothing, so it returns at once.
      if (other == com.alvero.protocol.generated.CounterRecordProto.getDefaultInstance()) return this;
      // A zero in other counts as unset and cannot overwrite a nonzero value here. Merging uptime
      // 0 into a builder holding 7 keeps 7.
      if (other.getUptimeTs() != 0L) {
        setUptimeTs(other.getUptimeTs());
      }
      if (other.getAbsTs() != 0L) {
        setAbsTs(other.getAbsTs());
      }
      // When other's member matches the active one, the merge helper combines their fields.
      // Otherwise it replaces the current member and switches the case.
      switch (other.getCounterCase()) {
        case ABSOLUTE_VALUE_COUNTER: {
          mergeAbsoluteValueCounter(other.getAbsoluteValueCounter());
          break;
        }
        case MEMORY_POOL_COUNTER: {
          mergeMemoryPoolCounter(other.getMemoryPoolCounter());
          break;
        }
        case CALL_COUNTER: {
          mergeCallCounter(other.getCallCounter());
          break;
        }
        case RESOURCE_COUNTER: {
          mergeResourceCounter(other.getResourceCounter());
          break;
        }
        case COUNTER_NOT_SET: {
          break;
        }
      }
      // Unknown fields from other are added to those already held, not substituted for them.
      this.mergeUnknownFields(other.getUnknownFields());
      // Notifies the parent once for the whole merge, after every field has been applied.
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
      // A null registry is rejected up front, before any bytes are consumed.
      if (extensionRegistry == null) {
        throw new java.lang.NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag is the field number shifted left by 3, ORed with the wire type. 8 = (1 << 3)
          // | 0 and 16 = (2 << 3) | 0 are varints; 34, 42, 50 and 58 are fields 4 to 7 with
          // length-delimited type 2.
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at the end of input, which ends the loop normally.
            case 0:
              done = true;
              break;
            case 8: {
              // A repeated occurrence of field 1 overwrites the earlier value: the last one read
              // wins.
              uptimeTs_ = input.readInt64();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            case 16: {
              // Same last-value-wins rule as uptime_ts, and bit 0x2 is set even when the value
              // read is 0.
              absTs_ = input.readInt64();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            case 34: {
              // Reads straight into the sub-builder, creating it if needed. A second occurrence of
              // field 4 in the same input merges into what was already read.
              input.readMessage(
                  internalGetAbsoluteValueCounterFieldBuilder().getBuilder(),
                  extensionRegistry);
              // Records the case here as well, so the case set last in the input is the one kept.
              counterCase_ = 4;
              break;
            } // case 34
            case 42: {
              // Same as case 34, for field 5.
              input.readMessage(
                  internalGetMemoryPoolCounterFieldBuilder().getBuilder(),
                  extensionRegistry);
              counterCase_ = 5;
              break;
            } // case 42
            case 50: {
              // Same as case 34, for field 6.
              input.readMessage(
                  internalGetCallCounterFieldBuilder().getBuilder(),
                  extensionRegistry);
              counterCase_ = 6;
              break;
            } // case 50
            case 58: {
              // Same as case 34, for field 7.
              input.readMessage(
                  internalGetResourceCounterFieldBuilder().getBuilder(),
                  extensionRegistry);
              counterCase_ = 7;
              break;
            } // case 58
            default: {
              // Any other tag is stored as an unknown field. A false return means an end-group tag
              // was reached, which ends the loop.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // A failure that wrapped an IOException is rethrown as that IOException.
        throw e.unwrapIOException();
      } finally {
        // Runs even on failure, so the parent is told about the fields read before the error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * The Builder's own oneof state follows the same pairing rule as the message fields of the
     * same names.
     */
    private int counterCase_ = 0;
    private java.lang.Object counter_;
    public CounterCase
        getCounterCase() {
      // Reads the Builder's own case number, which clearCounter, the setters and parsing update.
      return CounterCase.forNumber(
          counterCase_);
    }

    /**
     * Resets only the case number and slot. A sub-builder created earlier keeps its contents, but
     * the getters return the empty default while no case is active.
     */
    public Builder clearCounter() {
      counterCase_ = 0;
      counter_ = null;
      onChanged();
      return this;
    }

    /**
     * Presence bits for the scalars: 0x1 for uptime_ts and 0x2 for abs_ts. buildPartial0 copies a
     * timestamp only when its bit is set.
     */
    private int bitField0_;

    private long uptimeTs_ ;
    /**
     * <code>int64 uptime_ts = 1;</code>
     * @return The uptimeTs.
     */
    @java.lang.Override
    public long getUptimeTs() {
      // Returns the Builder's working value, which is 0 both when never set and when cleared.
      return uptimeTs_;
    }
    /**
     * <code>int64 uptime_ts = 1;</code>
     * @param value The uptimeTs to set.
     * @return This builder for chaining.
     */
    public Builder setUptimeTs(long value) {

      // Zero is accepted, and the bit is still set; buildPartial then copies 0, which matches the
      // default anyway.
      uptimeTs_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>int64 uptime_ts = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearUptimeTs() {
      // Clearing the bit keeps buildPartial from copying; the value is also zeroed so getUptimeTs
      // reads 0.
      bitField0_ = (bitField0_ & ~0x00000001);
      uptimeTs_ = 0L;
      onChanged();
      return this;
    }

    private long absTs_ ;
    /**
     * <code>int64 abs_ts = 2;</code>
     * @return The absTs.
     */
    @java.lang.Override
    public long getAbsTs() {
      // Returns the Builder's working value, 0 until set or parsed.
      return absTs_;
    }
    /**
     * <code>int64 abs_ts = 2;</code>
     * @param value The absTs to set.
     * @return This builder for chaining.
     */
    public Builder setAbsTs(long value) {

      // Like setUptimeTs, this marks the field present even when value is 0.
      absTs_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>int64 abs_ts = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearAbsTs() {
      // Turns off bit 0x2 and zeroes the value, mirroring clearUptimeTs.
      bitField0_ = (bitField0_ & ~0x00000002);
      absTs_ = 0L;
      onChanged();
      return this;
    }

    /**
     * Created lazily by internalGetAbsoluteValueCounterFieldBuilder. While it exists and case 4 is
     * active, it owns the value and counter_ is null.
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.AbsoluteValueCounterProto, com.alvero.protocol.generated.AbsoluteValueCounterProto.Builder, com.alvero.protocol.generated.AbsoluteValueCounterProtoOrBuilder> absoluteValueCounterBuilder_;
    /**
     * <code>.com.alvero.protocol.AbsoluteValueCounterProto absolute_value_counter = 4;</code>
     * @return Whether the absoluteValueCounter field is set.
     */
    @java.lang.Override
    public boolean hasAbsoluteValueCounter() {
      // Depends only on the case number, as in the message class.
      return counterCase_ == 4;
    }
    /**
     * <code>.com.alvero.protocol.AbsoluteValueCounterProto absolute_value_counter = 4;</code>
     * @return The absoluteValueCounter.
     */
    @java.lang.Override
    public com.alvero.protocol.generated.AbsoluteValueCounterProto getAbsoluteValueCounter() {
      // Two storage modes: without a sub-builder the value sits in counter_; with one, the builder
      // owns it. Either way, an inactive case yields the empty default.
      if (absoluteValueCounterBuilder_ == null) {
        if (counterCase_ == 4) {
          return (com.alvero.protocol.generated.AbsoluteValueCounterProto) counter_;
        }
        return com.alvero.protocol.generated.AbsoluteValueCounterProto.getDefaultInstance();
      } else {
        if (counterCase_ == 4) {
          return absoluteValueCounterBuilder_.getMessage();
        }
        return com.alvero.protocol.generated.AbsoluteValueCounterProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.AbsoluteValueCounterProto absolute_value_counter = 4;</code>
     */
    public Builder setAbsoluteValueCounter(com.alvero.protocol.generated.AbsoluteValueCounterProto value) {
      // Null is rejected only on the path without a sub-builder; otherwise the value is passed to
      // setMessage.
      if (absoluteValueCounterBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        // Storing the value replaces whatever member was active before, of any type.
        counter_ = value;
        onChanged();
      } else {
        absoluteValueCounterBuilder_.setMessage(value);
      }
      // The case is set last on both paths, so the member becomes active even when a sub-builder
      // took the value.
      counterCase_ = 4;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.AbsoluteValueCounterProto absolute_value_counter = 4;</code>
     */
    public Builder setAbsoluteValueCounter(
        com.alvero.protocol.generated.AbsoluteValueCounterProto.Builder builderForValue) {
      if (absoluteValueCounterBuilder_ == null) {
        // Builds a snapshot at call time, so later edits to builderForValue are not seen here.
        counter_ = builderForValue.build();
        onChanged();
      } else {
        absoluteValueCounterBuilder_.setMessage(builderForValue.build());
      }
      counterCase_ = 4;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.AbsoluteValueCounterProto absolute_value_counter = 4;</code>
     */
    public Builder mergeAbsoluteValueCounter(com.alvero.protocol.generated.AbsoluteValueCounterProto value) {
      // Merges field by field only when case 4 is active and holds a non-empty value. Otherwise
      // value replaces the slot outright; merging into an empty message would give the same
      // result.
      if (absoluteValueCounterBuilder_ == null) {
        if (counterCase_ == 4 &&
            counter_ != com.alvero.protocol.generated.AbsoluteValueCounterProto.getDefaultInstance()) {
          // buildPartial makes a new merged message instead of changing the stored one, which may
          // be shared.
          counter_ = com.alvero.protocol.generated.AbsoluteValueCounterProto.newBuilder((com.alvero.protocol.generated.AbsoluteValueCounterProto) counter_)
              .mergeFrom(value).buildPartial();
        } else {
          counter_ = value;
        }
        onChanged();
      } else {
        if (counterCase_ == 4) {
          absoluteValueCounterBuilder_.mergeFrom(value);
        } else {
          // With a different case active, the sub-builder's old content is discarded in favour of
          // value rather than merged with it.
          absoluteValueCounterBuilder_.setMessage(value);
        }
      }
      // After any merge, case 4 is active; a previously active member 5, 6 or 7 is dropped.
      counterCase_ = 4;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.AbsoluteValueCounterProto absolute_value_counter = 4;</code>
     */
    public Builder clearAbsoluteValueCounter() {
      // Without a sub-builder, it acts only when case 4 is active, leaving any other member alone.
      if (absoluteValueCounterBuilder_ == null) {
        if (counterCase_ == 4) {
          counterCase_ = 0;
          counter_ = null;
          onChanged();
        }
      } else {
        if (counterCase_ == 4) {
          counterCase_ = 0;
          counter_ = null;
        }
        // An existing sub-builder is always emptied, even when another member is active.
        absoluteValueCounterBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.AbsoluteValueCounterProto absolute_value_counter = 4;</code>
     */
    public com.alvero.protocol.generated.AbsoluteValueCounterProto.Builder getAbsoluteValueCounterBuilder() {
      // Asking for the builder activates case 4 and marks the Builder as changed, even if the
      // caller never edits it.
      return internalGetAbsoluteValueCounterFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.AbsoluteValueCounterProto absolute_value_counter = 4;</code>
     */
    @java.lang.Override
    public com.alvero.protocol.generated.AbsoluteValueCounterProtoOrBuilder getAbsoluteValueCounterOrBuilder() {
      // While a sub-builder owns the value, this returns a live view that tracks later edits.
      if ((counterCase_ == 4) && (absoluteValueCounterBuilder_ != null)) {
        return absoluteValueCounterBuilder_.getMessageOrBuilder();
      } else {
        // Without a sub-builder, this returns the stored message or, when another case is active,
        // the empty default.
        if (counterCase_ == 4) {
          return (com.alvero.protocol.generated.AbsoluteValueCounterProto) counter_;
        }
        return com.alvero.protocol.generated.AbsoluteValueCounterProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.AbsoluteValueCounterProto absolute_value_counter = 4;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.AbsoluteValueCounterProto, com.alvero.protocol.generated.AbsoluteValueCounterProto.Builder, com.alvero.protocol.generated.AbsoluteValueCounterProtoOrBuilder>
        internalGetAbsoluteValueCounterFieldBuilder() {
      // On first use, the sub-builder is seeded with the current value when case 4 is active and
      // with the empty default otherwise.
      if (absoluteValueCounterBuilder_ == null) {
        if (!(counterCase_ == 4)) {
          counter_ = com.alvero.protocol.generated.AbsoluteValueCounterProto.getDefaultInstance();
        }
        absoluteValueCounterBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            com.alvero.protocol.generated.AbsoluteValueCounterProto, com.alvero.protocol.generated.AbsoluteValueCounterProto.Builder, com.alvero.protocol.generated.AbsoluteValueCounterProtoOrBuilder>(
                (com.alvero.protocol.generated.AbsoluteValueCounterProto) counter_,
                getParentForChildren(),
                isClean());
        // The sub-builder now owns the value; clearing the slot keeps a stale copy from being
        // read, which is why buildPartialOneofs rebuilds from the sub-builder.
        counter_ = null;
      }
      // Even when the builder already existed, this activates case 4 and notifies the parent.
      counterCase_ = 4;
      onChanged();
      return absoluteValueCounterBuilder_;
    }

    /**
     * Lazily created holder for member 5, following the same ownership rule as
     * absoluteValueCounterBuilder_.
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.MemoryPoolCounterProto, com.alvero.protocol.generated.MemoryPoolCounterProto.Builder, com.alvero.protocol.generated.MemoryPoolCounterProtoOrBuilder> memoryPoolCounterBuilder_;
    /**
     * <code>.com.alvero.protocol.MemoryPoolCounterProto memory_pool_counter = 5;</code>
     * @return Whether the memoryPoolCounter field is set.
     */
    @java.lang.Override
    public boolean hasMemoryPoolCounter() {
      // True only while counterCase_ is 5.
      return counterCase_ == 5;
    }
    /**
     * <code>.com.alvero.protocol.MemoryPoolCounterProto memory_pool_counter = 5;</code>
     * @return The memoryPoolCounter.
     */
    @java.lang.Override
    public com.alvero.protocol.generated.MemoryPoolCounterProto getMemoryPoolCounter() {
      // Reads member 5 from the slot or from its sub-builder, returning the empty default when
      // case 5 is inactive.
      if (memoryPoolCounterBuilder_ == null) {
        if (counterCase_ == 5) {
          return (com.alvero.protocol.generated.MemoryPoolCounterProto) counter_;
        }
        return com.alvero.protocol.generated.MemoryPoolCounterProto.getDefaultInstance();
      } else {
        if (counterCase_ == 5) {
          return memoryPoolCounterBuilder_.getMessage();
        }
        return com.alvero.protocol.generated.MemoryPoolCounterProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.MemoryPoolCounterProto memory_pool_counter = 5;</code>
     */
    public Builder setMemoryPoolCounter(com.alvero.protocol.generated.MemoryPoolCounterProto value) {
      // Null is rejected only when no sub-builder exists; the value replaces any active member.
      if (memoryPoolCounterBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        counter_ = value;
        onChanged();
      } else {
        memoryPoolCounterBuilder_.setMessage(value);
      }
      // Set after storing, so case 5 becomes active on both paths.
      counterCase_ = 5;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.MemoryPoolCounterProto memory_pool_counter = 5;</code>
     */
    public Builder setMemoryPoolCounter(
        com.alvero.protocol.generated.MemoryPoolCounterProto.Builder builderForValue) {
      if (memoryPoolCounterBuilder_ == null) {
        // Stores a snapshot of builderForValue taken now.
        counter_ = builderForValue.build();
        onChanged();
      } else {
        memoryPoolCounterBuilder_.setMessage(builderForValue.build());
      }
      counterCase_ = 5;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.MemoryPoolCounterProto memory_pool_counter = 5;</code>
     */
    public Builder mergeMemoryPoolCounter(com.alvero.protocol.generated.MemoryPoolCounterProto value) {
      if (memoryPoolCounterBuilder_ == null) {
        // Merges only into a non-empty active member 5; otherwise value replaces the slot.
        if (counterCase_ == 5 &&
            counter_ != com.alvero.protocol.generated.MemoryPoolCounterProto.getDefaultInstance()) {
          // The merge goes into a fresh builder, so the old stored message is left unchanged.
          counter_ = com.alvero.protocol.generated.MemoryPoolCounterProto.newBuilder((com.alvero.protocol.generated.MemoryPoolCounterProto) counter_)
              .mergeFrom(value).buildPartial();
        } else {
          counter_ = value;
        }
        onChanged();
      } else {
        if (counterCase_ == 5) {
          memoryPoolCounterBuilder_.mergeFrom(value);
        } else {
          // A different active case means the old content of this sub-builder is replaced, not
          // merged.
          memoryPoolCounterBuilder_.setMessage(value);
        }
      }
      // Member 5 is now active, dropping any other member.
      counterCase_ = 5;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.MemoryPoolCounterProto memory_pool_counter = 5;</code>
     */
    public Builder clearMemoryPoolCounter() {
      // Changes the case only when member 5 is active; an existing sub-builder is emptied either
      // way.
      if (memoryPoolCounterBuilder_ == null) {
        if (counterCase_ == 5) {
          counterCase_ = 0;
          counter_ = null;
          onChanged();
        }
      } else {
        if (counterCase_ == 5) {
          counterCase_ = 0;
          counter_ = null;
        }
        // The sub-builder is cleared but kept for reuse.
        memoryPoolCounterBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.MemoryPoolCounterProto memory_pool_counter = 5;</code>
     */
    public com.alvero.protocol.generated.MemoryPoolCounterProto.Builder getMemoryPoolCounterBuilder() {
      // Activates case 5 and returns a mutable builder whose edits appear in the next build.
      return internalGetMemoryPoolCounterFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.MemoryPoolCounterProto memory_pool_counter = 5;</code>
     */
    @java.lang.Override
    public com.alvero.protocol.generated.MemoryPoolCounterProtoOrBuilder getMemoryPoolCounterOrBuilder() {
      // Returns a live view while a sub-builder owns member 5.
      if ((counterCase_ == 5) && (memoryPoolCounterBuilder_ != null)) {
        return memoryPoolCounterBuilder_.getMessageOrBuilder();
      } else {
        if (counterCase_ == 5) {
          return (com.alvero.protocol.generated.MemoryPoolCounterProto) counter_;
        }
        // An inactive case 5 yields the empty default rather than null.
        return com.alvero.protocol.generated.MemoryPoolCounterProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.MemoryPoolCounterProto memory_pool_counter = 5;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.MemoryPoolCounterProto, com.alvero.protocol.generated.MemoryPoolCounterProto.Builder, com.alvero.protocol.generated.MemoryPoolCounterProtoOrBuilder>
        internalGetMemoryPoolCounterFieldBuilder() {
      // Seeds the new sub-builder from the current value for case 5, or from the empty default
      // otherwise.
      if (memoryPoolCounterBuilder_ == null) {
        if (!(counterCase_ == 5)) {
          counter_ = com.alvero.protocol.generated.MemoryPoolCounterProto.getDefaultInstance();
        }
        memoryPoolCounterBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            com.alvero.protocol.generated.MemoryPoolCounterProto, com.alvero.protocol.generated.MemoryPoolCounterProto.Builder, com.alvero.protocol.generated.MemoryPoolCounterProtoOrBuilder>(
                (com.alvero.protocol.generated.MemoryPoolCounterProto) counter_,
                getParentForChildren(),
                isClean());
        // Ownership passes to the sub-builder, so the slot is cleared.
        counter_ = null;
      }
      // Activates case 5 and notifies the parent, whether or not the builder was just created.
      counterCase_ = 5;
      onChanged();
      return memoryPoolCounterBuilder_;
    }

    /**
     * Lazily created holder for member 6; while it exists and case 6 is active, counter_ is null.
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.CallCounterProto, com.alvero.protocol.generated.CallCounterProto.Builder, com.alvero.protocol.generated.CallCounterProtoOrBuilder> callCounterBuilder_;
    /**
     * <code>.com.alvero.protocol.CallCounterProto call_counter = 6;</code>
     * @return Whether the callCounter field is set.
     */
    @java.lang.Override
    public boolean hasCallCounter() {
      // True only while counterCase_ is 6.
      return counterCase_ == 6;
    }
    /**
     * <code>.com.alvero.protocol.CallCounterProto call_counter = 6;</code>
     * @return The callCounter.
     */
    @java.lang.Override
    public com.alvero.protocol.generated.CallCounterProto getCallCounter() {
      // Reads member 6 from the slot or from its sub-builder; an inactive case yields the empty
      // default.
      if (callCounterBuilder_ == null) {
        if (counterCase_ == 6) {
          return (com.alvero.protocol.generated.CallCounterProto) counter_;
        }
        return com.alvero.protocol.generated.CallCounterProto.getDefaultInstance();
      } else {
        if (counterCase_ == 6) {
          return callCounterBuilder_.getMessage();
        }
        return com.alvero.protocol.generated.CallCounterProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.CallCounterProto call_counter = 6;</code>
     */
    public Builder setCallCounter(com.alvero.protocol.generated.CallCounterProto value) {
      // Null is rejected only when no sub-builder exists; storing the value ends any other active
      // member.
      if (callCounterBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        counter_ = value;
        onChanged();
      } else {
        callCounterBuilder_.setMessage(value);
      }
      // Set after storing, so case 6 is active on both paths.
      counterCase_ = 6;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CallCounterProto call_counter = 6;</code>
     */
    public Builder setCallCounter(
        com.alvero.protocol.generated.CallCounterProto.Builder builderForValue) {
      if (callCounterBuilder_ == null) {
        // Copies builderForValue's current state; later edits to it are not seen here.
        counter_ = builderForValue.build();
        onChanged();
      } else {
        callCounterBuilder_.setMessage(builderForValue.build());
      }
      counterCase_ = 6;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CallCounterProto call_counter = 6;</code>
     */
    public Builder mergeCallCounter(com.alvero.protocol.generated.CallCounterProto value) {
      if (callCounterBuilder_ == null) {
        // Merges only into a non-empty active member 6; otherwise value replaces the slot.
        if (counterCase_ == 6 &&
            counter_ != com.alvero.protocol.generated.CallCounterProto.getDefaultInstance()) {
          // The merge goes into a fresh builder, leaving the old stored message unchanged.
          counter_ = com.alvero.protocol.generated.CallCounterProto.newBuilder((com.alvero.protocol.generated.CallCounterProto) counter_)
              .mergeFrom(value).buildPartial();
        } else {
          counter_ = value;
        }
        onChanged();
      } else {
        if (counterCase_ == 6) {
          callCounterBuilder_.mergeFrom(value);
        } else {
          // Another case was active, so this sub-builder's old content is replaced by value.
          callCounterBuilder_.setMessage(value);
        }
      }
      // Member 6 is now active, dropping any other member.
      counterCase_ = 6;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CallCounterProto call_counter = 6;</code>
     */
    public Builder clearCallCounter() {
      // Changes the case only when member 6 is active; an existing sub-builder is emptied either
      // way.
      if (callCounterBuilder_ == null) {
        if (counterCase_ == 6) {
          counterCase_ = 0;
          counter_ = null;
          onChanged();
        }
      } else {
        if (counterCase_ == 6) {
          counterCase_ = 0;
          counter_ = null;
        }
        // The sub-builder is emptied but kept for reuse.
        callCounterBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CallCounterProto call_counter = 6;</code>
     */
    public com.alvero.protocol.generated.CallCounterProto.Builder getCallCounterBuilder() {
      // Activates case 6 and hands back a mutable builder whose edits appear in the next build.
      return internalGetCallCounterFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.CallCounterProto call_counter = 6;</code>
     */
    @java.lang.Override
    public com.alvero.protocol.generated.CallCounterProtoOrBuilder getCallCounterOrBuilder() {
      // Returns a live view while a sub-builder owns member 6.
      if ((counterCase_ == 6) && (callCounterBuilder_ != null)) {
        return callCounterBuilder_.getMessageOrBuilder();
      } else {
        if (counterCase_ == 6) {
          return (com.alvero.protocol.generated.CallCounterProto) counter_;
        }
        // An inactive case 6 yields the empty default rather than null.
        return com.alvero.protocol.generated.CallCounterProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.CallCounterProto call_counter = 6;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.CallCounterProto, com.alvero.protocol.generated.CallCounterProto.Builder, com.alvero.protocol.generated.CallCounterProtoOrBuilder>
        internalGetCallCounterFieldBuilder() {
      // Seeds the new sub-builder from the current value for case 6, or from the empty default
      // otherwise.
      if (callCounterBuilder_ == null) {
        if (!(counterCase_ == 6)) {
          counter_ = com.alvero.protocol.generated.CallCounterProto.getDefaultInstance();
        }
        callCounterBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            com.alvero.protocol.generated.CallCounterProto, com.alvero.protocol.generated.CallCounterProto.Builder, com.alvero.protocol.generated.CallCounterProtoOrBuilder>(
                (com.alvero.protocol.generated.CallCounterProto) counter_,
                getParentForChildren(),
                isClean());
        // The sub-builder now owns member 6, so the slot is cleared.
        counter_ = null;
      }
      // Activates case 6 and notifies the parent on every call.
      counterCase_ = 6;
      onChanged();
      return callCounterBuilder_;
    }

    /**
     * Lazily created holder for member 7; while it exists and case 7 is active, counter_ is null.
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.ResourceCounterProto, com.alvero.protocol.generated.ResourceCounterProto.Builder, com.alvero.protocol.generated.ResourceCounterProtoOrBuilder> resourceCounterBuilder_;
    /**
     * <code>.com.alvero.protocol.ResourceCounterProto resource_counter = 7;</code>
     * @return Whether the resourceCounter field is set.
     */
    @java.lang.Override
    public boolean hasResourceCounter() {
      // True only while counterCase_ is 7.
      return counterCase_ == 7;
    }
    /**
     * <code>.com.alvero.protocol.ResourceCounterProto resource_counter = 7;</code>
     * @return The resourceCounter.
     */
    @java.lang.Override
    public com.alvero.protocol.generated.ResourceCounterProto getResourceCounter() {
      // Reads member 7 from the slot or from its sub-builder; an inactive case yields the empty
      // default.
      if (resourceCounterBuilder_ == null) {
        if (counterCase_ == 7) {
          return (com.alvero.protocol.generated.ResourceCounterProto) counter_;
        }
        return com.alvero.protocol.generated.ResourceCounterProto.getDefaultInstance();
      } else {
        if (counterCase_ == 7) {
          return resourceCounterBuilder_.getMessage();
        }
        return com.alvero.protocol.generated.ResourceCounterProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ResourceCounterProto resource_counter = 7;</code>
     */
    public Builder setResourceCounter(com.alvero.protocol.generated.ResourceCounterProto value) {
      // Null is rejected only when no sub-builder exists; the new value replaces any active
      // member.
      if (resourceCounterBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        counter_ = value;
        onChanged();
      } else {
        resourceCounterBuilder_.setMessage(value);
      }
      // Set after storing, so case 7 is active on both paths.
      counterCase_ = 7;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ResourceCounterProto resource_counter = 7;</code>
     */
    public Builder setResourceCounter(
        com.alvero.protocol.generated.ResourceCounterProto.Builder builderForValue) {
      if (resourceCounterBuilder_ == null) {
        // Takes a snapshot of builderForValue as it is at call time.
        counter_ = builderForValue.build();
        onChanged();
      } else {
        resourceCounterBuilder_.setMessage(builderForValue.build());
      }
      counterCase_ = 7;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ResourceCounterProto resource_counter = 7;</code>
     */
    public Builder mergeResourceCounter(com.alvero.protocol.generated.ResourceCounterProto value) {
      if (resourceCounterBuilder_ == null) {
        // Merges only into a non-empty active member 7; otherwise value replaces the slot.
        if (counterCase_ == 7 &&
            counter_ != com.alvero.protocol.generated.ResourceCounterProto.getDefaultInstance()) {
          // The merge goes into a fresh builder, leaving the old stored message unchanged.
          counter_ = com.alvero.protocol.generated.ResourceCounterProto.newBuilder((com.alvero.protocol.generated.ResourceCounterProto) counter_)
              .mergeFrom(value).buildPartial();
        } else {
          counter_ = value;
        }
        onChanged();
      } else {
        if (counterCase_ == 7) {
          resourceCounterBuilder_.mergeFrom(value);
        } else {
          // A different case was active, so this sub-builder's old content is replaced.
          resourceCounterBuilder_.setMessage(value);
        }
      }
      // Member 7 is now active, dropping any other member.
      counterCase_ = 7;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ResourceCounterProto resource_counter = 7;</code>
     */
    public Builder clearResourceCounter() {
      // Changes the case only when member 7 is active; an existing sub-builder is emptied either
      // way.
      if (resourceCounterBuilder_ == null) {
        if (counterCase_ == 7) {
          counterCase_ = 0;
          counter_ = null;
          onChanged();
        }
      } else {
        if (counterCase_ == 7) {
          counterCase_ = 0;
          counter_ = null;
        }
        // The sub-builder is cleared but kept for later reuse.
        resourceCounterBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ResourceCounterProto resource_counter = 7;</code>
     */
    public com.alvero.protocol.generated.ResourceCounterProto.Builder getResourceCounterBuilder() {
      // Activates case 7 and returns a mutable builder whose edits appear in the next build.
      return internalGetResourceCounterFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.ResourceCounterProto resource_counter = 7;</code>
     */
    @java.lang.Override
    public com.alvero.protocol.generated.ResourceCounterProtoOrBuilder getResourceCounterOrBuilder() {
      // Returns a live view while a sub-builder owns member 7.
      if ((counterCase_ == 7) && (resourceCounterBuilder_ != null)) {
        return resourceCounterBuilder_.getMessageOrBuilder();
      } else {
        if (counterCase_ == 7) {
          return (com.alvero.protocol.generated.ResourceCounterProto) counter_;
        }
        // An inactive case 7 yields the empty default rather than null.
        return com.alvero.protocol.generated.ResourceCounterProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ResourceCounterProto resource_counter = 7;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.ResourceCounterProto, com.alvero.protocol.generated.ResourceCounterProto.Builder, com.alvero.protocol.generated.ResourceCounterProtoOrBuilder>
        internalGetResourceCounterFieldBuilder() {
      // Seeds the new sub-builder from the current value for case 7, or from the empty default
      // otherwise.
      if (resourceCounterBuilder_ == null) {
        if (!(counterCase_ == 7)) {
          counter_ = com.alvero.protocol.generated.ResourceCounterProto.getDefaultInstance();
        }
        resourceCounterBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            com.alvero.protocol.generated.ResourceCounterProto, com.alvero.protocol.generated.ResourceCounterProto.Builder, com.alvero.protocol.generated.ResourceCounterProtoOrBuilder>(
                (com.alvero.protocol.generated.ResourceCounterProto) counter_,
                getParentForChildren(),
                isClean());
        // Ownership moves to the sub-builder, so the slot is cleared.
        counter_ = null;
      }
      // Activates case 7 and notifies the parent on every call.
      counterCase_ = 7;
      onChanged();
      return resourceCounterBuilder_;
    }

    // @@protoc_insertion_point(builder_scope:com.alvero.protocol.generated.CounterRecordProto)
  }

  // @@protoc_insertion_point(class_scope:com.alvero.protocol.generated.CounterRecordProto)
  private static final com.alvero.protocol.generated.CounterRecordProto DEFAULT_INSTANCE;
  static {
    // The single empty instance: both timestamps 0 and no oneof member. The getters return it
    // instead of null, and mergeFrom and toBuilder compare against it by identity.
    DEFAULT_INSTANCE = new com.alvero.protocol.generated.CounterRecordProto();
  }

  public static com.alvero.protocol.generated.CounterRecordProto getDefaultInstance() {
    // Always returns the same object, which is why callers can test for it with ==.
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<CounterRecordProto>
      PARSER = new com.google.protobuf.AbstractParser<CounterRecordProto>() {
    @java.lang.Override
    public CounterRecordProto parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Every parse starts from a fresh empty Builder, so nothing carries over from an earlier
      // parse.
      Builder builder = newBuilder();
      try {
        // The Builder's tag loop does the reading. The catches below attach whatever was read
        // before the failure to the exception as an unfinished message.
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // The partial result lets a caller inspect the fields decoded before the bad bytes.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // Converts the exception type so callers see a single exception type, still carrying the
        // partial message.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        // Plain I/O failures are wrapped so that this method only ever throws
        // InvalidProtocolBufferException.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check, which cannot fail for this type anyway.
      return builder.buildPartial();
    }
  };

  public static com.google.protobuf.Parser<CounterRecordProto> parser() {
    // Exposes the shared stateless parser; each parse creates its own Builder, so concurrent use
    // shares no state.
    return PARSER;
  }

  @java.lang.Override
  public com.google.protobuf.Parser<CounterRecordProto> getParserForType() {
    // The instance-level accessor returns the same shared PARSER.
    return PARSER;
  }

  @java.lang.Override
  public com.alvero.protocol.generated.CounterRecordProto getDefaultInstanceForType() {
    // The instance-level accessor returns the same shared empty instance as getDefaultInstance.
    return DEFAULT_INSTANCE;
  }

}
