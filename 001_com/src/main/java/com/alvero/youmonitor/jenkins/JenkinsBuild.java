/*
 * Models one Jenkins build as an event. The factory creates it with a build number, and
 * validateAttributes then fills in the display name, environment map and status from parsed
 * attributes, with defaults for any that are absent. validateContext writes the number and the
 * sorted environment variables into a text table. getLabel and describe both return "Build " plus
 * the display name, for example "Build #42" when no displayName attribute was supplied.
 */
package com.alvero.youmonitor.jenkins;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;
import com.alvero.support.TextTable;
import com.alvero.support.Utils;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.attributes.MapAttribute;
import com.alvero.youmonitor.eventdata.BuildStatus;
import com.alvero.youmonitor.events.EventSource;
import com.alvero.youmonitor.parsing.AttributeParserHint;

import java.util.HashMap;
import java.util.Map;

public final class JenkinsBuild extends Event implements EventSource {

    /**
     * Defaults to "#" plus the number and is replaced only when the displayName attribute is
     * present.
     */
    @NotNull public String displayName;
    private final int number;

    /**
     * validateAttributes overwrites this on every call, so a status set earlier through setStatus
     * resets to UNKNOWN when the status attribute is absent.
     */
    @AttributeParserHint("status")
    @NotNull
    private BuildStatus status = BuildStatus.UNKNOWN;

    /**
     * When the attribute is present, the parsed map replaces this one wholesale; the two are never
     * merged.
     */
    @AttributeParserHint("environment")
    @NotNull
    public MapAttribute environment;

    public JenkinsBuild(long localId, int number) {
        super(localId);
        this.number = number;
        displayName = "#" + number;
        // Starts with an empty map so validateContext can read environment.map before any attributes
        // are applied.
        environment = new MapAttribute(new HashMap<>());
    }

    @Override
    public void validateAttributes(@NotNull Attributes attributes) {
        if (attributes == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        displayName = Strings.valueOrDefault(attributes.getString("displayName"), displayName);
        // A value under "environment" that is not a MapAttribute fails this cast with
        // ClassCastException.
        MapAttribute e = (MapAttribute) attributes.getAttribute("environment");
        if (e != null) environment = e;
        setStatus(attributes.getEnumOrDefault("status", BuildStatus.UNKNOWN));
        super.validateAttributes(attributes);
    }

    @NotNull
    @Override
    public String getLabel() {
        String name = "Build " + displayName;
        if (name == null) throw new IllegalStateException("Method must not return null");
        return name;
    }

    @Override
    public void validateContext(@NotNull TextTable builder){
        if (builder == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        builder.addInt("Number", number);

        // Entries are sorted by key with Utils.compareStringsIgnoreCase, and null keys or values
        // print as the text "null". With an empty map, no environment block is written, and
        // neither is its blank line.
        Map<String, String> map = environment.map;
        if (!map.isEmpty()) {
            builder.addBlankLine();
            builder.add("Environment variables", "");
            map.entrySet().stream()
                    .sorted((k1, k2) -> Utils.compareStringsIgnoreCase(k1.getKey(), k2.getKey()))
                    .forEach(e -> builder.add(Strings.notNullOr(e.getKey(), "null"), Strings.notNullOr(e.getValue(), "null")));
        }
    }

    @Override
    @NotNull
    public String describe() {
        String name = "Build " + displayName;
        if (name == null) throw new IllegalStateException("Method must not return null");
        return name;
    }

    @Override
    @NotNull
    public String getDisplayName() {
        String name = displayName;
        if (name == null) throw new IllegalStateException("Method must not return null");
        return name;
    }

    public int getNumber() {
        return number;
    }

    @NotNull
    @Override
    public BuildStatus getDetails() {
        BuildStatus status = this.status;
        if (status == null) throw new IllegalStateException("Method must not return null");
        return status;
    }

    public void setStatus(@NotNull BuildStatus status) {
        if (status == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.status = status;
    }
}
