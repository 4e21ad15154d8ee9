/*
 * Checked exception that carries only a message, usable only within this package.
 */
package com.alvero.runtime;

final class AgentException extends Exception {
    public AgentException(String s) {
        super(s);
    }
}
