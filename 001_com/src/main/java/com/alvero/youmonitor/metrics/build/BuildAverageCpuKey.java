package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics.DataInfo;

/**
 * Empty key type for the average-CPU metric.
 */
public final class BuildAverageCpuKey extends DataInfo {
}
