/*
 * Fetches event table descriptions starting from the controller's myNextEventTableIndex and stores
 * them in myEventTableDescriptions, moving that index past the highest one received.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$28 implements ControllerImpl$Communication {

	public void perform(DataInputStream socketInput, DataOutputStream useCommands) throws IOException {
		if (socketInput == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (useCommands == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		Packet.writeHeader(useCommands, 104700);
		Packet.writeInt(useCommands, controller.myNextEventTableIndex);
		Packet.flush(useCommands);
		controller.readHeaderWithStandardResponse(socketInput);
		for (;;) {
			final int index = Packet.readInt(socketInput);
			// A value of -1 ends the list; valid indices are 32 through 127 and are stored at
			// index - 32, so index 40 lands in slot 8 and raises myNextEventTableIndex to at least
			// 41.
			if (index == -1) break;
			if (index < 32 || index >= 128) {
				throw new IOException("Invalid table index: " + index);
			}
			controller.myEventTableDescriptions[index - 32] = Packet.readStringNotNull(socketInput);
			// Math.max keeps the index from moving backward when entries arrive out of order.
			controller.myNextEventTableIndex = Math.max(controller.myNextEventTableIndex, index + 1);
		}
	}

	public ControllerImpl$28(final ControllerImpl this$0) {
		controller= this$0;
	}

	final ControllerImpl controller;
}
