/*
 * Reads a line-based log in which each non-empty line holds JSON event objects, and turns each
 * object into one call to the abstract onEvent. The first non-empty line is checked as a header
 * carrying a log version, and it is then also parsed as an event, so it must be a valid event
 * object itself. Before any instance runs, a static table of item factories registers its event
 * types with one shared AttributeParser, which later decodes the attribute object of each event.
 * Subclasses supply onEvent and resolveId, and a running line count lets callers place errors.
 */
package com.alvero.youmonitor.parsing;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;
import com.alvero.youmonitor.ItemFactory;
import com.alvero.youmonitor.ant.AntEventFactory;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.attributes.ErrorAttribute;
import com.alvero.youmonitor.bamboo.BambooFactory;
import com.alvero.youmonitor.eventdata.LogException;
import com.alvero.youmonitor.eventdata.LogStateException;
import com.alvero.youmonitor.eventlogui.MavenEventFactory;
import com.alvero.youmonitor.events.EventFactory;
import com.alvero.youmonitor.gradle.GradleFactory;
import com.alvero.youmonitor.jenkins.JenkinsBuildFactory;
import com.alvero.youmonitor.junit.JUnitFactory;
import com.alvero.youmonitor.teamcity.TeamCityBuildFactory;
import com.alvero.youmonitor.testng.TestNgItemFactory;

import lombok.SneakyThrows;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

abstract class AbstractLogReader {

    /**
     * Callers that build events from this table stop at the first factory that returns one, so the
     * order matters where two factories accept the same type name.
     */
    @NotNull
    private static final ItemFactory<?>[] parsers =
            new ItemFactory[]{new AntEventFactory(), new BambooFactory(), new GradleFactory(), new JenkinsBuildFactory(), new JUnitFactory(), new MavenEventFactory(), new EventFactory(), new TeamCityBuildFactory(), new TestNgItemFactory()};

    @NotNull
    private static final AttributeParser attributeParser = new AttributeParser();

    static {
        // Runs once at class load, so every reader instance shares the same registrations; each
        // factory hands its types to the shared parser through the method reference.
        for (ItemFactory<?> parser : parsers) {
            parser.registerTypes(attributeParser::registerEvent);
        }
    }

    /**
     * Returns the shared array itself, so writing into it would change lookups for every reader.
     */
    @NotNull
    protected static ItemFactory<?>[] getParsers() {
        return parsers;
    }

    /**
     * Counts every physical line, blank ones included, and is never reset, so a second read on the
     * same instance keeps counting from where the first stopped.
     */
    private int lineNumber;

    @NotNull
    private final Gson gson = new Gson();

    /**
     * LOG means between events, waiting for an opening brace; KEY means inside an event, expecting
     * a name or the closing brace; VALUE means a name was read and its value comes next.
     */
    enum ParseState {
        LOG, KEY, VALUE
    }

