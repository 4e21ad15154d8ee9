/*
 * Collects process and JVM metadata from specific JFR event types into a PropertyTableProto
 * builder and loads it into the table that context.getCpuSamples returns. The constructor seeds
 * the VM start time in epoch milliseconds from the session start. Collector names and the OS
 * version are held in fields until finish, while other values go straight into the builder.
 * Repeated events overwrite scalar fields and append to list fields, and other event types are
 * ignored.
 */
package com.alvero.jfr.convert;

import com.alvero.graph.ProfilingContext;
import com.alvero.graph.PropertyTable;
import com.alvero.protocol.generated.PropertyTableProto;
import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.openjdk.jmc.common.unit.IQuantity;
import org.openjdk.jmc.common.unit.UnitLookup;
import org.openjdk.jmc.flightrecorder.jdk.JdkAttributes;

final class PropertyHandler implements EventSink {

  @NotNull
  private final ProfilingContext context;
  @NotNull
  final PropertyTableProto.Builder propertyTable = PropertyTableProto.newBuilder();
  /**
   * Each field keeps the last value seen and is applied only in finish.
   */
  private @Nullable String youngCollectorName, oldCollectorName, osVersion;

  public PropertyHandler(@NotNull ProfilingContext context, @NotNull RecordingSession session) {
    this.context = context;
    propertyTable.setVmStartTimeMs(session.getStartTime().clampedLongValueIn(UnitLookup.EPOCH_MS));
  }

  @Override
  public void finish() {
    // Each collector name is added at most once, young before old, however many GCConfiguration
    // events arrive.
    if (youngCollectorName != null) propertyTable.addGarbageCollectorName(youngCollectorName);
    if (oldCollectorName != null) propertyTable.addGarbageCollectorName(oldCollectorName);
    PropertyTable properties = context.getCpuSamples();
    properties.load(propertyTable.build());
    // osVersion stays null when no OSInformation event was seen.
    properties.setExtraInfo(osVersion);
  }

  @Override
  public void onEvent(@NotNull JfrEvent event) {
    switch(event.getType().getIdentifier()) {
      case "jdk.JVMInformation":
        IQuantity numericPid = event.getAttributeValue(JdkAttributes.JVM_PID);
        // The long is cast to int, so values outside the int range are truncated.
        if (numericPid != null) propertyTable.setPid((int) numericPid.longValue());
        String jvmArguments = event.getAttributeValue(JdkAttributes.JVM_ARGUMENTS);
        if (jvmArguments != null) propertyTable.setJvmOptions(jvmArguments);
        break;
      case "jdk.OSInformation":
        String osVersion = event.getAttributeValue(JdkAttributes.OS_VERSION);
        // Assigned even when null, so a later event without a version clears an earlier one.
        this.osVersion = osVersion;
        break;
      case "jdk.CPUInformation":
        IQuantity threadCount = event.getAttributeValue(JdkAttributes.HW_THREADS);
        if (threadCount != null) propertyTable.setProcessorCount((int) threadCount.longValue());
        break;
      case "jdk.GCConfiguration":
        String youngCollector = event.getAttributeValue(JdkAttributes.YOUNG_COLLECTOR);
        // Empty and "N/A" names are ignored and keep any earlier value.
        if (youngCollector != null && !youngCollector.isEmpty() && !youngCollector.equals("N/A"))
          youngCollectorName = youngCollector;
        String oldCollector = event.getAttributeValue(JdkAttributes.OLD_COLLECTOR);
        if (oldCollector != null && !oldCollector.isEmpty() && !oldCollector.equals("N/A"))
          oldCollectorName = oldCollector;
        break;
      case "jdk.InitialSystemProperty":
        String propKey = event.getAttributeValue(JdkAttributes.ENVIRONMENT_KEY);
        String propValue = event.getAttributeValue(JdkAttributes.ENVIRONMENT_VALUE);
        // A property is added only when both its key and value are present.
        if (propKey != null && propValue != null)
          propertyTable.addJvmPropertyBuilder()
              .setKey(propKey)
              .setValue(propValue);
        break;
      case "jdk.InitialEnvironmentVariable":
        String envKey = event.getAttributeValue(JdkAttributes.ENVIRONMENT_KEY);
        String envValue = event.getAttributeValue(JdkAttributes.ENVIRONMENT_VALUE);
        // Stored as "KEY=VALUE"; a null value gives "KEY=".
        if (envKey != null) {
          propertyTable.addProcessEnvironment(envKey + '=' + StringUtils.nullToEmpty(envValue));
        }
        break;
    }
  }
}
