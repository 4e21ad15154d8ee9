/*
 * Checked exception whose message is always "Bad data".
 */
package com.alvero.license;

public final class BadDataException extends Exception {

    public BadDataException() {
        super("Bad data");
    }

}
