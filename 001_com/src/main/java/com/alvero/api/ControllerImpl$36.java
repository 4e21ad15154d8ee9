/*
 * Sends a non-null triggers description together with an append flag and reads only the standard
 * response header.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$36 implements ControllerImpl$Communication {

	public void perform(DataInputStream socketInput, DataOutputStream useCommands) throws IOException {
		if (socketInput == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (useCommands == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		Packet.writeHeader(useCommands, 105500);
		Packet.writeStringNotNull(useCommands, triggersDescription);
		// The boolean follows the string on the wire; swapping these two writes would change the
		// request layout.
		Packet.writeBoolean(useCommands, append);
		Packet.flush(useCommands);
		controller.readHeaderWithStandardResponse(socketInput);
	}

	/**
	 * Both values are fixed at construction, so the same instance resends the same description and
	 * flag each time perform is called.
	 */
	public ControllerImpl$36(final ControllerImpl this$0, final String p_triggersDescription, final boolean p_append) {
		controller= this$0;
		triggersDescription = p_triggersDescription;
		append = p_append;
	}

	final ControllerImpl controller;
	private final String triggersDescription;
	private final boolean append;
}
