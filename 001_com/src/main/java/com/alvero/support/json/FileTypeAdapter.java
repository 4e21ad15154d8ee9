/*
 * Gson adapter that reads a JSON value as a path string and turns it into a File through
 * FileUtils.toFile. It can optionally require that the file exists. It only reads, and writing a
 * File with it throws.
 */
package com.alvero.support.json;

import com.google.gson.TypeAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.alvero.annotations.NotNull;
import com.alvero.support.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class FileTypeAdapter extends TypeAdapter<File> {
	/**
	 * RELAXED accepts any path; STRICT rejects a path whose file is missing when the JSON is read.
	 */
	public static enum PathStrictness {
		RELAXED,
		STRICT
	}

	@NotNull
	private final PathStrictness strictness;

	public FileTypeAdapter(@NotNull PathStrictness strictness) {
		this.strictness = strictness;
	}

	@Override
	public void write(JsonWriter out, File value) throws IOException {
		// Files are only read from JSON, writing is not supported
		throw new UnsupportedEncodingException();
	}

	public File read(JsonReader in) {
		// Streams.parse consumes the whole next value, so a JSON object or array fails here in
		// getAsString.
		String path = Streams.parse(in).getAsString();
		File file = FileUtils.toFile(path);
		if ((strictness == PathStrictness.STRICT) && !file.exists()) {
			throw new RuntimeException("File does not exist; path=" + path + "; file=" + file);
		}
		return file;
	}
}
