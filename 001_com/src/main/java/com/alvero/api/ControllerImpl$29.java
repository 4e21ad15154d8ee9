/*
 * Sends a single description string with the request and reads only the standard response header,
 * returning nothing to the caller.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$29 implements ControllerImpl$Communication {

	public void perform(DataInputStream socketInput, DataOutputStream useCommands) throws IOException {
		if (socketInput == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (useCommands == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		Packet.writeHeader(useCommands, 102301);
		// The non-null writer is used, so description is expected to be non-null when perform
		// runs.
		Packet.writeStringNotNull(useCommands, description);
		Packet.flush(useCommands);
		controller.readHeaderWithStandardResponse(socketInput);
	}

	public ControllerImpl$29(final ControllerImpl this$0, final String p_description) {
		controller= this$0;
		// The text is fixed at construction, so each call of perform on this instance sends the
		// same description.
		description = p_description;
	}

	final ControllerImpl controller;
	private final String description;
}
