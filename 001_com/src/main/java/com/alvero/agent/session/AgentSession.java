/*
 * Client-side handle for one remote profiling agent: it turns each profiler operation into a
 * RequestEnvelope message, sends it over the inherited WebSocket session, and unpacks the matching
 * reply into plain values. fetchAgentState loads the agent's identity, which storeAgentInfo pins
 * so that a later fetch from a different agent fails, and then loads its status. Status changes
 * found by fetchStatus reach the registered AgentStatusListeners. Streamed replies (snapshot
 * download, database query, echo) hand a live input stream to a caller's consumer, which must read
 * it before returning. The session also answers the agent's own UI-info requests through
 * handleRequest, identifying this side by its GUID, host and user.
 */
package com.alvero.agent.session;

import com.google.protobuf.ByteString;
import com.google.protobuf.TextFormat;
import com.alvero.Natives;
import com.alvero.annotations.Asserted;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.ag.log.Logger2;
import com.alvero.api.ProbeActivityMode;
import com.alvero.errors.ContextIoException;
import com.alvero.heapdump.HeapDumpOnOomOption;
import com.alvero.oome.OomeDumperStatus;
import com.alvero.sftp.SshConnection;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProtoStreams;
import com.alvero.support.RandomStrings;
import com.alvero.support.Stopwatch;
import com.alvero.support.SystemProperties;
import com.alvero.support.UnexpectedValueException;
import com.alvero.websocket.AgentConnection;
import com.alvero.websocket.ChatChannelHandler;
import com.alvero.websocket.ChatMessageIo;
import com.alvero.websocket.FrameInputStream;
import com.alvero.websocket.StreamConsumer;
import com.alvero.websocket.TimeoutConfig;
import com.alvero.websocket.WebSocketClient;
import com.alvero.protocol.cloud_ui.generated.GetUiInfoResponse;
import com.alvero.protocol.cloud_ui.generated.UiRequestEnvelope;
import com.alvero.protocol.generated.AdvanceGenerationRequest;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.AllocationProfilingOptions;
import com.alvero.protocol.generated.CaptureSnapshotRequest;
import com.alvero.protocol.generated.CaptureSnapshotResponse;
import com.alvero.protocol.generated.ClearEventTablesRequest;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.CpuProfilingOptions;
import com.alvero.protocol.generated.DownloadSnapshotHeader;
import com.alvero.protocol.generated.DownloadSnapshotRequest;
import com.alvero.protocol.generated.EchoRequest;
import com.alvero.protocol.generated.ErrorRequest;
import com.alvero.protocol.generated.ExceptionProfilingMode;
import com.alvero.protocol.generated.ForceGcRequest;
import com.alvero.protocol.generated.GatherClassInstanceStatisticsRequest;
import com.alvero.protocol.generated.GetAgentInfoRequest;
import com.alvero.protocol.generated.GetAgentInfoResponse;
import com.alvero.protocol.generated.GetAllocationProfilingOptionsRequest;
import com.alvero.protocol.generated.GetAllocationProfilingOptionsResponse;
import com.alvero.protocol.generated.GetCpuProfilingOptionsRequest;
import com.alvero.protocol.generated.GetCpuProfilingOptionsResponse;
import com.alvero.protocol.generated.GetDatabaseStatisticsRequest;
import com.alvero.protocol.generated.GetDatabaseStatisticsResponse;
import com.alvero.protocol.generated.GetDownloadableSnapshotsRequest;
import com.alvero.protocol.generated.GetDownloadableSnapshotsResponse;
import com.alvero.protocol.generated.GetJfrConfigsRequest;
import com.alvero.protocol.generated.GetJfrConfigsResponse;
import com.alvero.protocol.generated.GetJfrRecordingOptionsRequest;
import com.alvero.protocol.generated.GetJfrRecordingOptionsResponse;
import com.alvero.protocol.generated.GetOomeDumperStatusRequest;
import com.alvero.protocol.generated.GetOomeDumperStatusResponse;
import com.alvero.protocol.generated.GetProbesRequest;
import com.alvero.protocol.generated.GetProbesResponse;
import com.alvero.protocol.generated.GetProgressRequest;
import com.alvero.protocol.generated.GetProgressResponse;
import com.alvero.protocol.generated.GetStatusRequest;
import com.alvero.protocol.generated.GetStatusResponse;
import com.alvero.protocol.generated.GetTopEventTableNamesRequest;
import com.alvero.protocol.generated.GetTopEventTableNamesResponse;
import com.alvero.protocol.generated.GetTriggersRequest;
import com.alvero.protocol.generated.GetTriggersResponse;
import com.alvero.protocol.generated.GetVmInfoRequest;
import com.alvero.protocol.generated.GetVmInfoResponse;
import com.alvero.protocol.generated.JfrConfig;
import com.alvero.protocol.generated.JfrMode;
import com.alvero.protocol.generated.JfrRecordingOptions;
import com.alvero.protocol.generated.MonitorProfilingMode;
import com.alvero.protocol.generated.PingRequest;
import com.alvero.protocol.generated.ProtoDownloadableSnapshot;
import com.alvero.protocol.generated.ProtoProbeMode;
import com.alvero.protocol.generated.QueryDatabaseRequest;
import com.alvero.protocol.generated.RequestEnvelope;
import com.alvero.protocol.generated.ResetAllocationProfilingRequest;
import com.alvero.protocol.generated.ResetCpuProfilingRequest;
import com.alvero.protocol.generated.ResetExceptionProfilingRequest;
import com.alvero.protocol.generated.ResetJfrRequest;
import com.alvero.protocol.generated.ResetMonitorProfilingRequest;
import com.alvero.protocol.generated.ResetTelemetryRequest;
import com.alvero.protocol.generated.ResetThreadProfilingRequest;
import com.alvero.protocol.generated.SetAllocationProfilingModeRequest;
import com.alvero.protocol.generated.SetCpuProfilingModeRequest;
import com.alvero.protocol.generated.SetExceptionProfilingModeRequest;
import com.alvero.protocol.generated.SetJfrModeRequest;
import com.alvero.protocol.generated.SetMonitorProfilingModeRequest;
import com.alvero.protocol.generated.SetProbesRequest;
import com.alvero.protocol.generated.SetTelemetryModeRequest;
import com.alvero.protocol.generated.SetThreadProfilingModeRequest;
import com.alvero.protocol.generated.SetTriggersRequest;
import com.alvero.protocol.generated.SleepRequest;
import com.alvero.protocol.generated.TelemetryMode;
import com.alvero.protocol.generated.ThreadProfilingMode;
import com.alvero.connection.DiscoveryMethod;

