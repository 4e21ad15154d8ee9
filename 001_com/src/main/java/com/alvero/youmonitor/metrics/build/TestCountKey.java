package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.trends2.DataInfo;

/**
 * Empty key type; the class alone identifies the test-count metric.
 */
public final class TestCountKey extends DataInfo {
}
