/*
 * Single-method callback that receives a WsSession, usable as a lambda.
 */
package com.alvero.f.websocket;

import org.jetbrains.annotations.NotNull;

public @FunctionalInterface interface MessageHandler {
   void handle(@NotNull WsSession session);
}
