package com.alvero.update;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.alvero.annotations.NotNull;
import com.alvero.support.CpuArch;

import java.io.IOException;

/**
 * Gson adapter storing a CpuArch by name. read maps the name back through CpuArch.fromName.
 */
public class PlatformAdapter extends TypeAdapter<CpuArch> {
  @NotNull
  @Override
  public CpuArch read(@NotNull JsonReader reader) throws IOException {
    // Needs a string token; a JSON null makes nextString throw IllegalStateException.
    return CpuArch.fromName(reader.nextString());
  }

  @Override
  public void write(@NotNull JsonWriter out, @NotNull CpuArch value) throws IOException {
    // Writes the name that fromName maps back, so read and write must agree on names.
    out.value(value.getName());
  }
}
