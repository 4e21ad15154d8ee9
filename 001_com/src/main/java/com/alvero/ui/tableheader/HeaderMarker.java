/*
 * Declares an empty marker interface with no members or methods.
 */
package com.alvero.ui.tableheader;

public interface HeaderMarker {}
