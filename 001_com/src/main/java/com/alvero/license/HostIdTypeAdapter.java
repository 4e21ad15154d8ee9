/*
 * Gson adapter that writes a HostId as its raw string and reads a string back through the HostId
 * constructor, so an unparseable id comes back as an invalid HostId rather than an error.
 */
package com.alvero.license;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.alvero.annotations.NotNull;

import java.io.IOException;

/**
 * Json adapter for HostId, serializes it in type-neutral fashion as String
 */
public class HostIdTypeAdapter extends TypeAdapter<HostId> {
    
    @Override
    public HostId read(@NotNull JsonReader in) throws IOException {
        return new HostId(in.nextString());
    }

    @Override
    public void write(JsonWriter out, HostId value) throws IOException {
        out.value(value.rawId);
    }
}
