/*
 * Immutable JSON record naming one Maven phase for a count trend; Gson maps the field to the
 * "phase" key.
 */
package com.alvero.youmonitor.build.metrics;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.trend.JsonRecord;

import org.jetbrains.annotations.NotNull;

public final class MavenPhaseInfo extends JsonRecord {
	@SerializedName("phase")
	@NotNull
	public final String phase;

	public MavenPhaseInfo(@NotNull String phase) {
		this.phase = phase;
	}
}
