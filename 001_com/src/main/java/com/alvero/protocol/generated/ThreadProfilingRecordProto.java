/*
 * Holds one immutable protobuf message made of two 64-bit integers (uptime_ts, abs_ts) and an
 * ordered list of ThreadStateProto entries, and provides its wire encoding, size and hash caching,
 * equality and parsing. The nested Builder collects values, records in bitField0_ which scalars
 * were set and whether it owns a mutable copy of the list, and keeps the list either as a plain
 * list or, once nested builders are asked for, inside a RepeatedFieldBuilder. buildPartial moves
 * that state into a fresh message, freezing the list so later builder edits cannot reach it. Every
 * parse entry point goes through PARSER, which runs the tag loop in
 * Builder.mergeFrom(CodedInputStream, ...) and returns the partial result, attaching it to any
 * parse error.
 */
package com.alvero.protocol.generated;

/**
 * Protobuf type {@code com.alvero.protocol.generated.ThreadProfilingRecordProto}
 */
public final class ThreadProfilingRecordProto extends
    com.google.protobuf.GeneratedMessage implements
    // @@protoc_insertion_point(message_implements:com.alvero.protocol.generated.ThreadProfilingRecordProto)
    ThreadProfilingRecordProtoOrBuilder {
private static final long serialVersionUID = 0L;
  static {
    // Runs once at class load; the protobuf runtime checks that it can serve this message class
    // and fails class initialization if it cannot.
    com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
      com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 34,
      /* patch= */ 1,
      /* suffix= */ "",
      "ThreadProfilingRecordProto");
  }
  // Use ThreadProfilingRecordProto.newBuilder() to construct.
  private ThreadProfilingRecordProto(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
    // Only the builder's unknown fields are taken here; the declared fields keep their defaults
    // until buildPartial assigns them.
    super(builder);
  }
  private ThreadProfilingRecordProto() {
    // Called only to create DEFAULT_INSTANCE; giving the list an empty immutable value means no
    // getter or serializer ever sees a null list.
    threadState_ = java.util.Collections.emptyList();
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return com.alvero.protocol.generated.Database.internal_static_com_alvero_protocol_ThreadProfilingRecordProto_descriptor;
  }

  @Override
  protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the reflective field accessors to this class and its Builder on first use, so
    // reflection-based access works without per-call setup.
    return com.alvero.protocol.generated.Database.internal_static_com_alvero_protocol_ThreadProfilingRecordProto_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            com.alvero.protocol.generated.ThreadProfilingRecordProto.class, com.alvero.protocol.generated.ThreadProfilingRecordProto.Builder.class);
  }

  /**
   * Field numbers are also used for hashing and to form wire tags: tag = number * 8 + wire type,
   * so field 1 as a varint gives tag 8.
   */
  public static final int UPTIME_TS_FIELD_NUMBER = 1;
  /**
   * Zero doubles as "absent": writeTo skips it and mergeFrom will not copy it.
   */
  private long uptimeTs_ = 0L;
  /**
   * <code>int64 uptime_ts = 1;</code>
   * @return The uptimeTs.
   */
  @java.lang.Override
  public long getUptimeTs() {
    return uptimeTs_;
  }

  public static final int ABS_TS_FIELD_NUMBER = 2;
  private long absTs_ = 0L;
  /**
   * <code>int64 abs_ts = 2;</code>
   * @return The absTs.
   */
  @java.lang.Override
  public long getAbsTs() {
    return absTs_;
  }

  public static final int THREAD_STATE_FIELD_NUMBER = 3;
  /**
   * After a build this holds whatever buildPartialRepeatedFields handed over: a frozen wrapper, a
   * list shared with another message, or the RepeatedFieldBuilder's built list.
   */
  @SuppressWarnings("serial")
  private java.util.List<com.alvero.protocol.generated.ThreadStateProto> threadState_;
  /**
   * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
   */
  @java.lang.Override
  public java.util.List<com.alvero.protocol.generated.ThreadStateProto> getThreadStateList() {
    // Returns the stored list itself rather than a copy; it is not meant to be modified.
    return threadState_;
  }
  /**
   * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
   */
  @java.lang.Override
  public java.util.List<? extends com.alvero.protocol.generated.ThreadStateProtoOrBuilder>
      getThreadStateOrBuilderList() {
    return threadState_;
  }
  /**
   * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
   */
  @java.lang.Override
  public int getThreadStateCount() {
    return threadState_.size();
  }
  /**
   * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
   */
  @java.lang.Override
  public com.alvero.protocol.generated.ThreadStateProto getThreadState(int index) {
    // Index must be in [0, getThreadStateCount()); otherwise the list's get throws
    // IndexOutOfBoundsException.
    return threadState_.get(index);
  }
  /**
   * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
   */
  @java.lang.Override
  public com.alvero.protocol.generated.ThreadStateProtoOrBuilder getThreadStateOrBuilder(
      int index) {
    return threadState_.get(index);
  }

  /**
   * Cache with three states: -1 not yet checked, 0 known false, 1 known true.
   */
  private byte memoizedIsInitialized = -1;
  @java.lang.Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // There are no required fields to check, so the first call records true and later calls return
    // from the cache.
    memoizedIsInitialized = 1;
    return true;
  }

  @java.lang.Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // Scalars equal to zero are not written, so a record with both timestamps 0, no entries and no
    // unknown fields encodes to zero bytes.
    if (uptimeTs_ != 0L) {
      output.writeInt64(1, uptimeTs_);
    }
    if (absTs_ != 0L) {
      output.writeInt64(2, absTs_);
    }
    // Each entry is written as its own length-delimited field 3 record, in list order, which is
    // how the parser rebuilds the same order.
    for (int i = 0; i < threadState_.size(); i++) {
      output.writeMessage(3, threadState_.get(i));
    }
    // Unknown fields kept from parsing are written back, so a parse-then-write cycle keeps fields
    // this class does not know about.
    getUnknownFields().writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // memoizedSize is -1 until first computed; caching holds because a built message's fields
    // never change.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (uptimeTs_ != 0L) {
      // Counts one tag byte plus the varint; for example uptimeTs_ = 1 adds 2 bytes, while any
      // negative value takes a 10-byte varint and adds 11.
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(1, uptimeTs_);
    }
    if (absTs_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(2, absTs_);
    }
    for (int i = 0; i < threadState_.size(); i++) {
      // Each entry costs its tag byte, a varint length prefix and the entry's own serialized size.
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(3, threadState_.get(i));
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    // Same reference is equal without comparing any fields.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof com.alvero.protocol.generated.ThreadProfilingRecordProto)) {
      // A different class falls back to the superclass comparison rather than returning false
      // directly.
      return super.equals(obj);
    }
    com.alvero.protocol.generated.ThreadProfilingRecordProto other = (com.alvero.protocol.generated.ThreadProfilingRecordProto) obj;

    if (getUptimeTs()
        != other.getUptimeTs()) return false;
    if (getAbsTs()
        != other.getAbsTs()) return false;
    // List equality is element by element and order-sensitive, so the same entries in another
    // order compare unequal.
    if (!getThreadStateList()
        .equals(other.getThreadStateList())) return false;
    // Unknown fields also take part, so two records differing only in unrecognized data are not
    // equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @java.lang.Override
  public int hashCode() {
    // Zero means "not computed yet"; a hash that truly comes out as 0 is recomputed on every call
    // but gives the same value.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixing in the descriptor keeps different message types with the same field values from
    // hashing alike.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + UPTIME_TS_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getUptimeTs());
    hash = (37 * hash) + ABS_TS_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getAbsTs());
    // An empty list contributes nothing, so the hash depends on the list only when it has entries.
    if (getThreadStateCount() > 0) {
      hash = (37 * hash) + THREAD_STATE_FIELD_NUMBER;
      hash = (53 * hash) + getThreadStateList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static com.alvero.protocol.generated.ThreadProfilingRecordProto parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // The in-memory parseFrom overloads hand the bytes straight to PARSER and report malformed
    // input as InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }
  public static com.alvero.protocol.generated.ThreadProfilingRecordProto parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.alvero.protocol.generated.ThreadProfilingRecordProto parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.alvero.protocol.generated.ThreadProfilingRecordProto parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.alvero.protocol.generated.ThreadProfilingRecordProto parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.alvero.protocol.generated.ThreadProfilingRecordProto parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.alvero.protocol.generated.ThreadProfilingRecordProto parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Stream overloads go through parseWithIOException so that a read failure of the stream
    // surfaces as a plain IOException instead of a parse error.
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static com.alvero.protocol.generated.ThreadProfilingRecordProto parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static com.alvero.protocol.generated.ThreadProfilingRecordProto parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads a varint length prefix and then exactly that many bytes, which lets several records
    // share one stream; returns null if the stream ends before a prefix.
    return com.google.protobuf.GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static com.alvero.protocol.generated.ThreadProfilingRecordProto parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static com.alvero.protocol.generated.ThreadProfilingRecordProto parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static com.alvero.protocol.generated.ThreadProfilingRecordProto parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @java.lang.Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starts from the default instance, whose toBuilder gives an empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(com.alvero.protocol.generated.ThreadProfilingRecordProto prototype) {
    // The prototype's non-zero scalars and all of its entries are copied in through the typed
    // mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @java.lang.Override
  public Builder toBuilder() {
    // Merging the default instance would copy nothing, so a bare Builder is returned for it
    // directly.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @java.lang.Override
  protected Builder newBuilderForType(
      com.google.protobuf.AbstractMessage.BuilderParent parent) {
    // A builder with a parent notifies that parent of changes, which is how nested builders keep
    // an enclosing builder up to date.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.alvero.protocol.generated.ThreadProfilingRecordProto}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.alvero.protocol.generated.ThreadProfilingRecordProto)
      com.alvero.protocol.generated.ThreadProfilingRecordProtoOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return com.alvero.protocol.generated.Database.internal_static_com_alvero_protocol_ThreadProfilingRecordProto_descriptor;
    }

    @java.lang.Override
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.alvero.protocol.generated.Database.internal_static_com_alvero_protocol_ThreadProfilingRecordProto_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.alvero.protocol.generated.ThreadProfilingRecordProto.class, com.alvero.protocol.generated.ThreadProfilingRecordProto.Builder.class);
    }

    // Construct using com.alvero.protocol.generated.ThreadProfilingRecordProto.newBuilder()
    private Builder() {

    }

    /**
     * Used through newBuilderForType(parent) when this message is edited as a child of another
     * builder.
     */
    private Builder(
        com.google.protobuf.AbstractMessage.BuilderParent parent) {
      super(parent);

    }
    @java.lang.Override
    public Builder clear() {
      // Resets every field to its default; when a RepeatedFieldBuilder exists it is cleared and
      // kept rather than dropped.
      super.clear();
      bitField0_ = 0;
      uptimeTs_ = 0L;
      absTs_ = 0L;
      if (threadStateBuilder_ == null) {
        threadState_ = java.util.Collections.emptyList();
      } else {
        threadState_ = null;
        threadStateBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000004);
      return this;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return com.alvero.protocol.generated.Database.internal_static_com_alvero_protocol_ThreadProfilingRecordProto_descriptor;
    }

    @java.lang.Override
    public com.alvero.protocol.generated.ThreadProfilingRecordProto getDefaultInstanceForType() {
      return com.alvero.protocol.generated.ThreadProfilingRecordProto.getDefaultInstance();
    }

    @java.lang.Override
    public com.alvero.protocol.generated.ThreadProfilingRecordProto build() {
      // isInitialized always returns true for this type, so this check never throws here.
      com.alvero.protocol.generated.ThreadProfilingRecordProto result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @java.lang.Override
    public com.alvero.protocol.generated.ThreadProfilingRecordProto buildPartial() {
      // The repeated field is moved first because it also clears the 0x4 bit, so a builder that
      // only touched the list skips buildPartial0.
      com.alvero.protocol.generated.ThreadProfilingRecordProto result = new com.alvero.protocol.generated.ThreadProfilingRecordProto(this);
      buildPartialRepeatedFields(result);
      // With no bits set the result keeps its constructor defaults of 0.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartialRepeatedFields(com.alvero.protocol.generated.ThreadProfilingRecordProto result) {
      // In plain-list mode the list is handed to the message as is, so the message and builder
      // then share it.
      if (threadStateBuilder_ == null) {
        if (((bitField0_ & 0x00000004) != 0)) {
          // Wrapping and clearing the 0x4 bit means the next builder edit copies the list first
          // and cannot change the message just built.
          threadState_ = java.util.Collections.unmodifiableList(threadState_);
          bitField0_ = (bitField0_ & ~0x00000004);
        }
        result.threadState_ = threadState_;
      } else {
        // In builder mode the entries are built into messages, reflecting any edits made through
        // nested builders.
        result.threadState_ = threadStateBuilder_.build();
      }
    }

    private void buildPartial0(com.alvero.protocol.generated.ThreadProfilingRecordProto result) {
      // Works from a local copy of the bit set; only fields whose bit is set are copied, which
      // gives the same result as the 0 defaults otherwise.
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.uptimeTs_ = uptimeTs_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.absTs_ = absTs_;
      }
    }

    @java.lang.Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // A message of this type takes the typed path; any other message is merged reflectively by
      // the superclass, field by field.
      if (other instanceof com.alvero.protocol.generated.ThreadProfilingRecordProto) {
        return mergeFrom((com.alvero.protocol.generated.ThreadProfilingRecordProto)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(com.alvero.protocol.generated.ThreadProfilingRecordProto other) {
      // Merging the default instance changes nothing and does not even fire onChanged.
      if (other == com.alvero.protocol.generated.ThreadProfilingRecordProto.getDefaultInstance()) return this;
      // Zero values in the source never overwrite: merging uptime 0 into a builder holding 5
      // leaves 5, so merging cannot clear a scalar.
      if (other.getUptimeTs() != 0L) {
        setUptimeTs(other.getUptimeTs());
      }
      if (other.getAbsTs() != 0L) {
        setAbsTs(other.getAbsTs());
      }
      if (threadStateBuilder_ == null) {
        if (!other.threadState_.isEmpty()) {
          // An empty target adopts the source's list by reference and clears the 0x4 bit, so the
          // first later edit copies it instead of altering the source's list.
          if (threadState_.isEmpty()) {
            threadState_ = other.threadState_;
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            // Otherwise the builder's own list is made mutable and the source entries are appended
            // after the existing ones.
            ensureThreadStateIsMutable();
            threadState_.addAll(other.threadState_);
          }
          onChanged();
        }
      } else {
        if (!other.threadState_.isEmpty()) {
          // An empty field builder is thrown away and the source list adopted directly; a new
          // field builder is made at once only when alwaysUseFieldBuilders is set.
          if (threadStateBuilder_.isEmpty()) {
            threadStateBuilder_.dispose();
            threadStateBuilder_ = null;
            threadState_ = other.threadState_;
            bitField0_ = (bitField0_ & ~0x00000004);
            threadStateBuilder_ = 
              com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                 internalGetThreadStateFieldBuilder() : null;
          } else {
            // A non-empty field builder appends the source entries after its own.
            threadStateBuilder_.addAllMessages(other.threadState_);
          }
        }
      }
      // Unknown fields from the source are merged in as well, and onChanged fires once for the
      // whole merge.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @java.lang.Override
    public final boolean isInitialized() {
      // No required fields exist, so a builder is always complete.
      return true;
    }

    @java.lang.Override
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
        while (!done) {
          // readTag returns 0 at the end of the input, which is what ends the loop normally.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 8 is field 1 with wire type 0 (1 * 8 + 0); the bit records that uptime_ts was
            // seen, even when its value is 0.
            case 8: {
              uptimeTs_ = input.readInt64();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            // Tag 16 is field 2 as a varint (2 * 8 + 0).
            case 16: {
              absTs_ = input.readInt64();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            // Tag 26 is field 3 with wire type 2, length-delimited (3 * 8 + 2); each occurrence
            // appends one entry, so entries accumulate in input order.
            case 26: {
              com.alvero.protocol.generated.ThreadStateProto m =
                  input.readMessage(
                      com.alvero.protocol.generated.ThreadStateProto.parser(),
                      extensionRegistry);
              // The parsed entry goes to whichever store is active, the plain list or the field
              // builder.
              if (threadStateBuilder_ == null) {
                ensureThreadStateIsMutable();
                threadState_.add(m);
              } else {
                threadStateBuilder_.addMessage(m);
              }
              break;
            } // case 26
            // Any other tag, including a known field number with an unexpected wire type such as
            // tag 10 for field 1, is kept as an unknown field.
            default: {
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                // parseUnknownField returns false for an end-group tag, which closes this message
                // when it is read as a group.
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // unwrapIOException returns the underlying stream IOException when the parse error only
        // wrapped one, so callers see the real cause.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent is told about the fields already merged.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bit 0x1 marks uptimeTs_ set, 0x2 marks absTs_ set, and 0x4 means threadState_ is this
     * builder's own mutable ArrayList.
     */
    private int bitField0_;

    private long uptimeTs_ ;
    /**
     * <code>int64 uptime_ts = 1;</code>
     * @return The uptimeTs.
     */
    @java.lang.Override
    public long getUptimeTs() {
      return uptimeTs_;
    }
    /**
     * <code>int64 uptime_ts = 1;</code>
     * @param value The uptimeTs to set.
     * @return This builder for chaining.
     */
    public Builder setUptimeTs(long value) {

      // The set bit makes buildPartial0 copy the value, including 0, which equals the default
      // anyway.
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
      // Clears the bit along with the value so buildPartial leaves the result's default in place.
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
      return absTs_;
    }
    /**
     * <code>int64 abs_ts = 2;</code>
     * @param value The absTs to set.
     * @return This builder for chaining.
     */
    public Builder setAbsTs(long value) {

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
      bitField0_ = (bitField0_ & ~0x00000002);
      absTs_ = 0L;
      onChanged();
      return this;
    }

    /**
     * Starts as the shared immutable empty list; it is replaced by a private copy only when an
     * edit needs one.
     */
    private java.util.List<com.alvero.protocol.generated.ThreadStateProto> threadState_ =
      java.util.Collections.emptyList();
    private void ensureThreadStateIsMutable() {
      // Copy-on-write step: the current list may be an immutable empty list, a frozen wrapper or
      // another message's list, so it is copied into a new ArrayList before the first edit.
      if (!((bitField0_ & 0x00000004) != 0)) {
        threadState_ = new java.util.ArrayList<com.alvero.protocol.generated.ThreadStateProto>(threadState_);
        bitField0_ |= 0x00000004;
       }
    }

    /**
     * Null until a nested builder is requested; once created it owns all entries, threadState_ is
     * null, and every list method branches on this field.
     */
    private com.google.protobuf.RepeatedFieldBuilder<
        com.alvero.protocol.generated.ThreadStateProto, com.alvero.protocol.generated.ThreadStateProto.Builder, com.alvero.protocol.generated.ThreadStateProtoOrBuilder> threadStateBuilder_;

    /**
     * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
     */
    public java.util.List<com.alvero.protocol.generated.ThreadStateProto> getThreadStateList() {
      if (threadStateBuilder_ == null) {
        // Callers get a read-only view, so edits must go through the builder's methods to set the
        // mutable bit and fire onChanged.
        return java.util.Collections.unmodifiableList(threadState_);
      } else {
        return threadStateBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
     */
    public int getThreadStateCount() {
      if (threadStateBuilder_ == null) {
        return threadState_.size();
      } else {
        return threadStateBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
     */
    public com.alvero.protocol.generated.ThreadStateProto getThreadState(int index) {
      if (threadStateBuilder_ == null) {
        return threadState_.get(index);
      } else {
        return threadStateBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
     */
    public Builder setThreadState(
        int index, com.alvero.protocol.generated.ThreadStateProto value) {
      if (threadStateBuilder_ == null) {
        // Null entries are refused here, before the list is copied or changed.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureThreadStateIsMutable();
        // The index must refer to an existing entry; otherwise the list's set throws.
        threadState_.set(index, value);
        onChanged();
      } else {
        threadStateBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
     */
    public Builder setThreadState(
        int index, com.alvero.protocol.generated.ThreadStateProto.Builder builderForValue) {
      if (threadStateBuilder_ == null) {
        ensureThreadStateIsMutable();
        // The given builder is built at this point, so later edits to that builder do not change
        // the stored entry.
        threadState_.set(index, builderForValue.build());
        onChanged();
      } else {
        threadStateBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
     */
    public Builder addThreadState(com.alvero.protocol.generated.ThreadStateProto value) {
      if (threadStateBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureThreadStateIsMutable();
        // Appending at the end keeps insertion order, which is the order writeTo emits.
        threadState_.add(value);
        onChanged();
      } else {
        threadStateBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
     */
    public Builder addThreadState(
        int index, com.alvero.protocol.generated.ThreadStateProto value) {
      if (threadStateBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureThreadStateIsMutable();
        // Inserting at an index shifts later entries one place toward the end.
        threadState_.add(index, value);
        onChanged();
      } else {
        threadStateBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
     */
    public Builder addThreadState(
        com.alvero.protocol.generated.ThreadStateProto.Builder builderForValue) {
      if (threadStateBuilder_ == null) {
        ensureThreadStateIsMutable();
        threadState_.add(builderForValue.build());
        onChanged();
      } else {
        threadStateBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
     */
    public Builder addThreadState(
        int index, com.alvero.protocol.generated.ThreadStateProto.Builder builderForValue) {
      if (threadStateBuilder_ == null) {
        ensureThreadStateIsMutable();
        threadState_.add(index, builderForValue.build());
        onChanged();
      } else {
        threadStateBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
     */
    public Builder addAllThreadState(
        java.lang.Iterable<? extends com.alvero.protocol.generated.ThreadStateProto> values) {
      if (threadStateBuilder_ == null) {
        ensureThreadStateIsMutable();
        // Adds each value from the iterable in iteration order after the existing entries.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, threadState_);
        onChanged();
      } else {
        threadStateBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
     */
    public Builder clearThreadState() {
      if (threadStateBuilder_ == null) {
        // Drops back to the shared empty list and clears the mutable bit, so a later add makes a
        // new private list.
        threadState_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
      } else {
        threadStateBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
     */
    public Builder removeThreadState(int index) {
      if (threadStateBuilder_ == null) {
        ensureThreadStateIsMutable();
        // Removing shifts later entries down by one; an out-of-range index throws.
        threadState_.remove(index);
        onChanged();
      } else {
        threadStateBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
     */
    public com.alvero.protocol.generated.ThreadStateProto.Builder getThreadStateBuilder(
        int index) {
      // Asking for an entry builder switches this builder into field-builder mode for the rest of
      // its life.
      return internalGetThreadStateFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
     */
    public com.alvero.protocol.generated.ThreadStateProtoOrBuilder getThreadStateOrBuilder(
        int index) {
      if (threadStateBuilder_ == null) {
        // Plain-list mode can only return the stored message; builder mode may return a live
        // builder.
        return threadState_.get(index);  } else {
        return threadStateBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
     */
    public java.util.List<? extends com.alvero.protocol.generated.ThreadStateProtoOrBuilder>
         getThreadStateOrBuilderList() {
      if (threadStateBuilder_ != null) {
        return threadStateBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(threadState_);
      }
    }
    /**
     * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
     */
    public com.alvero.protocol.generated.ThreadStateProto.Builder addThreadStateBuilder() {
      // Appends a new entry that starts as the default ThreadStateProto and returns its builder,
      // whose later edits appear in the next build.
      return internalGetThreadStateFieldBuilder().addBuilder(
          com.alvero.protocol.generated.ThreadStateProto.getDefaultInstance());
    }
    /**
     * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
     */
    public com.alvero.protocol.generated.ThreadStateProto.Builder addThreadStateBuilder(
        int index) {
      // Inserts the new default entry at the given index, shifting later entries.
      return internalGetThreadStateFieldBuilder().addBuilder(
          index, com.alvero.protocol.generated.ThreadStateProto.getDefaultInstance());
    }
    /**
     * <code>repeated .com.alvero.protocol.ThreadStateProto thread_state = 3;</code>
     */
    public java.util.List<com.alvero.protocol.generated.ThreadStateProto.Builder>
         getThreadStateBuilderList() {
      // The returned builders are live, so editing one changes the entry seen by later builds.
      return internalGetThreadStateFieldBuilder().getBuilderList();
    }
    private com.google.protobuf.RepeatedFieldBuilder<
        com.alvero.protocol.generated.ThreadStateProto, com.alvero.protocol.generated.ThreadStateProto.Builder, com.alvero.protocol.generated.ThreadStateProtoOrBuilder>
        internalGetThreadStateFieldBuilder() {
      if (threadStateBuilder_ == null) {
        // The field builder takes over the current list and is told through the 0x4 bit whether it
        // already owns it or must copy before changing it.
        threadStateBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
            com.alvero.protocol.generated.ThreadStateProto, com.alvero.protocol.generated.ThreadStateProto.Builder, com.alvero.protocol.generated.ThreadStateProtoOrBuilder>(
                threadState_,
                ((bitField0_ & 0x00000004) != 0),
                getParentForChildren(),
                isClean());
        // Nulling the plain list leaves the field builder as the only store, so the two can never
        // disagree.
        threadState_ = null;
      }
      return threadStateBuilder_;
    }

    // @@protoc_insertion_point(builder_scope:com.alvero.protocol.generated.ThreadProfilingRecordProto)
  }

  // @@protoc_insertion_point(class_scope:com.alvero.protocol.generated.ThreadProfilingRecordProto)
  private static final com.alvero.protocol.generated.ThreadProfilingRecordProto DEFAULT_INSTANCE;
  static {
    // Built with the private no-arg constructor, so every field is at its default; newBuilder and
    // mergeFrom compare against this instance by reference.
    DEFAULT_INSTANCE = new com.alvero.protocol.generated.ThreadProfilingRecordProto();
  }

  public static com.alvero.protocol.generated.ThreadProfilingRecordProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<ThreadProfilingRecordProto>
      PARSER = new com.google.protobuf.AbstractParser<ThreadProfilingRecordProto>() {
    @java.lang.Override
    public ThreadProfilingRecordProto parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Parsing reuses the builder's tag loop, so both paths decode the same way.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // On a parse error the fields read so far are attached to the exception as a partial
        // message.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // A missing-field error is turned into a parse error carrying the partial message, so
        // callers see one exception type.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        // Any other read failure is wrapped the same way, keeping the partial message available.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the required-field check, which makes no difference here since the type
      // has none.
      return builder.buildPartial();
    }
  };

  public static com.google.protobuf.Parser<ThreadProfilingRecordProto> parser() {
    return PARSER;
  }

  @java.lang.Override
  public com.google.protobuf.Parser<ThreadProfilingRecordProto> getParserForType() {
    return PARSER;
  }

  @java.lang.Override
  public com.alvero.protocol.generated.ThreadProfilingRecordProto getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
