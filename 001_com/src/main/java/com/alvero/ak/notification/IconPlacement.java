/*
 * Where NotificationRenderer puts the close button; NONE leaves it out.
 */
package com.alvero.ak.notification;

public enum IconPlacement {
    NONE,
    LEFT,
    RIGHT
}
