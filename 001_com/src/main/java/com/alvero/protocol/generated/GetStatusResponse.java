/*
 * Holds an immutable status reply with three fields: an optional table of profiling modes (field
 * 8), an internal-error flag (field 6) and the event on which the last snapshot was captured
 * (field 9). It converts that reply to and from the Protocol Buffers wire format. Values are
 * assembled in the nested Builder, which records in its own bit mask which fields were set and
 * copies them into a new message in buildPartial. Parsing runs through the static PARSER, which
 * fills a Builder from a CodedInputStream and then builds it. The string field is held as either a
 * String or a ByteString, and each getter caches the form it converts to.
 */
package com.alvero.protocol.generated;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.RuntimeVersion;

public final class GetStatusResponse extends GeneratedMessage implements
    // @@protoc_insertion_point(message_implements:com.alvero.protocol.generated.GetStatusResponse)
    GetStatusResponseOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use GetStatusResponse.newBuilder() to construct.
  private GetStatusResponse(GeneratedMessage.Builder<?> builder) {
    super(builder);
  }
  /**
   * Leaves profiling modes null and the flag false, so the instance built here in the static block
   * serializes to zero bytes of known fields.
   */
  private GetStatusResponse() {
    lastSnapshotCapturedOnEvent_ = "";
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return Agent.internal_static_com_alvero_protocol_GetStatusResponse_descriptor;
  }

  @Override protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return Agent.internal_static_com_alvero_protocol_GetStatusResponse_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            GetStatusResponse.class, Builder.class);
  }

  /**
   * Only bit 0x1 is used in the message, recording whether profiling modes were set; the two
   * scalar fields have no presence bit and are judged by their values.
   */
  private int bitField0_;
  public static final int PROFILING_MODES_FIELD_NUMBER = 8;
  private ProfilingModeTableProto profilingModes_;
  /**
   * <code>optional .com.alvero.protocol.ProfilingModeTableProto profiling_modes = 8;</code>
   * @return Whether the profilingModes field is set.
   */
  public boolean hasProfilingModes() {
    // Presence comes from the bit, not from profilingModes_, so a table explicitly set to the
    // empty default still reports true.
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>optional .com.alvero.protocol.ProfilingModeTableProto profiling_modes = 8;</code>
   * @return The profilingModes.
   */
  public ProfilingModeTableProto getProfilingModes() {
    // Never returns null: an unset table reads as the shared default instance, so callers must use
    // hasProfilingModes to tell unset from empty.
    return profilingModes_ == null ? ProfilingModeTableProto.getDefaultInstance() : profilingModes_;
  }
  /**
   * <code>optional .com.alvero.protocol.ProfilingModeTableProto profiling_modes = 8;</code>
   */
  public ProfilingModeTableProtoOrBuilder getProfilingModesOrBuilder() {
    return profilingModes_ == null ? ProfilingModeTableProto.getDefaultInstance() : profilingModes_;
  }

  public static final int HAS_INTERNAL_ERROR_FIELD_NUMBER = 6;
  private boolean hasInternalError_ = false;
  /**
   * <code>bool has_internal_error = 6;</code>
   * @return The hasInternalError.
   */
  public boolean getHasInternalError() {
    return hasInternalError_;
  }

  public static final int LAST_SNAPSHOT_CAPTURED_ON_EVENT_FIELD_NUMBER = 9;
  /**
   * Holds either a String or a ByteString; the volatile write of the converted form publishes the
   * cached value to other threads reading the same message.
   */
  @SuppressWarnings("serial")
  private volatile Object lastSnapshotCapturedOnEvent_ = "";
  /**
   * <code>string last_snapshot_captured_on_event = 9;</code>
   * @return The lastSnapshotCapturedOnEvent.
   */
  @Override
  public String getLastSnapshotCapturedOnEvent() {
    // Returns the String form, decoding a ByteString as UTF-8 on first call and storing the result
    // so later calls skip the decode.
    Object ref = lastSnapshotCapturedOnEvent_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      lastSnapshotCapturedOnEvent_ = s;
      return s;
    }
  }
  /**
   * <code>string last_snapshot_captured_on_event = 9;</code>
   * @return The bytes for lastSnapshotCapturedOnEvent.
   */
  @Override
  public ByteString
      getLastSnapshotCapturedOnEventBytes() {
    // Mirror of the String getter: encodes a String to UTF-8 once and caches the ByteString, so
    // repeated serialization does not re-encode.
    Object ref = lastSnapshotCapturedOnEvent_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      lastSnapshotCapturedOnEvent_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Tri-state cache where -1 means not yet checked, 1 means initialized and 0 means not; with no
   * required fields, only 1 is ever stored.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output) throws java.io.IOException {
    // Writes fields in ascending field-number order, 6, 8 and then 9, and skips false and empty
    // string, so a message holding only defaults writes only its unknown fields.
    if (hasInternalError_ != false) {
      output.writeBool(6, hasInternalError_);
    }
    if (((bitField0_ & 0x00000001) != 0)) {
      // Written whenever the presence bit is set, even for an empty table; that case costs two
      // bytes, the tag 66 and a length of 0.
      output.writeMessage(8, getProfilingModes());
    }
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(lastSnapshotCapturedOnEvent_)) {
      com.google.protobuf.GeneratedMessage.writeString(output, 9, lastSnapshotCapturedOnEvent_);
    }
    // Unknown fields read during parsing are kept and written after the known ones, so they
    // survive a parse-and-write round trip.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize of -1 means the size has not been computed; the message is immutable, so the
    // first result stays valid.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (hasInternalError_ != false) {
      // For true this adds 2 bytes, one for tag 48 and one for the value, matching what writeTo
      // emits.
      size += CodedOutputStream
        .computeBoolSize(6, hasInternalError_);
    }
    if (((bitField0_ & 0x00000001) != 0)) {
      size += CodedOutputStream.computeMessageSize(8, getProfilingModes());
    }
    if (!com.google.protobuf.GeneratedMessage.isStringEmpty(lastSnapshotCapturedOnEvent_)) {
      // A string such as "abc" adds 5 bytes: 1 tag byte, 1 length byte and 3 UTF-8 bytes.
      size += com.google.protobuf.GeneratedMessage.computeStringSize(9, lastSnapshotCapturedOnEvent_);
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
    if (!(obj instanceof GetStatusResponse)) {
      // For objects of another type the comparison is left to the superclass.
      return super.equals(obj);
    }
    GetStatusResponse other = (GetStatusResponse) obj;

    // Profiling modes are compared only when both sides hold them; a mismatch in presence alone
    // makes the messages unequal.
    if (hasProfilingModes() != other.hasProfilingModes()) return false;
    if (hasProfilingModes()) {
      if (!getProfilingModes()
          .equals(other.getProfilingModes())) return false;
    }
    if (getHasInternalError()
        != other.getHasInternalError()) return false;
    if (!getLastSnapshotCapturedOnEvent()
        .equals(other.getLastSnapshotCapturedOnEvent())) return false;
    // Unknown fields take part in equality, so two replies with equal known fields but different
    // leftover bytes are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero stands for "not computed", so a hash that truly came out as 0 would be recomputed on
    // every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 19;
    // Mixing in the descriptor keeps messages of other types that happen to share these field
    // values from hashing alike.
    hash = (41 * hash) + getDescriptor().hashCode();
    if (hasProfilingModes()) {
      // The field number is mixed in only when the table is present, so an absent table and an
      // empty but present one hash differently.
      hash = (37 * hash) + PROFILING_MODES_FIELD_NUMBER;
      hash = (53 * hash) + getProfilingModes().hashCode();
    }
    hash = (37 * hash) + HAS_INTERNAL_ERROR_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(
        getHasInternalError());
    hash = (37 * hash) + LAST_SNAPSHOT_CAPTURED_ON_EVENT_FIELD_NUMBER;
    hash = (53 * hash) + getLastSnapshotCapturedOnEvent().hashCode();
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload hands its input to PARSER; the forms taking an extension registry pass
   * it through to the nested table's parse.
   */
  public static GetStatusResponse parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetStatusResponse parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetStatusResponse parseFrom(
      ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetStatusResponse parseFrom(
      ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static GetStatusResponse parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static GetStatusResponse parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * Stream input goes through parseWithIOException, which lets a plain IOException from the stream
   * reach the caller rather than wrapping it.
   */
  public static GetStatusResponse parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input);
  }
  public static GetStatusResponse parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and then exactly that many bytes, so several replies can be
   * read one after another from one stream.
   */
  public static GetStatusResponse parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
  }
  public static GetStatusResponse parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static GetStatusResponse parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input);
  }
  public static GetStatusResponse parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starts from the empty default instance, so a new builder holds no fields and no presence
    // bits.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(GetStatusResponse prototype) {
    // Copies the prototype's set fields through Builder.mergeFrom, so default scalar values in the
    // prototype are not marked as set.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it gets a bare Builder and skips the merge.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // Used when this message is nested in another builder; the parent is told of changes through
    // onChanged.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.alvero.protocol.generated.GetStatusResponse}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.alvero.protocol.generated.GetStatusResponse)
      GetStatusResponseOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Agent.internal_static_com_alvero_protocol_GetStatusResponse_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Agent.internal_static_com_alvero_protocol_GetStatusResponse_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              GetStatusResponse.class, Builder.class);
    }

    // Construct using com.alvero.protocol.generated.GetStatusResponse.newBuilder()
    private Builder() {
      // Both constructors may create the nested table builder eagerly, so the two storage forms of
      // that field can already differ here.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // When the library flag alwaysUseFieldBuilders is on, the nested field builder is created at
      // once instead of on first use.
      if (GeneratedMessage.alwaysUseFieldBuilders) {
        internalGetProfilingModesFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      // Resets all three fields and all presence bits; the nested table builder is disposed and
      // dropped so that a later use starts a fresh one.
      super.clear();
      bitField0_ = 0;
      profilingModes_ = null;
      if (profilingModesBuilder_ != null) {
        profilingModesBuilder_.dispose();
        profilingModesBuilder_ = null;
      }
      hasInternalError_ = false;
      lastSnapshotCapturedOnEvent_ = "";
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Agent.internal_static_com_alvero_protocol_GetStatusResponse_descriptor;
    }

    @Override
    public GetStatusResponse getDefaultInstanceForType() {
      return GetStatusResponse.getDefaultInstance();
    }

    @Override
    public GetStatusResponse build() {
      GetStatusResponse result = buildPartial();
      // The message's isInitialized always ends by returning true, so this exception is never
      // thrown for this type.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public GetStatusResponse buildPartial() {
      // The constructor copies only base-class state; the fields keep their initial defaults until
      // buildPartial0 copies set values across.
      GetStatusResponse result = new GetStatusResponse(this);
      // With no bits set there is nothing to copy; for example, a cleared builder yields a message
      // equal to the default instance.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(GetStatusResponse result) {
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        // Takes the table from whichever storage currently owns it: the plain field, or a fresh
        // build of the nested builder.
        result.profilingModes_ = profilingModesBuilder_ == null
            ? profilingModes_
            : profilingModesBuilder_.build();
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.hasInternalError_ = hasInternalError_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.lastSnapshotCapturedOnEvent_ = lastSnapshotCapturedOnEvent_;
      }
      // Only the profiling-modes presence bit is carried into the message; bits 0x2 and 0x4 exist
      // only in the builder.
      result.bitField0_ |= to_bitField0_;
    }

    @Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      if (other instanceof GetStatusResponse) {
        return mergeFrom((GetStatusResponse)other);
      } else {
        // Messages of other types fall back to the library's generic descriptor-based merge.
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(GetStatusResponse other) {
      // Merging the shared empty instance cannot change anything, so it returns at once.
      if (other == GetStatusResponse.getDefaultInstance()) return this;
      if (other.hasProfilingModes()) {
        // A present table is merged field by field into any table already held, not swapped in
        // whole.
        mergeProfilingModes(other.getProfilingModes());
      }
      // Only non-default scalars overwrite; merging a reply with false or "" leaves this builder's
      // current values untouched.
      if (other.getHasInternalError() != false) {
        setHasInternalError(other.getHasInternalError());
      }
      if (!other.getLastSnapshotCapturedOnEvent().isEmpty()) {
        // The raw holder is copied as it is, String or ByteString, so no decode happens during the
        // merge.
        lastSnapshotCapturedOnEvent_ = other.lastSnapshotCapturedOnEvent_;
        bitField0_ |= 0x00000004;
        onChanged();
      }
      // Unknown fields of the source are merged too, keeping unrecognized data from both messages.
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
          // Each tag packs the field number and wire type as (number << 3) | type; a tag of 0
          // marks the end of input.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // 48 is field 6 with wire type 0, a varint bool.
            case 48: {
              hasInternalError_ = input.readBool();
              bitField0_ |= 0x00000002;
              break;
            } // case 48
            // 66 is field 8 with wire type 2, length-delimited; the bytes merge into the nested
            // builder, so a repeated occurrence merges into rather than replaces the table.
            case 66: {
              input.readMessage(
                  internalGetProfilingModesFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000001;
              break;
            } // case 66
            // 74 is field 9 with wire type 2; bytes that are not valid UTF-8 raise
            // InvalidProtocolBufferException instead of being stored.
            case 74: {
              lastSnapshotCapturedOnEvent_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000004;
              break;
            } // case 74
            default: {
              // Any other tag is kept as an unknown field; a false return means an end-group tag,
              // which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // If the parse error wraps an IOException from the stream, that IOException is thrown
        // instead.
        throw e.unwrapIOException();
      } finally {
        // Runs even on failure, so a parent builder is told of whatever was merged before the
        // error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Builder presence bits: 0x1 for the profiling-modes table, 0x2 for the error flag and 0x4 for
     * the string; buildPartial0 reads them to decide what to copy.
     */
    private int bitField0_;

    private ProfilingModeTableProto profilingModes_;
    /**
     * When non-null this owns the table and profilingModes_ is null; the builder reads from
     * whichever of the two is in use.
     */
    private com.google.protobuf.SingleFieldBuilder<
            ProfilingModeTableProto, ProfilingModeTableProto.Builder, ProfilingModeTableProtoOrBuilder> profilingModesBuilder_;
    /**
     * <code>optional .com.alvero.protocol.ProfilingModeTableProto profiling_modes = 8;</code>
     * @return Whether the profilingModes field is set.
     */
    public boolean hasProfilingModes() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>optional .com.alvero.protocol.ProfilingModeTableProto profiling_modes = 8;</code>
     * @return The profilingModes.
     */
    public ProfilingModeTableProto getProfilingModes() {
      // Reads from whichever storage is active and falls back to the default instance, so the
      // result is never null.
      if (profilingModesBuilder_ == null) {
        return profilingModes_ == null ? ProfilingModeTableProto.getDefaultInstance() : profilingModes_;
      } else {
        return profilingModesBuilder_.getMessage();
      }
    }
    /**
     * <code>optional .com.alvero.protocol.ProfilingModeTableProto profiling_modes = 8;</code>
     */
    public Builder setProfilingModes(ProfilingModeTableProto value) {
      // The null check covers only the plain-field path; either path marks the field present.
      if (profilingModesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        profilingModes_ = value;
      } else {
        profilingModesBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>optional .com.alvero.protocol.ProfilingModeTableProto profiling_modes = 8;</code>
     */
    public Builder setProfilingModes(
        ProfilingModeTableProto.Builder builderForValue) {
      if (profilingModesBuilder_ == null) {
        // The argument is built at once, so later edits to builderForValue do not reach this
        // builder.
        profilingModes_ = builderForValue.build();
      } else {
        profilingModesBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>optional .com.alvero.protocol.ProfilingModeTableProto profiling_modes = 8;</code>
     */
    public Builder mergeProfilingModes(ProfilingModeTableProto value) {
      if (profilingModesBuilder_ == null) {
        // With a real table already present, the new value merges into it; otherwise, when unset
        // or the shared default, the new value is simply stored.
        if (((bitField0_ & 0x00000001) != 0) &&
          profilingModes_ != null &&
          profilingModes_ != ProfilingModeTableProto.getDefaultInstance()) {
          // Calling getProfilingModesBuilder moves the table into the nested builder and sets bit
          // 0x1 itself.
          getProfilingModesBuilder().mergeFrom(value);
        } else {
          profilingModes_ = value;
        }
      } else {
        profilingModesBuilder_.mergeFrom(value);
      }
      // After the first branch hands the table to the nested builder, profilingModes_ is null, so
      // this step raises the flag only for a table stored directly.
      if (profilingModes_ != null) {
        bitField0_ |= 0x00000001;
        onChanged();
      }
      return this;
    }
    /**
     * <code>optional .com.alvero.protocol.ProfilingModeTableProto profiling_modes = 8;</code>
     */
    public Builder clearProfilingModes() {
      // Drops the bit and both storages, so a later getProfilingModes returns the default
      // instance.
      bitField0_ = (bitField0_ & ~0x00000001);
      profilingModes_ = null;
      if (profilingModesBuilder_ != null) {
        profilingModesBuilder_.dispose();
        profilingModesBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>optional .com.alvero.protocol.ProfilingModeTableProto profiling_modes = 8;</code>
     */
    public ProfilingModeTableProto.Builder getProfilingModesBuilder() {
      // Marks the field present as soon as the builder is requested, so an untouched result still
      // serializes as an empty table.
      bitField0_ |= 0x00000001;
      onChanged();
      return internalGetProfilingModesFieldBuilder().getBuilder();
    }
    /**
     * <code>optional .com.alvero.protocol.ProfilingModeTableProto profiling_modes = 8;</code>
     */
    public ProfilingModeTableProtoOrBuilder getProfilingModesOrBuilder() {
      // Prefers the live nested builder, so callers see edits made through it before build.
      if (profilingModesBuilder_ != null) {
        return profilingModesBuilder_.getMessageOrBuilder();
      } else {
        return profilingModes_ == null ?
            ProfilingModeTableProto.getDefaultInstance() : profilingModes_;
      }
    }
    /**
     * <code>optional .com.alvero.protocol.ProfilingModeTableProto profiling_modes = 8;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
            ProfilingModeTableProto, ProfilingModeTableProto.Builder, ProfilingModeTableProtoOrBuilder> 
        internalGetProfilingModesFieldBuilder() {
      // Created lazily and seeded with the current table; profilingModes_ is then cleared so only
      // one storage owns the value.
      if (profilingModesBuilder_ == null) {
        profilingModesBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ProfilingModeTableProto, ProfilingModeTableProto.Builder, ProfilingModeTableProtoOrBuilder>(
                getProfilingModes(),
                getParentForChildren(),
                isClean());
        profilingModes_ = null;
      }
      return profilingModesBuilder_;
    }

    private boolean hasInternalError_ ;
    /**
     * <code>bool has_internal_error = 6;</code>
     * @return The hasInternalError.
     */
    @Override
    public boolean getHasInternalError() {
      return hasInternalError_;
    }
    /**
     * <code>bool has_internal_error = 6;</code>
     * @param value The hasInternalError to set.
     * @return This builder for chaining.
     */
    public Builder setHasInternalError(boolean value) {

      // Setting false still raises bit 0x2, yet the value is skipped on write, so the wire output
      // is the same as leaving it unset.
      hasInternalError_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>bool has_internal_error = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearHasInternalError() {
      // Restores false and drops the bit; buildPartial0 then leaves the message's own default in
      // place.
      bitField0_ = (bitField0_ & ~0x00000002);
      hasInternalError_ = false;
      onChanged();
      return this;
    }

    /**
     * Holds either a String or a ByteString, like the message field, and swaps forms as the two
     * getters are called.
     */
    private Object lastSnapshotCapturedOnEvent_ = "";
    /**
     * <code>string last_snapshot_captured_on_event = 9;</code>
     * @return The lastSnapshotCapturedOnEvent.
     */
    public String getLastSnapshotCapturedOnEvent() {
      // Decodes and caches a ByteString form, so alternating getter calls may convert the stored
      // form back and forth.
      Object ref = lastSnapshotCapturedOnEvent_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        lastSnapshotCapturedOnEvent_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string last_snapshot_captured_on_event = 9;</code>
     * @return The bytes for lastSnapshotCapturedOnEvent.
     */
    public ByteString
        getLastSnapshotCapturedOnEventBytes() {
      // Encodes a String form to UTF-8 and keeps the ByteString in its place.
      Object ref = lastSnapshotCapturedOnEvent_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        lastSnapshotCapturedOnEvent_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string last_snapshot_captured_on_event = 9;</code>
     * @param value The lastSnapshotCapturedOnEvent to set.
     * @return This builder for chaining.
     */
    public Builder setLastSnapshotCapturedOnEvent(
        String value) {
      // Null is rejected; an empty string is accepted but marks the field set, though it is still
      // skipped on write.
      if (value == null) { throw new NullPointerException(); }
      lastSnapshotCapturedOnEvent_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>string last_snapshot_captured_on_event = 9;</code>
     * @return This builder for chaining.
     */
    public Builder clearLastSnapshotCapturedOnEvent() {
      // Reset to the default instance's value, which is the empty string, and bit 0x4 is dropped.
      lastSnapshotCapturedOnEvent_ = getDefaultInstance().getLastSnapshotCapturedOnEvent();
      bitField0_ &= ~0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>string last_snapshot_captured_on_event = 9;</code>
     * @param value The bytes for lastSnapshotCapturedOnEvent to set.
     * @return This builder for chaining.
     */
    public Builder setLastSnapshotCapturedOnEventBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes that are not valid UTF-8 are rejected here, so the String getter can always decode
      // what is stored.
      checkByteStringIsUtf8(value);
      lastSnapshotCapturedOnEvent_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:com.alvero.protocol.generated.GetStatusResponse)
  }

  // @@protoc_insertion_point(class_scope:com.alvero.protocol.generated.GetStatusResponse)
  private static final GetStatusResponse DEFAULT_INSTANCE;
  static {
    // Fails class loading if the protobuf runtime on the classpath does not accept the version
    // numbers given here.
    RuntimeVersion.validateProtobufGencodeVersion(
        RuntimeVersion.RuntimeDomain.PUBLIC,
        4, 34, 1, "",
        "GetStatusResponse");
    // Created after the runtime check; newBuilder and toBuilder depend on this instance, and
    // parsing uses newBuilder.
    DEFAULT_INSTANCE = new GetStatusResponse();
  }

  public static GetStatusResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<GetStatusResponse>
      PARSER = new com.google.protobuf.AbstractParser<GetStatusResponse>() {
    @Override
    public GetStatusResponse parsePartialFrom(
        CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Each parse starts from a fresh empty builder, so no state is shared between parses.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // The partly filled message is attached to the exception, so callers can inspect what was
        // read before the failure.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // Turned into the parse exception type so callers handle a single checked exception; this
        // type has no required fields.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        // Any other I/O failure is wrapped the same way, carrying the partial message.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check, which can never fail for this type anyway.
      return builder.buildPartial();
    }
  };

  /**
   * Exposes the shared stateless parser; each call builds its own Builder, so one instance can
   * serve every thread.
   */
  public static com.google.protobuf.Parser<GetStatusResponse> parser() {
    return PARSER;
  }

  @Override
  public com.google.protobuf.Parser<GetStatusResponse> getParserForType() {
    return PARSER;
  }

  @Override
  public GetStatusResponse getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
