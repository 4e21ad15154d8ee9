package com.alvero.ak.alloc;

import app.hash.IntBuffer;
import com.alvero.graph.ThreadRecord;
import com.alvero.core.snapshot.PooledBitMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Nodes marked by one expansion step for a thread.
 * {@link #markVisited(PooledBitMarker, int)} collects them.
 */
public final class PendingRecord
{
	/**
	 * Marking candidates
	 */
	@NotNull
	private final IntBuffer visited = new IntBuffer();

	@Nullable
	public final ThreadRecord thread;


	public PendingRecord(@Nullable ThreadRecord thread) {
		this.thread = thread;
	}

	/**
	 * A node is recorded only when this call marks it, so nodes already marked by earlier steps
	 * are never added.
	 */
	void markVisited(@NotNull PooledBitMarker marker, int nodeIndex)
	{
		if (!marker.isMarked(nodeIndex))
		{
			marker.mark(nodeIndex);
			visited.add(nodeIndex);
		}
	}

	/**
	 * Releases the visited nodes in the given marker.
	 */
	void markAll(@NotNull PooledBitMarker marker)
	{
		for (int i=0; i<visited.size(); i++)
			marker.release(visited.get(i));
	} // markAll()

	/**
	 * Undoes this step: releases its visited nodes in the thread context's marker.
	 */
	void complete(@NotNull PooledBitMarker marker)
	{
		markAll(marker);
	}
} // class PendingRecord
