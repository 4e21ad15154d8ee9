package com.alvero.api.controller;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.api.ProbeActivityMode;
import com.alvero.api.controller.v2.AdvanceGenerationParam;
import com.alvero.api.controller.v2.JvmTelemetry;
import com.alvero.api.controller.v2.TotalCreatedObjects;
import com.alvero.controller.SelfProfilingUtil;
import com.alvero.controller.http.HttpTransport;
import com.alvero.util.gson.GsonUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The first version of the JSON/HTTP controller API: each method is a POST to the agent's
 * {@code yjp/api/v1/<method>}, the same transport as the v2 and v3 controllers.
 */
public final class Controller {

  @NotNull
  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Collects host, port and proxy path; until they are set, host and path are null and port is 0.
   */
  public static final class Builder {
    @Nullable
    private String myHost;
    private int myPort;
    @Nullable
    private String myReverseProxyPath;

    private Builder() {}

    /** Connects to the agent of this JVM: {@link #build()} looks up its address. */
    @NotNull
    public Builder self() {
      // -1 is the marker that build() takes as "look up this JVM's agent"; any negative port does
      // the same.
      return port(-1);
    }

    @NotNull
    public Builder host(@NotNull String host) {
      myHost = host;
      return this;
    }

    @NotNull
    public Builder port(int port) {
      myPort = port;
      return this;
    }

    @NotNull
    public Builder reverseProxyPath(@Nullable String reverseProxyPath) {
      myReverseProxyPath = reverseProxyPath;
      return this;
    }

    @NotNull
    public Controller build() {
      // A negative port means self(): host and port both come from the agent address lookup, which
      // is called with 30_000.
      if (myPort < 0) {
        InetSocketAddress address = SelfProfilingUtil.getAgentAddress(30_000);
        myPort = address.getPort();
        myHost = address.getHostString();
      }
      // This runs after the lookup, so a looked-up port is checked too; a builder with no port()
      // or self() call still holds 0 and fails here.
      if (myPort < 1 || myPort > 65535) {
        throw new IllegalArgumentException("Port out of range:" + myPort);
      }
      // The host is passed as set, null if host() was never called; "v1" selects the yjp/api/v1
      // paths.
      return new Controller(HttpTransport.newBuilder()
        .host(myHost)
        .port(myPort)
        .apiVersion("v1")
        .reverseProxyPath(myReverseProxyPath)
        .trustAllSslCertificates(true)
        .build());
    }
  }

  @NotNull
  private final HttpTransport myTransport;

  /**
   * Private, so instances come only from Builder.build().
   */
  private Controller(@NotNull HttpTransport transport) {
    myTransport = transport;
  }

  @NotNull
  public InetSocketAddress getAddress() {
    return myTransport.getAddress();
  }

  @NotNull
  public Status getStatus() throws IOException {
    // The reply body is parsed with the transport's shared Gson into the result type.
    return HttpTransport.GSON.fromJson(myTransport.doRequest("getStatus", null), Status.class);
  }

  @NotNull
  public String captureMemorySnapshot() throws IOException {
    return captureSnapshot("captureMemorySnapshot");
  }

  @NotNull
  public String captureHprofSnapshot() throws IOException {
    return captureSnapshot("captureHprofSnapshot");
  }

  @NotNull
  public String capturePerformanceSnapshot() throws IOException {
    return captureSnapshot("capturePerformanceSnapshot");
  }

  @NotNull
  private String captureSnapshot(@NotNull String method) throws IOException {
    // All three capture calls share this and return the reply's "path" field.
    return HttpTransport.GSON.fromJson(myTransport.doRequest(method, null), CaptureSnapshotResult.class).myPath;
  }

  public void startSampling(@NotNull com.alvero.api.controller.v2.CpuProfilingSettings settings) throws IOException {
    myTransport.doRequest("startSampling", settings);
  }

  public void startAsyncSamplingCpu(@NotNull com.alvero.api.controller.v2.CpuProfilingSettings settings) throws IOException {
    myTransport.doRequest("startAsyncSamplingCpu", settings);
  }

  public void startTracing(@NotNull com.alvero.api.controller.v2.CpuProfilingSettings settings) throws IOException {
    myTransport.doRequest("startTracing", settings);
  }

  public void startCallCounting() throws IOException {
    myTransport.doRequest("startCallCounting", null);
  }

  public void stopCpuProfiling() throws IOException {
    myTransport.doRequest("stopCpuProfiling", null);
  }

  public void clearCpuData() throws IOException {
    myTransport.doRequest("clearCpuData", null);
  }

