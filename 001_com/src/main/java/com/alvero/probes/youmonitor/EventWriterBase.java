/*
 * Builds each monitoring event as one line of JSON text and hands it to a Storage sink. The
 * factory methods pointEvent, startEvent, endEvent and modifyEvent create an Event. Its opening
 * key is a one-letter tag mapped to getUptime(), then "t" for the thread, then an object named by
 * the event type. Callers chain append calls into that object and finish with flush, which closes
 * it, adds id, cause and error, and passes the line to writeEvent. All events share the writer's
 * one nullable storage: with none, events are dropped and session, log and event ids are empty.
 */
package com.alvero.probes.youmonitor;

import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;

import java.util.Map;

@SuppressWarnings({"AssignmentToStaticFieldFromInstanceMethod", "CallToNativeMethodWhileLocked"})
public abstract class EventWriterBase {

  // Each Event owns its builder and nothing is written until flush; the caller must pair every
  // begin call with its end call so that the brackets and the comma state in addComma match the
  // nesting.
  public final class Event {

    final @NotNull String tag;
    final @NotNull String type;
    final @NotNull StringBuilder builder;
    /**
     * True once the current object or array already holds a member, so appendName puts a comma
     * before the next one; every opening bracket clears it and every value or closing bracket sets
     * it.
     */
    boolean addComma;
    /**
     * Kept apart from the builder and written only by flush, as the last "error" member after id
     * and cause.
     */
    private String errorMessage;
    private Throwable errorException;
    private @Nullable2 String eventId;
    private @Nullable2 String cause;

    private Event(final @NotNull String tag, final @NotNull String type) {
      //noinspection ConstantConditions
      if (tag == null)
        throw new IllegalArgumentException("Parameter 1 must not be null");
      //noinspection ConstantConditions
      if (type == null)
        throw new IllegalArgumentException("Parameter 2 must not be null");
      this.tag = tag;
      this.type = type;
      this.builder = new StringBuilder("{");
      // For tag "p", type "run", uptime 500 and thread 7 the builder becomes
      // {"p":500,"t":7,"run":{ and the type object stays open until flush.
      append(tag, getUptime()).append("t", getThreadId()).beginObject(type);
    }

    /**
     * Closes the type object, then appends id, cause and error only when they are set, closes the
     * outer object with a newline so each event is one line, and writes it.
     */
    public final void flush() {
      endObject();
      // Null and empty ids are both skipped; a stored id goes through getShortEventId before it is
      // written.
      if (!Strings.isEmpty(eventId)) {
        append("id", getShortEventId(eventId));
      }
      if (!Strings.isEmpty(cause)) {
        append("cause", getShortEventId(cause));
      }
      final Throwable exception = this.errorException;
      final String eMsg = this.errorMessage;
      // The explicit message wins over the exception's own; getMessage() may return null, so it
      // goes through Strings.ensureNotNull, because appendError throws IllegalArgumentException on
      // a null message.
      if (eMsg != null || exception != null) {
        appendError("error",
                    Strings.ensureNotNull(eMsg != null ? eMsg : exception.getMessage()),
                    exception);
      }
      builder.append("}\n");
      writeEvent(this);
    }

    /**
     * Writes {"message":...,"exception":{...}} under area; with a null area the object gets no
     * key.
     */
    public final @NotNull Event appendError(final @Nullable2 String area, final @NotNull String msg, final @Nullable2 Throwable exception) {
      //noinspection ConstantConditions
      if (msg == null)
        throw new IllegalArgumentException("Parameter 2 must not be null");
      beginObject(area).append("message", msg);
      if (exception != null) {
        append("exception", exception);
      }
      return endObject();
    }

    /**
     * Emits the separator and, for a non-null name, the escaped quoted key; a null name writes a
     * bare value, which is how array elements and stack frames are added.
     */
    protected final void appendName(final @Nullable2 String name) {
      if (addComma) {
        builder.append(",");
      }
      if (name != null) {
        builder.append("\"").append(Strings.escape(name)).append("\":");
      }
    }

