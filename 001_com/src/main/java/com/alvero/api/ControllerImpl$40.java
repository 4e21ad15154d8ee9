/*
 * Sends a non-null command string, reads one non-null string back after the standard response
 * header and passes it to result through its a method.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;
import com.alvero.util.cf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$40 implements ControllerImpl$Communication {

	public void perform(DataInputStream socketInput, DataOutputStream useCommands) throws IOException {
		if (socketInput == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (useCommands == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		Packet.writeHeader(useCommands, 106000);
		Packet.writeStringNotNull(useCommands, command);
		Packet.flush(useCommands);
		controller.readHeaderWithStandardResponse(socketInput);
		// The reply is read only when the header check returns normally, so result is not called
		// when the exchange fails.
		result.a(Packet.readStringNotNull(socketInput));
	}

	public ControllerImpl$40(final ControllerImpl this$0, final String p_command, cf p_result) {
		controller= this$0;
		command = p_command;
		result = p_result;
	}

	final ControllerImpl controller;
	private final String command;
	final cf result;
}
