package com.alvero.mapping;

/**
 * Maps a snapshot's object ids to the ids the objects have across snapshots (HeapSnapshot asks it
 * when present and falls back to its own back references otherwise).
 */
public interface IdMapper {
  /**
   * Returns the cross-snapshot id for an object id of this snapshot.
   */
  int getGlobalId(int objectId);
}
