/*
 * Classifies thread names as system threads through static lookups only. isSystemThread first
 * checks agent thread names, then exact names in a hash set, then a few prefixes, and returns true
 * on the first hit. All comparisons are exact and case-sensitive, so a name that differs in case
 * or spacing is not recognised.
 */
package com.alvero.graph;

import java.util.Arrays;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public final class SystemThreads {
    /**
     * Exact names, including the parenthesised forms, must match the whole thread name character
     * for character.
     */
    @NotNull
    private static final HashSet <String> SYSTEM_THREAD_NAMES = new HashSet <>(Arrays.asList(
        "AppKit Thread",
        "Attach Listener",
        "AWT-Shutdown",
        "AWT-Windows",
        "AWT-XAWT",
        "Common-Cleaner",
        "DestroyJavaVM",
        "Finalizer",
        "Java2D Disposer",
        "Java2D Queue Flusher",
        "JDWP Command Reader",
        "JDWP Event Helper Thread",
        "JDWP Transport Listener: dt_socket",
        "MarlinRenderer Disposer",
        "Monitor Ctrl-Break",
        "Notification Thread",
        "process reaper",
        "Reference Handler",
        "Signal Dispatcher",
        "TimerQueue",
        "VirtualThread-unparker",
        "Attach API initializer",
        "Attach API wait loop",
        "DestroyJavaVM helper thread",
        "Finalizer thread",
        "MemoryPoolMXBean notification dispatcher",
        "SIGINT handler",
        "file lock watchdog",

        "(Attach Listener)",
        "(OC Main Thread)",
        "(Sensor Event Thread)",
        "(Signal Handler)",
        "(VM Periodic Task)",

        "JFR request timer",
        "JMAPI event thread",
        "VM JFR Buffer Thread",
        "attached"
    ));

    /**
     * Prefix matches. The first entry needs the trailing space. The parenthesised entries have no
     * closing parenthesis, so any suffix after them still matches.
     */
    @NotNull
    private static final String[] SYSTEM_THREAD_PREFIXES = {"JMX ", "(Code Generation Thread",
                                                            "(Code Optimization Thread"};

    public static boolean isSystemThread(@NotNull String name) {
        // Agent threads count as system threads as well.
        if (isAgentThread(name)) {
            return true;
        }

        if (SYSTEM_THREAD_NAMES.contains(name)) {
            return true;
        }

        for (String prefix : SYSTEM_THREAD_PREFIXES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches either the agent prefix with any suffix or the single exact listener name.
     */
    public static boolean isAgentThread(@NotNull String name) {
        return name.startsWith("YJPAgent-") ||
               name.equals("YJP-Process-Exit-Listener");
    }
}
