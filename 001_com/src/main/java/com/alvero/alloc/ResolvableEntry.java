/*
 * Base for app domains and module files that looks up its position in a snapshot's adIds and
 * caches it.
 */
package com.alvero.alloc;

import com.alvero.ak.aa.dominator.Retainable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ResolvableEntry implements Retainable, Comparable {
	@Nullable
	private Integer cachedIndex;

	@Override
	public int getIndex(@NotNull HeapSnapshot mp) {
		if (this.cachedIndex != null)
			return this.cachedIndex;
		// The first result is kept and returned for any later snapshot argument.
		this.cachedIndex = mp.adIds.indexOf(this);
		return this.cachedIndex;
	}
}
