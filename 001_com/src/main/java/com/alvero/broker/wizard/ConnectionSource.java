/*
 * Supplies a connection Config on request; the result may be null.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.Nullable;
import com.alvero.v.ssh.Config;

public interface ConnectionSource {
  @Nullable Config getConnection();
}
