/*
 * Converts a ProfilerVersion to and from a bare JSON string: write emits getVersionString and read
 * hands the next string token to ProfilerVersion.parse.
 */
package com.alvero.update;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.alvero.util2.ProfilerVersion;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class VersionTypeAdapter extends TypeAdapter<ProfilerVersion> {
    @Override
    public void write(@NotNull JsonWriter out, @NotNull ProfilerVersion version) throws IOException {
        out.value(version.getVersionString());
    }

    @NotNull
    @Override
    public ProfilerVersion read(@NotNull JsonReader reader) throws IOException {
        // nextString also returns a numeric token as its text, so an unquoted 2.4 still reaches
        // parse as "2.4"; a JSON null throws instead, and the assert is the only check that
        // parsing succeeded.
        ProfilerVersion version = ProfilerVersion.parse(reader.nextString());
        assert version != null;
        return version;
    }
}
