/*
 * Shared state and helpers for the process probes. The start probe fills ourProcess2Pid and
 * ourUnclosedPids, and each exit path calls handleProcessExit. That method writes at most one
 * processExit event per registered pid. getPid gets a process id through the reflective
 * Process.pid() call and, once that fails, from fields that differ by platform.
 */
package com.alvero.probes.youmonitor;

import com.alvero.probes.ObjectRowIndexMap;
import com.alvero.probes.ReflectionUtil;
import com.alvero.runtime.CallbackProxy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;

public final class Processes {

  static final boolean IS_WINDOWS = System.getProperty("os.name").startsWith("Windows");
  static final ObjectRowIndexMap<Object> ourProcess2Pid = new ObjectRowIndexMap<Object>();
  /**
   * Pids that have started but are not yet reported as exited. Its monitor also guards the
   * registration done in the start probe.
   */
  static final HashSet<Integer> ourUnclosedPids = new HashSet<Integer>();
  private static boolean ourUsePidMethod = true; // set to false once Process.pid() is not available

  static void handleProcessExit(int pid, int exitCode) {
    // A non-positive pid means unknown. Because the removal happens under the lock, only the first
    // caller for a registered pid writes the event, so the Windows listener and the waitFor probes
    // cannot duplicate it.
    if (pid <= 0) return;
    synchronized (ourUnclosedPids) {
      if (!ourUnclosedPids.remove(pid)) return;
    }
    EventWriter.getInstance()
        .pointEvent("processExit")
        .append("pid", pid)
        .append("exitCode", exitCode)
        .flush();
  }

  static int getPid(Process process) {
    if (ourUsePidMethod) {
      try {
        Method pid = Process.class.getMethod("pid");
        pid.setAccessible(true);
        // Process.pid() returns a long, which is narrowed to int here.
        return ((Long) pid.invoke(process)).intValue();
      } catch (Throwable t) {
        // After one failure the reflective path is skipped for every later call.
        ourUsePidMethod = false;
      }
    }
    if (IS_WINDOWS) {
      // On Windows the native handle is read and converted to a pid by the agent; 0 means no pid,
      // and callers drop it.
      long handle = ReflectionUtil.getFieldLongValue(process.getClass(), process, "handle", null);
      if (handle == 0) return 0;
      try {
        return CallbackProxy.getInstance().getProcessID(handle);
      } catch (Throwable e) {
        return 0;
      }
    } else { // Unix
      try {
        Field field = process.getClass().getDeclaredField("pid");
        field.setAccessible(true);
        return field.getInt(process);
      } catch (Throwable e) {
        return 0;
      }
    }
  }

}
