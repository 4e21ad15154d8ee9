/*
 * Empty marker key naming the build maximum memory metric.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.trends2.DataInfo;

public final class BuildMaxMemoryKey extends DataInfo {
}
