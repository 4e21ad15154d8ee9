/*
 * Acts as the client side of a profiling agent connection. Most public methods wrap one protobuf
 * request in a RequestEnvelope and pass it to the inherited send or request, marked with either
 * BrokerRequests.lightweight() or BrokerRequests.regular(). Snapshot download, database query and
 * echo instead open a response stream through ConnectionHelper and hand it to a caller-supplied
 * consumer while the stream is still open. Agent info, the cached status and the listener list are
 * the shared state: refreshAgentInfo must have filled agentInfo before getAgentInfo is called, and
 * only changes made through setStatus notify listeners. The client also answers incoming UI info
 * requests, and instances are built through Builder with a fixed or random guid.
 */
package com.alvero.client;

import com.google.protobuf.ByteString;
import com.google.protobuf.TextFormat;
import com.alvero.Natives;
import com.alvero.util.ConfigKey;
import com.alvero.util.NegativeValueException;
import com.alvero.util.QueryWriter;
import com.alvero.support.RandomStrings;
import com.alvero.util.StringUtil;
import com.alvero.util2.log.Log;
import com.alvero.api.ProbeActivityMode;
import com.alvero.client.transport.AgentConnection;
import com.alvero.client.transport.BrokerRequests;
import com.alvero.client.transport.EnvelopeCodec;
import com.alvero.client.transport.RequestContext;
import com.alvero.client.transport.RequestSender;
import com.alvero.client.transport.ResponseStream;
import com.alvero.client.transport.error.RequestException;
import com.alvero.contract.BackgroundThread;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.protocol.cloud_ui.generated.GetUiInfoResponse;
import com.alvero.protocol.cloud_ui.generated.UiRequestEnvelope;
import com.alvero.protocol.generated.AdvanceGenerationRequest;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.AllocationProfilingSettings;
import com.alvero.protocol.generated.CaptureSnapshotRequest;
import com.alvero.protocol.generated.CaptureSnapshotRequestV2;
import com.alvero.protocol.generated.CaptureSnapshotResponse;
import com.alvero.protocol.generated.ClearEventTablesRequest;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.DownloadSnapshotHeader;
import com.alvero.protocol.generated.DownloadSnapshotRequest;
import com.alvero.protocol.generated.EchoRequest;
import com.alvero.protocol.generated.ErrorRequest;
import com.alvero.protocol.generated.ExceptionProfilingMode;
import com.alvero.protocol.generated.ForceGcRequest;
import com.alvero.protocol.generated.GatherClassInstanceStatisticsRequest;
import com.alvero.protocol.generated.GetAgentInfoRequest;
import com.alvero.protocol.generated.GetAgentInfoResponse;
import com.alvero.protocol.generated.GetAllocationProfilingSettingsRequest;
import com.alvero.protocol.generated.GetAllocationProfilingSettingsResponse;
import com.alvero.protocol.generated.GetDatabaseStatisticsRequest;
import com.alvero.protocol.generated.GetDatabaseStatisticsResponse;
import com.alvero.protocol.generated.GetDownloadableSnapshotsRequest;
import com.alvero.protocol.generated.GetDownloadableSnapshotsResponse;
import com.alvero.protocol.generated.GetJfrConfigsRequest;
import com.alvero.protocol.generated.GetJfrConfigsResponse;
import com.alvero.protocol.generated.GetJfrRecordingSettingsRequest;
import com.alvero.protocol.generated.GetJfrRecordingSettingsResponse;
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
import com.alvero.protocol.generated.JfrRecordingSettings;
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
import com.alvero.protocol.generated.SnapshotFormat;
import com.alvero.protocol.generated.TelemetryMode;
import com.alvero.protocol.generated.ThreadProfilingMode;
import com.alvero.support.SupportLevel;
import com.alvero.snapshot.DatabaseTable;
import com.alvero.snapshot.ProtoUtil;
import com.alvero.net.connection.Connection;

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

/** use {@link Builder} */
public final class AgentClient extends AbstractClient<AgentClient> {
  /**
   * When true, updateAgentInfo forces hostIdMatched to false whatever the agent reports.
   */
  public static final boolean debugSnapshotDownload =
      ConfigKey.getBoolean("yk.debug.snapshot.download", false);

  /**
   * Synchronized so that listeners can be added or removed from other threads while status changes
   * are being fired.
   */
  private final @NotNull List<AgentStatusListener> listeners =
      Collections.synchronizedList(new ArrayList<>());
  /**
   * Identifies this client in GetUiInfo replies and is carried over unchanged by copy().
   */
  private final @NotNull String guid;

