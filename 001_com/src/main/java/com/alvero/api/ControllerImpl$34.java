/*
 * Sends the caller's map of probe class names to ProbeActivityMode values as a count followed by
 * name and mode-value pairs, then reads back only the standard response header.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class ControllerImpl$34 implements ControllerImpl$Communication {

	public void perform(DataInputStream socketInput, DataOutputStream useCommands) throws IOException {
		if (socketInput == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (useCommands == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		Packet.writeHeader(useCommands, 105000);
		// The count comes from size() before the loop, so the number of pairs written must match
		// it.
		Packet.writeCount(useCommands, probeClassName2mode.size());
		// Pairs follow HashMap iteration order; keys must be String and values ProbeActivityMode,
		// or the casts throw ClassCastException before the flush.
		for (Object o : probeClassName2mode.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			Packet.writeStringNotNull(useCommands, (String) e.getKey());
			Packet.writeInt(useCommands, ((ProbeActivityMode) e.getValue()).myValue);
		}
		Packet.flush(useCommands);
		controller.readHeaderWithStandardResponse(socketInput);
	}

	public ControllerImpl$34(final ControllerImpl this$0, final HashMap probeClassName2mode) {
		controller= this$0;
		this.probeClassName2mode = probeClassName2mode;
	}

	final ControllerImpl controller;
	private final HashMap probeClassName2mode;
}
