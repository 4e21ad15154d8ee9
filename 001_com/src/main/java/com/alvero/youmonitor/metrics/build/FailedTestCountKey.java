/*
 * Declares a DataInfo subtype that adds no fields or behavior.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.trends2.DataInfo;

public final class FailedTestCountKey extends DataInfo {
}
