/*
 * Finds the socket address a profiler agent has published by polling a static field through
 * reflection until it holds a value or the time limit passes. Callers get the address or an
 * IllegalStateException, never null.
 */
package com.alvero.agent.session;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Stopwatch;
import com.alvero.support.Utils;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

public class AgentLocator {
    @NotNull
    public static InetSocketAddress awaitAgentAddress(int timeoutInMillis) {
        Stopwatch sw = new Stopwatch();

        // The loop retries with Utils.sleep(50L) between reads; a timeout of zero or less skips
        // the loop and throws at once.
        while (sw.elapsedMillis() < timeoutInMillis) {
            InetSocketAddress address = readAgentAddress();
            if (address != null) {
                return address;
            }
            Utils.sleep(50L);
        }

        throw new IllegalStateException("To profile application, you should run it with the profiler agent");
    }

    /** Same as {@link #awaitAgentAddress(int)}. */
    @NotNull
    public static InetSocketAddress findAgentAddress(int timeoutInMillis) {
        return awaitAgentAddress(timeoutInMillis);
    }

    @Nullable
    private static InetSocketAddress readAgentAddress() {
        try {
            Class<?> core = ClassLoader.getSystemClassLoader().loadClass("com.alvero.runtime.Core");
            Field addressField = core.getDeclaredField("ourAgentAddress");
            return (InetSocketAddress) addressField.get(null);
        } catch (Throwable ex) {
            return null;
        }
    }
}
