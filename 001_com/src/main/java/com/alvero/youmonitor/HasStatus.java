/*
 * Lets an object report its test outcome as a non-null TestStatus.
 */
package com.alvero.youmonitor;

import com.alvero.annotations.NotNull;

public interface HasStatus {
  @NotNull
  TestStatus getStatus();
}
