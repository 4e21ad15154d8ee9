/*
 * Turns TestNG configuration-listener calls into testngConfig events. When beforeConfig is true,
 * it opens an event with the class, the method name and the annotation kind. Otherwise it closes
 * the event with the result's throwable and status text. Every TestNG object is reached through
 * reflection. The probe does nothing when the method, the status, the class or a known
 * configuration kind is missing.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.BuildToolReflection;

public final class TestNG$Invoker_runConfigListeners_Probe {
  public static void onEnter(Object testResult, boolean beforeConfig) {
   Object method = BuildToolReflection.call(testResult, "getMethod");
   Integer status = (Integer) BuildToolReflection.call(testResult, "getStatus");
   if(method == null || status == null)return;

   Object clazz = BuildToolReflection.call(method, "getRealClass"); // java.lang.Class
   String kind = TestNG.getConfigurationKind(method);
   // getConfigurationKind returns null when none of its checks is true, so such methods produce no
   // config events.
   if (clazz == null || kind == null) return;

   String methodName = BuildToolReflection.callForText(method, "getMethodName");
   String className = BuildToolReflection.callForText(clazz, "getName");
   EventWriter eventWriter = EventWriter.getInstance();

   if (beforeConfig) {
    eventWriter.startEvent(TestNG.TEST_CONFIG)
      .append("class", className)
      .append("method", methodName)
      .append("kind", kind)
      .flush();
   } else {
    EventWriterBase.Event event =
      eventWriter.endEvent(TestNG.TEST_CONFIG, (Throwable) BuildToolReflection.call(testResult, "getThrowable"));
    event
      .append("status", TestNG.getStatusText(status))
      .flush();
   }
    }
}