    public final @NotNull Event append(final @Nullable2 String name, final long value) {
      appendName(name);
      builder.append(value);
      addComma = true;
      return this;
    }

    public final @NotNull Event append(final @Nullable2 String name, final boolean value) {
      appendName(name);
      builder.append(value);
      addComma = true;
      return this;
    }

    /**
     * A null value writes nothing at all, key included, and leaves addComma untouched, so an
     * absent field such as a missing file name is simply left out.
     */
    public final @NotNull Event append(final @Nullable2 String name, final @Nullable2 String value) {
      if (value != null) {
        appendName(name);
        builder.append("\"").append(Strings.escape(value)).append("\"");
        addComma = true;
      }
      return this;
    }

    /**
     * Null elements are written as the quoted text "null", not a JSON null, because they go
     * through the String append.
     */
    public final @NotNull Event appendArray(final @Nullable2 String name, final @NotNull String... value) {
      //noinspection ConstantConditions
      if (value == null)
        throw new IllegalArgumentException("Parameter 2 must not be null");
      beginArray(name);
      for (String s : value) {
        append(null, Strings.orDefault(s, "null"));
      }
      return endArray();
    }

    /**
     * Entries with a non-String key are dropped; a non-String value, null included, is written as
     * the quoted text "null". Example: a map holding a="x", 1="y", b=5 gives {"a":"x","b":"null"}
     * in the map's iteration order.
     */
    public final @NotNull Event appendMap(final @Nullable2 String name, final @NotNull Map<?, ?> map) {
      //noinspection ConstantConditions
      if (map == null)
        throw new IllegalArgumentException("Parameter 2 must not be null");
      beginObject(name);
      for (final Map.Entry entry : map.entrySet()) {
        final Object key = entry.getKey();
        if (!(key instanceof String)) {
          continue;
        }
        final Object value = entry.getValue();
        append((String) key, value instanceof String ? (String) value : "null");
      }
      return endObject();
    }

    public final @NotNull Event beginObject(final @Nullable2 String name) {
      appendName(name);
      builder.append("{");
      addComma = false;
      return this;
    }

    public final @NotNull Event endObject() {
      builder.append("}");
      addComma = true;
      return this;
    }

    public final @NotNull Event beginArray(final @Nullable2 String name) {
      appendName(name);
      builder.append("[");
      addComma = false;
      return this;
    }

    public final @NotNull Event endArray() {
      builder.append("]");
      addComma = true;
      return this;
    }

    /**
     * Writes class, message and stack, then nests the cause under "cause" by calling itself; the
     * check against t stops at a throwable that is its own cause. t must be non-null, since
     * t.getClass() is called on it directly, and a null message is left out by the String append.
     */
    public final @NotNull Event append(final @Nullable2 String name, final Throwable t) {
      beginObject(name)
        .append("class", t.getClass().getName())
        .append("message", t.getMessage())
        .append("stack", t.getStackTrace());
      final Throwable cause = t.getCause();
      if (cause != null && cause != t) {
        append("cause", cause);
      }
      return endObject();
    }

    public final @NotNull Event append(final @Nullable2 String name, final StackTraceElement[] stack) {
      return append(name, stack, 0);
    }

    /**
     * Frames before index skip are left out, and a skip at or past the length gives an empty
     * array; each frame becomes an object without a key.
     */
    public final @NotNull Event append(final @Nullable2 String name, final StackTraceElement[] stack, final int skip) {
      beginArray(name);
      for (int i = skip; i < stack.length; i++) {
        final StackTraceElement se = stack[i];
        beginObject(null)
          .append("class", se.getClassName())
          .append("method", se.getMethodName())
          .append("file", se.getFileName());
        final int line = se.getLineNumber();
        // getLineNumber returns a negative value when the line is unknown, so only positive
        // numbers are written.
        if (line > 0) {
          append("line", line);
        }
        if (se.isNativeMethod()) {
          append("native", true);
        }
        endObject();
      }
      return endArray();
    }

