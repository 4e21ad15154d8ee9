/*
 * Sends a request with no arguments, reads one non-null string after the standard response header
 * and passes that string to description_result through its a method.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;
import com.alvero.util.cf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$32 implements ControllerImpl$Communication {

	public void perform(DataInputStream socketInput, DataOutputStream useCommands) throws IOException {
		if (socketInput == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (useCommands == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		Packet.writeHeader(useCommands, 103600);
		Packet.flush(useCommands);
		controller.readHeaderWithStandardResponse(socketInput);
		// The string is read only once the header check has returned, so description_result
		// receives nothing when the exchange fails.
		description_result.a(Packet.readStringNotNull(socketInput));
	}

	public ControllerImpl$32(final ControllerImpl this$0, cf p_description_result) {
		controller= this$0;
		description_result = p_description_result;
	}

	final ControllerImpl controller;
	private cf description_result;
}
