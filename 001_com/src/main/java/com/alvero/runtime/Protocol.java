/*
 * Constants for a numeric request/response packet protocol, shared by both ends of each exchange:
 * one code per request or reply type, the chunk sizes used when a snapshot is transferred,
 * user-facing failure texts, and the names and reply text of dispatched string commands. Nothing
 * here performs I/O. Codes are plain ints and strings, so both sides must agree on every value:
 * changing a number breaks communication with any peer built against the old value.
 */
package com.alvero.runtime;

import org.jetbrains.annotations.NotNull;

public final class Protocol {
  public static final String INCOMPATIBLE_AGENT_MESSAGE = "Communication with the profiled application failed.\nThe profiled application has been started with profiler agent\nincompatible with the current version of the profiler.";
  public static final String INCOMPATIBLE_IDE_PLUGIN_MESSAGE = "Communication with the plugin failed.\nPossible reason: the plugin is incompatible with the current version of the profiler.\nRe-run IDE integration wizard from the profiler Welcome screen to ensure the latest plugin is installed.";
  public static final String INCORRECT_DATA_FROM_AGENT_MESSAGE = "Communication with the profiled application failed.\nThe agent has returned incorrect data.";
  public static final String INCORRECT_DATA_MESSAGE = "Communication failed.\nThe response contains incorrect data.";
  /**
   * Generic reply codes; they sit far below every request code, so a reply cannot be mistaken for
   * a request.
   */
  public static final int PACKET_ERROR_RESP = 0;
  public static final int PACKET_OK_RESP = 1;
  /**
   * Request codes for the profiled application lie in the 100000 to 106000 range; these values go
   * on the wire, so they must stay unique and unchanged.
   */
  public static final int PACKET_GET_STATUS_REQ = 100000;
  public static final int PACKET_START_ALLOCATION_RECORDING_REQ = 100106;
  public static final int PACKET_STOP_ALLOCATION_RECORDING_REQ = 100200;
  public static final int PACKET_START_CPU_PROFILING_REQ = 100301;
  public static final int PACKET_STOP_CPU_PROFILING_REQ = 100400;
  public static final int PACKET_FORCE_GC_REQ = 100500;
  public static final int PACKET_PROGRESS = 100600;
  public static final int PACKET_TRANSFER_SNAPSHOT_REQ = 101000;
  public static final int PACKET_TRANSFER_SNAPSHOT_COMPRESSED_REQ = 101001;
  /**
   * 131072 is 2^17, exactly twice the compressed chunk size of 65536 (2^16); both are powers of
   * two.
   */
  public static final int TRANSFER_UNCOMPRESSED_CHUNK_SIZE = 131072;
  public static final int TRANSFER_COMPRESSED_CHUNK_SIZE = 65536;
  public static final int PACKET_GET_JVM_THREAD_DUMP_REQ = 101300;
  public static final int PACKET_OOME_DUMPER_GET_STATUS_REQ = 101700;
  public static final int PACKET_ADVANCE_GENERATION_REQ = 102301;
  public static final int PACKET_GET_AGENT_INFO_REQ = 102400;
  public static final int PACKET_START_MONITOR_PROFILING = 102600;
  public static final int PACKET_STOP_MONITOR_PROFILING = 102700;
  /**
   * Sequence start and end codes bracket a group of packets sent as one unit.
   */
  public static final int PACKET_PACKET_SEQUENCE_START = 103300;
  public static final int PACKET_PACKET_SEQUENCE_END = 103400;
  public static final int PACKET_UPDATE_DATABASE_TABLES = 103501;
  public static final int PACKET_GET_DATABASE_STATISTICS = 103600;
  public static final int PACKET_CLEAR_CPU_DATA = 103700;
  public static final int PACKET_CLEAR_MONITOR_DATA = 103800;
  public static final int PACKET_CLEAR_ALLOCATION_DATA = 103900;
  public static final int PACKET_CAPTURE_SNAPSHOT_REQ = 104006;
  public static final int PACKET_ALLOCATION_RECORDING_SETTINGS_GET_REQ = 104103;
  public static final int PACKET_CLEAR_EXCEPTIONS = 104200;
  public static final int PACKET_START_STACK_TELEMETRY = 104300;
  public static final int PACKET_STOP_STACK_TELEMETRY = 104400;
  public static final int PACKET_START_EXCEPTION_PROFILING = 104500;
  public static final int PACKET_STOP_EXCEPTION_PROFILING = 104600;
  public static final int PACKET_UPDATE_EVENT_TABLE_INFO = 104700;
  public static final int PACKET_MESSAGE = 104800;
  public static final int PACKET_GET_PROBES = 104900;
  public static final int PACKET_SET_PROBES = 105000;
  public static final int PACKET_RETRANSFORM_CLASSES_LOADED_BEFORE_AGENT_ATTACHED = 105203;
  public static final int PACKET_REGISTER_AND_LOAD_PROBES_BY_BYTECODE = 105300;
  public static final int PACKET_GET_TRIGGERS = 105400;
  public static final int PACKET_SET_TRIGGERS = 105500;
  public static final int PACKET_GET_TRANSFERABLE_SNAPSHOTS = 105601;
  public static final int PACKET_GET_FROZEN_THREADS = 105700;
  public static final int PACKET_CLEAR_EVENT_TABLES = 105800;
  public static final int PACKET_GET_TOP_EVENT_TABLE_NAMES = 105900;
  /**
   * String commands sent with this code are matched against names such as
   * CMD_SET_IDE_PROJECT_NAME; an unmatched name is reported with compose_PACKET_DISPATCH_error.
   */
  public static final int PACKET_DISPATCH = 106000;
  /**
   * IDE packet codes lie in the 30000 to 34001 range and mostly pair a request with a response one
   * higher, as in 30000 and 30001. NAVIGATE_EXT_REQ (31002) breaks that pattern, because it comes
   * after its response code 31001, so parity cannot tell requests from responses.
   */
  public static final int PACKET_IDE_PROBE_REQ = 30000;
  public static final int PACKET_IDE_PROBE_RESP = 30001;
  public static final int PACKET_IDE_NAVIGATE_REQ = 31000;
  public static final int PACKET_IDE_NAVIGATE_EXT_REQ = 31002;
  public static final int PACKET_IDE_NAVIGATE_RESP = 31001;
  public static final int PACKET_IDE_NAVIGATE_TO_LINE_REQ = 33000;
  public static final int PACKET_IDE_NAVIGATE_TO_LINE_RESP = 33001;
  public static final int PACKET_IDE_COMMAND_REQ = 34000;
  public static final int PACKET_IDE_COMMAND_RESP = 34001;
  public static final String CMD_SET_IDE_PROJECT_NAME = "set_ide_project_name";
  /**
   * Reply text for a command that succeeded.
   */
  public static final String CMD_OK_RESP = "OK";

  /**
   * Builds the failure text for an unrecognised dispatched command; for cmd "foo" the result is
   * "Unknown command: foo".
   */
  public static @NotNull String compose_PACKET_DISPATCH_error(final @NotNull String cmd) {
    return ("Unknown command: " + cmd);
  }

}
