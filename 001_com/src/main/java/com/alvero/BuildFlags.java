package com.alvero;

/**
 * Flags that select the parts of the program a platform build carries.
 */
public final class BuildFlags {
    /**
     * The .NET (CLR) paths: IIS and ETW profiling, dotnet.exe and the Program Files lookups, the
     * Windows ARM check. They exist only in the Windows build.
     */
    public static final boolean CLR = ProfilerConfig.isWindows;

    /**
     * Holds constants only, so it is never instantiated.
     */
    private BuildFlags() {
    }
}
