/*
 * Lets a component be collapsed or expanded through one boolean setter.
 */
package com.alvero.ak.toggle;

public interface Collapsible {
  void setCollapsed(boolean collapsed);
}