  /**
   * Set on each agent info update and read through isHostIdMatched().
   */
  private boolean hostIdMatched;

  /**
   * Null until the first refreshAgentInfo. Once set, each later agent info must carry the same
   * agent guid.
   */
  private @Nullable GetAgentInfoResponse agentInfo;

  public @Nullable Connection transport;

  /**
   * Explicit address set by the caller. When null, getAddress falls back to the transport's
   * address.
   */
  private @Nullable InetSocketAddress address;

  /**
   * Cached result of the last status fetch. It starts at AgentStatus.DEFAULT so that getStatus
   * never returns null.
   */
  private @NotNull AgentStatus status = AgentStatus.DEFAULT;

  public static @NotNull Builder builder() {
    return new AgentClient.Builder();
  }

  /**
   * Registering handleRequest here means incoming requests on this client's connection are
   * answered by this instance from the moment it exists.
   */
  private AgentClient(@NotNull AgentConnection.ConnectionConfig connectionConfig, @NotNull String guid) {
    super(connectionConfig);
    this.guid = guid;
    setRequestHandler(this::handleRequest);
  }

  /**
   * Builds a fresh client with the same connection config and guid. Agent info, status, address
   * and listeners start again from their defaults, because the constructor does not copy them.
   */
  public @NotNull AgentClient copy() {
    return new AgentClient(getConfig(), this.guid);
  }

  /**
   * Decodes an incoming UI envelope. Only a GetUiInfo request gets a reply; any other request is
   * rejected with its full text in the error message.
   */
  private void handleRequest(@NotNull RequestContext context) {
    final var request = UiRequestEnvelope.newBuilder();
    EnvelopeCodec.readRequest(context, request);

    final var r = request.build();
    if (r.hasGetUiInfo()) {
      EnvelopeCodec.writeResponse(
          context,
          getUiInfo()
      );
    }
    else {
      context.error("Unsupported request; " + r);
    }
  }

  /**
   * Reports this client's guid, the local host name and the user.name setting. An empty user name
   * is sent when that setting is absent.
   */
  public @NotNull GetUiInfoResponse getUiInfo() {
    return GetUiInfoResponse.newBuilder()
        .setGuid(this.guid)
        .setHost(Natives.getHostName())
        .setUser(ConfigKey.getString("user.name", ""))
        .setUiFullName("Example .NET Profiler 2025.9-b193")
        .build();
  }

  /**
   * Talks to the given connection's sender directly instead of going through request(). Agent info
   * is fetched first, so a guid mismatch throws before any status is read. The status is assigned
   * to the field without going through setStatus, so no listener fires for this refresh.
   */
  @Override
  protected void refreshAgentInfo(@NotNull AgentConnection connection) {
    final RequestSender sender = connection.getRequestSender();
    {
      var g = GetAgentInfoResponse.newBuilder();
      sender.request(
          BrokerRequests.lightweight(),
          RequestEnvelope.newBuilder().setGetAgentInfo(GetAgentInfoRequest.newBuilder()).build(),
          g
      );
      updateAgentInfo(g.build());
    }
    {
      var g = GetStatusResponse.newBuilder();
      sender.request(
          BrokerRequests.lightweight(),
          RequestEnvelope.newBuilder().setGetStatus(GetStatusRequest.newBuilder()).build(),
          g
      );
      this.status = AgentStatus.of(g.build());
    }
  }

  /**
   * Prefers an address set explicitly through setAddress. The field is read into a local once, so
   * a concurrent setAddress(null) between the null check and the return cannot yield null.
   */
  public @NotNull InetSocketAddress getAddress() {
    final var address = this.address;
    return address != null ? address : getTransportAddress();
  }

  public void setAddress(@Nullable InetSocketAddress address) {
    this.address = address;
  }

  /**
   * The first call just stores the info. Any later call whose guid differs from the stored one
   * throws ConnectionMismatchException, and agentInfo is left unchanged, which means the
   * connection now reaches a different agent.
   */
  private void updateAgentInfo(@NotNull GetAgentInfoResponse m) {
    if (this.agentInfo != null) {
      if (!this.agentInfo.getGuid().equals(m.getGuid())) {
        throw new ConnectionMismatchException(getConnectionInfo());
      }
    }

    // The result is false whenever debugSnapshotDownload is on; otherwise it comes from
    // Natives.matchHostId on the agent's host id.
    hostIdMatched = !debugSnapshotDownload && Natives.matchHostId(m.getHostId(), true);

    this.agentInfo = m;
  }

