/*
 * Callback that receives an AgentConnection; having one method, it can be a lambda.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;

@FunctionalInterface
public interface StreamConsumer {
  void handle(@NotNull AgentConnection connection);
}
