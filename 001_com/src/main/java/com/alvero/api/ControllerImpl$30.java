/*
 * Brackets batch between two headers: it writes and flushes a first header, runs batch, then
 * writes and flushes a second header.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$30 implements ControllerImpl$Communication {

	public void perform(DataInputStream socketInput, DataOutputStream useCommands) throws IOException {
		if (useCommands == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		Packet.writeHeader(useCommands, 103300);
		Packet.flush(useCommands);
		// No response is read here, and if batch.run throws, the second header is not written.
		batch.run();
		Packet.writeHeader(useCommands, 103400);
		Packet.flush(useCommands);
	}

	public ControllerImpl$30(final ControllerImpl this$0, Runnable batch) {
		controller= this$0;
		this.batch = batch;
	}

	final ControllerImpl controller;
	private Runnable batch;
}
