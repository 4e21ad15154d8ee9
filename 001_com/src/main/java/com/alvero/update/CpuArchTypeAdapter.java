/*
 * Converts a CpuArch to and from a bare JSON string for Gson: write emits the architecture's name
 * and read hands the next string token to CpuArch.parse.
 */
package com.alvero.update;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.alvero.support.CpuArch;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class CpuArchTypeAdapter extends TypeAdapter<CpuArch> {
    @Override
    public void write(@NotNull JsonWriter out, @NotNull CpuArch arch) throws IOException {
        out.value(arch.getName());
    }

    @NotNull
    @Override
    public CpuArch read(@NotNull JsonReader in) throws IOException {
        // nextString also returns a numeric token as its text but throws on a JSON null; the
        // assert below is the only check that parse recognised the name.
        CpuArch arch = CpuArch.parse(in.nextString());
        assert arch != null;
        return arch;
    }
}
