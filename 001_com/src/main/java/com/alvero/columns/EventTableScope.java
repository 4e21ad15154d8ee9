/*
 * Names the three event table scopes that EventsPanel hands to EventStyler.
 */
package com.alvero.columns;

public enum EventTableScope {
  ALL,

  DEFAULT,

  DEFAULT2
}
