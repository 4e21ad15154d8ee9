/*
 * Client for a remote agent that runs profiling commands. Each public method sends a command name
 * through one ProbeApiClient, together with an optional Gson-annotated parameter object, and
 * methods that return data decode the returned JSON element with Gson. A Controller is made only
 * through Builder, which either takes a host and port or, after self(), locates the agent address
 * itself, then checks the port range and builds a transport pinned to API version v2. Private
 * nested classes model the parameter and result shapes of individual commands.
 */
package com.alvero.api.controller.v2;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.agent.session.AgentLocator;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.api.ProbeActivityMode;
import com.alvero.f.rest.ProbeApiClient;
import com.alvero.support.gson.GsonUtils;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@Deprecated
public final class Controller {

  public static @NotNull Builder newBuilder() {
    return new Builder();
  }

  /**
   * This is the sole transport: every command goes through its send(name, params), with null
   * passed when a command takes no parameters.
   */
  private final @NotNull ProbeApiClient myTransport;

  private Controller(@NotNull ProbeApiClient transport) {
    myTransport = transport;
  }

  /**
   * The description may be null; it is wrapped so that it travels under the JSON key
   * "description".
   */
  public void advanceGeneration(@Nullable2 String description) {
    AdvanceGenerationParam params = new AdvanceGenerationParam(description);
    myTransport.send("advanceGeneration", params);
  }

  public @NotNull String capturePerformanceSnapshot() {
    JsonElement result = myTransport.send("capturePerformanceSnapshot", null);
    // Decodes {"path": ...} into CaptureSnapshotResult and returns the path. If the key is absent,
    // the field keeps its default empty string.
    return ProbeApiClient.GSON.fromJson(result, CaptureSnapshotResult.class).myPath;
  }

  public @NotNull String captureMemorySnapshot() {
    JsonElement result = myTransport.send("captureMemorySnapshot", null);
    return ProbeApiClient.GSON.fromJson(result, CaptureSnapshotResult.class).myPath;
  }

  public @NotNull String captureHprofSnapshot() {
    JsonElement result = myTransport.send("captureHprofSnapshot", null);
    return ProbeApiClient.GSON.fromJson(result, CaptureSnapshotResult.class).myPath;
  }

  public @NotNull InetSocketAddress getAddress() {
    return myTransport.getAddress();
  }

  public void forceGc() {
    myTransport.send("forceGc", null);
  }

  /**
   * The result JSON is decoded directly into JvmTelemetry, the same way getStatus and
   * getTotalCreatedObjects decode theirs.
   */
  public @NotNull JvmTelemetry getJvmTelemetry() {
    JsonElement result = myTransport.send("getJvmTelemetry", null);
    return ProbeApiClient.GSON.fromJson(result, JvmTelemetry.class);
  }

  public @NotNull Status getStatus() {
    JsonElement result = myTransport.send("getStatus", null);
    return ProbeApiClient.GSON.fromJson(result, Status.class);
  }

  public @NotNull TotalCreatedObjects getTotalCreatedObjects() {
    JsonElement result = myTransport.send("getTotalCreatedObjects", null);
    return ProbeApiClient.GSON.fromJson(result, TotalCreatedObjects.class);
  }

  /**
   * GsonUtils converts the JSON result into a map with String keys and ProbeActivityMode values.
   */
  public @NotNull Map<? extends String, ? extends ProbeActivityMode> getProbeActivityModes() {
    JsonElement result = myTransport.send("getProbeActivityModes", null);
    return GsonUtils.toMap(
      ProbeApiClient.GSON,
      result,
      String.class,
      ProbeActivityMode.class
    );
  }

  /**
   * The map is passed as the parameter object itself, not wrapped.
   */
  public void setProbeActivityModes(@NotNull Map<? extends String, ? extends ProbeActivityMode> modes) {
    myTransport.send("setProbeActivityModes", modes);
  }


