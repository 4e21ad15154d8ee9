/*
 * Gson adapter that writes a Platform as its name string and reads a JSON string back into a
 * Platform through Platform.fromName, so a Platform field is stored as a plain string.
 */
package com.alvero.update;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.alvero.annotations.NotNull;
import com.alvero.support.Platform;

import java.io.IOException;

public class ChannelTypeAdapter extends TypeAdapter<Platform> {
    @Override
    public void write(@NotNull JsonWriter writer, @NotNull Platform platform) throws IOException {
        writer.value(platform.getName());
    }

    @NotNull
    @Override
    public Platform read(@NotNull JsonReader reader) throws IOException {
        return Platform.fromName(reader.nextString());
    }
}
