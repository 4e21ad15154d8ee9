/*
 * Opens a testngSuite event named by the suite's reflective getName when start is true, and closes
 * it otherwise.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public final class TestNG$SuiteRunner_invokeListeners_Probe {
  public static void onEnter(Object _this, boolean start){
   EventWriter e = EventWriter.getInstance();
   if(start){
    e.startEvent(TestNG.TEST_SUITE).append("name", BuildToolReflection.callForText(_this, "getName")).flush();
   }else{
    e.endEvent(TestNG.TEST_SUITE).flush();
   }
    }
}
