/*
 * Turns a raw log into event records without merging them, building a parent tree per thread as it
 * goes. A nested LogReader subclass passes each decoded JSON event to createEvent. "s" events push
 * their record onto the emitting thread's stack. "e" and "m" events find an existing record by id
 * or from the stack top, while "p" events only hang under the current top. A "run" event must
 * precede every other recognised event, because its time anchors all later times. After parse(),
 * the root, the flat record list, the id maps and the telemetry are read through the getters.
 */
package com.alvero.youmonitor.parsing;

import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.log.Log;
import com.alvero.support.StringUtils;
import com.alvero.util2.io.CountingInputStream;
import app.hash.IntMap;
import com.alvero.youmonitor.EventFactory;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.attributes.ErrorAttribute;
import com.alvero.youmonitor.attributes.StackTraceAttribute;
import com.alvero.youmonitor.attributes.StringArrayAttribute;
import com.alvero.youmonitor.events.EmptyEvent;
import com.alvero.youmonitor.events.JavaInfo;
import com.alvero.youmonitor.events.ProcessInfo;
import com.alvero.youmonitor.events.ProcessStartEvent;
import com.alvero.youmonitor.events.RunEvent;
import com.alvero.youmonitor.events.SystemInfo;
import com.alvero.youmonitor.events.ThreadStartEvent;
import com.alvero.youmonitor.index.LogException;
import com.alvero.youmonitor.index.LogFailure;
import com.alvero.youmonitor.index.LogSource;
import com.alvero.youmonitor.timeseries.TimeSeriesBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parses raw log file to data model, without trying to merge events.
 */
public final class LogParser {

    // IO
    @NotNull private final LogSource source;
    /**
     * Set from the counting stream's count once a parse succeeds; stays zero before that or after
     * a failure.
     */
    private long lineCount;

    /**
     * Open "s" records for each emitting thread (the event's "t" value), innermost on top; an "e"
     * event removes its record again.
     */
    @NotNull private final IntMap<Stack<StackEntry>> stacksByThread = new IntMap<>();
    /**
     * Records keyed by resolved event id, so ids starting with "$" carry the source id; "e" and
     * "m" events find their start record here before falling back to the stack top.
     */
    @NotNull private final HashMap<String, StackEntry> entriesById = new HashMap<>();
    /**
     * Cause ids of records whose event carried a non-empty "cause" key.
     */
    @NotNull private final HashMap<MeasurableRecord, String> idsByEvent = new HashMap<>();

    /**
     * runStartTime comes from the run event's startTime attribute and baseTime is the run event's
     * own log time; lastTime starts at Long.MIN_VALUE so the first converted time always replaces
     * it.
     */
    private long runStartTime = -1, baseTime = -1, lastTime = Long.MIN_VALUE;
    @Nullable private RunEvent rootEvent;

    /**
     * Keyed by the started thread's id (the "id" attribute), not by the thread that logged the
     * start; findRoot walks these.
     */
    @NotNull private final IntMap<ThreadStartEvent> threadsById = new IntMap<>();
    /**
     * Process starts keyed by pid so a later processExit can close the matching record.
     */
    @NotNull private final IntMap<ProcessStartEvent> processesById = new IntMap<>();

    @NotNull private final TimeSeriesBuilder telemetry = new TimeSeriesBuilder();

    /**
     * Records created by "s" and "p" events plus process starts, in log order; "e" and "m" events
     * reuse existing records and add nothing.
     */
    @NotNull private final ArrayList<MeasurableRecord> allEvents = new ArrayList<>();

    // Lifecycle
    public LogParser(@NotNull final LogSource source) {
        this.source = source;
    }

    // Getters
    @NotNull
    public TimeSeriesBuilder getTelemetry() {
        return telemetry;
    }

    public @NotNull ArrayList<? extends MeasurableRecord> getAllEvents() {
        return allEvents;
    }

