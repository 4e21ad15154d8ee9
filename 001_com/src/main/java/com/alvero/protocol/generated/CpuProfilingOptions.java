/*
 * Holds an immutable protobuf message with two optional nested messages, sampling options as field
 * 1 and tracing options as field 2, plus a nested Builder for making and changing instances. Bits
 * in bitField0_ record which fields are present; the getters fall back to each nested type's
 * default instance when a field is unset. Parsing goes through the shared PARSER, which fills a
 * Builder with mergeFrom(CodedInputStream, ExtensionRegistryLite) and returns buildPartial.
 * Serialization writes only the present fields, then any unknown fields kept from parsing. Size
 * and hash are computed once and cached on the instance.
 */
package com.alvero.protocol.generated;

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
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class CpuProfilingOptions extends GeneratedMessage
    implements
    CpuProfilingOptionsOrBuilder {

  private static final long serialVersionUID = 0L;

  static {
    // Runs at class load and checks that the protobuf runtime on the classpath is compatible with
    // the gencode version this class declares, so a mismatch fails while the class is initializing
    // rather than during a later parse.
    RuntimeVersion.validateProtobufGencodeVersion(
        RuntimeVersion.RuntimeDomain.PUBLIC,
        /* major= */ 4,
        /* minor= */ 34,
        /* patch= */ 1,
        /* suffix= */ "",
        "CpuProfilingOptions");
  }

  // Use CpuProfilingOptions.newBuilder() to construct.
  private CpuProfilingOptions(GeneratedMessage.Builder<?> builder) {
    super(builder);
  }

  /**
   * Used only to make DEFAULT_INSTANCE, so every field is null and bitField0_ is 0.
   */
  private CpuProfilingOptions() {}

  public static final Descriptors.Descriptor getDescriptor() {
    return Database.internal_static_com_alvero_protocol_CpuProfilingOptions_descriptor;
  }

  @Override
  protected FieldAccessorTable internalGetFieldAccessorTable() {
    // Accessor tables let reflection-based protobuf code, such as text format or the generic
    // mergeFrom(Message), reach the fields through the descriptor held in Database.
    return Database.internal_static_com_alvero_protocol_CpuProfilingOptions_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            CpuProfilingOptions.class, CpuProfilingOptions.Builder.class);
  }

  /**
   * Presence bits: 0x1 means sampling options is set and 0x2 means tracing options is set;
   * presence is read from these bits, not from whether the field is null.
   */
  private int bitField0_;
  public static final int SAMPLING_OPTIONS_FIELD_NUMBER = 1;
  private SamplingOptions samplingOptions_;
  /**
   * @return Whether the samplingOptions field is set.
   */
  @Override
  public boolean hasSamplingOptions() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * @return The samplingOptions.
   */
  @Override
  public SamplingOptions getSamplingOptions() {
    // Never returns null; an unset field reads as the shared SamplingOptions default, so use
    // hasSamplingOptions to tell unset apart from set-to-default.
    return samplingOptions_ == null ? SamplingOptions.getDefaultInstance() : samplingOptions_;
  }
  @Override
  public SamplingOptionsOrBuilder getSamplingOptionsOrBuilder() {
    return samplingOptions_ == null ? SamplingOptions.getDefaultInstance() : samplingOptions_;
  }

  public static final int TRACING_OPTIONS_FIELD_NUMBER = 2;
  private TracingOptions tracingOptions_;
  /**
   * @return Whether the tracingOptions field is set.
   */
  @Override
  public boolean hasTracingOptions() {
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * @return The tracingOptions.
   */
  @Override
  public TracingOptions getTracingOptions() {
    return tracingOptions_ == null ? TracingOptions.getDefaultInstance() : tracingOptions_;
  }
  @Override
  public TracingOptionsOrBuilder getTracingOptionsOrBuilder() {
    return tracingOptions_ == null ? TracingOptions.getDefaultInstance() : tracingOptions_;
  }

  /**
   * Cache for isInitialized: -1 not yet computed, 0 false, 1 true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field here is required, so the first call stores 1 and every later call returns true
    // straight from the cache.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output) throws java.io.IOException {
    // Only present fields are written, in field-number order, so an unset field costs no bytes.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeMessage(1, getSamplingOptions());
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      output.writeMessage(2, getTracingOptions());
    }
    // Unknown fields come last, so fields read by a parser that did not know them survive a parse
    // and rewrite.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    // -1 means not yet computed; this is safe to cache because the message is immutable once
    // built.
    if (size != -1) return size;

    size = 0;
    if (((bitField0_ & 0x00000001) != 0)) {
      // Counts tag, length prefix and body; for example, a sampling message whose body is 5 bytes
      // adds 1 tag byte + 1 length byte + 5 = 7.
      size += CodedOutputStream.computeMessageSize(1, getSamplingOptions());
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      size += CodedOutputStream.computeMessageSize(2, getTracingOptions());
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
    if (!(obj instanceof CpuProfilingOptions)) {
      // Other message types are left to the superclass comparison instead of being reported
      // unequal here.
      return super.equals(obj);
    }
    CpuProfilingOptions other = (CpuProfilingOptions) obj;

    // Presence is compared before values, so a field set to its default instance is not equal to
    // the same field left unset.
    if (hasSamplingOptions() != other.hasSamplingOptions()) return false;
    if (hasSamplingOptions()) {
      if (!getSamplingOptions()
          .equals(other.getSamplingOptions())) return false;
    }
    if (hasTracingOptions() != other.hasTracingOptions()) return false;
    if (hasTracingOptions()) {
      if (!getTracingOptions()
          .equals(other.getTracingOptions())) return false;
    }
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed; a hash that really came out as 0 is simply recomputed on each
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // The descriptor is mixed in first so messages of different types with the same field values
    // tend to hash apart; 41 × 19 = 779 is added to the descriptor's hash.
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasSamplingOptions()) {
      // The field number goes in before the value, so the same nested value under field 1 or field
      // 2 hashes differently.
      hash = (37 * hash) + SAMPLING_OPTIONS_FIELD_NUMBER;
      hash = (53 * hash) + getSamplingOptions().hashCode();
    }
    if (hasTracingOptions()) {
      hash = (37 * hash) + TRACING_OPTIONS_FIELD_NUMBER;
      hash = (53 * hash) + getTracingOptions().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static CpuProfilingOptions parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static CpuProfilingOptions parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static CpuProfilingOptions parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static CpuProfilingOptions parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static CpuProfilingOptions parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static CpuProfilingOptions parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static CpuProfilingOptions parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads the whole stream as one message and rethrows parse failures as IOException.
    return GeneratedMessage.parseWithIOException(PARSER, input);
  }
  public static CpuProfilingOptions parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static CpuProfilingOptions parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads a varint length prefix first and then only that many bytes, so several messages can be
    // read one after another from one stream.
    return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
  }

  public static CpuProfilingOptions parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static CpuProfilingOptions parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input);
  }
  public static CpuProfilingOptions parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Every builder starts from the default instance, so a new builder is empty.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(CpuProfilingOptions prototype) {
    // Copies the prototype's present fields and unknown fields into an empty builder; the
    // prototype itself is not changed.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Skips the merge for the default instance, since there is nothing in it to copy.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent is told about changes so an enclosing builder that holds this one as a nested
    // field sees them.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.alvero.protocol.generated.CpuProfilingOptions}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      CpuProfilingOptionsOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Database.internal_static_com_alvero_protocol_CpuProfilingOptions_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Database.internal_static_com_alvero_protocol_CpuProfilingOptions_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              CpuProfilingOptions.class, CpuProfilingOptions.Builder.class);
    }

    // Construct using com.alvero.protocol.generated.CpuProfilingOptions.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // When the library flag is on, nested field builders are created at once instead of on first
      // use.
      if (CpuProfilingOptions.alwaysUseFieldBuilders) {
        internalGetSamplingOptionsFieldBuilder();
        internalGetTracingOptionsFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      // Resets presence first; each nested builder is then disposed so it no longer reports
      // changes back to this builder.
      bitField0_ = 0;
      samplingOptions_ = null;
      if (samplingOptionsBuilder_ != null) {
        samplingOptionsBuilder_.dispose();
        samplingOptionsBuilder_ = null;
      }
      tracingOptions_ = null;
      if (tracingOptionsBuilder_ != null) {
        tracingOptionsBuilder_.dispose();
        tracingOptionsBuilder_ = null;
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Database.internal_static_com_alvero_protocol_CpuProfilingOptions_descriptor;
    }

    @Override
    public CpuProfilingOptions getDefaultInstanceForType() {
      return CpuProfilingOptions.getDefaultInstance();
    }

    @Override
    public CpuProfilingOptions build() {
      CpuProfilingOptions result = buildPartial();
      // Never throws for this type, because isInitialized always returns true; it only matters if
      // the message gets required fields.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public CpuProfilingOptions buildPartial() {
      CpuProfilingOptions result = new CpuProfilingOptions(this);
      // When no presence bit is set, the result keeps its null fields and reads as empty.
      if (bitField0_ != 0) { buildPartial0(result); }
      // Marks the builder as built so later changes notify the parent again.
      onBuilt();
      return result;
    }

    private void buildPartial0(CpuProfilingOptions result) {
      // Copies only fields whose bits are set and ORs the matching bits into the result, so the
      // result's presence matches the builder's.
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        // A live field builder, if one exists, is the current value; samplingOptions_ is null in
        // that case.
        result.samplingOptions_ = samplingOptionsBuilder_ == null
            ? samplingOptions_
            : samplingOptionsBuilder_.build();
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.tracingOptions_ = tracingOptionsBuilder_ == null
            ? tracingOptions_
            : tracingOptionsBuilder_.build();
        to_bitField0_ |= 0x00000002;
      }
      result.bitField0_ |= to_bitField0_;
    }

    @Override
    public Builder mergeFrom(Message other) {
      // A message of this exact type takes the typed merge below; any other message is merged
      // field by field through reflection.
      if (other instanceof CpuProfilingOptions) {
        return mergeFrom((CpuProfilingOptions) other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(CpuProfilingOptions other) {
      // Merging the default instance would change nothing, so it returns early without even
      // notifying listeners.
      if (other == CpuProfilingOptions.getDefaultInstance()) return this;
      if (other.hasSamplingOptions()) {
        // Merges into the existing nested value instead of replacing it, so nested fields unset in
        // other are kept.
        mergeSamplingOptions(other.getSamplingOptions());
      }
      if (other.hasTracingOptions()) {
        mergeTracingOptions(other.getTracingOptions());
      }
      // Unknown fields from other are added to this builder's own.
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
      // A null registry is rejected up front; callers without extensions pass an empty registry.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // A tag is the field number shifted left 3 with the wire type in the low bits; readTag
          // returns 0 at end of input.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // 10 = (1 << 3) | 2, which is field 1 sent as a length-delimited message.
            case 10: {
              // Reads into the existing child builder, so if field 1 appears twice the two parts
              // are merged, not overwritten.
              input.readMessage(
                  internalGetSamplingOptionsFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            // 18 = (2 << 3) | 2, which is field 2 sent as a length-delimited message.
            case 18: {
              input.readMessage(
                  internalGetTracingOptionsFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            default: {
              // Unrecognized tags are kept as unknown fields; a false return means an end-group
              // tag, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If the failure wraps an IOException, that cause is rethrown instead.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent builder still learns about the fields read
        // before the failure.
        onChanged();
      } // finally
      return this;
    }
    private int bitField0_;

    private SamplingOptions samplingOptions_;
    /**
     * Once created, this builder owns the value and samplingOptions_ stays null; only one of the
     * two holds the current value at a time.
     */
    private SingleFieldBuilder<
        SamplingOptions, SamplingOptions.Builder, SamplingOptionsOrBuilder> samplingOptionsBuilder_;
    /**
     * @return Whether the samplingOptions field is set.
     */
    public boolean hasSamplingOptions() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * @return The samplingOptions.
     */
    public SamplingOptions getSamplingOptions() {
      if (samplingOptionsBuilder_ == null) {
        return samplingOptions_ == null ? SamplingOptions.getDefaultInstance() : samplingOptions_;
      } else {
        // Builds the child builder's current state, so changes made through
        // getSamplingOptionsBuilder show up here.
        return samplingOptionsBuilder_.getMessage();
      }
    }
    public Builder setSamplingOptions(SamplingOptions value) {
      if (samplingOptionsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        // The message is stored by reference; its immutability makes sharing it safe.
        samplingOptions_ = value;
      } else {
        samplingOptionsBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    public Builder setSamplingOptions(
        SamplingOptions.Builder builderForValue) {
      if (samplingOptionsBuilder_ == null) {
        // Takes a snapshot of builderForValue now; later changes to that builder do not reach this
        // field.
        samplingOptions_ = builderForValue.build();
      } else {
        samplingOptionsBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    public Builder mergeSamplingOptions(SamplingOptions value) {
      if (samplingOptionsBuilder_ == null) {
        // An existing non-default value is merged into; an unset or default value is simply
        // replaced, which needs no copy.
        if (((bitField0_ & 0x00000001) != 0) &&
            samplingOptions_ != null &&
            samplingOptions_ != SamplingOptions.getDefaultInstance()) {
          getSamplingOptionsBuilder().mergeFrom(value);
        } else {
          samplingOptions_ = value;
        }
      } else {
        samplingOptionsBuilder_.mergeFrom(value);
      }
      // The bit is raised here only while a plain value is held; the getSamplingOptionsBuilder
      // branch raises it on its own.
      if (samplingOptions_ != null) {
        bitField0_ |= 0x00000001;
        onChanged();
      }
      return this;
    }
    public Builder clearSamplingOptions() {
      // Clears the bit and both stores, so hasSamplingOptions turns false and the getter falls
      // back to the default instance.
      bitField0_ = (bitField0_ & ~0x00000001);
      samplingOptions_ = null;
      if (samplingOptionsBuilder_ != null) {
        samplingOptionsBuilder_.dispose();
        samplingOptionsBuilder_ = null;
      }
      onChanged();
      return this;
    }
    public SamplingOptions.Builder getSamplingOptionsBuilder() {
      // Marks the field present even if nothing is then changed; on its own this makes writeTo
      // emit field 1 with an empty body, 2 bytes in all.
      bitField0_ |= 0x00000001;
      onChanged();
      return internalGetSamplingOptionsFieldBuilder().getBuilder();
    }
    /**
     * Returns the live child builder when one exists, so the view reflects later edits; otherwise
     * it returns the stored or default message.
     */
    public SamplingOptionsOrBuilder getSamplingOptionsOrBuilder() {
      if (samplingOptionsBuilder_ != null) {
        return samplingOptionsBuilder_.getMessageOrBuilder();
      } else {
        return samplingOptions_ == null ?
            SamplingOptions.getDefaultInstance() : samplingOptions_;
      }
    }
    private SingleFieldBuilder<
        SamplingOptions, SamplingOptions.Builder, SamplingOptionsOrBuilder> 
        internalGetSamplingOptionsFieldBuilder() {
      if (samplingOptionsBuilder_ == null) {
        // The field builder is seeded with the current value, then samplingOptions_ is nulled so
        // the field builder is the only store.
        samplingOptionsBuilder_ = new SingleFieldBuilder<>(
            getSamplingOptions(), getParentForChildren(), isClean());
        samplingOptions_ = null;
      }
      return samplingOptionsBuilder_;
    }

    private TracingOptions tracingOptions_;
    private SingleFieldBuilder<
        TracingOptions, TracingOptions.Builder, TracingOptionsOrBuilder> tracingOptionsBuilder_;
    /**
     * @return Whether the tracingOptions field is set.
     */
    public boolean hasTracingOptions() {
      return ((bitField0_ & 0x00000002) != 0);
    }
    /**
     * @return The tracingOptions.
     */
    public TracingOptions getTracingOptions() {
      if (tracingOptionsBuilder_ == null) {
        return tracingOptions_ == null ? TracingOptions.getDefaultInstance() : tracingOptions_;
      } else {
        return tracingOptionsBuilder_.getMessage();
      }
    }
    public Builder setTracingOptions(TracingOptions value) {
      if (tracingOptionsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        tracingOptions_ = value;
      } else {
        tracingOptionsBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    public Builder setTracingOptions(
        TracingOptions.Builder builderForValue) {
      if (tracingOptionsBuilder_ == null) {
        // Snapshot, as for sampling: later changes to builderForValue are not seen.
        tracingOptions_ = builderForValue.build();
      } else {
        tracingOptionsBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    public Builder mergeTracingOptions(TracingOptions value) {
      if (tracingOptionsBuilder_ == null) {
        // Same rule as sampling: merge into a non-default value that is set, and replace anything
        // else.
        if (((bitField0_ & 0x00000002) != 0) &&
            tracingOptions_ != null &&
            tracingOptions_ != TracingOptions.getDefaultInstance()) {
          getTracingOptionsBuilder().mergeFrom(value);
        } else {
          tracingOptions_ = value;
        }
      } else {
        tracingOptionsBuilder_.mergeFrom(value);
      }
      if (tracingOptions_ != null) {
        bitField0_ |= 0x00000002;
        onChanged();
      }
      return this;
    }
    /**
     * Clears the 0x2 bit and disposes any child builder, so it stops notifying this builder.
     */
    public Builder clearTracingOptions() {
      bitField0_ = (bitField0_ & ~0x00000002);
      tracingOptions_ = null;
      if (tracingOptionsBuilder_ != null) {
        tracingOptionsBuilder_.dispose();
        tracingOptionsBuilder_ = null;
      }
      onChanged();
      return this;
    }
    public TracingOptions.Builder getTracingOptionsBuilder() {
      // Calling this alone makes hasTracingOptions true even if the returned builder is never
      // changed.
      bitField0_ |= 0x00000002;
      onChanged();
      return internalGetTracingOptionsFieldBuilder().getBuilder();
    }
    public TracingOptionsOrBuilder getTracingOptionsOrBuilder() {
      if (tracingOptionsBuilder_ != null) {
        return tracingOptionsBuilder_.getMessageOrBuilder();
      } else {
        return tracingOptions_ == null ?
            TracingOptions.getDefaultInstance() : tracingOptions_;
      }
    }
    private SingleFieldBuilder<
        TracingOptions, TracingOptions.Builder, TracingOptionsOrBuilder> 
        internalGetTracingOptionsFieldBuilder() {
      if (tracingOptionsBuilder_ == null) {
        // After this, tracingOptions_ stays null and all reads and writes for field 2 go through
        // tracingOptionsBuilder_.
        tracingOptionsBuilder_ = new SingleFieldBuilder<>(
            getTracingOptions(), getParentForChildren(), isClean());
        tracingOptions_ = null;
      }
      return tracingOptionsBuilder_;
    }
  }

  /**
   * Shared empty instance, with both fields unset; getters, newBuilder and the Builder's default
   * lookups all return or start from it.
   */
  private static final CpuProfilingOptions DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new CpuProfilingOptions();
  }

  public static CpuProfilingOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<CpuProfilingOptions>
      PARSER = new AbstractParser<CpuProfilingOptions>() {
    @Override
    public CpuProfilingOptions parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse uses a fresh builder, so the parser holds no state between calls and can be
      // shared.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // Every failure path attaches what was read so far as the unfinished message, so callers
        // can inspect partial data.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Plain I/O errors are wrapped so parsePartialFrom only ever throws
        // InvalidProtocolBufferException.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // Returns without the initialization check; AbstractParser's parseFrom methods call this and
      // then check initialization themselves.
      return builder.buildPartial();
    }
  };

  public static Parser<CpuProfilingOptions> parser() {
    return PARSER;
  }

  @Override
  public Parser<CpuProfilingOptions> getParserForType() {
    return PARSER;
  }

  @Override
  public CpuProfilingOptions getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
