/*
 * Immutable JSON record naming one Maven project for a count trend; Gson reads and writes the
 * field under the "project" key.
 */
package com.alvero.youmonitor.build.metrics;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.trend.JsonRecord;

import org.jetbrains.annotations.NotNull;

public final class MavenProjectCountInfo extends JsonRecord {
	@SerializedName("project")
	@NotNull
	public final String project;

	public MavenProjectCountInfo(@NotNull String project) {
		this.project = project;
	}
}
