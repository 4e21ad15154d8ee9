/*
 * Represents a loaded module by its file path and a numeric id, and splits the path into a file
 * name and a directory. Identity, hashing and ordering use only the id. Against AppDomain entries,
 * a module sorts after them.
 */
package com.alvero.alloc;

import com.alvero.util2.MathUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ModuleFile extends ResolvableEntry {
	public static final ModuleFile UNKNOWN = new ModuleFile("UNKNOWN", -1);
	public static final ModuleFile[] EMPTY_ARRAY = new ModuleFile[0];

	@NotNull
	private final String path;
	private final long moduleId;
	@NotNull
	private final String fileName;
	@Nullable
	private final String directory;

	public ModuleFile(@NotNull String path, long moduleId) {
		this.path = path;
		// Backslashes count as separators only for finding the split point, and the parts keep the
		// original characters. For example, "C:\bin\a.dll" gives "a.dll" and "C:\bin".
		int slashIndex = path.replace('\\', '/').lastIndexOf('/');
		this.fileName = slashIndex != -1 ? path.substring(slashIndex + 1) : path;
		int directoryEnd = path.replace('\\', '/').lastIndexOf('/');
		// With no separator the directory is null, while a leading one, as in "/a.dll", gives an
		// empty directory.
		this.directory = directoryEnd != -1 ? path.substring(0, directoryEnd) : null;
		this.moduleId = moduleId;
	}

	@Override
	public boolean isPinned() {
		return false;
	}

	public String getPath() {
		return this.path;
	}

	@NotNull
	public String getFileName() {
		return this.fileName;
	}

	@Nullable
	public String getDirectory() {
		return this.directory;
	}

	public long getModuleId() {
		return this.moduleId;
	}

	public int compareById(@NotNull ResolvableEntry other) {
		if (other instanceof AppDomain)
			return 1;
		// Any argument that is not an AppDomain is cast to ModuleFile and ordered by module id.
		return MathUtils.compare(this.moduleId, ((ModuleFile) other).moduleId);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ModuleFile))
			return false;
		return this.moduleId == ((ModuleFile) o).moduleId;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(this.moduleId);
	}

	@Override
	public int compareTo(@NotNull Object other) {
		return compareById((ResolvableEntry) other);
	}
}
