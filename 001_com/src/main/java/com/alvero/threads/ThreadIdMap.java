package com.alvero.threads;

/**
 * Maps a heap object to the id under which the snapshot identifies it (Heap.getThreadId and
 * describeId ask it when the snapshot has one).
 */
public interface ThreadIdMap {
  /**
   * Gives the id the snapshot uses for the given heap object id.
   */
  int threadIdOf(int objectId);
}
