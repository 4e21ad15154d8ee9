package com.alvero.websocket;

import com.alvero.annotations.NotNull;

public final class StreamIdGenerator {
  private int nextId;

  public StreamIdGenerator(final @NotNull EndpointRole role) {
    // Ids start at 1 for CLIENT and at 2 otherwise, then step by two.
    this.nextId = role == EndpointRole.CLIENT ? 1 : 2;
  }

  /**
   * Synchronized so that concurrent callers never receive the same id.
   */
  public synchronized int nextStreamId() {
    // CLIENT ids are odd, the other role's ids are even, so both ends can allocate ids without clashing
    final int n = nextId;
    nextId += 2;
    return n;
  }
}
