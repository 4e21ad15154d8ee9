/*
 * Callback contract that receives one ConnectionState value per notification.
 */
package com.alvero.agent.session;

import com.alvero.annotations.NotNull;

public interface ConnectionStateListener {

  void controllerStateChanged(final @NotNull ConnectionState connectionState);

}