    public void forEachEntry(@NotNull final BiConsumer<String, MeasurableRecord> action) {
        for (final Map.Entry<String, StackEntry> e : entriesById.entrySet()) {
            action.accept(e.getKey(), e.getValue().event);
        }
    }

    public void forEachEventId(@NotNull final BiConsumer<MeasurableRecord, String> action) {
        for (final Map.Entry<MeasurableRecord, String> e : idsByEvent.entrySet()) {
            action.accept(e.getKey(), e.getValue());
        }
    }

    @Nullable
    public RunEvent getRootEvent() {
        return rootEvent;
    }

    // Actions
    public void parse() {
        // Created outside the try so the catch block can still report the line the reader stopped
        // at.
        final EventBuilder builder = new EventBuilder();

        try (CountingInputStream in = new CountingInputStream(source.openStream())) {
            builder.parse(in);

            // events still open at the end of the log are closed at the last seen time
            stacksByThread.forEachValue(stack -> {
                for (final StackEntry entry : stack) {
                    final MeasurableRecord event = entry.event;
                    event.extendTo(lastTime);
                    event.aborted = true;
                }
            });

            // A log whose events never included a run event has no root to extend, so parsing
            // fails here.
            if (rootEvent == null) Checks.fail();
            rootEvent.extendTo(lastTime);

            lineCount = in.getCount();
        } catch (LogException t) {
            throw t;
        } catch (Throwable t) {
            throw new FileAccessException(source.getId() + " is not a valid log. Error at line " + builder.getLineNumber(), t);
        }
    }

    public long getLineCount() {
        return lineCount;
    }

    // Business logic
    @NotNull
    public MeasurableRecord findRoot(@NotNull final MeasurableRecord event) {
        // event.index is the thread that emitted the event, so this finds the threadStart that
        // launched that thread. Threads never started in the log belong to the root. Otherwise the
        // result is the record open on the launching thread at start time. If nothing was open
        // there, the lookup repeats for the threadStart itself, climbing to the thread that
        // launched the launcher. Example: thread 5 started from thread 1 while nothing was open on
        // thread 1, and thread 1 was never started in the log, so the result is the root.
        final ThreadStartEvent threadEvent = threadsById.get(event.index);
        if (threadEvent == null) {
            if (rootEvent == null) Checks.fail();
            return rootEvent;
        } else {
            final MeasurableRecord parent = threadEvent.parent;
            if (parent != null) {
                return parent;
            } else {
                return findRoot(threadEvent);
            }
        }
    }

    // Infrastructure
    private static final class StackEntry {
        @NotNull private final MeasurableRecord event;
        @NotNull private final String type;

        private StackEntry(@NotNull final MeasurableRecord event, @NotNull final String type) {
            this.event = event;
            this.type = type;
        }
    }

    final class EventBuilder extends LogReader {

        @Override
        @NotNull
        protected String resolveId(@NotNull final String id) {
            // Ids starting with "$" get the source id prepended, so "$7" read from source "a.log"
            // becomes "a.log$7"; any other id is returned as it is.
            if (id.startsWith("$")) {
                return source.getId() + id;
            } else {
                return id;
            }
        }

        @Override
        protected void handleEvent(@NotNull final String tag, @NotNull final String type, final long eventTime, final int threadId, @Nullable final String eventId, @Nullable final String causeId, @Nullable final ErrorAttribute error, @NotNull final Attributes attributes) {
            // A null record means the event was consumed without a record, such as telemetry or
            // exits, or was dropped with a warning; nothing is indexed then.
            final MeasurableRecord event = createEvent(tag, type, eventId, eventTime, threadId, error, attributes);

            if (event != null) {
                // Also runs for "e" and "m" events, which put a fresh entry for the same record
                // and type under the same id.
                if (!StringUtils.isEmpty(eventId)) {
                    entriesById.put(eventId, new StackEntry(event, type));
                }

                if (!StringUtils.isEmpty(causeId)) {
                    idsByEvent.put(event, causeId);
                }

                event.myLogId = source.getId();
            }
        }

