/*
 * Serves one JSON request per call: reads a single object from the input, takes its "cmd" string
 * and optional "params" element, runs the matching command and writes the result wrapped under
 * "out" before flushing. Supported commands report host system properties, list local JVMs, or
 * attach to a JVM and wait for its agent endpoint. Any other command throws, and because of
 * SneakyThrows the checked exception leaves handle undeclared.
 */
package com.alvero.rpc;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.alvero.attach.AttachHelper;
import com.alvero.attach.VmInfoList;
import com.alvero.attach.JvmLister;
import com.alvero.connection.AgentSession;
import com.alvero.connection.AttachRequest;
import com.alvero.support.AgentEndpoint;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RpcHandler {
	@NotNull
	private final Gson gson = new Gson();

	public static void main(String... args) {
		new RpcHandler().handle(System.in, System.out);
	}

	@SneakyThrows
	void handle(@NotNull InputStream in, @NotNull OutputStream out) {
		final JsonReader reader = new JsonReader(new InputStreamReader(in));
		JsonWriter writer = new JsonWriter(new OutputStreamWriter(out));
		JsonObject info = gson.fromJson(reader, JsonObject.class);
		JsonPrimitive primitive = info.getAsJsonPrimitive("cmd");
		// When the request has no "params" key, null is passed on; only attachToVm reads params.
		Object response = dispatch(primitive.getAsString(), info.get("params"));
		gson.toJson(toJsonObject(response), writer);
		// The writer is flushed but not closed, so buffered output reaches the stream while the
		// stream itself stays open.
		writer.flush();
	}

	/**
	 * @param cmd command name
	 * @return JSON serializable object
	 */
	@NotNull
	@SneakyThrows
	private Object dispatch(@NotNull String cmd, @Nullable JsonElement params) {
		switch (cmd) {
			case "getHostInfo": {
				return getSystemProperties();
			}
			case "getVmInfos": {
				ArrayList<String> list = new ArrayList<>();
				// listJvms fills the passed list and also returns a list of pids; both go into the
				// result.
				List profiledPids = new JvmLister().listJvms(list);
				return new VmInfoList(profiledPids, list);
			}
			case "attachToVm": {
				AttachRequest request = gson.fromJson(params, AttachRequest.class);
				AgentSession handle = AttachHelper.attach(request.getPid(), request.getOptions(),
						request.getJava32Path(), request.getJava64Path(), false);
				// When the attach failed, the 30-second wait for the agent port is skipped.
				if (handle.hasError()) return handle;
				AgentEndpoint info = AttachHelper.waitForAgent(30, request.getPid());
				// A null endpoint leaves the session without an address, and it is still returned.
				if (info != null) {
					handle.setAddress(info.getPort(), info.getHost());
				}
				return handle;
			}
		}
		throw new Exception("Unknown command: " + cmd);
	}

	/**
	 * Wraps the result into an object under the "out" key.
	 */
	JsonObject toJsonObject(@Nullable Object dispatchResult) {
		JsonObject envelope = new JsonObject();
		// A null result is serialized as JSON null under "out".
		envelope.add("out", gson.toJsonTree(dispatchResult));
		return envelope;
	}

	@NotNull
	private Object getSystemProperties() {
		HashMap<String, String> props = new HashMap<>();

		for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
			Object key = e.getKey();
			Object value = e.getValue();
			// System properties may hold non-String keys or values; such entries are dropped
			// rather than converted.
			if (key instanceof String && value instanceof String) {
				props.put((String) key, (String) value);
			}
		}
		return props;
	}
}
