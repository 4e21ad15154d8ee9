/*
 * Names which edge of a callout carries its pointing arrow, or none.
 */
package com.alvero.ae.callout;

public enum ArrowSide
{
    NONE,
    TOP,
    LEFT,
    BOTTOM,
    RIGHT,
}
