/*
 * Empty marker key naming the total test duration metric.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.trends2.DataInfo;

public final class TestDurationKey extends DataInfo {
}
