package com.alvero.ae.tree;

/**
 * Declares no methods; implementing it only tags a type.
 */
public interface TableMarker {
	// MARKER INTERFACE
}
