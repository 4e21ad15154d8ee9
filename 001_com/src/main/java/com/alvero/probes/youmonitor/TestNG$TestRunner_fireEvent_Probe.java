package com.alvero.probes.youmonitor;

import com.alvero.util.cp;

public final class TestNG$TestRunner_fireEvent_Probe {
  public static void onEnter(Object _this, boolean start){
   // m_xmlTest is read as a field, not through a getter.
   Object test = cp.b(_this, "m_xmlTest");
   EventWriter e = EventWriter.getInstance();
   if(start){
    e.startEvent(TestNG.TEST_TEST).append("name", cp.c(test, "getName")).flush();
   }else{
    e.endEvent(TestNG.TEST_TEST).flush();
   }
    }
}
