/*
 * Sends a long restrictMode and a settings string that may be null, then reads the standard
 * response header; no other reply data is read.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$3 implements ControllerImpl$Communication {

	public void perform(DataInputStream socketInput, DataOutputStream useCommands) throws IOException {
		if (socketInput == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (useCommands == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		Packet.writeHeader(useCommands, 100301);
		Packet.writeLong(useCommands, restrictMode);
		// The nullable writer is used here, so settings may be null, unlike the strings sent with
		// writeStringNotNull elsewhere.
		Packet.writeStringNullable(useCommands, settings);
		Packet.flush(useCommands);
		controller.readHeaderWithStandardResponse(socketInput);
	}

	/**
	 * Both values are captured at construction; perform sends the long first and then the string.
	 */
	public ControllerImpl$3(final ControllerImpl this$0, final long p_restrictMode, final String p_settings) {
		controller= this$0;
		restrictMode = p_restrictMode;
		settings = p_settings;
	}

	final ControllerImpl controller;
	private final long restrictMode;
	private final String settings;
}
