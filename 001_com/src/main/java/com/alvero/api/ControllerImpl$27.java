/*
 * Sends a request with no arguments and stores the single int in the reply in the controller's
 * myOomeDumperStatusCached field, replacing any earlier value.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$27 implements ControllerImpl$Communication {

	public void perform(DataInputStream socketInput, DataOutputStream useCommands) throws IOException {
		if (socketInput == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (useCommands == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		Packet.writeHeader(useCommands, 101700);
		Packet.flush(useCommands);
		controller.readHeaderWithStandardResponse(socketInput);
		// The cache is written only after the standard response header has been read without
		// throwing, so a failed exchange keeps the previous value.
		controller.myOomeDumperStatusCached = Packet.readInt(socketInput);
	}

	public ControllerImpl$27(final ControllerImpl this$0) {
		controller= this$0;
	}

	final ControllerImpl controller;
}