    /**
     * Only non-null arguments overwrite, so a later setError(null, e) keeps a message set earlier.
     */
    public final @NotNull Event setError(final @Nullable2 String errorMessage, final @Nullable2 Throwable errorException) {
      if (errorMessage != null) {
        this.errorMessage = errorMessage;
      }
      if (errorException != null) {
        this.errorException = errorException;
      }
      return this;
    }

    public @NotNull Event setId(final @Nullable2 String eventId) {
      this.eventId = eventId;
      return this;
    }

    public @NotNull Event setCause(final @Nullable2 String cause) {
      this.cause = cause;
      return this;
    }

    public @Nullable2 String getEventId() {
      return eventId;
    }

    public @NotNull EventWriterBase getWriter() {
      return EventWriterBase.this;
    }

    /**
     * Returns a new, unflushed end event with tag "e", the same type and the same id; this event
     * itself is not written.
     */
    public @NotNull Event end() {
      return endEvent(type)
        .setId(eventId);
    }
  }

  // Value written under each event's tag key; its unit and origin come from the subclass.
  protected abstract long getUptime();

  // Null when no storage was created or after close; getSession, getLogId and nextEventId copy it
  // into a local before the null check.
  protected @Nullable2 Storage myStorage;
  // Event id drawn once at construction and used as the id of the run event; empty when there is
  // no storage.
  public final @NotNull String myRootCause;

  public EventWriterBase(final @Nullable2 String repositoryPath, final @Nullable2 String sessionId) {
    this(createLocalStorage(repositoryPath, sessionId, null));
  }

  /**
   * As the two-argument form, with the failures to create the storage told to {@code log} (the agent's
   * log file) in place of the program's log.
   */
  public EventWriterBase(final @Nullable2 String repositoryPath, final @Nullable2 String sessionId, final @Nullable2 ILogWriter log) {
    this(createLocalStorage(repositoryPath, sessionId, log));
  }

  // Failures are reported and turned into null rather than thrown, so the writer is still built
  // and simply drops events. Without a log writer, an empty path is logged as an error and a
  // constructor failure as a warning.
  private static @Nullable2 LocalStorage createLocalStorage(final @Nullable2 String repositoryPath, final @Nullable2 String sessionId,
                                                            final @Nullable2 ILogWriter log) {
    if (Strings.isEmpty(repositoryPath)) {
      if (log != null) log.message("Cannot create local storage: repository path is empty");
      else Logger2.error("Cannot create local storage: repository path is empty");
      return null;
    }
    try {
      return new LocalStorage(repositoryPath, sessionId);
    } catch (Throwable t) {
      if (log != null) log.message("Cannot create local storage", t);
      else Logger2.warn("Cannot create local storage", t);
      return null;
    }
  }

  // myStorage must be set before nextEventId runs, otherwise the root cause would be empty.
  public EventWriterBase(final @Nullable2 Storage storage) {
    this.myStorage = storage;
    this.myRootCause = nextEventId();
  }

  // Thread ids are longs; the cast keeps only the low 32 bits.
  private static int getThreadId() {
    return (int) Thread.currentThread().getId();
  }

  // Only a LocalStorage has a stream to close; clearing the field turns later writes into no-ops.
  public void close() {
    if (myStorage instanceof LocalStorage) {
      ((LocalStorage) myStorage).closeOutputStream();
    }
    myStorage = null;
  }

