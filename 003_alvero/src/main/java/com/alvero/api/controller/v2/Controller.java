/*
 * Sends profiler commands to an agent over JSON/HTTP. The nested Builder collects host, port and
 * timeout settings, can look up the agent address itself, checks the port and wraps an
 * HttpTransport in a Controller. Each Controller method names one remote command and passes at
 * most one parameter object, which the transport serializes. Methods that return data parse the
 * JSON reply with HttpTransport.GSON into a small private class whose field names come from its
 * annotations. A Controller keeps no state beyond its transport.
 */
package com.alvero.api.controller.v2;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.api.ProbeActivityMode;
import com.alvero.api.controller.ControllerException;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.controller.SelfProfilingUtil;
import com.alvero.controller.http.HttpTransport;
import com.alvero.util.gson.GsonUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Provides access to AlveRo Java Profiler API via JSON/HTTP interface. */
public final class Controller {
  /**
   * Settings start at Java defaults: port 0, null host and proxy path, zero timeouts, with
   * certificate trust on. Because build() rejects port 0, either port(...) or self() must be
   * called first.
   */
  public static final class Builder {
    private @Nullable String myHost;
    private int myPort;
    private @Nullable String myReverseProxyPath;
    private boolean myTrustAllSslCertificates = true;
    private int myConnectTimeoutMs;
    private int myReadTimeoutMs;

    private Builder() {
    }

    /**
     * Sets the port to -1, which build() reads as a request to look up the address through
     * SelfProfilingUtil instead of using the configured host and port.
     */
    public Builder self() {
      return port(-1);
    }

    public @NotNull Builder host(@NotNull String host) {
      myHost = host;
      return this;
    }

    public @NotNull Builder port(int port) {
      myPort = port;
      return this;
    }

    public @NotNull Builder reverseProxyPath(@Nullable String path) {
      myReverseProxyPath = path;
      return this;
    }

    public @NotNull Builder connectTimeout(int ms) {
      myConnectTimeoutMs = ms;
      return this;
    }

    public @NotNull Builder readTimeout(int ms) {
      myReadTimeoutMs = ms;
      return this;
    }

    public @NotNull Builder trustAllSslCertificates(boolean trust) {
      myTrustAllSslCertificates = trust;
      return this;
    }

    private @NotNull InetSocketAddress getAgentAddress() {
      // The configured connect timeout bounds the lookup; zero or a negative value falls back to
      // 30000 ms.
      final int timeoutMs = myConnectTimeoutMs > 0 ? myConnectTimeoutMs : 30 * 1000 /* 30 seconds */;
      return SelfProfilingUtil.getAgentAddress(timeoutMs);
    }

    public @NotNull Controller build() {
      // The looked-up port and host are written back into the builder, so a later build() on the
      // same builder reuses them instead of looking up again.
      if (myPort < 0) {
        final InetSocketAddress address = getAgentAddress();
        myPort = address.getPort();
        myHost = address.getHostString();
      }

      // For example, a builder whose port was never set still holds 0 and throws "Port out of
      // range:0".
      if (myPort < 1 || myPort > 65535) {
        throw new IllegalArgumentException("Port out of range:" + myPort);
      }

      // The timeouts are passed on as they are, including 0; the 30-second default applies only to
      // the address lookup.
      final HttpTransport transport = HttpTransport.newBuilder()
          .host(myHost)
          .port(myPort)
          .apiVersion("v2")
          .reverseProxyPath(myReverseProxyPath)
          .trustAllSslCertificates(myTrustAllSslCertificates)
          .connectTimeout(myConnectTimeoutMs)
          .readTimeout(myReadTimeoutMs)
          .build();

      return new Controller(transport);
    }
  }

  /**
   * Every request from every method goes through this single transport.
   */
  private final @NotNull HttpTransport myTransport;

  public static @NotNull Builder newBuilder() {
    return new Builder();
  }

  private Controller(@NotNull HttpTransport transport) {
    myTransport = transport;
  }

  /**
   * The description may be null; it is wrapped in AdvanceGenerationParam and sent as the request
   * body.
   */
  public void advanceGeneration(@Nullable String description) throws IOException {
    myTransport.doRequest("advanceGeneration", new AdvanceGenerationParam(description));
  }

