/*
 * Builds an in-memory model of one log source: it feeds the stream through the nested ParseHandler
 * and turns each decoded object into Event objects, telemetry samples or columns, or updates to
 * earlier events. Records tagged "s" or "p" create events, and "s" events are also pushed onto a
 * stack for their index so that later events on that index nest under them. Records tagged "e" or
 * "m" find their target by id or, failing that, at the top of that stack, and either close it or
 * add late attributes. After reading, parse extends every still-open event and the run to the
 * latest event time. Results are read back through the getters, forEachId, forEachEventId and
 * findParent, so parse must run first.
 */
package com.alvero.youmonitor.parsing;

import app.hash.IntObjectMap;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.ag.io.CountingInputStream;
import com.alvero.util2.log.Logger;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ItemFactory;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.attributes.ErrorAttribute;
import com.alvero.youmonitor.attributes.StringArrayAttribute;
import com.alvero.youmonitor.chart.SampleTable;
import com.alvero.youmonitor.eventdata.LogException;
import com.alvero.youmonitor.eventdata.LogSource;
import com.alvero.youmonitor.eventdata.LogStateException;
import com.alvero.youmonitor.events.EmptyEvent;
import com.alvero.youmonitor.events.JavaInfo;
import com.alvero.youmonitor.events.ProcessDetails;
import com.alvero.youmonitor.events.ProcessStartEvent;
import com.alvero.youmonitor.events.RunEvent;
import com.alvero.youmonitor.events.SystemInfo;
import com.alvero.youmonitor.events.ThreadStartEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.function.BiConsumer;

public final class EventLogParser {

    @NotNull
    private final LogSource source;

    /**
     * Set by the single "run" record; every other record requires it to be set already.
     */
    @Nullable
    private RunEvent run;

    /**
     * Keyed by the "t" index of each record; each stack holds the "s" events on that index that
     * have not yet ended, innermost on top.
     */
    @NotNull
    private final IntObjectMap<Stack<StackEntry>> eventStacks = new IntObjectMap<>();

    /**
     * Keyed by resolved id; a later record with the same id replaces the earlier entry.
     */
    @NotNull
    private final HashMap<String, StackEntry> entriesById = new HashMap<>();

    /**
     * Maps an event to the resolved id named by its cause; the id is not looked up here, only
     * handed out by forEachEventId.
     */
    @NotNull
    private final HashMap<Event, String> idsByEvent = new HashMap<>();

    /**
     * Both stay -1 until the run record arrives; later times are shifted by runStartTime + time -
     * timeBase. For example, a run at raw time 1000 with startTime 5000 places a later record at
     * raw time 1250 at 5250.
     */
    private long runStartTime = -1;
    private long timeBase = -1;

    /**
     * Raised by every record after the run, including telemetry and records that produce no event.
     */
    private long maxEventTime = Long.MIN_VALUE;

    /**
     * Keyed by the thread id attribute; findParent looks events up here by their index.
     */
    @NotNull
    private final IntObjectMap<ThreadStartEvent> threads = new IntObjectMap<>();

    @NotNull
    private final IntObjectMap<ProcessStartEvent> processes = new IntObjectMap<>();

    @NotNull
    private final SampleTable telemetry = new SampleTable();

    /**
     * Gets events made from "s" and "p" records and process starts; the run and thread-start
     * events reach onEvent but are not added.
     */
    @NotNull
    private final ArrayList<Event> allEvents = new ArrayList<>();

    /**
     * Holds the count reported by the counting stream wrapper after a full read, not a number of
     * events tallied by this class.
     */
    private long eventCount;

    public EventLogParser(@NotNull LogSource source) {
        this.source = source;
    }

    @NotNull
    public SampleTable getTelemetry() {
        return telemetry;
    }

    @NotNull
    public ArrayList<? extends Event> getEvents() {
        return allEvents;
    }

    public void forEachId(@NotNull BiConsumer<String, Event> consumer) {
        entriesById.forEach((id, entry) -> {
            consumer.accept(id, entry.event);
        });
    }

    public void forEachEventId(@NotNull BiConsumer<Event, String> consumer) {
        idsByEvent.forEach((event, id) -> {
            consumer.accept(event, id);
        });
    }

    @Nullable
    public RunEvent getRun() {
        return run;
    }

