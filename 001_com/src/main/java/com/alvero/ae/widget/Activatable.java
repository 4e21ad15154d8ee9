/*
 * Switch that widgets use to hide or show their detail parts.
 */
package com.alvero.ae.widget;

public interface Activatable {
  void setActive(boolean active);
}
