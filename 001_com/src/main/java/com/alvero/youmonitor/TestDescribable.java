/*
 * Supplies the class name, method name and optional annotation that a rendered test line shows.
 */
package com.alvero.youmonitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TestDescribable {

	@NotNull
	String getClassName();

	@NotNull
	String getMethodName();

	@Nullable
	String getAnnotation();
}
