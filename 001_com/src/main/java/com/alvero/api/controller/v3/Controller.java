/*
 * Client for an agent's v3 API. A Builder collects host, port, timeouts, proxy path and SSL trust,
 * looks up the agent's own address when the port is negative, and wraps the settings in a
 * Transport. Every public operation then makes a named call through that one Transport, passing
 * null, a caller-supplied options object, or a small private request class. Calls that return data
 * turn the JsonElement result into typed objects with the shared Transport.gson. Instances come
 * only from newBuilder and hold no state but the Transport.
 */
package com.alvero.api.controller.v3;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.support.json.JsonHelper;
import com.alvero.api.ProbeActivityMode;
import com.alvero.api.controller.v2.JvmTelemetry;
import com.alvero.api.controller.v2.TotalCreatedObjects;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.f.a.Transport;
import com.alvero.agent.session.AgentLocator;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Controller {

  @NotNull
  public static Builder newBuilder() {
    return new Builder();
  }

  public final static class Builder {
    /**
     * Defaults to true and is passed unchanged to the Transport builder in build.
     */
    private boolean myTrustAllSslCertificates = true;
    @Nullable
    private String myHost;
    @Nullable
    private String myReverseProxyPath;
    /**
     * Both timeouts stay 0 unless set and are forwarded as they are; a non-positive connect
     * timeout also makes the agent lookup fall back to 30000 ms.
     */
    private int myConnectTimeoutMs;
    /**
     * 0 by default, which fails the range check in build unless port or self is called; a negative
     * value triggers the agent address lookup.
     */
    private int myPort;
    private int myReadTimeoutMs;

    private Builder() {}

    /**
     * in milliseconds, default 0
     */
    @NotNull
    public Builder connectTimeout(int milliseconds) {
      myConnectTimeoutMs = milliseconds;
      return this;
    }

    /**
     * @param trustAllCertificates default true
     */
    @NotNull
    public Builder trustAllSslCertificates(boolean trustAllCertificates) {
      myTrustAllSslCertificates = trustAllCertificates;
      return this;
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

    /**
     * in milliseconds, default 0
     */
    @NotNull
    public Builder readTimeout(int milliseconds) {
      myReadTimeoutMs = milliseconds;
      return this;
    }

    @NotNull
    public Builder reverseProxyPath(@Nullable String reverseProxyPath) {
      myReverseProxyPath = reverseProxyPath;
      return this;
    }

    /**
     * Invokes {@link #port(int)} with port -1, so that {@link #build()} looks up the agent address.
     */
    public Builder self() {
      return port(-1);
    }

    @NotNull
    public Controller build() {
      // A negative port means look up the agent: after self(), the port is -1, so both port and
      // host are replaced by the located address before the range check runs.
      if (myPort < 0) {
        InetSocketAddress address = getAgentAddress();
        myPort = address.getPort();
        // getHostString avoids a reverse lookup when the address was made from a literal IP, and
        // it overwrites any host set earlier.
        myHost = address.getHostString();
      }
      // Runs after the lookup so that a located port is checked too; for example the default port
      // 0 gives 0 < 1, so the condition passed to failIf is true.
      com.alvero.d.Checks.failIf(myPort < 1 || myPort > 65535, "Port out of range:" + myPort);
      // The API version is fixed to "v3" here; every other Transport setting comes straight from
      // the builder fields, and host is still null if neither host nor self was called.
      Transport transport = Transport.newBuilder()
        .host(myHost)
        .port(myPort)
        .apiVersion("v3")
        .reverseProxyPath(myReverseProxyPath)
        .trustAllSslCertificates(myTrustAllSslCertificates)
        .connectTimeout(myConnectTimeoutMs)
        .readTimeout(myReadTimeoutMs)
        .build();
      return new Controller(transport);
    }

    @NotNull
    private InetSocketAddress getAgentAddress() {
      // With the default connect timeout of 0 the lookup gets 30000 ms; a connect timeout of 5000
      // is used as it is.
      int timeout = myConnectTimeoutMs > 0 ? myConnectTimeoutMs : 30_000;
      return AgentLocator.findAgentAddress(timeout);
    }
  }

  @NotNull
  private final Transport myTransport;

  private Controller(@NotNull Transport endPoint) {
    myTransport = endPoint;
  }

  /**
   * @param description optional description
   */
  public void advanceGeneration(@Nullable String description) {
    // Wraps the possibly null description in a request object whose only JSON key is
    // "description".
    myTransport.call("advanceGeneration", new AdvanceGenerationOptions(description));
  }

  /**
   * Capture snapshot.
   *
   * @param options snapshot options
   * @return path to the snapshot
   */
  @NotNull
  public String captureSnapshot(@NotNull CaptureSnapshotOptions options) {
    JsonElement result = myTransport.call("captureSnapshot", options);
    // Only the "path" field of the result is read; CaptureSnapshotResult has a no-arg constructor,
    // so Gson leaves it at the empty string if the key is absent.
    return Transport.gson.fromJson(result, CaptureSnapshotResult.class).myPath;
  }

  /**
   * @param tables names of tables
   */
  public void clearEventTables(@NotNull List<? extends String> tables) {
    ClearEventTables request = new ClearEventTables();
    // The caller's list is stored by reference, not copied, and is serialized under the key
    // "tables".
    request.myTables = tables;
    myTransport.call("clearEventTables", request);
  }

  public void forceGc() {
    // Operations without parameters pass null as the request body, as the reset, start and stop
    // calls below do.
    myTransport.call("forceGc", null);
  }

  /**
   * @return address of the entity using which API connection is done
   */
  @NotNull
  public InetSocketAddress getAddress() {
    return myTransport.getAddress();
  }

  @NotNull
  public List<JfrConfig> getJfrConfigs() {
    JsonElement result = myTransport.call("getJfrConfigs", null);
    // JsonHelper turns the JSON array into a List of JfrConfig elements with the same Gson
    // instance the other calls use.
    return JsonHelper.fromJsonList(Transport.gson, result, List.class, JfrConfig.class);
  }

  @NotNull
  public JvmTelemetry getJvmTelemetry() {
    JsonElement result = myTransport.call("getJvmTelemetry", null);
    return Transport.gson.fromJson(result, JvmTelemetry.class);
  }

  /**
   * @return map of probe name to activity mode
   */
  @NotNull
  public Map<? extends String, ? extends ProbeActivityMode> getProbeActivityModes() {
    JsonElement result = myTransport.call("getProbeActivityModes", null);
    // Decodes the result as a map from String keys to ProbeActivityMode values.
    return JsonHelper.fromJsonMap(Transport.gson, result, String.class, ProbeActivityMode.class);
  }

  public void setProbeActivityModes(@NotNull Map<? extends String, ? extends ProbeActivityMode> probeActivityModes) {
    // The map itself is the request body, so its entries become the JSON object that is sent.
    myTransport.call("setProbeActivityModes", probeActivityModes);
  }

  @NotNull
  public Status getStatus() {
    JsonElement result = myTransport.call("getStatus", null);
    return Transport.gson.fromJson(result, Status.class);
  }

  @NotNull
  public TotalCreatedObjects getTotalCreatedObjects() {
    JsonElement result = myTransport.call("getTotalCreatedObjects", null);
    return Transport.gson.fromJson(result, TotalCreatedObjects.class);
  }

  @NotNull
  public String getTriggers() {
    JsonElement result = myTransport.call("getTriggers", null);
    // Unwraps the "triggers" string from the result object instead of returning the whole object.
    return Transport.gson.fromJson(result, GetTriggersResult.class).myTriggers;
  }

  public void resetAllocationProfiling() {
    myTransport.call("resetAllocationProfiling", null);
  }

  public void resetCpuProfiling() {
    myTransport.call("resetCpuProfiling", null);
  }

  public void resetExceptionProfiling() {
    myTransport.call("resetExceptionProfiling", null);
  }

  public void resetJfr() {
    myTransport.call("resetJfr", null);
  }

  public void resetMonitorProfiling() {
    myTransport.call("resetMonitorProfiling", null);
  }

  public void resetTelemetry() {
    myTransport.call("resetTelemetry", null);
  }

  public void resetThreadProfiling() {
    myTransport.call("resetThreadProfiling", null);
  }

  public void setTriggers(@NotNull String triggers, boolean append) {
    // Packs both arguments into one body with the keys "triggers" and "append".
    SetTriggersParams params = new SetTriggersParams(triggers, append);
    myTransport.call("setTriggers", params);
  }

  public void startAllocationProfiling(@NotNull AllocationProfilingOptions options) {
    // The caller's options object is serialized directly as the body; the CPU, JFR and thread
    // profiling starts follow the same pattern.
    myTransport.call("startAllocationProfiling", options);
  }

  public void startCpuProfiling(@NotNull CpuProfilingOptions options) {
    myTransport.call("startCpuProfiling", options);
  }

  public void startExceptionProfiling() {
    myTransport.call("startExceptionProfiling", null);
  }

  public void startJfr(@NotNull JfrOptions options) {
    myTransport.call("startJfr", options);
  }

  public void startMonitorProfiling() {
    myTransport.call("startMonitorProfiling", null);
  }

  public void startTelemetry() {
    myTransport.call("startTelemetry", null);
  }

  public void startThreadProfiling(@NotNull ThreadProfilingOptions options) {
    myTransport.call("startThreadProfiling", options);
  }

  public void stopAllocationProfiling() {
    myTransport.call("stopAllocationProfiling", null);
  }

  public void stopCpuProfiling() {
    myTransport.call("stopCpuProfiling", null);
  }

  public void stopExceptionProfiling() {
    myTransport.call("stopExceptionProfiling", null);
  }

  public void stopJfr() {
    myTransport.call("stopJfr", null);
  }

  public void stopMonitorProfiling() {
    myTransport.call("stopMonitorProfiling", null);
  }

  public void stopTelemetry() {
    myTransport.call("stopTelemetry", null);
  }

  public void stopThreadProfiling() {
    myTransport.call("stopThreadProfiling", null);
  }

  private final static class CaptureSnapshotResult {
    @Expose
    @SerializedName("path")
    @NotNull
    public String myPath = "";

    public CaptureSnapshotResult() {}
  }

  /**
   * Request body for setTriggers; both fields are final and are set once in the constructor.
   */
  private final static class SetTriggersParams {
    @Expose
    @SerializedName("triggers")
    @NotNull
    public final String myTriggers;

    @Expose
    @SerializedName("append")
    public final boolean myAppend;

    public SetTriggersParams(@NotNull String triggers, boolean append) {
      myTriggers = triggers;
      myAppend = append;
    }
  }

  /**
   * Result shape of getTriggers, decoded by Gson from the call result.
   */
  private final static class GetTriggersResult {
    @Expose
    @SerializedName("triggers")
    @NotNull
    public final String myTriggers;

    public GetTriggersResult(@NotNull String triggers) {
      myTriggers = triggers;
    }
  }

  /**
   * Request body for clearEventTables; the field starts as an empty list and is replaced by the
   * caller's list before sending.
   */
  private final static class ClearEventTables {
    @Expose
    @SerializedName("tables")
    @NotNull
    List<? extends String> myTables = Collections.emptyList();

    public ClearEventTables() {}
  }
}
