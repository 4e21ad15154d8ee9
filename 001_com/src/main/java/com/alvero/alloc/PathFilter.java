/*
 * A named filter that holds class names to include and to exclude, added one at a time and read
 * back as string arrays. Duplicates are kept, and no check is made on the names or on overlap
 * between the two lists.
 */
package com.alvero.alloc;

import com.alvero.util2.ArrayUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class PathFilter {
	private final String filterName;
	@NotNull
	private final ArrayList<String> includes;
	@NotNull
	private final ArrayList<String> excludes;

	public PathFilter(@NotNull String filterName) {
		this.includes = new ArrayList<>();
		this.excludes = new ArrayList<>();
		this.filterName = filterName;
	}

	public void addInclude(String className) {
		this.includes.add(className);
	}

	public void addExclude(String className) {
		this.excludes.add(className);
	}

	public String[] getIncludes() {
		return ArrayUtils.toStringArray(this.includes);
	}

	public String[] getExcludes() {
		return ArrayUtils.toStringArray(this.excludes);
	}

	public String getFilterName() {
		return this.filterName;
	}
}
