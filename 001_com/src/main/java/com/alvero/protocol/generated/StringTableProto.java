/*
 * Holds a protocol-buffer message type with no typed fields of its own, so everything parsed for
 * it is kept in the unknown-field set and written back out as is. Every static parseFrom and
 * parseDelimitedFrom overload hands off to PARSER, which fills a fresh Builder through
 * mergeFrom(CodedInputStream, ...) and returns buildPartial's result. Serialized size, equality
 * and hashing are all derived only from those unknown fields. DEFAULT_INSTANCE is the shared empty
 * message that newBuilder and toBuilder start from.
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

public final class StringTableProto extends
		GeneratedMessage implements
		// @@protoc_insertion_point(message_implements:com.alvero.protocol.generated.StringTableProto)
		StringTableProtoOrBuilder {
	private static final long serialVersionUID = 0L;

	static {
		// Runs once at class load, so the protobuf runtime can reject this class with an exception
		// before any message is built if it cannot support the code below.
		RuntimeVersion.validateProtobufGencodeVersion(
				RuntimeVersion.RuntimeDomain.PUBLIC,
				4,
				34,
				1,
				"",
				"StringTableProto");
	}

	// Use StringTableProto.newBuilder() to construct.
	private StringTableProto(final GeneratedMessage.Builder<?> builder) {
		// Takes the unknown fields the builder has collected; buildPartial reaches the message
		// only through this constructor.
		super(builder);
	}

	/**
	 * Called only to create DEFAULT_INSTANCE, which therefore holds an empty unknown-field set.
	 */
	private StringTableProto() {
	}

	public static final Descriptors.Descriptor getDescriptor() {
		return Database.internal_static_com_alvero_protocol_StringTableProto_descriptor;
	}

	@Override
	public Descriptors.Descriptor getDescriptorForType() {
		return Database.internal_static_com_alvero_protocol_StringTableProto_descriptor;
	}

	@Override
	protected FieldAccessorTable internalGetFieldAccessorTable() {
		// ensureFieldAccessorsInitialized binds the reflective accessors to this class and its
		// Builder on first use; the Builder's copy of this method must name the same pair of
		// classes.
		return Database.internal_static_com_alvero_protocol_StringTableProto_fieldAccessorTable
			.ensureFieldAccessorsInitialized(
					StringTableProto.class,
					Builder.class);
	}

	/**
	 * Cached result of isInitialized: -1 means not yet checked and 1 means initialized; this type
	 * has no required fields, so the first check stores 1.
	 */
	private byte memoizedIsInitialized = -1;
	@Override
	public final boolean isInitialized() {
		final byte isInitialized = memoizedIsInitialized;
		if (isInitialized == 1) return true;
		if (isInitialized == 0) return false;

		memoizedIsInitialized = 1;
		return true;
	}

	@Override
	public void writeTo(final CodedOutputStream output)
			throws java.io.IOException {
		// With no typed fields, the wire form is just the retained unknown fields, so a parsed
		// message re-serializes to the same fields it was read from.
		getUnknownFields().writeTo(output);
	}

	@Override
	public int getSerializedSize() {
		// -1 marks the size as not yet computed, and the message never changes after it is built,
		// so the first result is cached; a message with no unknown fields reports 0.
		int size = memoizedSize;
		if (size != -1) return size;

		size = 0;
		size += getUnknownFields().getSerializedSize();
		memoizedSize = size;
		return size;
	}

	@Override
	@SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof StringTableProto)) {
			// A message of another type is handed to the base comparison rather than answered
			// false here.
			return super.equals(obj);
		}
		final StringTableProto other = (StringTableProto) obj;

		if (!getUnknownFields().equals(other.getUnknownFields())) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// 0 doubles as "not computed", so a hash that happens to come out as 0 is recomputed on
		// every call instead of being cached.
		if (memoizedHashCode != 0) {
			return memoizedHashCode;
		}
		// Mixes in the descriptor's hash before the unknown fields: 41 becomes 19 * 41 + d = 779 +
		// d, then 29 * (779 + d) + u. Equal unknown fields in different message types therefore
		// tend to hash differently.
		int hash = 41;
		hash = (19 * hash) + getDescriptor().hashCode();
		hash = (29 * hash) + getUnknownFields().hashCode();
		memoizedHashCode = hash;
		return hash;
	}

	public static StringTableProto parseFrom(
			final ByteBuffer data)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data);
	}
	public static StringTableProto parseFrom(
			final ByteBuffer data,
			final ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data, extensionRegistry);
	}
	public static StringTableProto parseFrom(
			final ByteString data)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data);
	}
	public static StringTableProto parseFrom(
			final ByteString data,
			final ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data, extensionRegistry);
	}
	public static StringTableProto parseFrom(final byte[] data)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data);
	}
	public static StringTableProto parseFrom(
			final byte[] data,
			final ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data, extensionRegistry);
	}
	public static StringTableProto parseFrom(final InputStream input)
			throws IOException {
		return GeneratedMessage
				.parseWithIOException(PARSER, input);
	}
	public static StringTableProto parseFrom(
			final InputStream input,
			final ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return GeneratedMessage
				.parseWithIOException(PARSER, input, extensionRegistry);
	}

	/**
	 * Reads a varint length prefix first and stops after that many bytes, so several messages can
	 * share one stream; the protobuf library returns null here when the stream is already at its
	 * end.
	 */
	public static StringTableProto parseDelimitedFrom(final InputStream input)
			throws IOException {
		return GeneratedMessage
				.parseDelimitedWithIOException(PARSER, input);
	}

	public static StringTableProto parseDelimitedFrom(
			final InputStream input,
			final ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return GeneratedMessage
				.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
	}

	public static StringTableProto parseFrom(
			final CodedInputStream input)
			throws IOException {
		return GeneratedMessage
				.parseWithIOException(PARSER, input);
	}

	public static StringTableProto parseFrom(
			final CodedInputStream input,
			final ExtensionRegistryLite extensionRegistry)
			throws IOException {
		return GeneratedMessage
				.parseWithIOException(PARSER, input, extensionRegistry);
	}

	@Override
	public Builder newBuilderForType() {
		return newBuilder();
	}
	public static Builder newBuilder() {
		return DEFAULT_INSTANCE.toBuilder();
	}
	public static Builder newBuilder(final StringTableProto prototype) {
		return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
	}
	@Override
	public Builder toBuilder() {
		// The default instance has nothing to copy, so it gets a bare Builder and skips mergeFrom;
		// any other message has its unknown fields merged into the new Builder.
		return this == DEFAULT_INSTANCE
				? new Builder() : new Builder().mergeFrom(this);
	}

	@Override
	protected Builder newBuilderForType(
			final BuilderParent parent) {
		// Through the parent, this nested builder's onChanged calls can reach an enclosing
		// builder.
		final Builder builder = new Builder(parent);
		return builder;
	}
	public static final class Builder extends
			GeneratedMessage.Builder<Builder> implements
			// @@protoc_insertion_point(builder_implements:com.alvero.protocol.generated.StringTableProto)
			StringTableProtoOrBuilder {
		public static final Descriptors.Descriptor getDescriptor() {
			return Database.internal_static_com_alvero_protocol_StringTableProto_descriptor;
		}
		@Override
		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return Database.internal_static_com_alvero_protocol_StringTableProto_fieldAccessorTable
					.ensureFieldAccessorsInitialized(
							StringTableProto.class,
							Builder.class);
		}


		private Builder() {
		}

		private Builder(final BuilderParent parent) {
			super(parent);
		}

		@Override
		public Builder clear() {
			super.clear();
			return this;
		}

		@Override
		public Descriptors.Descriptor getDescriptorForType() {
			return Database.internal_static_com_alvero_protocol_StringTableProto_descriptor;
		}

		@Override
		public StringTableProto getDefaultInstanceForType() {
			return StringTableProto.getDefaultInstance();
		}

		@Override
		public StringTableProto build() {
			// isInitialized on this type returns true in every case here, so build differs from
			// buildPartial only by that check.
			final StringTableProto result = buildPartial();
			if (!result.isInitialized()) {
				throw newUninitializedMessageException(result);
			}
			return result;
		}

		@Override
		public StringTableProto buildPartial() {
			final StringTableProto result = new StringTableProto(this);
			// onBuilt tells the base builder that a message was handed out, so a later change
			// through onChanged notifies the parent again.
			onBuilt();
			return result;
		}

		@Override
		public Builder mergeFrom(final Message other) {
			// Messages of this same type go to the direct overload below; any other Message goes
			// through the base class's reflective merge.
			if (other instanceof StringTableProto) {
				return mergeFrom((StringTableProto)other);
			} else {
				super.mergeFrom(other);
				return this;
			}
		}

		public Builder mergeFrom(final StringTableProto other) {
			// Merging the empty default changes nothing, so this returns early without calling
			// onChanged.
			if (other == StringTableProto.getDefaultInstance()) return this;
			// Unknown fields are combined, not replaced: a field number present on both sides
			// keeps the values from each.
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
				final CodedInputStream input,
				final ExtensionRegistryLite extensionRegistry)
				throws IOException {
			// The registry is checked up front, so a null fails before any bytes are consumed.
			if (extensionRegistry == null) {
				throw new NullPointerException();
			}
			try {
				boolean done = false;
				while (!done) {
					// readTag returns 0 at the end of input, and case 0 below ends the loop.
					final int tag = input.readTag();
					switch (tag) {
						case 0:
							done = true;
							break;
						default: {
							// Every tag is unknown to this type and goes into the unknown fields;
							// parseUnknownField returns false on an end-group tag, which also ends
							// this message.
							if (!super.parseUnknownField(input, extensionRegistry, tag)) {
								done = true;
							}
							break;
						}
					}
				}
			} catch (final InvalidProtocolBufferException e) {
				// If the protobuf exception only wraps an IOException, that IOException is
				// rethrown so callers see the original I/O failure.
				throw e.unwrapIOException();
			} finally {
				// Runs on failure too, so a parent builder still learns about the fields merged
				// before the error.
				onChanged();
			}
			return this;
		}
	} // @@protoc_insertion_point(class_scope:com.alvero.protocol.generated.StringTableProto)
	/**
	 * Shared empty message. It is assigned before PARSER during class initialization, and
	 * newBuilder depends on it being set.
	 */
	private static final StringTableProto DEFAULT_INSTANCE;
	static {
		DEFAULT_INSTANCE = new StringTableProto();
	}

	public static StringTableProto getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	private static final Parser<StringTableProto>
			PARSER = new AbstractParser<StringTableProto>() {
				@Override
				public StringTableProto parsePartialFrom(
						final CodedInputStream input,
						final ExtensionRegistryLite extensionRegistry)
						throws InvalidProtocolBufferException {
					// Each parse gets its own builder, so callers of the shared PARSER never share
					// builder state.
					final Builder builder = newBuilder();
					try {
						builder.mergeFrom(input, extensionRegistry);
					} catch (final InvalidProtocolBufferException e) {
						// Each failure path attaches what was parsed so far, through buildPartial,
						// so callers can read the partial message from the exception.
						throw e.setUnfinishedMessage(builder.buildPartial());
					} catch (final UninitializedMessageException e) {
						throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
					} catch (final IOException e) {
						// Plain I/O errors are wrapped, so this method throws only
						// InvalidProtocolBufferException.
						throw new InvalidProtocolBufferException(e)
								.setUnfinishedMessage(builder.buildPartial());
					}
					return builder.buildPartial();
				}
			};

	public static Parser<StringTableProto> parser() {
		return PARSER;
	}

	@Override
	public Parser<StringTableProto> getParserForType() {
		return PARSER;
	}

	@Override
	public StringTableProto getDefaultInstanceForType() {
		return DEFAULT_INSTANCE;
	}

}
