/*
 * Lists the three keys the monitor tree can be grouped by, each with the label shown in the
 * grouping combos.
 */
package com.alvero.monitor.backtrace;

public enum MonitorGroup {

    WAITER("Waiting / Blocked Thread"),
    OWNER("Blocker Thread"),
    CLASS("Monitor Class");

    private final String description;

    MonitorGroup(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
