package com.alvero.ui.alloc;

/**
 * Marks an element that a sorted view keeps positions for; {@link com.alvero.graph.Method} stores
 * its positions itself (getIndex/getAltIndex), so the type declares no members of its own.
 */
public interface Sortable {
}
