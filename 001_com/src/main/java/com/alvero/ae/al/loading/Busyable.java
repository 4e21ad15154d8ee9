/*
 * Implemented by components that expose a LoadTracker for LoadingOverlay to watch.
 */
package com.alvero.ae.al.loading;

import com.alvero.annotations.NotNull;

public interface Busyable {
	@NotNull LoadTracker getLoadingState();
}
