/*
 * Classifies a thread name as belonging to the runtime, its tools or the profiling agent rather
 * than to the application. isSystemThread checks the agent rule first, then a set of exact names,
 * then a list of prefixes, and returns on the first hit. Every comparison is case-sensitive.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Recognizes JVM service threads and agent threads by name.
 */
public final class SystemThreads {

    /**
     * These match exact names only, so a name with extra text such as a numbered suffix does not
     * match here.
     */
    @NotNull
    private static final HashSet<String> SYSTEM_THREAD_NAMES = new HashSet<>(Arrays.asList(

    "AppKit Thread",
            "Async-profiler Timer",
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

    "JFR Periodic Tasks",
    "JFR Recorder Thread",
    "JFR Recording Scheduler",
    "JFR Shutdown Hook",

            "MarlinRenderer Disposer",
            "Monitor Ctrl-Break",
            "Notification Thread",
            "process reaper",
            "Reference Handler",
            "Signal Dispatcher",
            "TimerQueue",
            "VirtualThread-unparker",

    "Attach API initializer",
    "Attach API teardown",
    "Attach API update file access time",
    "Attach API wait loop",

    "DestroyJavaVM helper thread",
    "file lock watchdog",
    "Finalizer thread",
    "MemoryMXBean notification dispatcher",
    "MemoryNotificationThreadShutdown",
    "MemoryPoolMXBean notification dispatcher",
    "SIGINT handler",
    "XToolkt-Shutdown-Thread",

    "(Attach Listener)",
    "(OC Main Thread)",
    "(Sensor Event Thread)",
    "(Signal Handler)",
    "(VM Periodic Task)",
    "JFR request timer",
    "JMAPI event thread",
    "VM JFR Buffer Thread",
    "attached"));

    /**
     * Prefixes are tested with startsWith, and a trailing space is part of the prefix. So "JMX "
     * accepts "JMX server connection timeout 12" but not a name that is just "JMX".
     */
    @NotNull
    private static final String[] SYSTEM_THREAD_PREFIXES = new String[] {
            "JMX ",
            "RMI Scheduler",
            "RMI TCP ",

            "(Code Generation Thread",
            "(Code Optimization Thread",
            "Attachment portNumber:"
    };

    public static boolean isSystemThread(@NotNull String name) {
        if (isAgentThread(name)) return true;
        if (SYSTEM_THREAD_NAMES.contains(name)) return true;
        for (String namePrefix : SYSTEM_THREAD_PREFIXES) {
            if (name.startsWith(namePrefix)) return true;
        }
        return false;
    }

    public static boolean isAgentThread(@NotNull String name) {
        // Agent threads are recognised by one name prefix or one exact name; isSystemThread counts
        // them as system threads too.
        return name.startsWith("YJPAgent-") || name.equals("YJP-Process-Exit-Listener");
    }

}