  public @NotNull String getTriggers() {
    JsonElement result = myTransport.send("getTriggers", null);
    // Decodes {"triggers": ...} into GetTriggersResult and returns that string.
    return ProbeApiClient.GSON.fromJson(result, GetTriggersResult.class).myTriggers;
  }

  /**
   * Both values travel in one SetTriggersParams object, under the keys "triggers" and "append".
   */
  public void setTriggers(@NotNull String triggers, boolean append) {
    SetTriggersParams params = new SetTriggersParams(triggers, append);
    myTransport.send("setTriggers", params);
  }


  public void resetAllocationProfiling() {
    myTransport.send("resetAllocationProfiling", null);
  }

  public void resetCpuProfiling() {
    myTransport.send("resetCpuProfiling", null);
  }

  /**
   * The list is placed in a ClearEventTables object so that it is sent under the key "tables".
   */
  public void clearEventTables(@NotNull List<? extends String> tableNames) {
    ClearEventTables params = new ClearEventTables();
    params.myTables = tableNames;
    myTransport.send("clearEventTables", params);
  }

  public void resetExceptionProfiling() {
    myTransport.send("resetExceptionProfiling", null);
  }

  public void resetMonitorProfiling() {
    myTransport.send("resetMonitorProfiling", null);
  }


  public void startAllocationProfiling(@NotNull AllocationProfilingSettings settings) {
    myTransport.send("startAllocationProfiling", settings);
  }

  /**
   * All four CPU start commands take the same CpuProfilingSettings and differ only in the command
   * name they send.
   */
  public void startAsyncSamplingCpu(@NotNull CpuProfilingSettings settings) {
    myTransport.send("startAsyncSamplingCpu", settings);
  }

  public void startAsyncSamplingPeriodic(@NotNull CpuProfilingSettings settings) {
    myTransport.send("startAsyncSamplingPeriodic", settings);
  }

  public void stopAllocationProfiling() {
    myTransport.send("stopAllocationProfiling", null);
  }

  public void startCallCounting() {
    myTransport.send("startCallCounting", null);
  }

  public void startExceptionProfiling() {
    myTransport.send("startExceptionProfiling", null);
  }

  public void stopExceptionProfiling() {
    myTransport.send("stopExceptionProfiling", null);
  }

  public void startMonitorProfiling() {
    myTransport.send("startMonitorProfiling", null);
  }

  public void stopMonitorProfiling() {
    myTransport.send("stopMonitorProfiling", null);
  }

  public void startSampling(@NotNull CpuProfilingSettings settings) {
    myTransport.send("startSampling", settings);
  }

  public void startThreadProfiling(@NotNull ThreadProfilingSettings settings) {
    myTransport.send("startThreadProfiling", settings);
  }

  public void stopThreadProfiling() {
    myTransport.send("stopThreadProfiling", null);
  }

  public void resetThreadProfiling() {
    myTransport.send("resetThreadProfiling", null);
  }

  public void startTelemetry() {
    myTransport.send("startTelemetry", null);
  }

  public void stopTelemetry() {
    myTransport.send("stopTelemetry", null);
  }

  public void resetTelemetry() {
    myTransport.send("resetTelemetry", null);
  }

  public void startTracing(@NotNull CpuProfilingSettings settings) {
    myTransport.send("startTracing", settings);
  }

  public void stopCpuProfiling() {
    myTransport.send("stopCpuProfiling", null);
  }

  public @NotNull List<JfrConfig> getJfrConfigs() {
    JsonElement result = myTransport.send("getJfrConfigs", null);
    // GsonUtils decodes the result as a list of JfrConfig.
    return GsonUtils.toList(ProbeApiClient.GSON, result, List.class, JfrConfig.class);
  }

  public void startJfr(@NotNull JfrSettings settings) {
    myTransport.send("startJfr", settings);
  }

  public void stopJfr() {
    myTransport.send("stopJfr", null);
  }

  public void resetJfr() {
    myTransport.send("resetJfr", null);
  }

