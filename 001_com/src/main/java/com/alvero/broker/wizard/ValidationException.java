/*
 * Reports an invalid form field, carrying a user-facing message and the component that holds the
 * bad value.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;

import javax.swing.JComponent;

public class ValidationException extends Exception {
    @NotNull
    public final String message;
    @NotNull
    public final JComponent component;

    /**
     * The message is kept only in the public field; the implicit no-argument super constructor
     * leaves getMessage() null.
     */
    public ValidationException(@NotNull String message, @NotNull JComponent component) {
        this.message = message;
        this.component = component;
    }
}
