/*
 * Gson type adapter that writes an AttributeMap as a flat JSON object of string properties and
 * reads one back. readMap builds the map through AttributeMap.put, so key characters and
 * duplicates are checked there, and each JSON value must be readable with getAsString. write casts
 * its argument, so any value other than an AttributeMap throws ClassCastException.
 */
package com.alvero.license;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.alvero.annotations.NotNull;
import lombok.SneakyThrows;

import java.util.Map;

public final class AttributeMapAdapter extends TypeAdapter<Object> {

    @SneakyThrows
    public void writeMap(@NotNull JsonWriter out, @NotNull AttributeMap map) {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, String> entry : map.entrySet())
            object.addProperty(entry.getKey(), entry.getValue());
        Streams.write(object, out);
    }

    public AttributeMap readMap(@NotNull JsonReader in) {
        AttributeMap map = new AttributeMap();
        JsonObject object = Streams.parse(in).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet())
            map.put(entry.getKey(), entry.getValue().getAsString());
        return map;
    }

    @Override
    public Object read(@NotNull JsonReader in) {
        return readMap(in);
    }

    @Override
    public void write(@NotNull JsonWriter out, @NotNull Object value) {
        writeMap(out, (AttributeMap) value);
    }

}
