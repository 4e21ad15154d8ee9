/*
 * Interface with no members, usable only to tag the types implementing it.
 */
package com.alvero.ak.table;

public interface Marker {
}
