/*
 * Sends frameMaturityThresholdMs and reads back a list of thread-hash and monitor-hash pairs, each
 * with a start time, appending a FrozenThreadInfo for each pair to result_list_.
 */
package com.alvero.api;

import com.alvero.runtime.FrozenThreadInfo;
import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

class ControllerImpl$39 implements ControllerImpl$Communication {

	public void perform(DataInputStream socketInput, DataOutputStream useCommands) throws IOException {
		if (socketInput == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (useCommands == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		Packet.writeHeader(useCommands, 105700);
		Packet.writeLong(useCommands, frameMaturityThresholdMs);
		Packet.flush(useCommands);
		controller.readHeaderWithStandardResponse(socketInput);
		// The count is read as a plain int, not with readCount; the loop runs only while it is
		// positive, so zero or a negative value adds nothing.
		int locksCount_ = Packet.readInt(socketInput);
		for (;locksCount_ > 0; locksCount_--) {
			int threadHash_ = Packet.readInt(socketInput);
			int monitorHash_ = Packet.readInt(socketInput);
			long frameMaturityStart_ = Packet.readLong(socketInput);
			// Items are added in the order received, after whatever result_list_ already holds.
			result_list_.add(new FrozenThreadInfo(threadHash_, monitorHash_, frameMaturityStart_));
		}
	}

	public ControllerImpl$39(final ControllerImpl this$0, final long p_frameMaturityThresholdMs, ArrayList p_result_list_) {
		controller= this$0;
		frameMaturityThresholdMs = p_frameMaturityThresholdMs;
		result_list_ = p_result_list_;
	}

	final ControllerImpl controller;
	private final long frameMaturityThresholdMs;
	private ArrayList result_list_;
}
