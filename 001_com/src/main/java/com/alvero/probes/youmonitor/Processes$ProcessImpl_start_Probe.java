/*
 * Tags new child processes with monitoring context and records their start. onEnter runs first and
 * returns a Result that the matching onExit receives, so the reserved event id and the restore
 * flag pass between them through that object. onEnter writes the session id, a new cause id and
 * the agent's extra variables into the child's environment map. When no map is given, it sets the
 * cause in the agent's own environment instead and asks onExit to restore it. onExit then stores
 * the pid in the shared tables in Processes, writes a processStart event and, on Windows,
 * registers a listener that reports the exit.
 */
package com.alvero.probes.youmonitor;

import com.alvero.probes.WindowsProcessExitListener;
import com.alvero.probes.WindowsProcessHelper;
import com.alvero.runtime.CallbackProxy;
import com.alvero.support.Strings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Processes$ProcessImpl_start_Probe {
  public static Object onEnter(Map<String, String> environment){

   String sessionId = EventWriter.getSessionId();
   // With no session nothing is tagged, and the null result makes onExit return at once.
   if (Strings.isEmpty(sessionId)) return null;
   CallbackProxy agent = CallbackProxy.getInstance();

   // A flat array of alternating keys and values; the loop below steps by two and reads i + 1, so
   // it needs an even length.
   String[] ymEnvironment = agent.getYmEnvKeysAndValues();
   String eventId = EventWriter.getInstance().nextEventId();

   // With no map, the cause is set through the agent instead; the true flag makes onExit reset it
   // to the root cause afterwards.
   if(environment == null){
    if (!eventId.isEmpty()) {
     agent.setEnv("YOUMONITOR_CAUSE", eventId);
    }
    return new Processes$ProcessImpl_start_Probe$Result(eventId, true);
   }

   // map upper-cased keys to the actual keys, so that AlveRo variables
   // are merged into existing ones regardless of the key case
   HashMap<String, String> upper2actual = new HashMap<String, String>();
   // If two keys differ only in case, the one iterated last wins.
   for (String key : environment.keySet()) {
    upper2actual.put(key.toUpperCase(Locale.ROOT), key);
   }

   // Any failure, such as a map that rejects put, is logged, and a Result is still returned so
   // onExit runs normally.
   try {
    environment.put("YOUMONITOR_SESSION_ID", sessionId);
    if(!eventId.isEmpty()) {
     environment.put("YOUMONITOR_CAUSE", eventId);
    }

    // merge AlveRo environment variables with original environment
    for (int i = 0; i < ymEnvironment.length; i += 2) {
     String ymKey = ymEnvironment[i];
     String ymValue = ymEnvironment[i + 1];
     // The map holds upper-cased keys, so only an upper-case ymKey finds a match; all three keys
     // the switch accepts are upper case.
     String key = upper2actual.get(ymKey);
     if (key == null) key = ymKey;

     char delimiter;
     switch (ymKey) {
      case "PATH":
       delimiter = ';';
       break;
      case "LD_LIBRARY_PATH":
       delimiter = ':';
       break;
      case "JAVA_TOOL_OPTIONS":
       delimiter = ' ';
       break;
      default:
       agent.warningToLogFile("getYmEnvKeysAndValues() returned unexpected key " + ymKey);
       // there should be no unknown keys in YM env
       continue;
     }

     String value = environment.get(key);
     if (value == null) { // no original environment var
      environment.put(key, ymValue);
     } else if (!value.contains(ymValue)) { // do not duplicate
      value = ymValue + delimiter + value;
      environment.put(key, value);
     }
    }
   }catch(Throwable e){
    agent.warningToLogFile("failed to set environment for new process", e);
   }
   return new Processes$ProcessImpl_start_Probe$Result(eventId, false);
  }

 public static void onExit(String[] cmd, Object result, Process process){
   if(result == null)return;
   if (((Processes$ProcessImpl_start_Probe$Result) result).shouldRestoreEnvironment){
    String cause = EventWriter.getInstance().myRootCause;
    if(!cause.isEmpty()){
     CallbackProxy.getInstance().setEnv("YOUMONITOR_CAUSE", cause);
    }
   }
   if(process == null)return;
   int pid = Processes.getPid(process);
   if(pid <= 0)return;

   // Adding the pid to ourUnclosedPids lets handleProcessExit write exactly one processExit event
   // for it, whichever exit path reports first.
   synchronized (Processes.ourUnclosedPids) {
    Processes.ourProcess2Pid.put(process, pid);
    Processes.ourUnclosedPids.add(pid);
   }

   EventWriter.getInstance()
    .pointEvent("processStart")
    .setId(((Processes$ProcessImpl_start_Probe$Result) result).eventId)
    .append("pid", pid)
    .appendArray("cmd", cmd)
    .flush();

   if(Processes.IS_WINDOWS){
    // postpone processExit event on Windows until we are notified process is gone
    WindowsProcessHelper.addListener(process, new WindowsProcessExitListener() {
     @Override
     public void processExited(int exitCode) {
      // Runs when the helper reports the exit, and passes the exit code through with the pid
      // captured here.
      Processes.handleProcessExit(pid, exitCode);
      }
     }
    );
   }
  }
}
