/*
 * Immutable JSON record naming one JUnit suite class for a duration trend; Gson maps suiteClass to
 * the "class" key, since class is reserved in Java.
 */
package com.alvero.youmonitor.build.metrics;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.trend.JsonRecord;

import org.jetbrains.annotations.NotNull;

public final class TestSuiteDurationInfo extends JsonRecord {
	@SerializedName("class")
	@NotNull
	public final String suiteClass;

	public TestSuiteDurationInfo(@NotNull String suiteClass) {
		this.suiteClass = suiteClass;
	}
}
