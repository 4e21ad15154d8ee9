/*
 * On class initialization, picks the first heap memory pool that supports usage thresholds and
 * registers a listener on the memory MXBean. When a threshold-exceeded notification arrives and
 * Core's capture threshold is positive, memory is captured once and the threshold is set to 0, so
 * later notifications do nothing until it is set again. resetThreshold applies Core's threshold to
 * the pool as a percentage of its maximum size.
 */
package com.alvero.runtime;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.Iterator;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

public final class MemoryThresholdJVMTI {
    private static final MemoryPoolMXBean ourTenuredGenPool = findTenuredGenPool();

    static {
        NotificationEmitter emitter = (NotificationEmitter) ManagementFactory.getMemoryMXBean();
        emitter.addNotificationListener(new NotificationListener() {
            public void handleNotification(Notification notification, Object handback) {
                if (notification.getType().equals(MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED)) {
                    // A threshold of 0 or below means capture is off or already done.
                    if (Core.getCaptureMemoryThreshold() <= 0) {
                        return;
                    }
                    Core.captureMemoryOnThreshold();
                    Core.setCaptureMemoryThreshold(0);
                }
            }

        }, null, null);
    }

    public static void resetThreshold() {
        if (ourTenuredGenPool == null) {
            return;
        }
        // Percent of the pool maximum: a max of 1000 MB with a threshold of 80 gives 800 MB. A
        // threshold of 0 gives 0, which turns off threshold checking; an undefined max of -1 gives
        // a negative value, which setUsageThreshold rejects with IllegalArgumentException.
        ourTenuredGenPool.setUsageThreshold(ourTenuredGenPool.getUsage().getMax() * Core.getCaptureMemoryThreshold() / 100);
    }

    /**
     * Returns the first HEAP pool in MXBean order that supports usage thresholds, or null when
     * there is none.
     */
    private static MemoryPoolMXBean findTenuredGenPool() {
        for (Iterator iterator = ManagementFactory.getMemoryPoolMXBeans().iterator(); iterator.hasNext();) {
            MemoryPoolMXBean memoryPoolMXBean = (MemoryPoolMXBean) iterator.next();
            if (memoryPoolMXBean.getType() == MemoryType.HEAP &&
                    memoryPoolMXBean.isUsageThresholdSupported()) {
                return memoryPoolMXBean;
            }
        }
        return null;
    }
}