  // Tag "p" marks a single point event; "s" and "e" are start and end, which LocalStorage uses for
  // indentation, and "m" is used by modifyEvent.
  public final @NotNull Event pointEvent(final @NotNull String subType) {
    //noinspection ConstantConditions
    if (subType == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return new Event("p", subType);
  }

  public final @NotNull Event modifyEvent(final @NotNull String name, final @Nullable2 Throwable error) {
    //noinspection ConstantConditions
    if (name == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // A null error leaves the event without an error member.
    final Event event = new Event("m", name).setError(null, error);
    return event;
  }

  public final @NotNull Event startEvent(final @NotNull String name) {
    //noinspection ConstantConditions
    if (name == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return new Event("s", name);
  }

  public final @NotNull Event endEvent(final @NotNull String type) {
    //noinspection ConstantConditions
    if (type == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return new Event("e", type);
  }

  public final @NotNull Event endEvent(final @NotNull String type, final @Nullable2 Throwable error) {
    //noinspection ConstantConditions
    if (type == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    final Event event = new Event("e", type).setError(null, error);
    return event;
  }

  // Writes the "run" point event describing the process, host and JVM, with parentCause as its
  // cause and myRootCause as its id; LocalStorage flushes its stream after this type, so the
  // record reaches the file at once.
  protected final void runEvent(final @Nullable2 String parentCause, final long pid,
                             final @NotNull String[] cmd, final @NotNull String hostName, final @NotNull String hostId,
                             final @NotNull Map<?, ?> envVariables, final @NotNull Map<?, ?> properties) {
    //noinspection ConstantConditions
    if (cmd == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");
    //noinspection ConstantConditions
    if (hostName == null)
      throw new IllegalArgumentException("Parameter 4 must not be null");
    //noinspection ConstantConditions
    if (hostId == null)
      throw new IllegalArgumentException("Parameter 5 must not be null");
    //noinspection ConstantConditions
    if (envVariables == null)
      throw new IllegalArgumentException("Parameter 6 must not be null");
    //noinspection ConstantConditions
    if (properties == null)
      throw new IllegalArgumentException("Parameter 7 must not be null");

    pointEvent("run")
        .setCause(parentCause).setId(myRootCause)
        .append("logVersion", 20170609L)
        .append("startTime", System.currentTimeMillis())
        .beginObject("process")
        .append("pid", pid)
        .appendArray("cmd", cmd)
        .append("user", SystemProperties.userName.value())
        .appendMap("environment", envVariables)
        .endObject()
        .beginObject("system")
        .append("hostName", hostName)
        .append("hostId", hostId)
        .append("os", SystemProperties.osName.valueOr(""))
        .append("osVersion", SystemProperties.osVersion.valueOr(""))
        .append("arch", SystemProperties.arch.valueOr(""))
        .append("cpuCount", Runtime.getRuntime().availableProcessors())
        .endObject()
        .beginObject("java")
        .append("agentVersion", "2026.3.171")
        .appendMap("properties", properties)
        .appendArray("vmArguments", "")
        .append("classpath", "")
        .append("bootClasspath", "")
        .append("systemClasspath", "")
        .endObject()
        .flush();
  }

  // Storage failures are logged and not rethrown, so recording an event does not throw to the
  // caller.
  final void writeEvent(final @NotNull Event event) {
    //noinspection ConstantConditions
    if (event == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (myStorage == null)
      return;
    try {
      myStorage.write(event);
    } catch (Throwable t) {
      Logger2.error("Write event failed", t);
    }
  }

  public @NotNull String getSession() {
    final Storage storage = myStorage;
    final String sessionId = storage == null ? "" : storage.getSessionId();
    return sessionId;
  }

  public @NotNull String getLogId() {
    final Storage storage = myStorage;
    final String logId = storage == null ? "" : storage.getLogId();
    return logId;
  }

  // Each call on a storage advances that storage's counter, so ids differ within one log; without
  // storage the result is an empty string.
  @NotNull
  public final String nextEventId() {
    final Storage storage = myStorage;
    return storage != null ? storage.getEventId() : "";
  }

  // Without storage the id is returned unchanged; otherwise it is passed with the current log id
  // to Strings.shortenId.
  private @NotNull String getShortEventId(final @NotNull String id) {
    //noinspection ConstantConditions
    if (id == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return myStorage == null ? id : Strings.shortenId(id, getLogId());
  }
}
