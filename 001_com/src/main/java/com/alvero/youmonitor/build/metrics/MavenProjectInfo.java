/*
 * JSON record naming one Maven project for a duration trend; Gson maps the immutable field to the
 * "project" key, whatever its Java name.
 */
package com.alvero.youmonitor.build.metrics;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.trend.JsonRecord;

import org.jetbrains.annotations.NotNull;

public class MavenProjectInfo extends JsonRecord {
	@SerializedName("project")
	@NotNull
	public final String project;

	public MavenProjectInfo(@NotNull String project) {
		this.project = project;
	}
}