    @SneakyThrows
    public void read(@NotNull InputStream stream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Strings.UTF_8));
        boolean headerChecked = false;
        IOException error = null;
        for (; ; ) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }

            // Incremented before blank lines are skipped so the count matches line positions in
            // the file.
            lineNumber += 1;

            if (line.isEmpty()) {
                continue;
            }

            // A broken line is only reported when more content follows it
            if (error != null) {
                throw error;
            }

            try {
                // Only the first non-empty line is validated; a later line without a version is
                // never checked.
                if (!headerChecked) {
                    validateHeader(line);
                    headerChecked = true;
                }

                parseEvents(new StringReader(line));
            } catch (IOException e) {
                // Gson reports malformed or truncated JSON as an IOException, which lands here.
                // When no non-empty line follows, the loop ends normally and the error is dropped,
                // so only the last line may be incomplete.
                error = e;
            }
        }
    }

    /**
     * Any failure while walking the header (not JSON, not an object, no "run" object, neither
     * version key, a non-numeric value) becomes the same generic LogStateException. Accepted
     * versions are greater than 20170407 and at most 20170609: 20170408 passes, 20170407 is too
     * old and 20170610 is too new.
     */
    private void validateHeader(@NotNull String line) {
        final int logVersion;
        try {
            JsonObject headerJson = gson.fromJson(line, JsonElement.class).getAsJsonObject();
            JsonObject run = headerJson.getAsJsonObject("run");
            JsonPrimitive version = run.getAsJsonPrimitive("logVersion");
            if (version == null) {
                // The camel-case key wins when both spellings are present.
                version = run.getAsJsonPrimitive("log_version");
            }

            logVersion = version.getAsInt();
        } catch (Throwable t) {
            throw new LogStateException("Failed to parse header");
        }

        // The range checks sit outside the try so their specific LogException messages are not
        // replaced by the generic header failure.
        if (logVersion > 20170609) {
            throw new LogException("newer log version " + logVersion);
        }

        if (logVersion <= 20170407) {
            throw new LogException("log version is too old " + logVersion);
        }
    }

    @SneakyThrows
    private void parseEvents(@NotNull Reader reader) throws IOException {
        JsonReader jsonReader = new JsonReader(reader);
        String key = null;
        String tag = null;
        long time = 0;
        Attributes attributes = null;
        String type = null;
        String id = null;
        String cause = null;
        // Stays 0 when the object has no "t" key.
        int index = 0;
        ErrorAttribute error = null;
        ParseState state = ParseState.LOG;
        while (true) {
            JsonToken token = jsonReader.peek();
            if (token == JsonToken.END_DOCUMENT) {
                if (state != ParseState.LOG) {
                    throw new LogStateException("Unexpected end of stream: event partially written?");
                }
                return;
            }

            if (state == ParseState.LOG) {
                if (token == JsonToken.BEGIN_OBJECT) {
                    jsonReader.beginObject();
                    state = ParseState.KEY;
                } else {
                    throw new LogStateException("Event start expected, but got " + token);
                }
            } else if (state == ParseState.KEY) {
                if (token == JsonToken.NAME) {
                    state = ParseState.VALUE;
                    key = jsonReader.nextName();
                    continue;
                } else if (token == JsonToken.END_OBJECT) {
                    jsonReader.endObject();

                    if (tag == null) {
                        throw new LogStateException("tag not found");
                    }
                    if (type == null) {
                        throw new LogStateException("eventType not found");
                    }

                    // By this point tag and type are known to be set; id, cause and error are
                    // still null if their keys were absent.
                    onEvent(tag, type, time, index, id, cause, error, attributes);

                    // Cleared so that the next object on the same line starts from empty values.
                    key = null;
                    tag = null;
                    type = null;
                    id = null;
                    cause = null;
                    time = 0;
                    index = 0;
                    error = null;
                    state = ParseState.LOG;
                } else {
                    throw new LogStateException("Key expected, but got " + token);
                }
            } else if (state == ParseState.VALUE) {
                // Holds because the KEY branch always reads a name before switching to VALUE.
                Preconditions.requireNonNull(key);
                if (tag == null) {
                    tag = key;
                    // nextLong fails if the first value is not a number, so a line whose first key
                    // is not a timestamp tag is rejected.
                    time = jsonReader.nextLong();
                } else if (key.equals("t")) {
                    index = jsonReader.nextInt();
                } else if (key.equals("id")) {
                    // Both id and cause go through resolveId, so a cause written in the same form
                    // as an id resolves to the same string.
                    id = resolveId(jsonReader.nextString());
                } else if (key.equals("cause")) {
                    cause = resolveId(jsonReader.nextString());
                } else if (key.equals("error")) {
                    error = attributeParser.parse(ErrorAttribute.class, jsonReader);
                } else if (token == JsonToken.BEGIN_OBJECT) {
                    if (type != null) {
                        throw new LogStateException("Multiple events are not allowed: " + type + ", " + key);
                    }
                    type = key;
                    attributes = attributeParser.parseEvent(type, jsonReader);
                } else {
                    throw new LogStateException("Event must be object");
                }

                key = null;
                state = ParseState.KEY;
            } else {
                // Reachable only if ParseState gains a value with no branch here.
                throw new UnexpectedValueException(state);
            }
        }
    }

    @NotNull
    protected abstract String resolveId(@NotNull String id);

    /**
     * time is the raw value of the tag key; converting it to an absolute time is left to the
     * subclass.
     */
    protected abstract void onEvent(@NotNull String tag, @NotNull String type, long time, int index, @Nullable String id, @Nullable String cause, @Nullable ErrorAttribute error, @NotNull Attributes attributes);

    /**
     * When a deferred JSON error is rethrown, the count already includes the line that followed,
     * so it points past the broken line.
     */
    public int getLineNumber() {
        return lineNumber;
    }
}
