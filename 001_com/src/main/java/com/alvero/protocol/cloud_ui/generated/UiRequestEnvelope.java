/*
 * Defines a protobuf message that holds at most one of two UI requests, a GetUiInfoRequest or a
 * NotifyZoneUpdated, in a oneof stored as an int case number plus one Object slot. Immutable
 * instances expose has/get accessors, serialize through writeTo and getSerializedSize, and compare
 * through equals and hashCode. New instances come either from the Builder or from PARSER, which
 * runs Builder.mergeFrom over a CodedInputStream and then buildPartial. The Builder keeps its own
 * case number and slot, and can move a field's value into a lazily created SingleFieldBuilder once
 * a nested builder is asked for. buildPartialOneofs merges these two storage modes when it copies
 * into the message, and descriptors and reflection tables come from CloudUi.
 */
package com.alvero.protocol.cloud_ui.generated;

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
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Envelope carrying one UI request in the {@code request} oneof.
 *
 * <p>Protobuf type {@code com.alvero.protocol.cloud_ui.generated.UiRequestEnvelope}</p>
 */
public final class UiRequestEnvelope extends
    GeneratedMessage implements
    UiRequestEnvelopeOrBuilder {
private static final long serialVersionUID = 0L;
  static {
    // Runs once when the class initializes and stops class loading if the protobuf runtime on the
    // classpath does not accept the declared code version, so a library mismatch shows up at once
    // rather than at the first parse.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 34,
      /* patch= */ 1,
      /* suffix= */ "",
      "UiRequestEnvelope");
  }
  // Use UiRequestEnvelope.newBuilder() to construct.
  private UiRequestEnvelope(GeneratedMessage.Builder<?> builder) {
    // The superclass takes the builder's unknown fields; requestCase_ and request_ keep their
    // defaults until buildPartialOneofs assigns them.
    super(builder);
  }
  /**
   * Only DEFAULT_INSTANCE is built with this constructor, so the default has requestCase_ 0 and no
   * request set.
   */
  private UiRequestEnvelope() {
  }

  public static final Descriptors.Descriptor getDescriptor() {
    return CloudUi.internal_static_com_alvero_protocol_UiRequestEnvelope_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the reflection accessors to this class and its Builder on first use; descriptor-driven
    // get and set depend on this table.
    return CloudUi.internal_static_com_alvero_protocol_UiRequestEnvelope_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            UiRequestEnvelope.class, UiRequestEnvelope.Builder.class);
  }

  /**
   * 0 means no request; 1 and 2 equal the field numbers, and the casts in every getter rely on
   * request_ holding a GetUiInfoRequest when the case is 1 and a NotifyZoneUpdated when it is 2.
   */
  private int requestCase_ = 0;
  @SuppressWarnings("serial")
  private Object request_;
  /**
   * Maps the stored case number to a named constant; REQUEST_NOT_SET stands for 0.
   */
  public enum RequestCase
      implements Internal.EnumLite,
          AbstractMessageLite.InternalOneOfEnum {
    GET_UI_INFO(1),
    NOTIFY_ZONE_UPDATED(2),
    REQUEST_NOT_SET(0);
    private final int value;
    private RequestCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static RequestCase valueOf(int value) {
      return forNumber(value);
    }

    /**
     * An unknown number gives null rather than an exception, so forNumber(3) returns null;
     * getRequestCase stays non-null only because requestCase_ is only ever set to 0, 1 or 2.
     */
    public static RequestCase forNumber(int value) {
      switch (value) {
        case 1: return GET_UI_INFO;
        case 2: return NOTIFY_ZONE_UPDATED;
        case 0: return REQUEST_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  public RequestCase
  getRequestCase() {
    return RequestCase.forNumber(
        requestCase_);
  }

  public static final int GET_UI_INFO_FIELD_NUMBER = 1;
  /**
   * <code>.com.alvero.protocol.GetUiInfoRequest get_ui_info = 1;</code>
   * @return Whether the getUiInfo field is set.
   */
  @Override
  public boolean hasGetUiInfo() {
    return requestCase_ == 1;
  }
  /**
   * <code>.com.alvero.protocol.GetUiInfoRequest get_ui_info = 1;</code>
   * @return The getUiInfo.
   */
  @Override
  public GetUiInfoRequest getGetUiInfo() {
    // When the other field or no field is active, this returns the shared default instance rather
    // than null so reads can be chained; use hasGetUiInfo to tell "unset" from "set to an empty
    // message".
    if (requestCase_ == 1) {
       return (GetUiInfoRequest) request_;
    }
    return GetUiInfoRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.GetUiInfoRequest get_ui_info = 1;</code>
   */
  @Override
  public GetUiInfoRequestOrBuilder getGetUiInfoOrBuilder() {
    // The immutable message itself serves as its OrBuilder view, so this follows the same rule as
    // getGetUiInfo.
    if (requestCase_ == 1) {
       return (GetUiInfoRequest) request_;
    }
    return GetUiInfoRequest.getDefaultInstance();
  }

  public static final int NOTIFY_ZONE_UPDATED_FIELD_NUMBER = 2;
  /**
   * <code>.com.alvero.protocol.NotifyZoneUpdated notify_zone_updated = 2;</code>
   * @return Whether the notifyZoneUpdated field is set.
   */
  @Override
  public boolean hasNotifyZoneUpdated() {
    return requestCase_ == 2;
  }
  /**
   * <code>.com.alvero.protocol.NotifyZoneUpdated notify_zone_updated = 2;</code>
   * @return The notifyZoneUpdated.
   */
  @Override
  public NotifyZoneUpdated getNotifyZoneUpdated() {
    // Same rule as the field 1 getter: the default instance comes back unless case 2 is active.
    if (requestCase_ == 2) {
       return (NotifyZoneUpdated) request_;
    }
    return NotifyZoneUpdated.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.NotifyZoneUpdated notify_zone_updated = 2;</code>
   */
  @Override
  public NotifyZoneUpdatedOrBuilder getNotifyZoneUpdatedOrBuilder() {
    if (requestCase_ == 2) {
       return (NotifyZoneUpdated) request_;
    }
    return NotifyZoneUpdated.getDefaultInstance();
  }

  /**
   * Tri-state cache: -1 not yet computed, 0 false, 1 true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // This envelope has nothing to check, so the first call stores 1 and every call returns true.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // At most one of these two branches runs because requestCase_ holds a single value; unknown
    // fields are written last so that data read from a peer is written back out.
    if (requestCase_ == 1) {
      output.writeMessage(1, (GetUiInfoRequest) request_);
    }
    if (requestCase_ == 2) {
      output.writeMessage(2, (NotifyZoneUpdated) request_);
    }
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1, and caching it is sound because the message cannot change after
    // it is built.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // For example, an envelope holding an empty GetUiInfoRequest costs one tag byte plus one
    // length byte plus zero payload bytes, so the size is 2.
    if (requestCase_ == 1) {
      size += CodedOutputStream.computeMessageSize(1, (GetUiInfoRequest) request_);
    }
    if (requestCase_ == 2) {
      size += CodedOutputStream.computeMessageSize(2, (NotifyZoneUpdated) request_);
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
    // Objects that are not UiRequestEnvelope go to the superclass, which compares by descriptor
    // and field values.
    if (!(obj instanceof UiRequestEnvelope)) {
      return super.equals(obj);
    }
    UiRequestEnvelope other = (UiRequestEnvelope) obj;

    // Comparing the cases first makes envelopes that hold different request kinds unequal before
    // any payload is compared, and it lets the switch below check only the shared case.
    if (!getRequestCase().equals(other.getRequestCase())) return false;
    switch (requestCase_) {
      case 1:
        if (!getGetUiInfo()
            .equals(other.getGetUiInfo())) return false;
        break;
      case 2:
        if (!getNotifyZoneUpdated()
            .equals(other.getNotifyZoneUpdated())) return false;
        break;
      case 0:
      default:
    }
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A stored 0 means "not computed"; a hash that happens to come out as 0 is simply computed
    // again on the next call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // The descriptor seeds the hash so that other message types with the same content hash apart;
    // only the active case adds its field number and payload hash, which keeps hashCode consistent
    // with equals.
    int hash = 19;
    hash = (41 * hash) + getDescriptor().hashCode();
    switch (requestCase_) {
      case 1:
        hash = (37 * hash) + GET_UI_INFO_FIELD_NUMBER;
        hash = (53 * hash) + getGetUiInfo().hashCode();
        break;
      case 2:
        hash = (37 * hash) + NOTIFY_ZONE_UPDATED_FIELD_NUMBER;
        hash = (53 * hash) + getNotifyZoneUpdated().hashCode();
        break;
      case 0:
      default:
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static UiRequestEnvelope parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Every parseFrom overload hands off to PARSER; the byte-based forms report bad input as
    // InvalidProtocolBufferException.
    return PARSER.parseFrom(data);
  }
  public static UiRequestEnvelope parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UiRequestEnvelope parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UiRequestEnvelope parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UiRequestEnvelope parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UiRequestEnvelope parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UiRequestEnvelope parseFrom(InputStream input)
      throws IOException {
    // Stream-based forms go through parseWithIOException so that a read failure from the stream
    // reaches the caller as a plain IOException.
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static UiRequestEnvelope parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static UiRequestEnvelope parseDelimitedFrom(InputStream input)
      throws IOException {
    // Delimited parsing first reads a varint length prefix and then only that many bytes, so
    // several envelopes can be read one after another from one stream.
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static UiRequestEnvelope parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static UiRequestEnvelope parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static UiRequestEnvelope parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // toBuilder on the default instance returns a fresh empty Builder, so this starts with no
    // request set.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(UiRequestEnvelope prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default holds nothing, so it skips the merge and saves a needless copy.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      AbstractMessage.BuilderParent parent) {
    // A builder with a parent reports its edits upward through onChanged, so a containing builder
    // sees changes made through a nested builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Builder for the envelope carrying one UI request in the {@code request} oneof.
   *
   * <p>Protobuf type {@code com.alvero.protocol.cloud_ui.generated.UiRequestEnvelope}</p>
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      UiRequestEnvelopeOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return CloudUi.internal_static_com_alvero_protocol_UiRequestEnvelope_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return CloudUi.internal_static_com_alvero_protocol_UiRequestEnvelope_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              UiRequestEnvelope.class, UiRequestEnvelope.Builder.class);
    }

    // Construct using UiRequestEnvelope.newBuilder()
    private Builder() {

    }

    private Builder(
        AbstractMessage.BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      // The superclass clears unknown fields; the nested field builders are cleared in place
      // rather than dropped, so they stay attached and can be reused.
      super.clear();
      bitField0_ = 0;
      if (getUiInfoBuilder_ != null) {
        getUiInfoBuilder_.clear();
      }
      if (notifyZoneUpdatedBuilder_ != null) {
        notifyZoneUpdatedBuilder_.clear();
      }
      // The case and slot are reset last, so getters return defaults even if a field builder still
      // exists.
      requestCase_ = 0;
      request_ = null;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return CloudUi.internal_static_com_alvero_protocol_UiRequestEnvelope_descriptor;
    }

    @Override
    public UiRequestEnvelope getDefaultInstanceForType() {
      return UiRequestEnvelope.getDefaultInstance();
    }

    @Override
    public UiRequestEnvelope build() {
      // isInitialized is always true here, so build never throws for missing fields and returns
      // the same result as buildPartial.
      UiRequestEnvelope result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public UiRequestEnvelope buildPartial() {
      UiRequestEnvelope result = new UiRequestEnvelope(this);
      if (bitField0_ != 0) { buildPartial0(result); }
      // The oneof is copied on every build, whatever bitField0_ holds.
      buildPartialOneofs(result);
      onBuilt();
      return result;
    }

    private void buildPartial0(UiRequestEnvelope result) {
      int from_bitField0_ = bitField0_;
    }

    private void buildPartialOneofs(UiRequestEnvelope result) {
      // The plain slot is copied first; when a field builder exists for the active case, its
      // build() replaces that slot value, because request_ in the builder is null while a field
      // builder owns the value.
      result.requestCase_ = requestCase_;
      result.request_ = this.request_;
      if (requestCase_ == 1 &&
          getUiInfoBuilder_ != null) {
        result.request_ = getUiInfoBuilder_.build();
      }
      if (requestCase_ == 2 &&
          notifyZoneUpdatedBuilder_ != null) {
        result.request_ = notifyZoneUpdatedBuilder_.build();
      }
    }

    @Override
    public Builder mergeFrom(Message other) {
      // A message of another type is merged by reflection in the superclass; a UiRequestEnvelope
      // takes the typed path below.
      if (other instanceof UiRequestEnvelope) {
        return mergeFrom((UiRequestEnvelope)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(UiRequestEnvelope other) {
      // Identity check against the default: an empty envelope has nothing to merge.
      if (other == UiRequestEnvelope.getDefaultInstance()) return this;
      // If both hold the same kind, the payloads are merged field by field; if they differ, the
      // incoming choice replaces the current one. For example, merging an envelope holding
      // GetUiInfo into a builder holding NotifyZoneUpdated leaves only the incoming GetUiInfo.
      switch (other.getRequestCase()) {
        case GET_UI_INFO: {
          mergeGetUiInfo(other.getGetUiInfo());
          break;
        }
        case NOTIFY_ZONE_UPDATED: {
          mergeNotifyZoneUpdated(other.getNotifyZoneUpdated());
          break;
        }
        case REQUEST_NOT_SET: {
          break;
        }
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
      // A null registry is rejected before any input is consumed.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of input; each tag is field number times 8 plus wire type
          // 2 for length-delimited data, so field 1 gives 1*8+2=10 and field 2 gives 2*8+2=18.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Reading into the field builder means that a second occurrence of field 1 merges
              // into the message already read instead of replacing it; getting the field builder
              // also makes case 1 active.
              input.readMessage(
                  internalGetGetUiInfoFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 1;
              break;
            } // case 10
            case 18: {
              input.readMessage(
                  internalGetNotifyZoneUpdatedFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 2;
              break;
            } // case 18
            default: {
              // Unrecognized tags are kept as unknown fields; parseUnknownField returns false on
              // an end-group tag, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If the parse error wraps an underlying I/O failure, that IOException is thrown instead.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so parent builders learn about the fields already merged.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Mirrors the message's oneof state; while a field builder holds the active field, request_ is
     * null and the value lives in that field builder.
     */
    private int requestCase_ = 0;
    private Object request_;
    public RequestCase
        getRequestCase() {
      return RequestCase.forNumber(
          requestCase_);
    }

    /**
     * Any field builders are left in place; they are harmless because every getter checks the case
     * before reading them.
     */
    public Builder clearRequest() {
      requestCase_ = 0;
      request_ = null;
      onChanged();
      return this;
    }

    private int bitField0_;

    /**
     * Created only by internalGetGetUiInfoFieldBuilder; once it exists it becomes the storage for
     * field 1 whenever case 1 is active.
     */
    private SingleFieldBuilder<
        GetUiInfoRequest, GetUiInfoRequest.Builder, GetUiInfoRequestOrBuilder> getUiInfoBuilder_;
    /**
     * <code>.com.alvero.protocol.GetUiInfoRequest get_ui_info = 1;</code>
     * @return Whether the getUiInfo field is set.
     */
    @Override
    public boolean hasGetUiInfo() {
      return requestCase_ == 1;
    }
    /**
     * <code>.com.alvero.protocol.GetUiInfoRequest get_ui_info = 1;</code>
     * @return The getUiInfo.
     */
    @Override
    public GetUiInfoRequest getGetUiInfo() {
      // Two storage modes: the plain slot before a field builder exists, and the field builder
      // afterwards.
      if (getUiInfoBuilder_ == null) {
        if (requestCase_ == 1) {
          return (GetUiInfoRequest) request_;
        }
        return GetUiInfoRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 1) {
          return getUiInfoBuilder_.getMessage();
        }
        return GetUiInfoRequest.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.GetUiInfoRequest get_ui_info = 1;</code>
     */
    public Builder setGetUiInfo(GetUiInfoRequest value) {
      // Setting either field replaces whichever request was active, because requestCase_ is
      // overwritten at the end.
      if (getUiInfoBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        getUiInfoBuilder_.setMessage(value);
      }
      requestCase_ = 1;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.GetUiInfoRequest get_ui_info = 1;</code>
     */
    public Builder setGetUiInfo(
        GetUiInfoRequest.Builder builderForValue) {
      if (getUiInfoBuilder_ == null) {
        // The given builder is built at once, so later edits to builderForValue do not reach this
        // envelope.
        request_ = builderForValue.build();
        onChanged();
      } else {
        getUiInfoBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 1;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.GetUiInfoRequest get_ui_info = 1;</code>
     */
    public Builder mergeGetUiInfo(GetUiInfoRequest value) {
      if (getUiInfoBuilder_ == null) {
        // Example: if field 1 already holds a non-default message, value is merged on top through
        // a temporary builder and buildPartial; if another case is active or the slot holds the
        // default, value is stored as it is. The identity test against the default skips a copy
        // that would add nothing.
        if (requestCase_ == 1 &&
            request_ != GetUiInfoRequest.getDefaultInstance()) {
          request_ = GetUiInfoRequest.newBuilder((GetUiInfoRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        // With a field builder, merging happens only when case 1 is active; otherwise setMessage
        // replaces any stale content left in the field builder by an earlier choice.
        if (requestCase_ == 1) {
          getUiInfoBuilder_.mergeFrom(value);
        } else {
          getUiInfoBuilder_.setMessage(value);
        }
      }
      requestCase_ = 1;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.GetUiInfoRequest get_ui_info = 1;</code>
     */
    public Builder clearGetUiInfo() {
      // Nothing changes if field 1 is not the active case, so clearing one field never wipes out
      // the other.
      if (getUiInfoBuilder_ == null) {
        if (requestCase_ == 1) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 1) {
          requestCase_ = 0;
          request_ = null;
        }
        // The field builder is emptied even when another case is active, so its old content cannot
        // come back later through getGetUiInfoBuilder.
        getUiInfoBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.GetUiInfoRequest get_ui_info = 1;</code>
     */
    public GetUiInfoRequest.Builder getGetUiInfoBuilder() {
      // Calling this makes get_ui_info the active case even if the returned builder is never
      // edited, which drops any NotifyZoneUpdated choice from this builder.
      return internalGetGetUiInfoFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.GetUiInfoRequest get_ui_info = 1;</code>
     */
    @Override
    public GetUiInfoRequestOrBuilder getGetUiInfoOrBuilder() {
      // While a field builder is active, its live view is returned, so the result reflects later
      // edits made through the nested builder.
      if ((requestCase_ == 1) && (getUiInfoBuilder_ != null)) {
        return getUiInfoBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 1) {
          return (GetUiInfoRequest) request_;
        }
        return GetUiInfoRequest.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.GetUiInfoRequest get_ui_info = 1;</code>
     */
    private SingleFieldBuilder<
        GetUiInfoRequest, GetUiInfoRequest.Builder, GetUiInfoRequestOrBuilder>
        internalGetGetUiInfoFieldBuilder() {
      // The new field builder starts from the current value when case 1 is active, or from the
      // default otherwise; isClean tells it whether this builder has unreported changes.
      if (getUiInfoBuilder_ == null) {
        if (!(requestCase_ == 1)) {
          request_ = GetUiInfoRequest.getDefaultInstance();
        }
        getUiInfoBuilder_ = new SingleFieldBuilder<
            GetUiInfoRequest, GetUiInfoRequest.Builder, GetUiInfoRequestOrBuilder>(
                (GetUiInfoRequest) request_,
                getParentForChildren(),
                isClean());
        // From here on the field builder owns the value, and buildPartialOneofs and the getters
        // read it from there.
        request_ = null;
      }
      requestCase_ = 1;
      onChanged();
      return getUiInfoBuilder_;
    }

    /**
     * Storage for field 2, following the same lazy, two-mode scheme as getUiInfoBuilder_.
     */
    private SingleFieldBuilder<
        NotifyZoneUpdated, NotifyZoneUpdated.Builder, NotifyZoneUpdatedOrBuilder> notifyZoneUpdatedBuilder_;
    /**
     * <code>.com.alvero.protocol.NotifyZoneUpdated notify_zone_updated = 2;</code>
     * @return Whether the notifyZoneUpdated field is set.
     */
    @Override
    public boolean hasNotifyZoneUpdated() {
      return requestCase_ == 2;
    }
    /**
     * <code>.com.alvero.protocol.NotifyZoneUpdated notify_zone_updated = 2;</code>
     * @return The notifyZoneUpdated.
     */
    @Override
    public NotifyZoneUpdated getNotifyZoneUpdated() {
      // Same two storage modes as getGetUiInfo, keyed on case 2.
      if (notifyZoneUpdatedBuilder_ == null) {
        if (requestCase_ == 2) {
          return (NotifyZoneUpdated) request_;
        }
        return NotifyZoneUpdated.getDefaultInstance();
      } else {
        if (requestCase_ == 2) {
          return notifyZoneUpdatedBuilder_.getMessage();
        }
        return NotifyZoneUpdated.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.NotifyZoneUpdated notify_zone_updated = 2;</code>
     */
    public Builder setNotifyZoneUpdated(NotifyZoneUpdated value) {
      if (notifyZoneUpdatedBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        notifyZoneUpdatedBuilder_.setMessage(value);
      }
      requestCase_ = 2;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.NotifyZoneUpdated notify_zone_updated = 2;</code>
     */
    public Builder setNotifyZoneUpdated(
        NotifyZoneUpdated.Builder builderForValue) {
      if (notifyZoneUpdatedBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        notifyZoneUpdatedBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 2;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.NotifyZoneUpdated notify_zone_updated = 2;</code>
     */
    public Builder mergeNotifyZoneUpdated(NotifyZoneUpdated value) {
      if (notifyZoneUpdatedBuilder_ == null) {
        // Same merge rule as mergeGetUiInfo: merge into a non-default current value of this kind,
        // and otherwise take value as it is.
        if (requestCase_ == 2 &&
            request_ != NotifyZoneUpdated.getDefaultInstance()) {
          request_ = NotifyZoneUpdated.newBuilder((NotifyZoneUpdated) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        // setMessage instead of mergeFrom when case 2 is not active, so leftover content from an
        // earlier NotifyZoneUpdated does not leak into the new choice.
        if (requestCase_ == 2) {
          notifyZoneUpdatedBuilder_.mergeFrom(value);
        } else {
          notifyZoneUpdatedBuilder_.setMessage(value);
        }
      }
      requestCase_ = 2;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.NotifyZoneUpdated notify_zone_updated = 2;</code>
     */
    public Builder clearNotifyZoneUpdated() {
      // Acts only when field 2 is the active case; the field builder is still emptied whatever the
      // case.
      if (notifyZoneUpdatedBuilder_ == null) {
        if (requestCase_ == 2) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 2) {
          requestCase_ = 0;
          request_ = null;
        }
        notifyZoneUpdatedBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.NotifyZoneUpdated notify_zone_updated = 2;</code>
     */
    public NotifyZoneUpdated.Builder getNotifyZoneUpdatedBuilder() {
      // Makes notify_zone_updated the active case as a side effect, as getGetUiInfoBuilder does
      // for field 1.
      return internalGetNotifyZoneUpdatedFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.NotifyZoneUpdated notify_zone_updated = 2;</code>
     */
    @Override
    public NotifyZoneUpdatedOrBuilder getNotifyZoneUpdatedOrBuilder() {
      if ((requestCase_ == 2) && (notifyZoneUpdatedBuilder_ != null)) {
        return notifyZoneUpdatedBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 2) {
          return (NotifyZoneUpdated) request_;
        }
        return NotifyZoneUpdated.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.NotifyZoneUpdated notify_zone_updated = 2;</code>
     */
    private SingleFieldBuilder<
        NotifyZoneUpdated, NotifyZoneUpdated.Builder, NotifyZoneUpdatedOrBuilder>
        internalGetNotifyZoneUpdatedFieldBuilder() {
      // Seeds the field builder from the current value or the default, then hands ownership to it
      // by nulling request_.
      if (notifyZoneUpdatedBuilder_ == null) {
        if (!(requestCase_ == 2)) {
          request_ = NotifyZoneUpdated.getDefaultInstance();
        }
        notifyZoneUpdatedBuilder_ = new SingleFieldBuilder<
            NotifyZoneUpdated, NotifyZoneUpdated.Builder, NotifyZoneUpdatedOrBuilder>(
                (NotifyZoneUpdated) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 2;
      onChanged();
      return notifyZoneUpdatedBuilder_;
    }
  }

  /**
   * Shared empty instance: newBuilder starts from it, mergeFrom compares against it by identity,
   * and reflection uses it as the type's default.
   */
  private static final UiRequestEnvelope DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new UiRequestEnvelope();
  }

  public static UiRequestEnvelope getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<UiRequestEnvelope>
      PARSER = new AbstractParser<UiRequestEnvelope>() {
    @Override
    public UiRequestEnvelope parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // parsePartialFrom always starts from a fresh builder; each failure path attaches whatever
      // was parsed so far through buildPartial, so callers can inspect the partial message.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // A missing-field failure is turned into InvalidProtocolBufferException, and any other
        // IOException is wrapped, so this method throws only that one exception type.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // No isInitialized check is made here; the "partial" name means the checked parse methods of
      // AbstractParser do that check, and it always passes for this type.
      return builder.buildPartial();
    }
  };

  public static Parser<UiRequestEnvelope> parser() {
    // parser() and getParserForType return the same shared, stateless PARSER.
    return PARSER;
  }

  @Override
  public Parser<UiRequestEnvelope> getParserForType() {
    return PARSER;
  }

  @Override
  public UiRequestEnvelope getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
