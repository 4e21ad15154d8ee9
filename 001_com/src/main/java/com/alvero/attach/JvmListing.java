/*
 * Template for listing JVMs: subclasses supply enumerate, and listJvms marks the processes that
 * have a running agent and adds CPU statistics. The timedOut and processListUnavailable flags
 * record problems of a listing. Nothing here clears them, so they stay true for later calls on the
 * same instance.
 */
package com.alvero.attach;

import com.alvero.Natives;
import com.alvero.support.AgentEndpoint;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public abstract class JvmListing {

  protected abstract @NotNull HashMap<Integer, ProcessInfo2> enumerate(@Nullable2 ArrayList<String> errors);

  /**
   * Every agent marker is merged in by pid, adding an entry with an empty name for a pid the
   * enumeration missed, while a null marker list sets processListUnavailable instead; the returned
   * list follows HashMap iteration order.
   */
  public final @NotNull java.util.List<ProcessInfo2> listJvms(@Nullable2 ArrayList<String> errors) {
    HashMap<Integer, ProcessInfo2> pid2Process = enumerate(errors);

    java.util.List<AgentEndpoint> agentEndpoints = AgentEndpoint.listFromMarkers();
    if (agentEndpoints == null) {
      processListUnavailable = true;
    } else {
      for (AgentEndpoint ae : agentEndpoints) {
        int pid = ae.getPid();
        ProcessInfo2 pi = pid2Process.get(pid);
        if (pi == null) {
          pi = new ProcessInfo2(pid, new ProcessInfo(pid, ""));
          pid2Process.put(pid, pi);
        }
        pi.setAgent(ae.getPort(), ae.getIpAddress());
      }
    }

    java.util.List<ProcessInfo2> processes = new ArrayList<>(pid2Process.values());
    fillCpuStats(processes);

    if (processes == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return processes;
  }

  public boolean isProcessListUnavailable() {
    return processListUnavailable;
  }

  /** Same as {@link #isProcessListUnavailable()}. */
  public boolean isSharedMemoryInaccessible() {
    return isProcessListUnavailable();
  }

  public boolean isTimedOut() {
    return timedOut;
  }

  boolean timedOut;

  boolean processListUnavailable;

  /**
   * The CPU count is read once per call, while each process's CPU time is paired with a timestamp
   * taken right after it.
   */
  private void fillCpuStats(@NotNull Collection<ProcessInfo2> infos) {
    if (infos == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int cpuCount = getCpuCount();
    for (ProcessInfo2 pi : infos) {
      pi.setCpuTimeNs(Natives.getOtherProcessCpuTimeNs(pi.pid));
      pi.setTimeNs(Natives.getTimeNsForTracing());
      pi.setCpuCount(cpuCount);
    }
  }

  static int getCpuCount() {
    try {
      // max keeps the result at least 1 even if a lower count is reported.
      return Math.max(ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors(), 1);
    } catch (Throwable t) {
      // fall back to a single CPU if the count cannot be obtained
      return 1;
    }
  }
}
