/*
 * An exception type that carries only a message, passed straight to its FileAccessException
 * parent.
 */
package com.alvero.clr.attach;

import com.alvero.util2.FileAccessException;

import org.jetbrains.annotations.NotNull;

public class ClrRequestException extends FileAccessException {

    public ClrRequestException(@NotNull String message) {
        super(message);
    }
}
