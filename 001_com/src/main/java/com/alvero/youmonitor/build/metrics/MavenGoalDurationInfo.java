/*
 * Immutable JSON record naming one Maven goal for a duration trend; Gson reads and writes the
 * field under the "goal" key, whatever its Java name.
 */
package com.alvero.youmonitor.build.metrics;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.trend.JsonRecord;

import org.jetbrains.annotations.NotNull;

public final class MavenGoalDurationInfo extends JsonRecord {
	@SerializedName("goal")
	@NotNull
	public final String goal;

	public MavenGoalDurationInfo(@NotNull String goal) {
		this.goal = goal;
	}
}
