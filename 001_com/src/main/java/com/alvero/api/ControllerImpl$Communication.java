/*
 * A single operation run against a paired input and output data stream, which may throw
 * IOException.
 */
package com.alvero.api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

interface ControllerImpl$Communication {
    void perform(DataInputStream in, DataOutputStream out) throws IOException;
}
