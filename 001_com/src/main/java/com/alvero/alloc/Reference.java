/*
 * Reference type that offers a shared empty array and a list-to-array helper.
 */
package com.alvero.alloc;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public interface Reference {
	Reference[] EMPTY = new Reference[0];

	@NotNull
	static Reference[] toArray(@NotNull ArrayList<Reference> refs) {
		// EMPTY fixes the array type: an empty list returns EMPTY itself, and any other list
		// returns a new array of the list's size.
		Reference[] refsArray = refs.toArray(EMPTY);
		return refsArray;
	}
}
