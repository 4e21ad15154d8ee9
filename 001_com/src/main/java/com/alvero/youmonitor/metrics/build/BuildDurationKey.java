/*
 * Empty marker key naming the build duration metric.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.trends2.DataInfo;

public class BuildDurationKey extends DataInfo {
}
