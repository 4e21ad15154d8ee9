/*
 * Stand-in of the profiler agent (a host program that is not part of this project): answers the UI's requests, each a
 * RequestEnvelope on its own multiplexed stream of the WebSocket (the program's own ChatMessageIo reads and writes
 * them), from AgentState and this JVM. A request that the stand-in does not serve gets the stream's error.
 */
package com.alvero.agentstub;

import com.alvero.api.ProbeActivityMode;
import com.alvero.protocol.generated.CaptureSnapshotRequest;
import com.alvero.protocol.generated.CaptureSnapshotResponse;
import com.alvero.protocol.generated.CompressionType;
import com.alvero.protocol.generated.DownloadSnapshotHeader;
import com.alvero.protocol.generated.GetAllocationProfilingOptionsResponse;
import com.alvero.protocol.generated.GetCpuProfilingOptionsResponse;
import com.alvero.protocol.generated.GetDatabaseStatisticsResponse;
import com.alvero.protocol.generated.GetDownloadableSnapshotsResponse;
import com.alvero.protocol.generated.GetJfrConfigsResponse;
import com.alvero.protocol.generated.GetOomeDumperStatusResponse;
import com.alvero.protocol.generated.GetProbesResponse;
import com.alvero.protocol.generated.GetProgressResponse;
import com.alvero.protocol.generated.GetStatusResponse;
import com.alvero.protocol.generated.GetTopEventTableNamesResponse;
import com.alvero.protocol.generated.GetTriggersResponse;
import com.alvero.protocol.generated.GetVmInfoResponse;
import com.alvero.protocol.generated.JfrConfig;
import com.alvero.protocol.generated.ProtoDownloadableSnapshot;
import com.alvero.protocol.generated.ProtoProbeMode;
import com.alvero.protocol.generated.RequestEnvelope;
import com.alvero.protocol.generated.SnapshotFormat;
import com.alvero.websocket.AgentConnection;
import com.alvero.websocket.ChatMessageIo;
import com.alvero.websocket.StreamConsumer;
import com.google.protobuf.Empty;
import com.google.protobuf.MessageLite;
import com.sun.management.HotSpotDiagnosticMXBean;

import jdk.jfr.Configuration;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

final class Requests implements StreamConsumer {
  private final AgentState state;

  Requests(AgentState state) {
    this.state = state;
  }

  @Override
  public void handle(AgentConnection connection) {
    RequestEnvelope.Builder request = RequestEnvelope.newBuilder();
    ChatMessageIo.readInto(connection, request);
    try {
      if (request.hasQueryDatabase()) {
        try (OutputStream out = connection.getReceiver()) {
          state.telemetry.write(out, state.getModes(), state.profiler, request.getQueryDatabase().getModCount());
        }
        return;
      }
      if (request.hasDownloadSnapshot()) {
        download(connection, request.getDownloadSnapshot().getSnapshotPath());
        return;
      }
      MessageLite answer = answer(request.build());
      if (answer == null) {
        connection.error("The profiler agent stand-in does not serve " + request.getRequestCase());
      } else {
        ChatMessageIo.writeMessage(connection, answer);
      }
    } catch (Exception e) {
      connection.error(String.valueOf(e));
    }
  }

