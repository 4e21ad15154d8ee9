/*
 * Reads a log as lines of JSON and passes each decoded event to handleEvent. The first non-empty
 * line is first checked as a header carrying the log version, then parsed for events like every
 * other line. A small state machine walks each line's tokens, filling per-event locals until the
 * object closes. The event factories and the attribute parser are static and built once at class
 * load. Each factory registers its attribute types there, so every reader shares them.
 */
package com.alvero.youmonitor.parsing;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.alvero.util2.Checks;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.youmonitor.EventFactory;
import com.alvero.youmonitor.ant.AntEventFactory;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.attributes.ErrorAttribute;
import com.alvero.youmonitor.bamboo.BambooItemFactory;
import com.alvero.youmonitor.events.EventRegistry;
import com.alvero.youmonitor.gradle.GradleFactory;
import com.alvero.youmonitor.index.LogException;
import com.alvero.youmonitor.index.LogFailure;
import com.alvero.youmonitor.jenkins.JenkinsBuildFactory;
import com.alvero.youmonitor.junit.JUnitFactory;
import com.alvero.youmonitor.teamcity.TeamCityBuildFactory;
import com.alvero.youmonitor.maven.MavenEventFactory;
import com.alvero.youmonitor.testng.TestngNodeFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.function.BiConsumer;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class LogReader {

    @NotNull
    private final Gson gson = new Gson();

    private int lineNumber;

    /**
     * Order matters: LogParser asks these in sequence and keeps the first record returned.
     */
    @NotNull private static final EventFactory<?>[] parsers;
    @NotNull private static final AttributeParser attributeParser;

    static {
        parsers = new EventFactory[]{
                new AntEventFactory(),
                new BambooItemFactory(),
                new GradleFactory(),
                new JenkinsBuildFactory(),
                new JUnitFactory(),
                new MavenEventFactory(),
                new EventRegistry(),
                new TeamCityBuildFactory(),
                new TestngNodeFactory(),
        };

        attributeParser = new AttributeParser();

        for (final EventFactory eventFactory : parsers) {
            // Registration must finish before any parse, so attribute objects under a type key can
            // be decoded into registered classes.
            eventFactory.registerTypes((BiConsumer<String, Class>) attributeParser::register);
        }
    }

    @NotNull
    protected static EventFactory<?>[] getParsers() {
        return parsers;
    }

    @SneakyThrows
    public void parse(@NotNull final InputStream in) {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StringUtils.CHARSET));

        boolean first = true;
        IOException error = null;

        String rawLine;
        while ((rawLine = reader.readLine()) != null) {
            // The count includes empty lines, so it matches physical line numbers in the file.
            ++lineNumber;

            if (rawLine.isEmpty()) {
                continue;
            }
            // an I/O error is reported only when another non-empty line follows
            if (error != null) {
                throw error;
            }

            try {
                // The header line is not consumed separately: after the version check it is also
                // parsed as events.
                if (first) {
                    parseHeader(rawLine);
                    first = false;
                }

                // A line that is not valid JSON ends up as a LogFailure, or as an IOException held
                // until the next non-empty line.
                parseEvents(new StringReader(rawLine));
            } catch (IOException e) {
                error = e;
            }
        }
    }

    private void parseHeader(@NotNull final String rawLine) {
        final int logVersion;
        try {
            final JsonObject root = gson.fromJson(rawLine, JsonElement.class).getAsJsonObject();
            final JsonObject run = root.getAsJsonObject("run");
            JsonPrimitive prim = run.getAsJsonPrimitive("logVersion");
            if (prim == null) {
                prim = run.getAsJsonPrimitive("log_version");
            }
            // A missing run object or version key fails inside this block and surfaces as "Failed
            // to parse header" without the cause.
            logVersion = prim.getAsInt();
        } catch (Throwable t) {
            throw new LogFailure("Failed to parse header");
        }

        // Accepted versions lie above 20170407 and at most 20170609; anything outside fails with a
        // LogException, which LogParser passes on unwrapped.
        if (logVersion > 20170609) {
            throw new LogException("newer log version " + logVersion);
        }

        if (logVersion <= 20170407) {
            throw new LogException("log version is too old " + logVersion);
        }
    }

    private void parseEvents(@NotNull final Reader lineReader) throws IOException {
        // States move LOG to KEY on "{", KEY to VALUE on a name, VALUE back to KEY after reading
        // the value, and KEY to LOG on "}", where the event is dispatched.
        final JsonReader reader = new JsonReader(lineReader);

        String key = null;
        int threadId = 0;
        long eventTime = 0;
        String eventId = null;
        String causeId = null;
        ErrorAttribute error = null;
        String tag = null;
        String type = null;
        Attributes attributes = null;
        ParseState parseState = ParseState.LOG;

        while (true) {
            final JsonToken peek = reader.peek();

            if (peek == JsonToken.END_DOCUMENT) {
                // End of input is accepted only between objects; hitting it inside an object means
                // the event was cut off.
                if (parseState == ParseState.LOG) {
                    break;
                } else {
                    throw new LogFailure("Unexpected end of stream: event partially written?");
                }
            }

            if (parseState == ParseState.LOG) {
                if (peek == JsonToken.BEGIN_OBJECT) {
                    reader.beginObject();
                    parseState = ParseState.KEY;
                } else {
                    throw new LogFailure("Event start expected, but got " + peek);
                }
            } else if (parseState == ParseState.KEY) {
                if (peek == JsonToken.NAME) {
                    key = reader.nextName();
                    parseState = ParseState.VALUE;
                } else if (peek == JsonToken.END_OBJECT) {
                    reader.endObject();

                    // Because the first key always becomes the tag, this fires only for an empty
                    // object.
                    if (tag == null) {
                        throw new LogFailure("tag not found");
                    }

                    if (type == null) {
                        throw new LogFailure("eventType not found");
                    }

                    handleEvent(tag, type, eventTime, threadId, eventId, causeId, error, attributes);

                    // Per-event locals are cleared so the next object starts over.
                    key = null;
                    threadId = 0;
                    eventTime = 0;
                    eventId = null;
                    causeId = null;
                    error = null;
                    tag = null;
                    type = null;
                    parseState = ParseState.LOG;
                } else {
                    throw new LogFailure("Key expected, but got " + peek);
                }
            } else if (parseState == ParseState.VALUE) {
                //noinspection ConstantConditions
                if (key == null) Checks.fail();

                // the first key of an event is its tag, its value is the event time
                if (tag == null) {
                    tag = key;
                    eventTime = reader.nextLong();
                } else if (key.equals("t")) {
                    threadId = reader.nextInt();
                } else if (key.equals("id")) {
                    eventId = resolveId(reader.nextString());
                } else if (key.equals("cause")) {
                    causeId = resolveId(reader.nextString());
                } else if (key.equals("error")) {
                    error = attributeParser.parse(ErrorAttribute.class, reader);
                } else if (peek == JsonToken.BEGIN_OBJECT) {
                    if (type == null) {
                        type = key;
                        attributes = attributeParser.parseAttributes(type, reader);
                    } else {
                        // Exactly one type object per event is allowed; a second one fails the
                        // parse.
                        throw new LogFailure("Multiple events are not allowed: " + type + ", " + key);
                    }
                } else {
                    throw new LogFailure("Event must be object");
                }

                key = null;
                parseState = ParseState.KEY;
            } else {
                throw new UnsupportedOsException(parseState);
            }
        }
    }

    /**
     * Lets the subclass qualify ids, such as with the source id, before they reach handleEvent.
     */
    @NotNull
    protected abstract String resolveId(@NotNull String id);

    /**
     * Called once per complete object, with tag and type already checked to be non-null.
     */
    protected abstract void handleEvent(@NotNull String tag, @NotNull String type, long eventTime, int threadId, @Nullable String eventId, @Nullable String causeId, @Nullable ErrorAttribute error, @NotNull Attributes attributes);

    /**
     * Holds the line being processed while handleEvent runs, so callers can put it into error
     * messages.
     */
    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * LOG sits between events, KEY waits for a name or the closing brace, and VALUE waits for the
     * value of the last name.
     */
    enum ParseState {
        LOG, KEY, VALUE
    }
}
