/*
 * Carries the outcome of attaching the profiler agent, serialized with Gson: a port and IP address
 * set through setAddress, plus separate error codes for the 32-bit and 64-bit attempts. A code of
 * 0 means that attempt reported no error; hasError is true if either code is set, and
 * getErrorMessage turns one or both codes into text through describeError.
 */
package com.alvero.connection;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

public class AgentSession extends AttachResult
{
    public static final int ERROR_NONE = 0;

    /**
     * Error codes start at 31; any code not listed here is described generically with its number.
     */
    public static final int ERROR_NATIVE_LIBRARY  = 31;
    public static final int ERROR_INVALID_ARGS    = 33;
    public static final int ERROR_ATTACH_FAILED   = 34;
    public static final int ERROR_TIMEOUT         = 35;
    public static final int ERROR_PROCESS_TERMINATED = 36;
    public static final int ERROR_JAVA_NOT_FOUND  = 37;
    public static final int ERROR_IBM_JAVA        = 38;
    public static final int ERROR_UNSUPPORTED_JAVA = 39;
    public static final int ERROR_ALREADY_LOADED  = 40;
    public static final int ERROR_UNSUPPORTED_ARCH = 41;

    @SerializedName("port")      @Expose private int myPort;
    @SerializedName("ipAddress") @Expose private String ipAddress;

    @SerializedName("error32")   @Expose public int error32 = ERROR_NONE;
    @SerializedName("error64")   @Expose public int error64 = ERROR_NONE;

    public AgentSession() {}

    /**
     * Records only a 64-bit failure; error32 stays ERROR_NONE, so getErrorMessage reports this one
     * code.
     */
    public AgentSession(int error64)
    {
        this.error64 = error64;
    }

    @Override
    public int getPort()
    {
        return myPort;
    }

    @Override
    public @Nullable2 String getIpAddress()
    {
        return ipAddress;
    }

    public void setAddress(int port, @NotNull String ipAddress)
    {
        myPort = port;
        this.ipAddress = ipAddress;
    }

    @Override
    public boolean hasError()
    {
        // One failed architecture is enough to count as an error, even if the other attempt
        // succeeded.
        return error32 != ERROR_NONE || error64 != ERROR_NONE;
    }

    /** Same as {@link #hasError()}. */
    public boolean isFailed()
    {
        return hasError();
    }

    @Override
    public @NotNull String getErrorMessage()
    {
        // Precondition: call only when hasError is true.
        Preconditions2.requireTrue(hasError());
        if (error32 == ERROR_NONE)
        {
            var message = describeError(error64);
            return message;
        }
        else if (error64 == ERROR_NONE)
        {
            var message = describeError(error32);
            return message;
        }
        else
        {
            // Both attempts failed. Example: error32 34 and error64 41 give a 32-bit section
            // ending "Attach failed" and a 64-bit section ending "Attach failed: unsupported JVM
            // CPU architecture".
            var message = "Cannot attach the profiler agent to the JVM as to a 32-bit process:\n" + describeError(error32)
                    + "\nCannot attach the profiler agent to the JVM as to a 64-bit process:\n" + describeError(error64);
            return message;
        }
    }

    private @NotNull String describeError(int error)
    {
        return switch (error)
        {
            case ERROR_NATIVE_LIBRARY -> "Attach failed: Java native attach library failed to load";
            case ERROR_INVALID_ARGS   -> "Attach failed: invalid args";
            case ERROR_ATTACH_FAILED  -> "Attach failed";
            case ERROR_TIMEOUT        -> "Attach failed: timeout";
            case ERROR_PROCESS_TERMINATED -> "Attach failed: process terminated";
            case ERROR_JAVA_NOT_FOUND -> "Attach failed: Java executable not found";
            case ERROR_IBM_JAVA       -> "Attach failed: cannot attach to this IBM Java version";
            case ERROR_UNSUPPORTED_JAVA -> "Attach failed: unsupported Java version";
            case ERROR_ALREADY_LOADED -> "Attach failed: profiler is already loaded";
            case ERROR_UNSUPPORTED_ARCH -> "Attach failed: unsupported JVM CPU architecture";
            // For example, code 99 gives "Attach failed (code 99)".
            default -> "Attach failed (code " + error + ")";
        };
    }
}