  /**
   * Fails through Checks.notNull if called before refreshAgentInfo has stored any agent info.
   */
  public @NotNull GetAgentInfoResponse getAgentInfo() {
    return Checks.notNull(agentInfo);
  }

  public boolean isHostIdMatched() {
    return hostIdMatched;
  }

  public void refreshStatus() {
    fetchStatus();
  }

  /**
   * Registering the same listener twice trips the assertion, so each listener is notified at most
   * once per change.
   */
  public void addListener(@NotNull AgentStatusListener listener) {
    Checks.assertFalse(listeners.contains(listener));
    listeners.add(listener);
  }

  public void removeListener(@NotNull AgentStatusListener listener) {
    listeners.remove(listener);
  }

  /**
   * Iterates over an array copy of the list, so a listener that adds or removes listeners inside
   * its callback does not disturb this loop.
   */
  private void fireStatusChanged(
      @NotNull AgentStatus oldStatus,
      @NotNull AgentStatus newStatus
  ) {
    for (var l : listeners.toArray(new AgentStatusListener[0])) {
      l.agentStatusChanged(oldStatus, newStatus);
    }
  }

  /**
   * Unlike refreshAgentInfo, this path goes through setStatus, so listeners hear about the change.
   * The returned value is the cached field, which equals the fetched status after setStatus runs.
   */
  public @NotNull AgentStatus fetchStatus() {
    var response = request(
        BrokerRequests.lightweight(),
        RequestEnvelope.newBuilder().setGetStatus(GetStatusRequest.newBuilder()).build(),
        GetStatusResponse.newBuilder()
    );
    this.setStatus(AgentStatus.of(response.build()));
    return status;
  }

  public @NotNull AgentStatus getStatus() {
    return status;
  }

  /**
   * Equal statuses return early, so listeners fire only on a real change. The field is written
   * before firing, so a listener calling getStatus() already sees newStatus.
   */
  private void setStatus(@NotNull AgentStatus newStatus) {
    AgentStatus oldStatus = this.status;
    if (oldStatus.equals(newStatus)) {
      return;
    }

    this.status = newStatus;
    fireStatusChanged(oldStatus, newStatus);
  }

  /**
   * A null settings string leaves the settings field unset in the request, so the agent receives
   * the protobuf default instead of a value.
   */
  public void setCpuProfilingMode(@NotNull CpuProfilingMode mode, @Nullable String nullableSettings) {
    final var m = SetCpuProfilingModeRequest.newBuilder().setMode(mode);
    if (nullableSettings != null) {
      m.setSettings(nullableSettings);
    }

    send(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setSetCpuProfilingMode(m).build()
    );
  }

  public void resetCpuProfiling() {
    send(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setResetCpuProfiling(ResetCpuProfilingRequest.newBuilder()).build()
    );
  }

  public boolean isLegacyAgent() {
    return false;
  }

  public void setMonitorProfilingMode(@NotNull MonitorProfilingMode mode) {
     send(
        BrokerRequests.regular(),
         RequestEnvelope.newBuilder().setSetMonitorProfilingMode(SetMonitorProfilingModeRequest.newBuilder().setMode(mode)).build()
    );
  }

  public void setThreadProfilingMode(@NotNull ThreadProfilingMode mode) {
    send(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setSetThreadProfilingMode(SetThreadProfilingModeRequest.newBuilder().setMode(mode)).build()
    );
  }

  public void setTelemetryMode(@NotNull TelemetryMode mode) {
    send(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setSetTelemetryMode(SetTelemetryModeRequest.newBuilder().setMode(mode)).build()
    );
  }

  public void setExceptionProfilingMode(@NotNull ExceptionProfilingMode mode) {
    send(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setSetExceptionProfilingMode(SetExceptionProfilingModeRequest.newBuilder().setMode(mode)).build()
    );
  }

  public void resetMonitorProfiling() {
    send(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setResetMonitorProfiling(ResetMonitorProfilingRequest.newBuilder()).build()
    );
  }

  public void resetExceptionProfiling() {
    send(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setResetExceptionProfiling(ResetExceptionProfilingRequest.newBuilder()).build()
    );
  }

