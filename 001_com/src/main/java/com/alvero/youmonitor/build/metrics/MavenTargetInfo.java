/*
 * Immutable JSON record holding one Maven target name, which Gson reads and writes under the
 * "target" key, whatever its Java field name.
 */
package com.alvero.youmonitor.build.metrics;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.trend.JsonRecord;

import org.jetbrains.annotations.NotNull;

public final class MavenTargetInfo extends JsonRecord {
	@SerializedName("target")
	@NotNull
	public final String target;

	public MavenTargetInfo(@NotNull String target) {
		this.target = target;
	}
}