import io.airlift.compress.zstd.ZstdInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public final class AgentSession extends AbstractSession<AgentSession> {
  /**
   * Read once at class load from a system property, default false. When true, storeAgentInfo never
   * treats the agent as running on this host, so isLocal reports false even for a local agent.
   */
  public static final boolean debugSnapshotDownload =
      SystemProperties.getBoolean("yk.debug.snapshot.download", false);

  /**
   * Identifies this side to the agent in getUiInfo. It is fixed for the session's life and carried
   * over by copy.
   */
  private final @NotNull String guid;

  /**
   * Public and mutable; toString reports the transport through getTransport rather than reading
   * this field.
   */
  public @Nullable SshConnection transport;
  /**
   * Null means getAddress falls back to getDefaultAddress.
   */
  private @Nullable InetSocketAddress address;

  /**
   * Synchronized so that registration and notification may run on different threads;
   * notifyStatusChanged iterates over a copy.
   */
  private final @NotNull List<AgentStatusListener> listeners = Collections.synchronizedList(new ArrayList<>());
  /**
   * Starts as DEFAULT. fetchAgentState replaces it without notifying anyone, while setStatus
   * replaces it and notifies listeners.
   */
  private @NotNull AgentStatus status = AgentStatus.DEFAULT;
  /**
   * Derived in storeAgentInfo from the agent's host id; stays false until agent info has been
   * fetched.
   */
  private boolean hostMatched;

  /**
   * Null until the first successful storeAgentInfo; once set, every later fetch must report the
   * same GUID.
   */
  private @Nullable GetAgentInfoResponse agentInfo;

  public static @NotNull AgentSession.AgentSessionBuilder builder() { return new AgentSession.AgentSessionBuilder(); }

  /**
   * Private, so sessions come only from AgentSessionBuilder or copy. Registers handleRequest as
   * the consumer for requests the agent initiates over the connection.
   */
  private AgentSession(final @NotNull WebSocketClient.Builder clientBuilder, final @NotNull String _guid) {
    super(clientBuilder);

    this.guid = _guid;

    setStreamConsumer((StreamConsumer) this::handleRequest);
  }

  /**
   * Shares the client builder and GUID but starts without address, listeners, status, connection
   * mode or agent info, so getAgentInfo on the copy fails until agent state has been fetched
   * again.
   */
  public @NotNull AgentSession copy() { return new AgentSession(getClientBuilder(), guid); }

  /**
   * Only a GetUiInfo request gets an answer; any other envelope, including an empty one, gets an
   * error that embeds the envelope's text.
   */
  private void handleRequest(final @NotNull AgentConnection conn) {
    final UiRequestEnvelope.Builder query = UiRequestEnvelope.newBuilder();
    ChatMessageIo.readInto(conn, query);
    final UiRequestEnvelope env = query.build();
    if (env.hasGetUiInfo()) {
      ChatMessageIo.writeMessage(conn, getUiInfo());
    } else {
      conn.error("Unsupported request; " + env);
    }
  }

  /**
   * user.name falls back to an empty string when the property is absent, and the host name is
   * asked of the native layer on each call.
   */
  public @NotNull GetUiInfoResponse getUiInfo() {
    return GetUiInfoResponse
        .newBuilder()
        .setGuid(guid)
        .setHost(Natives.getHostName())
        .setUser(SystemProperties.getString("user.name", ""))
        .setUiFullName("Acme Tracer 2026.3.171")
        .build();
  }

  /**
   * Runs the two requests in order on the given client's chat session, agent info first, so a GUID
   * mismatch throws before the status is touched. The status is assigned directly, so listeners
   * are not notified here, unlike with fetchStatus.
   */
  @Override
  protected void fetchAgentState(final @NotNull WebSocketClient client) {
    final ChatChannelHandler chat = client.getSession();
    final GetAgentInfoResponse.Builder agentInfoRsp = GetAgentInfoResponse.newBuilder();
    chat.requestInto(
        TimeoutConfig.createAlternate(),
        RequestEnvelope.newBuilder().setGetAgentInfo(GetAgentInfoRequest.newBuilder()).build(),
        agentInfoRsp);
    // If this throws, the status from any earlier fetch stays in place and the status request is
    // never sent.
    storeAgentInfo(agentInfoRsp.build());

    final GetStatusResponse.Builder statusRsp = GetStatusResponse.newBuilder();
    chat.requestInto(
        TimeoutConfig.createAlternate(),
        RequestEnvelope.newBuilder().setGetStatus(GetStatusRequest.newBuilder()).build(),
        statusRsp);
    this.status = AgentStatus.of(statusRsp.build());
  }

  /**
   * Reads the field once into a local so that a concurrent setAddress cannot make the null check
   * and the returned value disagree.
   */
  public @NotNull InetSocketAddress getAddress() {
    final InetSocketAddress a = address;
    return a != null ? a : getDefaultAddress();
  }

  /**
   * Passing null restores the default address.
   */
  public void setAddress(final @Nullable InetSocketAddress a) { this.address = a; }
  public @NotNull InetSocketAddress getAgentAddress() { return getAddress(); }
  /** The agent runs on this host, so the paths it reports are local files (= isHostMatched). */
  public boolean isLocal() { return isHostMatched(); }

  // A reconnect must reach the same agent as before
  private void storeAgentInfo(final @NotNull GetAgentInfoResponse _info) {
    // The first call finds agentInfo null and always accepts. Because the throw comes before the
    // assignments, agentInfo and hostMatched keep their old values; for example, stored GUID "a"
    // and a reply with GUID "b" raise AgentMismatchException described from the old agent.
    if (agentInfo != null && !agentInfo.getGuid().equals(_info.getGuid())) throw new AgentMismatchException(describeAgent());
    // The debug property takes precedence over the host id check: with it set, hostMatched is
    // false whatever matchHostId returns.
    hostMatched = !debugSnapshotDownload && Natives.matchHostId(_info.getHostId(), true);
    agentInfo = _info;
  }

  /**
   * Fails the precondition if called before any agent info has been stored.
   */
  public @NotNull GetAgentInfoResponse getAgentInfo() {
    return Preconditions2.requireNonNull(agentInfo);
  }

  /**
   * Alias of getAgentInfo, with the same precondition.
   */
  public @NotNull GetAgentInfoResponse getSessionInfo() { return getAgentInfo(); }

  /**
   * Another alias of getAgentInfo, with the same precondition.
   */
  public @NotNull GetAgentInfoResponse getSnapshotSettings() { return getAgentInfo(); }

  public boolean isHostMatched() {
    return hostMatched;
  }

  /**
   * Goes through fetchStatus, so listeners hear of a change.
   */
  public void refreshStatus() { fetchStatus(); }

  /** How this session was reached (the connection's discovery method); null until the opener records it. */
  private @Nullable DiscoveryMethod connectionMode;

  public @Nullable DiscoveryMethod getConnectionMode() { return connectionMode; }

  public void setConnectionMode(final @Nullable DiscoveryMethod mode) { connectionMode = mode; }

  /** Ends this controller's connection (close/terminate), when its database stops updating. */
  public void release() { close(); }

  /**
   * Registering the same listener twice fails the precondition instead of adding a duplicate.
   */
  public void addListener(final @NotNull AgentStatusListener l) {
    Preconditions2.requireFalse(listeners.contains(l));
    listeners.add(l);
  }

  /**
   * Removing a listener that is not registered does nothing.
   */
  public void removeListener(final @NotNull AgentStatusListener l) {
    listeners.remove(l);
  }

  private void notifyStatusChanged(
      final @NotNull AgentStatus oldStatus,
      final @NotNull AgentStatus newStatus) {
    // Copies to an array so that a listener adding or removing listeners during its callback does
    // not disturb the loop, and the list's lock is not held while callbacks run.
    final AgentStatusListener[] listenersArray = listeners.toArray(new AgentStatusListener[0]);
    for (AgentStatusListener l : listenersArray) {
      // Listeners run on the calling thread in registration order, and an exception from one skips
      // the rest.
      l.agentStatusChanged(oldStatus, newStatus);
    }
  }

  /**
   * Waits for the GetStatus reply, converts it with AgentStatus.of and routes it through
   * setStatus, so listeners hear only about real changes.
   */
  public @NotNull AgentStatus fetchStatus() {
    setStatus(AgentStatus.of(
        sendInto(
            TimeoutConfig.createAlternate(),
            RequestEnvelope.newBuilder().setGetStatus(GetStatusRequest.newBuilder()).build(),
            GetStatusResponse.newBuilder()).build()));
    // After setStatus this field equals the fetched status whether or not it changed.
    return status;
  }

  public @NotNull AgentStatus getStatus() { return status; }

  /**
   * Alias of addListener, with the same duplicate check.
   */
  public void addStatusListener(final @NotNull AgentStatusListener l) { addListener(l); }

  private void setStatus(final @NotNull AgentStatus newStatus) {
    final AgentStatus oldStatus = status;
    // Equal statuses cause no notification; fetching the same status twice notifies nobody the
    // second time.
    if (oldStatus.equals(newStatus)) return;
    status = newStatus;
    notifyStatusChanged(oldStatus, newStatus);
  }

  /**
   * Mode and options go out together in one request. Like the other setters and resets, this
   * returns nothing; only the sendInto-based queries read a reply body.
   */
  public void setCpuProfilingMode(
      final @NotNull CpuProfilingMode mode,
      final @NotNull CpuProfilingOptions options) {
    send(
        TimeoutConfig.createDefault(),
        RequestEnvelope
            .newBuilder()
            .setSetCpuProfilingMode(SetCpuProfilingModeRequest.newBuilder()
                .setMode(mode)
                .setOptions(options))
            .build());
  }

  /**
   * The startProfiling overloads pick the setter by the mode's type; only the CPU, allocation and
   * JFR variants also take options.
   */
  public void startProfiling(final @NotNull CpuProfilingMode mode, final @NotNull CpuProfilingOptions options) { setCpuProfilingMode(mode, options); }
  public void startProfiling(final @NotNull AllocationProfilingMode mode, final @NotNull AllocationProfilingOptions options) { setAllocationProfilingMode(mode, options); }
  public void startProfiling(final @NotNull JfrMode mode, final @NotNull JfrRecordingOptions options) { setJfrMode(mode, options); }
  public void startProfiling(final @NotNull ThreadProfilingMode mode) { setThreadProfilingMode(mode); }
  public void startProfiling(final @NotNull ExceptionProfilingMode mode) { setExceptionProfilingMode(mode); }
  public void startProfiling(final @NotNull MonitorProfilingMode mode) { setMonitorProfilingMode(mode); }
  public void startProfiling(final @NotNull TelemetryMode mode) { setTelemetryMode(mode); }

  public void resetCpuProfiling() {
    send(
        TimeoutConfig.createDefault(),
        RequestEnvelope
            .newBuilder()
            .setResetCpuProfiling(ResetCpuProfilingRequest.newBuilder())
            .build());
  }

  /**
   * Uses the alternate timeout config, as the other option queries do, while every setter uses the
   * default one.
   */
  public @NotNull CpuProfilingOptions getCpuProfilingOptions() {
    return sendInto(
        TimeoutConfig.createAlternate(),
        RequestEnvelope.newBuilder().setGetCpuProfilingOptions(GetCpuProfilingOptionsRequest.newBuilder()).build(),
        GetCpuProfilingOptionsResponse.newBuilder()).build().getOptions();
  }

  /**
   * Whether the agent takes performance snapshots only. No message of this protocol reports such a limit, so a
   * session never is; the capture toolbar keeps every format enabled.
   */
  public boolean isLimitedToPerformanceSnapshots() {
    return false;
  }

  /**
   * Constant true; no request is made.
   */
  public boolean isCpuProfilingSupported() {
    return true;
  }

  public void setMonitorProfilingMode(final @NotNull MonitorProfilingMode mode) {
    send(
        TimeoutConfig.createDefault(),
        RequestEnvelope.newBuilder()
            .setSetMonitorProfilingMode(SetMonitorProfilingModeRequest.newBuilder()
            .setMode(mode))
            .build());
  }

  public void setThreadProfilingMode(final @NotNull ThreadProfilingMode mode) {
    send(
        TimeoutConfig.createDefault(),
        RequestEnvelope.newBuilder()
            .setSetThreadProfilingMode(SetThreadProfilingModeRequest.newBuilder()
            .setMode(mode))
            .build());
  }

  public void setTelemetryMode(final @NotNull TelemetryMode mode) {
    send(
        TimeoutConfig.createDefault(),
        RequestEnvelope.newBuilder()
            .setSetTelemetryMode(SetTelemetryModeRequest.newBuilder()
            .setMode(mode))
            .build());
  }

  public void setExceptionProfilingMode(final @NotNull ExceptionProfilingMode mode) {
    send(
        TimeoutConfig.createDefault(),
        RequestEnvelope.newBuilder()
            .setSetExceptionProfilingMode(SetExceptionProfilingModeRequest.newBuilder()
            .setMode(mode))
            .build());
  }

  public void resetMonitorProfiling() {
    send(
        TimeoutConfig.createDefault(),
        RequestEnvelope.newBuilder()
            .setResetMonitorProfiling(ResetMonitorProfilingRequest.newBuilder())
            .build());
  }

  public void resetExceptionProfiling() {
    send(
        TimeoutConfig.createDefault(),
        RequestEnvelope.newBuilder()
            .setResetExceptionProfiling(ResetExceptionProfilingRequest.newBuilder())
            .build());
  }

  /**
   * Names are added in the list's order. An empty list still sends a request, just with no table
   * names.
   */
  public void clearEventTables(final @NotNull List<? extends String> tables) {
    ClearEventTablesRequest.Builder b = ClearEventTablesRequest.newBuilder();
    tables.forEach(b::addTableName);
    send(TimeoutConfig.createDefault(), RequestEnvelope.newBuilder().setClearEventTables(b).build());
  }

  /**
   * Copies the repeated field into a new array in the order the agent sent the names.
   */
  public @NotNull String[] getTopEventTableNames() {
    return sendInto(
        TimeoutConfig.createDefault(),
        RequestEnvelope.newBuilder().setGetTopEventTableNames(GetTopEventTableNamesRequest.newBuilder()).build(),
        GetTopEventTableNamesResponse.newBuilder()).build().getTableNameList().toArray(new String[0]);
  }

  public void setAllocationProfilingMode(
      final @NotNull AllocationProfilingMode mode,
      final @NotNull AllocationProfilingOptions options) {
    send(
        TimeoutConfig.createDefault(),
        RequestEnvelope.newBuilder()
            .setSetAllocationProfilingMode(SetAllocationProfilingModeRequest.newBuilder()
                .setMode(mode)
                .setOptions(options))
            .build());
  }

  public void resetAllocationProfiling() {
    send(
        TimeoutConfig.createDefault(),
        RequestEnvelope.newBuilder()
            .setResetAllocationProfiling(ResetAllocationProfilingRequest.newBuilder())
            .build());
  }

  public void forceGc() {
    send(TimeoutConfig.createDefault(), RequestEnvelope.newBuilder().setForceGc(ForceGcRequest.newBuilder()).build());
  }

  /**
   * Carries no payload, ignores any reply body and uses the alternate timeout config.
   */
  public void ping() {
    send(TimeoutConfig.createAlternate(), RequestEnvelope.newBuilder().setPing(PingRequest.newBuilder()).build());
  }

  /**
   * Returns the file path exactly as the agent reports it; isLocal tells whether such a path names
   * a file on this host, and downloadSnapshot takes such a path.
   */
  public @NotNull String captureSnapshot(final @NotNull CaptureSnapshotRequest request) {
    return sendInto(
        TimeoutConfig.createDefault(),
        RequestEnvelope.newBuilder().setCaptureSnapshot(request).build(),
        CaptureSnapshotResponse.newBuilder()).build().getSnapshotFilePath();
  }

  /**
   * Adds only the GUID to the inherited Builder's settings; newSession is the hook that produces
   * the concrete session.
   */
  public static final class AgentSessionBuilder extends Builder<AgentSessionBuilder, AgentSession> {
    /**
     * Empty by default, which createSession replaces with a random value.
     */
    private @NotNull String guid = "";

    private AgentSessionBuilder() {}

    public @NotNull AgentSessionBuilder setGuid(final @NotNull String _guid) {
      guid = _guid;
      return this;
    }

    // An empty GUID means a random one is generated
    protected @NotNull AgentSession createSession(final @NotNull WebSocketClient.Builder clientBuilder) {
      // A new random 20-character string for each created session, so two sessions built without a
      // GUID get different ones.
      final String _guid = guid.isEmpty() ? RandomStrings.randomString(20) : guid;
      return new AgentSession(clientBuilder, _guid);
    }

    @Override
    protected @NotNull AbstractSession newSession(final @NotNull WebSocketClient.Builder clientBuilder) {
      return createSession(clientBuilder);
    }
  }

  public void downloadSnapshot(
      final @NotNull String snapshotPath,
      final @NotNull Consumer<SnapshotDownload> handler) {
    downloadSnapshotRequest(
        DownloadSnapshotRequest
            .newBuilder()
            .setSnapshotPath(snapshotPath), handler);
  }

  /**
   * The executor task waits for the reply stream. Its first message is a length-delimited
   * DownloadSnapshotHeader, and everything after it is snapshot data in the compression the header
   * names.
   */
  public void downloadSnapshotRequest(
      final @NotNull DownloadSnapshotRequest.Builder request,
      final @NotNull Consumer<SnapshotDownload> handler) {
    final WebSocketClient client = getClient();
    ConnectedTasks.callConnected(getExecutor(), () -> client.getSession().request(
        TimeoutConfig.createDefault(),
        RequestEnvelope.newBuilder().setDownloadSnapshot(request).build(),
        connection -> {
          // Both streams close when the handler returns, so the handler must read everything it
          // needs inside accept; a stream kept for later is already closed.
          try (
              final BufferedInputStream in = new BufferedInputStream(connection.getSender())) {
            // Must be parsed before wrapping, because the header itself is not compressed and it
            // names the compression of the bytes that follow.
            final DownloadSnapshotHeader header = ProtoStreams.parseDelimited(DownloadSnapshotHeader.parser(), in);
            try (InputStream snapshotIn = wrapDecompression(in, header)) {
              handler.accept(new SnapshotDownload(connection, header, snapshotIn));
            }
            return null;
          } catch (IOException e) {
            // I/O failures, including a corrupt header or an unsupported compression type, surface
            // as ContextIoException tied to the connection.
            throw new ContextIoException(connection, e);
          }
        }));
  }

  /**
   * Picks a decompressor from the header. Every constant of the enum is covered, so the switch
   * needs no default branch.
   */
  private static @NotNull InputStream wrapDecompression(
      final @NotNull InputStream in,
      final @NotNull DownloadSnapshotHeader header)
      throws IOException {
    return switch (header.getCompressionType()) {
      // raw deflate data, without a zlib header
      case DEFLATE -> new InflaterInputStream(in, new Inflater(true));
      // Returned as is, so the handler reads the buffered stream directly.
      case UNCOMPRESSED -> in;
      case ZSTD -> new ZstdInputStream(in);
      // UNRECOGNIZED is protobuf's value for a number not in this enum; the raw number goes into
      // the message so the unknown type can be identified.
      case UNRECOGNIZED -> throw new IOException("Unsupported compression; type=" + header.getCompressionTypeValue());
    };
  }

  public @NotNull AllocationProfilingOptions getAllocationProfilingOptions() {
    return sendInto(
            TimeoutConfig.createAlternate(),
            RequestEnvelope.newBuilder().setGetAllocationProfilingOptions(GetAllocationProfilingOptionsRequest.newBuilder()).build(),
            GetAllocationProfilingOptionsResponse.newBuilder()
        ).build().getOptions();
  }

  /**
   * Sends the same request as getHeapDumpOnOomOption; this one converts the status code with
   * OomeDumperStatus.of.
   */
  public @NotNull OomeDumperStatus getOomeDumperStatus() {
    return OomeDumperStatus.of(sendInto(
        TimeoutConfig.createDefault(),
        RequestEnvelope.newBuilder().setGetOomeDumperStatus(GetOomeDumperStatusRequest.newBuilder()).build(),
        GetOomeDumperStatusResponse.newBuilder()).build().getStatus());
  }

  /** The agent's OOME dumper status (1 on, 0 off, -1 no diagnostic bean) as the option of that code. */
  public @NotNull HeapDumpOnOomOption getHeapDumpOnOomOption() {
    return HeapDumpOnOomOption.ofCode(sendInto(
        TimeoutConfig.createDefault(),
        RequestEnvelope.newBuilder().setGetOomeDumperStatus(GetOomeDumperStatusRequest.newBuilder()).build(),
        GetOomeDumperStatusResponse.newBuilder()).build().getStatus());
  }

  /**
   * The description is sent verbatim in the request.
   */
  public void advanceGeneration(final @NotNull String description) {
    send(
        TimeoutConfig.createDefault(),
        RequestEnvelope
            .newBuilder()
            .setAdvanceGeneration(AdvanceGenerationRequest.newBuilder().setDescription(description))
            .build());
  }

  /**
   * Reads the database's modification count before the request and sends it, then lets db.load
   * consume the reply stream. With debug logging on, the count after loading is logged next to the
   * earlier one and the elapsed time, e.g. modCount1=3; modCount2=4 when the count rose by one
   * during the load.
   */
  public void queryDatabase(final @NotNull Database db) {
    final Stopwatch w = new Stopwatch();
    final int modCount1 = db.getModCount();
    queryDatabaseStream(modCount1, db::load);
    if (ProtoStreams.debugLogging) {
      final int modCount2 = db.getModCount();
      Logger2.info("queryDatabase; modCount1=" + modCount1 + "; modCount2=" + modCount2 + "; w=" + w);
    }
  }

  @Asserted
  public void queryDatabaseStream(final int modCount, final @NotNull Consumer<InputStream> handler) {
    // Precondition: the call fails if made on the event thread.
    Preconditions2.assertNotOnEventThread();
    final QueryDatabaseRequest.Builder qr = QueryDatabaseRequest.newBuilder().setModCount(modCount);
    final RequestEnvelope env = RequestEnvelope.newBuilder().setQueryDatabase(qr).build();

    final WebSocketClient client = getClient();
    // Uses runConnected, where downloadSnapshotRequest uses callConnected; the stream given to the
    // handler is closed once accept returns.
    ConnectedTasks.runConnected(
        getExecutor(),
        () -> client.getSession().request(
            TimeoutConfig.createDefault(),
            env,
            conn -> {
              // Only buffers the raw sender stream: the handler gets no header parsing and no
              // decompression, unlike in downloadSnapshotRequest.
              try (BufferedInputStream in = new BufferedInputStream(conn.getSender())) {
                handler.accept(in);
              } catch (IOException e) {
                throw new ContextIoException(conn, e);
              }
              return null;
            }));
  }

  /**
   * Uses the shared default instance as an empty request.
   */
  public void gatherClassInstanceStatistics() {
    send(
        TimeoutConfig.createDefault(),
        RequestEnvelope
            .newBuilder()
            .setGatherClassInstanceStatistics(GatherClassInstanceStatisticsRequest.getDefaultInstance())
            .build());
  }

  public @NotNull String getDatabaseStatistics() {
    return sendInto(
        TimeoutConfig.createDefault(),
        RequestEnvelope
            .newBuilder()
            .setGetDatabaseStatistics(GetDatabaseStatisticsRequest.newBuilder())
            .build(),
        GetDatabaseStatisticsResponse.newBuilder()).build().getResult();
  }

  /**
   * Converts each entry's numeric mode with ProbeActivityMode.findByValue. A single unknown value
   * throws UnexpectedValueException, and no map is returned. A class name repeated in the reply
   * keeps its last mode, and an empty reply gives an empty map.
   */
  public @NotNull HashMap<String, ProbeActivityMode> getProbes() {
    GetProbesResponse b = sendInto(
        TimeoutConfig.createDefault(),
        RequestEnvelope.newBuilder().setGetProbes(GetProbesRequest.newBuilder()).build(),
        GetProbesResponse.newBuilder()).build();
    final List<ProtoProbeMode> modes = b.getModeList();
    final HashMap<String, ProbeActivityMode> r = new HashMap<>(modes.size());
    for (ProtoProbeMode m : modes) {
      final int modeValue = m.getMode();
      final ProbeActivityMode mode = ProbeActivityMode.findByValue(modeValue);
      if (mode == null) {
        throw new UnexpectedValueException(modeValue);
      } else {
        r.put(m.getProbeClassName(), mode);
      }
    }
    return r;
  }

  /**
   * Each entry becomes one ProtoProbeMode carrying the enum's myValue number, the same number
   * getProbes maps back. Entries go out in the map's iteration order.
   */
  public void setProbes(final @NotNull HashMap<String, ProbeActivityMode> modes) {
    final List<ProtoProbeMode> protoModes = new ArrayList<>(modes.size());
    for (Map.Entry<String, ProbeActivityMode> e : modes.entrySet()) {
      protoModes.add(
          ProtoProbeMode.newBuilder()
              .setProbeClassName(e.getKey())
              .setMode(e.getValue().myValue)
              .build());
    }
    send(
        TimeoutConfig.createDefault(),
        RequestEnvelope
            .newBuilder()
            .setSetProbes(SetProbesRequest.newBuilder().addAllMode(protoModes))
            .build());
  }

  public @NotNull String getTriggers() {
    return sendInto(
        TimeoutConfig.createDefault(),
        RequestEnvelope
            .newBuilder()
            .setGetTriggers(GetTriggersRequest.newBuilder())
            .build(),
        GetTriggersResponse.newBuilder()).build().getTriggersDescription();
  }

  /**
   * The append flag and the description text are passed to the agent unchanged; nothing is parsed
   * here.
   */
  public void setTriggers(final @NotNull String triggersDescription, final boolean append) {
    send(
        TimeoutConfig.createDefault(),
        RequestEnvelope
            .newBuilder()
            .setSetTriggers(
                SetTriggersRequest
                    .newBuilder()
                    .setTriggersDescription(triggersDescription)
                    .setAppend(append))
            .build());
  }

  /**
   * Returns the response's repeated field itself, which is an unmodifiable protobuf list, not a
   * copy.
   */
  public @NotNull List<ProtoDownloadableSnapshot> getDownloadableSnapshots() {
    return sendInto(
        TimeoutConfig.createDefault(),
        RequestEnvelope
            .newBuilder()
            .setGetDownloadableSnapshots(GetDownloadableSnapshotsRequest.newBuilder())
            .build(),
        GetDownloadableSnapshotsResponse.newBuilder()).build().getDownloadableSnapshotList();
  }

  /**
   * Unlike the other resets, this sends from a task run through ConnectedTasks.runConnected on the
   * session executor.
   */
  public void resetTelemetry() {
    ConnectedTasks.runConnected(
        getExecutor(),
        () -> send(
            TimeoutConfig.createDefault(),
            RequestEnvelope
                .newBuilder()
                .setResetTelemetry(ResetTelemetryRequest.newBuilder())
                .build()));
  }

  /**
   * Sends through ConnectedTasks.runConnected on the executor, as resetTelemetry does.
   */
  public void resetThreadProfiling() {
    ConnectedTasks.runConnected(
        getExecutor(),
        () -> send(
            TimeoutConfig.createDefault(),
            RequestEnvelope
                .newBuilder()
                .setResetThreadProfiling(ResetThreadProfilingRequest.newBuilder())
                .build()));
  }

  /**
   * Returns the reply's repeated config field as is and uses the alternate timeout config.
   */
  public @NotNull List<? extends JfrConfig> getJfrConfigs() {
    return sendInto(
        TimeoutConfig.createAlternate(),
        RequestEnvelope
            .newBuilder()
            .setGetJfrConfigs(GetJfrConfigsRequest.newBuilder())
            .build(),
        GetJfrConfigsResponse.newBuilder()).build().getConfigList();
  }

  public @NotNull JfrRecordingOptions getJfrRecordingOptions() {
    return sendInto(
        TimeoutConfig.createAlternate(),
        RequestEnvelope
            .newBuilder()
            .setGetJfrRecordingOptions(GetJfrRecordingOptionsRequest.newBuilder())
            .build(),
        GetJfrRecordingOptionsResponse.newBuilder()).build().getOptions();
  }

  public void setJfrMode(final @NotNull JfrMode mode, final @NotNull JfrRecordingOptions options) {
    send(
        TimeoutConfig.createDefault(),
        RequestEnvelope
            .newBuilder()
            .setSetJfrMode(SetJfrModeRequest
                .newBuilder()
                .setMode(mode)
                .setOptions(options))
            .build());
  }

  public void resetJfr() {
    send(
        TimeoutConfig.createDefault(),
        RequestEnvelope
            .newBuilder()
            .setResetJfr(ResetJfrRequest.newBuilder())
            .build());
  }

  public @NotNull GetVmInfoResponse getVmInfo() {
    return sendInto(
        TimeoutConfig.createDefault(),
        RequestEnvelope.newBuilder().setGetVmInfo(GetVmInfoRequest.getDefaultInstance()).build(),
        GetVmInfoResponse.newBuilder()).build();
  }

  /**
   * Both arguments go into the SleepRequest unchanged; indefinateProgress sets the
   * indefiniteProgress field.
   */
  public void sleep(final int timeoutMs, final boolean indefinateProgress) {
    send(
        TimeoutConfig.createDefault(),
        RequestEnvelope
            .newBuilder()
            .setSleep(SleepRequest
                .newBuilder()
                .setTimeoutMs(timeoutMs)
                .setIndefiniteProgress(indefinateProgress))
            .build());
  }

  /**
   * ByteString.copyFrom copies message, so changing the array after the call does not alter the
   * request. The three ints go into the request unchanged, and the consumer gets the reply frame
   * stream, which is closed once it returns.
   */
  public void echo(
      final byte[] message,
      final int repeat,
      final int maxFramePayloadSize,
      final int ackFrameInterval,
      final Consumer<FrameInputStream> consumer) {
    final WebSocketClient client = getClient();
    ConnectedTasks.callConnected(
        getExecutor(),
        () -> client.getSession().request(
            TimeoutConfig.createDefault(),
            RequestEnvelope
                .newBuilder()
                .setEchoRequest(EchoRequest
                    .newBuilder()
                    .setMessage(ByteString.copyFrom(message))
                    .setRepeat(repeat)
                    .setMaxFramePayloadSize(maxFramePayloadSize)
                    .setAckFrameInterval(ackFrameInterval))
                .build(),
            connection -> {
              try (FrameInputStream in = connection.getSender()) {
                consumer.accept(in);
              }
              return null;
            }));
  }

  /**
   * Sends the message in an ErrorRequest with the alternate timeout config and reads no reply
   * body.
   */
  public void error(final @NotNull String message) {
    send(
        TimeoutConfig.createAlternate(),
        RequestEnvelope
            .newBuilder()
            .setErrorRequest(ErrorRequest.newBuilder().setMessage(message))
            .build());
  }

  /**
   * Returns the whole response rather than a single field.
   */
  public @NotNull GetProgressResponse getProgress() {
    return sendInto(
        TimeoutConfig.createAlternate(),
        RequestEnvelope.newBuilder().setGetProgress(GetProgressRequest.getDefaultInstance()).build(),
        GetProgressResponse.newBuilder()).build();
  }

  @Override
  public String toString() {
    // Prints "null" before agent info has arrived; otherwise prints the message in protobuf text
    // format on a single line.
    final String agentInfoStr = agentInfo != null ? TextFormat.printer().emittingSingleLine(true).printToString(agentInfo) : "null";
    return getClass().getName() + "@" + Integer.toHexString(hashCode()) + "{" +
        "transport=" + getTransport() +
        "; agentInfo=" + agentInfoStr +
        "; }";
  }
}