  /**
   * Each name is added in list order. An empty list sends a request with no table names.
   */
  public void clearEventTables(@NotNull List<? extends String> tableNames) {
    final var m = ClearEventTablesRequest.newBuilder();
    tableNames.forEach(m::addTableName);
    send(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setClearEventTables(m).build()
    );
  }

  /**
   * Copies the response's repeated field into a new array, so callers can modify the result
   * without touching the protobuf message.
   */
  public @NotNull String[] getTopEventTableNames() {
    var r = request(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setGetTopEventTableNames(GetTopEventTableNamesRequest.newBuilder()).build(),
        GetTopEventTableNamesResponse.newBuilder()
    );

    return r.build().getTableNameList().toArray(new String[0]);
  }

  public void setAllocationProfiling(@NotNull AllocationProfilingMode mode,   @NotNull AllocationProfilingSettings settings) {
    send(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder()
            .setSetAllocationProfilingMode(
                SetAllocationProfilingModeRequest.newBuilder()
                    .setMode(mode)
                    .setSettings(settings)
            )
            .build()
    );
  }

  public void resetAllocationProfiling() {
    send(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setResetAllocationProfiling(ResetAllocationProfilingRequest.newBuilder()).build()
    );
  }

  public void forceGc() {
    send(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setForceGc(ForceGcRequest.newBuilder()).build()
    );
  }

  public void ping() {
    send(
        BrokerRequests.lightweight(),
        RequestEnvelope.newBuilder().setPing(PingRequest.newBuilder()).build()
    );
  }

  /**
   * Null directory and file name are turned into empty strings, because protobuf string setters
   * throw on null. The agent's reply supplies the path that is returned, which may differ from the
   * preferred directory.
   */
  public @NotNull String captureSnapshot(
      long snapshotFlags,
      @Nullable String preferredSnapshotDir,
      @Nullable String optionalFileName
  ) {
    final var r = RequestEnvelope.newBuilder().setCaptureSnapshot(
        CaptureSnapshotRequest.newBuilder()
            .setSnapshotFlags(snapshotFlags)
            .setPreferredSnapshotDir(StringUtil.nullToEmpty(preferredSnapshotDir))
            .setOptionalFileName(StringUtil.nullToEmpty(optionalFileName))
    ).build();

    var res = request(
        BrokerRequests.regular(),
        r,
        CaptureSnapshotResponse.newBuilder()
    );
    final var snapshotFilePath = res.build().getSnapshotFilePath();
    return snapshotFilePath;
  }

  /**
   * Same flow as captureSnapshot, except that the request carries a SnapshotFormat instead of raw
   * flags. The path comes back in the same response type.
   */
  public @NotNull String captureSnapshotV2(
      @NotNull SnapshotFormat snapshotFormat,
      @Nullable String preferredSnapshotDir,
      @Nullable String optionalFileName
  ) {
    final var r = RequestEnvelope.newBuilder().setCaptureSnapshotV2(
        CaptureSnapshotRequestV2.newBuilder()
            .setSnapshotFormat(snapshotFormat)
            .setPreferredSnapshotDir(StringUtil.nullToEmpty(preferredSnapshotDir))
            .setOptionalFileName(StringUtil.nullToEmpty(optionalFileName))
    ).build();

    var res = request(
        BrokerRequests.regular(),
        r,
        CaptureSnapshotResponse.newBuilder()
    );
    final var snapshotFilePath = res.build().getSnapshotFilePath();
    return snapshotFilePath;
  }

  /**
   * Builds a request that names only the snapshot path and hands it to downloadSnapshotByRequest.
   */
  public void downloadSnapshot(@NotNull String snapshotPath, @NotNull Consumer<SnapshotDownload> consumer) {
      downloadSnapshotByRequest(
          DownloadSnapshotRequest.newBuilder()
              .setSnapshotPath(snapshotPath),
          consumer
      );
  }