  public @NotNull String capturePerformanceSnapshot() throws IOException {
    // Returns the reply's "path" field; if the reply lacks it, the field keeps the "" default set
    // in CaptureSnapshotResult's no-arg constructor, which Gson uses.
    final JsonElement jsonObj = myTransport.doRequest("capturePerformanceSnapshot", null);
    final CaptureSnapshotResult result = HttpTransport.GSON.fromJson(jsonObj, CaptureSnapshotResult.class);
    return result.myPath;
  }

  public @NotNull String captureMemorySnapshot() throws IOException {
    // Parsed the same way as capturePerformanceSnapshot; only the command name differs, here and
    // in captureHprofSnapshot.
    final JsonElement jsonObj = myTransport.doRequest("captureMemorySnapshot", null);
    final CaptureSnapshotResult result = HttpTransport.GSON.fromJson(jsonObj, CaptureSnapshotResult.class);
    return result.myPath;
  }

  public @NotNull String captureHprofSnapshot() throws IOException {
    final JsonElement jsonObj = myTransport.doRequest("captureHprofSnapshot", null);
    final CaptureSnapshotResult result = HttpTransport.GSON.fromJson(jsonObj, CaptureSnapshotResult.class);
    return result.myPath;
  }

  public @NotNull InetSocketAddress getAddress() {
    // Answered locally from the transport; no request is sent.
    return myTransport.getAddress();
  }

  public void forceGc() throws IOException {
    myTransport.doRequest("forceGc", null);
  }

  public @NotNull JvmTelemetry getJvmTelemetry() throws IOException {
    final JsonElement jsonObj = myTransport.doRequest("getJvmTelemetry", null);
    final JvmTelemetry telemetry = HttpTransport.GSON.fromJson(jsonObj, JvmTelemetry.class);
    return telemetry;
  }

  public @NotNull Status getStatus() throws IOException {
    final JsonElement jsonObj = myTransport.doRequest("getStatus", null);
    final Status result = HttpTransport.GSON.fromJson(jsonObj, Status.class);
    return result;
  }

  public @NotNull TotalCreatedObjects getTotalCreatedObjects() throws IOException {
    final JsonElement jsonObj = myTransport.doRequest("getTotalCreatedObjects", null);
    final TotalCreatedObjects objs = HttpTransport.GSON.fromJson(jsonObj, TotalCreatedObjects.class);
    return objs;
  }

  public @NotNull Map<? extends String, ? extends ProbeActivityMode> getProbeActivityModes() throws IOException {
    final JsonElement jsonObj = myTransport.doRequest("getProbeActivityModes", null);
    // Decodes the reply's JSON object into a map from probe class name to mode, using the same
    // Gson instance as the other parsers.
    final Map<String, ProbeActivityMode> map = GsonUtil.deserializeMap(
        HttpTransport.GSON, jsonObj, String.class, ProbeActivityMode.class
    );
    return map;
  }

  public void setProbeActivityModes(@NotNull Map<? extends String, ? extends ProbeActivityMode> probeClassName2Mode)
      throws IOException {
    // The map itself is the request body, keyed by probe class name.
    myTransport.doRequest("setProbeActivityModes", probeClassName2Mode);
  }

  public @NotNull String getTriggers() throws IOException {
    final JsonElement jsonObj = myTransport.doRequest("getTriggers", null);
    final GetTriggersResult result = HttpTransport.GSON.fromJson(jsonObj, GetTriggersResult.class);
    // The triggers come back as one text value read from the reply's "triggers" field.
    return result.myTriggers;
  }

  public void setTriggers(@NotNull String triggers, boolean append) throws IOException, ControllerException {
    // Both arguments are sent together as the "triggers" and "append" fields of a single body.
    final SetTriggersParams params = new SetTriggersParams(triggers, append);
    myTransport.doRequest("setTriggers", params);
  }

  public void resetAllocationProfiling() throws IOException {
    myTransport.doRequest("resetAllocationProfiling", null);
  }

  public void resetCpuProfiling() throws IOException {
    myTransport.doRequest("resetCpuProfiling", null);
  }

  public void clearEventTables(@NotNull List<? extends String> tableNames) throws IOException {
    final ClearEventTables param = new ClearEventTables();
    // The caller's list replaces the empty default and is sent under the "tables" key.
    param.myTables = tableNames;
    myTransport.doRequest("clearEventTables", param);
  }

