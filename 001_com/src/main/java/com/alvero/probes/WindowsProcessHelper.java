package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;
import com.alvero.util.BuildToolReflection;

import java.util.HashMap;

/**
 * Reports the exit of child processes on Windows, where no probe sees a process end: the agent
 * watches the process handle, and a daemon thread asks it each second which of the watched
 * processes have exited (pairs of pid and exit code) and tells their listeners.
 */
public final class WindowsProcessHelper {
  private static final HashMap<Integer, WindowsProcessExitListener> ourPid2Listener = new HashMap<Integer, WindowsProcessExitListener>();
  private static boolean ourStarted;

  /**
   * Does nothing when the process's "handle" field reads as 0. A second listener for the same pid
   * replaces the first.
   */
  public static void addListener(Process process, WindowsProcessExitListener listener) {
    long handle = ReflectionUtil.getFieldLongValue(process.getClass(), process, "handle", null);
    if (handle == 0) return;
    CallbackProxy agent = CallbackProxy.getInstance();
    int pid = agent.getProcessID(handle);
    synchronized (ourPid2Listener) {
      ourPid2Listener.put(pid, listener);
      // The polling thread starts once, with the first listener. It is a daemon, so it doesn't
      // keep the VM alive.
      if (!ourStarted) {
        ourStarted = true;
        Thread thread = new Thread(WindowsProcessHelper::pollExitedProcesses, "YJPAgent-ProcessExit");
        thread.setDaemon(true);
        thread.start();
      }
    }
    // Registered after the listener is stored, so a reported exit always finds its listener.
    agent.registerProcessExitListener(handle, pid);
  }

  private static void pollExitedProcesses() {
    while (true) {
      BuildToolReflection.sleep(1000L);
      int[] exited = CallbackProxy.getInstance().getExitedProcesses();
      // The array holds flat pairs and an unpaired last element is ignored. For example, {12, 0,
      // 15, 1} reports pid 12 with code 0 and pid 15 with code 1.
      for (int i = 0; exited != null && i + 1 < exited.length; i += 2) {
        WindowsProcessExitListener listener;
        synchronized (ourPid2Listener) {
          listener = ourPid2Listener.remove(exited[i]);
        }
        // The listener is called outside the lock, so a slow listener doesn't hold up addListener.
        if (listener != null) {
          listener.processExited(exited[i + 1]);
        }
      }
    }
  }
}