  /**
   * The connection is taken once, before the call, and that one connection serves the whole
   * stream.
   */
  public void downloadSnapshotByRequest(@NotNull DownloadSnapshotRequest.Builder request, @NotNull Consumer<SnapshotDownload> consumer) {
    final var connection = getConnection();

    ConnectionHelper.call(
        getCallContext(),
        () -> connection
            .getRequestSender()
            .requestStream(
                BrokerRequests.regular(),
                RequestEnvelope.newBuilder().setDownloadSnapshot(request).build(),
                context -> {
                  // The response begins with a length-delimited DownloadSnapshotHeader. The header
                  // is parsed from the same buffered stream, so the stream position ends right
                  // where the snapshot body starts.
                  try (
                      final var bufferedStream = new BufferedInputStream(context.getResponseStream())
                  ) {
                    final var header = ProtoUtil.parseDelimited(DownloadSnapshotHeader.parser(), bufferedStream);
                    // Both streams are closed as soon as the consumer returns, so the consumer
                    // must read everything it needs inside accept and must not keep the stream.
                    try (
                        final InputStream decompressedStream = wrapDecompression(bufferedStream, header)
                        ) {
                      consumer.accept(new SnapshotDownload(context, header, decompressedStream));
                    }
                  } catch (IOException e) {
                    // I/O failures while reading or decompressing are rethrown as RequestException
                    // tied to this request's context.
                    throw new RequestException(context, e);
                  }
                  // The stream callback must return a value; this download produces nothing beyond
                  // what the consumer has already received.
                  return null;
                }
            )
    );
  }

  /**
   * Picks the decoder named by the header. Unknown numeric compression values arrive as
   * UNRECOGNIZED and fail with that raw value. A switch expression over the enum must cover every
   * constant, so adding a compression type to the protocol forces a case here.
   */
  private static @NotNull InputStream wrapDecompression(
      @NotNull InputStream inputStream,
      @NotNull DownloadSnapshotHeader header
  ) throws IOException {
    return switch (header
        .getCompressionType()
    ) {
      case UNCOMPRESSED -> inputStream;
      case UNRECOGNIZED -> throw new IOException("Unsupported compression; type=" + header.getCompressionTypeValue());
      case ZSTD -> new ZstdInputStream(inputStream);
      // Passing true to Inflater expects raw deflate data with no zlib header or checksum.
      case DEFLATE -> new InflaterInputStream(
          inputStream,
          new Inflater(true)
      );
    };
  }

  public @NotNull AllocationProfilingSettings getAllocationProfilingSettings() {
      final var response = request(
          BrokerRequests.lightweight(),
          RequestEnvelope.newBuilder().setGetAllocationProfilingSettings(GetAllocationProfilingSettingsRequest.newBuilder()).build(),
          GetAllocationProfilingSettingsResponse.newBuilder()
      );
      return response.build().getSettings();
  }

  public @NotNull SupportLevel getSupportLevel() {
    return SupportLevel.UNSUPPORTED;
  }

  public void advanceGeneration(@NotNull String description) {
    send(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setAdvanceGeneration(AdvanceGenerationRequest.newBuilder().setDescription(description)).build()
    );
  }

  /**
   * The table's modification count is read before the query and sent with it, so that the agent
   * can relate its reply to the state the table is in. The received stream is handed to the
   * table's load method.
   */
  public void queryDatabase(@NotNull DatabaseTable w) {
    final var writer = new QueryWriter();

    final int modCount1 = w.getModCount();
    queryDatabaseStream(
        modCount1,
        w::load
    );
    // Logging both counts shows whether loading the reply changed the table's modification count.
    if (ProtoUtil.DEBUG) {
      Log.debug("queryDatabase; modCount1=" + modCount1 + "; modCount2=" + w.getModCount() + "; w=" + writer);
    }
  }

  /**
   * Blocks until the whole response has been consumed, so it belongs off the UI thread, as the
   * annotation marks.
   */
  @BackgroundThread
  public void queryDatabaseStream(int modCount, @NotNull Consumer<InputStream> consumer) {
    final var request = QueryDatabaseRequest.newBuilder()
        .setModCount(modCount);

    final var envelope = RequestEnvelope.newBuilder().setQueryDatabase(request).build();
    final var connection = getConnection();

    ConnectionHelper.run(
        getCallContext(),
        () -> {
          connection
              .getRequestSender().requestStream(
                  BrokerRequests.regular(),
                  envelope,
                  context -> {
                    // The consumer gets a buffered view of the response, which is closed right
                    // after accept returns. IOExceptions are rethrown as RequestException for this
                    // context.
                    try (
                        final var bufferedStream = new BufferedInputStream(context.getResponseStream())
                    ) {
                      consumer.accept(bufferedStream);
                    } catch (IOException e) {
                      throw new RequestException(context, e);
                    }
                    return null;
                  }
              );
        }
    );
  }

