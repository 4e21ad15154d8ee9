/*
 * Opens or closes a testngTest event; the name comes from getName on the runner's m_xmlTest field,
 * which is read through reflection.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public final class TestNG$TestRunner_fireEvent_Probe {
  public static void onEnter(Object _this, boolean start){
   Object test = BuildToolReflection.getField(_this, "m_xmlTest");
   EventWriter e = EventWriter.getInstance();
   if(start){
    e.startEvent(TestNG.TEST_TEST).append("name", BuildToolReflection.callForText(test, "getName")).flush();
   }else{
    e.endEvent(TestNG.TEST_TEST).flush();
   }
    }
}
