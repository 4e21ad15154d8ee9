/*
 * Holds a protobuf message with two int32 fields, className and methodIndex, plus the Builder that
 * constructs and parses it. Parsing runs through PARSER, which fills a fresh Builder via its
 * mergeFrom(CodedInputStream) loop and returns buildPartial. Writing goes through writeTo and
 * getSerializedSize, which skip zero fields and append the unknown fields. The descriptor and
 * accessor table come from the Database class. Every parseFrom overload, writeTo and
 * Builder.mergeFrom catch any throwable and pass it on unchanged through rethrow, so checked
 * exceptions escape undeclared.
 */
package com.alvero.protocol.generated;

import com.google.protobuf.AbstractMessage;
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
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Fields are assigned only by Builder.buildPartial0 after the private constructor runs, and
 * nothing in the class writes them after that.
 */
public final class ClassAndMethodRecordProto extends GeneratedMessage implements ClassAndMethodRecordProtoOrBuilder {
  private static final long serialVersionUID = 0L;

  // Rethrows any throwable, checked or not, without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Hands the builder to the superclass, which takes its unknown fields; the field values are
   * copied afterwards by buildPartial0.
   */
  private ClassAndMethodRecordProto(GeneratedMessage.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used only for DEFAULT_INSTANCE, whose two fields stay 0.
   */
  private ClassAndMethodRecordProto() {
  }

  public static final Descriptors.Descriptor getDescriptor() {
    return Database.internal_static_com_alvero_protocol_ClassAndMethodRecordProto_descriptor;
  }

  @Override
  public Descriptors.Descriptor getDescriptorForType() {
    return Database.internal_static_com_alvero_protocol_ClassAndMethodRecordProto_descriptor;
  }

  /**
   * ensureFieldAccessorsInitialized binds the reflection table to this class and Builder on the
   * first call; later calls reuse the same table.
   */
  protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
    return Database.internal_static_com_alvero_protocol_ClassAndMethodRecordProto_fieldAccessorTable.ensureFieldAccessorsInitialized(ClassAndMethodRecordProto.class, Builder.class);
  }

  public static final int CLASS_NAME_FIELD_NUMBER = 1;
  /**
   * Proto3 scalar: 0 means both unset and zero, so writeTo omits it.
   */
  private int className_ = 0;
  @Override
  public int getClassName() {
    return this.className_;
  }

  public static final int METHOD_INDEX_FIELD_NUMBER = 2;
  private int methodIndex_ = 0;
  @Override
  public int getMethodIndex() {
    return this.methodIndex_;
  }

