/*
 * Runs a transport call and converts the transport exceptions it knows into ControllerException
 * with a message for the user, keeping the original exception as the wrapped cause. Any other
 * exception passes through unchanged. run adapts a Runnable by returning null from call.
 */
package com.alvero.client;

import com.alvero.annotations.NotNull;
import com.alvero.client.transport.AgentConnection;
import com.alvero.client.transport.errors.AuthorizationException;
import com.alvero.client.transport.errors.CommunicationException;
import com.alvero.client.transport.errors.ConnectException;
import com.alvero.client.transport.errors.ProtocolErrorException;
import com.alvero.client.transport.errors.UnsupportedVersionException;
import com.alvero.util.NumberParser;

import java.util.function.Supplier;

class ConnectionHelper {

    public static <SuppliedType> SuppliedType call(
            @NotNull AgentConnection c,
            @NotNull Supplier<SuppliedType> body) {

        try {
            return body.get();
        } catch (ControllerException e) {
            throw e;
        } catch (ConnectException e) {
            String agentName = e.getAgentName();
            // There are three outcomes. With no agent name, the message uses the connection
            // description. A name containing "Profiler" yields the version mismatch text. Any
            // other name uses the exception message, for example agent "Demo" with an empty
            // message gives "Cannot connect to Demo." followed by the finished-application hint.
            if (NumberParser.isNullOrEmpty(agentName)) {
                throw new ControllerException("Cannot connect to " + c.getConfig().getDescription()).withCause(e);
            } else if (agentName.contains("Profiler")) {
                throw new ControllerException(
                        "Cannot connect to " + agentName + " agent.\n" +
                        "Version mismatch between profiler UI and profiler agent.").withCause(e);
            } else {
                String message = e.getMessage();
                if (NumberParser.isNullOrEmpty(message)) {
                    message =
                            "Cannot connect to " + agentName + ".\n" +
                            "Most likely your application has already finished.";
                }

                throw new ControllerException(message).withCause(e);
            }
        } catch (ProtocolErrorException e) {
            throw new ControllerException(e.getErrorMessage()).withCause(e);
        } catch (UnsupportedVersionException e) {
            throw new ControllerException("Cannot connect to the unsupported version of the agent").withCause(e);
        } catch (AuthorizationException e) {
            throw new ControllerException("Authorization failed. Please check broker URL and access token.").withCause(e);
        } catch (CommunicationException e) {
            String message = e.getMessage();
            // A null or empty message is replaced by text that names the connection description.
            if (NumberParser.isNullOrEmpty(message)) {
                message = "Cannot communicate with " + c.getConfig().getDescription();
            }

            throw new ControllerException(message).withCause(e);
        }
    }

    public static void run(@NotNull AgentConnection c, @NotNull Runnable body) {
        call(c, () -> {
            body.run();

            return null;
        });
    }
}
