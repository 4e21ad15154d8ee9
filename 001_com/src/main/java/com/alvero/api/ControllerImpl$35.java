/*
 * Sends a request with no arguments and stores the one non-null string in the reply in the
 * controller's myTriggersCached field.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$35 implements ControllerImpl$Communication {

	public void perform(DataInputStream socketInput, DataOutputStream useCommands) throws IOException {
		if (socketInput == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (useCommands == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		Packet.writeHeader(useCommands, 105400);
		Packet.flush(useCommands);
		controller.readHeaderWithStandardResponse(socketInput);
		// The field is written only after the header check succeeds, so a failed exchange keeps
		// the earlier cached text.
		controller.myTriggersCached = Packet.readStringNotNull(socketInput);
	}

	public ControllerImpl$35(final ControllerImpl this$0) {
		controller= this$0;
	}

	final ControllerImpl controller;
}