    /**
     * Meant to run once per parser: the maps and run persist across calls, so a second call would
     * meet a run record while run is already set. LogException passes through unchanged, and any
     * other failure, including a log with no run record, is wrapped with the source name and the
     * line reached.
     */
    public void parse() {
        ParseHandler handler = new ParseHandler();
        try (CountingInputStream counting = new CountingInputStream(source.openStream())) {
            handler.read(counting);

            // Events still open at the end of the log last until the latest seen time
            eventStacks.forEach(stack -> {
                stack.forEach(e -> {
                    Event event = e.event;
                    event.extendEndTime(maxEventTime);
                    event.notFinished = true;
                });
            });
            Preconditions.requireNonNull(run).extendEndTime(maxEventTime);
            eventCount = counting.getCount();
        } catch (LogException e) {
            throw e;
        } catch (Throwable e) {
            throw new SnapshotException(source.getName() + " is not a valid log. Error at line " + handler.getLineNumber(), e);
        }
    }

    public long getEventCount() {
        return eventCount;
    }

    /**
     * An index that names no known thread resolves to the run. Otherwise the thread's starting
     * parent is used, or, if it started with nothing open, the search continues from the thread's
     * own index. For example, an event on index 5 whose thread 5 started on index 1 with nothing
     * open, where index 1 is not a thread, resolves to the run.
     */
    @NotNull
    public Event findParent(@NotNull Event event) {
        ThreadStartEvent thread = threads.get(event.index);
        if (thread == null) {
            return Preconditions.requireNonNull(run);
        }

        Event parent = thread.parent;
        if (parent != null) {
            return parent;
        }

        return findParent(thread);
    }

    /**
     * Keeps the type name the event was logged under, because "e" and "m" records are matched
     * against that name.
     */
    private static final class StackEntry {
        @NotNull
        private final Event event;

        @NotNull
        private final String type;

        private StackEntry(@NotNull Event event, @NotNull String type) {
            this.event = event;
            this.type = type;
        }
    }

    /**
     * An inner class, so the callbacks write straight into the enclosing parser's maps and fields.
     */
    final class ParseHandler extends AbstractLogReader {
        @NotNull
        @Override
        protected String resolveId(@NotNull String id) {
            // Ids starting with "$" are prefixed with the source name, so "$12" from a source
            // named build.log becomes "build.log$12", which keeps such ids apart across logs.
            if (id.startsWith("$")) {
                return source.getName() + id;
            } else {
                return id;
            }
        }

        @Override
        protected void onEvent(@NotNull String tag, @NotNull String type, long time, int index, @Nullable String id, @Nullable String cause, @Nullable ErrorAttribute error, @NotNull Attributes attributes) {
            // Null means the record only updated state or was skipped, so no id or cause is
            // recorded.
            Event event = createEvent(tag, type, id, time, index, error, attributes);
            if (event == null) {
                return;
            }

            // For "e" and "m" records the returned event is the existing one, so this puts it
            // again under the same id.
            if (!Strings.isEmpty(id)) {
                entriesById.put(id, new StackEntry(event, type));
            }

            if (!Strings.isEmpty(cause)) {
                idsByEvent.put(event, cause);
            }

            event.myLogId = source.getName();
        }

