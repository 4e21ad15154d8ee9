/*
 * An output stream that discards every byte written and does nothing on flush or close, for
 * callers that need a sink whose output goes nowhere.
 */
package com.alvero.ag.io;

import com.alvero.annotations.NotNull;

import java.io.OutputStream;

@SuppressWarnings({"unused","CanBeFinal","WeakerAccess"})
public class NullOutputStream extends OutputStream {

    @Override public void flush() {}

    @Override public void close() {}

    @Override
    public void write(@NotNull final byte[] b) {}

    @Override
    public void write(@NotNull final byte[] b, final int off, final int len) {}

    @Override
    public void write(final int b) {}
}
