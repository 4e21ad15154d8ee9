/*
 * Converts a Platform to and from a bare JSON string for Gson: write emits the platform's name and
 * read hands the next string token to Platform.parse.
 */
package com.alvero.update;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.alvero.support.Platform;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class OsTypeAdapter extends TypeAdapter<Platform> {
    @Override
    public void write(@NotNull JsonWriter out, @NotNull Platform os) throws IOException {
        out.value(os.getName());
    }

    @NotNull
    @Override
    public Platform read(@NotNull JsonReader in) throws IOException {
        // nextString also returns a numeric token as its text but throws on a JSON null; the
        // assert below is the only check that parse recognised the name.
        Platform os = Platform.parse(in.nextString());
        assert os != null;
        return os;
    }
}