        @Nullable
        private Event createEvent(@NotNull String tag, @NotNull String type, @Nullable String id, long time, int index, @Nullable ErrorAttribute error, @NotNull Attributes attributes) {
            // An unknown tag is logged and skipped instead of failing the whole log.
            if (!"s".equals(tag) &&
                    !"e".equals(tag) &&
                    !"m".equals(tag) &&
                    !"p".equals(tag)) {
                Logger.warn("Unknown tag; tag=" + tag);
                return null;
            }

            // The run record must come first, because every later branch requires run and
            // runStartTime to be set.
            if ("run".equals(type)) {
                Preconditions.requireNull(run);

                runStartTime = attributes.requireLong("startTime");
                ProcessDetails process = attributes.requireAttribute("process");
                SystemInfo system = attributes.requireAttribute("system");
                JavaInfo java = attributes.requireAttribute("java");

                timeBase = Preconditions.requireNonNegative(time);

                run = new RunEvent(runStartTime, system, process, java);
                run.index = index;
                return run;
            }

            Preconditions.requireNonNull(run);
            Preconditions.requireNonNegative(runStartTime);

            long eventTime = runStartTime + time - timeBase;
            maxEventTime = Math.max(maxEventTime, eventTime);

            if ("tele".equals(type)) {
                telemetry.addSample(eventTime, attributes);
                return null;
            }

            if ("teleDef".equals(type)) {
                String uid = attributes.getString("uid");
                String guid = attributes.getString("guid");
                String name = attributes.getString("name");
                // A column without a ratio gets 1.
                long ratio = attributes.getLongOrDefault("ratio", 1);
                telemetry.addColumn(uid, guid, name, ratio);
                return null;

            }

            // Created before the type checks so that any index seen after the run has a stack,
            // which threadStart and processStart can peek.
            Stack<StackEntry> stack = eventStacks.get(index);
            if (stack == null) {
                stack = new Stack<>();
                eventStacks.put(index, stack);
            }

            if ("jvmExit".equals(type)) {
                return null;
            }

            if ("shutdownExit".equals(type)) {
                run.exitCode = attributes.requireInt("exitCode");
                run.stack = attributes.getAttribute("stack");
                return null;
            }

            // The parent is the innermost open event on the same index, or null if none is open;
            // the thread name is stored on the run under the same id.
            if ("threadStart".equals(type)) {
                Event parent = stack.isEmpty() ? null : stack.peek().event;
                int id2 = attributes.requireInt("id");
                ThreadStartEvent thread = new ThreadStartEvent(eventTime, id2, parent);
                thread.index = index;
                threads.put(id2, thread);
                run.putString(id2, attributes.getString("name"));
                return thread;
            }

            if ("processStart".equals(type)) {
                StringArrayAttribute cmd = attributes.requireAttribute("cmd");
                Event parent = stack.isEmpty() ? null : stack.peek().event;
                int pid = attributes.requireInt("pid");
                ProcessStartEvent event = new ProcessStartEvent(eventTime, pid, cmd, parent);
                event.index = index;
                processes.put(pid, event);
                allEvents.add(event);
                return event;
            }

            // An unknown pid yields null, so nothing is recorded. A known one returns the existing
            // start event, so onEvent can attach id and cause to it.
            if ("processExit".equals(type)) {
                int pid = attributes.requireInt("pid");
                int exitCode = attributes.requireInt("exitCode");
                ProcessStartEvent processStart = processes.find(pid);
                if (processStart != null) {
                    processStart.extendEndTime(eventTime);
                    processStart.exitCode = exitCode;
                }
                return processStart;
            }

            // Reached by "s" and "p" records. An empty type gives an EmptyEvent; any other type
            // goes to the factories in table order, and a type none of them accepts fails the
            // whole log, unlike an unknown tag.
            if (!"e".equals(tag) && !"m".equals(tag)) {
                Event event = null;
                if ("".equals(type)) {
                    // Event without a type
                    event = new EmptyEvent(eventTime);
                } else {
                    for (ItemFactory parser : getParsers()) {
                        event = parser.createEvent(type, attributes, eventTime);
                        if (event != null) {
                            break;
                        }
                    }
                    if (event == null) {
                        throw new LogStateException("unknown type: " + type);
                    }
                }

                if (!stack.isEmpty()) {
                    event.parent = stack.peek().event;
                }

                // Only "s" events are pushed; a "p" event gets a parent but never becomes the
                // parent of later events.
                if ("s".equals(tag)) {
                    stack.push(new StackEntry(event, type));
                }

                event.index = index;
                allEvents.add(event);

                return event;
            }

            // "e" and "m" records look up their id first and fall back to the innermost open event
            // on their own index.
            StackEntry entry = entriesById.get(id);
            if (entry == null) {
                if (stack.isEmpty()) {
                    Logger.warn(describePosition() + "; tag=" + tag + "; event stack is empty; type=" + type);
                    return null;
                }
                entry = stack.peek();
            }

            String expectedType = entry.type;
            if (!expectedType.equals(type)) {
                // A skipped TestNG method end with a mismatched type is dropped silently; any
                // other mismatch is logged and ignored.
                if ("e".equals(tag)) {
                    if (type.equals("testngMethod") && "STATUS_SKIP".equals(attributes.getStringOrNull("status"))) {
                        return null;
                    }
                }

                Logger.warn(describePosition() + ": tag=" + tag + ": event type mismatch: found " + expectedType + ", expected " + type);
                return null;
            }

            Event event = entry.event;
            if ("e".equals(tag)) {
                // Removes this event's innermost entry from the stack of its own index, wherever it
                // sits, so an end found by id from another index closes nesting where it began.
                Stack<StackEntry> myStack = eventStacks.get(event.index);
                if (myStack != null) {
                    for (int i = myStack.size() - 1; i >= 0; i--) {
                        if (myStack.get(i).event == event) { myStack.remove(i); break; }
                    }
                }
                event.setEndTime(eventTime);
                // An "m" record adds attributes without closing the event or touching any stack.
                event.validateAttributes(attributes);
            } else {
                event.validateAttributesLate(attributes);
            }

            // An error attaches a failure to the event for both "e" and "m" records.
            if (error != null) {
                event.setFailure(error);
            }

            return event;
        }

        @NotNull
        String describePosition() {
            // Uses the line count at the moment of the call, which is the line holding the current
            // record.
            return source.getName() + " (" + getLineNumber() + ")";
        }
    }
}
