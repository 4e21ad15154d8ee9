package com.alvero.runtime;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test double of the agent's side of {@link CallbackProxy}, which CallbackProxy loads by this name: the
 * environment and the log file are kept in memory, object and string ids and the skipped threads come from
 * the test-only {@link Callback}; what no probe under test calls throws.
 */
public final class CallbackProxyImpl extends CallbackProxy {
  /**
   * Static and concurrent, shared by every test in the JVM and never cleared here, so entries stay
   * from one test to the next.
   */
  public static final Map<String, String> ENV = new ConcurrentHashMap<>();
  /**
   * Only the text is kept. The overload taking an exception drops it.
   */
  public static final List<String> LOG = new CopyOnWriteArrayList<>();

  /**
   * Every agent call that no probe under test needs throws, so a probe that starts using one fails
   * at once rather than getting a made-up value.
   */
  @Override public void startExceptionProfiling() { throw new UnsupportedOperationException(); }
  @Override public String startCpuProfilingSafe(long livePeriod, String classesToProfileIncludeInstrumential) { throw new UnsupportedOperationException(); }
  @Override public void advanceGeneration(String message) { throw new UnsupportedOperationException(); }
  @Override public byte[] patchTemplateClass(String[] registeredProbesStuff) { throw new UnsupportedOperationException(); }
  @Override public void triggerSnapshot(long handle, String path) { throw new UnsupportedOperationException(); }
  @Override public void forceGc() { throw new UnsupportedOperationException(); }
  @Override public void stopStackTelemetry() { throw new UnsupportedOperationException(); }
  @Override public void stopExceptionProfiling() { throw new UnsupportedOperationException(); }
  @Override public void startStackTelemetry() { throw new UnsupportedOperationException(); }
  @Override public String startAllocationRecording(int depth, int probesVersion, long interval, String classesToRecordIncludeInstrumential) { throw new UnsupportedOperationException(); }
  @Override public void startMonitorProfiling() { throw new UnsupportedOperationException(); }
  @Override public void stopAllocationRecording() { throw new UnsupportedOperationException(); }
  @Override public void stopCpuProfiling(boolean filterForSnapshot) { throw new UnsupportedOperationException(); }
  @Override public void stopMonitorProfiling() { throw new UnsupportedOperationException(); }
  /**
   * These return real values of this JVM: heap total memory, the current thread's CPU time
   * whatever global is, and JVM uptime.
   */
  @Override public long getProcessPhysicalMemoryUsage() { return Runtime.getRuntime().totalMemory(); }
  @Override public long getProcessCpuTimeNs(boolean global) { return ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime(); }
  @Override public long getUptimeMs() { return ManagementFactory.getRuntimeMXBean().getUptime(); }
  @Override public Object callObjectMethod0(Class clazz, Object c, long methodId) { throw new UnsupportedOperationException(); }
  @Override public boolean shouldSkipThread() { return Callback.shouldSkipThread(); }
  /**
   * null maps to id 0 without reaching Callback.
   */
  @Override public int getStrID(String s) { return s == null ? 0 : Callback.getStrID(s); }
  @Override public long getFieldLongValue(Class clazz, Object object, long fieldId) { throw new UnsupportedOperationException(); }
  @Override public int getFieldIntValue(Class clazz, Object object, long fieldId) { throw new UnsupportedOperationException(); }
  @Override public long getMethodID(Class clazz, String name, String sig, boolean isStatic) { throw new UnsupportedOperationException(); }
  @Override public long getFieldId(Class clazz, String name, String sig, boolean isStatic) { throw new UnsupportedOperationException(); }
  @Override public Object callObjectMethod1(Class clazz, Object o, long methodId, Object param) { throw new UnsupportedOperationException(); }
  @Override public Object getFieldObjectValue(Class clazz, Object o, long fieldId) { throw new UnsupportedOperationException(); }
  @Override public void setFieldObjectValue(Class clazz, Object o, long fieldId, Object value) { throw new UnsupportedOperationException(); }
  @Override public void onUncaughtException() { throw new UnsupportedOperationException(); }
  @Override public String getThreadDump() { throw new UnsupportedOperationException(); }
  @Override public void messageToTable(String table, String column, String message) { throw new UnsupportedOperationException(); }
  @Override public int getProcessID(long osHandle) { throw new UnsupportedOperationException(); }
  /**
   * The pid of this test JVM, cast to int.
   */
  @Override public int getPid() { return (int) ProcessHandle.current().pid(); }
  @Override public int[] getExitedProcesses() { throw new UnsupportedOperationException(); }
  @Override public void registerProcessExitListener(long osHandle, int pluginId) { throw new UnsupportedOperationException(); }
  @Override public int getPhase() { return Callback.getPhase(); }
  @Override public long objectGetID(Object o) { return Callback.objectGetId(o); }
  @Override public boolean isLiveObjectID(long addr) { throw new UnsupportedOperationException(); }
  @Override public void setEventTableStringColumn(int table, int column, int row, String value) { throw new UnsupportedOperationException(); }
  @Override public int createEventTable(String name, String description) { throw new UnsupportedOperationException(); }
  @Override public int setProperty(String key, String value) { throw new UnsupportedOperationException(); }
  @Override public int createEventTableRow(int table) { throw new UnsupportedOperationException(); }
  @Override public void closeEventTableRow(int table, int row, boolean hasStacktrace, String stackTrace) { throw new UnsupportedOperationException(); }
  @Override public void deleteEventTableRow(int table, int row) { throw new UnsupportedOperationException(); }
  @Override public void setMinimumRecordedLastingEventTime(int table, int timeMs) { throw new UnsupportedOperationException(); }
  @Override public long createObjectMap() { throw new UnsupportedOperationException(); }
  @Override public void deleteObjectMap(long map) { throw new UnsupportedOperationException(); }
  @Override public int objectMapGet(long map, Object key) { throw new UnsupportedOperationException(); }
  @Override public int objectMapPut(long map, Object key, int value8, boolean replace, int basePageSize) { throw new UnsupportedOperationException(); }
  @Override public void setEventTableInt32Column(int table, int row, int column, int value) { throw new UnsupportedOperationException(); }
  @Override public void setEventTableLongColumn(int table, int row, int column, long value) { throw new UnsupportedOperationException(); }
  @Override public String getCurrentThreadDump() { throw new UnsupportedOperationException(); }
  /**
   * No environment keys or values are passed to the probes.
   */
  @Override public String[] getYmEnvKeysAndValues() { return new String[0]; }
  /**
   * arguments() may be empty, and then an empty array is returned. It holds the arguments without
   * the executable.
   */
  @Override public String[] getCommandLine() { return ProcessHandle.current().info().arguments().orElse(new String[0]); }
  @Override protected Object dispatchNullable(String name, String... args) {
    switch (name) {
      // d_set_env and d_get_env work on ENV, so values put there by tests and by probes are both
      // seen. Host name and host id are both "localhost".
      case "d_set_env": ENV.put(args[0], args[1]); return null;
      case "d_get_env": return ENV.get(args[0]);
      case "d_getHostName": case "d_getHostId": return "localhost";
      default: return null; // the JAVA_TOOL_OPTIONS of child processes: there are none here
    }
  }
  /**
   * No probe under test asks for a long through dispatch.
   */
  @Override protected long dispatchLong(String name) { throw new UnsupportedOperationException(); }
  @Override public void messageToLogFile(String text) { LOG.add(text); }
  @Override public void messageToLogFile(String text, Throwable exception) { LOG.add(text); }
  @Override public void messageToStdout(String text) { throw new UnsupportedOperationException(); }
  @Override public void messageToStderr(String text) { throw new UnsupportedOperationException(); }
  @Override public String registerProbesByName(String[] classNames) { throw new UnsupportedOperationException(); }
  @Override public String registerProbesByBytecode(byte[][] classBytes, boolean doTransform, boolean doReset) { throw new UnsupportedOperationException(); }
  @Override public void unregisterProbes(String[] classNames) { throw new UnsupportedOperationException(); }
  @Override public String setProbeActivityModes(String[] classNames, int[] modes) { throw new UnsupportedOperationException(); }
}
