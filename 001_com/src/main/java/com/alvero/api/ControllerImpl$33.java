/*
 * Reads a list of probe class names with their activity modes and puts the accepted ones into the
 * caller's map result. Entries arrive as a nullable name followed by an int, and a null name ends
 * the list. Each int is matched against ProbeActivityMode.myValue, and an unknown value aborts
 * with bm.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;
import com.alvero.util.bm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

class ControllerImpl$33 implements ControllerImpl$Communication {

	public void perform(DataInputStream socketInput, DataOutputStream useCommands) throws IOException {
		if (socketInput == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (useCommands == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		Packet.writeHeader(useCommands, 104900);
		Packet.flush(useCommands);
		controller.readHeaderWithStandardResponse(socketInput);
		while (true) {
			String probeClassName = Packet.readStringNullable(socketInput);
			if (probeClassName == null) {
				break;
			}
			final int number = Packet.readInt(socketInput);
			ProbeActivityMode mode = null;
			// A linear search over all modes finds the first whose myValue equals number.
			for (ProbeActivityMode mode_ : ProbeActivityMode.values()) {
				if (mode_.myValue == number) { 
					mode = mode_;
					break;
				}
			}
			
			// The mode is checked before the name filters below, so an unknown mode aborts the
			// read even for a name that would have been skipped.
			if (mode == null) {
				throw new bm("Communication failed.\n" + "The response contains incorrect data.", "Unexpected probe activity mode: " + number);
			}
			
			if (probeClassName.startsWith("com.alvero.probes.builtin.") && probeClassName.endsWith("Support")) {
				continue;
			}
			if (probeClassName.equals("com.alvero.probes.builtin.Messages")) {
				continue;
			}
			if (probeClassName.startsWith("com.alvero.probes.youmonitor.")) {
				continue;
			}
			if (probeClassName.startsWith("com.alvero.probes.triggers.")) {
				continue;
			}
			
			// A repeated name replaces the mode stored for it earlier.
			result.put(probeClassName, mode);
		}
	}

	public ControllerImpl$33(final ControllerImpl this$0, final HashMap p_result) {
		controller= this$0;
		result = p_result;
	}

	final ControllerImpl controller;
	private final HashMap result;
}
