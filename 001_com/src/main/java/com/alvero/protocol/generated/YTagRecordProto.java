/*
 * Defines an immutable protocol buffer message that carries at most one of six nested record
 * messages in a oneof named record, plus an independent int64 field, extended_record_length,
 * numbered 10. The message keeps the active branch as its field number in recordCase_ and the
 * branch value in record_, and every accessor checks that number before casting record_. Each
 * accessor falls back to the branch type's default instance when its branch is not active. The
 * nested Builder builds up state either as plain messages in record_ or through lazily created
 * per-branch SingleFieldBuilder objects, and buildPartial copies that state into a new message.
 * Serialization, size, equality and hashing all switch on the same case number, and parsing goes
 * through the static PARSER, which runs Builder.mergeFrom over a CodedInputStream.
 */
package com.alvero.protocol.generated;

/**
 * Built messages are not changed after construction, which lets getSerializedSize and hashCode
 * cache their results. getDefaultInstance returns one shared instance that has no oneof branch set
 * and a length of 0.
 */
public final class YTagRecordProto extends
    com.google.protobuf.GeneratedMessage
    implements YTagRecordProtoOrBuilder {
  private static final long serialVersionUID = 0L;

  static {
    // Runs once when the class loads and throws if the protobuf runtime on the classpath cannot
    // serve the code version declared here. A mismatch therefore shows up on first use of the
    // class rather than as a later serialization error.
    com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
        com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
        /* major= */ 4,
        /* minor= */ 34,
        /* patch= */ 1,
        /* suffix= */ "",
        "YTagRecordProto");
  }

  // Use YTagRecordProto.newBuilder() to construct.
  private YTagRecordProto(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
    // The superclass takes the builder's unknown fields. The typed fields are filled in afterwards
    // by the builder's buildPartial, which writes recordCase_, record_ and extendedRecordLength_
    // straight into the new instance.
    super(builder);
  }

  /**
   * Used only to create DEFAULT_INSTANCE, so the fields keep their initial values: recordCase_ 0,
   * record_ null and a length of 0.
   */
  private YTagRecordProto() {
  }

  public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
    // Returns the descriptor held as a static field of Snapshot. Reflection-based operations use
    // it to map field numbers to names and types.
    return Snapshot.internal_static_com_alvero_protocol_YTagRecordProto_descriptor;
  }

  @Override
  public com.google.protobuf.Descriptors.Descriptor getDescriptorForType() {
    return Snapshot.internal_static_com_alvero_protocol_YTagRecordProto_descriptor;
  }

  protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds the reflective accessors the first time it is called,
    // linking each descriptor field to the matching methods of this class and of Builder. Later
    // calls return the already bound table.
    return Snapshot.internal_static_com_alvero_protocol_YTagRecordProto_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            YTagRecordProto.class, Builder.class);
  }

  /**
   * Holds the field number of the set oneof branch, or 0 when none is set. When it is n in 1 to 6,
   * record_ holds an instance of that branch's message type, and every cast in this class relies
   * on that pairing.
   */
  private int recordCase_ = 0;
  @SuppressWarnings("serial")
  private Object record_;
  /**
   * Each constant's number equals the field number of its oneof branch, and RECORD_NOT_SET is 0.
   * This lets recordCase_ be stored as a plain int and mapped back through forNumber.
   */
  public enum RecordCase
      implements com.google.protobuf.Internal.EnumLite,
          com.google.protobuf.AbstractMessageLite.InternalOneOfEnum {
    HEADER(1),
    DATABASE(2),
    CLR_MODULE(3),
    CLR_APP_DOMAIN(4),
    CLASS_INTERFACES(5),
    CONSTANT_POOL_REFS(6),
    RECORD_NOT_SET(0);
    private final int value;
    private RecordCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static RecordCase valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Maps numbers 0 to 6 onto constants and returns null for anything else. The setters shown
     * store only numbers in that range into recordCase_.
     */
    public static RecordCase forNumber(int value) {
      switch (value) {
        case 1: return HEADER;
        case 2: return DATABASE;
        case 3: return CLR_MODULE;
        case 4: return CLR_APP_DOMAIN;
        case 5: return CLASS_INTERFACES;
        case 6: return CONSTANT_POOL_REFS;
        case 0: return RECORD_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  public RecordCase
      getRecordCase() {
    // Converts the stored number into its constant. For example, recordCase_ 4 gives
    // CLR_APP_DOMAIN and 0 gives RECORD_NOT_SET.
    return RecordCase.forNumber(
        recordCase_);
  }

  public static final int HEADER_FIELD_NUMBER = 1;
  /**
   * <code>.com.alvero.protocol.SnapshotHeaderProto header = 1;</code>
   * @return Whether the header field is set.
   */
  public boolean hasHeader() {
    // Presence is decided by the case number alone, so a header set to an empty
    // SnapshotHeaderProto still reports true here even though its contents equal the default.
    return recordCase_ == 1;
  }
  /**
   * <code>.com.alvero.protocol.SnapshotHeaderProto header = 1;</code>
   * @return The header.
   */
  public SnapshotHeaderProto getHeader() {
    // Never returns null. When another branch or no branch is active, it returns the shared
    // default, so a caller can tell unset from empty only through hasHeader.
    if (recordCase_ == 1) {
       return (SnapshotHeaderProto) record_;
    }
    return SnapshotHeaderProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.SnapshotHeaderProto header = 1;</code>
   */
  public SnapshotHeaderProtoOrBuilder getHeaderOrBuilder() {
    // On a built message there is no child builder, so this returns the same object as getHeader.
    if (recordCase_ == 1) {
       return (SnapshotHeaderProto) record_;
    }
    return SnapshotHeaderProto.getDefaultInstance();
  }

  public static final int DATABASE_FIELD_NUMBER = 2;
  /**
   * <code>.com.alvero.protocol.DatabaseRecordProto database = 2;</code>
   * @return Whether the database field is set.
   */
  public boolean hasDatabase() {
    // Becomes true only when the database branch is active. Setting any other branch later turns
    // this false, because only one case number is stored.
    return recordCase_ == 2;
  }
  /**
   * <code>.com.alvero.protocol.DatabaseRecordProto database = 2;</code>
   * @return The database.
   */
  public DatabaseRecordProto getDatabase() {
    // The case check guards the cast. If record_ holds a header, the caller gets an empty
    // DatabaseRecordProto instead of a ClassCastException.
    if (recordCase_ == 2) {
       return (DatabaseRecordProto) record_;
    }
    return DatabaseRecordProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.DatabaseRecordProto database = 2;</code>
   */
  public DatabaseRecordProtoOrBuilder getDatabaseOrBuilder() {
    // Returns the stored message itself. A built message has no field builder that could provide a
    // live view.
    if (recordCase_ == 2) {
       return (DatabaseRecordProto) record_;
    }
    return DatabaseRecordProto.getDefaultInstance();
  }

  public static final int CLR_MODULE_FIELD_NUMBER = 3;
  /**
   * <code>.com.alvero.protocol.ClrModuleProto clr_module = 3;</code>
   * @return Whether the clrModule field is set.
   */
  public boolean hasClrModule() {
    // Compares against 3, the clr_module field number. The value stays the same when other fields
    // change.
    return recordCase_ == 3;
  }
  /**
   * <code>.com.alvero.protocol.ClrModuleProto clr_module = 3;</code>
   * @return The clrModule.
   */
  public ClrModuleProto getClrModule() {
    // Falls back to ClrModuleProto's shared default whenever branch 3 is not the active one,
    // including on DEFAULT_INSTANCE.
    if (recordCase_ == 3) {
       return (ClrModuleProto) record_;
    }
    return ClrModuleProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.ClrModuleProto clr_module = 3;</code>
   */
  public ClrModuleProtoOrBuilder getClrModuleOrBuilder() {
    // Same object as getClrModule, typed as the read-only interface that both messages and
    // builders implement.
    if (recordCase_ == 3) {
       return (ClrModuleProto) record_;
    }
    return ClrModuleProto.getDefaultInstance();
  }

  public static final int CLR_APP_DOMAIN_FIELD_NUMBER = 4;
  /**
   * <code>.com.alvero.protocol.ClrAppDomainProto clr_app_domain = 4;</code>
   * @return Whether the clrAppDomain field is set.
   */
  public boolean hasClrAppDomain() {
    // Reports true only while branch 4 is the active record. A zero length field has no effect on
    // it.
    return recordCase_ == 4;
  }
  /**
   * <code>.com.alvero.protocol.ClrAppDomainProto clr_app_domain = 4;</code>
   * @return The clrAppDomain.
   */
  public ClrAppDomainProto getClrAppDomain() {
    // The default returned when another branch is active is shared, so callers must not treat its
    // identity as meaning anything.
    if (recordCase_ == 4) {
       return (ClrAppDomainProto) record_;
    }
    return ClrAppDomainProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.ClrAppDomainProto clr_app_domain = 4;</code>
   */
  public ClrAppDomainProtoOrBuilder getClrAppDomainOrBuilder() {
    if (recordCase_ == 4) {
       return (ClrAppDomainProto) record_;
    }
    return ClrAppDomainProto.getDefaultInstance();
  }

  /**
   * Field number 5 is also used as the key in writeTo, getSerializedSize and hashCode for this
   * branch.
   */
  public static final int CLASS_INTERFACES_FIELD_NUMBER = 5;
  /**
   * <code>.com.alvero.protocol.ClassInterfacesProto class_interfaces = 5;</code>
   * @return Whether the classInterfaces field is set.
   */
  public boolean hasClassInterfaces() {
    return recordCase_ == 5;
  }
  /**
   * <code>.com.alvero.protocol.ClassInterfacesProto class_interfaces = 5;</code>
   * @return The classInterfaces.
   */
  public ClassInterfacesProto getClassInterfaces() {
    // Reads record_ only after confirming case 5, because record_ may hold any of the six branch
    // types.
    if (recordCase_ == 5) {
       return (ClassInterfacesProto) record_;
    }
    return ClassInterfacesProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.ClassInterfacesProto class_interfaces = 5;</code>
   */
  public ClassInterfacesProtoOrBuilder getClassInterfacesOrBuilder() {
    if (recordCase_ == 5) {
       return (ClassInterfacesProto) record_;
    }
    return ClassInterfacesProto.getDefaultInstance();
  }

  /**
   * Field number 6 is the highest oneof branch. Field 10 sits outside the oneof and can be set
   * together with any branch.
   */
  public static final int CONSTANT_POOL_REFS_FIELD_NUMBER = 6;
  /**
   * <code>.com.alvero.protocol.ConstantPoolRefsProto constant_pool_refs = 6;</code>
   * @return Whether the constantPoolRefs field is set.
   */
  public boolean hasConstantPoolRefs() {
    return recordCase_ == 6;
  }
  /**
   * <code>.com.alvero.protocol.ConstantPoolRefsProto constant_pool_refs = 6;</code>
   * @return The constantPoolRefs.
   */
  public ConstantPoolRefsProto getConstantPoolRefs() {
    // Returns the shared ConstantPoolRefsProto default when branch 6 is inactive, so chained
    // getter calls on the result never hit null.
    if (recordCase_ == 6) {
       return (ConstantPoolRefsProto) record_;
    }
    return ConstantPoolRefsProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.ConstantPoolRefsProto constant_pool_refs = 6;</code>
   */
  public ConstantPoolRefsProtoOrBuilder getConstantPoolRefsOrBuilder() {
    if (recordCase_ == 6) {
       return (ConstantPoolRefsProto) record_;
    }
    return ConstantPoolRefsProto.getDefaultInstance();
  }

  public static final int EXTENDED_RECORD_LENGTH_FIELD_NUMBER = 10;
  /**
   * A plain scalar with no presence bit on the message, so 0 cannot be told apart from unset.
   * writeTo leaves it out and equals compares it as a number.
   */
  private long extendedRecordLength_ = 0L;
  /**
   * <code>int64 extended_record_length = 10;</code>
   * @return The extendedRecordLength.
   */
  @Override
  public long getExtendedRecordLength() {
    return extendedRecordLength_;
  }

  /**
   * Caches the result of the initialization check: -1 means not yet computed, 0 false, 1 true.
   * This message checks no required fields, so the first call stores 1.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // With nothing to verify, the check always succeeds. The cached 1 lets later calls return at
    // once.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // The branches are tested in field-number order, and since recordCase_ holds a single value,
    // at most one writes. Each writes its tag, a length varint, then the nested message bytes.
    if (recordCase_ == 1) {
      output.writeMessage(1, (SnapshotHeaderProto) record_);
    }
    if (recordCase_ == 2) {
      output.writeMessage(2, (DatabaseRecordProto) record_);
    }
    if (recordCase_ == 3) {
      output.writeMessage(3, (ClrModuleProto) record_);
    }
    if (recordCase_ == 4) {
      output.writeMessage(4, (ClrAppDomainProto) record_);
    }
    if (recordCase_ == 5) {
      output.writeMessage(5, (ClassInterfacesProto) record_);
    }
    if (recordCase_ == 6) {
      output.writeMessage(6, (ConstantPoolRefsProto) record_);
    }
    // A length of 0 writes nothing. A length of 5 writes tag byte 80, which is (10 << 3) | 0 for a
    // varint, and then 5, for two bytes. A negative value takes a 10-byte varint because int64 is
    // not zigzag encoded.
    if (extendedRecordLength_ != 0L) {
      output.writeInt64(10, extendedRecordLength_);
    }
    // Unknown fields kept from parsing are written last, so fields this schema does not know about
    // survive a read-then-write round trip.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize of -1 means not computed yet. Caching holds because a built message's fields do
    // not change.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (recordCase_ == 1) {
      // computeMessageSize counts the tag, the length prefix and the nested bytes. For example, a
      // header whose own size is 3 bytes costs 1 + 1 + 3 = 5.
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(1, (SnapshotHeaderProto) record_);
    }
    if (recordCase_ == 2) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(2, (DatabaseRecordProto) record_);
    }
    if (recordCase_ == 3) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(3, (ClrModuleProto) record_);
    }
    if (recordCase_ == 4) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(4, (ClrAppDomainProto) record_);
    }
    if (recordCase_ == 5) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(5, (ClassInterfacesProto) record_);
    }
    if (recordCase_ == 6) {
      size += com.google.protobuf.CodedOutputStream.computeMessageSize(6, (ConstantPoolRefsProto) record_);
    }
    if (extendedRecordLength_ != 0L) {
      // Mirrors writeTo: computeInt64Size(10, 5) is 1 tag byte plus 1 value byte, giving 2, while
      // a value of -1 gives 1 + 10 = 11.
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(10, extendedRecordLength_);
    }
    size += getUnknownFields().getSerializedSize();
    // Stored before returning, so writeTo callers that ask for the size first do not pay for the
    // walk twice.
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // A message always equals itself, which skips the field comparisons.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof YTagRecordProto)) {
      // Objects of any other type are handed to the superclass comparison rather than being
      // rejected here.
      return super.equals(obj);
    }
    YTagRecordProto other = (YTagRecordProto) obj;

    // The scalar is compared first because it is the cheapest check that can rule out equality.
    if (getExtendedRecordLength()
        != other.getExtendedRecordLength()) return false;
    // Comparing cases before values keeps an empty header from equalling an empty database record,
    // even though both getters would then return default instances.
    if (!getRecordCase().equals(other.getRecordCase())) return false;
    switch (recordCase_) {
      case 1:
        if (!getHeader()
            .equals(other.getHeader())) return false;
        break;
      case 2:
        if (!getDatabase()
            .equals(other.getDatabase())) return false;
        break;
      case 3:
        if (!getClrModule()
            .equals(other.getClrModule())) return false;
        break;
      case 4:
        if (!getClrAppDomain()
            .equals(other.getClrAppDomain())) return false;
        break;
      case 5:
        if (!getClassInterfaces()
            .equals(other.getClassInterfaces())) return false;
        break;
      case 6:
        if (!getConstantPoolRefs()
            .equals(other.getConstantPoolRefs())) return false;
        break;
      // With no branch set on either side there is no value left to compare.
      case 0:
      default:
    }
    // Unknown fields take part in equality, so two messages that differ only in unrecognized wire
    // data are unequal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A stored 0 means not computed yet, so a hash that really works out to 0 is recomputed on
    // each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Starts at 41 and mixes in the descriptor. Each field then adds its number times 37 and its
    // value times 53, so the same value under different field numbers generally hashes
    // differently.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + EXTENDED_RECORD_LENGTH_FIELD_NUMBER;
    // hashLong folds the 64-bit value into an int. The length is always mixed in, even when it is
    // 0.
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getExtendedRecordLength());
    // Only the active branch contributes, keyed by its field number, which matches the branch-only
    // comparison in equals.
    switch (recordCase_) {
      case 1:
        hash = (37 * hash) + HEADER_FIELD_NUMBER;
        hash = (53 * hash) + getHeader().hashCode();
        break;
      case 2:
        hash = (37 * hash) + DATABASE_FIELD_NUMBER;
        hash = (53 * hash) + getDatabase().hashCode();
        break;
      case 3:
        hash = (37 * hash) + CLR_MODULE_FIELD_NUMBER;
        hash = (53 * hash) + getClrModule().hashCode();
        break;
      case 4:
        hash = (37 * hash) + CLR_APP_DOMAIN_FIELD_NUMBER;
        hash = (53 * hash) + getClrAppDomain().hashCode();
        break;
      case 5:
        hash = (37 * hash) + CLASS_INTERFACES_FIELD_NUMBER;
        hash = (53 * hash) + getClassInterfaces().hashCode();
        break;
      case 6:
        hash = (37 * hash) + CONSTANT_POOL_REFS_FIELD_NUMBER;
        hash = (53 * hash) + getConstantPoolRefs().hashCode();
        break;
      case 0:
      default:
    }
    // Unknown fields are mixed in last so that equal messages, which must also have equal unknown
    // fields, always get equal hashes.
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static YTagRecordProto parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Every parseFrom overload delegates to PARSER and throws InvalidProtocolBufferException on
    // malformed or truncated input.
    return PARSER.parseFrom(data);
  }
  public static YTagRecordProto parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // The registry is passed through to Builder.mergeFrom, which rejects a null registry with
    // NullPointerException.
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static YTagRecordProto parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // A ByteString input is parsed as a complete message, and any trailing bytes are read as more
    // fields of the same message.
    return PARSER.parseFrom(data);
  }
  public static YTagRecordProto parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * Parses the whole array as one message. An empty array yields a message equal to the default
   * instance.
   */
  public static YTagRecordProto parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static YTagRecordProto parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static YTagRecordProto parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // parseWithIOException unwraps parse errors that came from a failing stream, so callers see
    // the original IOException rather than a wrapped one.
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static YTagRecordProto parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static YTagRecordProto parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads a varint length prefix and then exactly that many bytes, which lets several messages
    // share one stream. It returns null if the stream is already at its end.
    return com.google.protobuf.GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static YTagRecordProto parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static YTagRecordProto parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    // Reads from the CodedInputStream until tag 0 or an end-group tag, so the caller must limit
    // the stream when the message is embedded in larger data.
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static YTagRecordProto parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // toBuilder on DEFAULT_INSTANCE returns an empty Builder without merging anything.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(YTagRecordProto prototype) {
    // Copies every set field of prototype into a fresh builder. An unset oneof and a zero length
    // are left as they are.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The identity check skips a pointless merge for the default instance. Any other message is
    // merged field by field into a new Builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      com.google.protobuf.AbstractMessage.BuilderParent parent) {
    // A builder with a parent reports its changes upward, which lets a containing builder know its
    // nested content changed.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.alvero.protocol.generated.YTagRecordProto}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessage.Builder<Builder> implements
      YTagRecordProtoOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return Snapshot.internal_static_com_alvero_protocol_YTagRecordProto_descriptor;
    }

    @Override
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Shares the same accessor table as the message class, so reflective reads and writes
      // through the builder use the same field bindings.
      return Snapshot.internal_static_com_alvero_protocol_YTagRecordProto_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              YTagRecordProto.class, Builder.class);
    }

    // Construct using com.alvero.protocol.generated.YTagRecordProto.Builder()
    private Builder() {

    }

    private Builder(
        com.google.protobuf.AbstractMessage.BuilderParent parent) {
      // Links this builder to its parent so that onChanged calls reach the containing builder.
      super(parent);

    }
    @Override
    public Builder clear() {
      // The superclass clears unknown fields. The lines below reset this type's own fields.
      super.clear();
      bitField0_ = 0;
      extendedRecordLength_ = 0L;
      // Existing field builders are cleared rather than thrown away, so later getXBuilder calls
      // reuse the same objects.
      if (headerBuilder_ != null) {
        headerBuilder_.clear();
      }
      if (databaseBuilder_ != null) {
        databaseBuilder_.clear();
      }
      if (clrModuleBuilder_ != null) {
        clrModuleBuilder_.clear();
      }
      if (clrAppDomainBuilder_ != null) {
        clrAppDomainBuilder_.clear();
      }
      if (classInterfacesBuilder_ != null) {
        classInterfacesBuilder_.clear();
      }
      if (constantPoolRefsBuilder_ != null) {
        constantPoolRefsBuilder_.clear();
      }
      // The case and the plain value are reset last, so no branch stays active even if a field
      // builder still exists.
      recordCase_ = 0;
      record_ = null;
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return Snapshot.internal_static_com_alvero_protocol_YTagRecordProto_descriptor;
    }

    @Override
    public YTagRecordProto getDefaultInstanceForType() {
      return YTagRecordProto.getDefaultInstance();
    }

    @Override
    public YTagRecordProto build() {
      YTagRecordProto result = buildPartial();
      // The built message's check always succeeds because no required fields are checked, so this
      // exception is not raised for this type.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public YTagRecordProto buildPartial() {
      YTagRecordProto result = new YTagRecordProto(this);
      // The scalar is copied only when bit 0x1 is set. For example, setExtendedRecordLength(7)
      // sets the bit and buildPartial0 copies 7, while an untouched builder leaves the result's
      // initial 0.
      if (bitField0_ != 0) { buildPartial0(result); }
      // Oneof state is copied on every call, whether or not any bit is set.
      buildPartialOneofs(result);
      onBuilt();
      return result;
    }

    private void buildPartial0(YTagRecordProto result) {
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.extendedRecordLength_ = extendedRecordLength_;
      }
    }

    private void buildPartialOneofs(YTagRecordProto result) {
      // The case number and plain value are copied first. A branch held by a field builder has
      // record_ set to null, so it must be overwritten below.
      result.recordCase_ = recordCase_;
      result.record_ = this.record_;
      if (recordCase_ == 1 &&
          headerBuilder_ != null) {
        // Builds the header from its field builder so the result gets a built message rather than
        // null.
        result.record_ = headerBuilder_.build();
      }
      if (recordCase_ == 2 &&
          databaseBuilder_ != null) {
        // Same takeover for the database branch. Only the branch matching recordCase_ builds, so
        // stale content in other field builders is ignored.
        result.record_ = databaseBuilder_.build();
      }
      if (recordCase_ == 3 &&
          clrModuleBuilder_ != null) {
        result.record_ = clrModuleBuilder_.build();
      }
      if (recordCase_ == 4 &&
          clrAppDomainBuilder_ != null) {
        result.record_ = clrAppDomainBuilder_.build();
      }
      if (recordCase_ == 5 &&
          classInterfacesBuilder_ != null) {
        result.record_ = classInterfacesBuilder_.build();
      }
      if (recordCase_ == 6 &&
          constantPoolRefsBuilder_ != null) {
        result.record_ = constantPoolRefsBuilder_.build();
      }
    }

    @Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // A message of this type takes the typed path. Any other Message is merged reflectively by
      // the superclass.
      if (other instanceof YTagRecordProto) {
        return mergeFrom((YTagRecordProto)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(YTagRecordProto other) {
      // Merging the shared default would change nothing, so the identity check returns at once.
      if (other == YTagRecordProto.getDefaultInstance()) return this;
      // A nonzero length overwrites the current one, and a zero length leaves it unchanged. For
      // example, merging a 0 into a builder holding 9 keeps 9.
      if (other.getExtendedRecordLength() != 0L) {
        setExtendedRecordLength(other.getExtendedRecordLength());
      }
      // The active branch of other is merged through its mergeX method. Those methods combine
      // values for the same branch and replace the value when the branch differs.
      switch (other.getRecordCase()) {
        case HEADER: {
          mergeHeader(other.getHeader());
          break;
        }
        case DATABASE: {
          mergeDatabase(other.getDatabase());
          break;
        }
        case CLR_MODULE: {
          mergeClrModule(other.getClrModule());
          break;
        }
        case CLR_APP_DOMAIN: {
          mergeClrAppDomain(other.getClrAppDomain());
          break;
        }
        case CLASS_INTERFACES: {
          mergeClassInterfaces(other.getClassInterfaces());
          break;
        }
        case CONSTANT_POOL_REFS: {
          mergeConstantPoolRefs(other.getConstantPoolRefs());
          break;
        }
        case RECORD_NOT_SET: {
          break;
        }
      }
      // Unknown fields from other are appended to this builder's own, so both sets survive.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No required fields are checked, so a builder is always considered complete.
      return true;
    }

    @Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // A null registry is rejected before any input is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        // Loops until readTag returns 0 at end of input, or until parseUnknownField reports an
        // end-group tag.
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 10 is (1 << 3) | 2, a length-delimited field 1. readMessage merges into the
            // header field builder, so a header that appears twice on the wire is combined into
            // one.
            case 10: {
              input.readMessage(
                  internalGetHeaderFieldBuilder().getBuilder(),
                  extensionRegistry);
              // The field builder call already sets the case to 1. Setting it again keeps the rule
              // that the last branch read wins over any earlier one.
              recordCase_ = 1;
              break;
            } // case 10
            // Tag 18 is (2 << 3) | 2. If a header was read earlier, the database branch now
            // becomes the active one and the header is no longer reported.
            case 18: {
              input.readMessage(
                  internalGetDatabaseFieldBuilder().getBuilder(),
                  extensionRegistry);
              recordCase_ = 2;
              break;
            } // case 18
            // Tag 26 is (3 << 3) | 2 for clr_module, parsed into its field builder like the other
            // branches.
            case 26: {
              input.readMessage(
                  internalGetClrModuleFieldBuilder().getBuilder(),
                  extensionRegistry);
              recordCase_ = 3;
              break;
            } // case 26
            // Tag 34 is (4 << 3) | 2 for clr_app_domain.
            case 34: {
              input.readMessage(
                  internalGetClrAppDomainFieldBuilder().getBuilder(),
                  extensionRegistry);
              recordCase_ = 4;
              break;
            } // case 34
            // Tag 42 is (5 << 3) | 2 for class_interfaces.
            case 42: {
              input.readMessage(
                  internalGetClassInterfacesFieldBuilder().getBuilder(),
                  extensionRegistry);
              recordCase_ = 5;
              break;
            } // case 42
            // Tag 50 is (6 << 3) | 2 for constant_pool_refs.
            case 50: {
              input.readMessage(
                  internalGetConstantPoolRefsFieldBuilder().getBuilder(),
                  extensionRegistry);
              recordCase_ = 6;
              break;
            } // case 50
            // Tag 80 is (10 << 3) | 0, a varint. A later occurrence overwrites an earlier one.
            case 80: {
              extendedRecordLength_ = input.readInt64();
              // Setting the bit makes buildPartial copy the parsed value, even when that value is
              // 0.
              bitField0_ |= 0x00000001;
              break;
            } // case 80
            default: {
              // Unrecognized tags are kept as unknown fields. A false return means an end-group
              // tag was read, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // If the parse error wraps an IOException from the stream, that IOException is rethrown
        // instead.
        throw e.unwrapIOException();
      } finally {
        // Runs even on failure, so a parent builder learns about the fields merged before the
        // error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Mirrors the message's oneof pair. Once a branch has a field builder, that builder owns the
     * value and record_ is null.
     */
    private int recordCase_ = 0;
    private Object record_;
    public RecordCase
        getRecordCase() {
      return RecordCase.forNumber(
          recordCase_);
    }

    public Builder clearRecord() {
      // Drops the active branch but leaves any per-branch field builders as they are.
      recordCase_ = 0;
      record_ = null;
      onChanged();
      return this;
    }

    /**
     * Bit 0x1 records that extended_record_length was explicitly set in this builder, so
     * buildPartial0 copies it.
     */
    private int bitField0_;

    private long extendedRecordLength_ ;
    /**
     * <code>int64 extended_record_length = 10;</code>
     * @return The extendedRecordLength.
     */
    @Override
    public long getExtendedRecordLength() {
      return extendedRecordLength_;
    }
    /**
     * <code>int64 extended_record_length = 10;</code>
     * @param value The extendedRecordLength to set.
     * @return This builder for chaining.
     */
    public Builder setExtendedRecordLength(long value) {

      // Any value, 0 included, sets the bit, so the explicit value reaches the built message.
      extendedRecordLength_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>int64 extended_record_length = 10;</code>
     * @return This builder for chaining.
     */
    public Builder clearExtendedRecordLength() {
      // Clears the bit and restores 0, so a later build leaves the result's length at 0.
      bitField0_ = (bitField0_ & ~0x00000001);
      extendedRecordLength_ = 0L;
      onChanged();
      return this;
    }

    /**
     * Null until getHeaderBuilder or parsing asks for it. From then on it, not record_, holds the
     * header while branch 1 is active.
     */
    private com.google.protobuf.SingleFieldBuilder<
        SnapshotHeaderProto, SnapshotHeaderProto.Builder, SnapshotHeaderProtoOrBuilder> headerBuilder_;
    /**
     * <code>.com.alvero.protocol.SnapshotHeaderProto header = 1;</code>
     * @return Whether the header field is set.
     */
    @Override
    public boolean hasHeader() {
      return recordCase_ == 1;
    }
    /**
     * <code>.com.alvero.protocol.SnapshotHeaderProto header = 1;</code>
     * @return The header.
     */
    @Override
    public SnapshotHeaderProto getHeader() {
      // Two storage modes: without a field builder record_ holds the message, and with one,
      // getMessage builds the current content. Either way, an inactive branch yields the default.
      if (headerBuilder_ == null) {
        if (recordCase_ == 1) {
          return (SnapshotHeaderProto) record_;
        }
        return SnapshotHeaderProto.getDefaultInstance();
      } else {
        if (recordCase_ == 1) {
          return headerBuilder_.getMessage();
        }
        return SnapshotHeaderProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.SnapshotHeaderProto header = 1;</code>
     */
    public Builder setHeader(SnapshotHeaderProto value) {
      // The null check guards only the plain mode. In builder mode the value goes to setMessage.
      if (headerBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        record_ = value;
        onChanged();
      } else {
        headerBuilder_.setMessage(value);
      }
      // Setting the case after storing the value replaces whatever branch was active before.
      recordCase_ = 1;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.SnapshotHeaderProto header = 1;</code>
     */
    public Builder setHeader(
        SnapshotHeaderProto.Builder builderForValue) {
      if (headerBuilder_ == null) {
        // Takes a snapshot. Later changes to builderForValue do not reach this record.
        record_ = builderForValue.build();
        onChanged();
      } else {
        headerBuilder_.setMessage(builderForValue.build());
      }
      recordCase_ = 1;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.SnapshotHeaderProto header = 1;</code>
     */
    public Builder mergeHeader(SnapshotHeaderProto value) {
      if (headerBuilder_ == null) {
        // Combines field by field only when the header branch is active and holds something other
        // than the shared default. For example, a stored header with field A merged with a value
        // holding field B keeps both.
        if (recordCase_ == 1 &&
            record_ != SnapshotHeaderProto.getDefaultInstance()) {
          record_ = SnapshotHeaderProto.newBuilder((SnapshotHeaderProto) record_)
              .mergeFrom(value).buildPartial();
        } else {
          // In every other case the value replaces the slot, which discards any other branch that
          // was active.
          record_ = value;
        }
        onChanged();
      } else {
        if (recordCase_ == 1) {
          // In builder mode the same rule applies: the value merges into an active header and
          // replaces anything else.
          headerBuilder_.mergeFrom(value);
        } else {
          headerBuilder_.setMessage(value);
        }
      }
      recordCase_ = 1;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.SnapshotHeaderProto header = 1;</code>
     */
    public Builder clearHeader() {
      if (headerBuilder_ == null) {
        // Only resets state when header is the active branch, so calling this while the database
        // branch is set leaves that branch intact.
        if (recordCase_ == 1) {
          recordCase_ = 0;
          record_ = null;
          onChanged();
        }
      } else {
        if (recordCase_ == 1) {
          recordCase_ = 0;
          record_ = null;
        }
        // In builder mode the field builder's content is cleared whichever branch is active.
        headerBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.SnapshotHeaderProto header = 1;</code>
     */
    public SnapshotHeaderProto.Builder getHeaderBuilder() {
      // Makes header the active branch. Edits made through the returned builder appear in the next
      // built message.
      return internalGetHeaderFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.SnapshotHeaderProto header = 1;</code>
     */
    @Override
    public SnapshotHeaderProtoOrBuilder getHeaderOrBuilder() {
      // In builder mode this returns a live view from the field builder, which avoids building a
      // message just to read it.
      if ((recordCase_ == 1) && (headerBuilder_ != null)) {
        return headerBuilder_.getMessageOrBuilder();
      } else {
        if (recordCase_ == 1) {
          return (SnapshotHeaderProto) record_;
        }
        return SnapshotHeaderProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.SnapshotHeaderProto header = 1;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        SnapshotHeaderProto, SnapshotHeaderProto.Builder, SnapshotHeaderProtoOrBuilder>
        internalGetHeaderFieldBuilder() {
      if (headerBuilder_ == null) {
        // Seeds the new field builder with the current header if it is active, or with the default
        // otherwise, so nothing from another branch is cast.
        if (!(recordCase_ == 1)) {
          record_ = SnapshotHeaderProto.getDefaultInstance();
        }
        // isClean tells the child whether this builder has unreported changes, and
        // getParentForChildren lets the child report back.
        headerBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            SnapshotHeaderProto, SnapshotHeaderProto.Builder, SnapshotHeaderProtoOrBuilder>(
                (SnapshotHeaderProto) record_,
                getParentForChildren(),
                isClean());
        // The field builder now owns the value, and the getters rely on record_ being null in that
        // state.
        record_ = null;
      }
      // Merely asking for the field builder marks header as set. Calling getHeaderBuilder alone
      // makes hasHeader true and serializes an empty header as bytes 10 and 0.
      recordCase_ = 1;
      onChanged();
      return headerBuilder_;
    }

    /**
     * Null until the database branch needs a mutable builder. The plain message is then handed
     * over to it.
     */
    private com.google.protobuf.SingleFieldBuilder<
        DatabaseRecordProto, DatabaseRecordProto.Builder, DatabaseRecordProtoOrBuilder> databaseBuilder_;
    /**
     * <code>.com.alvero.protocol.DatabaseRecordProto database = 2;</code>
     * @return Whether the database field is set.
     */
    @Override
    public boolean hasDatabase() {
      return recordCase_ == 2;
    }
    /**
     * <code>.com.alvero.protocol.DatabaseRecordProto database = 2;</code>
     * @return The database.
     */
    @Override
    public DatabaseRecordProto getDatabase() {
      // With a field builder present, getMessage builds the current database content on demand
      // instead of reading record_.
      if (databaseBuilder_ == null) {
        if (recordCase_ == 2) {
          return (DatabaseRecordProto) record_;
        }
        return DatabaseRecordProto.getDefaultInstance();
      } else {
        if (recordCase_ == 2) {
          return databaseBuilder_.getMessage();
        }
        return DatabaseRecordProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.DatabaseRecordProto database = 2;</code>
     */
    public Builder setDatabase(DatabaseRecordProto value) {
      if (databaseBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        record_ = value;
        onChanged();
      } else {
        databaseBuilder_.setMessage(value);
      }
      // Setting the case after the value means a previously active header or other branch is no
      // longer reported.
      recordCase_ = 2;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.DatabaseRecordProto database = 2;</code>
     */
    public Builder setDatabase(
        DatabaseRecordProto.Builder builderForValue) {
      if (databaseBuilder_ == null) {
        // The passed builder is built now, so this record does not follow later changes to it.
        record_ = builderForValue.build();
        onChanged();
      } else {
        databaseBuilder_.setMessage(builderForValue.build());
      }
      recordCase_ = 2;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.DatabaseRecordProto database = 2;</code>
     */
    public Builder mergeDatabase(DatabaseRecordProto value) {
      if (databaseBuilder_ == null) {
        // Identity comparison with the default avoids copying when the stored value is the shared
        // empty instance, and the new value simply replaces it.
        if (recordCase_ == 2 &&
            record_ != DatabaseRecordProto.getDefaultInstance()) {
          record_ = DatabaseRecordProto.newBuilder((DatabaseRecordProto) record_)
              .mergeFrom(value).buildPartial();
        } else {
          record_ = value;
        }
        onChanged();
      } else {
        if (recordCase_ == 2) {
          databaseBuilder_.mergeFrom(value);
        } else {
          databaseBuilder_.setMessage(value);
        }
      }
      recordCase_ = 2;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.DatabaseRecordProto database = 2;</code>
     */
    public Builder clearDatabase() {
      if (databaseBuilder_ == null) {
        // Does nothing unless the database branch is active, and only then signals a change.
        if (recordCase_ == 2) {
          recordCase_ = 0;
          record_ = null;
          onChanged();
        }
      } else {
        if (recordCase_ == 2) {
          recordCase_ = 0;
          record_ = null;
        }
        databaseBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.DatabaseRecordProto database = 2;</code>
     */
    public DatabaseRecordProto.Builder getDatabaseBuilder() {
      // Any earlier branch is dropped from view, because internalGetDatabaseFieldBuilder switches
      // the case to 2.
      return internalGetDatabaseFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.DatabaseRecordProto database = 2;</code>
     */
    @Override
    public DatabaseRecordProtoOrBuilder getDatabaseOrBuilder() {
      // Only an active branch backed by a field builder gets the live view. Otherwise the stored
      // message or the default is returned.
      if ((recordCase_ == 2) && (databaseBuilder_ != null)) {
        return databaseBuilder_.getMessageOrBuilder();
      } else {
        if (recordCase_ == 2) {
          return (DatabaseRecordProto) record_;
        }
        return DatabaseRecordProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.DatabaseRecordProto database = 2;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        DatabaseRecordProto, DatabaseRecordProto.Builder, DatabaseRecordProtoOrBuilder>
        internalGetDatabaseFieldBuilder() {
      if (databaseBuilder_ == null) {
        // An inactive branch starts from DatabaseRecordProto's default so the constructor never
        // gets a value of another type.
        if (!(recordCase_ == 2)) {
          record_ = DatabaseRecordProto.getDefaultInstance();
        }
        databaseBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            DatabaseRecordProto, DatabaseRecordProto.Builder, DatabaseRecordProtoOrBuilder>(
                (DatabaseRecordProto) record_,
                getParentForChildren(),
                isClean());
        // After the handover, record_ must stay null while this field builder owns the database
        // value.
        record_ = null;
      }
      recordCase_ = 2;
      onChanged();
      return databaseBuilder_;
    }

    /**
     * Holds the clr_module value once created. While branch 3 is active, getters and buildPartial
     * read from it.
     */
    private com.google.protobuf.SingleFieldBuilder<
        ClrModuleProto, ClrModuleProto.Builder, ClrModuleProtoOrBuilder> clrModuleBuilder_;
    /**
     * <code>.com.alvero.protocol.ClrModuleProto clr_module = 3;</code>
     * @return Whether the clrModule field is set.
     */
    @Override
    public boolean hasClrModule() {
      return recordCase_ == 3;
    }
    /**
     * <code>.com.alvero.protocol.ClrModuleProto clr_module = 3;</code>
     * @return The clrModule.
     */
    @Override
    public ClrModuleProto getClrModule() {
      // Reads record_ in plain mode and the field builder's message in builder mode. Both fall
      // back to ClrModuleProto's default when branch 3 is inactive.
      if (clrModuleBuilder_ == null) {
        if (recordCase_ == 3) {
          return (ClrModuleProto) record_;
        }
        return ClrModuleProto.getDefaultInstance();
      } else {
        if (recordCase_ == 3) {
          return clrModuleBuilder_.getMessage();
        }
        return ClrModuleProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ClrModuleProto clr_module = 3;</code>
     */
    public Builder setClrModule(ClrModuleProto value) {
      // A null value throws NullPointerException here before any state changes in plain mode.
      if (clrModuleBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        record_ = value;
        onChanged();
      } else {
        clrModuleBuilder_.setMessage(value);
      }
      recordCase_ = 3;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ClrModuleProto clr_module = 3;</code>
     */
    public Builder setClrModule(
        ClrModuleProto.Builder builderForValue) {
      if (clrModuleBuilder_ == null) {
        // build on the given builder produces the stored snapshot, so its own rules apply before
        // this record is set.
        record_ = builderForValue.build();
        onChanged();
      } else {
        clrModuleBuilder_.setMessage(builderForValue.build());
      }
      recordCase_ = 3;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ClrModuleProto clr_module = 3;</code>
     */
    public Builder mergeClrModule(ClrModuleProto value) {
      if (clrModuleBuilder_ == null) {
        // Only a non-default clr_module that is already active is merged into. Otherwise the value
        // is stored directly.
        if (recordCase_ == 3 &&
            record_ != ClrModuleProto.getDefaultInstance()) {
          record_ = ClrModuleProto.newBuilder((ClrModuleProto) record_)
              .mergeFrom(value).buildPartial();
        } else {
          record_ = value;
        }
        onChanged();
      } else {
        if (recordCase_ == 3) {
          // The field builder merges in place, keeping fields already set in the active
          // clr_module.
          clrModuleBuilder_.mergeFrom(value);
        } else {
          clrModuleBuilder_.setMessage(value);
        }
      }
      recordCase_ = 3;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ClrModuleProto clr_module = 3;</code>
     */
    public Builder clearClrModule() {
      if (clrModuleBuilder_ == null) {
        // Leaves other branches alone. The case returns to 0 only when clr_module was active.
        if (recordCase_ == 3) {
          recordCase_ = 0;
          record_ = null;
          onChanged();
        }
      } else {
        if (recordCase_ == 3) {
          recordCase_ = 0;
          record_ = null;
        }
        // Clearing the field builder empties its content so that a later getClrModuleBuilder
        // starts empty.
        clrModuleBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ClrModuleProto clr_module = 3;</code>
     */
    public ClrModuleProto.Builder getClrModuleBuilder() {
      // Switches the active branch to 3 and returns the mutable builder for it.
      return internalGetClrModuleFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.ClrModuleProto clr_module = 3;</code>
     */
    @Override
    public ClrModuleProtoOrBuilder getClrModuleOrBuilder() {
      if ((recordCase_ == 3) && (clrModuleBuilder_ != null)) {
        return clrModuleBuilder_.getMessageOrBuilder();
      } else {
        if (recordCase_ == 3) {
          return (ClrModuleProto) record_;
        }
        return ClrModuleProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ClrModuleProto clr_module = 3;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        ClrModuleProto, ClrModuleProto.Builder, ClrModuleProtoOrBuilder>
        internalGetClrModuleFieldBuilder() {
      if (clrModuleBuilder_ == null) {
        // Only an active clr_module is carried into the new field builder. Anything else is
        // replaced by the default.
        if (!(recordCase_ == 3)) {
          record_ = ClrModuleProto.getDefaultInstance();
        }
        clrModuleBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ClrModuleProto, ClrModuleProto.Builder, ClrModuleProtoOrBuilder>(
                (ClrModuleProto) record_,
                getParentForChildren(),
                isClean());
        record_ = null;
      }
      // The case is set even when the field builder already existed, so this call always makes
      // clr_module the active branch.
      recordCase_ = 3;
      onChanged();
      return clrModuleBuilder_;
    }

    /**
     * Field builder for clr_app_domain. It is null until editing or parsing needs one.
     */
    private com.google.protobuf.SingleFieldBuilder<
        ClrAppDomainProto, ClrAppDomainProto.Builder, ClrAppDomainProtoOrBuilder> clrAppDomainBuilder_;
    /**
     * <code>.com.alvero.protocol.ClrAppDomainProto clr_app_domain = 4;</code>
     * @return Whether the clrAppDomain field is set.
     */
    @Override
    public boolean hasClrAppDomain() {
      return recordCase_ == 4;
    }
    /**
     * <code>.com.alvero.protocol.ClrAppDomainProto clr_app_domain = 4;</code>
     * @return The clrAppDomain.
     */
    @Override
    public ClrAppDomainProto getClrAppDomain() {
      // Two storage modes as for the other branches. The result is never null.
      if (clrAppDomainBuilder_ == null) {
        if (recordCase_ == 4) {
          return (ClrAppDomainProto) record_;
        }
        return ClrAppDomainProto.getDefaultInstance();
      } else {
        if (recordCase_ == 4) {
          return clrAppDomainBuilder_.getMessage();
        }
        return ClrAppDomainProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ClrAppDomainProto clr_app_domain = 4;</code>
     */
    public Builder setClrAppDomain(ClrAppDomainProto value) {
      // Replaces the active branch with clr_app_domain. A null value is rejected in plain mode.
      if (clrAppDomainBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        record_ = value;
        onChanged();
      } else {
        clrAppDomainBuilder_.setMessage(value);
      }
      recordCase_ = 4;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ClrAppDomainProto clr_app_domain = 4;</code>
     */
    public Builder setClrAppDomain(
        ClrAppDomainProto.Builder builderForValue) {
      if (clrAppDomainBuilder_ == null) {
        // Stores a built snapshot of the given builder rather than the builder itself.
        record_ = builderForValue.build();
        onChanged();
      } else {
        clrAppDomainBuilder_.setMessage(builderForValue.build());
      }
      recordCase_ = 4;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ClrAppDomainProto clr_app_domain = 4;</code>
     */
    public Builder mergeClrAppDomain(ClrAppDomainProto value) {
      if (clrAppDomainBuilder_ == null) {
        // Combines with an existing non-default clr_app_domain and otherwise replaces the slot. An
        // active branch 5, for example, is discarded.
        if (recordCase_ == 4 &&
            record_ != ClrAppDomainProto.getDefaultInstance()) {
          record_ = ClrAppDomainProto.newBuilder((ClrAppDomainProto) record_)
              .mergeFrom(value).buildPartial();
        } else {
          record_ = value;
        }
        onChanged();
      } else {
        if (recordCase_ == 4) {
          clrAppDomainBuilder_.mergeFrom(value);
        } else {
          clrAppDomainBuilder_.setMessage(value);
        }
      }
      recordCase_ = 4;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ClrAppDomainProto clr_app_domain = 4;</code>
     */
    public Builder clearClrAppDomain() {
      if (clrAppDomainBuilder_ == null) {
        // A no-op when another branch is active, and then no change is signalled.
        if (recordCase_ == 4) {
          recordCase_ = 0;
          record_ = null;
          onChanged();
        }
      } else {
        if (recordCase_ == 4) {
          recordCase_ = 0;
          record_ = null;
        }
        clrAppDomainBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ClrAppDomainProto clr_app_domain = 4;</code>
     */
    public ClrAppDomainProto.Builder getClrAppDomainBuilder() {
      // Returns a builder whose edits flow into the next built message, with clr_app_domain now
      // the active branch.
      return internalGetClrAppDomainFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.ClrAppDomainProto clr_app_domain = 4;</code>
     */
    @Override
    public ClrAppDomainProtoOrBuilder getClrAppDomainOrBuilder() {
      // In builder mode this returns the field builder's live view instead of a built copy.
      if ((recordCase_ == 4) && (clrAppDomainBuilder_ != null)) {
        return clrAppDomainBuilder_.getMessageOrBuilder();
      } else {
        if (recordCase_ == 4) {
          return (ClrAppDomainProto) record_;
        }
        return ClrAppDomainProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ClrAppDomainProto clr_app_domain = 4;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        ClrAppDomainProto, ClrAppDomainProto.Builder, ClrAppDomainProtoOrBuilder>
        internalGetClrAppDomainFieldBuilder() {
      if (clrAppDomainBuilder_ == null) {
        // Starts from the default unless clr_app_domain is already the stored branch.
        if (!(recordCase_ == 4)) {
          record_ = ClrAppDomainProto.getDefaultInstance();
        }
        clrAppDomainBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ClrAppDomainProto, ClrAppDomainProto.Builder, ClrAppDomainProtoOrBuilder>(
                (ClrAppDomainProto) record_,
                getParentForChildren(),
                isClean());
        // The value now lives only in the field builder, so record_ is set to null to match the
        // getters' expectations.
        record_ = null;
      }
      recordCase_ = 4;
      onChanged();
      return clrAppDomainBuilder_;
    }

    /**
     * Field builder for class_interfaces. When present and branch 5 is active, it holds the value.
     */
    private com.google.protobuf.SingleFieldBuilder<
        ClassInterfacesProto, ClassInterfacesProto.Builder, ClassInterfacesProtoOrBuilder> classInterfacesBuilder_;
    /**
     * <code>.com.alvero.protocol.ClassInterfacesProto class_interfaces = 5;</code>
     * @return Whether the classInterfaces field is set.
     */
    @Override
    public boolean hasClassInterfaces() {
      return recordCase_ == 5;
    }
    /**
     * <code>.com.alvero.protocol.ClassInterfacesProto class_interfaces = 5;</code>
     * @return The classInterfaces.
     */
    @Override
    public ClassInterfacesProto getClassInterfaces() {
      // Falls back to ClassInterfacesProto's default whenever branch 5 is inactive, in either
      // storage mode.
      if (classInterfacesBuilder_ == null) {
        if (recordCase_ == 5) {
          return (ClassInterfacesProto) record_;
        }
        return ClassInterfacesProto.getDefaultInstance();
      } else {
        if (recordCase_ == 5) {
          return classInterfacesBuilder_.getMessage();
        }
        return ClassInterfacesProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ClassInterfacesProto class_interfaces = 5;</code>
     */
    public Builder setClassInterfaces(ClassInterfacesProto value) {
      // Makes class_interfaces the only reported branch. A null value is rejected in plain mode.
      if (classInterfacesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        record_ = value;
        onChanged();
      } else {
        classInterfacesBuilder_.setMessage(value);
      }
      recordCase_ = 5;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ClassInterfacesProto class_interfaces = 5;</code>
     */
    public Builder setClassInterfaces(
        ClassInterfacesProto.Builder builderForValue) {
      if (classInterfacesBuilder_ == null) {
        // The built snapshot is stored, so later edits to builderForValue do not affect this
        // record.
        record_ = builderForValue.build();
        onChanged();
      } else {
        classInterfacesBuilder_.setMessage(builderForValue.build());
      }
      recordCase_ = 5;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ClassInterfacesProto class_interfaces = 5;</code>
     */
    public Builder mergeClassInterfaces(ClassInterfacesProto value) {
      if (classInterfacesBuilder_ == null) {
        // Merge happens only into an active, non-default class_interfaces. Otherwise the value
        // replaces the slot.
        if (recordCase_ == 5 &&
            record_ != ClassInterfacesProto.getDefaultInstance()) {
          record_ = ClassInterfacesProto.newBuilder((ClassInterfacesProto) record_)
              .mergeFrom(value).buildPartial();
        } else {
          record_ = value;
        }
        onChanged();
      } else {
        if (recordCase_ == 5) {
          classInterfacesBuilder_.mergeFrom(value);
        } else {
          classInterfacesBuilder_.setMessage(value);
        }
      }
      recordCase_ = 5;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ClassInterfacesProto class_interfaces = 5;</code>
     */
    public Builder clearClassInterfaces() {
      if (classInterfacesBuilder_ == null) {
        // Only an active class_interfaces is cleared. Other branches remain as set.
        if (recordCase_ == 5) {
          recordCase_ = 0;
          record_ = null;
          onChanged();
        }
      } else {
        if (recordCase_ == 5) {
          recordCase_ = 0;
          record_ = null;
        }
        // The field builder is emptied whatever the branch, so stale content does not reappear on
        // reuse.
        classInterfacesBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ClassInterfacesProto class_interfaces = 5;</code>
     */
    public ClassInterfacesProto.Builder getClassInterfacesBuilder() {
      // Activates branch 5 and returns its mutable builder.
      return internalGetClassInterfacesFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.ClassInterfacesProto class_interfaces = 5;</code>
     */
    @Override
    public ClassInterfacesProtoOrBuilder getClassInterfacesOrBuilder() {
      if ((recordCase_ == 5) && (classInterfacesBuilder_ != null)) {
        return classInterfacesBuilder_.getMessageOrBuilder();
      } else {
        if (recordCase_ == 5) {
          return (ClassInterfacesProto) record_;
        }
        return ClassInterfacesProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ClassInterfacesProto class_interfaces = 5;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        ClassInterfacesProto, ClassInterfacesProto.Builder, ClassInterfacesProtoOrBuilder>
        internalGetClassInterfacesFieldBuilder() {
      if (classInterfacesBuilder_ == null) {
        // An inactive branch is seeded with the default so the cast in the constructor call
        // matches the type.
        if (!(recordCase_ == 5)) {
          record_ = ClassInterfacesProto.getDefaultInstance();
        }
        classInterfacesBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ClassInterfacesProto, ClassInterfacesProto.Builder, ClassInterfacesProtoOrBuilder>(
                (ClassInterfacesProto) record_,
                getParentForChildren(),
                isClean());
        record_ = null;
      }
      // Requesting the field builder is enough to make class_interfaces active, even if nothing is
      // then edited.
      recordCase_ = 5;
      onChanged();
      return classInterfacesBuilder_;
    }

    /**
     * Field builder for constant_pool_refs, the last oneof branch. It is created lazily like the
     * others.
     */
    private com.google.protobuf.SingleFieldBuilder<
        ConstantPoolRefsProto, ConstantPoolRefsProto.Builder, ConstantPoolRefsProtoOrBuilder> constantPoolRefsBuilder_;
    /**
     * <code>.com.alvero.protocol.ConstantPoolRefsProto constant_pool_refs = 6;</code>
     * @return Whether the constantPoolRefs field is set.
     */
    @Override
    public boolean hasConstantPoolRefs() {
      return recordCase_ == 6;
    }
    /**
     * <code>.com.alvero.protocol.ConstantPoolRefsProto constant_pool_refs = 6;</code>
     * @return The constantPoolRefs.
     */
    @Override
    public ConstantPoolRefsProto getConstantPoolRefs() {
      // Reads from the field builder when one exists and from record_ otherwise, with the default
      // for an inactive branch.
      if (constantPoolRefsBuilder_ == null) {
        if (recordCase_ == 6) {
          return (ConstantPoolRefsProto) record_;
        }
        return ConstantPoolRefsProto.getDefaultInstance();
      } else {
        if (recordCase_ == 6) {
          return constantPoolRefsBuilder_.getMessage();
        }
        return ConstantPoolRefsProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ConstantPoolRefsProto constant_pool_refs = 6;</code>
     */
    public Builder setConstantPoolRefs(ConstantPoolRefsProto value) {
      // Any previously active branch is dropped once the case becomes 6.
      if (constantPoolRefsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        record_ = value;
        onChanged();
      } else {
        constantPoolRefsBuilder_.setMessage(value);
      }
      recordCase_ = 6;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ConstantPoolRefsProto constant_pool_refs = 6;</code>
     */
    public Builder setConstantPoolRefs(
        ConstantPoolRefsProto.Builder builderForValue) {
      if (constantPoolRefsBuilder_ == null) {
        // build on the given builder runs now. The stored record is that snapshot.
        record_ = builderForValue.build();
        onChanged();
      } else {
        constantPoolRefsBuilder_.setMessage(builderForValue.build());
      }
      recordCase_ = 6;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ConstantPoolRefsProto constant_pool_refs = 6;</code>
     */
    public Builder mergeConstantPoolRefs(ConstantPoolRefsProto value) {
      if (constantPoolRefsBuilder_ == null) {
        // An active constant_pool_refs that is not the shared default is combined with value.
        // Anything else is overwritten.
        if (recordCase_ == 6 &&
            record_ != ConstantPoolRefsProto.getDefaultInstance()) {
          record_ = ConstantPoolRefsProto.newBuilder((ConstantPoolRefsProto) record_)
              .mergeFrom(value).buildPartial();
        } else {
          record_ = value;
        }
        onChanged();
      } else {
        if (recordCase_ == 6) {
          constantPoolRefsBuilder_.mergeFrom(value);
        } else {
          constantPoolRefsBuilder_.setMessage(value);
        }
      }
      recordCase_ = 6;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ConstantPoolRefsProto constant_pool_refs = 6;</code>
     */
    public Builder clearConstantPoolRefs() {
      if (constantPoolRefsBuilder_ == null) {
        // Resets only when branch 6 is active and leaves any other active branch unchanged.
        if (recordCase_ == 6) {
          recordCase_ = 0;
          record_ = null;
          onChanged();
        }
      } else {
        if (recordCase_ == 6) {
          recordCase_ = 0;
          record_ = null;
        }
        // Empties the field builder's content whatever the branch, so later reuse starts from
        // nothing.
        constantPoolRefsBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ConstantPoolRefsProto constant_pool_refs = 6;</code>
     */
    public ConstantPoolRefsProto.Builder getConstantPoolRefsBuilder() {
      // Switches the active branch to 6 and hands back the builder that owns its content.
      return internalGetConstantPoolRefsFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.ConstantPoolRefsProto constant_pool_refs = 6;</code>
     */
    @Override
    public ConstantPoolRefsProtoOrBuilder getConstantPoolRefsOrBuilder() {
      // Returns the live view only when branch 6 is active and a field builder exists.
      if ((recordCase_ == 6) && (constantPoolRefsBuilder_ != null)) {
        return constantPoolRefsBuilder_.getMessageOrBuilder();
      } else {
        if (recordCase_ == 6) {
          return (ConstantPoolRefsProto) record_;
        }
        return ConstantPoolRefsProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ConstantPoolRefsProto constant_pool_refs = 6;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        ConstantPoolRefsProto, ConstantPoolRefsProto.Builder, ConstantPoolRefsProtoOrBuilder>
        internalGetConstantPoolRefsFieldBuilder() {
      if (constantPoolRefsBuilder_ == null) {
        // Seeds the new field builder with the default unless constant_pool_refs is already the
        // stored branch.
        if (!(recordCase_ == 6)) {
          record_ = ConstantPoolRefsProto.getDefaultInstance();
        }
        constantPoolRefsBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ConstantPoolRefsProto, ConstantPoolRefsProto.Builder, ConstantPoolRefsProtoOrBuilder>(
                (ConstantPoolRefsProto) record_,
                getParentForChildren(),
                isClean());
        record_ = null;
      }
      // As with the other branches, the case is set unconditionally, so this call always makes
      // constant_pool_refs the active branch.
      recordCase_ = 6;
      onChanged();
      return constantPoolRefsBuilder_;
    }
  }

  private static final YTagRecordProto DEFAULT_INSTANCE;
  static {
    // Created in a static block after the version check, using the private no-argument
    // constructor, so no branch is set and the length is 0.
    DEFAULT_INSTANCE = new YTagRecordProto();
  }

  public static YTagRecordProto getDefaultInstance() {
    // Returns the same shared instance on every call, which lets code such as mergeFrom and
    // toBuilder recognize the default by identity.
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<YTagRecordProto>
      PARSER = new com.google.protobuf.AbstractParser<YTagRecordProto>() {
    @Override
    public YTagRecordProto parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // A fresh builder for each parse, so concurrent parses share no builder state.
      Builder builder = newBuilder();
      try {
        // All wire decoding happens in Builder.mergeFrom, which reads until the end of input or an
        // end-group tag.
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches whatever was parsed before the failure, so callers can inspect the partial
        // message through the exception.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // An uninitialized-message error is converted into the parse exception type that this
        // method declares.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        // Other I/O failures are wrapped so that only InvalidProtocolBufferException leaves this
        // method, again with the partial message attached.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check, which matches the partial-parse contract of
      // this method.
      return builder.buildPartial();
    }
  };

  public static com.google.protobuf.Parser<YTagRecordProto> parser() {
    // Returns the shared parser, for callers that parse through the Parser interface rather than
    // the static parseFrom methods.
    return PARSER;
  }

  @Override
  public com.google.protobuf.Parser<YTagRecordProto> getParserForType() {
    // Returns the same shared PARSER that the static parseFrom methods use.
    return PARSER;
  }

  @Override
  public YTagRecordProto getDefaultInstanceForType() {
    // Returns the same shared DEFAULT_INSTANCE as the static getDefaultInstance.
    return DEFAULT_INSTANCE;
  }

}
