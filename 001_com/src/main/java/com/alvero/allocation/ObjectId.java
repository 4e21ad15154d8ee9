/*
 * Wraps an int object id so it can serve as a map key. Equality and hashing use only that value.
 */
package com.alvero.allocation;

public final class ObjectId {
  private final int value;

  public ObjectId(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ObjectId)) return false;
    return value == ((ObjectId) obj).value;
  }

  @Override
  public int hashCode() {
    return value;
  }
}