  /** The answer to a request, an empty message where the UI reads none; null for a request not served. */
  private MessageLite answer(RequestEnvelope request) throws Exception {
    Empty done = Empty.getDefaultInstance();
    switch (request.getRequestCase()) {
      case GET_AGENT_INFO:
        return state.getAgentInfo();
      case GET_STATUS:
        return GetStatusResponse.newBuilder().setProfilingModes(state.getModes()).build();
      case GET_VM_INFO:
        return GetVmInfoResponse.newBuilder().setCpuTimeNs(state.getProcessCpuTimeNs()).setTimeNs(System.nanoTime())
            .setCpuCount(Runtime.getRuntime().availableProcessors()).build();
      case PING:
        return done;
      case GET_PROGRESS:
        String progress = state.getProgress();
        return progress == null ? GetProgressResponse.getDefaultInstance() : GetProgressResponse.newBuilder().setMessage(progress).build();
      case SET_CPU_PROFILING_MODE:
        state.setCpuMode(request.getSetCpuProfilingMode().getMode(), request.getSetCpuProfilingMode().getOptions());
        return done;
      case SET_ALLOCATION_PROFILING_MODE:
        state.setAllocationMode(request.getSetAllocationProfilingMode().getMode(), request.getSetAllocationProfilingMode().getOptions());
        return done;
      case SET_MONITOR_PROFILING_MODE:
        state.setMonitorMode(request.getSetMonitorProfilingMode().getMode());
        return done;
      case SET_EXCEPTION_PROFILING_MODE:
        state.setExceptionMode(request.getSetExceptionProfilingMode().getMode());
        return done;
      case SET_THREAD_PROFILING_MODE:
        state.setThreadMode(request.getSetThreadProfilingMode().getMode());
        return done;
      case SET_TELEMETRY_MODE:
        state.setTelemetryMode(request.getSetTelemetryMode().getMode());
        return done;
      case SET_JFR_MODE:
        state.setJfrMode(request.getSetJfrMode().getMode());
        return done;
      case RESET_CPU_PROFILING:
      case RESET_ALLOCATION_PROFILING:
      case RESET_MONITOR_PROFILING:
      case RESET_EXCEPTION_PROFILING:
      case RESET_THREAD_PROFILING:
      case RESET_JFR:
      case CLEAR_EVENT_TABLES:
        state.restartRecording();
        state.profiler.reset(request.getRequestCase());
        return done;
      case RESET_TELEMETRY:
        state.telemetry.reset();
        return done;
      case FORCE_GC:
        System.gc();
        return done;
      case GET_TRIGGERS:
        return GetTriggersResponse.newBuilder().setTriggersDescription(state.getTriggers()).build();
      case SET_TRIGGERS:
        state.setTriggers(request.getSetTriggers().getTriggersDescription(), request.getSetTriggers().getAppend());
        return done;
      case GET_CPU_PROFILING_OPTIONS:
        return GetCpuProfilingOptionsResponse.newBuilder().setOptions(state.getModes().getCpuOptions()).build();
      case GET_ALLOCATION_PROFILING_OPTIONS:
        return GetAllocationProfilingOptionsResponse.newBuilder().setOptions(state.getModes().getAllocOptions()).build();
      case GET_JFR_CONFIGS:
        GetJfrConfigsResponse.Builder configs = GetJfrConfigsResponse.newBuilder();
        for (Configuration c : Configuration.getConfigurations()) {
          configs.addConfig(JfrConfig.newBuilder().setName(c.getName()).setLabel(c.getLabel()).setDescription(c.getDescription()));
        }
        return configs.build();
      case GET_OOME_DUMPER_STATUS:
        boolean on = Boolean.parseBoolean(ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class)
            .getVMOption("HeapDumpOnOutOfMemoryError").getValue());
        return GetOomeDumperStatusResponse.newBuilder().setStatus(on ? 1 : 0).build();
      case CAPTURE_SNAPSHOT:
        CaptureSnapshotRequest capture = request.getCaptureSnapshot();
        return CaptureSnapshotResponse.newBuilder().setSnapshotFilePath(state.capture(capture.getSnapshotFormat(),
            capture.getPreferredSnapshotDir(), capture.getOptionalFileName())).build();
      case GET_PROBES:
        GetProbesResponse.Builder probes = GetProbesResponse.newBuilder();
        state.getProbes().forEach((probe, mode) -> probes.addMode(ProtoProbeMode.newBuilder().setProbeClassName(probe).setMode(mode.myValue)));
        return probes.build();
      case SET_PROBES:
        Map<String, ProbeActivityMode> modes = new HashMap<>();
        request.getSetProbes().getModeList().forEach(mode -> modes.put(mode.getProbeClassName(), ProbeActivityMode.findByValue(mode.getMode())));
        state.setProbes(modes);
        return done;
      case GATHER_CLASS_INSTANCE_STATISTICS:
        state.profiler.instanceCounts();
        return done;
      case GET_TOP_EVENT_TABLE_NAMES:
        // the stand-in records no event tables
        return GetTopEventTableNamesResponse.getDefaultInstance();
      case GET_DATABASE_STATISTICS:
        return GetDatabaseStatisticsResponse.newBuilder().setResult(state.telemetry.statistics()).build();
      case GET_DOWNLOADABLE_SNAPSHOTS:
        GetDownloadableSnapshotsResponse.Builder list = GetDownloadableSnapshotsResponse.newBuilder();
        for (File file : state.getSnapshots()) {
          if (!file.isFile()) continue;
          list.addDownloadableSnapshot(ProtoDownloadableSnapshot.newBuilder().setPath(file.getAbsolutePath())
              .setFileSize(file.length()).setLastModifiedMs(file.lastModified())
              .setFormat(file.getName().endsWith(".hprof") ? SnapshotFormat.SNAPSHOT_FORMAT_HPROF : SnapshotFormat.SNAPSHOT_FORMAT_JFR));
        }
        return list.build();
      default:
        return null;
    }
  }

  /** A snapshot this agent captured: its length, then its bytes as they are. */
  private void download(AgentConnection connection, String path) throws IOException {
    File file = new File(path).getAbsoluteFile();
    if (!state.getSnapshots().contains(file) || !file.isFile()) {
      connection.error("No such snapshot: " + path);
      return;
    }
    try (OutputStream out = connection.getReceiver()) {
      DownloadSnapshotHeader.newBuilder().setFileLength(file.length()).setCompressionType(CompressionType.UNCOMPRESSED)
          .build().writeDelimitedTo(out);
      Files.copy(file.toPath(), out);
    }
  }
}
