/*
 * Declares an empty interface with no methods or constants.
 */
package com.alvero.ae.tree;

public interface HeaderMarker
{
}
