/*
 * Three connection states: connected, disconnected and terminated.
 */
package com.alvero.agent.session;

public enum ConnectionState {

  CONNECTED,
  DISCONNECTED,
  TERMINATED

}
