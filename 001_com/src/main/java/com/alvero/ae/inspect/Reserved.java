/*
 * Declares an empty final class with no members.
 */
package com.alvero.ae.inspect;

public final class Reserved {
}
