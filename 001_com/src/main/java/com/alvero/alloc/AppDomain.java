/*
 * Represents an application domain keyed by a numeric id, with a name and an optional application
 * path that AppDomainPaths fills in later. Identity, hashing and ordering use only the id, and
 * when these entries are sorted together with ModuleFile entries, domains come first.
 */
package com.alvero.alloc;

import com.alvero.util2.MathUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppDomain extends ResolvableEntry {
	public static final AppDomain UNKNOWN = new AppDomain("UNKNOWN", -1);

	@NotNull
	private final String name;
	private final long id;
	@Nullable
	public String appPath;

	public AppDomain(@NotNull String name, long id) {
		this.name = name;
		this.id = id;
	}

	@NotNull
	public String getName() {
		return this.name;
	}

	@Override
	public boolean isPinned() {
		return true;
	}

	/**
	 * A ModuleFile argument sorts after this domain; any other argument is cast to AppDomain and
	 * ordered by numeric id.
	 */
	public int compareById(@NotNull ResolvableEntry other) {
		if (other instanceof ModuleFile)
			return -1;
		return MathUtils.compare(id, ((AppDomain) other).id);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof AppDomain))
			return false;
		// The name is ignored, so two domains with the same id but different names are equal.
		return id == ((AppDomain) o).id;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(id);
	}

	@Override
	public int compareTo(@NotNull Object other) {
		return compareById((ResolvableEntry) other);
	}
}