  public void startAllocationRecording(@NotNull AllocationRecordingSettings settings) throws IOException {
    myTransport.doRequest("startAllocationRecording", settings);
  }

  public void stopAllocationRecording() throws IOException {
    myTransport.doRequest("stopAllocationRecording", null);
  }

  public void clearAllocationData() throws IOException {
    myTransport.doRequest("clearAllocationData", null);
  }

  @NotNull
  public TotalCreatedObjects getTotalCreatedObjects() throws IOException {
    return HttpTransport.GSON.fromJson(myTransport.doRequest("getTotalCreatedObjects", null), TotalCreatedObjects.class);
  }

  public void startMonitorProfiling() throws IOException {
    myTransport.doRequest("startMonitorProfiling", null);
  }

  public void stopMonitorProfiling() throws IOException {
    myTransport.doRequest("stopMonitorProfiling", null);
  }

  public void clearMonitorData() throws IOException {
    myTransport.doRequest("clearMonitorData", null);
  }

  public void startStackTelemetry() throws IOException {
    myTransport.doRequest("startStackTelemetry", null);
  }

  public void stopStackTelemetry() throws IOException {
    myTransport.doRequest("stopStackTelemetry", null);
  }

  public void startExceptionProfiling() throws IOException {
    myTransport.doRequest("startExceptionProfiling", null);
  }

  public void stopExceptionProfiling() throws IOException {
    myTransport.doRequest("stopExceptionProfiling", null);
  }

  public void clearExceptions() throws IOException {
    myTransport.doRequest("clearExceptions", null);
  }

  public void clearEventTables(@NotNull List<? extends String> tables) throws IOException {
    // The list is wrapped as {"tables": [...]} rather than sent bare.
    ClearEventTables request = new ClearEventTables();
    request.myTables = tables;
    myTransport.doRequest("clearEventTables", request);
  }

  public void advanceGeneration(@Nullable String description) throws IOException {
    // A null description is passed through to the parameter object unchanged.
    myTransport.doRequest("advanceGeneration", new AdvanceGenerationParam(description));
  }

  public void forceGc() throws IOException {
    myTransport.doRequest("forceGc", null);
  }

  @NotNull
  public JvmTelemetry getJvmTelemetry() throws IOException {
    return HttpTransport.GSON.fromJson(myTransport.doRequest("getJvmTelemetry", null), JvmTelemetry.class);
  }

  /** Clears all the telemetry charts. */
  public void clearCharts() throws IOException {
    myTransport.doRequest("clearCharts", null);
  }

  @NotNull
  public String getTriggers() throws IOException {
    return HttpTransport.GSON.fromJson(myTransport.doRequest("getTriggers", null), GetTriggersResult.class).myTriggers;
  }

  public void setTriggers(@NotNull String triggers, boolean append) throws IOException {
    // Sent as {"triggers": ..., "append": ...}.
    myTransport.doRequest("setTriggers", new SetTriggersParams(triggers, append));
  }

  @NotNull
  public Map<String, ProbeActivityMode> getProbeActivityModes() throws IOException {
    JsonElement result = myTransport.doRequest("getProbeActivityModes", null);
    // Map key and value types are erased at run time, so they are named explicitly for Gson.
    return GsonUtil.deserializeMap(HttpTransport.GSON, result, String.class, ProbeActivityMode.class);
  }

  public void setProbeActivityModes(@NotNull Map<? extends String, ? extends ProbeActivityMode> probeActivityModes) throws IOException {
    // Unlike clearEventTables, the map itself is the request body, with no wrapper object.
    myTransport.doRequest("setProbeActivityModes", probeActivityModes);
  }

  private static final class CaptureSnapshotResult {
    @Expose
    @SerializedName("path")
    @NotNull
    public String myPath = "";
  }

  private static final class SetTriggersParams {
    @Expose
    @SerializedName("triggers")
    @NotNull
    public final String myTriggers;

    @Expose
    @SerializedName("append")
    public final boolean myAppend;

    SetTriggersParams(@NotNull String triggers, boolean append) {
      myTriggers = triggers;
      myAppend = append;
    }
  }

  private static final class GetTriggersResult {
    @Expose
    @SerializedName("triggers")
    @NotNull
    public String myTriggers = "";
  }

  /**
   * Defaults to an empty list; clearEventTables always overwrites it.
   */
  private static final class ClearEventTables {
    @Expose
    @SerializedName("tables")
    @NotNull
    List<? extends String> myTables = Collections.emptyList();
  }
}
