/*
 * In onEnter, writes a threadStart event with the thread's id and name, but only while
 * JVM.isLivePhase reports true.
 */
package com.alvero.probes.youmonitor;

import com.alvero.probes.JVM;

public final class Threads$Thread_start_Probe {

  public static void onEnter(Thread _this){
    if(!JVM.isLivePhase())return;
   EventWriter.getInstance()
      .pointEvent("threadStart")
      .append("id", _this.getId())
      .append("name", _this.getName())
      .flush();
    }
}
