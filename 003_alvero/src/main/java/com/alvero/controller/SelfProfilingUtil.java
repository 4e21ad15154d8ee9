package com.alvero.controller;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

/**
 * Finds the address of the profiler agent that runs in this JVM.
 */
public final class SelfProfilingUtil {
  private SelfProfilingUtil() {
  }

  /**
   * Waits until the agent has published its address, polling every 50 ms.
   *
   * @throws IllegalStateException if the agent gives no address within {@code timeoutMs}
   */
  public static @NotNull InetSocketAddress getAgentAddress(int timeoutMs) {
    // The int timeout is widened before multiplying, so large values do not overflow; e.g. 5000 ms
    // gives 5_000_000_000 ns.
    final long deadline = System.nanoTime() + timeoutMs * 1_000_000L;
    while (true) {
      final InetSocketAddress address = readAgentAddress();
      if (address != null) {
        return address;
      }
      // Compared by difference so a nanoTime wrap-around still works; a timeout of 0 still makes
      // one read.
      if (System.nanoTime() - deadline >= 0) {
        throw new IllegalStateException("To profile application, you should run it with the profiler agent");
      }
      try {
        Thread.sleep(50);
      }
      catch (InterruptedException e) {
        // Restores the interrupt flag before giving up.
        Thread.currentThread().interrupt();
        throw new IllegalStateException("Interrupted while waiting for the profiler agent", e);
      }
    }
  }

  /**
   * The agent keeps its address in a static field of its core class, loaded by the system class
   * loader; until it is set, or without the agent, this gives null.
   */
  private static @Nullable InetSocketAddress readAgentAddress() {
    try {
      // Loaded through the system class loader, where the agent's core lives, not through this
      // class's loader.
      final Class<?> core = ClassLoader.getSystemClassLoader().loadClass("com.alvero.runtime.Core");
      final Field field = core.getDeclaredField("ourAgentAddress");
      field.setAccessible(true);
      return (InetSocketAddress) field.get(null);
    }
    catch (Throwable e) {
      // Any failure, including a missing class or field, reads as "not published yet".
      return null;
    }
  }
}
