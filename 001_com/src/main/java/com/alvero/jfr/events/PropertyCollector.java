/*
 * Collects JVM and host facts from JFR configuration events into a PropertyTableProto builder and
 * hands the result to the session's property table in finish. For most events a later one with a
 * value overwrites an earlier one: the pid, the JVM arguments, the collector names, the OS version
 * and the processor count. System properties and environment variables are appended one entry per
 * event instead. The OS version is kept apart from the proto and passed to setAgentOptions.
 */
package com.alvero.jfr.events;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.graph.PropertyTable;
import com.alvero.support.Strings;
import com.alvero.protocol.generated.PropertyTableProto;

import org.openjdk.jmc.common.unit.IQuantity;
import org.openjdk.jmc.flightrecorder.jdk.JdkAttributes;

final class PropertyCollector implements EventHandler
{
    @NotNull
    private final ProfilingSession session;
    /**
     * Filled by onEvent and built only once, in finish.
     */
    @NotNull
    final PropertyTableProto.Builder propertyBuilder;

    @Nullable
    private String youngCollectorName;
    @Nullable
    private String oldCollectorName;
    @Nullable
    private String osVersion;

    public PropertyCollector(@NotNull ProfilingSession session)
    {
        this.propertyBuilder = PropertyTableProto.newBuilder();
        this.session = session;

        // The VM start time comes from the session counters and not from any event, so it is
        // present even when no event arrives.
        propertyBuilder.setVmStartTimeMs(this.session.getCounters().getVmStartTimeMs());
    }

    @Override
    public void finish()
    {
        // At most one young and one old name are added, young first, and each is the latest usable
        // value seen.
        if (youngCollectorName != null)
            propertyBuilder.addGarbageCollectorName(youngCollectorName);
        if (oldCollectorName != null)
            propertyBuilder.addGarbageCollectorName(oldCollectorName);

        final PropertyTable propertyTable = session.getProperties();
        propertyTable.fromProto(propertyBuilder.build());
        // osVersion may still be null here if no jdk.OSInformation event was seen.
        propertyTable.setAgentOptions(osVersion);
    }

    @Override
    public void onEvent(@NotNull JfrEvent event)
    {
        switch (event.getType().getIdentifier())
        {
            case "jdk.OSInformation":
                this.osVersion = event.getValue(JdkAttributes.OS_VERSION);
                break;
            case "jdk.JVMInformation":
                final String pid = event.getValue(JdkAttributes.PID);
                if (pid != null) {
                    // A pid string that cannot be parsed becomes 0 instead of throwing.
                    propertyBuilder.setPid(Strings.parseInt(pid, 0));
                }
                final String args = event.getValue(JdkAttributes.JVM_ARGUMENTS);
                if (args != null) {
                    propertyBuilder.setJvmOptions(args);
                }
                break;
            case "jdk.GCConfiguration":
                final String newYoungCollector = event.getValue(JdkAttributes.YOUNG_COLLECTOR);
                // Null, empty and "N/A" values are skipped, so a later event without a real
                // collector name does not erase one seen earlier.
                if (newYoungCollector != null && !newYoungCollector.isEmpty() && !newYoungCollector.equals("N/A")) {
                    youngCollectorName = newYoungCollector;
                }
                final String newOldCollector = event.getValue(JdkAttributes.OLD_COLLECTOR);
                if (newOldCollector != null && !newOldCollector.isEmpty() && !newOldCollector.equals("N/A")) {
                    oldCollectorName = newOldCollector;
                }
                break;
            case "jdk.InitialSystemProperty":
                final String propKey = event.getValue(JdkAttributes.ENVIRONMENT_KEY);
                final String propValue = event.getValue(JdkAttributes.ENVIRONMENT_VALUE);
                // A system property is added only when both key and value are present. Duplicate
                // keys are kept as separate entries.
                if (propKey != null && propValue != null) {
                    propertyBuilder
                            .addJvmPropertyBuilder()
                            .setKey(propKey)
                            .setValue(propValue);
                }
                break;
            case "jdk.InitialEnvironmentVariable":
                final String envKey = event.getValue(JdkAttributes.ENVIRONMENT_KEY);
                final String envValue = event.getValue(JdkAttributes.ENVIRONMENT_VALUE);
                if (envKey != null) {
                    // Stored as "KEY=value". A missing value gives "KEY=", but a missing key drops
                    // the entry.
                    propertyBuilder.addProcessEnvironment(
                            envKey + "=" + Strings.nullToEmpty(envValue)
                    );
                }
                break;
            case "jdk.CPUInformation":
                IQuantity cpuCount = event.getValue(JdkAttributes.HW_THREADS);
                if (cpuCount != null) {
                    // The hardware thread count is narrowed from long to int by a plain cast.
                    propertyBuilder.setProcessorCount((int)cpuCount.longValue());
                }
                break;
        }
    }
}
