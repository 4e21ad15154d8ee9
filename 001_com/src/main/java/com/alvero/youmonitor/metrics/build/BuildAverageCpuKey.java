/*
 * Empty marker key naming the build average CPU metric.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.trends2.DataInfo;

public final class BuildAverageCpuKey extends DataInfo {
}
