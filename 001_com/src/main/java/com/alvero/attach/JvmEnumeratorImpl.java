/*
 * Lists local JVMs through the jvmstat monitoring API. It attaches read-only to each PID the local
 * host reports, reads its command line, and stores a ProcessInfo2 keyed by PID. Failures shrink
 * the result instead of propagating, so callers get an empty or partial map.
 */
package com.alvero.attach;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Set;

import sun.jvmstat.monitor.HostIdentifier;
import sun.jvmstat.monitor.MonitorException;
import sun.jvmstat.monitor.MonitoredHost;
import sun.jvmstat.monitor.MonitoredVm;
import sun.jvmstat.monitor.MonitoredVmUtil;
import sun.jvmstat.monitor.VmIdentifier;

final class JvmEnumeratorImpl implements JvmLister.Enumerator {
  /**
   * Created in the field initializer, so the constructor's throws clause carries any failure to
   * reach the local host.
   */
  @NotNull private final MonitoredHost monitoredHost =
    MonitoredHost.getMonitoredHost(new HostIdentifier("localhost"));

  public JvmEnumeratorImpl() throws MonitorException, URISyntaxException {}

  @Override
  @NotNull
  public HashMap<Integer, ProcessInfo2> enumerateJvms() {
    HashMap<Integer, ProcessInfo2> jvmInfos = new HashMap<>();
    try {
      Set<Integer> activeVMs;
      try {
        activeVMs = monitoredHost.activeVms();
      } catch (Throwable e) {
        return jvmInfos;
      }

      for (Integer pid : activeVMs) {
        // If reading fails, cmd stays empty and ProcessInfo falls back to native lookups by PID.
        String cmd = "";
        MonitoredVm vm = null;
        try {
          String v = "//" + pid + "?mode=r";
          VmIdentifier id = new VmIdentifier(v);
          vm = monitoredHost.getMonitoredVm(id, 0);
          if (vm != null) {
            cmd = Strings.notNull(MonitoredVmUtil.commandLine(vm));
          }
        } catch (Throwable e) {
          // some exception occurred, assume VM command line is empty
        } finally {
          if (vm != null) {
            // Detaching in finally releases the VM even when reading fails; a MonitorException
            // from detach reaches the outer catch and ends the loop.
            monitoredHost.detach(vm);
          }
        }
        ProcessInfo2 processInfo = new ProcessInfo2(pid, new ProcessInfo(pid, cmd));
        jvmInfos.put(pid, processInfo);
      }
    } catch (MonitorException e) {
      // ignore
    }
    return jvmInfos;
  }
}