        @Nullable
        private MeasurableRecord createEvent(@NotNull final String tag, @NotNull final String type, @Nullable final String eventId, final long eventTime, final int threadId, @Nullable final ErrorAttribute error, @NotNull final Attributes attributes) {
            // Only these four tags are accepted; any other tag is logged and the event skipped,
            // before any run-event check.
            if (!( //
                    "e".equals(tag) || //
                            "s".equals(tag) || //
                            "m".equals(tag) || //
                            "p".equals(tag) //

            )) {
                Log.warn("Unknown tag; tag=" + tag);
                return null;
            }

            MeasurableRecord event;

            if ("run".equals(type)) {
                // A second run event in one log fails.
                if (rootEvent != null) Checks.fail();

                runStartTime = attributes.requireLong("startTime");

                final ProcessInfo processInfo = (ProcessInfo) attributes.require("process");
                final SystemInfo systemInfo = (SystemInfo) attributes.require("system");
                final JavaInfo javaInfo = (JavaInfo) attributes.require("java");

                // Later event times are offsets from this value, so it must not be negative.
                baseTime = eventTime;
                if (baseTime < 0) Checks.fail();
                rootEvent = new RunEvent(runStartTime, systemInfo, processInfo, javaInfo);
                // index always holds the emitting thread id; findRoot and the "e" branch rely on
                // it.
                rootEvent.index = threadId;
                return rootEvent;
            } else {
                if (rootEvent == null) Checks.fail();

                if (runStartTime < 0) Checks.fail();
                // event times are relative to the time of the run event
                final long ts = runStartTime + (eventTime - baseTime);

                // For example, with runStartTime 1000 and baseTime 50, an event logged at 80 gets
                // ts 1030; lastTime keeps the largest such value for closing open events at the
                // end.
                lastTime = Math.max(lastTime, ts);

                // Telemetry samples and column definitions feed the builder and never produce
                // records or touch the thread stacks.
                if ("tele".equals(type)) {
                    telemetry.addSample(ts, attributes);
                    return null;
                } else if ("teleDef".equals(type)) {
                    final String uid = attributes.requireString("uid");
                    final String guid = attributes.requireString("guid");
                    final String name = attributes.requireString("name");
                    // A definition without a ratio uses 1.
                    final long ratio = attributes.getLong("ratio", 1);

                    telemetry.addColumn(uid, guid, name, ratio);
                    return null;
                }

                // The stack is created on first use, so even ignored events like jvmExit leave an
                // empty stack for their thread.
                Stack<StackEntry> stack = stacksByThread.get(threadId);
                if (stack == null) {
                    stack = new Stack<>();
                    stacksByThread.put(threadId, stack);
                }

                if ("jvmExit".equals(type)) {
                    return null;
                } else if ("shutdownExit".equals(type)) {
                    // The exit code is required, but the stack trace is optional and may be null.
                    rootEvent.exitCode = attributes.requireInt("exitCode");
                    rootEvent.stack = (StackTraceAttribute) attributes.find("stack");
                    return null;
                } else if ("threadStart".equals(type)) {
                    // The new thread's parent is whatever is open on the thread that logged the
                    // start, or null if nothing is.
                    final MeasurableRecord parent = stack.isEmpty() ? null : stack.peek().event;
                    final int trId = attributes.requireInt("id");
                    final ThreadStartEvent tse = new ThreadStartEvent(ts, trId, parent);
                    tse.index = threadId;
                    // The thread name is stored on the root under the started thread's id.
                    threadsById.put(trId, tse);

                    rootEvent.putString(trId, attributes.requireString("name"));

                    return tse;
                } else if ("processStart".equals(type)) {
                    final StringArrayAttribute cmd = (StringArrayAttribute) attributes.require("cmd");
                    final MeasurableRecord parent = stack.isEmpty() ? null : stack.peek().event;
                    final int child = attributes.requireInt("pid");
                    final ProcessStartEvent pse = new ProcessStartEvent(ts, child, cmd, parent);
                    pse.index = threadId;
                    processesById.put(child, pse);

                    allEvents.add(pse);
                    return pse;
                } else if ("processExit".equals(type)) {
                    final int child = attributes.requireInt("pid");
                    final int exitCode = attributes.requireInt("exitCode");
                    // An exit with no matching start returns null and is ignored; a match is
                    // closed at this time with its exit code.
                    final ProcessStartEvent pse = processesById.find(child);
                    if (pse != null) {
                        pse.extendTo(ts);
                        pse.exitCode = exitCode;
                    }
                    return pse;
                } else {
                    if ("e".equals(tag) || "m".equals(tag)) {
                        final StackEntry stackEntry;
                        {
                            // eventId may be null here, which never matches because only non-empty
                            // ids are stored.
                            final StackEntry se = entriesById.get(eventId);
                            if (se == null) {
                                if (stack.isEmpty()) {
                                    Log.warn(describePosition() + "; tag=" + tag + "; event stack is empty; type=" + type);
                                    return null;
                                } else {
                                    stackEntry = stack.peek();
                                }
                            } else {
                                stackEntry = se;
                            }
                        }

                        final String stackEntryType = stackEntry.type;
                        if (!stackEntryType.equals(type)) {
                            // A skipped TestNG method ending with a mismatched type is dropped
                            // silently; any other mismatch is logged and dropped too.
                            if ("e".equals(tag) && type.equals("testngMethod") && "STATUS_SKIP".equals(attributes.findString("status"))) {
                                // ignore
                                return null;
                            } else {
                                Log.warn(describePosition() + ": tag=" + tag + ": event type mismatch: found " + stackEntryType + ", expected " + type);
                                return null;
                            }
                        }

                        event = stackEntry.event;

                        if ("e".equals(tag)) {
                            // This pops from the stack of the thread where the event started, not
                            // the current thread. It removes the innermost entry holding this
                            // event, wherever it sits on the stack.
                            final Stack<StackEntry> threadStack = stacksByThread.get(event.index);
                            if (threadStack != null && !threadStack.empty()) {
                                for (int i = threadStack.size() - 1; i >= 0; i--) {
                                    if (threadStack.get(i).event == event) {
                                        threadStack.remove(i);
                                        break;
                                    }
                                }
                            }
                            // Only "e" events set an end time; "m" events below just write
                            // attributes to the open record.
                            event.setEndTime(ts);
                            event.applyAttributes(attributes);
                        } else {
                            event.writeAttributes(attributes);
                        }
                    } else {
                        event = null;

                        // Factories are tried in array order and the first non-null record wins; a
                        // type no factory accepts fails the whole parse.
                        if (!"".equals(type)) {
                            for (final EventFactory factory : getParsers()) {
                                event = factory.create(type, attributes, ts);
                                if (event != null) break;
                            }

                            if (event == null) {
                                throw new LogFailure("unknown type: " + type);
                            }
                        } else {
                            event = new EmptyEvent(ts);
                        }

                        // New records hang under the innermost open record of the emitting thread,
                        // if there is one.
                        if (!stack.isEmpty()) {
                            event.parent = stack.peek().event;
                        }

                        // Only "s" events open a scope, while "p" events get a parent but are
                        // never pushed.
                        if ("s".equals(tag)) {
                            stack.push(new StackEntry(event, type));
                        }

                        event.index = threadId;
                        allEvents.add(event);
                        return event;
                    }

                    // Reached only from the "e" and "m" branch, because the other branch returns
                    // earlier, so the error lands on an existing record.
                    if (error != null) {
                        //noinspection ConstantConditions
                        event.setAttributes(error);
                    }

                    return event;
                }
            }
        }

        @NotNull
        String describePosition() {
            return source.getId() + " (" + getLineNumber() + ")";
        }
    }
}
