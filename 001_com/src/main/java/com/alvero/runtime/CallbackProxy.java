/*
 * Abstract gateway to profiler runtime operations, reached through one lazily created instance of
 * a subclass loaded by name. Most operations are abstract. The final methods route environment,
 * host, system CPU time and JAVA_TOOL_OPTIONS requests through dispatchNullable or dispatchLong
 * with a string key, and turn warnings and errors into prefixed messageToLogFile calls.
 */
package com.alvero.runtime;

import java.lang.reflect.Constructor;

public abstract class CallbackProxy {

  /**
   * Holds the cached result of getInstance. It is package-private, so code in this package can
   * also assign it.
   */
  static CallbackProxy ourInstance;

  /**
   * Reads the field once into a local so the check and the return use the same value. A failure to
   * load, construct or cast the class is wrapped in RuntimeException and nothing is cached, so the
   * next call tries again.
   */
  public static CallbackProxy getInstance() {
    CallbackProxy r = ourInstance;
    if (r == null) {
      try {
        // Resolved at runtime by fully qualified name through the caller's class loader and built
        // with its no-argument constructor. A class that does not extend CallbackProxy fails at
        // the cast and lands in the same catch.
        final Class aClass = Class.forName("com.alvero.runtime.CallbackProxyImpl");
        final Constructor constructor = aClass.getDeclaredConstructor();
        r = (CallbackProxy) constructor.newInstance();
      } catch (Throwable e) {
        throw new RuntimeException(e);
      }
      ourInstance = r;
    }
    return r;
  }

  public abstract void startExceptionProfiling();

  public abstract String startCpuProfilingSafe(long livePeriod, String classesToProfileIncludeInstrumential);

  public abstract void advanceGeneration(String message);

  public abstract byte[] patchTemplateClass(String[] registeredProbesStuff);

  public abstract void triggerSnapshot(long handle, String path);

  public abstract void forceGc();

  public abstract void stopStackTelemetry();

  public abstract void stopExceptionProfiling();

  public abstract void startStackTelemetry();

  public abstract String startAllocationRecording(int depth, int probesVersion, long interval, String classesToRecordIncludeInstrumential);

  public abstract void startMonitorProfiling();

  public abstract void stopAllocationRecording();

  public abstract void stopCpuProfiling(boolean filterForSnapshot);

  public abstract void stopMonitorProfiling();

  public abstract long getProcessPhysicalMemoryUsage();

  /**
   * Only the dispatch key differs between the two cases; no arguments are passed and the result is
   * dropped.
   */
  public final void setJavaToolOptions(boolean seemsCompatibleWithRuntime) {
    if (seemsCompatibleWithRuntime) {
      dispatchNullable("d_setJavaToolOptionsWithAgent");
    } else {
      dispatchNullable("d_setJavaToolOptionsWithoutAgent");
    }
  }

  public abstract long getProcessCpuTimeNs(boolean global);

  public abstract long getUptimeMs();

  public abstract Object callObjectMethod0(Class clazz, Object c, long methodId);

  public abstract boolean shouldSkipThread();

  public abstract int getStrID(String s);

  public abstract long getFieldLongValue(Class clazz, Object object, long fieldId);

  public abstract int getFieldIntValue(Class clazz, Object object, long fieldId);

  public abstract long getMethodID(Class clazz, String name, String sig, boolean isStatic);

  public abstract long getFieldId(Class clazz, String name, String sig, boolean isStatic);

  public abstract Object callObjectMethod1(Class clazz, Object o, long methodId, Object param);

  public abstract Object getFieldObjectValue(Class clazz, Object o, long fieldId);

  public abstract void setFieldObjectValue(Class clazz, Object o, long fieldId, Object value);

  public abstract void onUncaughtException();

  public abstract String getThreadDump();

  public abstract void messageToTable(String table, String column, String message);

  public abstract int getProcessID(long osHandle);

  public abstract int getPid();

  public abstract int[] getExitedProcesses();

  public abstract void registerProcessExitListener(long osHandle, int pluginId);

  public abstract int getPhase();

  public abstract long objectGetID(Object o);

  public abstract boolean isLiveObjectID(long addr);

  public abstract void setEventTableStringColumn(int table, int column, int row, String value);

  public abstract int createEventTable(String name, String description);

  public abstract int setProperty(String key, String value);

  public abstract int createEventTableRow(int table);

  public abstract void closeEventTableRow(int table, int row, boolean hasStacktrace, String stackTrace);

  public abstract void deleteEventTableRow(int table, int row);

  public abstract void setMinimumRecordedLastingEventTime(int table, int timeMs);

  public abstract long createObjectMap();

  public abstract void deleteObjectMap(long map);

  public abstract int objectMapGet(long map, Object key);

  public abstract int objectMapPut(long map, Object key, int value8, boolean replace, int basePageSize);

  public abstract void setEventTableInt32Column(int table, int row, int column, int value);

  public abstract void setEventTableLongColumn(int table, int row, int column, long value);

  public abstract String getCurrentThreadDump();

  public abstract String[] getYmEnvKeysAndValues();

  public abstract String[] getCommandLine();

  /**
   * Generic entry point keyed by a name with optional string arguments. The result may be null,
   * and the final wrappers cast it to String where they return one.
   */
  protected abstract Object dispatchNullable(String name, String... args);

  /**
   * Counterpart of dispatchNullable for keys whose result is a primitive long, as used by
   * getSystemCpuTimeNs.
   */
  protected abstract long dispatchLong(String name);

  public final void setEnv(String key, String value) {
    if (key == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (value == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    // Key and value are passed in that order as the two dispatch arguments.
    dispatchNullable("d_set_env", key, value);
  }

  public final String getEnv(String name) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // A null result passes through the cast, so getEnv can return null. A non-String result would
    // throw ClassCastException.
    return (String) dispatchNullable("d_get_env", name);
  }

  public final String getHostName() {
    return (String) dispatchNullable("d_getHostName");
  }

  public final String getHostId() {
    return (String) dispatchNullable("d_getHostId");
  }

  public final long getSystemCpuTimeNs() {
    return dispatchLong("d_getSystemCpuTimeNs");
  }

  public abstract void messageToLogFile(String text);

  public abstract void messageToLogFile(String text, Throwable exception);

  /**
   * The warning and error helpers only prepend "warning: " or "error: " and delegate, so the text
   * "x" is logged as "warning: x".
   */
  public final void warningToLogFile(String text) {
    if (text == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    messageToLogFile("warning: " + text);
  }

  /**
   * The two-argument forms also require a non-null throwable, which is handed to messageToLogFile
   * unchanged.
   */
  public final void warningToLogFile(String message, Throwable e) {
    if (message == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (e == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    messageToLogFile("warning: " + message, e);
  }

  public final void errorToLogFile(String text) {
    if (text == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    messageToLogFile("error: " + text);
  }

  public final void errorToLogFile(String message, Throwable e) {
    if (message == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (e == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    messageToLogFile("error: " + message, e);
  }

  public abstract void messageToStdout(String text);

  public abstract void messageToStderr(String text);

  public abstract String registerProbesByName(String[] classNames);

  /**
   * Takes the same byte[][] type that Agent.getBytecode returns.
   */
  public abstract String registerProbesByBytecode(byte[][] classBytes, boolean doTransform, boolean doReset);

  public abstract void unregisterProbes(String[] classNames);

  public abstract String setProbeActivityModes(String[] classNames, int[] modes);
}
