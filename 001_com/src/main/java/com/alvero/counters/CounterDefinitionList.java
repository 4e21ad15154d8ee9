/*
 * Gives indexed read access to counter definitions, plus a linear search by guid.
 */
package com.alvero.counters;

import com.alvero.protocol.generated.CounterDefinitionRecordProto;

import org.jetbrains.annotations.NotNull;

public interface CounterDefinitionList {

  int getCount();

  @NotNull
  CounterDefinitionRecordProto getDefinition(int index);

  /**
   * Scans from index 0 and returns the first match, so duplicate guids give the lowest index; it
   * returns -1 when nothing matches or the list is empty.
   */
  default int indexOfGuid(@NotNull String guid) {
    int count = getCount();
    for (int i = 0; i < count; i++) {
      if (guid.equals(getDefinition(i).getGuid())) return i;
    }
    return -1;
  }
}
