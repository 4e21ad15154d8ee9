/*
 * Runs an action and turns the library's exceptions into a ConnectionException with a readable
 * message, keeping the original as the stored failure. Catch clauses are tried in order, so an
 * exception that matches several types gets the first matching message. Exception types not listed
 * here pass through unchanged.
 */
package com.alvero.agent.session;

import com.alvero.annotations.NotNull;
import com.alvero.websocket.WebSocketClient;
import com.alvero.errors.BaseException;
import com.alvero.errors.ChainedException;
import com.alvero.errors.DetailedWrapperException;
import com.alvero.errors.MessageException;
import com.alvero.errors.NullCauseException;
import com.alvero.support.Strings;

import java.util.function.Supplier;

class ConnectedTasks {

  public static <SuppliedType> SuppliedType callConnected(
      final @NotNull WebSocketClient connection,
      final @NotNull Supplier<SuppliedType> action
  ) {
    try {
      return action.get();
    } catch (final ConnectionException e) {
      throw e;
    } catch (final DetailedWrapperException e) {
      final String detail = e.getDetail();
      if (Strings.isNullOrEmpty(detail)) {
        throw new ConnectionException("Cannot connect to " + connection.getAddress().getDisplayName()).withCause(e);
      } else if (detail.contains("Profiler")) {
        throw new ConnectionException(
            "Cannot connect to " + detail + " agent.\nVersion mismatch between profiler UI and profiler agent.")
            .withCause(e);
      } else {
        // Here the exception's own message wins, and the detail-based text is only a fallback for
        // a null or empty message.
        String message = e.getMessage();
        if (Strings.isNullOrEmpty(message)) {
          message = "Cannot connect to " + detail + ".\nMost likely your application has already finished.";
        }
        throw new ConnectionException(message).withCause(e);
      }
    } catch (final MessageException e) {
      throw new ConnectionException(e.getMessageText()).withCause(e);
    } catch (final NullCauseException e) {
      throw new ConnectionException("Cannot connect to the unsupported version of the agent").withCause(e);
    } catch (final ChainedException e) {
      throw new ConnectionException("Authorization failed. Please check broker URL and access token.").withCause(e);
    } catch (final BaseException e) {
      String message = e.getMessage();
      if (Strings.isNullOrEmpty(message)) {
        message = "Cannot communicate with " + connection.getAddress().getDisplayName();
      }
      throw new ConnectionException(message).withCause(e);
    }
  }

  public static void runConnected(final @NotNull WebSocketClient connection, final @NotNull Runnable action) {
    // The Runnable is adapted to a Supplier that returns null, so both entry points share one
    // translation path.
    callConnected(connection, () -> {
      action.run();
      return null;
    });
  }

}
