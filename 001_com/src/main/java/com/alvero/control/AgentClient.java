/*
 * Client side of a request/response channel to a remote agent that profiles a JVM. Each public
 * operation wraps one protobuf request in a RequestEnvelope and either fires it with send, reads a
 * typed reply with request, or, for bulk replies (snapshot download, database query, deadlock
 * thread dump, echo), opens a connection and reads the reply as a stream inside
 * ConnectionHelper.invoke. On connect, agent info and status are fetched first, and an exception
 * is thrown if a later agent-info reply carries a different guid. Status is cached, and listeners
 * hear only of real changes. The same channel answers incoming requests for this client's UI info.
 */
package com.alvero.control;

import com.google.protobuf.ByteString;
import com.google.protobuf.TextFormat;
import com.alvero.Natives;
import com.alvero.api.ProbeActivityMode;
import com.alvero.f.websocket.ChatChannelHandler;
import com.alvero.f.websocket.ChatInputStream;
import com.alvero.f.websocket.MessageHandler;
import com.alvero.f.websocket.ProtoStreams;
import com.alvero.f.websocket.TimeoutConfig;
import com.alvero.f.websocket.Transport;
import com.alvero.f.websocket.WsSession;
import com.alvero.ssl.error.CursorIoException;
import com.alvero.graph.Database;
import com.alvero.graph.DelimitedParser;
import com.alvero.oome.OomeDumperStatus;
import com.alvero.protocol.cloud_ui.generated.GetUiInfoResponse;
import com.alvero.protocol.cloud_ui.generated.UiRequestEnvelope;
import com.alvero.protocol.generated.AdvanceGenerationRequest;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.AllocationProfilingSettings;
import com.alvero.protocol.generated.CaptureSnapshotRequest;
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
import com.alvero.protocol.generated.GetJvmDeadlockThreadDumpRequest;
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
import com.alvero.protocol.generated.MessageRequest;
import com.alvero.protocol.generated.MonitorProfilingMode;
import com.alvero.protocol.generated.PingRequest;
import com.alvero.protocol.generated.ProtoDownloadableSnapshot;
import com.alvero.protocol.generated.ProtoProbeMode;
import com.alvero.protocol.generated.QueryDatabaseRequest;
import com.alvero.protocol.generated.RequestEnvelope;
import com.alvero.protocol.generated.ResetAllocationProfilingRequest;
import com.alvero.protocol.generated.ResetCpuProfilingRequest;
import com.alvero.protocol.generated.ResetExceptionProfilingRequest;
import com.alvero.protocol.generated.ResetMonitorProfilingRequest;
import com.alvero.protocol.generated.ResetTelemetryRequest;
import com.alvero.protocol.generated.ResetThreadProfilingRequest;
import com.alvero.protocol.generated.SetAllocationProfilingModeRequest;
import com.alvero.protocol.generated.SetCpuProfilingModeRequest;
import com.alvero.protocol.generated.SetExceptionProfilingModeRequest;
import com.alvero.protocol.generated.SetMonitorProfilingModeRequest;
import com.alvero.protocol.generated.SetProbesRequest;
import com.alvero.protocol.generated.SetTelemetryModeRequest;
import com.alvero.protocol.generated.SetThreadProfilingModeRequest;
import com.alvero.protocol.generated.SetTriggersRequest;
import com.alvero.protocol.generated.SleepRequest;
import com.alvero.protocol.generated.TelemetryMode;
import com.alvero.protocol.generated.ThreadProfilingMode;
import com.alvero.sftp.SftpSession;
import com.alvero.util2.Checks;
import com.alvero.util2.Log;
import com.alvero.support.RandomStrings;
import com.alvero.support.Stopwatch;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;
import com.alvero.util2.ThreadAsserts;
import com.alvero.util2.UnsupportedOsException;

