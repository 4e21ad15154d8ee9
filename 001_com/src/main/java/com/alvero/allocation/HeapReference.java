/*
 * Immutable description of a root reference: a type id, a root kind, a referenced index, a size
 * and a string-table slot. The constructor rejects a zero type id and a negative size. equals and
 * hashCode cover all five fields, and describe turns the slot into text through a profile's string
 * table.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.ProfileData;

import java.util.Objects;

public final class HeapReference {
  public final int typeId;
  public final @NotNull GcRootType rootType;
  public final int refIndex;
  public final int size;
  private final int slot;

  public HeapReference(int typeId, @NotNull GcRootType rootType, int refIndex, int size, int slot) {
    Preconditions2.checkTrue(size >= 0);

    this.typeId = Preconditions2.requireNonZero(typeId);
    this.rootType = rootType;
    this.refIndex = refIndex;
    this.size = size;
    this.slot = slot;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof HeapReference)) return false;
    HeapReference that = (HeapReference) o;
    if (size != that.size) return false;
    if (typeId != that.typeId) return false;
    if (slot != that.slot) return false;
    if (!Objects.equals(refIndex, that.refIndex)) return false;
    // GcRootType compares by mask only, so kinds that share a bit count as the same here.
    if (!rootType.equals(that.rootType)) return false;
    return true;
  }

  public @Nullable2 String describe(@NotNull ProfileData pd) {
    // Returns whatever the profile's lookup gives for this slot, which may be null.
    return pd.lookupString(slot);
  }

  @Override
  public int hashCode() {
    // Combines the fields with multiplier 29 in the same set that equals compares, so equal
    // references always hash alike.
    int result = typeId;
    result = 29 * result + rootType.hashCode();
    result = 29 * result + refIndex;
    result = 29 * result + size;
    result = 29 * result + slot;
    return result;
  }
}
