/*
 * Reads and writes protobuf messages as the whole body of a chat stream, turning IOExceptions into
 * ContextIoException that carries the connection. describeFields builds a short field list for
 * trace logs.
 */
package com.alvero.websocket;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.Descriptors;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageOrBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.errors.ContextIoException;
import com.alvero.support.Strings;

import lombok.val;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.stream.Collectors;

public class ChatMessageIo {

	public static void readInto(final @NotNull AgentConnection connection, final @Nullable2 AbstractMessage.Builder<?> builder) {

		// The input is closed after reading, even on failure.
		try (val inStream = new DataInputStream(new BufferedInputStream(connection.getSender()))) {

			if (builder != null) {

				builder.mergeFrom(inStream);
			} else {

				// drain input
				var count = 0;
				// With no builder the reply must be empty; any bytes are counted and reported as
				// an error.
				while (inStream.read() != -1) {
					count += 1;
				}

				if (count != 0) {
					throw new IllegalStateException("cnt=" + count);
				}
			}
		} catch (IOException e) {
			throw new ContextIoException(connection, e);
		}
	}

	public static void writeMessage(final @NotNull AgentConnection connection, final @NotNull MessageLite message) {

		// Closed right after the write, so the message makes up the whole outbound stream.
		try (val outStream = connection.getReceiver()) {

			message.writeTo(outStream);
		} catch (IOException e) {
			throw new ContextIoException(connection, e);
		}
	}


	public static @NotNull String describeFields(final @NotNull MessageLite message) {

		if (message instanceof MessageOrBuilder) {

			// Names of the fields present in the message, comma-joined, without their values.
			return Strings.join(
				((MessageOrBuilder) message).getAllFields()
					.keySet()
					.stream()
					.map(Descriptors.FieldDescriptor::getName)
					.collect(Collectors.toList()), ",", false);
		} else {
			return message.toString();
		}
	}
}
