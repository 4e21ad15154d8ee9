/*
 * A process-wide writer that builds one JSON text line per event and passes it to an IStorage.
 * getInstance creates the writer lazily under ourLock and starts two daemon loops: one pushes a
 * telemetry record each 1000-ms pass, the other flushes an empty point event each 5000-ms pass.
 * The constructor opens a LocalStorage from environment values read through CallbackProxy,
 * publishes the session id, and writes a "run" event; that event's id becomes the root cause and
 * the new cause value in the environment. Callers get an Event from pointEvent, startEvent,
 * modifyEvent or endEvent, append fields, then flush it, and writeEvent drops it if there is no
 * session or no storage.
 */
package com.alvero.probes.cms;

import com.alvero.runtime.CallbackProxy;
import com.alvero.util.cm;
import com.alvero.util.cv;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public class EventWriter {
    /**
     * Written as logVersion in each run event.
     */
    public static final int LOG_VERSION = 20170609;

    public static final String EVENT_RUN = "run";
    public static final String EVENT_JVM_EXIT = "jvmExit";
    public static final String EVENT_EXIT = "shutdownExit";
    public static final String EVENT_PROCESS_START = "processStart";
    public static final String EVENT_PROCESS_EXIT = "processExit";
    public static final String EVENT_THREAD_START = "threadStart";
    public static final String EVENT_TELEMETRY = "tele";
    public static final String EVENT_TELEMETRY_DEFINITION = "teleDef";
    /**
     * Type used by the heartbeat, and the id nextEventId returns when there is no storage.
     */
    public static final String EVENT_EMPTY = "";

    /**
     * The tag is the first key of each line and carries the uptime, e.g. {"p":1500,"t":7,...} for
     * a point event.
     */
    public static final String TAG_EVENT_START = "s";
    public static final String TAG_EVENT_END = "e";
    public static final String TAG_EVENT_POINT = "p";
    public static final String TAG_EVENT_MODIFY = "m";

    /**
     * Keys added by flush after the event's type object is closed.
     */
    public static final String PROPERTY_ERROR = "error";
    public static final String PROPERTY_THREAD = "t";
    public static final String PROPERTY_EVENT_ID = "id";
    public static final String PROPERTY_CAUSE = "cause";

    /**
     * Environment keys read and written through CallbackProxy; after a successful construction the
     * session key holds the session id and the cause key holds this writer's run event id.
     */
    public static final String ENV_KEY_CAUSE = "Y_PROJECTX_CAUSE";
    public static final String ENV_KEY_SESSION = "Y_PROJECTX_SESSION_ID";
    public static final String ENV_KEY_REPOSITORY = "Y_PROJECTX_REPOSITORY";

    /**
     * Guards creation and replacement of ourInstance, the heartbeat flag, and the session start
     * and end steps.
     */
    private static final Object ourLock = new Object();

    /**
     * Null when the repository path check fails or LocalStorage cannot be built; then writeEvent
     * drops events, nextEventId returns "" and getShortEventId returns ids unchanged.
     */
    private final IStorage myStorage;
    /**
     * Id of this writer's run event, or "" when no storage could be created.
     */
    public final String myRootCause;
    /**
     * Created with the first writer and never reset, so the telemetry loop is started at most once
     * and keeps running across writer replacements.
     */
    static Telemetry ourTelemetry;

    /**
     * Read without the lock on the fast path of getInstance and by the background loops;
     * ensureSessionStarted sets it to null so the next getInstance builds a fresh writer.
     */
    @Nullable
    static EventWriter ourInstance;

    /**
     * Double-checked creation: the unlocked read serves the common case, and the locked recheck
     * keeps two racing callers from each constructing a writer.
     */
    public static EventWriter getInstance() {
        EventWriter result = ourInstance;
        if (result != null) {
            return result;
        }

        EventWriter result1;
        synchronized (ourLock) {
            if (ourInstance != null) {
                result1 = ourInstance;
            }
            else {
                // The constructor runs while the lock is held, and ourInstance is assigned only
                // after it returns, so the run event is written before the loops below can see
                // this writer.
                ourInstance = new EventWriter();

                if (ourTelemetry == null) {
                    ourTelemetry = new Telemetry();

                    // Thread creation failure is swallowed; ourTelemetry stays set, so no later
                    // call retries starting the loop.
                    try {
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                while (true) {
                                    // The loop has no exit condition; each pass rereads
                                    // ourInstance, so it follows a writer replaced after
                                    // ensureSessionStarted and skips passes while none exists.
                                    cv.a(1000L);
                                    EventWriter eventWriter = ourInstance;
                                    if (eventWriter != null) {
                                        ourTelemetry.writeTelemetryRecord(eventWriter);
                                    }
                                }
                            }
                        }, "YJPAgent-ProjectX-Telemetry");
                        // Daemon, so these endless loops do not keep the JVM from exiting.
                        t.setDaemon(true);
                        t.start();
                    } catch (Throwable ignored) {
                        // never fail in case of telemetry failure
                    }
                }

                // The flag is checked and set under ourLock, so only one heartbeat thread is
                // started for the process.
                if (!ourHeartBeatStarted) {
                    ourHeartBeatStarted = true;

                    try {
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                while (true) {
                                    cv.a(5000L);
                                    EventWriter instance = ourInstance;
                                    if (instance != null) {
                                        // Writes a line like {"p":uptime,"t":id,"":{}}; after
                                        // endSession it is dropped by writeEvent because
                                        // ourSessionId is null.
                                        instance.pointEvent(EVENT_EMPTY).flush();
                                    }
                                }
                            }
                        }, "YJPAgent-ProjectX-Heartbeat");
                        t.setDaemon(true);
                        t.start();
                    } catch (Throwable ignored) {
                        // never fail
                    }
                }

                result1 = ourInstance;
            }
        }
        if (result1 != null) {
            return result1;
        }
        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Any storage failure leaves a writer that logs to the proxy log file and silently drops
     * events rather than throwing.
     */
    public EventWriter() {
        long startTime = System.currentTimeMillis();
        CallbackProxy proxy = CallbackProxy.getInstance();

        String repositoryPath = proxy.getEnv(ENV_KEY_REPOSITORY);


        // On this path myRootCause is "" and myStorage is null, and no run event is written.
        if (cm.e(repositoryPath)) {
            proxy.messageToLogFile("error: cannot create writer: repository path is empty");
            IStorage storage = null;

            myRootCause = "";

            myStorage = storage;
            return;
        }

        LocalStorage storage;

        try {
            String sessionId = proxy.getEnv(ENV_KEY_SESSION);
            storage = new LocalStorage(repositoryPath, sessionId);
        } catch (Throwable e) {
            proxy.messageToLogFile("error: cannot create local storage", e);

            myStorage = null;
            myRootCause = "";

            return;
        }

        // The storage's session id is published to ourSessionId before the run event is flushed;
        // writeEvent drops events while ourSessionId is null, so this order is required.
        ourSessionId = storage.getSessionId();
        proxy.setEnv(ENV_KEY_SESSION, ourSessionId);
        myStorage = storage;

        // The cause comes from the inherited ENV_KEY_CAUSE value, read here before the line
        // further down overwrites it with this run's id.
        Event event = pointEvent(EVENT_RUN);
        // Taken from storage; flush writes it through getShortEventId.
        String eventId = nextEventId();

        event.setCause(proxy.getEnv(ENV_KEY_CAUSE));
        event.setId(eventId);

        event.append("logVersion", LOG_VERSION);
        event.append("startTime", startTime);
        event.beginObject("process");
        {
            event.append("pid", proxy.getPid());

            String[] commandLine = proxy.getCommandLine();
            event.appendArray("cmd", commandLine);

            event.append("user", System.getProperty("user.name"));

            // Written as an empty object, like the Java properties map below.
            event.appendMap("environment", new HashMap<String, String>());
        }

        event.endObject();

        event.beginObject("system");
        {
            // System and Java details are written as empty strings here, except cpuCount and
            // agentVersion.
            String hostName = "";
            event.append("hostName", hostName);
            event.append("hostId", "");
            event.append("os", "");
            event.append("osVersion", "");
            event.append("arch", "");
            event.append("cpuCount", Runtime.getRuntime().availableProcessors());
        }
        event.endObject();

        event.beginObject("java");
        {
            event.append("agentVersion", "2018.04-b88");
            event.appendMap("properties", new HashMap<String, String>());
            event.appendArray("vmArguments", "");
            event.append("classpath", "");
            event.append("bootClasspath", "");
            event.append("systemClasspath", "");
        }
        event.endObject();
        event.flush();

        // After the flush, the cause variable names this run, so anything reading ENV_KEY_CAUSE
        // from now on sees this event as its cause.
        proxy.setEnv(ENV_KEY_CAUSE, eventId);
        myRootCause = eventId;

        // On the very first getInstance, ourTelemetry is still null while the constructor runs
        // because it is created afterwards, so only later writers reach this call.
        if (ourTelemetry != null) {
            ourTelemetry.newLogStarted();
        }
    }

    /**
     * Null means no active session; set by the constructor, cleared by endSession, and checked by
     * writeEvent before every write.
     */
    private static String ourSessionId = null;
    private static boolean ourHeartBeatStarted;

    /**
     * null means session has not started yet.
     */
    public static String getSessionId() {
        return ourSessionId;
    }

    /**
     * When no session is active, this turns the Java tool options on through the proxy and drops
     * the current writer, so the next getInstance builds one that starts a session; with an active
     * session it does nothing.
     */
    public static void ensureSessionStarted() {
        synchronized (ourLock) {
            if (ourSessionId != null) {
                return;
            }

            CallbackProxy proxy = CallbackProxy.getInstance();
            proxy.setJavaToolOptions(true);

            ourInstance = null;
        }
    }

    /**
     * Clears the three environment keys and closes a LocalStorage stream, but keeps ourInstance;
     * writes through it are dropped afterwards because ourSessionId becomes null.
     */
    public static void endSession() {
        synchronized (ourLock) {
            CallbackProxy proxy = CallbackProxy.getInstance();
            proxy.messageToLogFile("endSession");

            proxy.setJavaToolOptions(false);
            proxy.setEnv(ENV_KEY_SESSION, "");
            proxy.setEnv(ENV_KEY_CAUSE, "");
            proxy.setEnv(ENV_KEY_REPOSITORY, "");

            if (ourInstance != null) {
                IStorage storage = ourInstance.myStorage;
                if (storage instanceof LocalStorage) {
                    ((LocalStorage) storage).closeOutputStream();
                }
            }
            else {
                proxy.messageToLogFile("warning: endSession: the instance is null");
            }

            if (ourSessionId == null) {
                proxy.messageToLogFile("warning: endSession: was no active session");
            }
            ourSessionId = null;
        }
    }

    /**
     * Uses only an existing writer and never creates one at exit.
     */
    public static void onJvmExit() {
        EventWriter instance = ourInstance;
        if (instance == null) {
            return;
        }

        instance.pointEvent(EVENT_JVM_EXIT).flush();
    }

    // may be not unique: depends on JVM
    static int getThreadId() {
        return (int) Thread.currentThread().getId();
    }

    /**
     * The Event constructor already writes the tag, uptime and thread and opens the type object;
     * callers append fields and then call flush.
     */
    public Event pointEvent(@NotNull String type) {
        Event event = new Event(TAG_EVENT_POINT, type);

        if (event == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return event;
    }

    /**
     * Only the throwable is recorded, so flush takes the error message from
     * throwable.getMessage().
     */
    public Event modifyEvent(@NotNull String type, @Nullable Throwable error) {
        Event event = new Event(TAG_EVENT_MODIFY, type).setError(null, error);

        if (event == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return event;
    }

    public Event startEvent(@NotNull String type) {
        Event event = new Event(TAG_EVENT_START, type);

        if (event == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return event;
    }

    public Event endEvent(@NotNull String type) {
        Event event = new Event(TAG_EVENT_END, type);

        if (event == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return event;
    }

    public Event endEvent(@NotNull String type, @Nullable Throwable error) {
        Event event = new Event(TAG_EVENT_END, type).setError(null, error);

        if (event == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return event;
    }

    /**
     * Storage failures are logged to the proxy log file and not rethrown, so event writing cannot
     * break the caller.
     */
    final void writeEvent(@NotNull Event event) {
        if (ourSessionId == null) {
            // session has already ended
            return;
        }

        if (myStorage == null) {
            // storage could not be created
            return;
        }

        try {
            myStorage.write(event);
        } catch (Throwable e) {
            CallbackProxy.getInstance().messageToLogFile("write event failed", e);
        }
    }

    /**
     * Without storage the id is returned unchanged; otherwise it is the result of cm.g over the id
     * and the storage's log id.
     */
    final String getShortEventId(@NotNull String value) {
        if (myStorage == null) {
            if (value != null) {
                return value;
            }
            throw new IllegalStateException("Method must not return null");
        }

        String g = cm.g(value, myStorage.getLogId());

        if (g != null) {
            return g;
        }

        throw new IllegalStateException("Method must not return null");
    }

    public String nextEventId() {
        String result = myStorage != null ? myStorage.getEventId() : EVENT_EMPTY;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    /**
     * Builds one event as text in builder; the header is written in the constructor, fields are
     * appended by callers, and flush closes the text and writes it exactly when it is called.
     */
    public class Event {
        final String tag;
        final String type;
        final StringBuilder builder;

        /**
         * False right after an opening brace or bracket and true after any value, so a comma is
         * placed only between members.
         */
        boolean addComma;

        private String errorMessage;
        private Throwable errorException;
        private String eventId;
        private String cause;

        /**
         * With tag "p", type "run", uptime 1500 and thread 7, the builder holds
         * {"p":1500,"t":7,"run":{ and is still open.
         */
        Event(@NotNull String tag, @NotNull String type) {
            this.tag = tag;
            this.type = type;

            builder = new StringBuilder("{");
            append(tag, CallbackProxy.getInstance().getUptimeMs());
            append(PROPERTY_THREAD, EventWriter.getThreadId());
            beginObject(type);
        }

        /**
         * Closes the type object, then adds the id, the cause and the error object outside it, and
         * ends the line with "}\n".
         */
        protected final void flush() {
            endObject();

            if (!cm.e(eventId)) {
                append(PROPERTY_EVENT_ID, getShortEventId(eventId));
            }

            if (!cm.e(cause)) {
                append(PROPERTY_CAUSE, getShortEventId(cause));
            }

            Throwable throwable = errorException;
            String message = errorMessage;
            if (message != null || throwable != null) {
                beginObject(PROPERTY_ERROR);
                {
                    // An explicit errorMessage wins over the throwable's message; the chosen text
                    // is passed through cm.c before writing.
                    append("message", cm.c(message != null ? message : throwable.getMessage()));
                    if (throwable != null) {
                        append("exception", throwable);
                    }
                }
                endObject();
            }
            builder.append("}\n");

            writeEvent(this);
        }

        /**
         * A null name writes no key, which arrays and anonymous objects use for their elements.
         */
        protected final void appendName(@Nullable String name) {
            if (addComma) {
                builder.append(",");
            }
            if (name != null) {
                builder.append("\"").append(cm.n(name)).append("\":");
            }
        }

        public final Event append(@Nullable String name, long value) {
            appendName(name);
            builder.append(value);
            addComma = true;

            if (this == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return this;
        }

        public final Event append(@Nullable String name, boolean value) {
            appendName(name);
            builder.append(value);
            addComma = true;

            if (this == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return this;
        }

        /**
         * A null value writes nothing at all, neither key nor comma, so absent fields simply
         * disappear from the line.
         */
        public final Event append(@Nullable String name, @Nullable String value) {
            if (value != null) {
                appendName(name);
                builder.append("\"").append(cm.n(value)).append("\"");
                addComma = true;
            }

            if (this == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return this;
        }

        /**
         * Elements are written with a null name, so they appear as bare array values.
         */
        public final Event appendArray(@Nullable String name, @NotNull String... value) {
            beginArray(name);

            for (String s : value) {
                append(null, cm.c(s, "null"));
            }

            endArray();

            if (this == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return this;
        }

        /**
         * Entries whose key is not a String are skipped, and a non-string value is written as the
         * string "null".
         */
        public final Event appendMap(@Nullable String name, @NotNull Map<?, ?> value) {
            beginObject(name);
            for (Map.Entry<?, ?> entry : value.entrySet()) {
                Object key = entry.getKey();
                if (!(key instanceof String)) {
                    continue;
                }

                Object value1 = entry.getValue();
                String s = value1 instanceof String ? (String) value1 : "null";
                append((String) key, s);
            }
            endObject();

            if (this == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return this;
        }

        /**
         * Resets addComma so the first member inside the new object gets no leading comma.
         */
        public final Event beginObject(@Nullable String name) {
            appendName(name);
            builder.append("{");
            addComma = false;

            if (this == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return this;
        }

        public final Event endObject() {
            builder.append("}");
            addComma = true;

            if (this == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return this;
        }


        public final Event beginArray(@Nullable String name) {
            appendName(name);
            builder.append("[");
            addComma = false;

            if (this == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return this;
        }

        public final Event endArray() {
            builder.append("]");
            addComma = true;

            if (this == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return this;
        }

        /**
         * Recurses into the cause chain, stopping when the cause is null or the throwable itself.
         */
        public final Event append(@Nullable String name, Throwable value) {
            beginObject(name);
            {
                append("class", value.getClass().getName());
                append("message", value.getMessage());
                append("stack", value.getStackTrace());

                Throwable cause = value.getCause();
                if (cause != null && cause != value) {
                    append("cause", cause);
                }
            }
            endObject();

            if (this == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return this;
        }

        public final Event append(@Nullable String name, StackTraceElement[] value) {
            Event append = append(name, value, 0);
            if (append == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return append;
        }

        /**
         * Frames before ignoreTopElements are skipped, e.g. 5 frames with 2 ignored writes frames
         * 2 to 4. A line is written only when positive, and native only when true.
         */
        public final Event append(@Nullable String name, StackTraceElement[] value, int ignoreTopElements) {
            beginArray(name);


            for (int i = ignoreTopElements; i < value.length; i++) {
                StackTraceElement element = value[i];
                beginObject(null);
                {
                    append("class", element.getClassName());
                    append("method", element.getMethodName());
                    append("file", element.getFileName());

                    int lineNumber = element.getLineNumber();
                    if (lineNumber > 0) {
                        append("line", lineNumber);
                    }

                    if (element.isNativeMethod()) {
                        append("native", true);
                    }
                }
                endObject();
            }

            endArray();

            if (this == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return this;
        }

        /**
         * @param message nullable
         * @param throwable nullable
         */
        public final Event setError(String message, Throwable throwable) {
            // Null arguments leave the earlier values in place, so setError can set or replace an
            // error but never clear one.
            if (message != null) {
                errorMessage = message;
            }

            if (throwable != null) {
                errorException = throwable;
            }

            if (this == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return this;
        }

        /**
         * @param value nullable
         */
        public Event setId(String value) {
            // Stored only; the id is written at flush, after the type object.
            eventId = value;

            if (this == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return this;
        }

        /**
         * @param value nullable
         */
        public Event setCause(String value) {
            // Stored only; flush writes it as the cause key.
            cause = value;

            if (this == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return this;
        }

    }
}
