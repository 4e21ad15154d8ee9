/*
 * Exposes a record's test status for outcome counts and skipped labels.
 */
package com.alvero.youmonitor;

import org.jetbrains.annotations.NotNull;

public interface StatusHolder {

	@NotNull
	TestStatus getStatus();
}
