/*
 * QueryCounterRequest is an immutable protobuf message for a counter query: a guid string plus
 * optional maxPoints, minTs and maxTs fields, with a nested Builder that constructs and parses
 * instances. Input enters through the static parseFrom methods, which hand off to PARSER; PARSER
 * runs Builder.mergeFrom over a coded stream, and buildPartial then copies the builder's values
 * and presence bits into a new message. The three numeric fields record their presence in
 * bitField0_, while guid has no presence bit and is written only when non-empty. Serialized size
 * and hash code are cached after their first computation.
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
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class QueryCounterRequest extends GeneratedMessage implements QueryCounterRequestOrBuilder {
   private static final long serialVersionUID = 0L;
   /**
    * Presence bits for the optional fields: 1 is maxPoints, 2 is minTs and 4 is maxTs. writeTo,
    * getSerializedSize, equals and hashCode test these bits rather than comparing values to zero,
    * so an explicit 0 stays distinct from an unset field.
    */
   private int bitField0_;
   public static final int GUID_FIELD_NUMBER = 1;
   /**
    * Holds either a String or a UTF-8 ByteString, and getGuid and getGuidBytes swap it to
    * whichever form was last asked for. Both forms hold the same text, and volatile makes the
    * swapped reference visible to other threads.
    */
   private volatile Object guid_ = "";
   public static final int MAX_POINTS_FIELD_NUMBER = 2;
   private int maxPoints_ = 0;
   public static final int MIN_TS_FIELD_NUMBER = 3;
   private long minTs_ = 0L;
   public static final int MAX_TS_FIELD_NUMBER = 4;
   private long maxTs_ = 0L;
   /**
    * -1 means not yet computed. isInitialized stores only 1 here, because this message has no
    * required fields.
    */
   private byte memoizedIsInitialized = -1;
   private static final QueryCounterRequest DEFAULT_INSTANCE;
   private static final Parser<QueryCounterRequest> PARSER;

   /**
    * Used by Builder.buildPartial. The superclass takes the builder's unknown fields, and
    * buildPartial0 copies the field values afterwards.
    */
   private QueryCounterRequest(GeneratedMessage.Builder<?> builder) {
      super(builder);
   }

   /**
    * Used only to create DEFAULT_INSTANCE.
    */
   private QueryCounterRequest() {
      this.guid_ = "";
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return Agent.internal_static_com_alvero_protocol_QueryCounterRequest_descriptor;
   }

   public Descriptors.Descriptor getDescriptorForType() {
      return Agent.internal_static_com_alvero_protocol_QueryCounterRequest_descriptor;
   }

   protected FieldAccessorTable internalGetFieldAccessorTable() {
      return Agent.internal_static_com_alvero_protocol_QueryCounterRequest_fieldAccessorTable
              .ensureFieldAccessorsInitialized(QueryCounterRequest.class, Builder.class);
   }

   /**
    * If guid_ holds bytes, they are decoded once and the String is cached, so later calls skip the
    * decoding.
    */
   public String getGuid() {
      Object ref = this.guid_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         this.guid_ = s;
         return s;
      }
   }

   /**
    * The reverse of getGuid: the String is encoded to UTF-8 once and the ByteString is cached for
    * later serialization calls.
    */
   public ByteString getGuidBytes() {
      Object ref = this.guid_;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.guid_ = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   /**
    * Each numeric getter returns 0 when its field is unset, so callers must use the matching has
    * method to tell an absent value from a real zero.
    */
   public boolean hasMaxPoints() {
      return (this.bitField0_ & 1) != 0;
   }

   public int getMaxPoints() {
      return this.maxPoints_;
   }

   public boolean hasMinTs() {
      return (this.bitField0_ & 2) != 0;
   }

   public long getMinTs() {
      return this.minTs_;
   }

   public boolean hasMaxTs() {
      return (this.bitField0_ & 4) != 0;
   }

   public long getMaxTs() {
      return this.maxTs_;
   }

   /**
    * Only 1 is ever stored in memoizedIsInitialized, so this always returns true.
    */
   public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1) {
         return true;
      } else if (isInitialized == 0) {
         return false;
      } else {
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   /**
    * Fields are written in number order, followed by any unknown fields kept from parsing. For
    * example, a request with only maxPoints set to 100 writes tag byte 16 and then varint byte
    * 100, which is 2 bytes in all.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      if (!GeneratedMessage.isStringEmpty(this.guid_)) {
         GeneratedMessage.writeString(output, 1, this.guid_);
      }

      if ((this.bitField0_ & 1) != 0) {
         output.writeInt32(2, this.maxPoints_);
      }

      if ((this.bitField0_ & 2) != 0) {
         output.writeInt64(3, this.minTs_);
      }

      if ((this.bitField0_ & 4) != 0) {
         output.writeInt64(4, this.maxTs_);
      }

      this.getUnknownFields().writeTo(output);
   }

   /**
    * The conditions here must match writeTo exactly, or the size would disagree with the bytes
    * written. For example, guid "abc" adds 1 tag byte, 1 length byte and 3 data bytes, 5 in all.
    */
   public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (!GeneratedMessage.isStringEmpty(this.guid_)) {
            size += GeneratedMessage.computeStringSize(1, this.guid_);
         }

         if ((this.bitField0_ & 1) != 0) {
            size += CodedOutputStream.computeInt32Size(2, this.maxPoints_);
         }

         if ((this.bitField0_ & 2) != 0) {
            size += CodedOutputStream.computeInt64Size(3, this.minTs_);
         }

         if ((this.bitField0_ & 4) != 0) {
            size += CodedOutputStream.computeInt64Size(4, this.maxTs_);
         }

         size += this.getUnknownFields().getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Any other type goes to the superclass comparison. The numeric values are compared only when
    * both sides have the field, so an unset maxPoints never equals an explicit 0.
    */
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof QueryCounterRequest)) {
         return super.equals(obj);
      } else {
         QueryCounterRequest other = (QueryCounterRequest)obj;
         if (!this.getGuid().equals(other.getGuid())) {
            return false;
         } else if (this.hasMaxPoints() != other.hasMaxPoints()) {
            return false;
         } else if (this.hasMaxPoints() && this.getMaxPoints() != other.getMaxPoints()) {
            return false;
         } else if (this.hasMinTs() != other.hasMinTs()) {
            return false;
         } else if (this.hasMinTs() && this.getMinTs() != other.getMinTs()) {
            return false;
         } else if (this.hasMaxTs() != other.hasMaxTs()) {
            return false;
         } else if (this.hasMaxTs() && this.getMaxTs() != other.getMaxTs()) {
            return false;
         } else {
            return this.getUnknownFields().equals(other.getUnknownFields());
         }
      }
   }

   /**
    * A cached value of 0 counts as not computed, so a hash that really is 0 gets recomputed on
    * every call. Each present field mixes in its field number and then its value, the same
    * presence rules equals uses, so equal messages hash the same.
    */
   public int hashCode() {
      if (this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int hash = 41;
         hash = 19 * hash + getDescriptor().hashCode();
         hash = 53 * (37 * hash + 1) + this.getGuid().hashCode();
         if (this.hasMaxPoints()) {
            hash = 53 * (37 * hash + 2) + this.getMaxPoints();
         }

         if (this.hasMinTs()) {
            hash = 53 * (37 * hash + 3) + Internal.hashLong(this.getMinTs());
         }

         if (this.hasMaxTs()) {
            hash = 53 * (37 * hash + 4) + Internal.hashLong(this.getMaxTs());
         }

         hash = (29 * hash + this.getUnknownFields().hashCode());
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   /**
    * Each byte-based overload throws InvalidProtocolBufferException on malformed input. The
    * stream-based overloads below rethrow underlying IOExceptions as they are.
    */
   public static QueryCounterRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static QueryCounterRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
           throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static QueryCounterRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static QueryCounterRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
           throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static QueryCounterRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
   }

   public static QueryCounterRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
           throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
   }

   public static QueryCounterRequest parseFrom(InputStream input) throws IOException {
      return GeneratedMessage.parseWithIOException(PARSER, input);
   }

   public static QueryCounterRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
           throws IOException {
      return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Reads a varint length prefix first and then only that many bytes, so several messages can
    * follow one another in a single stream.
    */
   public static QueryCounterRequest parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
   }

   public static QueryCounterRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
           throws IOException {
      return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static QueryCounterRequest parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessage.parseWithIOException(PARSER, input);
   }

   public static QueryCounterRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
           throws IOException {
      return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public Builder newBuilderForType() {
      return newBuilder();
   }

   /**
    * Starting from the default instance gives an empty Builder.
    */
   public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static Builder newBuilder(QueryCounterRequest prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   /**
    * The default instance has nothing to copy, so a fresh Builder skips the merge.
    */
   public Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
   }

   /**
    * The parent builder is told of changes through onChanged, so nested builders stay in step with
    * it.
    */
   protected Builder newBuilderForType(AbstractMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
   }

   public static QueryCounterRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<QueryCounterRequest> parser() {
      return PARSER;
   }

   public Parser<QueryCounterRequest> getParserForType() {
      return PARSER;
   }

   public QueryCounterRequest getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   static {
      // Fails class initialization if the protobuf runtime on the classpath does not accept this
      // class. It runs before DEFAULT_INSTANCE and PARSER are created.
      RuntimeVersion.validateProtobufGencodeVersion(
              RuntimeVersion.RuntimeDomain.PUBLIC,
              4,
              34,
              1,
              "",
              "QueryCounterRequest"
      );
      DEFAULT_INSTANCE = new QueryCounterRequest();
      // If parsing fails, whatever was read so far is attached to the exception as the unfinished
      // message, so callers can inspect partial data. buildPartial is enough here because there
      // are no required fields to check.
      PARSER = new AbstractParser<QueryCounterRequest>() {
         public QueryCounterRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                 throws InvalidProtocolBufferException {
            Builder builder = QueryCounterRequest.newBuilder();

            try {
               builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
               throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
               throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
               throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(builder.buildPartial());
            }

            return builder.buildPartial();
         }
      };
   }

   /**
    * The Builder keeps its own presence bits, one position higher than the message's: 1 is guid, 2
    * is maxPoints, 4 is minTs and 8 is maxTs.
    */
   public static final class Builder extends GeneratedMessage.Builder<Builder>
           implements QueryCounterRequestOrBuilder {
      /**
       * Unlike the message, the builder tracks guid as well, so buildPartial0 can skip copying a
       * guid that was never set.
       */
      private int bitField0_;
      private Object guid_;
      private int maxPoints_;
      private long minTs_;
      private long maxTs_;

      public static final Descriptors.Descriptor getDescriptor() {
         return Agent.internal_static_com_alvero_protocol_QueryCounterRequest_descriptor;
      }

      protected FieldAccessorTable internalGetFieldAccessorTable() {
         return Agent.internal_static_com_alvero_protocol_QueryCounterRequest_fieldAccessorTable
                 .ensureFieldAccessorsInitialized(QueryCounterRequest.class, Builder.class);
      }

      private Builder() {
         this.guid_ = "";
      }

      private Builder(AbstractMessage.BuilderParent parent) {
         super(parent);
         this.guid_ = "";
      }

      /**
       * Resets every value and presence bit, so the next buildPartial yields a message equal to
       * the default instance.
       */
      public Builder clear() {
         super.clear();
         this.bitField0_ = 0;
         this.guid_ = "";
         this.maxPoints_ = 0;
         this.minTs_ = 0L;
         this.maxTs_ = 0L;
         return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return Agent.internal_static_com_alvero_protocol_QueryCounterRequest_descriptor;
      }

      public QueryCounterRequest getDefaultInstanceForType() {
         return QueryCounterRequest.getDefaultInstance();
      }

      /**
       * result.isInitialized always returns true for this type, so this behaves like buildPartial.
       */
      public QueryCounterRequest build() {
         QueryCounterRequest result = this.buildPartial();
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      /**
       * When no bit is set, the new message keeps its field initializers: an empty guid and zeros.
       * buildPartial0 is skipped.
       */
      public QueryCounterRequest buildPartial() {
         QueryCounterRequest result = new QueryCounterRequest(this);
         if (this.bitField0_ != 0) {
            this.buildPartial0(result);
         }

         this.onBuilt();
         return result;
      }

      // The builder tracks guid in bit 0; the message has no presence bit for it,
      // so the remaining builder bits map to message bits shifted down by one.
      private void buildPartial0(QueryCounterRequest result) {
         int from_bitField0_ = this.bitField0_;
         if ((from_bitField0_ & 1) != 0) {
            result.guid_ = this.guid_;
         }

         // For example, builder bits 1010 (maxPoints and maxTs) become message bits 1 | 4 = 5,
         // while bit 1 only decides whether guid is copied.
         int to_bitField0_ = 0;
         if ((from_bitField0_ & 2) != 0) {
            result.maxPoints_ = this.maxPoints_;
            to_bitField0_ |= 1;
         }

         if ((from_bitField0_ & 4) != 0) {
            result.minTs_ = this.minTs_;
            to_bitField0_ |= 2;
         }

         if ((from_bitField0_ & 8) != 0) {
            result.maxTs_ = this.maxTs_;
            to_bitField0_ |= 4;
         }

         result.bitField0_ |= to_bitField0_;
      }

      /**
       * Any other Message type is merged field by field by the superclass through the descriptor.
       */
      public Builder mergeFrom(Message other) {
         if (other instanceof QueryCounterRequest) {
            return this.mergeFrom((QueryCounterRequest)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      /**
       * guid is copied only when non-empty, so merging cannot clear a guid that is already set.
       * Each numeric field overwrites only when the other message has it present, and the setters
       * set the builder bits.
       */
      public Builder mergeFrom(QueryCounterRequest other) {
         if (other == QueryCounterRequest.getDefaultInstance()) {
            return this;
         } else {
            if (!other.getGuid().isEmpty()) {
               // Copies the raw reference, String or ByteString, so no conversion is done here.
               this.guid_ = other.guid_;
               this.bitField0_ |= 1;
               this.onChanged();
            }

            if (other.hasMaxPoints()) {
               this.setMaxPoints(other.getMaxPoints());
            }

            if (other.hasMinTs()) {
               this.setMinTs(other.getMinTs());
            }

            if (other.hasMaxTs()) {
               this.setMaxTs(other.getMaxTs());
            }

            this.mergeUnknownFields(other.getUnknownFields());
            this.onChanged();
            return this;
         }
      }

      public final boolean isInitialized() {
         return true;
      }

      /**
       * readTag returns 0 at the end of input. Each tag is the field number shifted left by three,
       * OR the wire type: 10 is field 1 length-delimited, and 16, 24 and 32 are fields 2 to 4 as
       * varints. The finally block notifies the parent even when parsing stops partway.
       */
      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         if (extensionRegistry == null) {
            throw new NullPointerException();
         } else {
            try {
               boolean done = false;

               while(!done) {
                  int tag = input.readTag();
                  switch (tag) {
                     case 0:
                        done = true;
                        break;
                     case 10:
                        // Invalid UTF-8 throws here instead of being stored.
                        this.guid_ = input.readStringRequireUtf8();
                        this.bitField0_ |= 1;
                        break;
                     case 16:
                        this.maxPoints_ = input.readInt32();
                        this.bitField0_ |= 2;
                        break;
                     case 24:
                        this.minTs_ = input.readInt64();
                        this.bitField0_ |= 4;
                        break;
                     case 32:
                        this.maxTs_ = input.readInt64();
                        this.bitField0_ |= 8;
                        break;
                     default:
                        // Unrecognized fields are kept as unknown fields. parseUnknownField
                        // returns false on an end-group tag, and that ends the loop.
                        if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                           done = true;
                        }
                  }
               }
            } catch (InvalidProtocolBufferException e) {
               // If an IOException was wrapped, it is rethrown itself, so callers see stream
               // failures as IOException.
               throw e.unwrapIOException();
            } finally {
               this.onChanged();
            }

            return this;
         }
      }

      public String getGuid() {
         Object ref = this.guid_;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.guid_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getGuidBytes() {
         Object ref = this.guid_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.guid_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      public Builder setGuid(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.guid_ = value;
            this.bitField0_ |= 1;
            this.onChanged();
            return this;
         }
      }

      public Builder clearGuid() {
         // The default guid is empty. Clearing bit 1 with ~1 makes buildPartial0 skip guid, so the
         // message keeps its empty value.
         this.guid_ = QueryCounterRequest.getDefaultInstance().getGuid();
         this.bitField0_ &= -2;
         this.onChanged();
         return this;
      }

      public Builder setGuidBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            // Throws if the bytes are not valid UTF-8, which keeps getGuid's decoding lossless.
            GeneratedMessage.checkByteStringIsUtf8(value);
            this.guid_ = value;
            this.bitField0_ |= 1;
            this.onChanged();
            return this;
         }
      }

      public boolean hasMaxPoints() {
         return (this.bitField0_ & 2) != 0;
      }

      public int getMaxPoints() {
         return this.maxPoints_;
      }

      public Builder setMaxPoints(int value) {
         this.maxPoints_ = value;
         this.bitField0_ |= 2;
         this.onChanged();
         return this;
      }

      public Builder clearMaxPoints() {
         // -3 is ~2, which clears only the maxPoints bit.
         this.bitField0_ &= -3;
         this.maxPoints_ = 0;
         this.onChanged();
         return this;
      }

      public boolean hasMinTs() {
         return (this.bitField0_ & 4) != 0;
      }

      public long getMinTs() {
         return this.minTs_;
      }

      public Builder setMinTs(long value) {
         this.minTs_ = value;
         this.bitField0_ |= 4;
         this.onChanged();
         return this;
      }

      public Builder clearMinTs() {
         // -5 is ~4, which clears only the minTs bit.
         this.bitField0_ &= -5;
         this.minTs_ = 0L;
         this.onChanged();
         return this;
      }

      public boolean hasMaxTs() {
         return (this.bitField0_ & 8) != 0;
      }

      public long getMaxTs() {
         return this.maxTs_;
      }

      public Builder setMaxTs(long value) {
         this.maxTs_ = value;
         this.bitField0_ |= 8;
         this.onChanged();
         return this;
      }

      public Builder clearMaxTs() {
         // -9 is ~8, which clears only the maxTs bit.
         this.bitField0_ &= -9;
         this.maxTs_ = 0L;
         this.onChanged();
         return this;
      }
   }
}
