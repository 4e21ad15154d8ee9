/*
 * Holds a protocol buffer message whose only field is a repeated list of ProtoProbeMode entries
 * under field number 1, plus any unknown fields kept from parsing. Callers fill a nested Builder,
 * which stores the list either as a plain java.util.List guarded by a copy-on-write bit or, once
 * an element builder is requested, inside a RepeatedFieldBuilder. Builder.buildPartial then hands
 * that list to a new message. Parsing goes through the static PARSER, which creates a Builder,
 * runs its tag loop in mergeFrom(CodedInputStream) and returns buildPartial. Serialized size and
 * hash code are computed once and cached, which relies on a built message not changing afterwards.
 */
package com.alvero.protocol.generated;

/**
 * Protobuf type {@code com.alvero.protocol.generated.SetProbesRequest}
 */
public  final class SetProbesRequest extends
    com.google.protobuf.GeneratedMessage
    implements SetProbesRequestOrBuilder {
private static final long serialVersionUID = 0L;
  static {
    // Checks at class load that the protobuf runtime on the classpath is compatible with the
    // version numbers given here; an incompatible runtime makes class initialization fail.
    com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
      com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 34,
      /* patch= */ 1,
      /* suffix= */ "",
      "SetProbesRequest");
  }
  // Use SetProbesRequest.newBuilder() to construct.
  private SetProbesRequest(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
    // Used by Builder.buildPartial; mode_ is still null after this call and is filled in
    // afterwards by buildPartialRepeatedFields.
    super(builder);
  }
  private SetProbesRequest() {
    // Only DEFAULT_INSTANCE is made this way, so the default message reports zero modes from the
    // shared immutable empty list.
    mode_ = java.util.Collections.emptyList();
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return com.alvero.protocol.generated.Agent.internal_static_com_alvero_protocol_SetProbesRequest_descriptor;
  }

  @Override
  protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internalGetFieldAccessorTable() {
    // ensureFieldAccessorsInitialized binds reflective accessors to this class and its Builder on
    // first use, so descriptor-based field access works on both.
    return com.alvero.protocol.generated.Agent.internal_static_com_alvero_protocol_SetProbesRequest_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            com.alvero.protocol.generated.SetProbesRequest.class, com.alvero.protocol.generated.SetProbesRequest.Builder.class);
  }

  /**
   * Field 1 combined with wire type 2 gives the tag 10 (1 << 3 | 2) that the parser switches on;
   * hashCode also mixes this number in.
   */
  public static final int MODE_FIELD_NUMBER = 1;
  /**
   * In a built message this list is one the builder can no longer change in place, and the getters
   * below return it directly without copying.
   */
  @SuppressWarnings("serial")
  private java.util.List<com.alvero.protocol.generated.ProtoProbeMode> mode_;
  /**
   * <pre>
   * Zero or more change modes for probes.
   * </pre>
   *
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  @Override
  public java.util.List<com.alvero.protocol.generated.ProtoProbeMode> getModeList() {
    // Returns the stored list object itself, the same one the builder held at build time, so
    // callers must treat it as read-only.
    return mode_;
  }
  /**
   * <pre>
   * Zero or more change modes for probes.
   * </pre>
   *
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  @Override
  public java.util.List<? extends com.alvero.protocol.generated.ProtoProbeModeOrBuilder> 
      getModeOrBuilderList() {
    // The same list serves as the OrBuilder view, since each ProtoProbeMode is also a
    // ProtoProbeModeOrBuilder.
    return mode_;
  }
  /**
   * <pre>
   * Zero or more change modes for probes.
   * </pre>
   *
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  @Override
  public int getModeCount() {
    return mode_.size();
  }
  /**
   * <pre>
   * Zero or more change modes for probes.
   * </pre>
   *
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  @Override
  public com.alvero.protocol.generated.ProtoProbeMode getMode(int index) {
    // An index outside 0 to getModeCount() - 1 throws IndexOutOfBoundsException from the list.
    return mode_.get(index);
  }
  /**
   * <pre>
   * Zero or more change modes for probes.
   * </pre>
   *
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  @Override
  public com.alvero.protocol.generated.ProtoProbeModeOrBuilder getModeOrBuilder(
      int index) {
    return mode_.get(index);
  }

  /**
   * Caches the answer of isInitialized: -1 means not yet computed, 0 means false and 1 means true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field is checked here, so the first call records true and later calls return it from the
    // cache.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // Each entry is written as its own length-delimited record under field 1, in list order; three
    // modes give three tag-10 records, and an empty list writes nothing for this field.
    for (int i = 0; i < mode_.size(); i++) {
      output.writeMessage(1, mode_.get(i));
    }
    // Unknown fields kept from parsing are written after the known ones, so they survive a parse
    // and serialize round trip.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    // Any value other than -1 is a size cached by an earlier call.
    if (size != -1) return size;

    size = 0;
    // computeMessageSize counts the tag, the length prefix and the nested message bytes for each
    // entry, matching what writeTo emits.
    for (int i = 0; i < mode_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(1, mode_.get(i));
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
    // An object of another type is handed to the superclass comparison instead of being rejected
    // here.
    if (!(obj instanceof com.alvero.protocol.generated.SetProbesRequest)) {
      return super.equals(obj);
    }
    com.alvero.protocol.generated.SetProbesRequest other = (com.alvero.protocol.generated.SetProbesRequest) obj;

    // Lists compare element by element in order, so the same modes in a different order make two
    // messages unequal.
    if (!getModeList()
        .equals(other.getModeList())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero doubles as not computed, so a message whose hash really comes out as 0 is recomputed on
    // each call but gets the same answer.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 19;
    hash = (41 * hash) + getDescriptor().hashCode();
    // The list contributes only when non-empty, so every message with no modes hashes alike,
    // consistent with equals treating two empty lists as equal.
    if (getModeCount() > 0) {
      hash = (37 * hash) + MODE_FIELD_NUMBER;
      hash = (53 * hash) + getModeList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload delegates to PARSER; the ByteBuffer, ByteString and byte array forms
   * report bad input as InvalidProtocolBufferException, while the stream forms use
   * parseWithIOException so plain I/O failures surface as IOException.
   */
  public static com.alvero.protocol.generated.SetProbesRequest parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.alvero.protocol.generated.SetProbesRequest parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.alvero.protocol.generated.SetProbesRequest parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.alvero.protocol.generated.SetProbesRequest parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.alvero.protocol.generated.SetProbesRequest parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.alvero.protocol.generated.SetProbesRequest parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.alvero.protocol.generated.SetProbesRequest parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static com.alvero.protocol.generated.SetProbesRequest parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix and then exactly that many bytes, so several messages can be read
   * one after another from one stream; it returns null if the stream is already at its end.
   */
  public static com.alvero.protocol.generated.SetProbesRequest parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static com.alvero.protocol.generated.SetProbesRequest parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static com.alvero.protocol.generated.SetProbesRequest parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static com.alvero.protocol.generated.SetProbesRequest parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // toBuilder on the default instance yields a fresh empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(com.alvero.protocol.generated.SetProbesRequest prototype) {
    // The prototype's modes are appended to an empty builder, so the new builder starts with
    // exactly the prototype's entries.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy and skips the merge; any other message is merged
    // into a new Builder, which at first borrows its mode list until a change forces a copy.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      com.google.protobuf.AbstractMessage.BuilderParent parent) {
    // A builder with a parent sits inside an enclosing message builder and reports its changes
    // through that parent.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.alvero.protocol.generated.SetProbesRequest}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.alvero.protocol.generated.SetProbesRequest)
      com.alvero.protocol.generated.SetProbesRequestOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return com.alvero.protocol.generated.Agent.internal_static_com_alvero_protocol_SetProbesRequest_descriptor;
    }

    @Override
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.alvero.protocol.generated.Agent.internal_static_com_alvero_protocol_SetProbesRequest_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.alvero.protocol.generated.SetProbesRequest.class, com.alvero.protocol.generated.SetProbesRequest.Builder.class);
    }

    // Construct using com.alvero.protocol.generated.SetProbesRequest.newBuilder()
    private Builder() {

    }

    private Builder(
        com.google.protobuf.AbstractMessage.BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      // The plain list goes back to the shared empty list; an existing RepeatedFieldBuilder is
      // emptied and kept, with mode_ left null.
      super.clear();
      bitField0_ = 0;
      if (modeBuilder_ == null) {
        mode_ = java.util.Collections.emptyList();
      } else {
        mode_ = null;
        modeBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000001);
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return com.alvero.protocol.generated.Agent.internal_static_com_alvero_protocol_SetProbesRequest_descriptor;
    }

    @Override
    public com.alvero.protocol.generated.SetProbesRequest getDefaultInstanceForType() {
      return com.alvero.protocol.generated.SetProbesRequest.getDefaultInstance();
    }

    @Override
    public com.alvero.protocol.generated.SetProbesRequest build() {
      com.alvero.protocol.generated.SetProbesRequest result = buildPartial();
      // buildPartial itself does not reject any content, so this check is the only difference
      // between build and buildPartial.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public com.alvero.protocol.generated.SetProbesRequest buildPartial() {
      com.alvero.protocol.generated.SetProbesRequest result = new com.alvero.protocol.generated.SetProbesRequest(this);
      // The list is handed to the result before anything else, so later builder edits go through
      // the copy-on-write path instead of reaching the built message.
      buildPartialRepeatedFields(result);
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartialRepeatedFields(com.alvero.protocol.generated.SetProbesRequest result) {
      if (modeBuilder_ == null) {
        if (((bitField0_ & 0x00000001) != 0)) {
          // Wrapping the builder's own ArrayList and clearing bit 0 freezes it for the result: the
          // next builder change sees the bit clear and copies the list before changing it.
          mode_ = java.util.Collections.unmodifiableList(mode_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.mode_ = mode_;
      } else {
        // With a RepeatedFieldBuilder active, that builder produces the list for the result.
        result.mode_ = modeBuilder_.build();
      }
    }

    private void buildPartial0(com.alvero.protocol.generated.SetProbesRequest result) {
      int from_bitField0_ = bitField0_;
    }

    @Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // A message of another type is merged reflectively by the superclass; only a
      // SetProbesRequest takes the direct path below.
      if (other instanceof com.alvero.protocol.generated.SetProbesRequest) {
        return mergeFrom((com.alvero.protocol.generated.SetProbesRequest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(com.alvero.protocol.generated.SetProbesRequest other) {
      // Merging the default instance changes nothing, so it returns at once.
      if (other == com.alvero.protocol.generated.SetProbesRequest.getDefaultInstance()) return this;
      if (modeBuilder_ == null) {
        // Repeated entries merge by appending: with no entries yet, this builder borrows the other
        // message's list and clears bit 0, deferring any copy; otherwise it copies into its own
        // ArrayList and appends, so [a] merged with [b, c] gives [a, b, c].
        if (!other.mode_.isEmpty()) {
          if (mode_.isEmpty()) {
            mode_ = other.mode_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureModeIsMutable();
            mode_.addAll(other.mode_);
          }
          onChanged();
        }
      } else {
        if (!other.mode_.isEmpty()) {
          // An empty RepeatedFieldBuilder is dropped so the other message's list can be borrowed
          // as in the plain case; it is recreated at once only when alwaysUseFieldBuilders is set.
          if (modeBuilder_.isEmpty()) {
            modeBuilder_.dispose();
            modeBuilder_ = null;
            mode_ = other.mode_;
            bitField0_ = (bitField0_ & ~0x00000001);
            modeBuilder_ = 
              com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                 internalGetModeFieldBuilder() : null;
          } else {
            modeBuilder_.addAllMessages(other.mode_);
          }
        }
      }
      // Unknown fields of the other message are merged in as well.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No field has to be set, so the builder reports itself initialized unconditionally.
      return true;
    }

    @Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      if (extensionRegistry == null) {
        // A null registry is rejected up front rather than failing later inside readMessage.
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
            // Tag 10 is field 1 with wire type 2: one length-delimited ProtoProbeMode, appended to
            // whichever storage is active, so entries spread over several records are joined in
            // the order read.
            case 10: {
              com.alvero.protocol.generated.ProtoProbeMode m =
                  input.readMessage(
                      com.alvero.protocol.generated.ProtoProbeMode.parser(),
                      extensionRegistry);
              if (modeBuilder_ == null) {
                ensureModeIsMutable();
                mode_.add(m);
              } else {
                modeBuilder_.addMessage(m);
              }
              break;
            } // case 10
            default: {
              // Any other tag is kept as an unknown field; parseUnknownField returns false on an
              // end-group tag, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // unwrapIOException returns the underlying IOException when this exception wrapped one,
        // and otherwise the exception itself.
        throw e.unwrapIOException();
      } finally {
        // onChanged runs even when parsing fails, so a parent builder still learns of entries
        // already added.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bit 0 set means mode_ is an ArrayList owned by this builder and may be changed in place;
     * clear means it may be shared with the empty list, another message or a built result and must
     * be copied before any change.
     */
    private int bitField0_;

    private java.util.List<com.alvero.protocol.generated.ProtoProbeMode> mode_ =
      java.util.Collections.emptyList();
    private void ensureModeIsMutable() {
      // Copy-on-write step run before each in-place change of mode_; the copy happens once, after
      // which the set bit lets later changes skip it.
      if (!((bitField0_ & 0x00000001) != 0)) {
        mode_ = new java.util.ArrayList<com.alvero.protocol.generated.ProtoProbeMode>(mode_);
        bitField0_ |= 0x00000001;
      }
    }

    /**
     * Once created, this builder holds the entries and mode_ stays null, which is why each
     * accessor below branches on whether it exists.
     */
    private com.google.protobuf.RepeatedFieldBuilder<
        com.alvero.protocol.generated.ProtoProbeMode, com.alvero.protocol.generated.ProtoProbeMode.Builder, com.alvero.protocol.generated.ProtoProbeModeOrBuilder> modeBuilder_;

    /**
     * <pre>
     * Zero or more change modes for probes.
     * </pre>
     *
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public java.util.List<com.alvero.protocol.generated.ProtoProbeMode> getModeList() {
      if (modeBuilder_ == null) {
        // The wrapper stops callers from changing the builder's entries through the returned list.
        return java.util.Collections.unmodifiableList(mode_);
      } else {
        return modeBuilder_.getMessageList();
      }
    }
    /**
     * <pre>
     * Zero or more change modes for probes.
     * </pre>
     *
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public int getModeCount() {
      if (modeBuilder_ == null) {
        return mode_.size();
      } else {
        return modeBuilder_.getCount();
      }
    }
    /**
     * <pre>
     * Zero or more change modes for probes.
     * </pre>
     *
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public com.alvero.protocol.generated.ProtoProbeMode getMode(int index) {
      if (modeBuilder_ == null) {
        return mode_.get(index);
      } else {
        return modeBuilder_.getMessage(index);
      }
    }
    /**
     * <pre>
     * Zero or more change modes for probes.
     * </pre>
     *
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public Builder setMode(
        int index, com.alvero.protocol.generated.ProtoProbeMode value) {
      if (modeBuilder_ == null) {
        // Null is rejected here because an ArrayList would accept it; on the other path the field
        // builder gets the value as is.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureModeIsMutable();
        mode_.set(index, value);
        onChanged();
      } else {
        modeBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * Zero or more change modes for probes.
     * </pre>
     *
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public Builder setMode(
        int index, com.alvero.protocol.generated.ProtoProbeMode.Builder builderForValue) {
      // builderForValue is built at once on both paths, so later edits to it do not reach this
      // list.
      if (modeBuilder_ == null) {
        ensureModeIsMutable();
        mode_.set(index, builderForValue.build());
        onChanged();
      } else {
        modeBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * Zero or more change modes for probes.
     * </pre>
     *
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public Builder addMode(com.alvero.protocol.generated.ProtoProbeMode value) {
      if (modeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureModeIsMutable();
        mode_.add(value);
        onChanged();
      } else {
        modeBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <pre>
     * Zero or more change modes for probes.
     * </pre>
     *
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public Builder addMode(
        int index, com.alvero.protocol.generated.ProtoProbeMode value) {
      if (modeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureModeIsMutable();
        mode_.add(index, value);
        onChanged();
      } else {
        modeBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <pre>
     * Zero or more change modes for probes.
     * </pre>
     *
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public Builder addMode(
        com.alvero.protocol.generated.ProtoProbeMode.Builder builderForValue) {
      if (modeBuilder_ == null) {
        ensureModeIsMutable();
        mode_.add(builderForValue.build());
        onChanged();
      } else {
        modeBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * Zero or more change modes for probes.
     * </pre>
     *
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public Builder addMode(
        int index, com.alvero.protocol.generated.ProtoProbeMode.Builder builderForValue) {
      if (modeBuilder_ == null) {
        ensureModeIsMutable();
        mode_.add(index, builderForValue.build());
        onChanged();
      } else {
        modeBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <pre>
     * Zero or more change modes for probes.
     * </pre>
     *
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public Builder addAllMode(
        java.lang.Iterable<? extends com.alvero.protocol.generated.ProtoProbeMode> values) {
      if (modeBuilder_ == null) {
        ensureModeIsMutable();
        // AbstractMessageLite.Builder.addAll appends each value and rejects a null element with a
        // NullPointerException.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, mode_);
        onChanged();
      } else {
        modeBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <pre>
     * Zero or more change modes for probes.
     * </pre>
     *
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public Builder clearMode() {
      if (modeBuilder_ == null) {
        // Resets to the shared empty list instead of clearing in place, since the current list may
        // be shared with a built message.
        mode_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        modeBuilder_.clear();
      }
      return this;
    }
    /**
     * <pre>
     * Zero or more change modes for probes.
     * </pre>
     *
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public Builder removeMode(int index) {
      if (modeBuilder_ == null) {
        ensureModeIsMutable();
        mode_.remove(index);
        onChanged();
      } else {
        modeBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <pre>
     * Zero or more change modes for probes.
     * </pre>
     *
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public com.alvero.protocol.generated.ProtoProbeMode.Builder getModeBuilder(
        int index) {
      // Asking for an element builder moves storage into the RepeatedFieldBuilder; edits made
      // through the returned builder then show up in this builder's entries.
      return internalGetModeFieldBuilder().getBuilder(index);
    }
    /**
     * <pre>
     * Zero or more change modes for probes.
     * </pre>
     *
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public com.alvero.protocol.generated.ProtoProbeModeOrBuilder getModeOrBuilder(
        int index) {
      if (modeBuilder_ == null) {
        return mode_.get(index);  } else {
        return modeBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <pre>
     * Zero or more change modes for probes.
     * </pre>
     *
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public java.util.List<? extends com.alvero.protocol.generated.ProtoProbeModeOrBuilder> 
         getModeOrBuilderList() {
      if (modeBuilder_ != null) {
        return modeBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(mode_);
      }
    }
    /**
     * <pre>
     * Zero or more change modes for probes.
     * </pre>
     *
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public com.alvero.protocol.generated.ProtoProbeMode.Builder addModeBuilder() {
      // Appends a new entry that starts as the ProtoProbeMode default instance and returns its
      // builder for filling in.
      return internalGetModeFieldBuilder().addBuilder(
          com.alvero.protocol.generated.ProtoProbeMode.getDefaultInstance());
    }
    /**
     * <pre>
     * Zero or more change modes for probes.
     * </pre>
     *
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public com.alvero.protocol.generated.ProtoProbeMode.Builder addModeBuilder(
        int index) {
      return internalGetModeFieldBuilder().addBuilder(
          index, com.alvero.protocol.generated.ProtoProbeMode.getDefaultInstance());
    }
    /**
     * <pre>
     * Zero or more change modes for probes.
     * </pre>
     *
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public java.util.List<com.alvero.protocol.generated.ProtoProbeMode.Builder> 
         getModeBuilderList() {
      return internalGetModeFieldBuilder().getBuilderList();
    }
    private com.google.protobuf.RepeatedFieldBuilder<
        com.alvero.protocol.generated.ProtoProbeMode, com.alvero.protocol.generated.ProtoProbeMode.Builder, com.alvero.protocol.generated.ProtoProbeModeOrBuilder> 
        internalGetModeFieldBuilder() {
      if (modeBuilder_ == null) {
        // The field builder takes over the current list, learns from bit 0 whether it may change
        // that list in place, and reports changes through this builder's parent; mode_ is then set
        // to null so the old reference cannot be used by mistake.
        modeBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
            com.alvero.protocol.generated.ProtoProbeMode, com.alvero.protocol.generated.ProtoProbeMode.Builder, com.alvero.protocol.generated.ProtoProbeModeOrBuilder>(
                mode_,
                ((bitField0_ & 0x00000001) != 0),
                getParentForChildren(),
                isClean());
        mode_ = null;
      }
      return modeBuilder_;
    }

    // @@protoc_insertion_point(builder_scope:com.alvero.protocol.generated.SetProbesRequest)
  }

  // @@protoc_insertion_point(class_scope:com.alvero.protocol.generated.SetProbesRequest)
  private static final com.alvero.protocol.generated.SetProbesRequest DEFAULT_INSTANCE;
  static {
    // Made with the no-argument constructor, so it holds the shared empty list and no unknown
    // fields.
    DEFAULT_INSTANCE = new com.alvero.protocol.generated.SetProbesRequest();
  }

  public static com.alvero.protocol.generated.SetProbesRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<SetProbesRequest>
      PARSER = new com.google.protobuf.AbstractParser<SetProbesRequest>() {
    @Override
    public SetProbesRequest parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Parsing fills a fresh Builder and returns buildPartial, so no initialization check runs
      // here; on failure the thrown exception carries the entries read so far through
      // setUnfinishedMessage.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        // Other I/O failures are wrapped so that parsePartialFrom throws only
        // InvalidProtocolBufferException.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  public static com.google.protobuf.Parser<SetProbesRequest> parser() {
    return PARSER;
  }

  @Override
  public com.google.protobuf.Parser<SetProbesRequest> getParserForType() {
    return PARSER;
  }

  @Override
  public com.alvero.protocol.generated.SetProbesRequest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
