/*
 * Runs a call against a Transport and turns the known connection errors into ConnectionException
 * with user-facing messages, naming the agent address or tag where one is available. The Runnable
 * overload reuses the Supplier one. Exceptions of types not caught here pass through unchanged.
 */
package com.alvero.control;

import com.alvero.ssl.error.CursorMessageException;
import com.alvero.errors.NullCauseException;
import com.alvero.ssl.error.InvalidChainException;
import com.alvero.ssl.error.MessageException;
import com.alvero.ssl.error.TaggedException;
import com.alvero.f.websocket.Transport;
import com.alvero.support.StringUtils;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

class ConnectionHelper {
    
    public static <SuppliedType> SuppliedType invoke(@NotNull Transport transport, @NotNull Supplier<SuppliedType> supplier) {
        if (transport == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (supplier == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        
        try {
            return supplier.get();
        } catch (ConnectionException ex) {
            throw ex;
        } catch (final TaggedException e) {
            // With no tag, the message names the endpoint's agent address; a tag containing
            // "Profiler" is reported as a version mismatch; any other tag uses the exception's
            // message, or a text saying the application has likely finished when that message is
            // null or empty.
            final String tag = e.getTag();
            if (StringUtils.isNullOrEmpty(tag)) {
                throw new ConnectionException("Cannot connect to " + transport.getEndpoint().getAgentAddress()).setCause(e);
            } else if (tag.contains("Profiler")) {
                throw new ConnectionException("Cannot connect to " + tag + " " + "agent.\nVersion mismatch " +
                        "between profiler UI and profiler agent.").setCause(e);
            } else {
                String message = e.getMessage();
                if (StringUtils.isNullOrEmpty(message)) {
                    message = "Cannot connect to " + tag + ".\nMost likely your application has already finished.";
                }
                throw new ConnectionException(message).setCause(e);
            }
        } catch (final CursorMessageException cme) {
            throw new ConnectionException(cme.requireMessage()).setCause(cme);
        } catch (final NullCauseException cre) {
            throw new ConnectionException("Cannot connect to the unsupported version of the agent").setCause(cre);
        } catch (final InvalidChainException ice) {
            throw new ConnectionException("Authorization failed. Please check broker URL and access token.").setCause(ice);
        } catch (final MessageException me) {
            String message = me.getMessage();
            if (StringUtils.isNullOrEmpty(message)) {
                message = "Cannot communicate with " + transport.getEndpoint().getAgentAddress();
            }
            throw new ConnectionException(message).setCause(me);
        }
    }
    
    public static void invoke(@NotNull Transport transport, @NotNull Runnable action) {
        if (transport == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (action == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        
        // Wraps the action in a Supplier that returns null, so both overloads share the same error
        // mapping.
        invoke(transport, () -> {
            action.run();
            return null;
        });
    }
}
