/*
 * Keeps one process-wide event writer that links each process to a monitoring session through
 * environment variables. getInstance creates the writer lazily under ourLock and, once per
 * process, starts daemon threads that write telemetry each second and a heartbeat point event
 * every five seconds. The constructor joins or opens a session from the inherited variables and
 * republishes its session id and root cause for child processes. ensureSessionStarted and
 * endSession switch sessions on and off, sharing the static session id and instance fields with
 * the build probes.
 */
package com.alvero.probes.youmonitor;

import com.alvero.runtime.CallbackProxy;
import com.alvero.support.Strings;
import com.alvero.util.BuildToolReflection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;

public class EventWriter extends EventWriterBase {

    /**
     * Guards creation of the instance and the session start and end steps.
     */
    private static final @NotNull Object ourLock = new Object();
    static @Nullable Telemetry ourTelemetry;
    static @Nullable EventWriter ourInstance;
    private static @Nullable String ourSessionId = null;
    private static boolean ourHeartBeatStarted;

    /**
     * The first read happens without the lock; the lock is taken only when no instance exists, and
     * the check is repeated inside it so concurrent callers build a single writer.
     */
    public static @NotNull EventWriter getInstance() {
        EventWriter r = ourInstance;
        if (r != null) return r;
        synchronized (ourLock) {
            if (ourInstance != null) return ourInstance;
            ourInstance = new EventWriter(CallbackProxy.getInstance());
            // ourTelemetry is never reset, so the telemetry thread starts at most once even when
            // the instance is replaced; it reads ourInstance on each pass and so follows the
            // current writer.
            if (ourTelemetry == null) {
                ourTelemetry = new Telemetry();
                try {
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            while (true) {
                                BuildToolReflection.sleep(1000L);
                                EventWriter w = ourInstance;
                                if (w != null) {
                                    ourTelemetry.writeTelemetryRecord(w);
                                }
                            }
                        }
                    }, "YJPAgent-YouMonitor-Telemetry");
                    t.setDaemon(true);
                    t.start();
                } catch (Throwable ignored) {}
            }
            if (!ourHeartBeatStarted) {
                ourHeartBeatStarted = true;
                try {
                    Thread heartBeat = new Thread(new Runnable() {
                        public void run() {
                            while (true) {
                                BuildToolReflection.sleep(5000L);
                                EventWriter w = ourInstance;
                                if (w != null) {
                                    // Heartbeat: an empty-named point event, flushed at once.
                                    w.pointEvent("").flush();
                                }
                            }
                        }
                    }, "YJPAgent-YouMonitor-Heartbeat");
                    heartBeat.setDaemon(true);
                    heartBeat.start();
                } catch (Throwable ignored) {}
            }
            r = ourInstance;
        } // synchronized
        return r;
    }

    public EventWriter(@NotNull CallbackProxy proxy) {
        super(proxy.getEnv("YOUMONITOR_REPOSITORY"),
              proxy.getEnv("YOUMONITOR_SESSION_ID"),
              new EventWriter$LogFileWriter());
        // When the base class set up no storage, no session id is recorded, no run event is
        // written and the environment is left untouched.
        if (myStorage == null) {
            return;
        }
        ourSessionId = myStorage.getSessionId();
        runEvent(proxy.getEnv("YOUMONITOR_CAUSE"), proxy.getPid(), proxy.getCommandLine(),
                 Strings.notNull(proxy.getHostName()), Strings.notNull(proxy.getHostId()),
                 new HashMap<String, String>(),
                 new HashMap<String, String>());
        // Republishing the id and root cause lets child processes join this session under this run
        // as their cause.
        proxy.setEnv("YOUMONITOR_SESSION_ID", ourSessionId);
        proxy.setEnv("YOUMONITOR_CAUSE", myRootCause);
        Telemetry t = ourTelemetry;
        if (t != null) {
            t.newLogStarted();
        }
    }

    protected long getUptime() {
        return CallbackProxy.getInstance().getUptimeMs();
    }

    public static @Nullable String getSessionId() {
        return ourSessionId;
    }

    /**
     * Does nothing if a session id is already known. Otherwise it turns the tool options on and
     * drops the cached writer, so the next getInstance builds a new one that reads the current
     * environment.
     */
    public static void ensureSessionStarted() {
        synchronized (ourLock) {
            if (ourSessionId != null) return;
            CallbackProxy p = CallbackProxy.getInstance();
            p.setJavaToolOptions(true);
            ourInstance = null;
        }
    }

    public static void endSession() {
        synchronized (ourLock) {
            CallbackProxy p = CallbackProxy.getInstance();
            p.messageToLogFile("endSession");
            p.setJavaToolOptions(false);
            // Blank values, so later writers and child processes find no session to join.
            p.setEnv("YOUMONITOR_SESSION_ID", "");
            p.setEnv("YOUMONITOR_CAUSE", "");
            p.setEnv("YOUMONITOR_REPOSITORY", "");
            if (ourInstance != null) {
                ourInstance.close();
            } else {
                p.warningToLogFile("endSession: the instance is null");
            }
            if (ourSessionId == null) {
                p.warningToLogFile("endSession: was no active session");
            }
            ourSessionId = null;
        }
    }

    /**
     * Reads the instance without the lock and does nothing if no writer was ever created.
     */
    public static void onJvmExit() {
        EventWriter eventWriter = ourInstance;
        if (eventWriter == null) return;
        eventWriter.pointEvent("jvmExit").flush();
    }
}