  public void gatherClassInstanceStatistics() {
    final var request = GatherClassInstanceStatisticsRequest.newBuilder().build();

    send(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setGatherClassInstanceStatistics(request).build()
    );
  }

  public @NotNull String getDatabaseStatistics() {
    final var request = GetDatabaseStatisticsRequest.newBuilder().build();

    var r = request(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setGetDatabaseStatistics(request).build(),
        GetDatabaseStatisticsResponse.newBuilder()
    );

    return r.build().getResult();
  }

  /**
   * Converts each proto entry into a map entry keyed by probe class name. If two entries share a
   * class name, the later one overwrites the earlier.
   */
  public @NotNull HashMap<String, ProbeActivityMode> getProbes() {
    final var request = GetProbesRequest.newBuilder().build();

    var r = request(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setGetProbes(request).build(),
        GetProbesResponse.newBuilder()
    );

    final var m = r.build().getModeList();

    final var result = new HashMap<String, ProbeActivityMode>(m.size());

    for (ProtoProbeMode protoProbeMode : m) {
      final String probeClassName = protoProbeMode.getProbeClassName();
      final int modeOrdinal = protoProbeMode.getMode();

      // An int with no matching ProbeActivityMode aborts the whole call with
      // NegativeValueException carrying that int, so no partial map is returned.
      final var mode = ProbeActivityMode.findByValue(modeOrdinal);
      if (mode == null) {
        throw new NegativeValueException(modeOrdinal);
      }
      result.put(probeClassName, mode);
    }

    return result;
  }

  /**
   * The reverse of getProbes: each enum is sent as its myValue, the same number findByValue maps
   * back. The entry order follows the HashMap iteration order.
   */
  public void setProbes(@NotNull HashMap<String, ProbeActivityMode> m) {
    final var modes = new ArrayList<ProtoProbeMode>(m.size());

    for (Map.Entry<String, ProbeActivityMode> e : m.entrySet()) {
      modes.add(ProtoProbeMode.newBuilder()
          .setProbeClassName(e.getKey())
          .setMode(e.getValue().myValue)
          .build()
      );
    }

    final var request = SetProbesRequest.newBuilder()
        .addAllMode(modes)
        .build();

    send(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setSetProbes(request).build()
    );
  }

  public @NotNull String getTriggers() {
    final var request = GetTriggersRequest.newBuilder().build();

    var r = request(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setGetTriggers(request).build(),
        GetTriggersResponse.newBuilder()
    );

    return r.build().getTriggersDescription();
  }

  /**
   * With append true, the given trigger description is sent as an addition; with false it is sent
   * for the agent to apply as the full set.
   */
  public void setTriggers(@NotNull String triggers, boolean append) {
    final var request = SetTriggersRequest.newBuilder()
        .setTriggersDescription(triggers)
        .setAppend(append)
        .build();

    send(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setSetTriggers(request).build()
    );
  }

  public @NotNull List<? extends ProtoDownloadableSnapshot> getDownloadableSnapshots() {
    final var r = request(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setGetDownloadableSnapshots(GetDownloadableSnapshotsRequest.newBuilder()).build(),
        GetDownloadableSnapshotsResponse.newBuilder()
    );

    return r.build().getDownloadableSnapshotList();
  }

  /**
   * Unlike most senders here, this send runs inside ConnectionHelper.run with the call context.
   */
  public void resetTelemetry() {
    ConnectionHelper.run(
        getCallContext(),
        () -> {
          send(
              BrokerRequests.regular(),
              RequestEnvelope.newBuilder().setResetTelemetry(ResetTelemetryRequest.newBuilder()).build()
          );
        }
    );
  }

  /**
   * Wrapped in ConnectionHelper.run with the call context, as resetTelemetry is.
   */
  public void resetThreadProfiling() {
    ConnectionHelper.run(
        getCallContext(),
        () -> {
          send(
              BrokerRequests.regular(),
              RequestEnvelope.newBuilder().setResetThreadProfiling(ResetThreadProfilingRequest.newBuilder()).build()
          );
        }
    );
  }

  public @NotNull List<? extends JfrConfig> getJfrConfigs() {
    final var r = request(
        BrokerRequests.lightweight(),
        RequestEnvelope.newBuilder().setGetJfrConfigs(GetJfrConfigsRequest.newBuilder()).build(),
        GetJfrConfigsResponse.newBuilder()
    );

    return r.build().getConfigList();
  }