  public void resetExceptionProfiling() throws IOException {
    myTransport.doRequest("resetExceptionProfiling", null);
  }

  public void resetMonitorProfiling() throws IOException {
    myTransport.doRequest("resetMonitorProfiling", null);
  }

  public void startAllocationProfiling(@NotNull AllocationProfilingSettings settings)
      throws IOException, ControllerException {
    // Start methods that take a settings object send it unchanged as the body; stop and reset
    // methods send a null body.
    myTransport.doRequest("startAllocationProfiling", settings);
  }

  public void startAsyncSamplingCpu(@NotNull CpuProfilingSettings settings)
      throws IOException, ControllerException {
    // Four commands take CpuProfilingSettings (this one, startAsyncSamplingPeriodic, startSampling
    // and startTracing), so the command name alone selects the CPU profiling mode.
    myTransport.doRequest("startAsyncSamplingCpu", settings);
  }

  public void startAsyncSamplingPeriodic(@NotNull CpuProfilingSettings settings)
      throws IOException, ControllerException {
    myTransport.doRequest("startAsyncSamplingPeriodic", settings);
  }

  public void stopAllocationProfiling() throws IOException {
    myTransport.doRequest("stopAllocationProfiling", null);
  }

  public void startCallCounting() throws IOException, ControllerException {
    myTransport.doRequest("startCallCounting", null);
  }

  public void startExceptionProfiling() throws IOException {
    myTransport.doRequest("startExceptionProfiling", null);
  }

  public void stopExceptionProfiling() throws IOException {
    myTransport.doRequest("stopExceptionProfiling", null);
  }

  public void startMonitorProfiling() throws IOException {
    myTransport.doRequest("startMonitorProfiling", null);
  }

  public void stopMonitorProfiling() throws IOException {
    myTransport.doRequest("stopMonitorProfiling", null);
  }

  public void startSampling(@NotNull CpuProfilingSettings settings) throws IOException, ControllerException {
    myTransport.doRequest("startSampling", settings);
  }

  public void startThreadProfiling(@NotNull ThreadProfilingSettings settings) throws IOException {
    myTransport.doRequest("startThreadProfiling", settings);
  }

  public void stopThreadProfiling() throws IOException {
    myTransport.doRequest("stopThreadProfiling", null);
  }

  public void resetThreadProfiling() throws IOException {
    myTransport.doRequest("resetThreadProfiling", null);
  }

  public void startTelemetry() throws IOException {
    myTransport.doRequest("startTelemetry", null);
  }

  public void stopTelemetry() throws IOException {
    myTransport.doRequest("stopTelemetry", null);
  }

  public void resetTelemetry() throws IOException {
    myTransport.doRequest("resetTelemetry", null);
  }

  public void startTracing(@NotNull CpuProfilingSettings settings) throws IOException, ControllerException {
    myTransport.doRequest("startTracing", settings);
  }

  public void stopCpuProfiling() throws IOException {
    myTransport.doRequest("stopCpuProfiling", null);
  }

  /**
   * Holds the reply of the three capture commands; the "" initial value is what callers receive
   * when "path" is absent.
   */
  private static final class CaptureSnapshotResult {
    @Expose
    @SerializedName("path")
    public @NotNull String myPath = "";

    public CaptureSnapshotResult() {
    }
  }

  /**
   * The final fields are filled by the constructor and serialized under the names in their
   * annotations.
   */
  private static final class SetTriggersParams {
    @Expose
    @SerializedName("triggers")
    public final @NotNull String myTriggers;

    @Expose
    @SerializedName("append")
    public final boolean myAppend;

    public SetTriggersParams(@NotNull String triggers, boolean append) {
      myTriggers = triggers;
      myAppend = append;
    }
  }

  /**
   * Only the "triggers" field of the reply is read into this class.
   */
  private static final class GetTriggersResult {
    @Expose
    @SerializedName("triggers")
    public final @NotNull String myTriggers;

    public GetTriggersResult(@NotNull String triggers) {
      myTriggers = triggers;
    }
  }

  /**
   * The empty default means an instance whose list was never assigned still serializes "tables" as
   * an empty array.
   */
  private static final class ClearEventTables {
    @Expose
    @SerializedName("tables")
    @NotNull List<? extends String> myTables = Collections.emptyList();

    public ClearEventTables() {
    }
  }
}
