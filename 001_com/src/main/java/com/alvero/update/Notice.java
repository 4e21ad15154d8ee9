/*
 * Marker interface with no members; UpdateNotice in this package implements it.
 */
package com.alvero.update;

public interface Notice {
}