import io.airlift.compress.zstd.ZstdInputStream;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AgentClient extends Controller2<AgentClient> {
  public static final int DEFAULT_PORT = 10000;

  /**
   * Read once at class load from the yk.dbUpdateLogging system property, default false; enables
   * the timing log in queryDatabase(Database).
   */
  private static final boolean dbUpdateLogging = SystemProperties.getBoolean("yk.dbUpdateLogging", false);
  /**
   * When true, updateAgentInfo forces hostIdMatched to false without asking Natives.matchHostId.
   */
  public static final boolean snapshotDownloadDebug =
      SystemProperties.getBoolean("yk.debug.snapshot.download", false);

  /**
   * Listeners in registration order; addListener rejects duplicates, and notification iterates
   * over a copy.
   */
  private final @NotNull ArrayList<AgentStatusListener> listeners2 = new ArrayList<>();

  /**
   * Identifies this client in getUiInfo replies and is carried over by copy(); never empty,
   * because the Builder replaces an empty guid with a random one.
   */
  private final @NotNull String guid;
  /**
   * Recomputed on every updateAgentInfo call.
   */
  private boolean hostIdMatched;

  /**
   * Null until the first successful onConnected; afterwards its guid is the reference that later
   * agent-info replies must match.
   */
  private @Nullable GetAgentInfoResponse agentInfo;

  public @Nullable SftpSession protocolLogger;

  /**
   * Optional override for getAddress3; null means fall back to the inherited getAddress().
   */
  private @Nullable InetSocketAddress address;

  /**
   * Starts as AgentStatus.DEFAULT and is replaced by onConnected and by fetchStatus through
   * setStatus.
   */
  private @NotNull AgentStatus status = AgentStatus.DEFAULT;

  public static @NotNull AgentClient.Builder newBuilder() {
    return new AgentClient.Builder();
  }

  /**
   * Private so that instances come only from Builder.create or copy(), which both supply a
   * non-empty guid.
   */
  private AgentClient(@NotNull Transport.Builder connectionBuilder, @NotNull String guid) {
    super(connectionBuilder);

    this.guid = guid;

    // Incoming requests from the peer are dispatched to handleRequest rather than treated as
    // replies.
    setEventHandler((MessageHandler) this::handleRequest);
  }

  /**
   * Builds a new client over the same connection builder and guid; cached agent info, status,
   * listeners and address are not carried over.
   */
  public @NotNull AgentClient copy() {
    return new AgentClient(getConnectionBuilder(), guid);
  }

  /**
   * Reads exactly one UiRequestEnvelope from the session. Only a getUiInfo request gets a real
   * answer; any other request is reported back with s.error, including the envelope's text.
   */
  private void handleRequest(@NotNull WsSession s) {
    UiRequestEnvelope.Builder builder = UiRequestEnvelope.newBuilder();
    ProtoStreams.readMessage(s, builder);
    UiRequestEnvelope envelope = builder.build();
    if (envelope.hasGetUiInfo()) {
      ProtoStreams.writeMessage(s, getUiInfo());
    } else {
      s.error("Unsupported request; " + envelope);
    }
  }

  /**
   * Host name comes from Natives, and the user name comes from the user.name property, or "" when
   * that property is absent.
   */
  public @NotNull GetUiInfoResponse getUiInfo() {
    return GetUiInfoResponse.newBuilder()
        .setGuid(guid)
        .setHost(Natives.getHostName())
        .setUser(SystemProperties.getString("user.name", ""))
        .setUiFullName("Acme Tool 2024.9-b159")
        .build();
  }

  @Override
  protected void onConnected(@NotNull Transport connection) {
    // Runs both calls directly on the new session, in order, before the connection is used for
    // anything else, so agentInfo and status are filled by the time other calls are made.
    ChatChannelHandler agentClient = connection.getSession();
    {
      GetAgentInfoResponse.Builder agentInfoResponse = GetAgentInfoResponse.newBuilder();
      agentClient.invokeWithBuilder(
          TimeoutConfig.ofDefaultTimeout(),
          RequestEnvelope.newBuilder().setGetAgentInfo(GetAgentInfoRequest.newBuilder()).build(),
          agentInfoResponse);
      // Throws AgentChangedException if an earlier connection recorded an agent with a different
      // guid.
      updateAgentInfo(agentInfoResponse.build());
    }
    {
      GetStatusResponse.Builder statusResponse = GetStatusResponse.newBuilder();
      agentClient.invokeWithBuilder(
          TimeoutConfig.ofDefaultTimeout(),
          RequestEnvelope.newBuilder().setGetStatus(GetStatusRequest.newBuilder()).build(),
          statusResponse);

      // Assigned directly rather than through setStatus, so listeners get no notification for this
      // initial status.
      this.status = AgentStatus.of(statusResponse.build());
    }
  }

  /**
   * Returns the address set with setAddress when there is one, otherwise the address the base
   * class reports.
   */
  public @NotNull InetSocketAddress getAddress3() {
    InetSocketAddress address = this.address;
    return address != null ? address : getAddress();
  }

  public void setAddress(@Nullable InetSocketAddress address) {
    this.address = address;
  }

  /**
   * The guid check applies only once info has been recorded; the first call always accepts.
   * hostIdMatched is always false while snapshotDownloadDebug is on; otherwise the host id is
   * checked through Natives.matchHostId.
   */
  private void updateAgentInfo(@NotNull GetAgentInfoResponse newAgentInfo) {
    if (agentInfo != null && !agentInfo.getGuid().equals(newAgentInfo.getGuid())) {
      throw new AgentChangedException(getAgentAddress());
    }
    this.hostIdMatched = !snapshotDownloadDebug && Natives.matchHostId(newAgentInfo.getHostId(), true);
    this.agentInfo = newAgentInfo;
  }

  public @NotNull GetAgentInfoResponse getAgentInfo() {
    // agentInfo is set only by updateAgentInfo, so calling this before the first connect hits
    // Checks.assertionFailed.
    if (agentInfo == null) {
      Checks.assertionFailed();
    }
    return agentInfo;
  }

  public boolean isHostIdMatched() {
    return hostIdMatched;
  }

  /**
   * Same as fetchStatus but discards the returned status; listeners are still notified on change.
   */
  public void pollStatus() {
    fetchStatus();
  }

  public void addListener(@NotNull AgentStatusListener listener) {
    // Registering the same listener twice goes to Checks.assertionFailed, because it would
    // otherwise receive every notification twice.
    if (listeners2.contains(listener)) {
      Checks.assertionFailed();
    }
    listeners2.add(listener);
  }

  public void removeListener(@NotNull AgentStatusListener listener) {
    // Removing a listener that was never added leaves the list unchanged.
    listeners2.remove(listener);
  }

  private void notifyStatusChanged(
      @NotNull AgentStatus oldStatus, @NotNull AgentStatus newStatus) {
    // Notify from a copy so that listeners may change the listener list meanwhile
    AgentStatusListener[] ls = listeners2.toArray(new AgentStatusListener[0]);

    for (AgentStatusListener listener : ls) {
      listener.agentStatusChanged(oldStatus, newStatus);
    }
  }

  /**
   * Asks the agent for its status with the default timeout and passes it to setStatus. The
   * returned value is the cached field: if the new status equals the old one, the old instance is
   * returned.
   */
  public @NotNull AgentStatus fetchStatus() {
    GetStatusResponse.Builder response =
        request(
            TimeoutConfig.ofDefaultTimeout(),
            RequestEnvelope.newBuilder().setGetStatus(GetStatusRequest.newBuilder()).build(),
            GetStatusResponse.newBuilder());

    AgentStatus newStatus = AgentStatus.of(response.build());
    setStatus(newStatus);
    return status;
  }

  public @NotNull AgentStatus getStatus2() {
    return status;
  }

  /**
   * Listeners fire only when the status differs by equals. For example, two polls returning equal
   * statuses notify nobody, and a third that differs notifies each listener once with old and new
   * values.
   */
  private void setStatus(@NotNull AgentStatus newStatus) {
    AgentStatus oldStatus = status;
    if (oldStatus.equals(newStatus)) {
      return;
    }
    status = newStatus;
    notifyStatusChanged(oldStatus, newStatus);
  }

  /**
   * A null settings string leaves the protobuf field unset instead of sending it.
   */
  public void setCpuProfilingMode(@NotNull CpuProfilingMode mode, @Nullable String settings) {
    SetCpuProfilingModeRequest.Builder request =
        SetCpuProfilingModeRequest.newBuilder().setMode(mode);
    if (settings != null) {
      request.setSettings(settings);
    }
    send(
        TimeoutConfig.ofMinTimeout(),
        RequestEnvelope.newBuilder().setSetCpuProfilingMode(request).build());
  }

  public void resetCpuProfiling() {
    send(
        TimeoutConfig.ofMinTimeout(),
        RequestEnvelope.newBuilder()
            .setResetCpuProfiling(ResetCpuProfilingRequest.newBuilder())
            .build());
  }

  /**
   * Unconditionally true for this client.
   */
  public boolean supportsProfilingModes() {
    return true;
  }

  public void setMonitorProfilingMode(@NotNull MonitorProfilingMode mode) {
    send(
        TimeoutConfig.ofMinTimeout(),
        RequestEnvelope.newBuilder()
            .setSetMonitorProfilingMode(SetMonitorProfilingModeRequest.newBuilder().setMode(mode))
            .build());
  }

  public void setThreadProfilingMode(@NotNull ThreadProfilingMode mode) {
    send(
        TimeoutConfig.ofMinTimeout(),
        RequestEnvelope.newBuilder()
            .setSetThreadProfilingMode(SetThreadProfilingModeRequest.newBuilder().setMode(mode))
            .build());
  }

  public void setTelemetryMode(@NotNull TelemetryMode mode) {
    send(
        TimeoutConfig.ofMinTimeout(),
        RequestEnvelope.newBuilder()
            .setSetTelemetryMode(SetTelemetryModeRequest.newBuilder().setMode(mode))
            .build());
  }

  public void setExceptionProfilingMode(@NotNull ExceptionProfilingMode mode) {
    send(
        TimeoutConfig.ofMinTimeout(),
        RequestEnvelope.newBuilder()
            .setSetExceptionProfilingMode(SetExceptionProfilingModeRequest.newBuilder().setMode(mode))
            .build());
  }

  public void resetMonitorProfiling() {
    send(
        TimeoutConfig.ofMinTimeout(),
        RequestEnvelope.newBuilder()
            .setResetMonitorProfiling(ResetMonitorProfilingRequest.newBuilder())
            .build());
  }

  public void resetExceptionProfiling() {
    send(
        TimeoutConfig.ofMinTimeout(),
        RequestEnvelope.newBuilder()
            .setResetExceptionProfiling(ResetExceptionProfilingRequest.newBuilder())
            .build());
  }

  /**
   * Names are added in list order; an empty list still sends a request with no table names.
   */
  public void clearEventTables(@NotNull List<? extends String> tableNames) {
    ClearEventTablesRequest.Builder builder = ClearEventTablesRequest.newBuilder();
    tableNames.forEach(builder::addTableName);
    send(
        TimeoutConfig.ofMinTimeout(),
        RequestEnvelope.newBuilder().setClearEventTables(builder).build());
  }

  public @NotNull String[] getTopEventTableNames() {
    GetTopEventTableNamesResponse.Builder response =
        request(
            TimeoutConfig.ofMinTimeout(),
            RequestEnvelope.newBuilder()
                .setGetTopEventTableNames(GetTopEventTableNamesRequest.newBuilder())
                .build(),
            GetTopEventTableNamesResponse.newBuilder());
    // Copies the repeated protobuf field into a fresh array, empty when the agent lists none.
    return response.build().getTableNameList().toArray(new String[0]);
  }

  public void setAllocationProfiling(
      @NotNull AllocationProfilingMode mode, @NotNull AllocationProfilingSettings settings) {
    send(
        TimeoutConfig.ofMinTimeout(),
        RequestEnvelope.newBuilder()
            .setSetAllocationProfilingMode(
                SetAllocationProfilingModeRequest.newBuilder().setMode(mode).setSettings(settings))
            .build());
  }

  public void resetAllocationProfiling() {
    send(
        TimeoutConfig.ofMinTimeout(),
        RequestEnvelope.newBuilder()
            .setResetAllocationProfiling(ResetAllocationProfilingRequest.newBuilder())
            .build());
  }

  public void forceGc() {
    send(
        TimeoutConfig.ofMinTimeout(),
        RequestEnvelope.newBuilder().setForceGc(ForceGcRequest.newBuilder()).build());
  }

  /**
   * All three strings are required, since protobuf builder setters reject null.
   */
  private void message(
      @NotNull String category, @NotNull String messageText, @NotNull String detail) {
    send(
        TimeoutConfig.ofMinTimeout(),
        RequestEnvelope.newBuilder()
            .setMessage(
                MessageRequest.newBuilder()
                    .setCategory(category)
                    .setMessageText(messageText)
                    .setDetail(detail))
            .build());
  }

  public void ping() {
    send(
        TimeoutConfig.ofDefaultTimeout(),
        RequestEnvelope.newBuilder().setPing(PingRequest.newBuilder()).build());
  }

  /**
   * Null dir or file name is sent as an empty string, since protobuf string fields can't hold
   * null. The result is the snapshot path reported back by the agent.
   */
  public @NotNull String captureSnapshot(
      long snapshotFlags,
      @Nullable String dir,
      @Nullable String optionalFileName,
      boolean stopAllocationProfiling) {
    RequestEnvelope request =
        RequestEnvelope.newBuilder()
            .setCaptureSnapshot(
                CaptureSnapshotRequest.newBuilder()
                    .setSnapshotFlags(snapshotFlags)
                    .setPreferredSnapshotDir(StringUtils.nullToEmpty(dir))
                    .setOptionalFileName(StringUtils.nullToEmpty(optionalFileName))
                    .setStopAllocationProfiling(stopAllocationProfiling))
            .build();

    CaptureSnapshotResponse.Builder response =
        request(TimeoutConfig.ofMinTimeout(), request, CaptureSnapshotResponse.newBuilder());

    return response.build().getSnapshotFilePath();
  }

  public void downloadSnapshot(
      @NotNull String fileName, @NotNull Consumer<SnapshotDownload> downloadConsumer) {
    // Convenience overload: builds a request that sets only the snapshot path.
    downloadSnapshot(
        DownloadSnapshotRequest.newBuilder().setSnapshotPath(fileName), downloadConsumer);
  }

  /**
   * The reply starts with a length-delimited DownloadSnapshotHeader, followed by the snapshot
   * body. The body is decompressed according to that header. Both streams are closed once the
   * consumer returns, so the consumer must read all it needs inside accept.
   */
  public void downloadSnapshot(
      @NotNull DownloadSnapshotRequest.Builder request,
      @NotNull Consumer<SnapshotDownload> downloadConsumer) {
    Transport connection = openConnection();
    ConnectionHelper.invoke(
        requireConnection(),
        () -> {
          ChatChannelHandler channel = connection.getSession();
          return channel.invoke(
              TimeoutConfig.ofMinTimeout(),
              RequestEnvelope.newBuilder().setDownloadSnapshot(request).build(),
              s -> {
                try {
                  // Buffering wraps the reply stream once, so the header parse and the body read
                  // share one buffer; a second buffer over the same stream could swallow body
                  // bytes.
                  try (BufferedInputStream in = new BufferedInputStream(s.getProduct())) {
                    DownloadSnapshotHeader header =
                        DelimitedParser.parseDelimited(DownloadSnapshotHeader.parser(), in);
                    try (InputStream decompressed = wrapDecompressed(in, header)) {
                      downloadConsumer.accept(new SnapshotDownload(s, header, decompressed));
                    }
                  }
                } catch (IOException e) {
                  // IOExceptions are rethrown unchecked as CursorIoException, tied to the session
                  // that failed.
                  throw new CursorIoException(s, e);
                }
                return null;
              });
        });
  }

  @SneakyThrows
  private static @NotNull InputStream wrapDecompressed(
      @NotNull InputStream is, @NotNull DownloadSnapshotHeader header) {
    switch (header.getCompressionType()) {
      case UNCOMPRESSED:
        return is;
      case DEFLATE:
        // Inflater(true) selects raw deflate data, with no zlib header or trailing checksum.
        return new InflaterInputStream(is, new Inflater(true));
      case ZSTD:
        return new ZstdInputStream(is);
      default:
        // Reports the raw numeric value, since an unrecognized enum constant would have no useful
        // name.
        throw new IOException("Unsupported compression type: " + header.getCompressionTypeValue());
    }
  }

  public @NotNull AllocationProfilingSettings getAllocationProfilingSettings() {
    GetAllocationProfilingSettingsResponse.Builder response =
        request(
            TimeoutConfig.ofDefaultTimeout(),
            RequestEnvelope.newBuilder()
                .setGetAllocationProfilingSettings(GetAllocationProfilingSettingsRequest.newBuilder())
                .build(),
            GetAllocationProfilingSettingsResponse.newBuilder());

    AllocationProfilingSettings settings = response.build().getSettings();
    return settings;
  }

  /**
   * The reply is a packed binary stream that is read field by field. The read order must match the
   * order the agent writes, or every later value is misread.
   */
  public @NotNull ThreadInfo[] getJvmDeadlockThreadDump() {
    RequestEnvelope request =
        RequestEnvelope.newBuilder()
            .setGetJvmDeadlockThreadDump(GetJvmDeadlockThreadDumpRequest.newBuilder())
            .build();
    Transport connection = openConnection();
    return ConnectionHelper.invoke(
        requireConnection(),
        () ->
            connection
                .getSession()
                .invoke(
                    TimeoutConfig.ofMinTimeout(),
                    request,
                    cursor -> {
                      try {
                        try (DataInputStream in =
                            new DataInputStream(new BufferedInputStream(cursor.getProduct()))) {
                          // Leading count of threads; the array is sized from it before any thread
                          // is read.
                          int count = PacketIo.readCount(in);

                          ThreadInfo[] threadInfos = new ThreadInfo[count];
                          for (int i = 0; i < count; i++) {
                            // The thread id is read with DataInputStream.readLong directly, eight
                            // big-endian bytes, while the other fields go through PacketIo.
                            long threadId = in.readLong();
                            String threadName = PacketIo.readString(in);
                            // The group name may be absent, so it uses the nullable reader; the
                            // same applies to the frame's file name below.
                            String groupName = PacketIo.readNullableString(in);
                            long allocatedBytes = PacketIo.readLong(in);
                            int stackState = PacketIo.readInt(in);
                            boolean running = PacketIo.readBoolean(in);

                            // Each thread carries its own frame count followed by that many
                            // frames. For example, a reply with count 2 whose threads report 3 and
                            // 0 frames yields two ThreadInfo entries, the second with an empty
                            // stack.
                            int stackTraceCount = PacketIo.readCount(in);
                            StackFrame[] stackTrace = new StackFrame[stackTraceCount];
                            for (int k = 0; k < stackTraceCount; k++) {
                              String className = PacketIo.readString(in);
                              String methodName = PacketIo.readString(in);
                              String fileName = PacketIo.readNullableString(in);
                              int lineNumber = PacketIo.readInt(in);
                              StackFrame frame =
                                  new StackFrame(className, methodName, fileName, lineNumber);
                              stackTrace[k] = frame;
                            }

                            ThreadInfo threadInfo =
                                new ThreadInfo(
                                    threadId,
                                    threadName,
                                    groupName,
                                    allocatedBytes,
                                    stackState,
                                    running,
                                    stackTrace);
                            threadInfos[i] = threadInfo;
                          }
                          return threadInfos;
                        }
                      } catch (IOException e) {
                        throw new CursorIoException(cursor, e);
                      }
                    }));
  }

  /**
   * Converts the protobuf status into OomeDumperStatus through OomeDumperStatus.fromProto.
   */
  public @NotNull OomeDumperStatus getOomeDumperStatus() {
    GetOomeDumperStatusResponse.Builder status =
        request(
            TimeoutConfig.ofMinTimeout(),
            RequestEnvelope.newBuilder()
                .setGetOomeDumperStatus(GetOomeDumperStatusRequest.newBuilder())
                .build(),
            GetOomeDumperStatusResponse.newBuilder());
    return OomeDumperStatus.fromProto(status.build().getStatus());
  }

  public void advanceGeneration(@NotNull String description) {
    send(
        TimeoutConfig.ofMinTimeout(),
        RequestEnvelope.newBuilder()
            .setAdvanceGeneration(AdvanceGenerationRequest.newBuilder().setDescription(description))
            .build());
  }

  /**
   * Sends the database's current mod count with the query and feeds the reply to
   * database.loadFromStream. When dbUpdateLogging is on, logs the mod count before and after and
   * the elapsed time from the Stopwatch.
   */
  public void queryDatabase(@NotNull Database database) {
    Stopwatch sw = new Stopwatch();
    int modCount1 = database.getModCount();
    queryDatabase(modCount1, database::loadFromStream);
    if (dbUpdateLogging) {
      Log.DEFAULT.info("queryDatabase; modCount1=" + modCount1 + "; modCount2=" + database.getModCount() + "; w=" + sw);
    }
  }

  /**
   * Must not be called from the thread that ThreadAsserts.assertNotOnEdt guards. The reply is
   * handed to the consumer as a buffered stream that is closed once accept returns, so the
   * consumer can't keep it.
   */
  public void queryDatabase(int modCount, @NotNull Consumer<InputStream> prefetchStreamConsumer) {
    ThreadAsserts.assertNotOnEdt();

    QueryDatabaseRequest.Builder builder = QueryDatabaseRequest.newBuilder().setModCount(modCount);
    RequestEnvelope request = RequestEnvelope.newBuilder().setQueryDatabase(builder).build();

    Transport connection = openConnection();
    ConnectionHelper.invoke(
        requireConnection(),
        () -> {
          ChatChannelHandler channel = connection.getSession();
          channel.invoke(
              TimeoutConfig.ofMinTimeout(),
              request,
              s -> {
                try {
                  try (BufferedInputStream is = new BufferedInputStream(s.getProduct())) {
                    prefetchStreamConsumer.accept(is);
                  }
                } catch (IOException e) {
                  throw new CursorIoException(s, e);
                }
                return null;
              });
        });
  }

  public void gatherClassInstanceStatistics() {
    send(
        TimeoutConfig.ofMinTimeout(),
        RequestEnvelope.newBuilder()
            .setGatherClassInstanceStatistics(GatherClassInstanceStatisticsRequest.getDefaultInstance())
            .build());
  }

  public @NotNull String getDatabaseStatistics() {
    GetDatabaseStatisticsResponse.Builder response =
        request(
            TimeoutConfig.ofMinTimeout(),
            RequestEnvelope.newBuilder()
                .setGetDatabaseStatistics(GetDatabaseStatisticsRequest.newBuilder())
                .build(),
            GetDatabaseStatisticsResponse.newBuilder());

    return response.build().getResult();
  }

  /**
   * Builds a map from probe class name to activity mode, sized to the reply. If the same class
   * name appears twice, the later entry wins. A mode value unknown to
   * ProbeActivityMode.findByValue aborts with UnsupportedOsException carrying that value.
   */
  public @NotNull HashMap<String, ProbeActivityMode> getProbes() {
    GetProbesResponse.Builder response =
        request(
            TimeoutConfig.ofMinTimeout(),
            RequestEnvelope.newBuilder().setGetProbes(GetProbesRequest.newBuilder()).build(),
            GetProbesResponse.newBuilder());

    List<ProtoProbeMode> modeList = response.build().getModeList();
    HashMap<String, ProbeActivityMode> probeToModeMap = new HashMap<>(modeList.size());
    for (ProtoProbeMode protoProbeMode : modeList) {
      int mode = protoProbeMode.getMode();
      ProbeActivityMode activityMode = ProbeActivityMode.findByValue(mode);
      if (activityMode == null) {
        throw new UnsupportedOsException(mode);
      }
      probeToModeMap.put(protoProbeMode.getProbeClassName(), activityMode);
    }
    return probeToModeMap;
  }

  /**
   * Inverse of getProbes: each entry's myValue is sent as the numeric mode. Entries go out in
   * HashMap iteration order, so the list order is unspecified.
   */
  public void setProbes(@NotNull HashMap<String, ProbeActivityMode> probeToModeMap) {
    List<ProtoProbeMode> modeList = new ArrayList<>(probeToModeMap.size());
    for (Map.Entry<String, ProbeActivityMode> entry : probeToModeMap.entrySet()) {
      ProtoProbeMode probeMode =
          ProtoProbeMode.newBuilder()
              .setProbeClassName(entry.getKey())
              .setMode(entry.getValue().myValue)
              .build();
      modeList.add(probeMode);
    }

    send(
        TimeoutConfig.ofMinTimeout(),
        RequestEnvelope.newBuilder()
            .setSetProbes(SetProbesRequest.newBuilder().addAllMode(modeList))
            .build());
  }

  public @NotNull String getTriggers() {
    GetTriggersResponse.Builder response =
        request(
            TimeoutConfig.ofMinTimeout(),
            RequestEnvelope.newBuilder().setGetTriggers(GetTriggersRequest.newBuilder()).build(),
            GetTriggersResponse.newBuilder());

    return response.build().getTriggersDescription();
  }

  /**
   * append is passed through as a flag; the agent decides whether the description adds to or
   * replaces the current triggers.
   */
  public void setTriggers(@NotNull String description, boolean append) {
    send(
        TimeoutConfig.ofMinTimeout(),
        RequestEnvelope.newBuilder()
            .setSetTriggers(
                SetTriggersRequest.newBuilder()
                    .setTriggersDescription(description)
                    .setAppend(append))
            .build());
  }

  public @NotNull List<? extends ProtoDownloadableSnapshot> getDownloadableSnapshots() {
    GetDownloadableSnapshotsResponse.Builder response =
        request(
            TimeoutConfig.ofMinTimeout(),
            RequestEnvelope.newBuilder()
                .setGetDownloadableSnapshots(GetDownloadableSnapshotsRequest.newBuilder())
                .build(),
            GetDownloadableSnapshotsResponse.newBuilder());

    return response.build().getDownloadableSnapshotList();
  }

  /**
   * Runs the send inside ConnectionHelper.invoke with the current connection from
   * requireConnection.
   */
  public void resetTelemetry() {
    ConnectionHelper.invoke(
        requireConnection(),
        () -> {
          send(
              TimeoutConfig.ofMinTimeout(),
              RequestEnvelope.newBuilder()
                  .setResetTelemetry(ResetTelemetryRequest.newBuilder())
                  .build());
        });
  }

  public void resetThreadProfiling() {
    ConnectionHelper.invoke(
        requireConnection(),
        () -> {
          send(
              TimeoutConfig.ofMinTimeout(),
              RequestEnvelope.newBuilder()
                  .setResetThreadProfiling(ResetThreadProfilingRequest.newBuilder())
                  .build());
        });
  }

  public @NotNull GetVmInfoResponse getVmInfo() {
    GetVmInfoResponse vmInfo =
        request(
                TimeoutConfig.ofMinTimeout(),
                RequestEnvelope.newBuilder()
                    .setGetVmInfo(GetVmInfoRequest.getDefaultInstance())
                    .build(),
                GetVmInfoResponse.newBuilder())
            .build();
    return vmInfo;
  }

  /**
   * Both values are passed through unchanged, and the call uses the minimum timeout regardless of
   * timeoutMs.
   */
  public void sleep(int timeoutMs, boolean indefiniteProgress) {
    send(
        TimeoutConfig.ofMinTimeout(),
        RequestEnvelope.newBuilder()
            .setSleep(
                SleepRequest.newBuilder()
                    .setTimeoutMs(timeoutMs)
                    .setIndefiniteProgress(indefiniteProgress))
            .build());
  }

  /**
   * Sends the message bytes with the repeat count and the frame settings. The consumer gets the
   * reply stream, which is closed as soon as accept returns.
   */
  public void echo(
      byte[] message,
      int repeat,
      int maxFramePayloadSize,
      int ackFrameInterval,
      Consumer<ChatInputStream> consumer) {
    Transport connection = openConnection();
    ConnectionHelper.invoke(
        requireConnection(),
        () -> {
          ChatChannelHandler channel = connection.getSession();
          return channel.invoke(
              TimeoutConfig.ofMinTimeout(),
              RequestEnvelope.newBuilder()
                  .setEchoRequest(
                      EchoRequest.newBuilder()
                          .setMessage(ByteString.copyFrom(message))
                          .setRepeat(repeat)
                          .setMaxFramePayloadSize(maxFramePayloadSize)
                          .setAckFrameInterval(ackFrameInterval))
                  .build(),
              s -> {
                try (ChatInputStream in = s.getProduct()) {
                  consumer.accept(in);
                }
                return null;
              });
        });
  }

  public void error(@NotNull String message) {
    send(
        TimeoutConfig.ofDefaultTimeout(),
        RequestEnvelope.newBuilder()
            .setErrorRequest(ErrorRequest.newBuilder().setMessage(message))
            .build());
  }

  public @NotNull GetProgressResponse getProgress() {
    GetProgressResponse progress =
        request(
                TimeoutConfig.ofDefaultTimeout(),
                RequestEnvelope.newBuilder()
                    .setGetProgress(GetProgressRequest.getDefaultInstance())
                    .build(),
                GetProgressResponse.newBuilder())
            .build();
    return progress;
  }

  @Override
  public String toString() {
    // shortDebugString prints the agent info on a single line; "null" is printed before the first
    // connect.
    String agentInfo = this.agentInfo != null ? TextFormat.shortDebugString(this.agentInfo) : "null";
    return getClass().getName()
        + "@"
        + Integer.toHexString(hashCode())
        + "{transport="
        + getConnection()
        + "; agentInfo="
        + agentInfo
        + "; }";
  }

  public static final class Builder extends Controller2.Builder {
    /**
     * An empty guid here makes create generate a random one.
     */
    private @NotNull String guid = "";

    private Builder() {}

    public @NotNull AgentClient.Builder setGuid(@NotNull String guid) {
      this.guid = guid;
      return this;
    }

    protected @NotNull AgentClient create(@NotNull Transport.Builder builder) {
      // An empty guid is replaced with RandomStrings.generate(20), so every client carries a
      // non-empty guid.
      return new AgentClient(builder, guid.isEmpty() ? RandomStrings.generate(20) : guid);
    }

    @Override
    protected @NotNull Controller2 createController(@NotNull Transport.Builder builder) {
      return create(builder);
    }
  }
}
