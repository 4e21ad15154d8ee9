/*
 * Static checks that read a Swing text field's trimmed text and either return it in the required
 * form or throw ValidationException carrying a message and the offending field. The wizard pages'
 * save methods let that exception propagate. Lombok's SneakyThrows lets the checked exception
 * leave methods that do not declare it.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.connection.HostInfo;
import com.alvero.support.AddressUtils;
import com.alvero.ui.SwingUtils;
import lombok.SneakyThrows;

import javax.swing.text.JTextComponent;
import javax.swing.ComboBoxEditor;

public final class TextFieldValidators {
    /**
     * Prefix put before a discovery method's display name in page titles.
     */
    @NotNull public static String METHOD_LABEL = "Application discovery method: ";

    @SneakyThrows
    @NotNull
    public static String requireText(@NotNull JTextComponent field, @NotNull String message) {
        String value = SwingUtils.getTrimmedText(field);
        // The text is trimmed first, so whitespace-only input also counts as empty.
        if (value.isEmpty()) {
            throw new ValidationException(message, field);
        }
        return value;
    }

    /** The text of a combo box's editor field. */
    @NotNull
    public static String requireText(@NotNull ComboBoxEditor editor, @NotNull String message) {
        // The editor's component must be a JTextComponent; otherwise the cast throws
        // ClassCastException.
        return requireText((JTextComponent) editor.getEditorComponent(), message);
    }

    @SneakyThrows
    @NotNull
    public static String requireHost(@NotNull JTextComponent field) {
        // Emptiness is checked first, so an empty field reports the enter-host message rather than
        // the invalid-host one.
        String address = requireText(field, "Enter host name or IP address");
        if (!AddressUtils.isValidHost(address)) {
            throw new ValidationException("Not a valid host name or IP address", field);
        }
        return address;
    }

    @SneakyThrows
    public static int requirePort(@NotNull JTextComponent field) {
        int port = HostInfo.parsePort(SwingUtils.getTrimmedText(field));
        // A parsed value of 0 is rejected; for example, the text "0" fails with "Invalid port".
        if (port == 0) {
            throw new ValidationException("Invalid port", field);
        }
        return port;
    }
}
