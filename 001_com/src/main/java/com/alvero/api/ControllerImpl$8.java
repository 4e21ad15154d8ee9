/*
 * Writes and flushes a request header with no arguments, then reads the standard response header;
 * no result is decoded or returned.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$8 implements ControllerImpl$Communication {

	public void perform(DataInputStream socketInput, DataOutputStream useCommands) throws IOException {
		if (socketInput == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (useCommands == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		Packet.writeHeader(useCommands, 102700);
		Packet.flush(useCommands);
		// Since nothing else is read, any data after the header stays in socketInput for whatever
		// reads it next.
		controller.readHeaderWithStandardResponse(socketInput);
	}

	public ControllerImpl$8(final ControllerImpl this$0) {
		controller= this$0;
	}

	final ControllerImpl controller;
}
