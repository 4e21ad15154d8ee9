/*
 * Sends a request with no arguments for a thread listing and decodes the reply into an array of
 * ThreadInfoRes records, each carrying its own array of StackTraceElementRes frames. perform
 * writes and flushes the header before the controller's standard response check, so the reply is
 * read only after the request has left. The decoded array is handed to threadInfo_result_ as soon
 * as it is created.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;
import com.alvero.runtime.StackTraceElementRes;
import com.alvero.runtime.ThreadInfoRes;
import com.alvero.util.bk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$26 implements ControllerImpl$Communication {

	public void perform(DataInputStream socketInput, DataOutputStream useCommands) throws IOException {
		if (socketInput == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (useCommands == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		Packet.writeHeader(useCommands, 101300);
		Packet.flush(useCommands);
		controller.readHeaderWithStandardResponse(socketInput);
		// leading long value is read and ignored
		Packet.readLong(socketInput);
		
		int i_ = Packet.readCount(socketInput);
		ThreadInfoRes[] threadInfo_ = new ThreadInfoRes[i_];
		// The array goes to threadInfo_result_ while every slot is still null; if a read fails
		// partway through, the slots after the failing record stay null.
		threadInfo_result_.a(threadInfo_);
		// Records are stored in wire order: the first record read goes into the first slot. With
		// three records they land at 0, 1, 2.
		for (int i = 0; i < i_; i++) {
			long thread_ = Packet.readLong(socketInput);
			String name_ = Packet.readStringNotNull(socketInput);
			String lockName_ = Packet.readStringNullable(socketInput);
			long lockOwner_ = Packet.readLong(socketInput);
			int threadState_ = Packet.readInt(socketInput);
			boolean suspended_ = Packet.readBoolean(socketInput);
			
			// Each record carries its own frame count; a count of zero gives an empty stack array,
			// not null.
			int cnt = Packet.readCount(socketInput);
			StackTraceElementRes[] stackTrace_ = new StackTraceElementRes[cnt];
			for (int i__ = 0; i__ < cnt; i__++) {
				String declaringClass_ = Packet.readStringNotNull(socketInput);
				String methodName_ = Packet.readStringNotNull(socketInput);
				// The file name may be null on the wire, while the class and method names may not.
				String fileName_ = Packet.readStringNullable(socketInput);
				int lineNumber_ = Packet.readInt(socketInput);
				stackTrace_[i__] = new StackTraceElementRes(declaringClass_, methodName_, fileName_, lineNumber_);
			}
			threadInfo_[i] = new ThreadInfoRes(thread_, name_, lockName_, lockOwner_, threadState_, suspended_, stackTrace_);
		}
	}

	public ControllerImpl$26(final ControllerImpl this$0, bk threadInfo_result_) {
		controller= this$0;
		this.threadInfo_result_ = threadInfo_result_;
	}

	final ControllerImpl controller;
	final bk threadInfo_result_;
}