  /**
   * -1 means not yet checked, 1 initialized and 0 not; with no required fields, the check only
   * ever stores 1.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = this.memoizedIsInitialized;
    if(isInitialized == 1) {
      return true;
    } else if(isInitialized == 0) {
      return false;
    } else {
      this.memoizedIsInitialized = 1;
      return true;
    }
  }

  @Override
  public void writeTo(CodedOutputStream output) {
    try {
      // Zero fields are skipped because proto3 does not write default values; a message with both
      // fields 0 and no unknown fields serializes to zero bytes.
      if(this.className_ != 0) {
        // Writes tag 8 followed by the varint; a negative int32 is sign-extended and takes ten
        // bytes.
        output.writeInt32(1, this.className_);
      }

      if(this.methodIndex_ != 0) {
        output.writeInt32(2, this.methodIndex_);
      }

      // Unknown fields kept from parsing are written after the known ones, so they survive a parse
      // and re-serialize round trip.
      this.getUnknownFields().writeTo(output);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1 in the superclass; the first call computes the size and caches it,
    // and the cached value holds because the fields are not changed after building.
    int size = this.memoizedSize;
    if(size != -1) {
      return size;
    } else {
      size = 0;
      if(this.className_ != 0) {
        // Example: className_ 5 costs one tag byte plus one varint byte, 2 bytes in total, while
        // 300 needs two varint bytes, giving 3.
        size += CodedOutputStream.computeInt32Size(1, this.className_);
      }

      if(this.methodIndex_ != 0) {
        size += CodedOutputStream.computeInt32Size(2, this.methodIndex_);
      }

      size += this.getUnknownFields().getSerializedSize();
      this.memoizedSize = size;
      return size;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    if(obj == this) {
      return true;
    } else if(!(obj instanceof ClassAndMethodRecordProto)) {
      // A different type falls back to the superclass comparison instead of returning false
      // directly.
      return super.equals(obj);
    } else {
      ClassAndMethodRecordProto other = (ClassAndMethodRecordProto)obj;
      if(this.getClassName() != other.getClassName()) {
        return false;
      } else if(this.getMethodIndex() != other.getMethodIndex()) {
        return false;
      } else if(!this.getUnknownFields().equals(other.getUnknownFields())) {
        return false;
      } else {
        return true;
      }
    }
  }

  @Override
  public int hashCode() {
    // 0 doubles as the not-yet-computed marker, so a hash that happens to be 0 is recomputed on
    // every call.
    if(this.memoizedHashCode != 0) {
      return this.memoizedHashCode;
    } else {
      // Mixes in the descriptor, then each field number and its value, then the unknown fields,
      // using fixed primes; these are the same inputs that equals compares.
      int hash = 41;
      hash = 19 * hash + getDescriptor().hashCode();
      hash = 37 * hash + 1;
      hash = 53 * hash + this.getClassName();
      hash = 37 * hash + 2;
      hash = 53 * hash + this.getMethodIndex();
      hash = 29 * hash + this.getUnknownFields().hashCode();
      this.memoizedHashCode = hash;
      return hash;
    }
  }

  /**
   * Each byte-based overload delegates to PARSER; malformed input surfaces as
   * InvalidProtocolBufferException, thrown unchecked through rethrow.
   */
  public static ClassAndMethodRecordProto parseFrom(ByteBuffer data) {
    try {
      return PARSER.parseFrom(data);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  public static ClassAndMethodRecordProto parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) {
    try {
      return PARSER.parseFrom(data, extensionRegistry);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  public static ClassAndMethodRecordProto parseFrom(ByteString data) {
    try {
      return PARSER.parseFrom(data);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  public static ClassAndMethodRecordProto parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) {
    try {
      return PARSER.parseFrom(data, extensionRegistry);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  public static ClassAndMethodRecordProto parseFrom(byte[] data) {
    try {
      return PARSER.parseFrom(data);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  public static ClassAndMethodRecordProto parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) {
    try {
      return PARSER.parseFrom(data, extensionRegistry);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * The stream variants go through parseWithIOException, so an IOException from the stream reaches
   * the caller as itself rather than wrapped.
   */
  public static ClassAndMethodRecordProto parseFrom(InputStream input) {
    try {
      return GeneratedMessage.parseWithIOException(PARSER, input);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  public static ClassAndMethodRecordProto parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) {
    try {
      return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /**
   * Reads a varint length prefix and then exactly that many bytes, so several messages can share
   * one stream; returns null when the stream is already at its end.
   */
  public static ClassAndMethodRecordProto parseDelimitedFrom(InputStream input) {
    try {
      return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  public static ClassAndMethodRecordProto parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) {
    try {
      return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  public static ClassAndMethodRecordProto parseFrom(CodedInputStream input) {
    try {
      return GeneratedMessage.parseWithIOException(PARSER, input);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  public static ClassAndMethodRecordProto parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
    try {
      return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  public Builder newBuilderForType() {
    return newBuilder();
  }

  public static Builder newBuilder() {
    // Starting from DEFAULT_INSTANCE gives a Builder with both fields 0 and no set bits.
    return DEFAULT_INSTANCE.toBuilder();
  }

  public static Builder newBuilder(ClassAndMethodRecordProto prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }

  public Builder toBuilder() {
    // Skips the merge for the default instance, since merging it would change nothing.
    return this == DEFAULT_INSTANCE?new Builder():(new Builder()).mergeFrom(this);
  }

  /**
   * Used when this message is nested inside a parent builder, so that changes notify the parent.
   */
  protected Builder newBuilderForType(AbstractMessage.BuilderParent parent) {
    return new Builder(parent);
  }

  public static ClassAndMethodRecordProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Parser<ClassAndMethodRecordProto> parser() {
    return PARSER;
  }

  public Parser<ClassAndMethodRecordProto> getParserForType() {
    return PARSER;
  }

  public ClassAndMethodRecordProto getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  /**
   * bitField0_ records which fields were set, bit 1 for className_ and bit 2 for methodIndex_, and
   * buildPartial0 copies only the fields whose bit is set.
   */
  public static final class Builder extends GeneratedMessage.Builder<Builder> implements ClassAndMethodRecordProtoOrBuilder {
    private int bitField0_;
    private int className_;
    private int methodIndex_;

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
    }

    public static final Descriptors.Descriptor getDescriptor() {
      return Database.internal_static_com_alvero_protocol_ClassAndMethodRecordProto_descriptor;
    }

    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
      return Database.internal_static_com_alvero_protocol_ClassAndMethodRecordProto_fieldAccessorTable.ensureFieldAccessorsInitialized(ClassAndMethodRecordProto.class, Builder.class);
    }

    private Builder() {
    }

    private Builder(AbstractMessage.BuilderParent parent) {
      super(parent);
    }

    /**
     * Also resets the bit mask, so a later build copies nothing and yields zeros.
     */
    public Builder clear() {
      super.clear();
      this.bitField0_ = 0;
      this.className_ = 0;
      this.methodIndex_ = 0;
      return this;
    }

    public Descriptors.Descriptor getDescriptorForType() {
      return Database.internal_static_com_alvero_protocol_ClassAndMethodRecordProto_descriptor;
    }

    public ClassAndMethodRecordProto getDefaultInstanceForType() {
      return ClassAndMethodRecordProto.getDefaultInstance();
    }

    public ClassAndMethodRecordProto build() {
      // With no required fields, the check on the fresh result returns true, so build returns the
      // same message as buildPartial.
      ClassAndMethodRecordProto result = this.buildPartial();
      if(!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      } else {
        return result;
      }
    }

    public ClassAndMethodRecordProto buildPartial() {
      ClassAndMethodRecordProto result = new ClassAndMethodRecordProto(this);
      // When no bits are set, the copy is skipped and the result keeps its 0 defaults.
      if(this.bitField0_ != 0) {
        this.buildPartial0(result);
      }

      this.onBuilt();
      return result;
    }

    private void buildPartial0(ClassAndMethodRecordProto result) {
      int from_bitField0_ = this.bitField0_;
      if((from_bitField0_ & 1) != 0) {
        result.className_ = this.className_;
      }

      if((from_bitField0_ & 2) != 0) {
        result.methodIndex_ = this.methodIndex_;
      }

    }

    /**
     * Other message types are merged field by field through reflection in the superclass.
     */
    public Builder mergeFrom(Message other) {
      if(other instanceof ClassAndMethodRecordProto) {
        return this.mergeFrom((ClassAndMethodRecordProto)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(ClassAndMethodRecordProto other) {
      // The identity check is a shortcut; an equal but distinct empty message still passes through
      // the code below with the same effect.
      if(other == ClassAndMethodRecordProto.getDefaultInstance()) {
        return this;
      } else {
        // Only non-zero values overwrite, so a merge cannot reset a field to 0: merging className
        // 0 into a builder holding 7 leaves 7.
        if(other.getClassName() != 0) {
          this.setClassName(other.getClassName());
        }

        if(other.getMethodIndex() != 0) {
          this.setMethodIndex(other.getMethodIndex());
        }

        this.mergeUnknownFields(other.getUnknownFields());
        this.onChanged();
        return this;
      }
    }

    public final boolean isInitialized() {
      return true;
    }

    public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
      try {
        // A null registry is rejected before any input is read.
        if(extensionRegistry == null) {
          throw new NullPointerException();
        }

        try {
          boolean done = false;

          readLoop:
          while(true) {
            if(!done) {
              int tag;
              // readTag returns 0 at the end of input or of a length limit, which ends the loop.
              tag = input.readTag();
              switch(tag) {
                case 0:
                  done = true;
                  continue readLoop;
                // A tag is the field number shifted left three bits plus wire type 0 for varints,
                // so field 1 gives 8 and field 2 gives 16.
                case 8:
                  // A repeated occurrence overwrites the earlier value, so the last one in the
                  // input wins.
                  this.className_ = input.readInt32();
                  this.bitField0_ |= 1;
                  break;
                case 16:
                  this.methodIndex_ = input.readInt32();
                  this.bitField0_ |= 2;
                  break;
                default:
                  // Unrecognized tags are kept in the unknown field set; a false result means an
                  // end-group tag, which stops reading.
                  if(super.parseUnknownField(input, extensionRegistry, tag)) {
                    break;
                  }

                  done = true;
              }
              continue;
            }
            break;
          }
        } catch (InvalidProtocolBufferException e) {
          // unwrapIOException restores an IOException that was wrapped during parsing, so the
          // caller sees the stream error itself.
          throw e.unwrapIOException();
        } finally {
          // Runs even on failure, so fields read before an error stay on the builder and any
          // parent is notified.
          this.onChanged();
        }

        return this;
      } catch (Throwable e) {
        throw rethrow(e);
      }
    }

    @Override
    public int getClassName() {
      return this.className_;
    }

    public Builder setClassName(int value) {
      this.className_ = value;
      this.bitField0_ |= 1;
      this.onChanged();
      return this;
    }

    public Builder clearClassName() {
      // -2 has every bit set except the lowest, so the AND clears only className_'s flag.
      this.bitField0_ &= -2;
      this.className_ = 0;
      this.onChanged();
      return this;
    }

    @Override
    public int getMethodIndex() {
      return this.methodIndex_;
    }

    public Builder setMethodIndex(int value) {
      this.methodIndex_ = value;
      this.bitField0_ |= 2;
      this.onChanged();
      return this;
    }

    public Builder clearMethodIndex() {
      // -3 clears only the second bit, methodIndex_'s flag.
      this.bitField0_ &= -3;
      this.methodIndex_ = 0;
      this.onChanged();
      return this;
    }
  }
	/**
	 * Both are assigned in the static block below, after the version check.
	 */
	private static final ClassAndMethodRecordProto DEFAULT_INSTANCE;
	private static final Parser<ClassAndMethodRecordProto> PARSER;

	static {
		// Fails class initialization if the protobuf runtime on the classpath is incompatible with
		// the one this code targets.
		RuntimeVersion.validateProtobufGencodeVersion(RuntimeVersion.RuntimeDomain.PUBLIC, 4, 34, 1, "",
				"ClassAndMethodRecordProto");
		DEFAULT_INSTANCE = new ClassAndMethodRecordProto();
		// Returns buildPartial, so a parsed message is not rejected for unset fields; on failure,
		// the partly filled message is attached to the exception.
		PARSER = new AbstractParser<ClassAndMethodRecordProto>() {
			public ClassAndMethodRecordProto parsePartialFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry) {
				try {
					Builder builder = ClassAndMethodRecordProto.newBuilder();

					try {
						// Lets the checked catch clauses below compile, as mergeFrom declares no exceptions.
						if (false) {
							throw (InvalidProtocolBufferException) null;
						}
						builder.mergeFrom(input, extensionRegistry);
					} catch (InvalidProtocolBufferException e) {
						// Each failure path attaches what was read so far through
						// setUnfinishedMessage.
						throw e.setUnfinishedMessage(builder.buildPartial());
					} catch (UninitializedMessageException e) {
						throw e.asInvalidProtocolBufferException()
								.setUnfinishedMessage(builder.buildPartial());
					} catch (IOException e) {
						// Plain I/O errors are wrapped, so every parse failure here reaches the
						// caller as InvalidProtocolBufferException.
						throw (new InvalidProtocolBufferException(e))
								.setUnfinishedMessage(builder.buildPartial());
					}

					return builder.buildPartial();
				} catch (Throwable e) {
					throw rethrow(e);
				}
			}

			// Same unchecked rethrow as the outer class, needed because parsePartialFrom declares
			// no checked exceptions.
			private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
				throw (T) thrown;
			}
		};
	}
}
