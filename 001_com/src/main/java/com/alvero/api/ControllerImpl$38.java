/*
 * Requests a list of snapshot descriptions and appends one TransferableSnapshotInfo per entry to
 * the caller's list result_list_. Each entry is a name, an int size and three longs; the first two
 * longs are kept as the time stamp and the execution stamp.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;
import com.alvero.runtime.TransferableSnapshotInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

class ControllerImpl$38 implements ControllerImpl$Communication {

	public void perform(DataInputStream socketInput, DataOutputStream useCommands) throws IOException {
		if (socketInput == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (useCommands == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		Packet.writeHeader(useCommands, 105601);
		Packet.flush(useCommands);
		controller.readHeaderWithStandardResponse(socketInput);
		int snapshotsCount_ = Packet.readCount(socketInput);
		// Entries are appended after any items already in result_list_; the list is not cleared
		// first.
		for (int snapshotIndex_ = 0; snapshotIndex_ < snapshotsCount_; snapshotIndex_++) {
			final String name_ = Packet.readStringNotNull(socketInput);
			final int size_ = Packet.readInt(socketInput);
			final long timeStamp_ = Packet.readLong(socketInput);
			final long executionStamp_ = Packet.readLong(socketInput);
			// trailing long value is read and ignored
			Packet.readLong(socketInput);
			// If a read fails midway, the entries decoded before it stay in the list.
			result_list_.add(new TransferableSnapshotInfo(name_, size_, timeStamp_, executionStamp_));
		}
	}

	public ControllerImpl$38(final ControllerImpl this$0, ArrayList p_result_list_) {
		controller= this$0;
		result_list_ = p_result_list_;
	}

	final ControllerImpl controller;
	private ArrayList result_list_;
}