  public @NotNull String captureJfrSnapshot() {
    JsonElement result = myTransport.send("captureJfrSnapshot", null);
    return ProbeApiClient.GSON.fromJson(result, CaptureSnapshotResult.class).myPath;
  }

  /**
   * Parameter for clearEventTables; the field starts as an empty list, which the caller then
   * replaces.
   */
  private static final class ClearEventTables {
    @Expose
    @SerializedName("tables")
    @NotNull List<? extends String> myTables = Collections.emptyList();
  }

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
   * The class has no no-argument constructor, so Gson builds it without running the constructor
   * and sets the final field from the "triggers" key.
   */
  private static final class GetTriggersResult {
    @Expose
    @SerializedName("triggers")
    public final @NotNull String myTriggers;


    public GetTriggersResult(@NotNull String triggers) {
      myTriggers = triggers;
    }
  }

  private static final class CaptureSnapshotResult {
    @Expose
    @SerializedName("path")
    public @NotNull String myPath = "";
  }

  /**
   * Collects connection options; build() reads them, and when the port is negative it also writes
   * back the located host and port.
   */
  public static final class Builder {
    @Nullable2 private String myHost;
    /**
     * Starts at 0, which lies outside the 1..65535 range that build() checks, so port() or self()
     * must be called.
     */
    private int myPort;
    @Nullable2 private String myReverseProxyPath;
    /**
     * Defaults to true and is passed straight to the transport builder.
     */
    private boolean myTrustAllSslCertificates = true;
    /**
     * Zero means not set, in which case getAgentAddress() waits 30_000 ms; the value, zero or not,
     * is still handed to the transport.
     */
    private int myConnectTimeoutMs;
    private int myReadTimeoutMs;

    private Builder() {
    }

    // A negative port makes build() look up the agent address
    public Builder self() {
      return port(-1);
    }

    /**
     * Ignored when the port is negative, since build() replaces it with the located host string.
     */
    public @NotNull Builder host(@NotNull String host) {
      myHost = host;
      return this;
    }

    public @NotNull Builder port(int port) {
      myPort = port;
      return this;
    }

    public @NotNull Builder reverseProxyPath(@Nullable2 String reverseProxyPath) {
      myReverseProxyPath = reverseProxyPath;
      return this;
    }

    public @NotNull Builder connectTimeout(int millis) {
      myConnectTimeoutMs = millis;
      return this;
    }

    public @NotNull Builder readTimeout(int millis) {
      myReadTimeoutMs = millis;
      return this;
    }

    public @NotNull Builder trustAllSslCertificates(boolean flag) {
      myTrustAllSslCertificates = flag;
      return this;
    }

    private @NotNull InetSocketAddress getAgentAddress() {
        // Example: connectTimeout(5000) gives 5000, while leaving it at 0 or setting it to -1
        // gives 30000.
        int timeoutMs = (myConnectTimeoutMs > 0) ? myConnectTimeoutMs : 30_000;
        InetSocketAddress address = AgentLocator.locate(timeoutMs);
        return address;
    }

    public @NotNull Controller build() {
      // The fields are overwritten here, so a second build() on the same builder reuses the
      // located address instead of locating again.
      if (myPort < 0) {
        InetSocketAddress address = getAgentAddress();
        myPort = address.getPort();
        myHost = address.getHostString();
      }
      // The condition is true for the default 0 and for anything above 65535, including a located
      // port outside that range.
      Preconditions2.requireFalse(myPort < 1 || myPort > 65535, "Port out of range:" + myPort);
      // The API version is fixed at v2, and the reverse proxy path may be null.
      return new Controller(
        ProbeApiClient.builder()
          .host(myHost)
          .port(myPort)
          .apiVersion("v2")
          .reverseProxyPath(myReverseProxyPath)
          .trustAllSslCertificates(myTrustAllSslCertificates)
          .connectTimeout(myConnectTimeoutMs)
          .readTimeout(myReadTimeoutMs)
          .build()
      );
    }
  }
}
