/*
 * Asks for table updates by sending a table bitmask and one modification stamp per selected table.
 * After the standard header is checked, the rest of the reply stream is handed to
 * tableUpdater.updateTables.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$31 implements ControllerImpl$Communication {

	public void perform(DataInputStream socketInput, DataOutputStream useCommands) throws IOException {
		if (socketInput == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (useCommands == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		Packet.writeHeader(useCommands, 103501);
		Packet.writeInt(useCommands, tablesMode);
		// Each set bit in tablesMode selects a table index from 0 to 31; with tablesMode 5, the
		// stamps for tables 0 and 2 follow the mask, in ascending order.
		for (int i__ = 0; i__ < 32; i__++) {
			final int bit = 1 << i__;
			if ((tablesMode & bit) == 0) continue;
			Packet.writeInt(useCommands, tableUpdater.getModificationStamp(i__));
		}
		Packet.flush(useCommands);
		controller.readHeaderWithStandardResponse(socketInput);
		tableUpdater.updateTables(socketInput);
	}

	public ControllerImpl$31(final ControllerImpl this$0, final int p_tablesMode, TableUpdater p_tableUpdater) {
		controller= this$0;
		tablesMode = p_tablesMode;
		tableUpdater = p_tableUpdater;
	}

	final ControllerImpl controller;
	private final int tablesMode;
	private TableUpdater tableUpdater;
}
