/*
 * Uploads an array of byte arrays as a count of entries followed by each entry's length and bytes,
 * then reads the standard response header.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$37 implements ControllerImpl$Communication {

	public void perform(DataInputStream socketInput, DataOutputStream useCommands) throws IOException {
		if (socketInput == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (useCommands == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		Packet.writeHeader(useCommands, 105300);
		// probesBytes itself must be non-null, since its length is read here.
		Packet.writeCount(useCommands, probesBytes.length);
		for (byte[] probeBytes : probesBytes) {
			// A null entry is sent as length 0 with no bytes, the same as an empty array, so the
			// two cannot be told apart in the request.
			if (probeBytes == null) {
				Packet.writeCount(useCommands, 0);
			} else {
				Packet.writeCount(useCommands, probeBytes.length);				
				Packet.writeBytes(useCommands, probeBytes, probeBytes.length);
			}
		}
		Packet.flush(useCommands);
		controller.readHeaderWithStandardResponse(socketInput);
	}

	public ControllerImpl$37(final ControllerImpl this$0, final byte[][] p_probesBytes) {
		controller= this$0;
		probesBytes = p_probesBytes;
	}

	final ControllerImpl controller;
	private final byte[][] probesBytes;
}
