/*
 * Reads trimmed text from Swing text fields and either returns a usable value or throws
 * ValidationException carrying a message and the offending field. requireHost builds on
 * requireText, so an empty host gets the "Enter host" message before the host-name format check
 * runs.
 */
package com.alvero.connection.wizard;

import com.alvero.remote2.Endpoint;
import com.alvero.ui.ComponentUtils;
import com.alvero.util2.NetworkAddressValidator;

import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;

public final class FormValidation {

    @NotNull
    public static String DISCOVERY_METHOD_LABEL = "Application discovery method: ";

    @NotNull
    public static String requireText(@NotNull JTextComponent field, @NotNull String message) {
        String text = ComponentUtils.getTrimmedText(field);
        // Whitespace-only input counts as empty because the text is trimmed before this check.
        if(text.isEmpty()) {
            throw new ValidationException(message, field);
        }
        return text;
    }

    @NotNull
    public static String requireHost(@NotNull JTextComponent field) {
        String host = requireText(field, "Enter host name or IP address");
        if (!NetworkAddressValidator.isValidHostName(host)) {
            throw new ValidationException(
                "Not a valid host name or IP address",
                field
            );
        }
        return host;
    }

    public static int requirePort(@NotNull JTextComponent field) {
        int port = Endpoint.parsePort(ComponentUtils.getTrimmedText(field));
        // Any text for which parsePort yields 0 is rejected here, including a literal "0".
        if (port == 0) {
            throw new ValidationException(
                "Invalid port",
                field
            );
        }
        return port;
    }
}
