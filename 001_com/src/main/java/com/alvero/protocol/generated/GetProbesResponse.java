/*
 * Holds a protobuf message with one repeated field, a list of ProtoProbeMode entries, as an
 * immutable message plus a mutable Builder. Parsing runs bytes through PARSER into
 * Builder.mergeFrom, which reads each field-1 entry into the builder's list, then buildPartial
 * hands that list to a new message. writeTo and getSerializedSize walk the same list and then the
 * unknown fields. Inside the builder the list lives either in the plain list mode_, with bit 0x1
 * of bitField0_ marking that this builder owns a private mutable copy, or in the
 * RepeatedFieldBuilder modeBuilder_ once a nested builder is asked for; each accessor checks which
 * one is active. The message caches its size, hash and initialized state, which is valid because
 * its fields don't change after building.
 */
package com.alvero.protocol.generated;

import com.google.protobuf.AbstractMessageLite;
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
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GetProbesResponse extends
    GeneratedMessage implements
    // @@protoc_insertion_point(message_implements:com.alvero.protocol.generated.GetProbesResponse)
    GetProbesResponseOrBuilder {
private static final long serialVersionUID = 0L;
  static {
    // Runs when the class loads and checks that the protobuf runtime on the classpath is
    // compatible with the runtime version this class declares; on a mismatch it throws, and the
    // class fails to initialize.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 34,
      /* patch= */ 1,
      /* suffix= */ "",
      "GetProbesResponse");
  }
  // Use GetProbesResponse.newBuilder() to construct.
  private GetProbesResponse(GeneratedMessage.Builder<?> builder) {
    // The base constructor takes the builder's unknown fields; the mode list is assigned
    // afterwards by buildPartialRepeatedFields.
    super(builder);
  }
  private GetProbesResponse() {
    // Only the DEFAULT_INSTANCE initializer uses this constructor, so the default message holds
    // the shared immutable empty list.
    mode_ = java.util.Collections.emptyList();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return Agent.internal_static_com_alvero_protocol_GetProbesResponse_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return Agent.internal_static_com_alvero_protocol_GetProbesResponse_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            GetProbesResponse.class, Builder.class);
  }

  /**
   * Field number 1 on the wire; with the length-delimited wire type 2 the tag is (1 << 3) | 2 =
   * 10, the case that mergeFrom matches.
   */
  public static final int MODE_FIELD_NUMBER = 1;
  @SuppressWarnings("serial")
  private List<ProtoProbeMode> mode_;
  /**
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  @Override
  public List<ProtoProbeMode> getModeList() {
    // Returns the stored list itself, not a copy; the message never changes it after building.
    return mode_;
  }
  /**
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  @Override
  public List<? extends ProtoProbeModeOrBuilder>
      getModeOrBuilderList() {
    return mode_;
  }
  /**
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  @Override
  public int getModeCount() {
    return mode_.size();
  }
  /**
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  @Override
  public ProtoProbeMode getMode(int index) {
    // Throws IndexOutOfBoundsException when index is outside 0 to getModeCount() - 1.
    return mode_.get(index);
  }
  /**
   * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
   */
  @Override
  public ProtoProbeModeOrBuilder getModeOrBuilder(
      int index) {
    return mode_.get(index);
  }

  /**
   * -1 means not yet computed, 1 means initialized, 0 means not initialized.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field here is required, so the first call settles the cache at 1 and every later call
    // returns true at once.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // Writes each entry as a length-delimited field 1 in list order, so parsing the output gives
    // back the same order.
    for (int i = 0; i < mode_.size(); i++) {
      output.writeMessage(1, mode_.get(i));
    }
    // Unknown fields read during parsing are written back, so a round trip keeps data this class
    // has no field for.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1, so the sum is computed once and reused.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < mode_.size(); i++) {
      // Each entry costs one tag byte, a varint length and its body; an entry with a 5-byte body
      // adds 1 + 1 + 5 = 7.
      size += CodedOutputStream.computeMessageSize(1, mode_.get(i));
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
    if (!(obj instanceof GetProbesResponse)) {
      // Objects of another type go to the base comparison instead of being rejected here.
      return super.equals(obj);
    }
    GetProbesResponse other = (GetProbesResponse) obj;

    if (!getModeList()
        .equals(other.getModeList())) return false;
    // Unknown fields count too, so two messages with equal mode lists but different unknown data
    // are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero means not yet computed; a hash that really works out to 0 is recomputed on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 19;
    hash = (41 * hash) + getDescriptor().hashCode();
    // An empty list adds nothing, so an empty message's hash depends only on the descriptor and
    // the unknown fields, which fits equals treating empty lists as equal.
    if (getModeCount() > 0) {
      hash = (37 * hash) + MODE_FIELD_NUMBER;
      hash = (53 * hash) + getModeList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static GetProbesResponse parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetProbesResponse parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetProbesResponse parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetProbesResponse parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetProbesResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetProbesResponse parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetProbesResponse parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // parseWithIOException rethrows a wrapped stream error as the IOException it holds rather than
    // as InvalidProtocolBufferException.
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static GetProbesResponse parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix and then exactly that many bytes, so several messages can follow
   * each other on one stream; it returns null if the stream is already at its end.
   */
  public static GetProbesResponse parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static GetProbesResponse parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static GetProbesResponse parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static GetProbesResponse parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // The default instance's toBuilder gives a fresh empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(GetProbesResponse prototype) {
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
      BuilderParent parent) {
    // The parent builder is notified when this nested builder changes.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.alvero.protocol.generated.GetProbesResponse}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.alvero.protocol.generated.GetProbesResponse)
      GetProbesResponseOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Agent.internal_static_com_alvero_protocol_GetProbesResponse_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Agent.internal_static_com_alvero_protocol_GetProbesResponse_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              GetProbesResponse.class, Builder.class);
    }

    // Construct using com.alvero.protocol.generated.GetProbesResponse.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      super.clear();
      // Resets ownership of the list, so the next edit copies it before writing.
      bitField0_ = 0;
      // Whichever store is active is emptied; in field-builder mode mode_ stays null so no second
      // copy of the list is kept.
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
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Agent.internal_static_com_alvero_protocol_GetProbesResponse_descriptor;
    }

    @Override
    public GetProbesResponse getDefaultInstanceForType() {
      return GetProbesResponse.getDefaultInstance();
    }

    @Override
    public GetProbesResponse build() {
      // isInitialized on the Builder returns true, so build returns what buildPartial returns and
      // does not throw here.
      GetProbesResponse result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public GetProbesResponse buildPartial() {
      GetProbesResponse result = new GetProbesResponse(this);
      buildPartialRepeatedFields(result);
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    /**
     * In plain-list mode an owned list is wrapped read-only and the ownership bit cleared, so
     * builder and message share that list and the builder's next edit copies it first. Example:
     * addMode(a) gives an owned [a]; build hands [a] to the message and clears the bit; addMode(b)
     * then copies to a new [a, b] while the message keeps [a].
     */
    private void buildPartialRepeatedFields(GetProbesResponse result) {
      if (modeBuilder_ == null) {
        if (((bitField0_ & 0x00000001) != 0)) {
          mode_ = java.util.Collections.unmodifiableList(mode_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.mode_ = mode_;
      } else {
        // In field-builder mode the RepeatedFieldBuilder builds each entry and supplies the
        // resulting list.
        result.mode_ = modeBuilder_.build();
      }
    }

    private void buildPartial0(GetProbesResponse result) {
      int from_bitField0_ = bitField0_;
    }

    @Override
    public Builder mergeFrom(Message other) {
      // Messages of another type go through the base class's descriptor-driven merge.
      if (other instanceof GetProbesResponse) {
        return mergeFrom((GetProbesResponse)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(GetProbesResponse other) {
      // The default instance is empty, so merging it changes nothing.
      if (other == GetProbesResponse.getDefaultInstance()) return this;
      if (modeBuilder_ == null) {
        if (!other.mode_.isEmpty()) {
          // When this builder's list is empty it takes the other message's list without copying;
          // the cleared bit makes the first later edit copy it.
          if (mode_.isEmpty()) {
            mode_ = other.mode_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureModeIsMutable();
            // Otherwise the other message's entries are appended after the existing ones.
            mode_.addAll(other.mode_);
          }
          onChanged();
        }
      } else {
        if (!other.mode_.isEmpty()) {
          // An empty field builder is dropped and the other list adopted in plain-list mode; a
          // field builder is recreated only when the runtime's alwaysUseFieldBuilders flag is set.
          if (modeBuilder_.isEmpty()) {
            modeBuilder_.dispose();
            modeBuilder_ = null;
            mode_ = other.mode_;
            bitField0_ = (bitField0_ & ~0x00000001);
            modeBuilder_ =
              GeneratedMessage.alwaysUseFieldBuilders ?
                 internalGetModeFieldBuilder() : null;
          } else {
            modeBuilder_.addAllMessages(other.mode_);
          }
        }
      }
      // Unknown fields from the other message are merged into this builder's.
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
      // A null registry is rejected before any input is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of the input, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // readMessage reads the length prefix and parses exactly that many bytes as one
              // ProtoProbeMode.
              ProtoProbeMode m =
                  input.readMessage(
                      ProtoProbeMode.parser(),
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
              // Unknown tags are kept in the builder's unknown-field set; false means an end-group
              // tag, which stops parsing.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // A protobuf exception that wraps an IOException is rethrown as that IOException.
        throw e.unwrapIOException();
      } finally {
        // Runs on failure too, so entries parsed before an error stay in the builder and the
        // parent is still notified.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bit 0x1 set means mode_ is an ArrayList owned by this builder; clear means mode_ may be
     * shared with an empty list, another message or a built message and must not be changed in
     * place.
     */
    private int bitField0_;

    private List<ProtoProbeMode> mode_ =
      java.util.Collections.emptyList();
    /**
     * Copy-on-write: the first edit after the bit is cleared copies the list, and later edits
     * write to the copy directly.
     */
    private void ensureModeIsMutable() {
      if (!((bitField0_ & 0x00000001) != 0)) {
        mode_ = new ArrayList<ProtoProbeMode>(mode_);
        bitField0_ |= 0x00000001;
       }
    }

    /**
     * Null until a nested-builder accessor needs it; once set, mode_ is null and every accessor
     * goes through this builder.
     */
    private RepeatedFieldBuilder<
        ProtoProbeMode, ProtoProbeMode.Builder, ProtoProbeModeOrBuilder> modeBuilder_;

    /**
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public List<ProtoProbeMode> getModeList() {
      if (modeBuilder_ == null) {
        // A read-only view; changes have to go through setMode, addMode and the other mutators.
        return java.util.Collections.unmodifiableList(mode_);
      } else {
        return modeBuilder_.getMessageList();
      }
    }
    /**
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
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public ProtoProbeMode getMode(int index) {
      if (modeBuilder_ == null) {
        return mode_.get(index);
      } else {
        return modeBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public Builder setMode(
        int index, ProtoProbeMode value) {
      if (modeBuilder_ == null) {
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
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public Builder setMode(
        int index, ProtoProbeMode.Builder builderForValue) {
      if (modeBuilder_ == null) {
        ensureModeIsMutable();
        // The entry is built from builderForValue at this point, so later changes to that builder
        // don't reach the stored entry.
        mode_.set(index, builderForValue.build());
        onChanged();
      } else {
        modeBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public Builder addMode(ProtoProbeMode value) {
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
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public Builder addMode(
        int index, ProtoProbeMode value) {
      if (modeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureModeIsMutable();
        // Inserting shifts later entries up by one; index may range from 0 to getModeCount().
        mode_.add(index, value);
        onChanged();
      } else {
        modeBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public Builder addMode(
        ProtoProbeMode.Builder builderForValue) {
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
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public Builder addMode(
        int index, ProtoProbeMode.Builder builderForValue) {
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
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public Builder addAllMode(
        Iterable<? extends ProtoProbeMode> values) {
      if (modeBuilder_ == null) {
        ensureModeIsMutable();
        // Throws NullPointerException if values or any element in it is null.
        AbstractMessageLite.Builder.addAll(
            values, mode_);
        onChanged();
      } else {
        modeBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public Builder clearMode() {
      if (modeBuilder_ == null) {
        // Goes back to the shared empty list rather than copying, and drops ownership.
        mode_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        modeBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public Builder removeMode(int index) {
      if (modeBuilder_ == null) {
        ensureModeIsMutable();
        // Later entries shift down by one.
        mode_.remove(index);
        onChanged();
      } else {
        modeBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public ProtoProbeMode.Builder getModeBuilder(
        int index) {
      // Switches the builder to field-builder mode; edits to the returned builder show up in this
      // builder's list.
      return internalGetModeFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public ProtoProbeModeOrBuilder getModeOrBuilder(
        int index) {
      if (modeBuilder_ == null) {
        return mode_.get(index);  } else {
        return modeBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public List<? extends ProtoProbeModeOrBuilder>
         getModeOrBuilderList() {
      if (modeBuilder_ != null) {
        return modeBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(mode_);
      }
    }
    /**
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public ProtoProbeMode.Builder addModeBuilder() {
      // Appends a default entry and returns its builder for filling in.
      return internalGetModeFieldBuilder().addBuilder(
          ProtoProbeMode.getDefaultInstance());
    }
    /**
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public ProtoProbeMode.Builder addModeBuilder(
        int index) {
      return internalGetModeFieldBuilder().addBuilder(
          index, ProtoProbeMode.getDefaultInstance());
    }
    /**
     * <code>repeated .com.alvero.protocol.ProtoProbeMode mode = 1;</code>
     */
    public List<ProtoProbeMode.Builder>
         getModeBuilderList() {
      return internalGetModeFieldBuilder().getBuilderList();
    }
    private RepeatedFieldBuilder<
        ProtoProbeMode, ProtoProbeMode.Builder, ProtoProbeModeOrBuilder>
        internalGetModeFieldBuilder() {
      if (modeBuilder_ == null) {
        // The ownership flag tells the RepeatedFieldBuilder whether the list is already a private
        // copy, and the parent receives change notifications.
        modeBuilder_ = new RepeatedFieldBuilder<
            ProtoProbeMode, ProtoProbeMode.Builder, ProtoProbeModeOrBuilder>(
                mode_,
                ((bitField0_ & 0x00000001) != 0),
                getParentForChildren(),
                isClean());
        // mode_ is dropped so the RepeatedFieldBuilder holds the only copy of the list.
        mode_ = null;
      }
      return modeBuilder_;
    }

    // @@protoc_insertion_point(builder_scope:com.alvero.protocol.generated.GetProbesResponse)
  }

  // @@protoc_insertion_point(class_scope:com.alvero.protocol.generated.GetProbesResponse)
  private static final GetProbesResponse DEFAULT_INSTANCE;
  static {
    // The empty message that newBuilder, toBuilder and mergeFrom compare against or start from.
    DEFAULT_INSTANCE = new GetProbesResponse();
  }

  public static GetProbesResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<GetProbesResponse>
      PARSER = new AbstractParser<GetProbesResponse>() {
    @Override
    public GetProbesResponse parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse uses a fresh Builder, so no state is shared between calls.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The partly read message goes with the exception, so a caller can see what was parsed
        // before the error.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Other I/O errors are wrapped so that this method only throws
        // InvalidProtocolBufferException.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // No initialization check here; AbstractParser's parseFrom methods run it after this
      // returns.
      return builder.buildPartial();
    }
  };

  public static Parser<GetProbesResponse> parser() {
    return PARSER;
  }

  @Override
  public Parser<GetProbesResponse> getParserForType() {
    return PARSER;
  }

  @Override
  public GetProbesResponse getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
