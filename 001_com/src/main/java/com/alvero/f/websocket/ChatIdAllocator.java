package com.alvero.f.websocket;

import com.alvero.websocket.EndpointRole;
import org.jetbrains.annotations.NotNull;

/**
 * Thread-safe chat id allocator: the client side gets odd ids, the other side even ones,
 * so ids allocated by the two peers never collide.
 */
public final class ChatIdAllocator {
  /**
   * Client ids start at 1 and server ids at 2; stepping by 2 keeps parity, e.g. a client yields 1,
   * 3, 5.
   */
  private int nextId;

  public ChatIdAllocator(@NotNull EndpointRole thisOne) {
    nextId = thisOne == EndpointRole.CLIENT ? 1 : 2;
  }

  public synchronized int allocate() {
    int result = nextId;
    nextId += 2;
    return result;
  }
}
