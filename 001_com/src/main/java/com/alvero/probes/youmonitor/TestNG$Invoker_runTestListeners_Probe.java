/*
 * Turns TestNG test-listener calls into testngMethod events. The started status opens an event
 * with the class and method name. The skip status closes it with the status text. Any other status
 * closes it with the result's throwable and its status. Missing method, status or class makes the
 * probe do nothing.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public final class TestNG$Invoker_runTestListeners_Probe {
  public static void onEnter(Object testResult) {
   Integer status = (Integer) BuildToolReflection.call(testResult, "getStatus");
   Object method = BuildToolReflection.call(testResult, "getMethod");
   if(method == null || status == null)return;
   Object clazz = BuildToolReflection.call(method, "getRealClass");
   if(clazz == null)return;
   String methodName = BuildToolReflection.callForText(method, "getMethodName");
   String className = BuildToolReflection.callForText(clazz, "getName");
   EventWriter eventWriter = EventWriter.getInstance();

   // 16 is STATUS_STARTED; the other known codes are 1 to 4.
   if (status == TestNG.STATUS_STARTED) { // start
    eventWriter.startEvent(TestNG.TEST_METHOD)
      .append("class", className)
      .append("method", methodName)
      .flush();
   } else if (status == TestNG.STATUS_SKIP) {
    eventWriter.endEvent(TestNG.TEST_METHOD)
      .append("class", className)
      .append("method", methodName)
      .append("status", TestNG.getStatusText(status))
      .flush();
   } else {
    Throwable t =  (Throwable) BuildToolReflection.call(testResult, "getThrowable");
    EventWriterBase.Event event = eventWriter.endEvent(TestNG.TEST_METHOD, t);

    event.append("status", TestNG.getStatusText(status));
    // A failure without a throwable still gets an error set, so the event is marked failed.
    if (status == TestNG.STATUS_FAILURE && t == null) {
     event.setError("Test failed", null);
    }

    event.flush();
   }
    }
}
