/*
 * Immutable JSON record naming one JUnit test class; Gson maps the testClass field to the "class"
 * key, since class is reserved in Java.
 */
package com.alvero.youmonitor.build.metrics;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.trend.JsonRecord;

import org.jetbrains.annotations.NotNull;

public final class TestCaseInfo extends JsonRecord {
	@SerializedName("class")
	@NotNull
	public final String testClass;

	public TestCaseInfo(@NotNull String testClass) {
		this.testClass = testClass;
	}
}