  public @NotNull JfrRecordingSettings  getJfrRecordingSettings() {
    final var r = request(
        BrokerRequests.lightweight(),
        RequestEnvelope.newBuilder().setGetJfrRecordingSettings(GetJfrRecordingSettingsRequest.newBuilder()).build(),
        GetJfrRecordingSettingsResponse.newBuilder()
    );

    return r.build().getSettings();
  }

  public void setJfrMode(@NotNull JfrMode mode, @NotNull JfrRecordingSettings settings) {
    send(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder()
            .setSetJfrMode(
                SetJfrModeRequest.newBuilder()
                    .setMode(mode)
                    .setSettings(settings)
            )
            .build()
    );
  }

  public void resetJfr() {
    send(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setResetJfr(ResetJfrRequest.newBuilder()).build()
    );
  }

  public @NotNull GetVmInfoResponse getVmInfo() {
    var r = request(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder().setGetVmInfo(GetVmInfoRequest.getDefaultInstance()).build(),
        GetVmInfoResponse.newBuilder()
    );

    return r.build();
  }

  public void sleep(int timeoutMs, boolean indefiniteProgress) {
    send(
        BrokerRequests.regular(),
        RequestEnvelope.newBuilder()
            .setSleep(
                SleepRequest.newBuilder()
                    .setTimeoutMs(timeoutMs)
                    .setIndefiniteProgress(indefiniteProgress)
            )
            .build()
    );
  }

  /**
   * Asks the agent to return the message the given number of times, with the given maximum frame
   * payload and ack interval. The raw response stream goes to the consumer and is closed when
   * accept returns.
   */
  public void echo(
      byte[] message, int repeat, int maxFramePayloadSize, int ackFrameInterval,
      Consumer<ResponseStream> consumer
  ) {
    final var connection = getConnection();
    ConnectionHelper.call(
        getCallContext(),
        () -> connection
            .getRequestSender()
            .requestStream(
                BrokerRequests.regular(),
                RequestEnvelope.newBuilder()
                    .setEchoRequest(
                        EchoRequest.newBuilder()
                            .setMessage(ByteString.copyFrom(message))
                            .setRepeat(repeat)
                            .setMaxFramePayloadSize(maxFramePayloadSize)
                            .setAckFrameInterval(ackFrameInterval)
                    )
                    .build(),
                context -> {
                  try (final var responseStream = context.getResponseStream()) {
                    consumer.accept(responseStream);
                  }
                  return null;
                }
            )
    );
  }

  public void error(@NotNull String message) {
    final var request = ErrorRequest.newBuilder()
        .setMessage(message);

    send(
        BrokerRequests.lightweight(),
        RequestEnvelope.newBuilder().setErrorRequest(request).build()
    );
  }

  public @NotNull GetProgressResponse getProgress() {
    var r = request(
        BrokerRequests.lightweight(),
        RequestEnvelope.newBuilder().setGetProgress(GetProgressRequest.getDefaultInstance()).build(),
        GetProgressResponse.newBuilder()
    );

    return r.build();
  }

  /**
   * Prints agentInfo as single-line protobuf text, or the word null before any info has arrived.
   */
  @Override
  public String toString() {
    final String agentInfoText = agentInfo != null
        ? TextFormat.printer().emittingSingleLine(true).printToString(agentInfo)
        : "null";
    return getClass().getName() + "@" + Integer.toHexString(hashCode()) + "{transport=" + getTransport()
        + "; agentInfo=" + agentInfoText + "; }";
  }

  /**
   * Adds a guid to the shared builder settings. create() and createClient() both build an
   * AgentClient from the finished connection config.
   */
  public static final class Builder extends AbstractBuilder {

    /**
     * An empty guid means "not chosen", and createClient then replaces it with a random one.
     */
    private @NotNull String guid = "";

    private Builder() {
    }

    public @NotNull AgentClient.Builder setGuid(@NotNull String guid) {
      this.guid = guid;
      return this;
    }

    /**
     * Each client built without setGuid gets its own random 20-character guid. The builder's field
     * stays empty, so two builds yield different guids.
     */
    protected @NotNull AgentClient createClient(@NotNull AgentConnection.ConnectionConfig config) {
      String g = guid;
      if (g.isEmpty()) {
        g = RandomStrings.generate(20);
      }
      return new AgentClient(config, g);
    }

    @Override
    protected @NotNull AbstractClient<?> create(@NotNull AgentConnection.ConnectionConfig config) {
      return createClient(config);
    }
  }
}
