/*
 * Where a toast shows its close button, or none.
 */
package com.alvero.toast;

public enum CloseButtonPlacement{
  NONE, LEFT, RIGHT
}
